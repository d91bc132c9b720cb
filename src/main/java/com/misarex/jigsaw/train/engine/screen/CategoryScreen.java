/*
 * Shows the selected image as a framed thumbnail, the number of pieces read from the image's first
 * listed resolution, the best time for that grid, and a Play button. Clicking the thumbnail opens
 * category selection; Play opens a fresh game screen. render checks GameSettings' current image
 * every frame and rebuilds the thumbnail and the resolution rows when it has changed.
 * getJigsawResolutionList also writes the grid size into GameSettings and updates the best-time
 * label. show calls it, so both are refreshed each time the screen appears.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.misarex.jigsaw.train.engine.screen.base.AbstractScreen;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.Highscores;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.stage.MenuStage;

import java.util.HashMap;
import java.util.Map;

class CategoryScreen extends AbstractScreen 
{
	private Table table;
	private int width;
	private int height;
	private Label label;
	private Label bestTitleLabel;
	/**
	 * One resolution label per image path, created lazily in getJigsawResolutionList.
	 */
	private Map<String, Label> selectBoxCache;
	private Table imageButton;
	private Table resolutionJigsawSelectBox;
	/**
	 * Path currently displayed; render compares it with GameSettings to detect a new choice.
	 */
	String currentImagePath;
	private Label piecesLabel;
	/**
	 * When true, the thumbnail draws the click-to-change icon over the image; show resets it to
	 * false.
	 */
	private boolean showClickToChange=false;

	CategoryScreen() 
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

		Skin skin = GameSettings.getInstance().getSkin();
		// These drawables are registered in the shared skin under fixed names, so every call to
		// create replaces the same three entries.
		skin.add("top", skin.newDrawable("default-round", Color.RED), Drawable.class);
		skin.add("star-filled", skin.newDrawable("white", Color.YELLOW), Drawable.class);
		skin.add("star-unfilled", skin.newDrawable("white", Color.GRAY), Drawable.class);

		String tmpImagePath = GameSettings.getInstance().getCurrentImage();
		GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(tmpImagePath);
		
		final TextButton startButton = new TextButton("Play", GameSettings.getInstance().getSkin());
		startButton.pad(10);
		Table startButtonTable = new Table(GameSettings.getInstance().getSkin());		
		startButtonTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameSingleton.getInstance().getImage("data/button/orange.png"))));
		startButtonTable.row();
		startButtonTable.add(startButton).align(Align.top);
		startButtonTable.padBottom(10);
		startButtonTable.row();
		// The expanding empty row below pushes the Play button to the top of its orange
		// background.
		startButtonTable.add().expandY();
		
		startButtonTable.setTouchable(Touchable.enabled);
		
		Group foreground = new Group();
		foreground.setBounds(0, 0, GameSingleton.getInstance().getWidth(), GameSingleton.getInstance().getHeight());

		table = new Table();
		table.setSize(width, height);
		table.row();
		table.add().expandY();
		table.row();

		currentImagePath = GameSettings.getInstance().getCurrentImage();
		imageButton = new Table();
		// The thumbnail is fitted into width/2.5 by height/2.5, which is 512 by 288 on a 1280 by
		// 720 screen.
		imageButton.add(getImageButton(currentImagePath, (int)(width/2.5f), (int)(height/2.5f)));
		table.add(imageButton).width(width/2).height((int)(height/2.5)).pad(10).expandX();
		table.row().left().padLeft(width/4);
		table.row().right().padRight(width/4);

		resolutionJigsawSelectBox = new Table();
		label = new Label("Best:", skin);
		bestTitleLabel = new Label("--:--", skin);
		piecesLabel = new Label("Pieces:", skin);

		// Two-by-two grid: "Pieces:" beside the resolution label, and "Best:" beside the time.
		resolutionJigsawSelectBox.add(piecesLabel).pad(10).padBottom(0);
		resolutionJigsawSelectBox.add(getJigsawResolutionList()).width(width/8).pad(10).padBottom(0);
		resolutionJigsawSelectBox.row();
		resolutionJigsawSelectBox.add(label).pad(10).padTop(0).right().expand();
		resolutionJigsawSelectBox.add(bestTitleLabel).pad(10).padTop(0).left().width(width/8);

		table.add(resolutionJigsawSelectBox).center().pad(10).expandX();
		table.row();
		table.add(startButtonTable).size(width/3, height/3).expandX().expandY();

		table.setFillParent(true);
		table.pack();

		foreground.addActor(table);

		stage.addActor(foreground);
		Gdx.input.setInputProcessor(stage);
		
		// showNewInstance is used, so each Play starts a new game screen rather than reusing one.
		startButton.addListener(new ClickListener() 
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				super.clicked(event, x, y);
				ScreenManager.getInstance().showNewInstance(Screen.GAME);
			}
		});
	}

	/**
	 * The labels are reused after clear because clear only detaches them. The rebuild happens
	 * before super.render, so the first frame drawn already shows the new image.
	 */
	@Override
	public void render(float delta) 
	{
		String tmpImagePath = GameSettings.getInstance().getCurrentImage();
		if(!tmpImagePath.equals(currentImagePath))
		{
			imageButton.clear();
			resolutionJigsawSelectBox.clear();
			currentImagePath = GameSettings.getInstance().getCurrentImage();
			imageButton.add(getImageButton(currentImagePath, (int)(width/2.5), (int)(height/2.5)));
			imageButton.pad(10);
			resolutionJigsawSelectBox.add(piecesLabel).pad(10).padBottom(0);
			resolutionJigsawSelectBox.add(getJigsawResolutionList()).width(width/8).pad(10).padBottom(0);
			resolutionJigsawSelectBox.row();
			resolutionJigsawSelectBox.add(label).pad(10).padTop(0).right().expand();
			resolutionJigsawSelectBox.add(bestTitleLabel).pad(10).padTop(0).left().width(width/8);
			resolutionJigsawSelectBox.pack();
			
			GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(tmpImagePath);
		}
		super.render(delta);
	}

	/**
	 * Always takes the first entry of the image's resolution list, stores its two numbers as
	 * pieces horizontally and vertically in GameSettings, and sets the best-time label. It returns
	 * the cached label for this path, or creates and caches a new one.
	 */
	public Label getJigsawResolutionList() 
	{
		String tmpImagePath = GameSettings.getInstance().getCurrentImage();
		if(selectBoxCache == null)
			selectBoxCache = new HashMap<String, Label>();

		Label cachedLabel = selectBoxCache.get(tmpImagePath);
		// Even on a cache hit the settings are recomputed from the first resolution, so each
		// return to this screen resets the grid to that entry.
		if(cachedLabel != null)
		{
			ImageAsset imageAsset = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(tmpImagePath);
			String selected = imageAsset.getResolutionsPretty()[0];
			
			// Splits on ":" and falls back to "_": "6:4" and "6_4" both yield 6 and 4. If neither
			// separator gives two parts, reading parms[1] below throws.
			String[] parms = selected.split(":");
			if(parms.length != 2)
				parms = selected.split("_");			

			ImageAsset.toResolutionPretty(GameSettings.getInstance().getPiecesHorizontally(),GameSettings.getInstance().getPiecesVertically());
			
			String currentImage = GameSettings.getInstance().getCurrentImage();
			String category = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage).getParent().getName();
			String name = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage).getName();
			
			int horizontal = Integer.parseInt(parms[0]);
			int vertical = Integer.parseInt(parms[1]);
			GameSettings.getInstance().setPiecesHorizontally(horizontal);
			GameSettings.getInstance().setPiecesVertically(vertical);
			Highscores highscores = GameSettings.getInstance().getHighscores();
			String bestTime = highscores.getBestTimeString(category, name, horizontal, vertical);
			setBestTitleLabel(bestTime);
			return cachedLabel;
		}
		else
		{
			ImageAsset imageAsset = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(tmpImagePath);
			String selected = imageAsset.getResolutionsPretty()[0];
			
			// The label's width matches the width/8 cell it is placed in.
			Label resolutionSelectionLabel =  new Label(selected, GameSettings.getInstance().getSkin());
			resolutionSelectionLabel.setWidth(width/8);
			
			String[] parms = selected.split(":");
			if(parms.length != 2)
				parms = selected.split("_");

			int horizontal = Integer.parseInt(parms[0]);
			int vertical = Integer.parseInt(parms[1]);
			GameSettings.getInstance().setPiecesHorizontally(horizontal);
			GameSettings.getInstance().setPiecesVertically(vertical);
			
			String currentImage = GameSettings.getInstance().getCurrentImage();
			String category = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage).getParent().getName();
			String name = GameSingleton.getInstance().getAssetDictionary().getImageAssetByPath(currentImage).getName();
			Highscores highscores = GameSettings.getInstance().getHighscores();
			String bestTime = highscores.getBestTimeString(category, name, horizontal, vertical);
			setBestTitleLabel(bestTime);
			
			selectBoxCache.put(tmpImagePath, resolutionSelectionLabel);
			resolutionSelectionLabel.fire(new ChangeListener.ChangeEvent());

			return resolutionSelectionLabel;
		}
	}

	void setBestTitleLabel(final String value) 
	{
		bestTitleLabel.setText(value);
	}

	public Button getImageButton(String pathToImage, int width, int height) 
	{
		Button button = new Button(GameSettings.getInstance().getSkin());
	    Button.ButtonStyle style = button.getStyle();
	    style.down = null;
	    style.up = null;
	    
	    final Texture originalTexture = GameSingleton.getInstance().getImage(pathToImage + "/original.jpg");
	    final Texture pixelTexture = GameSingleton.getInstance().getImage("data/pixel_white.png");
	    // A white pixel stretched 10 px beyond each side is drawn first, forming a frame; then the
	    // image; then, optionally, the click-to-change icon.
	    TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(originalTexture)){
	    	
	    	@Override
	    	public void draw(Batch batch, float x, float y, float width, float height){
	    		// white frame behind the image
	    		batch.draw(pixelTexture, x-10, y-10, width+20, height+20);
	    		super.draw(batch, x, y, width, height);
	    		if(showClickToChange){
	    			batch.draw(GameSettings.getInstance().getClickToChangeIcon().getRegion(), x, y, width, height);
	    		}
	    	}
	    };
	    
	    final float origWidth = originalTexture.getWidth();
	    final float origHeight = originalTexture.getHeight();
	    
	    
	    // Scales by whichever side is relatively larger so the image fits the box: 2000 by 1000
	    // into 512 by 288 gives 3.9 > 3.47, so both sides are multiplied by 512/2000 = 0.256,
	    // giving 512 by 256.
	    if(origWidth / width > origHeight / height ){
	    	drawable.setMinHeight(drawable.getMinHeight() * (width / origWidth));
	    	drawable.setMinWidth(drawable.getMinWidth() * (width / origWidth));
	    }else{
	    	drawable.setMinHeight(drawable.getMinHeight() * (height / origHeight));
	    	drawable.setMinWidth(drawable.getMinWidth() * (height / origHeight));
	    }
	 
	    final Image image = new Image(drawable);
	    
	    button.stack(image).expand().fill();
	    button.setName("kkk");
	    // Clicking the thumbnail opens the category selection screen.
	    button.addListener(new ClickListener(){
	    	@Override
	    	public void clicked(InputEvent event, float x, float y){
	    		ScreenManager.getInstance().show(Screen.CATEGORY_SELECT);
	    	}
	    });
	    
	    return button;
	}


	@Override
	public void dispose() 
	{
		super.dispose();
	}
	
	/**
	 * Refreshes the grid settings and best time on every show, because another screen may have
	 * changed the current image or highscores.
	 */
	@Override
	public void show() 
	{
		super.show();	
		showClickToChange = false;
		getJigsawResolutionList();
	}
}
