/*
 * Describes one image in a category. It derives the original and thumbnail file paths from its
 * base path, and keeps its resolution variants and a link back to the owning category.
 */
package com.misarex.jigsaw.train.engine.singleton.asset;

import java.util.List;

public class ImageAsset {
	String name;
	String basePath;
	String originalPath;
	String thumbPath;
	List<ResolutionAsset> resolutions;
	CategoryAsset parent;

	public ImageAsset(CategoryAsset category, String baseName, String basePath,
			List<ResolutionAsset> resolutions) {
		super();
		this.name = baseName;
		this.basePath = basePath;
		// For example, a base path of "a/img" gives "a/img/original.jpg" and "a/img/thumb.jpg".
		this.originalPath = basePath + "/" + "original.jpg";
		this.thumbPath = basePath + "/" + "thumb.jpg";
		this.resolutions = resolutions;
		this.parent = category;
	}

	public String getName() {
		return name;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public List<ResolutionAsset> getResolutions() {
		return resolutions;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	/**
	 * Builds display labels in the order of the resolutions list, replacing every underscore in
	 * each name with a colon, so "4_3" becomes "4:3".
	 */
	public String[] getResolutionsPretty() {
		String[] res = new String[resolutions.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = resolutions.get(i).getName().replaceAll("_", ":");
		return res;
	}

	public static String toResolutionPretty(int hor, int ver) {
		return hor + ":" + ver;
	}

	public CategoryAsset getParent() {
		return parent;
	}
}
