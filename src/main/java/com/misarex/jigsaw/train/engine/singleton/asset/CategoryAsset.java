/*
 * Describes an image category with its name, base path and list of images, and derives the path of
 * the category's stock image from the base path.
 */
package com.misarex.jigsaw.train.engine.singleton.asset;

import java.util.List;

public class CategoryAsset {

	String name;
	String basePath;
	String stockPath;
	List<ImageAsset> images;

	public CategoryAsset(String baseName, String basePath,
			List<ImageAsset> images) {
		this.name = baseName;
		this.basePath = basePath;
		this.images = images;
		// For example, a base path of "a/b" gives "a/b/stock.png".
		stockPath = basePath + "/stock.png";
	}

	public String getName() {
		return name;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getStockPath() {
		return stockPath;
	}

	public List<ImageAsset> getImages() {
		return images;
	}
}
