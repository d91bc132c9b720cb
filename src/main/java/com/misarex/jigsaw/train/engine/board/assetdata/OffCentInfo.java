/*
 * Parses one line of the piece description file into a name, an offset, a center point and a set
 * of neighbour names. JigsawLoader makes one per line, stops at the first line where isParsed is
 * false, and uses the offset as the top-left corner of the piece's crop from the photo. Example:
 * "p1 : 10:20;30:40;p2:p3" gives name p1, offset 10,20, center 30,40 and neighbours p2 and p3.
 */
package com.misarex.jigsaw.train.engine.board.assetdata;

import com.badlogic.gdx.Gdx;

import java.util.HashSet;
import java.util.Set;

/**
* Describes a piece in terms of a topology of puzzle: xOffset : yOffset denote the offset of piece, xCenter and yCenter denote the center point of piece, and neighbours lists the names of adjacent pieces.
*/
public class OffCentInfo{
	
	private static final String TAG = OffCentInfo.class.getName();
	
	/**
	 * Set to true only after every parsing level succeeds; an early return keeps whatever fields
	 * were already read.
	 */
	boolean parsed = false;
	String name;
	float xOffset;
	float yOffset;
	float xCenter;
	float yCenter;
	Set<String> neighbours;
	
	public OffCentInfo(String toParse){
		// The separator needs a space on each side, so "p1:10:20;30:40;p2" gives one part and
		// fails the first level.
		String[] keyValue = toParse.split(" : ");
		
		if(keyValue.length!=2){
			Gdx.app.log(TAG, "First level parsing failed");
			return;
		}
		else{
			name = keyValue[0].trim();
			String[] dataTab = keyValue[1].trim().split(";");
			
			if(dataTab.length!=3){
				Gdx.app.log(TAG, "Second level parsing failed");
				return;
			}
			else{
				String offToParse = dataTab[0];
				String centToParse = dataTab[1];
				String neighToParse = dataTab[2];
				
				String[] offsetTab = offToParse.split(":");
				if(offsetTab.length!=2){
					Gdx.app.log(TAG, "Third level parsing failed");
					return;
				}
				else{
					// A non-numeric value makes Float.valueOf throw NumberFormatException out of
					// the constructor rather than leaving parsed false.
					xOffset = Float.valueOf(offsetTab[0]);
					yOffset = Float.valueOf(offsetTab[1]);
				}
				
				String[] centerTab = centToParse.split(":");
				if(centerTab.length!=2){
					Gdx.app.log(TAG, "Forth level parsing failed");
					return;
				}
				else{
					xCenter = Float.valueOf(centerTab[0]);
					yCenter = Float.valueOf(centerTab[1]);
				}
				
				neighbours = new HashSet<String>();
				String[] neighboursTab = neighToParse.split(":");
				if(neighboursTab.length==0){
					Gdx.app.log(TAG, "Fifth level parsing failed");
					return;
				}
				else{
					for(String neighbour: neighboursTab){
						// Blank entries, such as the one a leading colon leaves in ":p2", are
						// skipped; kept names are stored untrimmed.
						if(!neighbour.trim().equals("")){
							neighbours.add(neighbour);
						}
					}
				}
				parsed = true;
			}
		}
	}

	public float getxOffset() {
		return xOffset;
	}

	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public float getxCenter() {
		return xCenter;
	}

	public float getyCenter() {
		return yCenter;
	}

	public boolean isParsed() {
		return parsed;
	}

	public String getName() {
		return name;
	}
	
}
