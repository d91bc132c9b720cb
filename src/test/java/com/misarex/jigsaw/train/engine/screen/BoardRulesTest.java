/*
 * Board-rule tests that reuse GameJobsTest's setup and helpers. Each test starts a fresh game with
 * the pieces spread out, places pieces at stage points, and asks the dropped piece to connect on
 * the render thread. The tests check the snapping distance, group moves, connection ids and
 * counts, and the solution percentage.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.misarex.jigsaw.train.engine.board.elements.Piece;
import com.misarex.jigsaw.train.engine.board.elements.PieceConnection;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static com.misarex.jigsaw.train.engine.screen.GameDriver.*;
import static com.misarex.jigsaw.train.engine.screen.GameJobsTest.*;
import static org.junit.Assert.*;

/**
 * The board's rules on a live 3 by 2 board of 160x180 pieces, laid out apart: 0-0 at (100, 80),
 * 1-0 at (450, 80), 0-1 at (100, 380) and so on. Stage y grows upwards.
 */
public class BoardRulesTest {

	@Before
	public void startAGame() throws Exception {
		// Runs GameJobsTest's @Before steps on a throwaway instance: restart, play the first
		// image, and spread the pieces.
		new GameJobsTest().startAGame();
	}

	/** Drops the piece at the point and says which neighbour, if any, it joined. */
	private static Piece dropAt(final String name, final int x, final int y) throws Exception {
		place(name, x, y);
		// connectToNeighbours goes through call so it runs on the render thread. It returns the
		// neighbour joined, or null.
		return call(new Callable<Piece>() {
			public Piece call() {
				return piece(name).connectToNeighbours();
			}
		});
	}

	@Test
	public void aPieceSnapsOnlyWithin30PixelsOfItsPlaceOnBothAxes() throws Exception {
		// 1-0's place beside 0-0 at (100, 80) is (100 + 160, 80) = (260, 80). Being 31 px off on
		// one axis fails, even when the other axis is exact.
		assertNull(dropAt("1-0", 260 + 31, 80));
		assertNull(dropAt("1-0", 260, 80 - 31));
		assertFalse(joined("0-0", "1-0"));
		// Being 29 px off on both axes at once still joins, although the diagonal is about 41 px,
		// so each axis is checked on its own rather than by distance.
		assertSame(piece("0-0"), dropAt("1-0", 260 + 29, 80 - 29));
		assertTrue(joined("0-0", "1-0"));
	}

	@Test
	public void joinedPiecesMoveAsOneGroup() throws Exception {
		dropAt("1-0", 260, 80);
		// 1-1 belongs below 1-0, and stage y grows upwards, so its place next to 1-0 at (260, 80)
		// is (260, 80 - 180) = (260, -100).
		dropAt("1-1", 260, 80 - 180);
		run(new Runnable() {
			public void run() {
				// Moving 0-0 to (500, 300) carries its group along. 1-0 keeps its 160 px offset at
				// (660, 300), and 1-1 ends at (660, 120). 2-0 was never joined, so it stays at its
				// spread x of 100 + 2 * 350 = 800.
				piece("0-0").setLocation(500, 300, 0, 0);
			}
		});
		assertEquals(new HashSet<Piece>(Arrays.asList(piece("0-0"), piece("1-0"), piece("1-1"))), piece("0-0").getConnectedPieces());
		assertEquals(660, piece("1-0").getxLocation());
		assertEquals(300, piece("1-0").getyLocation());
		assertEquals(660, piece("1-1").getxLocation());
		assertEquals(120, piece("1-1").getyLocation());
		assertEquals(800, piece("2-0").getxLocation());
	}

	@Test
	public void eachJoinIsOneConnectionSharedByBothPieces() throws Exception {
		// A 3 by 2 grid has 2 side-by-side joins in each of its 2 rows and 3 vertical joins: 4 + 3
		// = 7.
		assertEquals(7, board().getConnections().size());
		PieceConnection join = new PieceConnection(piece("0-0"), piece("1-0"));
		assertEquals(join.getId(), new PieceConnection(piece("1-0"), piece("0-0")).getId());
		assertNotEquals(join.getId(), new PieceConnection(piece("0-0"), piece("0-1")).getId());
		assertSame(piece("1-0"), join.getOther(piece("0-0")));
		assertSame(piece("0-0"), join.getOther(piece("1-0")));
	}

	@Test
	public void solutionPercentageCountsJoinsRoundedDown() throws Exception {
		String[] percentages = call(new Callable<String[]>() {
			public String[] call() {
				String none = board().getSolutionPercentage();
				PieceConnection[] joins = board().getConnections().toArray(new PieceConnection[0]);
				// One join set out of 7 is 100 / 7 = 14.28, which shows as 14. All 7 set give 100,
				// and isAllConnected returns true.
				joins[0].setConnected(true);
				String one = board().getSolutionPercentage();
				for (PieceConnection join : joins)
					join.setConnected(true);
				String all = board().getSolutionPercentage() + board().isAllConnected();
				for (PieceConnection join : joins)
					join.setConnected(false);
				return new String[] { none, one, all };
			}
		});
		assertEquals(Arrays.asList("0", "14", "100true"), Arrays.asList(percentages));
	}
}
