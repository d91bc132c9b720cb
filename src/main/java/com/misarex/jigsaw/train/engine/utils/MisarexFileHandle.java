/*
 * Pairs a type tag with a path and resolves them to a libGDX FileHandle, choosing internal or
 * absolute lookup by the tag.
 */
package com.misarex.jigsaw.train.engine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class MisarexFileHandle {
	public static final String INTERNAL_TYPE = "INTERNAL";
	public static final String ABSOLUTE_TYPE = "ABSOLUTE";

	String type;
	String path;

	public MisarexFileHandle(String type, String path) {
		this.type = type;
		this.path = path;
	}

	public FileHandle getFileHandle() {
		FileHandle fileHandle = null;
		// Tags are compared exactly and case-sensitively; any other type, including null, yields a
		// null handle.
		if (INTERNAL_TYPE.equals(type))
			fileHandle = Gdx.files.internal(path);
		else if (ABSOLUTE_TYPE.equals(type))
			fileHandle = Gdx.files.absolute(path);
		return fileHandle;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "MisarexFileHandle [type=" + type + ", path=" + path + "]";
	}
}
