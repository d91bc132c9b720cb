package com.misarex.jigsaw.train.engine.board.assetdata;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Map;

/** 
 * Contains loaded board data. 
 * Has role of comunication between loading data and logic.
 */
public class BoardData {
	
	/**
	 * All three maps share the same keys, the piece names taken from the jigsaw atlas regions.
	 */
	Map<String, AtlasRegion> jigsawPieces; //key - piece's name ; value - AtlasRegion of piece from jigsaw atlas
	Map<String, TextureRegion> photoPieces; //key - piece's name ; value - TextureRegion of cropped piece from photo
	Map<String, OffCentInfo> offcentInfo; //key - piece's name ; value - object with pieces information
	Texture photo;
	Pixmap collisionPixmap;
	TextureAtlas jigsawAtlas;
	
	/**
	 * Stays 0 when the loader found no resolution matching the requested grid.
	 */
	int piecesHorizontally;
	int piecesVertically;
	
	/**
	 * Stores the given references as they are; the maps are not copied, so later changes made
	 * through the loader's setters or the maps themselves show up here.
	 */
	public BoardData(Texture photo,TextureAtlas jigsawAtlas, Map<String, AtlasRegion> jigsawPieces, Map<String, TextureRegion> photoPieces, Map<String, OffCentInfo> offcentInfo, Pixmap collisionPixmap, int piecesHorizontally, int piecesVertically) {
		this.jigsawPieces = jigsawPieces;
		this.photoPieces = photoPieces;
		this.offcentInfo = offcentInfo;
		this.photo = photo;
		this.collisionPixmap = collisionPixmap;
		this.jigsawAtlas = jigsawAtlas;
		this.piecesHorizontally = piecesHorizontally;
		this.piecesVertically = piecesVertically;
	}
	
	public Map<String, AtlasRegion> getJigsawPieces() {
		return jigsawPieces;
	}
	
	public Map<String, TextureRegion> getPhotoPieces() {
		return photoPieces;
	}
	public Map<String, OffCentInfo> getOffcentInfo() {
		return offcentInfo;
	}
	
	public Texture getPhoto() {
		return photo;
	}
	
	public Pixmap getCollisionPixmap() {
		return collisionPixmap;
	}
	
	public TextureAtlas getJigsawAtlas() {
		return jigsawAtlas;
	}

	public int getPiecesHorizontally() {
		return piecesHorizontally;
	}

	public int getPiecesVertically() {
		return piecesVertically;
	}
}
