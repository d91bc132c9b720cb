/*
 * Builds a menu screen that shows each category from the asset dictionary as a picture button with
 * its name, one per page of a horizontally paged scroll pane. All layout is done at construction
 * through create2, because the inherited create is empty. Clicking a button stores the button's
 * name, which is the category name, in GameSettings and switches to the image selection screen,
 * which reads that name back. The stage's back action goes to the CATEGORY screen.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.misarex.jigsaw.train.engine.screen.base.AbstractScreen;
import com.misarex.jigsaw.train.engine.screen.pagedpane.PagedScrollPane;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.asset.CategoryAsset;
import com.misarex.jigsaw.train.engine.stage.MenuStage;

import java.util.List;

public class CategorySelectScreen extends AbstractScreen {
    /**
     * The container that holds the whole screen, it will hold everything, e.g. header,
     * footer, etc.
     */
    private Table container;

    CategorySelectScreen() {
        super(new MenuStage() {
            @Override
            public void showPreviousScreen() {
                ScreenManager.getInstance().show(Screen.CATEGORY);
            }
        });
        // Layout is built once here; create does nothing, so the screen depends on this call to
        // have any content.
        this.create2();
    }

    @Override
    public void create() {
    }

    public void create2() {
        Skin skin = GameSettings.getInstance().getSkin();

        skin.add("top", skin.newDrawable("default-round", Color.RED), Drawable.class);
        skin.add("star-filled", skin.newDrawable("white", Color.YELLOW), Drawable.class);
        skin.add("star-unfilled", skin.newDrawable("white", Color.GRAY), Drawable.class);

        // Routes input to this screen's stage so the buttons receive clicks.
        Gdx.input.setInputProcessor(stage);

        container = new Table();
        stage.addActor(container);
        container.setFillParent(true);

        PagedScrollPane scroll = new PagedScrollPane();
        scroll.setFlingTime(0.1f);
        scroll.setPageSpacing(25);
        int c = 1;
        int width = GameSingleton.getInstance().getWidth();
        int height = GameSingleton.getInstance().getHeight();
        // Each page holds a 1 by 1 grid, so each page shows a single category.
        int pageSize = 1;
        int perRow = 1;
        int perColumn = 1;
        // Each image is square, sized to half the smaller screen side: at 800 by 480 the two
        // candidates are 400 and 240, so the side is 240.
        int imageButtonWidth = (int) (0.5 * (width / perRow));
        int imageButtonHeight = (int) (0.5 * (height / perColumn));
        int imageSideSize;
        if (imageButtonWidth < imageButtonHeight) {
            imageSideSize = imageButtonWidth;
        } else {
            imageSideSize = imageButtonHeight;
        }
        List<CategoryAsset> categories = GameSingleton.getInstance().getAssetDictionary().getCategories();
        // Ceiling division of the category count by the page size: 7 categories with a page size
        // of 3 would give 2 + 1 = 3 pages. With a page size of 1 it is the category count.
        int pagesSize = categories.size() / pageSize + (categories.size() % pageSize > 0 ? 1 : 0);
        for (int l = 0; l < pagesSize; l++) {
            Table levels = new Table().pad(0);
            levels.defaults().pad(20, 20, 20, 20);
            for (int y = 0; y < perColumn; y++) {
                levels.row();
                for (int x = 0; x < perRow; x++) {
                    // c is a 1-based running count of cells, one ahead of the zero-based list
                    // index computed on the next line. Cells past the last category get a
                    // same-sized empty placeholder so the grid stays aligned.
                    if (c <= categories.size()) {
                        CategoryAsset category = categories.get(l * pageSize + y * perRow + x);
                        String stockPath = category.getStockPath();
                        levels.add(getImageButton(stockPath, c++, imageSideSize, imageSideSize, category.getName())).fill();
                    } else {
                        levels.add(getImageButton(null, c++, imageSideSize, imageSideSize, "")).fill();
                    }
                }
            }
            scroll.addPage(levels);
        }

        container.add(scroll).expand().fill();

        container.row();
        // An empty bottom cell, a third of the width by a fifth of the height, leaves room below
        // the pager.
        container.add().size(width / 3, height / 5).expandY().expandX();
    }

    public boolean needsGL20() {
        return false;
    }

    /**
     * A null path yields an empty cell of width by height over a 30-pixel row. Otherwise the
     * texture comes from GameSingleton with its minimum size forced to width by height, above a
     * 30-pixel row with the category label. The button is named after the category and gets
     * levelClickListener, which reads that name.
     */
    public Button getImageButton(String pathToImage, final int level, int width, int height, String category) {
        Button button = new Button(GameSettings.getInstance().getSkin());
        Button.ButtonStyle style = button.getStyle();
        // Clearing up and down drops the skin's button background so only the picture shows.
        style.down = null;
        style.up = null;

        if (pathToImage == null) {
            // empty placeholder cell
            Table starTable = new Table();
            starTable.defaults().pad(5);
            button.row();
            button.add(starTable).height(height).width(width);

            Table starTable2 = new Table();
            starTable2.defaults().pad(5);
            button.row();
            button.add(starTable2).height(30);

        } else {
            Texture im = GameSingleton.getInstance().getImage(pathToImage);
            TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(im));
            trd.setMinWidth(width);
            trd.setMinHeight(height);

            Image image = new Image(trd);
            button.stack(image).expand().fill();


            Table starTable = new Table();
            starTable.defaults().pad(5);
            starTable.add(new Label(category, GameSettings.getInstance().getSkin()));
            button.row();
            button.add(starTable).height(30);
            button.setName(category);

            button.addListener(levelClickListener);
        }
        return button;
    }

    public ClickListener levelClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is the button, whose name getImageButton set to the category
            // name.
            GameSettings.getInstance().setSelectedCategoryName(event.getListenerActor().getName());
            ScreenManager.getInstance().show(Screen.IMAGE_SELECT);
        }
    };

}
