/*
 * A lazily created singleton using double-checked locking on a volatile field. It holds the asset
 * manager, the asset dictionary and the request handler that init sets. The size getters give
 * landscape dimensions whatever the orientation, and getImage loads a texture synchronously the
 * first time it is asked for. After clearInstance, the next getInstance builds a new instance
 * whose asset manager stays null until init runs.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.misarex.jigsaw.train.engine.utils.MisarexFileHandle;

/**
 * Holds the asset manager and the asset dictionary. There is one instance per app; pause drops it
 * and resume builds a new one.
 */
public class GameSingleton {

	/**
	 * volatile lets the unsynchronized first null check see a fully built instance that another
	 * thread has published.
	 */
	private static volatile GameSingleton instance = null;

	public static void clearInstance() {
		instance = null;
	}

	public static GameSingleton getInstance() {
		if (instance == null) {
			synchronized (GameSingleton.class) {
				if (instance == null) {
					instance = new GameSingleton();
				}
			}
		}
		return instance;
	}

	AssetManager assetManager;
	AssetDictionary assetDictionary;
	IActivityRequestHandler requestHandler;

	GameSingleton() {
	}

	/**
	 * Null until init runs, which tells MainMenuGame whether everything must be built.
	 */
	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void init(MisarexFileHandle fileHandle, IActivityRequestHandler requestHandler) {
		this.requestHandler = requestHandler;
		// Each init builds a new manager and dictionary, so textures loaded before are requested
		// again through the new manager.
		assetManager = new AssetManager();
		assetDictionary = new AssetDictionary(fileHandle);
	}

	public AssetDictionary getAssetDictionary() {
		return assetDictionary;
	}

	/**
	 * The longer window side, whatever the orientation.
	 */
	public int getWidth() {
		return Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * The shorter window side, whatever the orientation.
	 */
	public int getHeight() {
		// A 720x1280 portrait window gives 720 here and 1280 from getWidth.
		return Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Loaded through the asset manager the first time, reused after.
	 */
	public Texture getImage(String path) {
		// finishLoading blocks until everything queued is loaded, so the first request for a path
		// pays for the load on the calling thread.
		if (!assetManager.isLoaded(path, Texture.class)) {
			assetManager.load(path, Texture.class);
			assetManager.finishLoading();
		}
		return assetManager.get(path, Texture.class);
	}
}
