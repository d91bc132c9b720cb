/*
 * A pair of neighbouring pieces with a connected flag. The board holds these, and the tests count
 * the flags set to get the solution percentage and to check whether the puzzle is complete.
 */
package com.misarex.jigsaw.train.engine.board.elements;

/**
 * The join between two neighbouring pieces. The id is built from both piece names in sorted
 * order, so it is the same whichever piece comes first.
 */
public class PieceConnection {
	Piece a;
	Piece b;
	String id;
	boolean connected;

	public PieceConnection(Piece a, Piece b) {
		this.a = a;
		this.b = b;
		// For pieces "1-0" and "0-0" the id is "0-0_1-0" either way. Names are ordered by
		// String.compareTo, and equal names put b first.
		this.id = a.getName().compareTo(b.getName()) < 0 ? a.getName() + "_" + b.getName() : b.getName() + "_" + a.getName();
	}

	public String getId() {
		return id;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public Piece getOther(Piece piece) {
		// Compares by identity. Any piece that is not a gets a back, including a piece that
		// belongs to neither side.
		return piece == a ? b : a;
	}
}
