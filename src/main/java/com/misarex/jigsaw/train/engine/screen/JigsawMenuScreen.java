/*
 * Builds the main menu: a centred title and play, resume and about buttons, separated by blank
 * spacer rows, inside a group sized to the landscape-oriented screen. The stage gets a back action
 * that exits the application. Because create runs from the superclass constructor, the whole
 * layout exists before this constructor returns. Play and about switch screens through
 * ScreenManager, while resume rebuilds a game from the saved state. Each time the screen is shown,
 * the resume button's text is refreshed from whether a saved game exists.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.misarex.jigsaw.train.engine.screen.base.AbstractScreen;
import com.misarex.jigsaw.train.engine.screen.info.impl.GameScreenInfo;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.KeyDictionary;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;
import com.misarex.jigsaw.train.engine.stage.MenuStage;

class JigsawMenuScreen extends AbstractScreen {

	/**
	 * Left without an initializer because create assigns it during the superclass constructor; an
	 * initializer would run afterwards and reset it to null.
	 */
	TextButton resumeButton;

	JigsawMenuScreen() {
		// The main menu has no previous screen, so when the menu stage asks to go back, the
		// application quits.
		super(new MenuStage() {
			@Override
			public void showPreviousScreen() {
				Gdx.app.exit();
			}
		});
	}

	@Override
	public void create() {
		// The longer screen side becomes the width and the shorter the height, so a 1080x1920
		// portrait screen gives 1920x1080, matching how resize sizes the viewport.
		int width = Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? Gdx.graphics.getWidth() : Gdx.graphics.getHeight();
		int height = Gdx.graphics.getHeight() < Gdx.graphics.getWidth() ? Gdx.graphics.getHeight() : Gdx.graphics.getWidth();
		Label titleLabel = new Label(KeyDictionary.GAME_TITLE, GameSettings.getInstance().getSkin(), GameSettings.DEFAULT_LABEL_FONT,
				KeyDictionary.HEADER_COLOR);
		TextButton startButton = new TextButton(KeyDictionary.MENU_SCREEN_PLAY, GameSettings.getInstance().getSkin());
		startButton.pad(10f);
		resumeButton = new TextButton(KeyDictionary.MENU_SCREEN_RESUME_ENABLED, GameSettings.getInstance().getSkin());
		resumeButton.pad(10f);
		TextButton aboutButton = new TextButton(KeyDictionary.MENU_SCREEN_ABOUT, GameSettings.getInstance().getSkin());
		aboutButton.pad(10f);
		Table startTable = new Table(GameSettings.getInstance().getSkin());
		startTable.pad(10);
		startTable.setTouchable(Touchable.enabled);
		startTable.add(startButton);
		Table resumeTable = new Table(GameSettings.getInstance().getSkin());
		resumeTable.pad(0);
		resumeTable.add(resumeButton);
		resumeTable.setTouchable(Touchable.enabled);
		Table aboutTable = new Table(GameSettings.getInstance().getSkin());
		aboutTable.pad(0);
		aboutTable.setTouchable(Touchable.enabled);
		aboutTable.add(aboutButton);
		Group foreground = new Group();
		foreground.setBounds(0, 0, width, height);
		Table menuTable = new Table(GameSettings.getInstance().getSkin());
		menuTable.pad(0).center();
		menuTable.row();
		Table titleTable = new Table();
		titleTable.pad(0);
		titleTable.row();
		titleTable.add(titleLabel).pad(10);
		menuTable.add(titleTable);
		menuTable.row();
		startTable.pad(0);
		menuTable.row();
		// Blank labels stretched across their row act as vertical spacers between the menu
		// entries.
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);

		menuTable.row();
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);

		menuTable.row();
		menuTable.add(startTable);

		menuTable.row();
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);
		menuTable.row();
		resumeTable.pad(0);
		menuTable.add(resumeTable);

		menuTable.row();
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);
		menuTable.row();
		aboutTable.pad(0);
		menuTable.add(aboutTable);

		menuTable.row();
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);

		menuTable.row();
		menuTable.add(new Label("            ", GameSettings.getInstance().getSkin())).expandX().pad(0);

		menuTable.row();
		menuTable.pad(10);
		// Fills the foreground group, whose bounds are the computed width and height, so the menu
		// is centred within it.
		menuTable.setFillParent(true);
		menuTable.pack();

		foreground.addActor(menuTable);
		stage.addActor(foreground);
		Gdx.input.setInputProcessor(stage);
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				ScreenManager.getInstance().show(Screen.CATEGORY);
			}
		});
		resumeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// When no saved state exists the click does nothing, which is why show switches
				// the button to its disabled text in that case.
				LastGameState lgs = GameSettings.getInstance().getLastGameState();
				if (lgs.exists()) {
					LastGameState.GameState gs = lgs.readState();
					// The saved image and grid size are written to the shared settings before the
					// game screen is requested. The state itself also travels to that screen
					// inside a GameScreenInfo.
					GameSettings.getInstance().setCurrentImage(gs.getImagePath());
					GameSettings.getInstance().setPiecesHorizontally(gs.getElementsWidth());
					GameSettings.getInstance().setPiecesVertically(gs.getElementsHeight());
					ScreenManager.getInstance().showNewInstance(Screen.GAME, new GameScreenInfo(gs));
				}
			}
		});
		aboutButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				ScreenManager.getInstance().show(Screen.ABOUT);
			}
		});
		// Applies the viewport sizing once at creation, using the same landscape dimensions
		// computed above.
		this.resize(width, height);
	}

	@Override
	public void show() {
		super.show();
		// Re-evaluated on every show, because a game saved or cleared after create changes which
		// text applies.
		resumeButton.setText(!GameSettings.getInstance().getLastGameState().exists() ? KeyDictionary.MENU_SCREEN_RESUME_DISABLED : KeyDictionary.MENU_SCREEN_RESUME_ENABLED);
	}


}
