/*
 * Shows the images of the selected category as framed thumbnails in a paged scroll pane, six per
 * page: 3 by 2 on landscape screens and 2 by 3 on portrait. Each category's pane is built once and
 * cached by name together with a map from 1-based position to its thumbnail actor. render and show
 * compare the category name selected in GameSettings with the current one and swap panes,
 * restoring that map, when they differ. show then marks a thumbnail available when the one before
 * it is solved in the highscores, and solved when its own image is. Clicking an available
 * thumbnail stores its image path and switches to the CATEGORY screen.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.stage.MenuStage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectScreen extends AbstractScreen {
    /**
     * The container that holds the whole screen, it will hold everything, e.g. header,
     * footer, etc.
     */
    private Table container;


    /**
     * Built panes keyed by category name, each paired with its position-to-thumbnail map, so
     * switching back restores both without rebuilding.
     */
    private Map<String, PagedScrollPaneWithLabels> scrollPaneCache = new HashMap<String, PagedScrollPaneWithLabels>();
    int width, height;
    /**
     * Category whose pane is shown. getScrollPane compares it by reference, and render and show
     * read its name, so create2 must set it first.
     */
    private CategoryAsset currentCategory;


    public ImageSelectScreen() {
        super(new MenuStage() {
            @Override
            public void showPreviousScreen() {
                // Back returns to category selection.
                ScreenManager.getInstance().show(Screen.CATEGORY_SELECT);
            }
        });
        // Layout is built at construction for the category selected at that moment; render and
        // show pick up later selections.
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

        Gdx.input.setInputProcessor(stage);

        container = new Table();
        stage.addActor(container);
        container.setFillParent(true);

        width = GameSingleton.getInstance().getWidth();
        height = GameSingleton.getInstance().getHeight();

        String selectedCategoryName = GameSettings.getInstance().getSelectedCategoryName();
        CategoryAsset categoryAsset = GameSingleton.getInstance().getAssetDictionary().getCategoryAssetByName(selectedCategoryName);

        PagedScrollPane scroll = getScrollPane(categoryAsset);

        // The pane sits in its own table so it can be removed and replaced on a category change
        // without touching the bottom spacer in container.
        subcontainer = new Table();

        subcontainer.add(scroll);

        container.add(subcontainer).expand().fill();

        container.row();
        // An empty bottom cell, a third of the width by a fifth of the height, leaves room below
        // the pager.
        container.add().size(width / 3, height / 5).expandY().expandX();
    }

    // Returns the scroll pane for the category, building and caching it on first use
    private PagedScrollPane getScrollPane(CategoryAsset categoryAsset) {
        PagedScrollPane result;
        // Same instance as the one shown: the current pane and labels are reused as they are.
        if (currentCategory == categoryAsset) {
            result = currentScrollPane;
        } else {
            PagedScrollPaneWithLabels resultWithLabels = scrollPaneCache.get(categoryAsset.getName());
            if (resultWithLabels == null) {
                // labels must point at the new map before the buttons are built, because
                // getImageButton registers each thumbnail in it.
                labels = new HashMap<Integer, AImage>();
                final PagedScrollPane scroll = new PagedScrollPane();
                final PagedScrollPaneWithLabels scrollWithLabels = new PagedScrollPaneWithLabels(scroll, labels);
                scroll.setFlingTime(0.1f);
                scroll.setPageSpacing(25);
                int c = 1;
                int pageSize = 6;
                // A landscape screen gives 3 per row and 2 rows, a portrait one 2 per row and 3
                // rows; both fill the six-cell page.
                boolean horizontal = GameSingleton.getInstance().getWidth() > GameSingleton.getInstance().getHeight();
                int perRow = horizontal ? 3 : 2;
                int perColumn = horizontal ? 2 : 3;
                // Width is divided as integers before scaling, while height is scaled first. At
                // 800 by 480, width is 0.7 * 266 = 186 and height is 336 / 2 = 168, so each square
                // side is 168.
                int imageButtonWidth = (int) (0.7 * (GameSingleton.getInstance().getWidth() / perRow));
                int imageButtonHeight = (int) (0.7 * GameSingleton.getInstance().getHeight() / perColumn);
                int imageSideSize;
                if (imageButtonWidth < imageButtonHeight) {
                    imageSideSize = imageButtonWidth;
                } else {
                    imageSideSize = imageButtonHeight;
                }
                List<ImageAsset> imageAssets = categoryAsset.getImages();
                // Ceiling division: 7 images give 1 full page plus 1, so 2 pages. The seventh
                // image lands at index 1*6 + 0*3 + 0 = 6, and the other five cells of that page,
                // counts 8 to 12, get placeholders.
                int pagesSize = imageAssets.size() / pageSize + (imageAssets.size() % pageSize > 0 ? 1 : 0);
                for (int l = 0; l < pagesSize; l++) {
                    Table levels = new Table().pad(0);
                    levels.defaults().pad(20, 20, 20, 20);
                    for (int y = 0; y < perColumn; y++) {
                        levels.row();
                        for (int x = 0; x < perRow; x++) {
                            if (c <= imageAssets.size()) {
                                ImageAsset imageAsset = imageAssets.get(l * pageSize + y * perRow + x);
                                String basePath = imageAsset.getBasePath();
                                levels.add(getImageButton(imageAsset, basePath, c++, imageSideSize, imageSideSize)).fill();
                            } else {
                                levels.add(getImageButton(null, null, c++, imageSideSize, imageSideSize)).fill();
                            }
                        }
                    }
                    scroll.addPage(levels);
                }
                scrollPaneCache.put(categoryAsset.getName(), scrollWithLabels);
                currentScrollPane = scroll;
                currentCategory = categoryAsset;
                result = scroll;
            } else {
                // For a cached pane, its labels map is restored so show and the availability
                // checks look at this category's thumbnails.
                currentScrollPane = resultWithLabels.getScrollPane();
                labels = resultWithLabels.getLabels();
                currentCategory = categoryAsset;
                result = resultWithLabels.getScrollPane();
            }
        }
        return result;
    }

    PagedScrollPane currentScrollPane;


    @Override
    public void render(float delta) {
        // Checked every frame, so a category chosen on the previous screen replaces the pane
        // before drawing. getScrollPane updates currentCategory, so the swap runs once per change.
        if (!currentCategory.getName().equals(GameSettings.getInstance().getSelectedCategoryName())) {
            String categoryName = GameSettings.getInstance().getSelectedCategoryName();
            subcontainer.removeActor(currentScrollPane);
            CategoryAsset categoryAsset = GameSingleton.getInstance().getAssetDictionary().getCategoryAssetByName(categoryName);
            PagedScrollPane scroll = getScrollPane(categoryAsset);
            subcontainer.add(scroll).expand().fill();
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }


    @Override
    public void resize(int width, int height) {
        // Passes the larger side as width and the smaller as height, so the viewport stays
        // landscape-shaped: a 480 by 800 resize becomes 800 by 480. false leaves the camera
        // uncentered.
        stage.getViewport().update(width>height?width:height, height>=width?width:height, false);
    }




    public boolean needsGL20() {
        return false;
    }

    /**
     * A null path gives an empty cell of width by height plus a 30-pixel row. Otherwise the
     * thumbnail at path/thumb.jpg becomes an AImage stacked over the skin's red top drawable and
     * is registered in labels under its 1-based position, with the number shown in a row below.
     * The button and the thumbnail are both named with the image path, which the click listener
     * and the highscore checks read.
     */
    public Button getImageButton(ImageAsset imageAsset, String pathToImage, final int level, int width, int height) {
        Button button = new Button(GameSettings.getInstance().getSkin());
        Button.ButtonStyle style = button.getStyle();
        style.down = null;
        style.up = null;

        final Texture pw = GameSingleton.getInstance().getImage("data/pixel_white.png");
        if (pathToImage == null) {

            Table starTable = new Table();
            starTable.defaults().pad(5);
            button.row();
            button.add(starTable).height(height).width(width);

            Table starTable2 = new Table();
            starTable2.defaults().pad(5);
            button.row();
            button.add(starTable2).height(30);

        } else {
            Texture im = GameSingleton.getInstance().getImage(pathToImage + "/thumb.jpg");

            // thumbnail drawn on top of a white frame
            TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(im)) {
                @Override
                public void draw(Batch batch, float x, float y, float width, float height) {
                    // Paints the white texture 10 pixels past each edge before the thumbnail,
                    // leaving a 10-pixel white frame around it.
                    batch.draw(pw, x - 10f, y - 10f, width + 20f, 20f + height);
                    super.draw(batch, x, y, width, height);
                }
            }
            ;
            trd.setMinWidth(width);
            trd.setMinHeight(height);

            AImage label = new AImage(trd, level, "");
            label.setName(pathToImage);
            Image top = new Image(GameSettings.getInstance().getSkin().getDrawable("top"));

            button.stack(top, label).expand().fill();

            labels.put(level, label);


            // getNoOfStars returns -1, so the star loop below is skipped and the row shows only
            // the number.
            int stars = getNoOfStars();

            Table starTable = new Table();
            starTable.defaults().pad(5);
            Label l = new Label(level + ".", GameSettings.getInstance().getSkin(), GameSettings.SMALL_LABEL_FONT, Color.WHITE);
            starTable.row().pad(10);
            starTable.add(l);

            if (stars >= 0) {
                for (int star = 0; star < 3; star++) {
                    // The first stars slots are filled and the rest of the three are unfilled: 2
                    // stars gives filled, filled, unfilled.
                    if (stars > star) {
                        starTable.add(new Image(GameSettings.getInstance().getSkin().getDrawable("star-filled"))).width(20).height(20);
                    } else {
                        starTable.add(new Image(GameSettings.getInstance().getSkin().getDrawable("star-unfilled"))).width(20).height(20);
                    }
                }
            }
            button.row().padBottom(10);
            button.add(starTable).height(30).pad(10);
            button.setName(pathToImage);
            button.addListener(levelClickListener);
        }
        return button;
    }

    private int getNoOfStars() {
        return -1;
    }

    private Map<Integer, AImage> labels;
    private Table subcontainer;

    @Override
    public void show() {

        // This is the same category swap as in render. It runs
        // before the flags are refreshed, so the loop sees the current category's labels.
        if (!currentCategory.getName().equals(GameSettings.getInstance().getSelectedCategoryName())) {
            String categoryName = GameSettings.getInstance().getSelectedCategoryName();
            subcontainer.removeActor(currentScrollPane);
            CategoryAsset categoryAsset = GameSingleton.getInstance().getAssetDictionary().getCategoryAssetByName(categoryName);
            PagedScrollPane scroll = getScrollPane(categoryAsset);
            subcontainer.add(scroll).expand().fill();
        }

        // check availability
        for (AImage label : labels.values()) {
            // Runs for every thumbnail of the category now shown; taken together, the two branches
            // set available to nowAvailable.
            boolean nowAvailable = this.isElementAvailable(label.level);
            if (nowAvailable && !label.available) {
                label.available = true;
            } else if (!nowAvailable && label.available) {
                label.available = false;
            }
            label.solved = this.isElementSolved(label.level);
        }
        super.show();
    }

    // An image is available when the previous one in the list has been solved
    public boolean isElementAvailable(Integer element) {
        // No thumbnail has position 0, so position 1 gets null here and is always available.
        // Position 4 is available when position 3's path plus /original.jpg is solved.
        AImage previous = labels.get(element - 1);
        return previous == null || previous.level == 0 ||
                GameSettings.getInstance().getHighscores().isSolved(previous.getName() + "/original.jpg");
    }

    public boolean isElementSolved(Integer element) {
        AImage image = labels.get(element);
        // Precondition: element must be a key in labels, and show passes only levels taken from
        // that map. The highscore key is the thumbnail's name, its image path, plus /original.jpg.
        return GameSettings.getInstance().getHighscores().isSolved(image.getName() + "/original.jpg");
    }

    /**
     * Pairs a built pane with the labels map that was filled while building it.
     */
    private static class PagedScrollPaneWithLabels {
        private Map<Integer, AImage> labels = new HashMap<Integer, AImage>();
        private PagedScrollPane scrollPane;

        public PagedScrollPaneWithLabels(PagedScrollPane scrollPane, Map<Integer, AImage> labels) {
            this.scrollPane = scrollPane;
            this.labels = labels;
        }

        public PagedScrollPane getScrollPane() {
            return scrollPane;
        }

        public Map<Integer, AImage> getLabels() {
            return labels;
        }
    }

    public ClickListener levelClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String currentImage = event.getListenerActor().getName();
            // The listener sits on the button, whose name is the image path, while the target is
            // the actor actually hit. Clicks on the number row or on a locked thumbnail therefore
            // do nothing.
            if ((event.getTarget() instanceof AImage) && ((AImage) event.getTarget()).available) {
                GameSettings.getInstance().setCurrentImage(currentImage);
                ScreenManager.getInstance().show(Screen.CATEGORY);
            }
        }
    };

    /**
     * Thumbnail actor holding its 1-based position and its available and solved flags, drawn with
     * lock and check overlays.
     */
    class AImage extends Image {
        boolean available = true;
        boolean solved = false;
        int level;
        String aname;


        public AImage() {
        }

        public AImage(Drawable drawable, int level, String aname) {
            super(drawable);
            this.level = level;
            this.aname = aname;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Lays out the image first so the offsets and sizes read below are current.
            validate();

            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            float x = getX();
            float y = getY();
            float scaleX = getScaleX();
            float scaleY = getScaleY();

            Drawable drawable = getDrawable();
            if (drawable != null) {
                // Exact class test: the framed thumbnail drawable is an anonymous subclass, so it
                // fails this test and goes to the generic branch, which calls its frame-drawing
                // draw.
                if (getDrawable().getClass() == TextureRegionDrawable.class) {
                    TextureRegionDrawable trd = (TextureRegionDrawable) getDrawable();
                    TextureRegion region = trd.getRegion();
                    float rotation = getRotation();
                    if (scaleX == 1 && scaleY == 1 && rotation == 0) {

                        batch.draw(region, x + getImageX(), y + getImageY(), getImageWidth(), getImageHeight());
                        // The overlays are drawn after the thumbnail at the same bounds, so the
                        // lock and check icons appear on top.
                        if (!available) {
                            batch.draw(GameSettings.getInstance().getLockIcon().getRegion(), x + getImageX(), y + getImageY(), getImageWidth(), getImageHeight());
                        }
                        if (solved) {
                            batch.draw(GameSettings.getInstance().getCheckedIcon().getRegion(), x + getImageX(), y + getImageY(), getImageWidth(), getImageHeight());
                        }
                    } else {
                        // The origin is passed relative to the image offset so scaling and
                        // rotation pivot around the actor's origin.
                        batch.draw(region, x + getImageX(), y + getImageY(), getOriginX() - getImageX(), getOriginY() - getImageY(), getImageWidth(), getImageHeight(), scaleX, scaleY, rotation);
                        if (!available) {
                            batch.draw(GameSettings.getInstance().getLockIcon().getRegion(), x + getImageX(), y + getImageY(), getOriginX() - getImageX(), getOriginY() - getImageY(), getImageWidth(), getImageHeight(), scaleX, scaleY, rotation);
                        }

                        if (solved) {
                            batch.draw(GameSettings.getInstance().getCheckedIcon().getRegion(), x + getImageX(), y + getImageY(), getOriginX() - getImageX(), getOriginY() - getImageY(), getImageWidth(), getImageHeight(), scaleX, scaleY, rotation);
                        }
                    }
                } else {
                    // Generic drawables get the scaled size but no rotation; the icons use the
                    // same bounds.
                    drawable.draw(batch, x + getImageX(), y + getImageY(), getImageWidth() * scaleX, getImageHeight() * scaleY);
                    if (!available) {
                        GameSettings.getInstance().getLockIcon().draw(batch, x + getImageX(), y + getImageY(), getImageWidth() * scaleX, getImageHeight() * scaleY);
                    }
                    if (solved) {
                        GameSettings.getInstance().getCheckedIcon().draw(batch, x + getImageX(), y + getImageY(), getImageWidth() * scaleX, getImageHeight() * scaleY);
                    }
                }
            }
        }
    }
}
