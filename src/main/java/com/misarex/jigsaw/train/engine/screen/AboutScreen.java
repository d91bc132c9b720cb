/*
 * Builds a static About screen listing the app name, version, place and year, the author and the
 * credits. Every label sits in the first column of a three-column scene2d Table, and expanding
 * empty cells act as spacers. The stage's previous-screen action returns to the main menu.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.misarex.jigsaw.train.engine.screen.base.AbstractScreen;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.KeyDictionary;
import com.misarex.jigsaw.train.engine.stage.MenuStage;

public class AboutScreen extends AbstractScreen
{
	private int width;
	private int height;
	private Table table;
	private Label appNameLabel;
	private Label versionLabel;
	private Label emptyLabel;
	private Label author1Label;
	private Label author2Label;
	private Label yearLabel;
	private Label thx1Label;
	private Label thx2Label;
	private Label thx3Label;
	private Label thx4Label;

	/**
	 * Whenever the stage asks for the previous screen, the main menu is shown.
	 */
	public AboutScreen() 
	{
		super(new MenuStage() 
		{
			@Override
			public void showPreviousScreen() 
			{
				ScreenManager.getInstance().show(Screen.MAIN_MENU);
			}
		});
	}

	@Override
	public void create() 
	{
		width = GameSingleton.getInstance().getWidth();
		height = GameSingleton.getInstance().getHeight();

		Group foreground = new Group();
		foreground.setBounds(0, 0, GameSingleton.getInstance().getWidth(), GameSingleton.getInstance().getHeight());

		table = new Table();
		
		final Color infoColor = Color.WHITE;
		
		appNameLabel = new Label("Trains Jigsaw Puzzles", GameSettings.getInstance().getSkin(), GameSettings.DEFAULT_LABEL_FONT, KeyDictionary.HEADER_COLOR);		
		author1Label = new Label("Author:", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, KeyDictionary.HEADER_COLOR);
		author2Label = new Label("Example Studio", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		yearLabel = new Label("Warsaw, 2014", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		versionLabel = new Label("Version 1.0.0", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		
		thx1Label = new Label("Credits:", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, KeyDictionary.HEADER_COLOR);
		thx2Label = new Label("pixabay.com", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		thx3Label = new Label("wikipedia.com", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		thx4Label = new Label("libgdx.badlogicgames.com", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		
		emptyLabel = new Label("", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, infoColor);
		
		table.setSize(width, height);
		table.row();
		// The expanding empty rows at the top and bottom share the spare height, which keeps the
		// text block away from the screen edges.
		table.add().expandY();
		table.row();
		
		table.add().expand();
		table.row();

		// Each content row right-aligns its label in column 0 and adds two empty cells, so every
		// row has the same three columns.
		table.add(appNameLabel).pad(10).right();
		table.add();
		table.add();
		table.row();
		table.add(versionLabel).pad(10).right();
		table.add();
		table.add();
		table.row();
		table.add(yearLabel).pad(10).right();
		table.add();
		table.add();
		table.row();
		table.add(emptyLabel).pad(10).expand().right();
		table.add().expand();
		table.add().expand();
		table.row();
		
		// Headers get extra right padding of a fifth of the screen width (160 px on an 800 px
		// screen), which pushes them left of the entries beneath them.
		table.add(author1Label).pad(10).right().padRight(width/5);
		table.add();
		table.add();
		table.row();
		table.add(author2Label).pad(10).right();
		table.add();
		table.add();
		table.row();

		table.add(emptyLabel).expand().right();
		table.add().expand();
		table.add().expand();
		table.row();
		
		table.add(thx1Label).pad(10).right().padRight(width/5);
		table.add();
		table.add();
		table.row();
		table.add(thx2Label).pad(10).right();
		table.add();
		table.add();
		table.row();
		table.add(thx3Label).pad(10).right();
		table.add();
		table.add();
		table.row();
		table.add(thx4Label).pad(10).right();
		table.add();
		table.add();
		table.row();

		table.add(emptyLabel).pad(10).expand().right();
		table.add().expand();
		table.add().expand();
		table.row();
		

		table.add().expand();
		table.row();

		table.add().expand();
		
		// setFillParent sizes the table to the full-screen group, so the expand settings share
		// that whole area.
		table.setFillParent(true);
		table.pack();

		foreground.addActor(table);

		stage.addActor(foreground);
		// Touch and key input go to this screen's stage.
		Gdx.input.setInputProcessor(stage);
	}
}
