/*
 * Holds constant text for the menu and category screens, preference key names and the header
 * colour. The menu labels are padded with spaces and dashes, so their width is fixed by the
 * strings themselves.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.graphics.Color;

public class KeyDictionary {
	/**
	 * Three lines, with the title framed between two dash rules.
	 */
	public static final String GAME_TITLE = "--------------------\n----Train Jigsaw----\n--------------------";

	public static final String SOUND_ON = "SOUND_ON";
	public static final String BACKGROUND_THEME = "BACKGROUND_THEME";
	public static final String GAME_SCREEN_BACKGROUND_IMAGE = "GAME_SCREEN_BACKGROUND_IMAGE";

	public static final String MENU_SCREEN_PLAY = "     >Play<     ";
	public static final String MENU_SCREEN_RESUME_ENABLED = "    >Resume<    ";
	public static final String MENU_SCREEN_ABOUT = "    >About<    ";

	/**
	 * Shown in place of Resume when there is no game to resume.
	 */
	public static final String MENU_SCREEN_RESUME_DISABLED = "    ----    ";

	
	public static final String CATEGORY_SCREEN_CATEGORY = "Play";
	public static final String CATEGORY_SCREEN_ABOUT = "TestOnly";
	
	public static final String GAME_SCREEN_SETTINGS = "Settings";
	
	/**
	 * RGB 206, 219, 184 out of 255, which is about 0.81, 0.86, 0.72, fully opaque.
	 */
	public static final Color HEADER_COLOR = new Color(206f / 255f, 219f / 255f, 184f / 255f, 1);
}
