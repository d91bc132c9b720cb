/*
 * Lets shared code ask whether an element is available by its key.
 */
package com.misarex.jigsaw.train.engine.singleton;

public interface IAvailability {

	public boolean isElementAvailable(String elementKey);
}
