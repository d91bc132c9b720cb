/*
 * Runs one jigsaw game. It loads the puzzle for an image, sizes the stage and background from the
 * loaded photo, and draws the background each frame before the board renders. Input is mapped from
 * screen coordinates to stage coordinates and passed to the board. A saved game state, when given,
 * overrides the piece counts from settings and seeds the board.
 */
package com.misarex.jigsaw.train.engine.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.misarex.jigsaw.train.engine.board.Board;
import com.misarex.jigsaw.train.engine.board.assetdata.JigsawLoader;
import com.misarex.jigsaw.train.engine.screen.info.impl.GameScreenInfo;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.stage.legacy.Stage;

public class JigsawStage extends Stage {
	@SuppressWarnings("unused")
	private static final String TAG = JigsawStage.class.getName();

	int windowHeight;
	int windowWidth;
	int imageWidth;
	int imageHeight;
	int stageWidth;
	int stageHeight;

	int backgroundWidth;
	int backgroundHeight;

	// ratio between stage coordinates and window coordinates
	float stageToScreenRatio;

	// board
	Board stageBoard;

	public JigsawStage(final int windowWidth, final int windowHeight, final ImageAsset imageAsset,
			final GameScreenInfo gameScreenInfo) {
		// A non-null gameScreenInfo replaces the piece counts from settings with the saved state's
		// dimensions.
		int piecesHorizontally = GameSettings.getInstance()
				.getPiecesHorizontally();
		int piecesVertically = GameSettings.getInstance().getPiecesVertically();
		LastGameState.GameState gameState = null;

		if (gameScreenInfo != null) {
			gameState = gameScreenInfo.getGameState();
			piecesHorizontally = gameState.getElementsWidth();
			piecesVertically = gameState.getElementsHeight();
		}
		final JigsawLoader loader = new JigsawLoader(imageAsset,
				piecesHorizontally, piecesVertically);

		this.windowHeight = windowHeight;
		this.windowWidth = windowWidth;
		// Every size comes from the photo: a 400x300 photo gives a 1200x900 stage and an 800x600
		// background.
		imageWidth = loader.getPhoto().getWidth();
		imageHeight = loader.getPhoto().getHeight();
		stageWidth = imageWidth * 3;
		stageHeight = imageHeight * 3;
		backgroundWidth = imageWidth * 2;
		backgroundHeight = imageHeight * 2;
		// Scales by the axis with less spare room. For a window of 800x600 and an image of
		// 400x300, 400 < 300 is false, so the ratio is 0.8*0.7*600/300 = 1.12.
		if (windowWidth - imageWidth < windowHeight - imageHeight) {
			stageToScreenRatio = 0.8f * (0.7f * windowWidth / imageWidth);
		} else {
			stageToScreenRatio = 0.8f * (0.7f * windowHeight / imageHeight);
		}

		// The board is built after every size field is assigned, so any getter it calls on this
		// stage returns the final values.
		stageBoard = new Board(this, loader.getBoardData(), gameState);
	}

	public void render() {
		// Caps the frame delta at 1/30 s, so a 0.5 s hitch advances the actors by only about 0.033
		// s.
		act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		getSpriteBatch().begin();
		int tileCount = 1;
		getSpriteBatch().setColor(Color.WHITE);
		// Draws the background texture twice, centred on the window: first at twice the image size
		// in white, then at image size tinted light gray. With tileCount 1, the UVs 0,1,1,0 show
		// the texture exactly once.
		getSpriteBatch().draw(GameSettings.getInstance().getGameBackground(),
				windowWidth / 2 - backgroundWidth / 2,
				windowHeight / 2 - backgroundHeight / 2, backgroundWidth,
				backgroundHeight, 0f, tileCount, tileCount, 0f);
		getSpriteBatch().setColor(Color.LIGHT_GRAY);
		getSpriteBatch().draw(GameSettings.getInstance().getGameBackground(),
				windowWidth / 2 - imageWidth / 2, windowHeight / 2
						- imageHeight / 2, imageWidth, imageHeight);
		getSpriteBatch().end();

		// Blending is enabled after the batch ends, so the board's drawing uses source-alpha
		// blending.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		if (stageBoard != null)
			stageBoard.render(stageToScreenRatio);
	}

	@Override
	public void dispose() {
		super.dispose();
		stageBoard.dispose();
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public float getStageToScreenRatio() {
		return stageToScreenRatio;
	}

	/**
	 * Only stores the value: render and resize use it later, and the viewport is not updated here.
	 */
	public void setStageToScreenRatio(final float stageToScreenRatio) {
		this.stageToScreenRatio = stageToScreenRatio;
	}

	@Override
	public boolean keyTyped(final char character) {
		return stageBoard.keyTyped(character);
	}

	@Override
	public boolean touchDown(final int screenX, final int screenY,
			final int pointer, final int button) {
		// Stage coordinates are truncated to ints before they reach the board.
		final Vector2 v = screenToStageCoordinates(new Vector2(screenX, screenY));
		return stageBoard.touchDown((int) v.x, (int) v.y, pointer, button);
	}

	@Override
	public boolean touchDragged(final int screenX, final int screenY,
			final int pointer) {
		boolean touchDragged;
		// A drag outside the bounds from GameSingleton becomes a touchUp with button -1, which
		// ends the drag. The bounds are inclusive, so x equal to the width counts as inside.
		if (screenX < 0 || screenY < 0
				|| screenX > GameSingleton.getInstance().getWidth()
				|| screenY > GameSingleton.getInstance().getHeight()) {
			touchUp(screenX, screenY, pointer, -1);
			touchDragged = false;
		} else {
			final Vector2 v = screenToStageCoordinates(new Vector2(screenX,
					screenY));
			touchDragged = stageBoard.touchDragged((int) v.x, (int) v.y, pointer);
		}
		return touchDragged;
	}

	@Override
	public boolean touchUp(final int screenX, final int screenY,
			final int pointer, final int button) {
		final Vector2 v = screenToStageCoordinates(new Vector2(screenX, screenY));
		return stageBoard.touchUp((int) v.x, (int) v.y, pointer, button);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getStageWidth() {
		return stageWidth;
	}

	public int getStageHeight() {
		return stageHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public int getBackgroundWidth() {
		return backgroundWidth;
	}

	public int getBackgroundHeight() {
		return backgroundHeight;
	}

	public boolean allPiecesConnected() {
		return stageBoard.isAllConnected();
	}

	public Board getStageBoard() {
		return stageBoard;
	}

	public void resize(int width, int height) {
		// The longer side becomes the viewport width and the shorter its height, each divided by
		// the ratio: 1280x720 at 1.12 gives about 1142.9x642.9.
		float largestDim = width > height ? width : height;
		float smallestDim = height >= width ? width : height;
		setViewport(largestDim / stageToScreenRatio, smallestDim
				/ stageToScreenRatio, true);
	}

	public String getSolutionPercentage() {
		return stageBoard.getSolutionPercentage();
	}
}
