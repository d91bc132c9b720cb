/*
 * Represents one jigsaw piece: where it is drawn, its atlas and texture regions, its offset and
 * centre data, and its links to neighbouring pieces. isTouched tests the region's bounding box
 * first, then compares the pixel under the touch in a collision pixmap with a colour derived from
 * the piece's name. setLocation moves the piece and walks connected links breadth-first, so each
 * piece it reaches is repositioned relative to the moved one. getConnectedPieces runs the same
 * walk only to collect the group. The links stay empty until initializeConnections is called.
 */
package com.misarex.jigsaw.train.engine.board.elements;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misarex.jigsaw.train.engine.board.Board;
import com.misarex.jigsaw.train.engine.board.assetdata.OffCentInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A single puzzle piece on the board.
 * */
public class Piece 
{

	/**
	 * Position of the region's corner, in the same coordinates that isTouched and setLocation
	 * receive; the grid maths flips y with imageHeight - (yLocation + regionHeight) before
	 * comparing it with offcent values.
	 */
	int xLocation;
	int yLocation;
	TextureRegion textureRegion;
	AtlasRegion atlasRegion;
	OffCentInfo offcentInfo;
	
	String name;
	List<PieceConnection> connections = new ArrayList<>();

	int collisionMapColor;
	boolean connected;
	int state;
	
	Board board;
	
	/**
	 * The key must be two integers joined by a hyphen; otherwise the split or parseInt throws
	 * before the piece is built.
	 */
	public Piece(String key, AtlasRegion atlasRegion, TextureRegion textureRegion, OffCentInfo offcent, int locationX, int locationY, Board board) 
	{
		this.xLocation = locationX;
		this.yLocation = locationY;
		this.textureRegion = textureRegion;
		this.atlasRegion = atlasRegion;
		this.offcentInfo = offcent;
		this.name = key;

		String[] nameParts = name.split("-"); // eg name = 0-1
		int xElem = Integer.parseInt(nameParts[0]);
		int yElem = Integer.parseInt(nameParts[1]);
		// The grid index goes in the upper bytes and 255 in the lowest (alpha) byte; for key "2-3"
		// with 5 pieces horizontally this gives (2*5+3)*256+255 = 3583. The board parameter is
		// used here because the field is assigned only on the next line.
		collisionMapColor = (xElem*board.getPiecesHorizontally() + yElem)*256 + 255;
		
		this.board = board;
	}
	
	
	public void initializeConnections(List<PieceConnection> connections)
	{
		// The list is copied, so later changes to the caller's list do not alter this piece's
		// links; the PieceConnection objects themselves are shared.
		this.connections = new ArrayList<PieceConnection>(connections);
	}
	
	
	/**
	 * Returns the touch position relative to xLocation/yLocation if the touch lands on this
	 * piece's own pixels, or null otherwise; setLocation uses these offsets to keep the grab point
	 * under the pointer.
	 */
	public int[] isTouched(int screenX, int screenY, Pixmap collisionPixmap)
	{
		if(xLocation <= screenX && yLocation <= screenY && 
			xLocation + atlasRegion.getRegionWidth() >= screenX && yLocation + atlasRegion.getRegionHeight() >= screenY)
		{
			int mouseOffsetX = screenX - xLocation;
			int mouseOffsetY = screenY - yLocation;
			
			// y is counted back from the offset plus the region height; with yOffset 40, height
			// 100 and mouseOffsetY 30 it reads row 40+100-30 = 110.
			int collisionPixmapColor = collisionPixmap.getPixel(
				(int)(offcentInfo.getxOffset() + mouseOffsetX), 
				(int)(offcentInfo.getyOffset() + atlasRegion.getRegionHeight() - mouseOffsetY)
			);
			
			// Transparent corners and neighbouring pieces inside the bounding box have other
			// colours, so only a hit on this piece's shape counts.
			if(collisionPixmapColor == collisionMapColor)
				return new int[]{mouseOffsetX, mouseOffsetY};
		}
		return null;
	}
	
	
	public void setLocation(int screenX, int screenY, int mouseOffsetX, int mouseOffsetY)
	{
		xLocation = screenX - mouseOffsetX;
		yLocation = screenY - mouseOffsetY;
		Set<Piece> donePieces = new HashSet<>();
		Set<PieceConnection> doneConnections = new HashSet<>();
		LinkedList<PieceConnection> todoQueue = new LinkedList<>();

		// This piece is marked done first, so the walk moves only its neighbours and never this
		// piece.
		donePieces.add(this);
		for(PieceConnection conn : connections)
		{
			if(conn.isConnected())
				todoQueue.add(conn);
		}
    	
		// traverse connections to reposition all connected pieces:
		traverseLocation(this, doneConnections, donePieces, todoQueue, board.getImageHeight());
	}
	
	public Set<Piece> getConnectedPieces()
	{
		Set<Piece> pieces = new HashSet<>();
		pieces.add(this);
		
		Set<Piece> donePieces = new HashSet<>();
		Set<PieceConnection> doneConnections = new HashSet<>();
		LinkedList<PieceConnection> todoQueue = new LinkedList<>();

		donePieces.add(this);
		for(PieceConnection conn : connections)
		{
			if(conn.isConnected())
				todoQueue.add(conn);
		}
    	
		if(todoQueue.size() == 0)
			return pieces;
		
		while(todoQueue.size() > 0)
		{
			PieceConnection conn = todoQueue.poll();
        	doneConnections.add(conn);
        	
        	Piece piece = null;
        	// Takes whichever end has not been visited yet; when both are done, because a link was
        	// queued twice or closes a loop of pieces, nothing new is reached.
        	if(donePieces.contains(conn.a))
        	{
        		if(donePieces.contains(conn.b))
        		{
        			// BLAD
        		}
        		else
        			piece = conn.b;
        	}
        	else
        		piece = conn.a;
        	
        	if(piece != null)
        	{
        		for(PieceConnection otherConn : piece.connections)
            	{
            		if(otherConn.isConnected() && !doneConnections.contains(otherConn))
            			todoQueue.add(otherConn);
            	}
        		
        		pieces.add(piece);
        		donePieces.add(piece);
        	}
		}
		return pieces;
	}
	
	
	/**
	 * Every reached piece is placed relative to referencePiece, not relative to the neighbour it
	 * was reached through. Only offcent centres are used, so the group keeps its grid layout.
	 */
	private static void traverseLocation(Piece referencePiece, Set<PieceConnection> doneConnections, Set<Piece> donePieces, LinkedList<PieceConnection> todoQueue, int imageHeight) 
	{
		if(todoQueue.size() == 0)
			return;
		
		float thisYLocation = imageHeight - (referencePiece.yLocation + referencePiece.atlasRegion.getRegionHeight());		
		while(todoQueue.size() > 0)
		{
			PieceConnection conn = todoQueue.poll();
        	doneConnections.add(conn);
        	
        	Piece piece = null;
        	if(donePieces.contains(conn.a))
        	{
        		if(donePieces.contains(conn.b))
        		{
        			// BLAD
        		}
        		else
        			piece = conn.b;
        	}
        	else
        		piece = conn.a;
        	
        	if(piece != null)
        	{
        		for(PieceConnection otherConn : piece.connections)
            	{
            		if(otherConn.isConnected() && !doneConnections.contains(otherConn))
            			todoQueue.add(otherConn);
            	}
            	
            	// wg grid:
            	piece.xLocation = (int) (
            		referencePiece.xLocation  + referencePiece.offcentInfo.getxCenter() - referencePiece.offcentInfo.getxOffset() 
            		+ 
            		(piece.offcentInfo.getxCenter() - referencePiece.offcentInfo.getxCenter())
            		-
            		(piece.offcentInfo.getxCenter() - piece.offcentInfo.getxOffset())
            	);
            	
            	piece.yLocation =  (int) (
            		referencePiece.offcentInfo.getyCenter() - referencePiece.offcentInfo.getyOffset() + thisYLocation + (piece.offcentInfo.getyCenter() - referencePiece.offcentInfo.getyCenter() - (piece.offcentInfo.getyCenter() -piece.offcentInfo.getyOffset()))
            	);
            	
            	// Flips back: with imageHeight 1000, a flipped value of 400 and a region height of
            	// 120, the stored yLocation is 480.
            	piece.yLocation = imageHeight - piece.yLocation  - piece.atlasRegion.getRegionHeight();
            	
            	donePieces.add(piece);
        	}
        	
        	
        }
	}


	/**
	 * For each link not yet connected, compares the expected centre gap (from the two offcent
	 * centres) with the actual one (from the current positions) and marks the link connected when
	 * they agree. Pieces are not moved here. Returns the last neighbour connected in this call, or
	 * null.
	 */
	public Piece connectToNeighbours()
	{
		Piece otherConnected = null; 
		
		float thisYLocation = board.getImageHeight() - (yLocation + atlasRegion.getRegionHeight());
		float currCenterX = xLocation + offcentInfo.getxCenter() - offcentInfo.getxOffset();
	    float currCenterY = thisYLocation + (offcentInfo.getyCenter() - offcentInfo.getyOffset());

		
		for(PieceConnection pc : connections)
		{
			if(pc.isConnected())
				continue;
			
			Piece other = pc.getOther(this);
			float otherYLocation = board.getImageHeight() - (other.yLocation + other.atlasRegion.getRegionHeight());
			float otherCenterX = other.xLocation + other.offcentInfo.getxCenter() - other.offcentInfo.getxOffset();
			float otherCenterY = otherYLocation + (other.offcentInfo.getyCenter() - other.offcentInfo.getyOffset());
			
			
			float centXDist = offcentInfo.getxCenter() - other.offcentInfo.getxCenter();
			float centYDist = offcentInfo.getyCenter() - other.offcentInfo.getyCenter();

			float centXDist2 = currCenterX - otherCenterX;
			float centYDist2 = currCenterY - otherCenterY;
			
			// Each axis is tested on its own, strictly under 30: an expected x gap of -100 against
			// an actual -112 differs by 12 and passes, while -140 differs by 40 and fails.
			if(Math.abs(centXDist - centXDist2) < 30 && Math.abs(centYDist - centYDist2) < 30)
			{
				pc.setConnected(true);
				otherConnected = other;
			}
			
		}
		
		return otherConnected;
	}
	
	
	public int getxLocation() 
	{
		return xLocation;
	}


	public int getyLocation() 
	{
		return yLocation;
	}
	
	public void setxLocation(int xLocation) 
	{
		this.xLocation = xLocation;
	}

	public void setyLocation(int yLocation) 
	{
		this.yLocation = yLocation;
	}

	public OffCentInfo getOffcentInfo() 
	{
		return offcentInfo;
	}

	public String getName() 
	{
		return name;
	}


	public TextureRegion getTextureRegion() 
	{
		return textureRegion;
	}

	public AtlasRegion getAtlasRegion() 
	{
		return atlasRegion;
	}	

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

    public boolean isConnected()
    {
    	return connected;
    }
    
    
}
