/*
 * Loads the bundled asset catalogue once, at construction. The category descriptor becomes a tree
 * of categories, their images and each image's resolutions, and the background descriptor becomes
 * a flat list. Lookups by base path or name then read maps filled during that parse, and the
 * getters return the lists built there. Both directories come from the MisarexFileHandle path with
 * "jigsaw/" or "background/" appended.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.misarex.jigsaw.train.engine.singleton.asset.BackgroundAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.CategoryAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ResolutionAsset;
import com.misarex.jigsaw.train.engine.utils.MisarexFileHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetDictionary {

	/**
	 * Keyed by base path and by name; with duplicate category names, the later entry replaces the
	 * earlier one in the map while both stay in the list.
	 */
	Map<String, CategoryAsset> categoryAssetByPath = new HashMap<>();
	Map<String, CategoryAsset> categoryAssetByName = new HashMap<>();

	Map<String, ImageAsset> imageAssetByPath = new HashMap<>();

	List<CategoryAsset> categories;

	List<BackgroundAsset> backgrounds;
	String categoryDirectory, backgroundDirectory;
	MisarexFileHandle fileHandle;
	Map<String, BackgroundAsset> backgroundAssetByName = new HashMap<>();

	protected AssetDictionary(final MisarexFileHandle _fileHandle) {
		this.fileHandle = _fileHandle;
		String path = fileHandle.getPath();
		this.categoryDirectory = path + "jigsaw/";
		this.backgroundDirectory = path + "background/";
		this.initializeAssetDescriptors();
	}

	public String getCategoryDirectory() {
		return categoryDirectory;
	}

	public FileHandle getFileHandle() {
		return fileHandle.getFileHandle();
	}

	public ImageAsset getImageAssetByPath(final String _path) {
		return this.imageAssetByPath.get(_path);
	}

	public CategoryAsset getCategoryAssetByPath(final String _path) {
		return this.categoryAssetByPath.get(_path);
	}

	public CategoryAsset getCategoryAssetByName(final String _name) {
		return this.categoryAssetByName.get(_name);
	}

	public List<CategoryAsset> getCategories() {
		return categories;
	}

	public List<BackgroundAsset> getBackgrounds () {
		return backgrounds;
	}

	public BackgroundAsset getBackgroundAssetByName (final String name) {
		return backgroundAssetByName.get(name);
	}

	/**
	 * Indentation sets the level: no leading tab starts a category, one tab adds an image to the
	 * current category, and two tabs add a resolution such as "800_600" to the current image. Tabs
	 * are checked on the untrimmed line. The file must open with a category and put each
	 * resolution after an image; otherwise the null category or image throws a
	 * NullPointerException when used.
	 */
	private void initializeAssetDescriptors() {
		String descriptorFile = this.categoryDirectory + "/descriptor";
		FileHandle file = Gdx.files.internal(descriptorFile);
		// Splitting on an optional carriage return before each newline accepts both Unix and
		// Windows line endings.
		String[] lines = file.readString().split("\\r?\\n");
		CategoryAsset category = null;
		ImageAsset image = null;
		List<CategoryAsset> categories = new ArrayList<>();
		this.categories = categories;
		List<ImageAsset> images = null;
		List<ResolutionAsset> resolutions = null;
		for (String rawLine: lines) {

			String line = rawLine.trim();
			// Resolution found
			if (rawLine.startsWith("\t\t")) {
				// For "800_600" the parts are 800 and 600, and the resolution path is the image's
				// base path plus "/800_600". A name without an underscore throws on the second
				// index, and non-digit parts throw NumberFormatException.
				String[] sizes = line.split("_");
				ResolutionAsset resolution = new ResolutionAsset(image, line, image.getBasePath() + "/" + line,
						Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
				resolutions.add(resolution);
			}
			// Image found
			else if (rawLine.startsWith("\t")) {
				// Close the last image by sorting it's resolutions
				if (resolutions != null) {
					// An image's resolutions are sorted when the next image line begins; the last
					// image's after the loop.
					Collections.sort(resolutions);
				}
				// Creation for the next Image asset
				resolutions = new ArrayList<>();
				// The new resolutions list is given to the image first and is then filled by the
				// two-tab lines that follow.
				image = new ImageAsset(category, line, category.getBasePath() + "/" + line, resolutions);
				images.add(image);
				this.imageAssetByPath.put(image.getBasePath(), image);
			}
			// Category found
			else {
				// Creation for the next Category asset
				images = new ArrayList<>();
				// The name is appended directly because categoryDirectory already ends with a
				// slash, so "jigsaw/" plus "animals"; image paths then add "/" and the image name.
				category = new CategoryAsset(line, this.categoryDirectory + line, images);
				categories.add(category);
				this.categoryAssetByPath.put(category.getBasePath(), category);
				this.categoryAssetByName.put(category.getName(), category);
			}
		}
		// Sorts the final image's resolutions, which no later image line would close;
		// ResolutionAsset's natural ordering decides the order.
		if (resolutions != null) {
			Collections.sort(resolutions);
		}
		descriptorFile = this.backgroundDirectory + "/descriptor";
		file = Gdx.files.internal(descriptorFile);
		lines = file.readString().split("\\r?\\n");
		backgrounds = new ArrayList<>();

		for (String rawLine: lines) {
			String line = rawLine.trim();
			// Each trimmed line is a background name, stored both in the list in file order and in
			// the name map.
			BackgroundAsset background = new BackgroundAsset(line, this.backgroundDirectory + line);
			backgrounds.add(background);
			this.backgroundAssetByName.put(line, background);
		}
	}
}
