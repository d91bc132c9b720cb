/*
 * A process-wide singleton that keeps one libGDX screen per Screen enum constant and switches the
 * game to it. initialize must run before any show, because both show and replace call the stored
 * Game. show reuses the kept instance, while showNewInstance builds a fresh one, displays it and
 * disposes the one it replaces. dispose releases every kept screen and empties the map.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Game;
import com.misarex.jigsaw.train.engine.screen.info.ScreenInstanceInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows screens on the game and keeps one instance per Screen constant.
 */
public class ScreenManager {

	private static final ScreenManager instance = new ScreenManager();

	public static ScreenManager getInstance() {
		return instance;
	}

	private Game game;
	/**
	 * Keyed by the enum constants, so it holds at most one instance for each.
	 */
	private final Map<Screen, com.badlogic.gdx.Screen> screens = new EnumMap<Screen, com.badlogic.gdx.Screen>(Screen.class);

	private ScreenManager() {
	}

	/**
	 * Forgets any screens kept for an earlier game without disposing them.
	 */
	public void initialize(Game game) {
		this.game = game;
		screens.clear();
	}

	/**
	 * Shows the kept instance, building it the first time.
	 */
	public void show(Screen screen) {
		com.badlogic.gdx.Screen instance = screens.get(screen);
		if (instance == null) {
			instance = screen.getScreenInstance();
			screens.put(screen, instance);
		}
		// Game.setScreen only hides the previous screen, so the instance kept here retains its
		// state for the next show.
		game.setScreen(instance);
	}

	public void showNewInstance(Screen screen) {
		replace(screen, screen.getScreenInstance());
	}

	public void showNewInstance(Screen screen, ScreenInstanceInfo screenInstanceInfo) {
		replace(screen, screen.getScreenInstance(screenInstanceInfo));
	}

	private void replace(Screen screen, com.badlogic.gdx.Screen instance) {
		// When the old instance is the one on display, setScreen hides it here before dispose
		// releases it below.
		game.setScreen(instance);
		com.badlogic.gdx.Screen old = screens.put(screen, instance);
		if (old != null) {
			old.dispose();
		}
	}

	public void dispose() {
		for (com.badlogic.gdx.Screen screen : screens.values()) {
			screen.dispose();
		}
		screens.clear();
	}
}
