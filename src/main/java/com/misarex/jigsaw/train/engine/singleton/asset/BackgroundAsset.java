/*
 * Holds a background's name and base path, both set once by the constructor.
 */
package com.misarex.jigsaw.train.engine.singleton.asset;

public class BackgroundAsset {
	String name;
	String basePath;

	public BackgroundAsset(String name, String path) {
		this.name = name;
		this.basePath = path;
	}

	public String getName() {
		return name;
	}

	public String getBasePath() {
		return basePath;
	}
}
