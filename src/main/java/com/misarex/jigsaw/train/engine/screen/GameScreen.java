/*
 * Runs one jigsaw game session on top of a JigsawStage: it draws the board, a top bar of controls,
 * and three overlays (background picker, full image preview, completion message), and times the
 * play. The gameState value picks which overlay render draws and which Stage or processor gets
 * input: listeners swap Gdx.input's processor and move the state together. Play time adds up
 * across frames in render, and pauseGame/resumeGame stop and restart it. MapInputProcessor passes
 * touches to the board and turns the ones the board refuses into camera pans. storeState writes
 * piece positions, connections and time to LastGameState so a later GameScreenInfo can restore
 * them.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.misarex.jigsaw.train.engine.board.Board;
import com.misarex.jigsaw.train.engine.board.elements.Piece;
import com.misarex.jigsaw.train.engine.board.elements.PieceConnection;
import com.misarex.jigsaw.train.engine.screen.info.ScreenInstanceInfo;
import com.misarex.jigsaw.train.engine.screen.info.impl.GameScreenInfo;
import com.misarex.jigsaw.train.engine.screen.pagedpane.PagedScrollPane;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;
import com.misarex.jigsaw.train.engine.singleton.asset.BackgroundAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.stage.JigsawStage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GameScreen implements com.badlogic.gdx.Screen {
	/**
	 * Screen states held in gameState; render draws the matching overlay Stage only in MENU,
	 * SHOW_IMAGE and DONE, and only STATE_GAME advances the timer and checks for completion.
	 */
	private static int STATE_GAME = 0;
	private static int STATE_MENU = 1;
	private static int STATE_DONE = 2;
	private static int STATE_SHOW_IMAGE = 3;

	MapInputProcessor mapInputProcessor;
	InputMultiplexer inputMultiplexer;
	SpriteBatch batch;
	Stage controls;
	Stage menu;
	Stage done;
	Stage showImage;
	/**
	 * Wall-clock millis of the last counted frame; 0 means paused, so the next game frame only
	 * takes a new timestamp and adds no time.
	 */
	long lastRenderTime;
	/**
	 * Play time in milliseconds; restored from a saved game in the constructor and saved by
	 * storeState.
	 */
	long time;
	private int gameState = STATE_GAME;
	Label timerLabel;
	Label solutionPercentLabel;
	Label doneCongratulations;
	JigsawStage stage;
	Table mainTable;
	/**
	 * Set by resize(int,int) to the larger and smaller screen side, so width is always the
	 * landscape width; resize() reuses them.
	 */
	int width;
	int height;
	int windowWidth;
	int windowHeight;
	/**
	 * Window size in stage units, kept equal to window size divided by the current stage-to-screen
	 * ratio; the zoom buttons recompute it after each ratio change and cameraOutOfLimit reads it.
	 */
	float windowWidthInStage;
	float windowHeightInStage;

	/**
	 * Builds the board stage from the current image, resuming from a saved state when the info is
	 * a GameScreenInfo, then builds the UI; any other info type, or null, starts a fresh board.
	 */
	GameScreen(final ScreenInstanceInfo screenInstanceInfo) {
		ImageAsset imageAsset = GameSingleton.getInstance().getAssetDictionary()
				.getImageAssetByPath(GameSettings.getInstance().getCurrentImage());
		this.windowHeight = GameSingleton.getInstance().getHeight();
		this.windowWidth = GameSingleton.getInstance().getWidth();
		GameScreenInfo gameScreenInfo = null;
		if (screenInstanceInfo instanceof GameScreenInfo) {
			gameScreenInfo = (GameScreenInfo) screenInstanceInfo;
		}
		this.stage = new JigsawStage(windowWidth, windowHeight, imageAsset, gameScreenInfo);
		this.windowWidthInStage = windowWidth / stage.getStageToScreenRatio();
		this.windowHeightInStage = windowHeight / stage.getStageToScreenRatio();
		create();
		// Time is restored only after create() has run.
		if (null != gameScreenInfo) {
			this.time = gameScreenInfo.getGameState().getGameTime();
		}
	}

	GameScreen() {
		this(null);
	}	
	
	/**
	 * Builds all four UI Stages, wires the button listeners, and makes the multiplexer the active
	 * input processor. The locals width and height shadow the fields and hold the singleton's
	 * size.
	 */
	public void create() {
		int width = GameSingleton.getInstance().getWidth();
		int height = GameSingleton.getInstance().getHeight();
		Skin skin = GameSettings.getInstance().getSkin();
		batch = new SpriteBatch();
		controls = new Stage();
		menu = new Stage();
		showImage = new Stage();
		done = new Stage();
		mapInputProcessor = new MapInputProcessor();
		// controls comes first, so top-bar buttons take a touch before MapInputProcessor passes it
		// to the board or turns it into a pan.
		inputMultiplexer = new InputMultiplexer(controls, mapInputProcessor);
		Gdx.input.setInputProcessor(inputMultiplexer);
		mainTable = new Table(skin);
		Table topBar = new Table(skin);

		topBar.setBackground(
				GameSettings.getInstance().getSkin().newDrawable("white", Color.valueOf("00000088")));
		topBar.row().left();
		timerLabel = new Label("Time: ", GameSettings.getInstance().getSkin(), "small");
		solutionPercentLabel = new Label("Solution: ", GameSettings.getInstance().getSkin(), "small");
		ImageButton settingsButton = new ImageButton(GameSettings.getInstance().getSettingsIconUp());
		ImageButton reshuffleButton = new ImageButton(GameSettings.getInstance().getShuffleIconUp());
		ImageButton plus = new ImageButton(GameSettings.getInstance().getZoomInIconUp());
		ImageButton minus = new ImageButton(GameSettings.getInstance().getZoomOutIconUp());
		ImageButton showImageButton = new ImageButton(GameSettings.getInstance().getShowImageIcon());
		ImageButton undoButton = new ImageButton(GameSettings.getInstance().getUndoIcon());
		float shorterSide = Gdx.graphics.getHeight() < Gdx.graphics.getWidth() ? Gdx.graphics.getHeight()
				: Gdx.graphics.getWidth();
		int pad = 10;
		int padLeft = 40;
		int padRight = 20;
		// On screens whose shorter side is under 1200 px the paddings shrink by integer division:
		// 10, 40 and 20 become 3, 13 and 6.
		if (shorterSide < 1200) {
			pad /= 3;
			padLeft /= 3;
			padRight /= 3;
		}
		topBar.add(settingsButton).pad(pad).padLeft(padLeft).padRight(padRight);
		// Each listener returns true for every event, not just touchUp, so it handles them all;
		// acting only on touchUp keeps one press from firing twice.
		settingsButton.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						// The menu Stage takes all input, so the board and top bar get no touches
						// until the menu's Close button restores the multiplexer.
						Gdx.input.setInputProcessor(menu);
						pauseGame();
						gameState = STATE_MENU;
					}
				}
				return true;
			}
		});
		topBar.add(reshuffleButton).pad(pad).padLeft(padRight).padRight(padLeft);
		reshuffleButton.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						stage.getStageBoard().reshuffle();
					}
				}
				return true;
			}
		});
		topBar.add(plus).pad(pad).padLeft(padRight).padRight(padLeft);
		topBar.add(minus).pad(pad).padLeft(padRight).padRight(padLeft);
		plus.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						// Each tap multiplies the ratio by 1.1; with ratio 1.0 and a 1000 px
						// window, windowWidthInStage drops from 1000 to about 909. resize() then
						// reapplies the viewport with the stored dimensions.
						stage.setStageToScreenRatio(1.1f * stage.getStageToScreenRatio());
						windowWidthInStage = windowWidth / stage.getStageToScreenRatio();
						windowHeightInStage = windowHeight / stage.getStageToScreenRatio();
						resize();
					}
				}
				return true;
			}
		});
		minus.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						// The inverse step, ratio times 0.9; one plus then one minus leaves 0.99,
						// not the starting ratio.
						stage.setStageToScreenRatio(0.9f * stage.getStageToScreenRatio());
						windowWidthInStage = windowWidth / stage.getStageToScreenRatio();
						windowHeightInStage = windowHeight / stage.getStageToScreenRatio();
						resize();
					}
				}
				return true;
			}
		});
		topBar.add(showImageButton).pad(pad).padLeft(padRight).padRight(padLeft);
		showImageButton.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						Gdx.input.setInputProcessor(showImage);
						pauseGame();
						gameState = STATE_SHOW_IMAGE;
					}
				}
				return true;
			}
		});
		// Empty expanding cells on both sides of the solution label push it and the timer toward
		// the right edge.
		topBar.add().right().expandX().padRight(10);
		topBar.add(solutionPercentLabel).right().pad(10).padRight(20);
		topBar.add().right().expandX().padRight(10);
		topBar.add(timerLabel).right().pad(10).padRight(20);
		topBar.add(undoButton).pad(pad).padLeft(padRight).padRight(padLeft);
		mainTable.row().left();
		mainTable.add(topBar).fillX().expandX();
		// The second row expands vertically, so the top bar stays pinned to the top of the
		// full-screen table.
		mainTable.row().expandY();
		mainTable.add();
		mainTable.setFillParent(true);
		mainTable.pack();
		topBar.pack();
		controls.addActor(mainTable);
		undoButton.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					// Saves unless the game is solved, then leaves for the category screen, the
					// same as the back key and the completion dialog's Close.
					if (InputEvent.Type.touchUp == ie.getType()) {
							if (gameState != STATE_DONE) {
								storeState();
							}
							ScreenManager.getInstance().show(Screen.CATEGORY);
					}
				}
				return true;
			}
		});

		final Table menuTable = new Table(skin);
		menuTable.setBackground(GameSettings.getInstance().getSkin().newDrawable("white", Color.valueOf("000000CC")));
		menuTable.row().expandY();
		menuTable.add();
		menuTable.row().left().bottom().padLeft(30);
		Label selectLabel = new Label("Select background:", GameSettings.getInstance().getSkin());
		menuTable.add(selectLabel);
		menuTable.row().top();
		PagedScrollPane scroll = new PagedScrollPane();
		scroll.setFlingTime(0.1f);
		scroll.setPageSpacing(25);

		// One background per page, so pagesSize equals the background count: with 3 backgrounds
		// there are 3 pages, and c runs from 1 to 3.
		final int pageSize = 1;
		final int perRow = 1;
		final int perColumn = 1;
		int c = 1;
		// Example: on 1920x1080, 0.7 gives 1344 and 756, the smaller is 756, and halving it gives
		// square 378 px thumbnails.
		int imageButtonWidth = (int) (0.7 * (GameSingleton.getInstance().getWidth() / perRow));
		int imageButtonHeight = (int) (0.7 * GameSingleton.getInstance().getHeight() / perColumn);
		int imageSideSize = imageButtonWidth < imageButtonHeight ? imageButtonWidth : imageButtonHeight;
		imageSideSize /= 2;

		List<BackgroundAsset> backgrounds = GameSingleton.getInstance().getAssetDictionary().getBackgrounds();
		for (int l = 0, pagesSize = (backgrounds.size() / pageSize + ((backgrounds.size() % pageSize) > 0 ? 1 : 0)); l < pagesSize; l++) {
			Table levels = new Table().pad(0);
			levels.defaults().pad(20, 20, 20, 20);
			for (int y = 0; y < perColumn; y++) {
				levels.row();
				for (int x = 0; x < perRow; x++) {
					if (c <= backgrounds.size()) {
						// The index l*pageSize + y*perRow + x walks the list in page order; c is
						// 1-based, so c <= size matches a real background.
						BackgroundAsset background = backgrounds.get(l * pageSize + y * perRow + x);
						String basePath = background.getBasePath();
						levels.add(getImageButton(basePath, c++, imageSideSize, imageSideSize, background.getName())).fill();
					} else {
						// Slots past the last background get an empty placeholder of the same
						// size, so every page grid stays full.
						levels.add(getImageButton(null, c++, imageSideSize, imageSideSize, "")).fill();
					}
				}
			}
			scroll.addPage(levels);
		}

		menuTable.add(scroll).expand().fill();
		// Uses the local height, so the Close button sits a fifth of the screen height above the
		// bottom.
		menuTable.row().center().bottom().padBottom(height / 5);
		final Table backButtonTable = new Table(skin);
		TextureRegionDrawable backButtonBackground = new TextureRegionDrawable(
				new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png")));
		backButtonBackground.setMinWidth(width / 3);
		backButtonBackground.setMinHeight(height / 15);
		backButtonTable.setBackground(backButtonBackground);
		backButtonTable.setTouchable(Touchable.enabled);
		TextButton okButton = new TextButton("Close", GameSettings.getInstance().getSkin());
		okButton.pad(15);
		backButtonTable.add(okButton);
		menuTable.add(backButtonTable);
		menuTable.setFillParent(true);
		menuTable.pack();
		menu.addActor(menuTable);
		backButtonTable.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						// touchDown swaps to the yellow texture and touchUp back to orange, giving
						// press feedback; touchUp also hands input back to the multiplexer and
						// resumes the timer before state returns to STATE_GAME.
						backButtonTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png"))));
						Gdx.input.setInputProcessor(inputMultiplexer);
						resumeGame();
						gameState = STATE_GAME;
					} else if (InputEvent.Type.touchDown == ie.getType()) {
						backButtonTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/yellow.png"))));
					}
				}
				return true;
			}
		});
		
		final Table showImageTable = new Table(skin);
		showImageTable.setBackground(GameSettings.getInstance().getSkin().newDrawable("white", Color.valueOf("000000CC")));
		showImageTable.row().expandY();
		showImageTable.add();
		showImageTable.row().left().bottom().padLeft(30);
		TextureRegionDrawable fullImageDrawable = new TextureRegionDrawable(
			new TextureRegion(GameSingleton.getInstance().getImage(GameSettings.getInstance().getCurrentImage() +  "/original.jpg")));
		// The preview is sized from the image size times the stage ratio at build time; later
		// zooming does not resize it.
		fullImageDrawable.setMinWidth(this.stage.getImageWidth() * this.stage.getStageToScreenRatio());
		fullImageDrawable.setMinHeight(this.stage.getImageHeight() * this.stage.getStageToScreenRatio());
		ImageButton fullImageButton = new ImageButton(fullImageDrawable);
		showImageTable.add(fullImageButton);
		showImageTable.row().top();
		showImageTable.row().center().top().padBottom(height / 5);
		final Table showImageCloseTable = new Table(skin);
		TextureRegionDrawable showImageCloseBackground  = new TextureRegionDrawable(
				new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png")));
		showImageCloseBackground.setMinWidth(width / 3);
		showImageCloseBackground.setMinHeight(height / 15);
		showImageCloseTable.setBackground(showImageCloseBackground);
		showImageCloseTable.setTouchable(Touchable.enabled);
		TextButton showImageCloseButton = new TextButton("Close", GameSettings.getInstance().getSkin());
		showImageCloseButton.pad(15);
		showImageCloseTable.add(showImageCloseButton );
		showImageTable.add(showImageCloseTable).padTop(20);
		showImageTable.row();
		showImageTable.setFillParent(true);
		showImageTable.pack();
		showImage.addActor(showImageTable);
		showImageCloseTable.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						showImageCloseTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png"))));
						Gdx.input.setInputProcessor(inputMultiplexer);
						resumeGame();
						gameState = STATE_GAME;
					} else if (InputEvent.Type.touchDown == ie.getType()) {
						showImageCloseTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/yellow.png"))));
					}
				}
				return true;
			}
		});
		
		final Table doneTable = new Table(skin);
		doneTable.setBackground(GameSettings.getInstance().getSkin().newDrawable("white", Color.valueOf("000000CC")));
		doneTable.row();
		doneTable.add();
		doneTable.row().left().center().padLeft(30).expandY();
		Table subTable = new Table(skin);
		subTable.row().padBottom(30);
		doneCongratulations = new Label("Congratulations!!!!", GameSettings.getInstance().getSkin());
		subTable.add(doneCongratulations);
		subTable.row();
		final Table doneCloseTable = new Table(skin);
		TextureRegionDrawable doneCloseBackground  = new TextureRegionDrawable(
				new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png")));
		doneCloseBackground.setMinWidth(width / 3);
		doneCloseBackground.setMinHeight(height / 15);
		doneCloseTable.setBackground(doneCloseBackground);
		doneCloseTable.setTouchable(Touchable.enabled);
		TextButton doneCloseButton = new TextButton("Close", GameSettings.getInstance().getSkin());
		doneCloseButton.pad(15);
		doneCloseTable.add(doneCloseButton );
		subTable.add(doneCloseTable);
		doneTable.add(subTable);
		doneTable.row().center().expandY();
		doneCloseTable.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof InputEvent) {
					final InputEvent ie = (InputEvent) event;
					if (InputEvent.Type.touchUp == ie.getType()) {
						doneCloseTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png"))));
						// Reaching this dialog sets STATE_DONE first, so in normal flow nothing is
						// saved here; the saved game was already cleared in render.
						if (gameState != STATE_DONE) {
							storeState();
						}
						ScreenManager.getInstance().show(Screen.CATEGORY);
					} else if (InputEvent.Type.touchDown == ie.getType()) {
						doneCloseTable.setBackground(new TextureRegionDrawable(
								new TextureRegion(GameSingleton.getInstance().getImage("data/button/yellow.png"))));
					}
				}
				return true;
			}
		});
		doneTable.setFillParent(true);
		doneTable.pack();
		done.addActor(doneTable);

	}

	/**
	 * Builds one picker cell. A null path gives an empty cell with the given size plus a 30 px
	 * spacer row. Otherwise it shows the background's b1.jpg with its name below. Clearing
	 * style.up and style.down drops the skin's button backgrounds, so only the content shows.
	 */
	public Button getImageButton(String pathToImage, int level, int width, int height, String background) {

		Button button = new Button(GameSettings.getInstance().getSkin());

		Button.ButtonStyle style = button.getStyle();
		style.down = null;
		style.up = null;

		if (pathToImage == null) {
			Table starTable = new Table();
			starTable.defaults().pad(5);

			button.row();
			button.add(starTable).height(height).width(width);
			starTable = new Table();
			starTable.defaults().pad(5);

			button.row();
			button.add(starTable).height(30);
		} else {

			Texture texture = GameSingleton.getInstance().getImage(pathToImage +  "/b1.jpg");

			TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(texture));

			trd.setMinWidth(width);
			trd.setMinHeight(height);
			Image image = new Image(trd);
			button.stack(image).expand().fill();

			Table starTable = new Table();
			starTable.defaults().pad(5);

			starTable.add(new Label(background, GameSettings.getInstance().getSkin()));

			button.row();
			button.add(starTable).height(30);

			// The button's name carries the background name, and the click listener uses it to
			// look the asset up again instead of capturing it.
			button.setName(background);
			// A capture listener runs before the child Image and Label can take the click, so a
			// tap anywhere on the cell selects the background.
			button.addCaptureListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					BackgroundAsset backgroundAsset = GameSingleton.getInstance().getAssetDictionary()
							.getBackgroundAssetByName(event.getListenerActor().getName());
					GameSettings.getInstance().setGameBackgroundFromPath(backgroundAsset.getBasePath() + "/b1.jpg");
				}
			});
		}

		return button;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (STATE_GAME == gameState) {
			long currentTime = System.currentTimeMillis();
			// After pauseGame, lastRenderTime is 0 and the gap is skipped; the line below sets a
			// fresh timestamp.
			if (lastRenderTime > 0) {
				time += currentTime - lastRenderTime;
			}
			lastRenderTime = System.currentTimeMillis();
			// Minutes are taken mod 60 and hours dropped: 125000 ms shows 02:05, and 3725 s also
			// shows 02:05.
			long s = time / 1000;
			timerLabel.setText("Time: " + String.format("%02d:%02d", s % 3600 / 60, s % 60));
			solutionPercentLabel.setText("Solution: " + stage.getSolutionPercentage() + "%");
			// On completion, the saved unfinished game is cleared, input goes to the done overlay,
			// and the timer stops. Because gameState changes here, this block runs once per solve.
			if (allPiecesConnected()) {
				gameState = STATE_DONE;
				GameSettings.getInstance().getLastGameState().clear();
				Gdx.input.setInputProcessor(done);
				pauseGame();
				String currentImage = GameSettings.getInstance().getCurrentImage();
				String category = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage)
						.getParent().getName();
				String name = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage)
						.getName();
				String originalPath = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage)
						.getOriginalPath();
				int hor = GameSettings.getInstance().getPiecesHorizontally();
				int ver = GameSettings.getInstance().getPiecesVertically();
				long lastBest = GameSettings.getInstance().getHighscores().getBestTime(category, name, hor, ver);
				GameSettings.getInstance().getHighscores().setSolved(originalPath);
				// Best times are in whole seconds, and 0 or less means no record yet; a strictly
				// faster time, or the first solve, is saved as the new best.
				if (lastBest <= 0 || lastBest > (time / 1000)) {
					GameSettings.getInstance().getHighscores().setBestTime(category, name, hor, ver, time / 1000);
					doneCongratulations.setText("Congratulations!!! New Record!!!");
				} else {
					doneCongratulations.setText("Congratulations!!!");
				}
			}
		}
		// Delta is capped at 1/30 s, so after a long stall actors advance at most one thirtieth of
		// a second per frame.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.render();
		stage.draw();
		controls.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		controls.draw();
		if (STATE_MENU == gameState) {
			menu.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			menu.draw();
		}
		if (STATE_SHOW_IMAGE == gameState) {
			showImage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			showImage.draw();
		}
		if (STATE_DONE == gameState) {
			done.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			done.draw();
		}
	}

	private boolean allPiecesConnected() {
		return stage.allPiecesConnected();
	}

	@Override
	public void resize(int width, int height) {
		this.width = (width > height) ? width : height;
		this.height = (height < width) ? height : width;
		controls.getViewport().update((width > height) ? width : height, (height < width) ? height : width);
		stage.resize((width > height) ? width : height, (height < width) ? height : width);
		stage.getCamera().position.set(GameSingleton.getInstance().getWidth() / 2,
				GameSingleton.getInstance().getHeight() / 2, 0);

	}
	
	/**
	 * Reapplies the last resize dimensions, used after a zoom change.
	 */
	public void resize() {
		resize(width, height);
	}
	
	@Override
	public void dispose() {
		if (gameState != STATE_DONE) {
			storeState();
		}
		batch.dispose();
		controls.dispose();
		menu.dispose();
		showImage.dispose();
		done.dispose();
		stage.dispose();
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		// Unsolved state is saved before pausing because the app may not come back from pause.
		if (gameState != STATE_DONE) {
			storeState();
		}
		pauseGame();
	}

	@Override
	public void resume() {
		resumeGame();
	}

	/**
	 * Handles input that the controls Stage did not take. Touches go to the board first; a touch
	 * it refuses starts a pan, and every drag until touchUp moves the camera instead of pieces.
	 */
	public class MapInputProcessor implements InputProcessor {

		Vector3 last_touch_down = new Vector3();
		boolean drag = false;

		@Override
		public boolean keyDown(int keycode) {
			return false;
		}

		@Override
		public boolean keyUp(int keyCode) {
			// The Android back key saves unless solved and goes to the category screen; it returns
			// false, so the event is not marked handled.
			if (keyCode == Keys.BACK) {
				if (gameState != STATE_DONE) {
					storeState();
				}
				ScreenManager.getInstance().show(Screen.CATEGORY);
			}
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return stage.keyTyped(character);
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Touches the stage doesn't take start a camera pan
			if (!stage.touchDown(screenX, screenY, pointer, button)) {
				drag = true;
				last_touch_down.set(screenX, screenY, 0);
			}
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			// When panning, the board never gets the touchUp matching a touchDown it refused; the
			// anchor is then replaced by a zero vector.
			if (!drag) {
				stage.touchUp(screenX, screenY, pointer, button);
			}
			drag = false;
			last_touch_down = new Vector3();
			return false;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			if (drag) {
				moveCamera(x, y);
			} else {
				stage.touchDragged(x, y, pointer);
			}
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
		 * The pan runs only if the new centre stays in bounds; otherwise the step is dropped, but
		 * the anchor still moves to the current point, so the next drag step starts from here.
		 */
		private void moveCamera(int touch_x, int touch_y) {
			Vector3 new_position = getNewCameraPosition(touch_x, touch_y);
			if (!cameraOutOfLimit(new_position)) {
				stage.getCamera().translate(new_position.sub(stage.getCamera().position));
			}
			last_touch_down.set(touch_x, touch_y, 0);
		}

		/**
		 * Reuses last_touch_down as scratch, so it is modified here and reset by moveCamera.
		 * Example: anchor (100,200), finger at (130,180), ratio 2: the difference is (-30,20),
		 * flipping y to match the camera's upward y gives (-30,-20), and scaling gives (-15,-10).
		 * The camera moves opposite the finger, so the board follows the touch.
		 */
		private Vector3 getNewCameraPosition(int x, int y) {
			Vector3 new_position = last_touch_down;
			new_position.sub(x, y, 0);
			new_position.y = -new_position.y;
			new_position.scl(1 / stage.getStageToScreenRatio());
			new_position.add(stage.getCamera().position);
			return new_position;
		}

		/**
		 * Since windowWidthInStage times the ratio equals windowWidth, the limit is half the
		 * window on each axis at any zoom. With a 1280 px window, the camera x must stay within 0
		 * to 1280.
		 */
		private boolean cameraOutOfLimit(Vector3 position) {
			return Math.abs(position.x - windowWidth / 2) > ((windowWidthInStage / 2f) * stage.getStageToScreenRatio())
					|| Math.abs(position.y - windowHeight / 2) > ((windowHeightInStage / 2f)
							* stage.getStageToScreenRatio());
		}
	}

	/**
	 * A zero timestamp makes render skip the paused interval.
	 */
	public void pauseGame() {
		lastRenderTime = 0L;
	}

	/**
	 * Restarts from now, so time spent in an overlay or paused is not counted.
	 */
	public void resumeGame() {
		lastRenderTime = System.currentTimeMillis();
	}

	/**
	 * Snapshots the board into a LastGameState.GameState: image path, grid size, elapsed millis,
	 * the ids of connected PieceConnections only, and each piece's x and y keyed by piece name.
	 */
	private void storeState() {
		LastGameState.GameState gs = new LastGameState.GameState();
		Board board = stage.getStageBoard();
		gs.setImagePath(GameSettings.getInstance().getCurrentImage());
		gs.setElementsHeight(board.getPiecesVertically());
		gs.setElementsWidth(board.getPiecesHorizontally());
		gs.setGameTime(time);
		// Iterates over copies of the board's collections rather than the live ones.
		Set<PieceConnection> pcs = new HashSet<PieceConnection>(board.getConnections());
		List<Piece> pieces = new ArrayList<Piece>(board.getPieces());
		for (PieceConnection pc : pcs) {
			if (pc.isConnected()) {
				gs.getConnections().add(pc.getId());
			}
		}
		for (Piece p : pieces) {
			gs.getLocationsX().put(p.getName(), p.getxLocation());
			gs.getLocationsY().put(p.getName(), p.getyLocation());
		}
		GameSettings.getInstance().getLastGameState().storeState(gs);

	}
}
