/*
 * Holds the app-wide look and user choices: the UI skin, the background textures, the toolbar
 * icons, the chosen puzzle image and grid size, plus the high-score and saved-game stores.
 * getInstance() only constructs the object, so init() must run once before any getter returns
 * loaded data. init() depends on GameSingleton's asset manager and asset dictionary: it queues
 * every texture, blocks until all are loaded, then wraps them and reads saved values. Setters that
 * persist write to a preference file and flush straight away, so a choice survives a restart.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.misarex.jigsaw.train.engine.singleton.asset.BackgroundAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.CategoryAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;

public class GameSettings {
	
	private static final String UI_FILE_PATH = "data/uiskin32.json";
	private static final String MAIN_MENU_BACKGROUND_IMAGE_PATH = "data/mainmenu_bckground_tmp.png";

	public static final String DEFAULT_LABEL_FONT = "default-font";
	public static final String TITLE_LABEL_FONT = "default-big";
	public static final String SMALL_LABEL_FONT = "default-small";

	public static final String CURRENT_BACKGROUND_PATH_KEY = "CURRENT_BACKGROUND_PATH_KEY";
	public static final String CURRENT_IMAGE_PATH_KEY = "CURRENT_IMAGE_PATH_KEY";
	public static final String CLICK_TO_CHANGE_SHOWN_COUNT = "CLICK_TO_CHANGE_SHOWN_COUNT";
	public static final String CURRENT_PIECES_HORIZONTALLY = "CURRENT_PIECES_HORIZONTALLY";
	public static final String CURRENT_PIECES_VERTICALLY = "CURRENT_PIECES_VERTICALLY";

	/**
	 * Declared volatile so the double-checked read in getInstance() sees a fully built object.
	 */
	private static volatile GameSettings instance = null;

	/**
	 * Drops the shared object, so the next getInstance() builds a new one that is not yet
	 * initialized and needs init() again.
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Creates the object lazily on first call, checking null once outside and once inside the lock
	 * so later calls skip locking.
	 */
	public static GameSettings getInstance() {
		if (instance == null) {
			synchronized (GameSingleton.class) {
				if (instance == null) {
					instance = new GameSettings();
				}
			}
		}
		return instance;
	}

	
	GameSettings gameSettings;
	Skin skin;
    Texture menuBackground;
    Texture gameBackground;

	TextureRegionDrawable settingsIconUp;
	TextureRegionDrawable shuffleIconUp;
	TextureRegionDrawable zoomIn;
	TextureRegionDrawable zoomOut;
	TextureRegionDrawable undoIcon;
	TextureRegionDrawable showImageIcon;
	TextureRegionDrawable lockIcon;
	TextureRegionDrawable checkedIcon;
	TextureRegionDrawable clickToChangeIcon;
	TextureRegionDrawable headBackground;
	TextureRegionDrawable blackBackground;
	
	/**
	 * Path of the puzzle image last chosen, kept in preferences under CURRENT_IMAGE_PATH_KEY.
	 */
	String currentImage;
	/**
	 * Kept only in memory; it is neither saved nor restored from preferences.
	 */
	String selectedCategoryName;
	Highscores highscores;
	LastGameState lastGameState;

    /**
     * The class name plus a suffix names the preference file; Highscores and LastGameState build
     * their file names from this class name in the same way.
     */
    private static final String PREFERENCES_SETTINGS_NAME = GameSettings.class.getName()+"_PREFFERENCES";
    private Preferences preferences;

	/**
	 * Counts how often the click-to-change hint has been shown; it is saved on each increment.
	 */
	int clickToChangeShownCount;

	/**
	 * A stored value of 0 means no grid size has been chosen yet.
	 */
	int piecesHorizontally;
	int piecesVertically;

    /**
     * Opens the preference file only on first use, so Gdx.app must already exist when this is
     * first called.
     */
    protected Preferences getPrefs() {
        if(preferences==null) {
            preferences = Gdx.app.getPreferences(PREFERENCES_SETTINGS_NAME);
        }
        return preferences;
    }

	GameSettings() {
	}

	/**
	 * The dictionary must hold at least one background and one category with one image, because
	 * iterator().next() throws NoSuchElementException on an empty collection.
	 */
	public void init() {
        getPrefs();
        String currentBackgroundPath = getPrefs().getString(CURRENT_BACKGROUND_PATH_KEY);
        // If no background was saved, the file b1.jpg under the first background asset's base path
        // is used instead.
        if(currentBackgroundPath == null || currentBackgroundPath.length() == 0) {
            BackgroundAsset backgroundAsset = GameSingleton.getInstance().getAssetDictionary().getBackgrounds().iterator().next();
            currentBackgroundPath = backgroundAsset.getBasePath() + "/b1.jpg";
        }

		// Only queues the loads; none of the textures can be fetched until finishLoading() below
		// has returned.
		GameSingleton.getInstance().getAssetManager().load(UI_FILE_PATH, Skin.class);
		GameSingleton.getInstance().getAssetManager().load(MAIN_MENU_BACKGROUND_IMAGE_PATH, Texture.class);
		GameSingleton.getInstance().getAssetManager().load(currentBackgroundPath, Texture.class);

		GameSingleton.getInstance().getAssetManager().load("data/icons/settings.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/shuffle.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/zoomin.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/zoomout.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/edit-undo-6.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/eye.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/lock2.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/checked2.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/icons/clicktochange.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/head.png", Texture.class);
		GameSingleton.getInstance().getAssetManager().load("data/b1.jpg", Texture.class);

		// Blocks until every queued asset is loaded, so each get() below finds its asset.
		GameSingleton.getInstance().getAssetManager().finishLoading();

		skin = GameSingleton.getInstance().getAssetManager().get(UI_FILE_PATH);

		// Font scale follows the smaller screen side, so text keeps its size in both orientations;
		// for a 1280x720 screen minSize is 720, which gives the small font a scale of 0.792 and
		// the other two 0.72.
		float minSize = Gdx.graphics.getHeight() < Gdx.graphics.getWidth() ? Gdx.graphics.getHeight() : Gdx.graphics.getWidth();
		skin.getFont(GameSettings.SMALL_LABEL_FONT).setScale(minSize*0.0011f);
		skin.getFont(GameSettings.DEFAULT_LABEL_FONT).setScale(minSize*0.001f);
        skin.getFont(GameSettings.TITLE_LABEL_FONT).setScale(minSize*0.001f);

		menuBackground = GameSingleton.getInstance().getAssetManager().get(MAIN_MENU_BACKGROUND_IMAGE_PATH);
		gameBackground = GameSingleton.getInstance().getAssetManager().get(currentBackgroundPath);

		settingsIconUp = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/settings.png")));
		// Toolbar icons get a minimum side of one fifteenth of the smaller screen side, which is
		// 48 pixels on a 720-pixel side; the icons from the lock icon onward keep their texture
		// size.
		settingsIconUp.setMinHeight(minSize/15);
		settingsIconUp.setMinWidth(minSize/15);
		
		shuffleIconUp = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/shuffle.png")));
		shuffleIconUp.setMinHeight(minSize/15);
		shuffleIconUp.setMinWidth(minSize/15);

		zoomIn = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/zoomin.png")));
		zoomIn.setMinHeight(minSize/15);
		zoomIn.setMinWidth(minSize/15);

		zoomOut = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/zoomout.png")));
		zoomOut.setMinHeight(minSize/15);
		zoomOut.setMinWidth(minSize/15);

		undoIcon = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/edit-undo-6.png")));
		undoIcon.setMinHeight(minSize/15);
		undoIcon.setMinWidth(minSize/15);

		showImageIcon = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/eye.png")));
		showImageIcon.setMinHeight(minSize/15);
		showImageIcon.setMinWidth(minSize/15);

		lockIcon = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/lock2.png")));
		checkedIcon = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/checked2.png")));
		clickToChangeIcon = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/icons/clicktochange.png")));
		headBackground = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/head.png")));
		blackBackground = new TextureRegionDrawable(new TextureRegion((Texture) GameSingleton.getInstance().getAssetManager().get("data/b1.jpg")));
		
		currentImage = getPrefs().getString(CURRENT_IMAGE_PATH_KEY);
		// With no saved image, the first image of the first category is used, and it is not
		// written back to preferences until setCurrentImage is called.
		if(currentImage == null || currentImage.length() == 0) {
			currentImage = initializeFirstImage();
		}

		highscores = new Highscores();
		lastGameState = new LastGameState();

		// Missing grid sizes read as 0, and the click count likewise falls back to 0.
		piecesHorizontally = getPrefs().getInteger(CURRENT_PIECES_HORIZONTALLY, 0);
		piecesVertically = getPrefs().getInteger(CURRENT_PIECES_VERTICALLY, 0);
		clickToChangeShownCount = getPrefs().getInteger(CLICK_TO_CHANGE_SHOWN_COUNT);
	}

	public void dispose() {
	}

	public Skin getSkin() {
		return skin;
	}

	public Texture getMenuBackground() {
		return menuBackground;
	}
	
	public Texture getGameBackground() {
		return gameBackground;
	}

	/**
	 * Saves the new path before loading it, so the next init() loads this background.
	 */
	public void setGameBackgroundFromPath(String gameBackgroundPath) {
        getPrefs().putString(CURRENT_BACKGROUND_PATH_KEY, gameBackgroundPath);
        getPrefs().flush();
        gameBackground = GameSingleton.getInstance().getImage(gameBackgroundPath);
	}

	public Drawable getSettingsIconUp() {
		return settingsIconUp;
	}

	public Drawable getShuffleIconUp() {
		return shuffleIconUp;
	}

	public Drawable getZoomInIconUp() {
		return zoomIn;
	}

	public Drawable getZoomOutIconUp() {
		return zoomOut;
	}

	public Drawable getUndoIcon() {
		return undoIcon;
	}

	public void setCurrentImage(String currentImage) {
        getPrefs().putString(CURRENT_IMAGE_PATH_KEY, currentImage);
        getPrefs().flush();
		this.currentImage = currentImage;
	}

	public String getCurrentImage() {
		return currentImage;
	}

	/**
	 * Returns the base path of the first image in the first category, taken in the dictionary's
	 * iteration order.
	 */
	public String initializeFirstImage() {
		CategoryAsset catAsset = GameSingleton.getInstance().getAssetDictionary().getCategories().iterator().next();
		ImageAsset imageAsset = catAsset.getImages().iterator().next();
		return imageAsset.getBasePath();
	}
	
	public int getClickToChange() {
		return clickToChangeShownCount;
	}

	/**
	 * Each increment is flushed at once, so the count survives an app kill.
	 */
	public void incrementClickToChange() {
		clickToChangeShownCount++;
        getPrefs().putInteger(CLICK_TO_CHANGE_SHOWN_COUNT, clickToChangeShownCount);
        getPrefs().flush();
	}

	/**
	 * Persists first, then updates the field, so the width reported here matches the stored value.
	 */
	public void setPiecesHorizontally(int piecesHorizontally) {
        getPrefs().putInteger(CURRENT_PIECES_HORIZONTALLY, piecesHorizontally);
        getPrefs().flush();
		this.piecesHorizontally = piecesHorizontally;
	}

	public void setPiecesVertically(int piecesVertically) {
        getPrefs().putInteger(CURRENT_PIECES_VERTICALLY, piecesVertically);
        getPrefs().flush();
		this.piecesVertically = piecesVertically;
	}

	public int getPiecesHorizontally() {
		return piecesHorizontally;
	}
	
	public int getPiecesVertically() {
		return piecesVertically;
	}

	public String getSelectedCategoryName() {
		return selectedCategoryName;
	}

	public void setSelectedCategoryName(String selectedCategoryName) {
		this.selectedCategoryName = selectedCategoryName;
	}
	
	public Highscores getHighscores() {
		return highscores;
	}
	
	public LastGameState getLastGameState() {
		return lastGameState;
	}

	public Drawable getShowImageIcon() {
		return showImageIcon;
	}

	public TextureRegionDrawable getLockIcon() {
		return lockIcon;
	}
	
	public TextureRegionDrawable getCheckedIcon() {
		return checkedIcon;
	}
	
	public TextureRegionDrawable getClickToChangeIcon() {
		return clickToChangeIcon;
	}

	public TextureRegionDrawable getHeadBackground() {
		return headBackground;
	}
	
	public TextureRegionDrawable getBlackBackground() {
		return blackBackground;
	}
}
