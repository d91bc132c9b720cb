package com.misarex.jigsaw.train.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.misarex.jigsaw.train.engine.MainMenuGame;

/**
 * Starts the game in a landscape desktop window, reading the game data from the internal "data/"
 * folder.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Train Jigsaw";
		config.width = 1280;
		config.height = 720;
		new LwjglApplication(new MainMenuGame(null, null), config);
	}
}
