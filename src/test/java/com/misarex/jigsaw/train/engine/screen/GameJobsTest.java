/*
 * End-to-end tests of playing a puzzle. Each test starts from a restarted game, taps through two
 * Play buttons to the game screen, and lays the six pieces apart. Static helpers find the board
 * and its pieces by name, move pieces directly or by dragging on screen, solve by placing every
 * piece and tapping it, and take a snapshot of piece places; BoardRulesTest reuses them. The tests
 * cover joining, finishing and high scores, shuffle, zoom and pan, the background setting, leaving
 * and resuming a game, and pause, resume and resize.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.misarex.jigsaw.train.engine.MainMenuGame;
import com.misarex.jigsaw.train.engine.board.Board;
import com.misarex.jigsaw.train.engine.board.elements.Piece;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;
import com.misarex.jigsaw.train.engine.singleton.Highscores;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;
import com.misarex.jigsaw.train.engine.utils.MisarexFileHandle;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.misarex.jigsaw.train.engine.screen.GameDriver.*;
import static org.junit.Assert.*;

/**
 * J6 to J11: a puzzle played on the board from the setup screen, finished, left and resumed,
 * and the host's lifecycle around it. The first image is 480x360, cut 3 by 2 into 160x180 pieces.
 */
public class GameJobsTest {

	@Before
	public void startAGame() throws Exception {
		// restart empties the stored settings, high scores and last game, so each test starts as
		// if on a first launch.
		restart();
		tap(button(stage(), ">Play<"));
		tap(button(stage(), "Play"));
		assertTrue(screen() instanceof GameScreen);
		spread();
	}

	static GameScreen game() {
		return (GameScreen) screen();
	}

	static Board board() {
		return game().stage.getStageBoard();
	}

	static Piece piece(String name) {
		// Piece names are "column-row", from "0-0" to "2-1" for the 3 by 2 cut.
		for (Piece piece : board().getPieces())
			if (piece.getName().equals(name))
				return piece;
		throw new AssertionError("no piece " + name);
	}

	/** Puts the piece's bottom left corner at the stage point. */
	static void place(final String name, final int x, final int y) throws Exception {
		run(new Runnable() {
			public void run() {
				piece(name).setxLocation(x);
				piece(name).setyLocation(y);
			}
		});
	}

	/** Lays the pieces out apart, none near its place beside a neighbour. */
	static void spread() throws Exception {
		for (Piece piece : board().getPieces()) {
			String[] xy = piece.getName().split("-");
			// Columns are 350 apart and rows 300 apart, so 2-1 goes to (800, 380). That leaves
			// gaps of 190 and 120 px between neighbours, far more than the 30 px snapping range.
			place(piece.getName(), 100 + Integer.parseInt(xy[0]) * 350, 80 + Integer.parseInt(xy[1]) * 300);
		}
	}

	/** Where a point of the piece, given from its bottom left corner, is on the screen. */
	static Vector2 onScreen(final String name, final float dx, final float dy) throws Exception {
		return call(new Callable<Vector2>() {
			public Vector2 call() {
				Piece piece = piece(name);
				// Runs on the render thread because it reads the stage's camera.
				return game().stage.stageToScreenCoordinates(new Vector2(piece.getxLocation() + dx, piece.getyLocation() + dy));
			}
		});
	}

	/** Drags the piece by its centre so that its bottom left corner ends at the stage point. */
	static void dragPiece(String name, float x, float y) throws Exception {
		// (80, 90) is the centre of a 160x180 piece. The target adds the same offset, so the
		// piece's corner ends at (x, y).
		Vector2 from = onScreen(name, 80, 90);
		Vector2 to = call(new Callable<Vector2>() {
			public Vector2 call() {
				return game().stage.stageToScreenCoordinates(new Vector2(x + 80, y + 90));
			}
		});
		drag(from.x, from.y, to.x, to.y);
	}

	static boolean joined(String a, String b) {
		return piece(a).getConnectedPieces().contains(piece(b));
	}

	static ImageButton icon(Drawable drawable) {
		for (Actor actor : actors(game().controls))
			if (actor instanceof ImageButton && ((ImageButton) actor).getStyle().imageUp == drawable)
				return (ImageButton) actor;
		throw new AssertionError("no icon");
	}

	static Map<String, Vector2> places() {
		Map<String, Vector2> places = new HashMap<String, Vector2>();
		for (Piece piece : board().getPieces())
			places.put(piece.getName(), new Vector2(piece.getxLocation(), piece.getyLocation()));
		return places;
	}

	/** Puts every piece in its place, then taps each one as a player drops it there. */
	static void solve(final long millis) throws Exception {
		for (Piece piece : board().getPieces()) {
			String[] xy = piece.getName().split("-");
			// The solved layout is anchored at 0-0's corner (300, 450): each column is 160 to the
			// right and each row 180 lower, so 2-1 lands at (620, 270).
			place(piece.getName(), 300 + Integer.parseInt(xy[0]) * 160, 450 - Integer.parseInt(xy[1]) * 180);
		}
		for (Piece piece : board().getPieces().toArray(new Piece[0])) {
			// Stops tapping once the finish dialog owns input, since the game has then seen the
			// puzzle as complete.
			if (Gdx.input.getInputProcessor() == game().done)
				return;
			run(new Runnable() {
				public void run() {
					// The elapsed time is set before every tap, so whichever tap finishes the
					// puzzle records exactly millis.
					game().time = millis;
				}
			});
			Vector2 centre = onScreen(piece.getName(), 80, 90);
			tap(centre.x, centre.y);
		}
	}

	@Test
	public void j6DraggedPiecesSnapJoinAndMoveTogether() throws Exception {
		assertEquals(6, board().getPieces().size());
		// Dropped 10 px right of and 10 px below 1-0's place at (260, 80). That is within 30 px on
		// each axis, so the piece snaps onto the exact spot.
		dragPiece("1-0", 100 + 160 + 10, 80 - 10);
		assertTrue(joined("0-0", "1-0"));
		assertFalse(joined("1-0", "1-1"));
		assertEquals(260, piece("1-0").getxLocation());
		assertEquals(80, piece("1-0").getyLocation());

		// Dragging 0-0 now carries 1-0 along, which stays 160 px to its right.
		dragPiece("0-0", 150, 200);
		assertEquals(150, piece("0-0").getxLocation(), 1);
		assertEquals(200, piece("0-0").getyLocation(), 1);
		assertEquals(piece("0-0").getxLocation() + 160, piece("1-0").getxLocation());
		assertEquals(piece("0-0").getyLocation(), piece("1-0").getyLocation());
		frames(2);
		// One join out of 7 rounds down to 14%.
		assertEquals("Solution: 14%", game().solutionPercentLabel.getText().toString());
		assertTrue(game().timerLabel.getText().toString().matches("Time: \\d\\d:\\d\\d"));

		// the photo, cut to the piece: 40 px in from its left and 45 px down from its top
		Vector2 point = onScreen("0-0", 40, 180 - 45);
		int[] pixel = pixel(point.x, point.y);
		// Expected values come from 40 of 480 px across, giving 21, and 45 of 360 px down, giving
		// 31, each allowed to differ by 12.
		assertEquals(40 * 255 / 480, pixel[0], 12);
		assertEquals(45 * 255 / 360, pixel[1], 12);
		assertEquals(0, pixel[2], 12);
	}

	@Test
	public void j7FinishingKeepsTheBestTimeAndUnlocksTheNextImage() throws Exception {
		// 50000 ms is stored as a best time of 50 s and appears as "00:50" on the category screen.
		solve(50000);
		frames(2);
		assertSame(game().done, Gdx.input.getInputProcessor());
		assertEquals("Congratulations!!! New Record!!!", game().doneCongratulations.getText().toString());
		Highscores highscores = GameSettings.getInstance().getHighscores();
		assertEquals(50, highscores.getBestTime("Steam", "loco1", 3, 2));
		assertTrue(highscores.isSolved("data/jigsaw/Steam/loco1/original.jpg"));
		// A finished game leaves no stored last game.
		assertFalse(GameSettings.getInstance().getLastGameState().exists());
		tap(button(game().done, "Close"));
		assertTrue(screen() instanceof CategoryScreen);
		assertTrue(texts(stage()).contains("00:50"));

		tap(button(stage(), "Play"));
		spread();
		// A slower 80 s finish congratulates the player without a record and keeps the 50 s best.
		solve(80000);
		frames(2);
		assertEquals("Congratulations!!!", game().doneCongratulations.getText().toString());
		assertEquals(50, highscores.getBestTime("Steam", "loco1", 3, 2));

		// a pause after the finish offers nothing to resume
		run(new Runnable() {
			public void run() {
				game.pause();
				game.resume();
			}
		});
		// button throws when nothing matches, so this asserts that the menu shows "----" instead
		// of a resume option.
		button(stage(), "----");
	}

	@Test
	public void j8ReshuffleZoomPanAndTheWholePicture() throws Exception {
		Map<String, Vector2> before = places();
		tap(icon(GameSettings.getInstance().getShuffleIconUp()));
		assertNotEquals(before, places());
		for (Vector2 place : places().values()) {
			// Every shuffled piece lies in x from 400 up to 880 and y from 180 up to 540, a
			// 480x360 area centred on (640, 360).
			assertTrue(place.toString(), place.x >= 640 - 240 && place.x < 640 + 240);
			assertTrue(place.toString(), place.y >= 360 - 180 && place.y < 360 + 180);
		}
		spread();

		float ratio = game().stage.getStageToScreenRatio();
		tap(icon(GameSettings.getInstance().getZoomInIconUp()));
		// Zooming in multiplies the stage-to-screen ratio by 1.1, so the world shows 1280 / ratio
		// stage units across.
		assertEquals(ratio * 1.1f, game().stage.getStageToScreenRatio(), 1e-4);
		assertEquals(1280 / (ratio * 1.1f), game().stage.getViewport().getWorldWidth(), 0.5f);
		// a press on a piece still picks it: it follows the pointer, in stage units
		Vector2 centre = onScreen("1-1", 80, 90);
		drag(centre.x, centre.y, centre.x + 55, centre.y);
		// A 55 px drag on screen moves the piece 55 / ratio stage units from its spread x of 450.
		assertEquals(450 + 55 / (ratio * 1.1f), piece("1-1").getxLocation(), 1.5f);
		tap(icon(GameSettings.getInstance().getZoomOutIconUp()));
		// Zooming out multiplies by 0.9, so one step in and one step out leave 0.99 of the
		// starting ratio.
		assertEquals(ratio * 1.1f * 0.9f, game().stage.getStageToScreenRatio(), 1e-4);

		float zoom = game().stage.getStageToScreenRatio();
		Vector3 camera = game().stage.getCamera().position.cpy();
		// Dragging the background 100 px left moves the camera right by 100 / zoom stage units and
		// leaves y unchanged.
		drag(1200, 650, 1100, 650);
		assertEquals(camera.x + 100 / zoom, game().stage.getCamera().position.x, 1);
		assertEquals(camera.y, game().stage.getCamera().position.y, 1);
		for (int i = 0; i < 3; i++)
			drag(1200, 650, 0, 650);
		assertTrue(Math.abs(game().stage.getCamera().position.x - 640) <= 640);

		tap(icon(GameSettings.getInstance().getShowImageIcon()));
		// The whole-picture view takes over input until its Close button hands input back to the
		// game's multiplexer.
		assertSame(game().showImage, Gdx.input.getInputProcessor());
		tap(button(game().showImage, "Close"));
		assertSame(game().inputMultiplexer, Gdx.input.getInputProcessor());
	}

	@Test
	public void j9ChosenBackgroundIsKept() throws Exception {
		tap(icon(GameSettings.getInstance().getSettingsIconUp()));
		Stage menu = game().menu;
		assertSame(menu, Gdx.input.getInputProcessor());
		Vector2 centre = centre(pane(menu));
		// An 1100 px drag to the left moves the settings pane past its first page, and 60 frames
		// let it settle before the Blue entry is tapped.
		drag(centre.x + 500, centre.y, centre.x - 600, centre.y);
		frames(60);
		tap(named(menu, "Blue"));
		// The same texture instance is expected, since getImage returns the one already loaded for
		// that path.
		assertSame(GameSingleton.getInstance().getImage("data/background/Blue/b1.jpg"), GameSettings.getInstance().getGameBackground());
		tap(button(menu, "Close"));
		assertSame(game().inputMultiplexer, Gdx.input.getInputProcessor());
		long time = game().time;
		frames(10);
		// The game clock runs again once the settings menu closes.
		assertTrue(game().time > time);

		run(new Runnable() {
			public void run() {
				game.pause();
				game.resume();
			}
		});
		// The chosen background survives a pause and resume, which drop and rebuild GameSingleton.
		assertSame(GameSingleton.getInstance().getImage("data/background/Blue/b1.jpg"), GameSettings.getInstance().getGameBackground());
	}

	@Test
	public void j10LeaveAndResumeTheSameGame() throws Exception {
		// Snapshot of the managed meshes, compared after two games have been replaced.
		String meshes = Mesh.getManagedStatus();
		back();
		// The stored game is cleared between the two BACK presses, so the menu reached offers
		// nothing to resume.
		GameSettings.getInstance().getLastGameState().clear();
		back();
		tap(button(stage(), "----"));
		assertTrue(screen() instanceof JigsawMenuScreen);

		tap(button(stage(), ">Play<"));
		tap(button(stage(), "Play"));
		spread();
		dragPiece("1-0", 260, 80);
		run(new Runnable() {
			public void run() {
				// Checked after the resume as 42 whole seconds.
				game().time = 42000;
			}
		});
		Map<String, Vector2> places = places();
		GameScreen left = game();
		// The undo icon leaves for the category screen. BACK there reaches the menu, whose
		// ">Resume<" builds a new game screen with the same places, joins and time.
		tap(icon(GameSettings.getInstance().getUndoIcon()));
		assertTrue(screen() instanceof CategoryScreen);
		back();
		tap(button(stage(), ">Resume<"));
		assertNotSame(left, screen());
		assertEquals(places, places());
		assertTrue(joined("0-0", "1-0"));
		assertFalse(joined("0-0", "0-1"));
		assertEquals(42, game().time / 1000);
		// the two games replaced since released all their batches and stages
		assertEquals(meshes, Mesh.getManagedStatus());
	}

	@Test
	public void j11PauseStoresAndReleasesResumeAndResizeRebuildTheMenu() throws Exception {
		Boolean[] paused = call(new Callable<Boolean[]>() {
			public Boolean[] call() {
				game.pause();
				// Read inside the same task, after pause has stored the game and before resume
				// rebuilds anything.
				LastGameState.GameState stored = new LastGameState().readState();
				// 2-1's spread x is 100 + 2 * 350 = 800, so a match shows that pause stored the
				// live places. A null asset manager shows that pause dropped GameSingleton.
				Boolean[] paused = { stored != null && stored.getLocationsX().get("2-1") == 800,
						GameSingleton.getInstance().getAssetManager() == null };
				game.resume();
				return paused;
			}
		});
		assertEquals(Arrays.asList(true, true), Arrays.asList(paused));
		assertTrue(screen() instanceof JigsawMenuScreen);
		button(stage(), ">Resume<");

		// a game built on another data folder reads it again after a pause
		final String data = new File("target/classes/data").getAbsolutePath() + "/";
		String folder = call(new Callable<String>() {
			public String call() {
				try {
					// Building a MainMenuGame with an absolute file handle, then pausing and
					// resuming the running game, makes the rebuilt dictionary use that folder. The
					// finally block builds a game with null arguments again, so later tests use
					// the default data.
					new MainMenuGame(new MisarexFileHandle(MisarexFileHandle.ABSOLUTE_TYPE, data), null);
					game.pause();
					game.resume();
					return GameSingleton.getInstance().getAssetDictionary().getCategoryDirectory();
				} finally {
					new MainMenuGame(null, null);
				}
			}
		});
		// The category directory is the given folder followed by "jigsaw/".
		assertEquals(data + "jigsaw/", folder);

		com.badlogic.gdx.Screen menu = screen();
		run(new Runnable() {
			public void run() {
				// A resize builds a new menu screen instance. The second resize restores 1280x720
				// for the tests that follow.
				game.resize(1024, 600);
			}
		});
		assertTrue(screen() instanceof JigsawMenuScreen);
		assertNotSame(menu, screen());
		run(new Runnable() {
			public void run() {
				game.resize(1280, 720);
			}
		});
	}
}
