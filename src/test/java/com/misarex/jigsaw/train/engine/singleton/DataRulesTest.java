/*
 * Checks the game's data rules directly on its data classes, without tapping through screens. It
 * covers the asset descriptor under testdata/, the parsing of offcent lines, the key format and
 * storage of best times and solved images, and saving and clearing the last game. Each test first
 * calls GameDriver.restart(), so the stores begin empty, as the null and "--:--" results expect.
 */
package com.misarex.jigsaw.train.engine.singleton;

import com.misarex.jigsaw.train.engine.board.assetdata.OffCentInfo;
import com.misarex.jigsaw.train.engine.screen.GameDriver;
import com.misarex.jigsaw.train.engine.singleton.asset.ImageAsset;
import com.misarex.jigsaw.train.engine.singleton.asset.ResolutionAsset;
import com.misarex.jigsaw.train.engine.utils.MisarexFileHandle;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The rules of the game's data: the descriptors, the pieces' offcent lines, best times and the
 * stored game.
 */
public class DataRulesTest {

	@Before
	public void startFresh() throws Exception {
		GameDriver.restart();
	}

	/**
	 * Keeps list order, so comparing these names also checks how the resolutions are ordered.
	 */
	private static List<String> names(List<ResolutionAsset> resolutions) {
		List<String> names = new ArrayList<String>();
		for (ResolutionAsset resolution : resolutions)
			names.add(resolution.getName());
		return names;
	}

	@Test
	public void descriptorListsCategoriesImagesAndGridsByArea() {
		AssetDictionary dictionary = new AssetDictionary(new MisarexFileHandle(MisarexFileHandle.INTERNAL_TYPE, "testdata/"));
		assertEquals(2, dictionary.getCategories().size());
		assertEquals("Steam", dictionary.getCategories().get(0).getName());
		ImageAsset tram = dictionary.getCategoryAssetByName("Electric").getImages().get(0);
		assertSame(tram, dictionary.getImageAssetByPath("testdata/jigsaw/Electric/tram1"));
		assertEquals("testdata/jigsaw/Electric/tram1/original.jpg", tram.getOriginalPath());
		// Grids come in order of piece count: 3_2 (6) before 4_3 (12), and for the tram 2_2 (4),
		// 3_2 (6), then 5_4 (20).
		assertEquals(Arrays.asList("3_2", "4_3"), names(dictionary.getImageAssetByPath("testdata/jigsaw/Steam/loco1").getResolutions()));
		assertEquals(Arrays.asList("2_2", "3_2", "5_4"), names(tram.getResolutions()));
		assertEquals("testdata/background/Green", dictionary.getBackgroundAssetByName("Green").getBasePath());
	}

	@Test
	public void offcentLinesParseOnlyInTheirFullForm() {
		OffCentInfo info = new OffCentInfo("1-0 : 160:0;240:90;0-0:2-0:1-1");
		assertTrue(info.isParsed());
		assertEquals("1-0", info.getName());
		assertEquals(Arrays.asList(160f, 0f, 240f, 90f), Arrays.asList(info.getxOffset(), info.getyOffset(), info.getxCenter(), info.getyCenter()));
		// Each bad line lacks one part of the full form: the " : " after the name, the third
		// ;-separated section, the y of the offset, the y of the centre, or everything.
		for (String bad : new String[] { "1-0 160:0;240:90;0-0", "1-0 : 160:0;240:90", "1-0 : 160;240:90;0-0", "1-0 : 160:0;240;0-0", "" })
			assertFalse(bad, new OffCentInfo(bad).isParsed());
	}

	@Test
	public void bestTimesAreKeyedByImageAndGridAndShownAsMinutes() {
		// The key holds the category, the name and the horizontal and vertical piece counts, each
		// followed by "-M_M-"; 125 seconds formats as 02:05.
		Highscores.HSEntry entry = Highscores.HSEntry.decode("Trains-M_M-Loco-M_M-4-M_M-3-M_M-", 125);
		assertEquals(Arrays.asList("Trains", "Loco", 4, 3, "02:05"), Arrays.<Object>asList(entry.getCategory(), entry.getName(),
				entry.getPiecesHorizontally(), entry.getPiecesVertically(), entry.getTimeFormatted()));
		assertEquals("Trains-M_M-Loco-M_M-4-M_M-3-M_M-", entry.getKey());
		// A key cut short decodes to null rather than to a partial entry.
		assertNull(Highscores.HSEntry.decode("Trains-M_M-Loco", 1));

		Highscores highscores = GameSettings.getInstance().getHighscores();
		assertEquals("--:--", highscores.getBestTimeString("Steam", "loco1", 3, 2));
		assertEquals(-1, highscores.getBestTime("Steam", "loco1", 3, 2));
		// 3725 seconds is 3600 + 125, and the reread string is "02:05", so the shown form keeps
		// only the minutes and seconds left after whole hours.
		highscores.setBestTime("Steam", "loco1", 3, 2, 3725);
		highscores.setSolved("data/jigsaw/Steam/loco1/original.jpg");
		// A new instance sees the stored time and the solved path, so both are persisted rather
		// than held in one instance; the 4x3 grid stays -1 because times are keyed per grid.
		Highscores reread = new Highscores();
		assertEquals("02:05", reread.getBestTimeString("Steam", "loco1", 3, 2));
		assertEquals(-1, reread.getBestTime("Steam", "loco1", 4, 3));
		assertTrue(reread.isSolved("data/jigsaw/Steam/loco1/original.jpg"));
		assertFalse(reread.isSolved("data/jigsaw/Steam/loco2/original.jpg"));
	}

	@Test
	public void storedGameIsReadBackWholeAndCleared() {
		LastGameState store = new LastGameState();
		assertNull(store.readState());
		LastGameState.GameState game = new LastGameState.GameState();
		game.setImagePath("data/jigsaw/Steam/loco1");
		game.setElementsWidth(3);
		game.setElementsHeight(2);
		game.setGameTime(42000);
		game.getLocationsX().put("0-0", 10);
		game.getLocationsY().put("0-0", 20);
		game.getConnections().add("0-0_1-0");
		store.storeState(game);
		LastGameState.GameState read = store.readState();
		// The time is set from an int literal but must come back equal to the long 42000L;
		// connections come back as a set.
		assertEquals(Arrays.<Object>asList("data/jigsaw/Steam/loco1", 3, 2, 42000L, 10, 20, Collections.singleton("0-0_1-0")),
				Arrays.<Object>asList(read.getImagePath(), read.getElementsWidth(), read.getElementsHeight(), read.getGameTime(),
						read.getLocationsX().get("0-0"), read.getLocationsY().get("0-0"), read.getConnections()));

		// Storing again with no connections must replace the stored set rather than merge with it.
		game.getConnections().clear();
		store.storeState(game);
		assertTrue(store.readState().getConnections().isEmpty());
		store.clear();
		assertFalse(store.exists());
		assertNull(store.readState());
	}
}
