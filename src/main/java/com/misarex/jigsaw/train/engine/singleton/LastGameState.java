/*
 * Saves and restores one unfinished puzzle in its own preference file. GameState holds the image
 * path, the grid size, the elapsed time, each piece's x and y by id, and a set of connection ids.
 * storeState writes these as flat keys, putting a prefix before every per-piece entry. readState
 * rebuilds the state from those prefixes and returns null unless the exists flag was written.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LastGameState {

	public static class GameState {
		String imagePath;
		int elementsWidth;
		int elementsHeight;
		long gameTime;
		/**
		 * Piece positions keyed by piece id; x and y are kept in separate maps and matched by the
		 * same id.
		 */
		Map<String, Integer> locationsX = new HashMap<String, Integer>();
		Map<String, Integer> locationsY = new HashMap<String, Integer>();
		Set<String> connections = new HashSet<String>();

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public int getElementsWidth() {
			return elementsWidth;
		}

		public void setElementsWidth(int elementsWidth) {
			this.elementsWidth = elementsWidth;
		}

		public int getElementsHeight() {
			return elementsHeight;
		}

		public void setElementsHeight(int elementsHeight) {
			this.elementsHeight = elementsHeight;
		}

		public long getGameTime() {
			return gameTime;
		}

		public void setGameTime(long gameTime) {
			this.gameTime = gameTime;
		}

		public Map<String, Integer> getLocationsX() {
			return locationsX;
		}

		public Map<String, Integer> getLocationsY() {
			return locationsY;
		}

		public Set<String> getConnections() {
			return connections;
		}
	}

	private static final String IMAGE_PATH_KEY = "imagePath";
	private static final String ELEMENTS_WIDTH_KEY = "elementsWidth";
	private static final String ELEMENTS_HEIGHT_KEY = "elementsHeight";
	private static final String GAME_TIME_KEY = "gameTime";
	/**
	 * Flag written on every store, so readState can tell a saved game from an empty file.
	 */
	private static final String EXISTS_KEY = "exists";

	private static final String XLOC_PROP_PREFIX = "xloc_";
	private static final String YLOC_PROP_PREFIX = "yloc_";
	private static final String CONN_PROP_PREFIX = "conn_";


	private static final String LASTGAME_SETTINGS_NAME = GameSettings.class.getName()+"_LASTGAME";
	private Preferences preferences;

	protected Preferences getPrefs() {
		if(preferences==null) {
			preferences = Gdx.app.getPreferences(LASTGAME_SETTINGS_NAME);
		}
		return preferences;
	}

	public LastGameState() {
		getPrefs();
	}

	public void storeState(GameState state) {
		// The new game replaces the stored one whole, so none of its joins or places are left.
		getPrefs().clear();

		getPrefs().putBoolean(EXISTS_KEY, true);
		
		getPrefs().putString(IMAGE_PATH_KEY, state.imagePath);
		getPrefs().putInteger(ELEMENTS_HEIGHT_KEY, state.elementsHeight);
		getPrefs().putInteger(ELEMENTS_WIDTH_KEY, state.elementsWidth);
		getPrefs().putLong(GAME_TIME_KEY, state.gameTime);
		for (String connId : state.getConnections()) {
			getPrefs().putBoolean(CONN_PROP_PREFIX +connId, true);
		}
		for (Map.Entry<String, Integer> entry  : state.getLocationsX().entrySet()) {
			getPrefs().putInteger(XLOC_PROP_PREFIX +entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Integer> entry  : state.getLocationsY().entrySet()) {
			getPrefs().putInteger(YLOC_PROP_PREFIX +entry.getKey(), entry.getValue());
		}
		getPrefs().flush();
	}

	public GameState readState() {
		if(exists()) {
			GameState gameState = new GameState();
			gameState.imagePath = getPrefs().getString(IMAGE_PATH_KEY);
			gameState.elementsHeight = getPrefs().getInteger(ELEMENTS_HEIGHT_KEY);
			gameState.elementsWidth = getPrefs().getInteger(ELEMENTS_WIDTH_KEY);
			gameState.gameTime = getPrefs().getLong(GAME_TIME_KEY);

			// Copies the key set so the loop does not iterate the preference map while reading
			// values from it.
			Set<String> propIds = new HashSet<String>(getPrefs().get().keySet());
			for (String id : propIds) {
				if(id.startsWith(CONN_PROP_PREFIX)) {
					// Strips the prefix to recover the id; the key xloc_7 is stored as locationsX
					// entry 7.
					gameState.getConnections().add(id.substring(CONN_PROP_PREFIX.length()));
				} else if(id.startsWith(XLOC_PROP_PREFIX)) {
					gameState.getLocationsX().put(id.substring(XLOC_PROP_PREFIX.length()), getPrefs().getInteger(id));
				} else if(id.startsWith(YLOC_PROP_PREFIX)) {
					gameState.getLocationsY().put(id.substring(YLOC_PROP_PREFIX.length()), getPrefs().getInteger(id));
				}
			}
			return gameState;
		}
		return null;
	}

	public boolean exists() {
		return getPrefs().getBoolean(EXISTS_KEY);
	}

	/**
	 * Wipes the exists flag as well, so afterwards readState returns null.
	 */
	public void clear() {
		getPrefs().clear();
		getPrefs().flush();
	}



}
