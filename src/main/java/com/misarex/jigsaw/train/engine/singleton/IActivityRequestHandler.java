/*
 * Lets shared code ask the platform layer to show or hide ads.
 */
package com.misarex.jigsaw.train.engine.singleton;

public interface IActivityRequestHandler {

	public void showAds(boolean show);
}
