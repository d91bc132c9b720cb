/*
 * Walks the running game through its menu screens by tapping, dragging and pressing back with the
 * statically imported GameDriver helpers. After each step it checks which screen class is current,
 * which texts the stage shows and what GameSettings holds. Deeper screens are reached only through
 * the taps before them, so the order of steps within a test matters.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misarex.jigsaw.train.engine.screen.pagedpane.PagedScrollPane;
import com.misarex.jigsaw.train.engine.singleton.GameSettings;
import com.misarex.jigsaw.train.engine.singleton.KeyDictionary;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static com.misarex.jigsaw.train.engine.screen.GameDriver.*;
import static org.junit.Assert.*;

/**
 * J1 to J5: the main menu, About, the puzzle setup, and the choice of a category and an image.
 */
public class MenuJobsTest {

	/**
	 * Runs before every test so that none inherits the screen, selections or solved images left by
	 * another; j5 relies on this, since it expects the second image to start locked.
	 */
	@Before
	public void startFresh() throws Exception {
		restart();
	}

	@Test
	public void j1StartShowsTheMainMenu() throws Exception {
		assertTrue(screen() instanceof JigsawMenuScreen);
		assertTrue(texts(stage()).contains(KeyDictionary.GAME_TITLE));
		button(stage(), ">Play<");
		button(stage(), ">About<");
		button(stage(), "----");
	}

	@Test
	public void j2AboutAndBack() throws Exception {
		tap(button(stage(), ">About<"));
		assertTrue(screen() instanceof AboutScreen);
		assertTrue(texts(stage()).containsAll(java.util.Arrays.asList("Credits:", "Author:", "Version 1.0.0")));
		back();
		assertTrue(screen() instanceof JigsawMenuScreen);
	}

	@Test
	public void j3SetupShowsTheImageItsPiecesAndBestTime() throws Exception {
		tap(button(stage(), ">Play<"));
		assertTrue(screen() instanceof CategoryScreen);
		List<String> texts = texts(stage());
		// The whole text list is the failure message, so a miss shows everything on the stage;
		// "--:--" is the best time of an image never solved.
		assertTrue(texts.toString(), texts.contains("3:2") && texts.contains("--:--"));
		assertEquals("data/jigsaw/Steam/loco1", GameSettings.getInstance().getCurrentImage());
		back();
		assertTrue(screen() instanceof JigsawMenuScreen);
	}

	@Test
	public void j4ChooseACategoryOnItsPage() throws Exception {
		tap(button(stage(), ">Play<"));
		tap(named(stage(), "kkk"));
		assertTrue(screen() instanceof CategorySelectScreen);
		// the menu background stays under the pane
		assertArrayEquals(new int[] { 0x1E, 0x2D, 0x46 }, pixel(20, 700));
		assertTrue(texts(stage()).containsAll(java.util.Arrays.asList("Steam", "Electric")));
		final PagedScrollPane pane = pane(stage());
		// A leftward swipe of 1100 pixels, wider than one page, followed by 60 frames so the pane
		// has time to stop before its positions are read.
		drag(1200, 360, 100, 360);
		frames(60);
		assertTrue(pane.getMaxX() > 0);
		assertEquals(pane.getMaxX(), pane.getScrollX(), 0.5f);
		assertEquals(pane.getScrollX(), pane.getVisualScrollX(), 0.5f);
		tap(named(stage(), "Electric"));
		assertTrue(screen() instanceof ImageSelectScreen);
		assertEquals("Electric", GameSettings.getInstance().getSelectedCategoryName());
		back();
		assertTrue(screen() instanceof CategorySelectScreen);
		back();
		assertTrue(screen() instanceof CategoryScreen);
	}

	@Test
	public void j5ImagesUnlockOneByOne() throws Exception {
		tap(button(stage(), ">Play<"));
		tap(named(stage(), "kkk"));
		tap(named(stage(), "Steam"));
		assertTrue(screen() instanceof ImageSelectScreen);
		assertTrue(texts(stage()).containsAll(java.util.Arrays.asList("1.", "2.")));
		// The loop keeps the last actor whose level is 2; if there is none, second stays null and
		// the next line fails.
		ImageSelectScreen.AImage second = null;
		for (Actor actor : actors(stage()))
			if (actor instanceof ImageSelectScreen.AImage && ((ImageSelectScreen.AImage) actor).level == 2)
				second = (ImageSelectScreen.AImage) actor;
		assertFalse(second.available);
		tap(second);
		assertTrue(screen() instanceof ImageSelectScreen);
		assertEquals("data/jigsaw/Steam/loco1", GameSettings.getInstance().getCurrentImage());

		// Marking the first image solved should unlock the second; the category is left and
		// entered again so the list is shown anew.
		GameSettings.getInstance().getHighscores().setSolved("data/jigsaw/Steam/loco1/original.jpg");
		back();
		tap(named(stage(), "Steam"));
		// second is the actor found before leaving, so this passes only if that same actor now
		// reports itself available.
		assertTrue(second.available);
		tap(second);
		assertTrue(screen() instanceof CategoryScreen);
		assertEquals("data/jigsaw/Steam/loco2", GameSettings.getInstance().getCurrentImage());
	}
}
