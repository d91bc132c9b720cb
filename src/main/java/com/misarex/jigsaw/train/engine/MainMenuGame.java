/*
 * Boots and restores a libGDX game whose first and only screen shown here is the main menu. The
 * constructor stores the file handle and activity request handler in static fields. create and
 * resume use those fields to initialise the shared singletons (GameSingleton, ScreenManager,
 * GameSettings) under a lock on GameSingleton.class, but only when no AssetManager exists yet.
 * pause disposes the screens and assets and clears the singletons, so the next resume rebuilds
 * them. resize rebuilds the main menu only when the size really changes, ignoring orientation.
 */
package com.misarex.jigsaw.train.engine;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.misarex.jigsaw.train.engine.screen.Screen;
import com.misarex.jigsaw.train.engine.screen.ScreenManager;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.IActivityRequestHandler;
import com.misarex.jigsaw.train.engine.utils.MisarexFileHandle;

public class MainMenuGame extends Game {
    private static MisarexFileHandle fileHandle;
    private static IActivityRequestHandler requestHandler;

    /**
     * A null handle falls back to the internal "data/" folder. The handles are kept in static
     * fields so that create and resume can reuse them.
     */
    public MainMenuGame(MisarexFileHandle fileHandle, IActivityRequestHandler requestHandler) {
        MainMenuGame.requestHandler = requestHandler;
        if (fileHandle == null) {
            MainMenuGame.fileHandle = new MisarexFileHandle(MisarexFileHandle.INTERNAL_TYPE, "data/");
        } else {
            MainMenuGame.fileHandle = fileHandle;
        }
    }

    @Override
    public void create() {
        // Catching the back key keeps the platform from closing the app on back, so screens can
        // handle it themselves.
        Gdx.input.setCatchBackKey(true);

        synchronized (GameSingleton.class) {
            // A missing AssetManager marks the singletons as not yet set up, so initialisation
            // runs once and is skipped when create is called again while they are still alive.
            if (GameSingleton.getInstance().getAssetManager() == null) {
                if (fileHandle == null)
                    fileHandle = new MisarexFileHandle(MisarexFileHandle.INTERNAL_TYPE, "data/");
                GameSingleton.getInstance().init(fileHandle, requestHandler);
                ScreenManager.getInstance().initialize(this);
                GameSettings.getInstance().init();
            }
        }
        ScreenManager.getInstance().show(Screen.MAIN_MENU);
    }

    @Override
    public void pause() {
        super.pause();
        // Teardown order matters: screens are disposed before the asset manager whose assets they
        // may use, and the singletons are cleared last so resume finds no AssetManager and runs a
        // full rebuild.
        ScreenManager.getInstance().dispose();

        GameSingleton.getInstance().getAssetManager().dispose();
        GameSettings.clearInstance();
        GameSingleton.clearInstance();
    }

    @Override
    public void dispose() {

        super.dispose();
    }

    @Override
    public void resume() {
        AssetManager am;
        synchronized (GameSingleton.class) {
            am = GameSingleton.getInstance().getAssetManager();
            if (am == null) {
                Gdx.app.log(MainMenuGame.class.getName(), "Initialize AssetManager in resume");
                if (fileHandle == null)
                    fileHandle = new MisarexFileHandle(MisarexFileHandle.INTERNAL_TYPE, "data/");
                GameSingleton.getInstance().init(fileHandle, requestHandler);
                ScreenManager.getInstance().initialize(this);
                am = GameSingleton.getInstance().getAssetManager();
            }
        }
        GameSettings.getInstance().init();
        // finishLoading blocks until every queued asset is loaded, so the main menu shown next has
        // its assets ready.
        am.update();
        am.finishLoading();

        ScreenManager.getInstance().show(Screen.MAIN_MENU);
        super.resume();
    }

    /**
     * Hold the longer and shorter side of the last accepted size, not the literal width and
     * height.
     */
    int lastResizeWidth;
    int lastResizeHeight;

    /**
     * Sorts the sides before comparing, so rotation alone is not a change: after 800x480, a call
     * with 480x800 gives longer 800 and shorter 480 and returns false, while 1024x600 stores the
     * new pair and returns true.
     */
    private boolean isSizeChanged(int width, int height) {
        int longer = width > height ? width : height;
        int shorter = height < width ? height : width;
        boolean changed;
        if (longer == lastResizeWidth && shorter == lastResizeHeight) {
            changed = false;
        } else {
            lastResizeHeight = shorter;
            lastResizeWidth = longer;
            changed = true;
        }
        return changed;
    }

    @Override
    public void resize(int width, int height) {
        if (isSizeChanged(width, height)) {
            ScreenManager.getInstance().showNewInstance(Screen.MAIN_MENU);
        }
        super.resize(width, height);
    }
}
