/*
 * Describes one resolution variant of an image. It derives three file paths from its base path and
 * name, and orders variants by pixel area.
 */
package com.misarex.jigsaw.train.engine.singleton.asset;

public class ResolutionAsset implements Comparable<ResolutionAsset> {
	String name;
	String basePath;
	String offcentPath;
	String packPath;
	String collisionMapPath;
	ImageAsset parent;
	int width;
	int height;

	public ResolutionAsset(ImageAsset image, String baseName, String basePath,
			int width, int height) {
		super();
		this.name = baseName;
		this.basePath = basePath;
		// With base path "p" and name "n", the paths are "p/n.offcent", "p/n.pack" and
		// "p/collisionPixmapn.png". The last one has no separator before the name.
		this.offcentPath = basePath + "/" + baseName + ".offcent";
		this.packPath = basePath + "/" + baseName + ".pack";
		this.collisionMapPath = basePath + "/collisionPixmap" + baseName
				+ ".png";
		this.parent = image;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getOffcentPath() {
		return offcentPath;
	}

	public String getPackPath() {
		return packPath;
	}

	public String getCollisionMapPath() {
		return collisionMapPath;
	}

	public ImageAsset getParent() {
		return parent;
	}

	@Override
	public int compareTo(ResolutionAsset o) {
		int thisRes = width * height;
		int ores = o.width * o.height;
		// Compares by width times height only, so 4x3 and 2x6 (both 12) count as equal even though
		// their shapes differ.
		return thisRes < ores ? -1 : (thisRes == ores ? 0 : 1);
	}
}
