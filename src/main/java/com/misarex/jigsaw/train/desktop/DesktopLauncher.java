/*
 * Desktop entry point: opens a 1280x720 window running the main menu game through an anonymous
 * subclass. Each frame, after the game renders, that subclass turns a release of Escape into a
 * BACK key-up sent to whichever input processor is current.
 */
package com.misarex.jigsaw.train.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.misarex.jigsaw.train.engine.MainMenuGame;

/**
 * Starts the game in a landscape desktop window, reading the game data from the internal "data/"
 * folder. It stands in for the Android host: nothing renders while the window is inactive, since
 * pause disposes every screen, and releasing Escape delivers Android's BACK key.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Train Jigsaw";
		config.width = 1280;
		config.height = 720;
		config.backgroundFPS = -1;
		new LwjglApplication(new MainMenuGame(null, null) {
			private boolean escapeDown;

			@Override
			public void render() {
				super.render();
				// Polled once per frame after the game has rendered. escapeDown holds the previous
				// frame's state, so a held key sends BACK only once, on the first frame it reads
				// as up.
				boolean down = Gdx.input.isKeyPressed(Keys.ESCAPE);
				if (escapeDown && !down)
					Gdx.input.getInputProcessor().keyUp(Keys.BACK);
				escapeDown = down;
			}
		}, config);
	}
}
