/*
 * Reports each element as available at random, about half the time per call.
 */
package com.misarex.jigsaw.train.engine.singleton;

public class DefaultAvailability implements IAvailability {
	@Override
	public boolean isElementAvailable(final String elementBasePath) {
		return Math.random() < 0.5;
	}
}
