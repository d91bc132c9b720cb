/*
 * Base for the game's screens: it owns a stage and a sprite batch, routes input to the stage, and
 * each frame clears to black and has the stage act and then draw. Every constructor funnels into
 * the two-argument one, which calls the subclass's create before returning, so subclass field
 * initializers have not yet run when create executes. Disposing the screen disposes both the batch
 * and the stage.
 */
package com.misarex.jigsaw.train.engine.screen.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;

public abstract class AbstractScreen implements Screen {

	protected final Stage stage;
	protected final SpriteBatch batch;

	public AbstractScreen(Stage stage, SpriteBatch batch) {
		this.batch = batch;
		this.stage = stage;
		Gdx.input.setInputProcessor(this.stage);
		create();
	}

	public AbstractScreen(SpriteBatch batch) {
		this(new Stage(new ExtendViewport(0, 0)), batch);

	}

	public AbstractScreen(Stage stage) {
		this(stage, new SpriteBatch());
	}

	public AbstractScreen() {
		this(new Stage(new ExtendViewport(0, 0)), new SpriteBatch());
	}

	public abstract void create();

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	protected boolean pointIntersection(Image img, float x, float y) {
		// With a height of 1080, a touch at y 100 becomes 980 before the inclusive edge tests
		// against the image's box.
		float g_y = GameSingleton.getInstance().getHeight() - y; // point position of opengl coordinates to android system coordinates
		if (img.getX() <= x && img.getY() <= g_y && img.getX() + img.getWidth() >= x && img.getY() + img.getHeight() >= g_y) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For a 1080x1920 window this updates the viewport to 1920x1080 and recentres the camera.
	 */
	@Override
	public void resize(int width, int height) {
		// Always use the longer side as the viewport width.
		this.stage.getViewport().update(width > height ? width : height, height >= width ? width : height, true);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.stage.act(delta);
		this.stage.draw();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The batch is disposed even when the caller supplied it, so a batch passed in must not be
		// shared with a screen that outlives this one.
		batch.dispose();
		stage.dispose();
	}

	public Stage getStage() {
		return stage;
	}
}
