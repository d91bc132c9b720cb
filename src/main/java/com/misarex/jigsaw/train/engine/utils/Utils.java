/*
 * Returns a random int from 0 to max-1 for positive max, using Math.random.
 */
package com.misarex.jigsaw.train.engine.utils;

public class Utils {
	public static int randomInt(int max) {
		return (int) (max * Math.random());
	}
}
