package com.misarex.jigsaw.train.engine.board.assetdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ResolutionAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Is a helper class to loading data for board. It loads data thought LibGdx's asset system.
 * 
 * It load atlas with jigsaw pieces and photo and stores them in objects used for board build
 * 
 *@see BoardData
 *
 */
public class JigsawLoader {
	
	private static final String TAG = JigsawLoader.class.getName();
	
	Map<String, AtlasRegion> jigsawPieces;
	Map<String, TextureRegion> photoPieces;
	Map<String, OffCentInfo> offcentInfo;
	Texture photo;
	Pixmap collisionPixmap;
	TextureAtlas jigsawAtlas;
	
	int piecesHorizontally;
	int piecesVertically;
	
	public BoardData getBoardData(){
		return new BoardData(photo,jigsawAtlas,jigsawPieces, photoPieces, offcentInfo, collisionPixmap,piecesHorizontally,piecesVertically);
	}
	
	/**
	 * When no resolution matches the grid, nothing is read: every field stays null, both counts
	 * stay 0, and getBoardData still returns a BoardData built from them.
	 */
	public JigsawLoader(ImageAsset imageAsset, int elemsWidth, int elemsHeight) {
		FileHandle[] jigsawFiles = loadJigsawFiles(imageAsset,elemsWidth,elemsHeight);
		if(jigsawFiles!=null){
			// Indices follow the order returned by loadJigsawFiles: 0 photo, 1 pack, 2 offcent, 3
			// collision map. The photo and offcent info must be read before the pack file, because
			// readPackFile crops the photo using the offsets.
			readCollisionFile(jigsawFiles[3].path());
			readPhoto(jigsawFiles[0].path());
			readOffCent(jigsawFiles[2]);
			readPackFile(jigsawFiles[1]);
			piecesHorizontally = elemsWidth;
			piecesVertically = elemsHeight;
		}
	}

	
	private void readCollisionFile(String collisionFile) {
		// finishLoading blocks until every queued asset is loaded, so get can be called straight
		// after.
		GameSingleton.getInstance().getAssetManager().load(collisionFile, Pixmap.class);
		GameSingleton.getInstance().getAssetManager().finishLoading();
		collisionPixmap = GameSingleton.getInstance().getAssetManager().get(collisionFile);
	}

	/**
	 * 
	 * Reading information about position of pieces.
	 * 
	 * @param offCentFile - file with OffCent information
	 */
	private void readOffCent(FileHandle offCentFile){
		offcentInfo = new HashMap<String, OffCentInfo>();
		// Accepts both \n and \r\n line endings.
		String[] lines = offCentFile.readString().split("\\r?\\n");
		for(String line: lines){
			OffCentInfo oi = new OffCentInfo(line);
			// Reading stops at the first line that does not parse, so any later lines, even valid
			// ones, are ignored.
			if(!oi.isParsed()){
				break;
			}
			offcentInfo.put(oi.getName(), oi);
		}
	}
	
	/**
	 * 
	 * Reading photo
	 * 
	 * @param photoFile - file with photo that was cropped into pieces
	 */
	private void readPhoto(String photoFile){
		GameSingleton.getInstance().getAssetManager().load(photoFile, Texture.class);
		GameSingleton.getInstance().getAssetManager().finishLoading();
		photo = GameSingleton.getInstance().getAssetManager().get(photoFile);
	}
	
	/**
	 * 
	 * Load atlas file and stores its regions and the matching photo regions in maps. They can be used in board to build actual pieces 
	 * 
	 * @param packFile - atlas file with texture
	 */
	private void readPackFile(FileHandle packFile) {
		GameSingleton.getInstance().getAssetManager().load(packFile.path(), TextureAtlas.class);
		GameSingleton.getInstance().getAssetManager().finishLoading();
		jigsawAtlas = GameSingleton.getInstance().getAssetManager().get(packFile.path());
		jigsawPieces = new HashMap<String, AtlasRegion>();
		photoPieces = new HashMap<String, TextureRegion>(); 
		
		for(AtlasRegion ar: jigsawAtlas.getRegions()){
			jigsawPieces.put(ar.name, ar);
			// Every atlas region needs an offcent entry with the same name; a missing one makes
			// get return null and throws a NullPointerException.
			int xoff = (int)offcentInfo.get(ar.name).getxOffset();
			int yoff = (int)offcentInfo.get(ar.name).getyOffset();
			// Offsets are truncated to whole pixels, e.g. 12.7 becomes 12. The photo region has
			// the same size as the atlas piece, so the two line up pixel for pixel.
			photoPieces.put(ar.name, new TextureRegion(photo,xoff,yoff,ar.getRegionWidth(),ar.getRegionHeight()));
		}
	}
	
	/**
	 * 
	 * Helper method that find image for board resources, constructed from pack, offcent, collision map and original image files. 
	 * Shortly, looks for resolution named [width]_[height]. Return array of files: photo, .pack, OffCent info, collision map 
	 * 
	 * @param elemsWidth
	 * @param elemsHeight
	 * @return array of files
	 */
	private  FileHandle[] loadJigsawFiles(ImageAsset imageAsset, int elemsWidth, int elemsHeight){

	    FileHandle originalImage = null;
	    FileHandle packFile = null;
	    FileHandle offcentFile = null;
	    FileHandle collisionFile = null;

	    // Resolution names are "[width]_[height]", e.g. a 4 by 3 grid looks for "4_3".
	    String filePrefix = elemsWidth+"_"+elemsHeight;
	    
	    ResolutionAsset resolutionAsset = null;
	    
	    // The loop does not break, so when several resolutions share the name, the last one wins.
	    for(ResolutionAsset ra: imageAsset.getResolutions()){
	    	if(ra.getName().equals(filePrefix)){
	    		resolutionAsset = ra;
	    	}
	    }

	    if(resolutionAsset != null){
	    	Gdx.app.log(TAG, "Jigsaw dir exists");
	    	packFile = Gdx.files.internal(resolutionAsset.getPackPath());
	    	offcentFile = Gdx.files.internal(resolutionAsset.getOffcentPath());
	    	collisionFile = Gdx.files.internal(resolutionAsset.getCollisionMapPath());
	    	originalImage = Gdx.files.internal(imageAsset.getOriginalPath());
	    }
	    else{
	    	Gdx.app.log(TAG, "No Jigsaw dir found: "+imageAsset.getBasePath()+" and filePrefix: "+filePrefix);
	    }

	    // Null is returned only when no resolution matched, because all four handles are set
	    // together.
	    if(originalImage==null || packFile==null|| offcentFile==null || collisionFile==null)
	        return null;

	    return new FileHandle[]{originalImage, packFile, offcentFile, collisionFile};
	}


	public Map<String, AtlasRegion> getJigsawPieces() {
		return jigsawPieces;
	}
	public void setJigsawPieces(Map<String, AtlasRegion> jigsawPieces) {
		this.jigsawPieces = jigsawPieces;
	}
	public Map<String, TextureRegion> getPhotoPieces() {
		return photoPieces;
	}
	public void setPhotoPieces(Map<String, TextureRegion> photoPieces) {
		this.photoPieces = photoPieces;
	}
	public Texture getPhoto() {
		return photo;
	}
	public void setPhoto(Texture photo) {
		this.photo = photo;
	}

	public TextureAtlas getJigsawAtlas() {
		return jigsawAtlas;
	}

	public void setJigsawAtlas(TextureAtlas jigsawAtlas) {
		this.jigsawAtlas = jigsawAtlas;
	}
}
