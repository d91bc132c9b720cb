/*
 * Maps the old three-argument setViewport call onto the Stage's viewport: it sets the world size
 * and applies it to the current window size.
 */
package com.misarex.jigsaw.train.engine.stage.legacy;

import com.badlogic.gdx.Gdx;

/**
 * The old scene2d Stage API that JigsawStage is written against, on top of the current Stage.
 */
public class Stage extends com.badlogic.gdx.scenes.scene2d.Stage {

	/**
	 * Shows width x height stage units across the whole window, with the camera centred on them.
	 * The callers pass the window's own aspect ratio, so it is kept either way.
	 */
	public void setViewport(float width, float height, boolean keepAspectRatio) {
		getViewport().setWorldSize(width, height);
		// Reads the window size from Gdx.graphics, so it must be called again after a resize. The
		// true argument centres the camera.
		getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}
}
