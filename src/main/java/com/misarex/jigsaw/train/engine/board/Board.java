/*
 * Holds a jigsaw board: it builds the pieces from a grid of "x-y" keyed textures, scatters them,
 * and links each pair of grid neighbours with one shared PieceConnection. A saved game state can
 * override the scattered positions and the connected flags. As an InputProcessor it picks the
 * topmost piece under a touch, drags it with its grab offset, and on release lets the lifted group
 * snap to neighbours. render draws the lifted group last with an offset shadow, and isAllConnected
 * and getSolutionPercentage read the connection set to report progress.
 */
package com.misarex.jigsaw.train.engine.board;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.misarex.jigsaw.train.engine.board.assetdata.BoardData;
import com.misarex.jigsaw.train.engine.board.assetdata.OffCentInfo;
import com.misarex.jigsaw.train.engine.board.batch.BatchHolder;
import com.misarex.jigsaw.train.engine.board.batch.GenericBatch;
import com.misarex.jigsaw.train.engine.board.elements.Piece;
import com.misarex.jigsaw.train.engine.board.elements.PieceConnection;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;
import com.misarex.jigsaw.train.engine.stage.JigsawStage;
import com.misarex.jigsaw.train.engine.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The board players moving games pieces on.
 */
public class Board implements InputProcessor {

    /**
     * Offset in stage units of the shadow drawn under a lifted group: 8 to the right and 8 down in
     * the stage's y.
     */
    private static final int LIFTED_ELEMENT_VERTICAL_SHIFT = -8;
    private static final int LIFTED_ELEMENT_HORIZONTAL_SHIFT = 8;
    Piece currentBoardPiece = null;
    List<Piece> pieces = new LinkedList<Piece>();
    JigsawStage stage;
    int imageWidth;
    int imageHeight;
    int boardViewportWidth;
    int boardViewportHeight;
    Pixmap collisionPixmap;
    int piecesHorizontally;
    int piecesVertically;
    Set<PieceConnection> connections;
    Texture photo;
    TextureAtlas jigsawAtlas;
    BatchHolder boardBatch;

    /**
     * Each key must read "x-y" with x below piecesHorizontally and y below piecesVertically, and
     * every grid cell must receive a piece, because the connection pass reads each cell of
     * piecesMap.
     */
    private Board(JigsawStage stage, int imageWidth, int imageHeight, Texture photo, TextureAtlas jigsawAtlas,
                  Map<String, TextureAtlas.AtlasRegion> jigsawPieces, Map<String, TextureRegion> photoPieces,
                  Map<String, OffCentInfo> offcentInfo, Pixmap collisionPixmap, int piecesHorizontally, int piecesVertically,
                  LastGameState.GameState gameState) {
        this.stage = stage;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.boardViewportWidth = imageWidth;
        this.boardViewportHeight = imageHeight;
        this.collisionPixmap = collisionPixmap;
        this.piecesHorizontally = piecesHorizontally;
        this.piecesVertically = piecesVertically;
        Piece[][] piecesMap = new Piece[piecesHorizontally][piecesVertically];
        for (String key : jigsawPieces.keySet()) {
            String[] xy = key.split("-");
            int x = Integer.parseInt(xy[0]);
            int y = Integer.parseInt(xy[1]);
            TextureAtlas.AtlasRegion atlasRegion = jigsawPieces.get(key);
            TextureRegion textureRegion = photoPieces.get(key);
            OffCentInfo offcent = offcentInfo.get(key);
            // Random scatter around the window centre: with a window 800 wide and an image 400
            // wide, x is 200 plus Utils.randomInt(400).
            int locationX = stage.getWindowWidth() / 2 - stage.getImageWidth() / 2 + Utils.randomInt(stage.getImageWidth());
            int locationY = stage.getWindowHeight() / 2 - stage.getImageHeight() / 2 + Utils.randomInt(stage.getImageHeight());
            Piece piece = new Piece(key, atlasRegion, textureRegion, offcent, locationX, locationY, this);
            pieces.add(piece);
            piecesMap[x][y] = piece;
        }
        Map<String, PieceConnection> pieceConnectionCache =
                new HashMap<String, PieceConnection>();
        for (int i = 0; i < piecesHorizontally; i++) {
            for (int j = 0; j < piecesVertically; j++) {
                List<PieceConnection> connections = new ArrayList<PieceConnection>();
                Piece p = piecesMap[i][j];
                PieceConnection pieceConnection;
                // shared connections are reused so both neighbours see the same instance
                if (i - 1 >= 0) {
                    pieceConnection = new PieceConnection(piecesMap[i - 1][j], p);
                    if (pieceConnectionCache.keySet().contains(pieceConnection.getId())) {
                        pieceConnection = pieceConnectionCache.get(pieceConnection.getId());
                    } else pieceConnectionCache.put(pieceConnection.getId(), pieceConnection);
                    connections.add(pieceConnection);
                }

                if (j - 1 >= 0) {
                    pieceConnection = new PieceConnection(piecesMap[i][j - 1], p);
                    if (pieceConnectionCache.keySet().contains(pieceConnection.getId())) {
                        pieceConnection = pieceConnectionCache.get(pieceConnection.getId());
                    } else pieceConnectionCache.put(pieceConnection.getId(), pieceConnection);
                    connections.add(pieceConnection);
                }
                if (i + 1 < piecesHorizontally) {
                    pieceConnection = new PieceConnection(piecesMap[i + 1][j], p);
                    if (pieceConnectionCache.keySet().contains(pieceConnection.getId())) {
                        pieceConnection = pieceConnectionCache.get(pieceConnection.getId());
                    } else pieceConnectionCache.put(pieceConnection.getId(), pieceConnection);
                    connections.add(pieceConnection);
                }

                if (j + 1 < piecesVertically) {
                    pieceConnection = new PieceConnection(piecesMap[i][j + 1], p);
                    if (pieceConnectionCache.keySet().contains(pieceConnection.getId())) {
                        pieceConnection = pieceConnectionCache.get(pieceConnection.getId());
                    } else pieceConnectionCache.put(pieceConnection.getId(), pieceConnection);
                    connections.add(pieceConnection);
                }
                p.initializeConnections(connections);
            }
        }

        // This set is what isAllConnected and getSolutionPercentage count, one entry per neighbour
        // pair.
        this.connections = new HashSet<PieceConnection>(pieceConnectionCache.values());

        // A saved state replaces the random positions, looked up by piece name, and marks a
        // connection as joined only if its id was saved.
        if (gameState != null) {
            for (Piece p : pieces) {
                p.setxLocation(gameState.getLocationsX().get(p.getName()));
                p.setyLocation(gameState.getLocationsY().get(p.getName()));
            }
            for (PieceConnection pc : this.connections) {
                pc.setConnected(gameState.getConnections().contains(pc.getId()));
            }
        }
        boardBatch = new BatchHolder();
    }

    public Board(JigsawStage stage, BoardData boardData, LastGameState.GameState gameState) {
        this(stage, boardData.getPhoto().getWidth(), boardData.getPhoto().getHeight(), boardData.getPhoto(),
                boardData.getJigsawAtlas(), boardData.getJigsawPieces(), boardData.getPhotoPieces(),
                boardData.getOffcentInfo(), boardData.getCollisionPixmap(), boardData.getPiecesHorizontally(),
                boardData.getPiecesVertically(), gameState);
    }

    public void dispose() {
        boardBatch.dispose();
    }

    /**
     * Draws in up to three passes inside one begin/end: shadows of the held group, then every
     * piece not in that group, then that group's shadows and pieces on top. Texture unit 0 carries
     * the photo region and unit 1 the piece shape from the atlas; shadows use the shape on both
     * units with translucent black.
     */
    public void render(float scale) {
        GenericBatch batch = boardBatch.getBatch();
        batch.begin(boardBatch.getShader());
        Set<Piece> shaded = new HashSet<Piece>();
        if (currentBoardPiece != null) {
            shaded = currentBoardPiece.getConnectedPieces();
            for (Piece piece : shaded) {
                TextureAtlas.AtlasRegion atlasRegion = piece.getAtlasRegion();
                float w = atlasRegion.getRegionWidth();
                float h = atlasRegion.getRegionHeight();
                float x = piece.getxLocation();
                float y = piece.getyLocation();

                batch.setTexture(0, atlasRegion);
                batch.setTexture(1, atlasRegion);
                batch.setColor(Color.valueOf("00000088"));

                // Stage coordinates are converted to screen coordinates, and y is taken from the
                // window height because the batch measures y from the opposite edge.
                Vector2 screenPos = stage.stageToScreenCoordinates(new Vector2(x + LIFTED_ELEMENT_HORIZONTAL_SHIFT, y + LIFTED_ELEMENT_VERTICAL_SHIFT));
                batch.draw(screenPos.x, stage.getWindowHeight() - screenPos.y, 0, 0, w, h, scale, scale, 0);
            }

        }
        for (Piece piece : pieces) {
            if (!shaded.contains(piece)) {
                TextureAtlas.AtlasRegion atlasRegion = piece.getAtlasRegion();
                TextureRegion textureRegion = piece.getTextureRegion();
                float w = atlasRegion.getRegionWidth();
                float h = atlasRegion.getRegionHeight();
                float x = piece.getxLocation();
                float y = piece.getyLocation();

                batch.setTexture(0, textureRegion);
                batch.setTexture(1, atlasRegion);
                batch.setColor(Color.WHITE);

                // The shader receives half the atlas texture's width and height for each piece.
                boardBatch.getShader().setUniformf("width", atlasRegion.getTexture().getWidth() / 2);
                boardBatch.getShader().setUniformf("height", atlasRegion.getTexture().getHeight() / 2);
                Vector2 screenPos = stage.stageToScreenCoordinates(new Vector2(x, y));
                batch.draw(screenPos.x, stage.getWindowHeight() - screenPos.y, 0, 0, w, h, scale, scale, 0);
            }

        }
        // Drawing the group after all other pieces is what makes it appear above them while held.
        if (shaded != null && shaded.size() > 0) {
            for (Piece piece : shaded) {
                TextureAtlas.AtlasRegion atlasRegion = piece.getAtlasRegion();
                float w = atlasRegion.getRegionWidth();
                float h = atlasRegion.getRegionHeight();
                float x = piece.getxLocation();
                float y = piece.getyLocation();

                batch.setTexture(0, atlasRegion);
                batch.setTexture(1, atlasRegion);
                batch.setColor(Color.valueOf("00000088"));

                Vector2 screenPos = stage.stageToScreenCoordinates(new Vector2(x + LIFTED_ELEMENT_HORIZONTAL_SHIFT, y + LIFTED_ELEMENT_VERTICAL_SHIFT));
                batch.draw(screenPos.x, stage.getWindowHeight() - screenPos.y, 0, 0, w, h, scale, scale, 0);
            }
            for (Piece piece : shaded) {
                TextureAtlas.AtlasRegion atlasRegion = piece.getAtlasRegion();
                TextureRegion textureRegion = piece.getTextureRegion();
                float w = atlasRegion.getRegionWidth();
                float h = atlasRegion.getRegionHeight();
                float x = piece.getxLocation();
                float y = piece.getyLocation();

                batch.setTexture(0, textureRegion);
                batch.setTexture(1, atlasRegion);
                batch.setColor(Color.WHITE);

                boardBatch.getShader().setUniformf("width", atlasRegion.getTexture().getWidth() / 2);
                boardBatch.getShader().setUniformf("height", atlasRegion.getTexture().getHeight() / 2);
                Vector2 screenPos = stage.stageToScreenCoordinates(new Vector2(x, y));
                batch.draw(screenPos.x, stage.getWindowHeight() - screenPos.y, 0, 0, w, h, scale, scale, 0);
            }

        }

        batch.end();
    }


    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return boardBatch.keyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The event is consumed only when a piece was hit, so touches on empty space pass to other
        // processors.
        Piece bp = getTouchedPiece(screenX, screenY, collisionPixmap);
        currentBoardPiece = bp;
        return currentBoardPiece != null;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Every piece of the held group tries to join its neighbours; if any does, the last one
        // that returned a piece is set at its own position with zero offset, otherwise the held
        // piece lands at the release point with its grab offset kept.
        Piece moveTo = null;
        if (currentBoardPiece != null) {
            Set<Piece> connected = currentBoardPiece.getConnectedPieces();
            Iterator<Piece> cIt = connected.iterator();
            while (cIt.hasNext()) {
                Piece p = cIt.next().connectToNeighbours();
                if (p != null) {
                    moveTo = p;
                }
            }
            if (moveTo != null)
                moveTo.setLocation(moveTo.getxLocation(), moveTo.getyLocation(), 0, 0);
            else
                currentBoardPiece.setLocation(screenX, screenY, mouseOffsetX, mouseOffsetY);
        }

        // Clearing the held piece and offsets ends the drag, so later drags and renders see
        // nothing lifted.
        currentBoardPiece = null;
        mouseOffsetX = 0;
        mouseOffsetY = 0;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The stored grab offset keeps the point that was touched under the finger while dragging.
        if (currentBoardPiece != null)
            currentBoardPiece.setLocation(screenX, screenY, mouseOffsetX, mouseOffsetY);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    /**
     * Stores the longer side as width and the shorter as height: 480x800 gives 800 by 480.
     */
    public void resize(int width, int height) {
        boardViewportWidth = width > height ? width : height;
        boardViewportHeight = height >= width ? width : height;

    }

    /**
     * Offset from the piece's origin to the touch point, set by getTouchedPiece and reset to zero
     * on touch up.
     */
    int mouseOffsetX;
    int mouseOffsetY;


    /**
     * Scans from the end of the list because later pieces are drawn on top, so the first hit is
     * the visible one; isTouched returns the grab offsets, or null on a miss.
     */
    private Piece getTouchedPiece(int screenX, int screenY, Pixmap collisionPixmap) {
        Piece touched = null;
        for (int i = pieces.size() - 1; i >= 0; i--) {
            Piece bp = pieces.get(i);
            int[] offsets;
            if ((offsets = bp.isTouched(screenX, screenY, collisionPixmap)) != null) {
                mouseOffsetX = offsets[0];
                mouseOffsetY = offsets[1];
                touched = bp;
                break;
            }
        }
        if (touched != null) {
            // move the touched group to the end so it is drawn on top
            Set<Piece> connectedPieces = touched.getConnectedPieces();
            for (Iterator<Piece> it = connectedPieces.iterator(); it.hasNext(); ) {
                Piece p = it.next();
                pieces.remove(p);
                pieces.add(p);
            }
        }
        return touched;

    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPiecesHorizontally() {
        return piecesHorizontally;
    }

    /**
     * Also true when the board has no connections, such as a 1x1 grid.
     */
    public boolean isAllConnected() {
        for (PieceConnection pc : connections)
            if (!pc.isConnected()) return false;
        return true;
    }

    public Board loadFromString(Board board) {

        return null;
    }

    public int getPiecesVertically() {
        return piecesVertically;
    }


    public List<Piece> getPieces() {
        return pieces;
    }

    public Set<PieceConnection> getConnections() {
        return connections;
    }

    /**
     * Uses the same centred random scatter as the constructor, with zero offsets so each piece
     * lands exactly on the chosen point.
     */
    public void reshuffle() {
        for (Piece p : pieces) {
            int locationX = stage.getWindowWidth() / 2 - stage.getImageWidth() / 2 + Utils.randomInt(stage.getImageWidth());
            int locationY = stage.getWindowHeight() / 2 - stage.getImageHeight() / 2 + Utils.randomInt(stage.getImageHeight());
            p.setLocation(locationX, locationY, 0, 0);
        }

    }

    /**
     * Integer division truncates: 5 of 7 connections gives 500 / 7 = 71. The board needs at least
     * one connection, since the count is the divisor.
     */
    public String getSolutionPercentage() {
        int connected = 0;
        for (PieceConnection p : connections) {
            if (p.isConnected()) {
                ++connected;
            }
        }
        return "" + (connected * 100) / connections.size();
    }

}
