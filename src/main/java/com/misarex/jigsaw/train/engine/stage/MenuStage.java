/*
 * Base for menu stages. Each frame it draws a full-screen menu background under the actors, and
 * the Back key calls the subclass's showPreviousScreen.
 */
package com.misarex.jigsaw.train.engine.stage;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;

public abstract class MenuStage extends Stage {
	int tileCount;

	public MenuStage() {
		super();
		tileCount = 1;
	}

	@Override
	public void draw() {
		Camera camera = getCamera();

		// We always update the camera first
		camera.update();

		// Draw the background, then the actors
		if (getRoot().isVisible()) {
			// The background and the actors share one batch pass using the camera's combined
			// matrix. Nothing is drawn while the root is hidden.
			getSpriteBatch().setProjectionMatrix(camera.combined);
			getSpriteBatch().begin();
			getSpriteBatch().draw(
					GameSettings.getInstance().getMenuBackground(), 0, 0,
					GameSingleton.getInstance().getWidth(),
					GameSingleton.getInstance().getHeight(), 0, tileCount,
					tileCount, 0f);

			getRoot().draw(getSpriteBatch(), 1);
			getSpriteBatch().end();
		}
	}
	
	@Override
	public boolean keyUp(int keyCode) {
		if (keyCode == com.badlogic.gdx.Input.Keys.BACK) {
			showPreviousScreen();
		}
		// Returns false even when Back is handled, so the key-up is still reported as unhandled.
		return false;
	}
	
	public abstract void showPreviousScreen();
}
