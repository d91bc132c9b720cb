/*
 * Test harness shared by the screen tests. A static MainMenuGame runs in an LWJGL application on
 * its own render thread, and every interaction is posted to that thread with call or run, which
 * block until the work is done. Input helpers feed touch and key events straight to the current
 * input processor, then wait a few frames for the game to react. Query helpers walk a stage's
 * actor tree to find labels, buttons, named actors and the paged pane, convert actor centres to
 * screen pixels, or read back a rendered pixel.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.ScreenUtils;
import com.misarex.jigsaw.train.engine.MainMenuGame;
import com.misarex.jigsaw.train.engine.screen.pagedpane.PagedScrollPane;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the real game in the desktop backend, once for all tests, and drives it on the render
 * thread as a user would: through the current input processor.
 */
public final class GameDriver {
	/**
	 * Set by the first restart and reused by every later test in the same JVM.
	 */
	static MainMenuGame game;

	/**
	 * Starts the game the first time, then brings it back to a first start: pause releases
	 * everything, the stores are emptied, resume rebuilds the main menu.
	 */
	public static synchronized void restart() throws Exception {
		if (game == null) {
			// A static flag read when the application starts, so it has to be set before the
			// LwjglApplication is created.
			LwjglApplicationConfiguration.disableAudio = true;
			LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
			config.width = 1280;
			config.height = 720;
			// With forceExit false, the backend does not call System.exit when the app ends, which
			// would otherwise end the test JVM.
			config.forceExit = false;
			// A separate preferences folder keeps the stores the tests clear apart from the
			// desktop game's.
			config.preferencesDirectory = ".train-jigsaw-test-prefs/";
			game = new MainMenuGame(null, null);
			new LwjglApplication(game, config);
			// Polls every 100 ms for up to 20 s until the first menu is on screen. A timeout does
			// not fail here; later lookups fail instead.
			long end = System.currentTimeMillis() + 20000;
			while (!(game.getScreen() instanceof JigsawMenuScreen) && System.currentTimeMillis() < end)
				Thread.sleep(100);
		}
		run(new Runnable() {
			public void run() {
				// pause, clearing the stores and resume all run in one posted task, so no frame
				// renders in between.
				game.pause();
				for (String store : new String[] { "_PREFFERENCES", "_HIGHSCORES", "_LASTGAME" }) {
					Gdx.app.getPreferences(GameSettings.class.getName() + store).clear();
					// flush after clear writes the emptied store out, not just the in-memory copy.
					Gdx.app.getPreferences(GameSettings.class.getName() + store).flush();
				}
				game.resume();
			}
		});
		// Two frames let the rebuilt menu show and lay out before the test looks at it.
		frames(2);
	}

	public static <T> T call(final Callable<T> callable) throws Exception {
		// The latch and the list carry either the value or the Throwable from the render thread
		// back to the waiting test thread.
		final CountDownLatch done = new CountDownLatch(1);
		final List<Object> result = new ArrayList<Object>();
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					result.add(callable.call());
				} catch (Throwable t) {
					result.add(t);
				}
				done.countDown();
			}
		});
		// Fails after 20 s, for instance when the render thread is stuck or the application has
		// stopped.
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("the render thread did not answer");
		if (result.get(0) instanceof Throwable)
			throw new AssertionError(result.get(0));
		@SuppressWarnings("unchecked")
		T value = (T) result.get(0);
		return value;
	}

	public static void run(final Runnable runnable) throws Exception {
		call(new Callable<Object>() {
			public Object call() {
				runnable.run();
				// The value returned here only satisfies Callable and is dropped.
				return "";
			}
		});
	}

	/** Lets the game render the given number of frames. */
	public static void frames(int count) throws Exception {
		// Each empty task is posted only after the previous one has run, so count tasks need count
		// separate passes of the render loop.
		for (int i = 0; i < count; i++)
			run(new Runnable() {
				public void run() {
				}
			});
	}

	public static com.badlogic.gdx.Screen screen() {
		return game.getScreen();
	}

	/** A press and release at the point, given in screen pixels from the top left. */
	public static void tap(final float x, final float y) throws Exception {
		run(new Runnable() {
			public void run() {
				// Down and up go in separate tasks, so at least one loop pass lies between them,
				// as in a real tap.
				Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, Input.Buttons.LEFT);
			}
		});
		run(new Runnable() {
			public void run() {
				Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, Input.Buttons.LEFT);
			}
		});
		frames(2);
	}

	/** A press, a drag in steps and a release, in screen pixels from the top left. */
	public static void drag(final float fromX, final float fromY, final float toX, final float toY) throws Exception {
		run(new Runnable() {
			public void run() {
				Gdx.input.getInputProcessor().touchDown((int) fromX, (int) fromY, 0, Input.Buttons.LEFT);
			}
		});
		for (int step = 1; step <= 5; step++) {
			// Five touchDragged events at fifths of the way. From (1200, 650) to (1100, 650) they
			// land at x 1180, 1160, 1140, 1120 and 1100.
			final float x = fromX + (toX - fromX) * step / 5, y = fromY + (toY - fromY) * step / 5;
			run(new Runnable() {
				public void run() {
					Gdx.input.getInputProcessor().touchDragged((int) x, (int) y, 0);
				}
			});
		}
		run(new Runnable() {
			public void run() {
				Gdx.input.getInputProcessor().touchUp((int) toX, (int) toY, 0, Input.Buttons.LEFT);
			}
		});
		frames(2);
	}

	public static void back() throws Exception {
		run(new Runnable() {
			public void run() {
				// BACK is sent as a key-up, the same event the desktop launcher produces from
				// Escape.
				Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
			}
		});
		frames(2);
	}

	/** Where the actor's centre is on the screen, in pixels from the top left. */
	public static Vector2 centre(Actor actor) {
		// Converts local coordinates to stage coordinates, then to screen coordinates. The second
		// step flips y, so the result counts from the top left as the touch methods expect.
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(point);
	}

	public static void tap(final Actor actor) throws Exception {
		// The position is read on the render thread, then tap posts its own events.
		Vector2 point = call(new Callable<Vector2>() {
			public Vector2 call() {
				return centre(actor);
			}
		});
		tap(point.x, point.y);
	}

	/** Every actor of the stage, depth first. */
	public static List<Actor> actors(Stage stage) {
		List<Actor> all = new ArrayList<Actor>();
		collect(stage.getRoot(), all);
		return all;
	}

	/**
	 * Adds the parent before its children, so the stage root comes first.
	 */
	private static void collect(Actor actor, List<Actor> all) {
		all.add(actor);
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				collect(child, all);
	}

	/** The texts of the stage's labels, buttons' labels included. */
	public static List<String> texts(Stage stage) {
		List<String> texts = new ArrayList<String>();
		for (Actor actor : actors(stage))
			if (actor instanceof Label)
				texts.add(((Label) actor).getText().toString().trim());
		return texts;
	}

	public static TextButton button(Stage stage, String text) {
		for (Actor actor : actors(stage))
			if (actor instanceof TextButton && ((TextButton) actor).getText().toString().trim().equals(text))
				return (TextButton) actor;
		// The message lists every text found, which tells a wrong screen apart from a renamed
		// button.
		throw new AssertionError("no button " + text + " in " + texts(stage));
	}

	public static Stage stage() {
		// Throws ClassCastException when the current screen is not an AbstractScreen.
		return ((com.misarex.jigsaw.train.engine.screen.base.AbstractScreen) screen()).getStage();
	}

	public static Actor named(Stage stage, String name) {
		for (Actor actor : actors(stage))
			if (name.equals(actor.getName()))
				return actor;
		throw new AssertionError("no actor named " + name);
	}

	public static PagedScrollPane pane(Stage stage) {
		for (Actor actor : actors(stage))
			if (actor instanceof PagedScrollPane)
				return (PagedScrollPane) actor;
		throw new AssertionError("no paged pane");
	}

	/** The colour the game draws at the screen point, from a frame rendered for it. */
	public static int[] pixel(final float x, final float y) throws Exception {
		return call(new Callable<int[]>() {
			public int[] call() {
				// Renders a frame inside the task, so the read sees that frame's buffer.
				game.render();
				// Framebuffer rows count from the bottom, so a y measured from the top becomes
				// height - y. At 720 px high, y = 100 reads row 620.
				byte[] rgba = ScreenUtils.getFrameBufferPixels((int) x, Gdx.graphics.getHeight() - (int) y, 1, 1, false);
				// & 0xff turns the signed bytes into 0 to 255, and the alpha byte is dropped.
				return new int[] { rgba[0] & 0xff, rgba[1] & 0xff, rgba[2] & 0xff };
			}
		});
	}
}
