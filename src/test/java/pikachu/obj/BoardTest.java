/*
 * Unit tests for Board, built from small text grids: board() turns rows of characters into the
 * packed int grid Board takes, and cells() builds expected route sets. The tests check several
 * behaviours. findConnection returns the cells between two matching pieces for routes of up to two
 * bends, and null otherwise. distributePieces fills slots in even counts. eatPair empties and
 * slides cells for each EatType and spreads chocolate. Jelly flags and eat listeners are used up.
 * reshuffleBoard creates a pair. Recorder is a BoardListener that accepts and logs each slide.
 */
package pikachu.obj;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

public class BoardTest {
	/**
	 * Kind bits that are OR-ed with a piece id in each grid value; getKindAt results are compared
	 * against them.
	 */
	static final int EMPTY = 0x10000000;
	static final int SLOT = 0x18000000;
	static final int BRICK = 0x08000000;
	static final int ICE = 0x02000000;
	static final int CHOCOLATE = 0x04000000;

	/** '.' empty, 'A'-'Z' a piece of that id (1-26), 'a'-'z' the same piece iced, '@' a chocolate piece, '#' a brick. */
	public static Board board (String... rows) {
		// The width comes from the first row, so a longer later row throws
		// ArrayIndexOutOfBoundsException, and a shorter one leaves its trailing cells zero.
		int[][] grid = new int[rows.length][rows[0].length()];
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length(); c++) {
				char ch = rows[r].charAt(c);
				// Example: 'C' gives id 3, 'c' gives 3 | ICE, and '@' gives id 26 with the
				// CHOCOLATE bit. Any other character goes down the lowercase branch.
				grid[r][c] = ch == '.' ? EMPTY : ch == '#' ? BRICK : ch == '@' ? CHOCOLATE | 26
					: Character.isUpperCase(ch) ? ch - 'A' + 1 : (ch - 'a' + 1) | ICE;
			}
		}
		// The second array is all zeros; the jelly test passes its own flags there instead.
		return new Board(rows.length, rows[0].length(), grid, new int[rows.length][rows[0].length()]);
	}

	/**
	 * Reads the arguments as row, column pairs; an odd count throws on the last index, and
	 * duplicate pairs collapse through Cell equality.
	 */
	static Set<Cell> cells (int... rowCols) {
		Set<Cell> set = new HashSet<Cell>();
		for (int i = 0; i < rowCols.length; i += 2)
			set.add(new Cell(rowCols[i], rowCols[i + 1]));
		return set;
	}

	@Test
	void findConnectionTakesRoutesOfUpToTwoBends () {
		Board straight = board("......", ".A..A.", "......");
		// Only the cells strictly between the two pieces are returned, not the endpoints.
		assertEquals(cells(1, 2, 1, 3), straight.findConnection(new Cell(1, 1), new Cell(1, 4)));

		Board oneBend = board(".....", ".A...", "...A.", ".....");
		Set<Cell> bend = oneBend.findConnection(new Cell(1, 1), new Cell(2, 3));
		// Both L-shaped routes are valid, so either set passes; the message shows the actual
		// result.
		assertTrue(cells(1, 2, 1, 3).equals(bend) || cells(2, 1, 2, 2).equals(bend), "" + bend);

		Board inside = board("......", ".A..B.", "......", ".C..A.", "......");
		// B at (1,4) and C at (3,1) block both one-bend corners, leaving the two-bend route down
		// column 2.
		assertEquals(cells(1, 2, 2, 2, 3, 2, 3, 3), inside.findConnection(new Cell(1, 1), new Cell(3, 4)));

		Board ring = board("......", ".AB.A.", "......");
		// B at (1,2) blocks the straight line, so the route goes through the empty border row 0.
		assertEquals(cells(0, 1, 0, 2, 0, 3, 0, 4), ring.findConnection(new Cell(1, 1), new Cell(1, 4)));
	}

	@Test
	void findConnectionRefusesOtherIdsBlockedRoutesAndIce () {
		// Ids 1 and 2 do not connect, even when adjacent.
		assertNull(board("....", ".AB.", "....").findConnection(new Cell(1, 1), new Cell(1, 2)));
		assertNull(board("#####", "#A#A#", "#####").findConnection(new Cell(1, 1), new Cell(1, 3)));
		// Same id 1, but the iced copy is not matched.
		assertNull(board("....", ".aA.", "....").findConnection(new Cell(1, 1), new Cell(1, 2)));
	}

	@Test
	void distributePiecesFillsEverySlotInPairsKeepingColorAndKind () {
		Cell bomb = new Cell(1, 1);
		Cell iced = new Cell(3, 4);
		int[][] grid = new int[5][6];
		for (int r = 0; r < 5; r++)
			for (int c = 0; c < 6; c++)
				grid[r][c] = r == 0 || r == 4 || c == 0 || c == 5 ? EMPTY : Board.withColor(SLOT, r == 1 && c == 1 ? 3 : 0)
					| (r == 3 && c == 4 ? ICE : 0);
		Board board = new Board(5, 6, grid, new int[5][6]);
		int[] ids = { 4, 9, 17 };
		board.distributePieces(ids, false);

		// Sized 18 so that index 17, the largest id, fits.
		int[] counts = new int[18];
		for (int r = 1; r < 4; r++) {
			for (int c = 1; c < 5; c++) {
				assertTrue(board.isOccupied(r, c));
				counts[board.getIdAt(r, c)]++;
			}
		}
		assertEquals(12, counts[4] + counts[9] + counts[17]);
		for (int id : ids)
			assertEquals(0, counts[id] % 2);
		assertEquals(3, board.getColorAt(bomb.row, bomb.col));
		assertEquals(ICE, board.getKindAt(iced.row, iced.col));
	}

	/** Accepts every move, recording them. */
	static class Recorder implements Board.BoardListener {
		Array<Cell[]> moves = new Array<Cell[]>();
		int slidesDone;

		/**
		 * Stores new Cell objects built from src and dest rather than the arguments; returning
		 * true lets every slide go ahead.
		 */
		public boolean onPathFound (Cell src, Cell dest, Interpolation interpolation) {
			moves.add(new Cell[] { new Cell(src), new Cell(dest) });
			return true;
		}

		public void onSlideDone () {
			slidesDone++;
		}

		/**
		 * The remaining callbacks return false and record nothing.
		 */
		public boolean onStateChanged (Cell cell, int state, boolean clockwise) {
			return false;
		}

		public boolean onAngleChanged (Cell cell, int angle) {
			return false;
		}

		public boolean onColorChanged (Cell cell, int color) {
			return false;
		}

		public boolean onCellUsed (Cell cell) {
			return false;
		}

		public boolean onHint (Cell cell) {
			return false;
		}

		public boolean onCellBroken (Cell cell) {
			return false;
		}
	}

	@Test
	void eatPairEmptiesTheCellsAndSlidesByType () {
		Board classic = board("......", ".ABCA.", "......");
		Recorder recorder = new Recorder();
		classic.addListener(recorder);
		classic.eatPair(new Cell(1, 1), new Cell(1, 4), EatType.Classic);
		assertFalse(classic.isOccupied(1, 1));
		assertFalse(classic.isOccupied(1, 4));
		assertEquals(2, classic.getIdAt(1, 2));
		// Classic leaves neighbours in place and reports no slides.
		assertEquals(0, recorder.moves.size);

		Board down = board("......", ".BCDE.", ".FGHI.", ".AJKA.", "......");
		down.addListener(recorder);
		down.eatPair(new Cell(3, 1), new Cell(3, 4), EatType.Down);
		// Column 1 drops by one: F (6) into (3,1) and B (2) into (2,1), leaving (1,1) empty.
		// Column 4 does the same with I (9) and E (5). K at (3,3) stays put.
		assertEquals(6, down.getIdAt(3, 1));
		assertEquals(2, down.getIdAt(2, 1));
		assertEquals(9, down.getIdAt(3, 4));
		assertEquals(5, down.getIdAt(2, 4));
		assertFalse(down.isOccupied(1, 1));
		assertFalse(down.isOccupied(1, 4));
		assertEquals(11, down.getIdAt(3, 3));
		// The recorder is shared with the Classic board, which added nothing, so these six moves
		// and six completions come from this eat alone.
		assertEquals(6, recorder.moves.size);
		assertEquals(6, recorder.slidesDone);
		// The first move reported is the lower piece, from (2,1) to (3,1).
		assertEquals(new Cell(2, 1), recorder.moves.get(0)[0]);
		assertEquals(new Cell(3, 1), recorder.moves.get(0)[1]);

		// left half slides down, right half slides up
		Board split = board("........", ".B...F..", ".C...A..", ".A...G..", ".D...H..", "........");
		// In column 1, C (3) and B (2) move down one while D (4) below stays. In column 5, G (7)
		// and H (8) move up one, F (6) above stays, and (4,5) empties.
		split.eatPair(new Cell(3, 1), new Cell(2, 5), EatType.VerticalDownTop);
		assertEquals(3, split.getIdAt(3, 1));
		assertFalse(split.isOccupied(1, 1));
		assertEquals(7, split.getIdAt(2, 5));
		assertEquals(8, split.getIdAt(3, 5));
		assertFalse(split.isOccupied(4, 5));
		assertEquals(6, split.getIdAt(1, 5));
		assertEquals(4, split.getIdAt(4, 1));
	}

	@Test
	void diagonalAndHalfModesSlideThePairInTurnAndMarkOnce () {
		// on one diagonal the cell whose line does not reach the other slides first: X ends beyond both
		Board d1Down = board(".....", ".X...", "..A..", "...A.", ".....");
		d1Down.eatPair(new Cell(3, 3), new Cell(2, 2), EatType.D1Down);
		// X, id 24, travels two diagonal steps from (1,1) to (3,3).
		assertEquals(24, d1Down.getIdAt(3, 3));
		assertFalse(d1Down.isOccupied(2, 2) || d1Down.isOccupied(1, 1));
		Board d1Up = board(".....", ".A...", "..A..", "...X.", ".....");
		d1Up.eatPair(new Cell(1, 1), new Cell(2, 2), EatType.D1Up);
		assertEquals(24, d1Up.getIdAt(1, 1));
		assertFalse(d1Up.isOccupied(2, 2) || d1Up.isOccupied(3, 3));
		Board rightHalf = board("........", "....X...", ".....A..", "......A.", "........");
		// On this 8-wide board the pair lies in the right half, and X ends at the far end of the
		// diagonal, as with D1Down above.
		rightHalf.eatPair(new Cell(3, 6), new Cell(2, 5), EatType.VerticalDown1Down);
		assertEquals(24, rightHalf.getIdAt(3, 6));
		Board leftHalf = board("........", ".A......", "..A.....", "...X....", "........");
		// Here the pair lies in the left half, and X ends at (1,1), as with D1Up above.
		leftHalf.eatPair(new Cell(1, 1), new Cell(2, 2), EatType.Vertical1UpUp);
		assertEquals(24, leftHalf.getIdAt(1, 1));

		// a half mode hands the pair on to the mode of its half, and the chocolate still spreads once
		Board chocolate = board("........", ".A......", "..A...B.", ".....B@.", "........");
		chocolate.eatPair(new Cell(1, 1), new Cell(2, 2), EatType.Vertical1DownDown);
		int spread = 0;
		for (int r = 0; r < 5; r++)
			for (int c = 0; c < 8; c++)
				spread += chocolate.getKindAt(r, c) == CHOCOLATE ? 1 : 0;
		// There is one chocolate cell before the eat and two after, so it spread to exactly one
		// more cell.
		assertEquals(2, spread);
	}

	@Test
	void eatingSideOneJellyClearsItAndDropsItsListener () {
		int[][] grid = { { EMPTY, EMPTY, EMPTY, EMPTY }, { EMPTY, 1, 1, EMPTY }, { EMPTY, 2, 2, EMPTY }, { EMPTY, EMPTY, EMPTY, EMPTY } };
		int[][] flags = new int[4][4];
		// Cells with a nonzero flag count as jelly, giving 3 here; (2,2) holds 2 rather than 1.
		flags[1][1] = 1;
		flags[2][1] = 1;
		flags[2][2] = 2;
		Board board = new Board(4, 4, grid, flags);
		final int[] asked = new int[1];
		final Cell jelly = new Cell(1, 1);
		board.addEatListener(new Board.EatListener() {
			public boolean accepts (Cell cell) {
				asked[0]++;
				return cell.equals(jelly);
			}

			public boolean isOrigin (Cell cell) {
				return cell.equals(jelly);
			}
		});
		assertEquals(3, board.countJellyCells());
		board.eatPair(new Cell(1, 1), new Cell(1, 2), EatType.Classic);
		// Eating the row-1 pair clears the jelly at (1,1) and asks the listener once, and the
		// listener accepts it.
		assertEquals(2, board.countJellyCells());
		assertEquals(1, asked[0]);
		board.eatPair(new Cell(2, 1), new Cell(2, 2), EatType.Classic);
		// (2,1) clears but (2,2) still counts. asked stays 1, so the listener is not consulted
		// again after accepting.
		assertEquals(1, board.countJellyCells());
		assertEquals(1, asked[0]);
	}

	@Test
	void reshuffleBoardMakesAPairAndLeavesBombsInPlace () {
		Board board = board("......", ".AB.E.", ".BA...", "......");
		board.setColorAt(new Cell(1, 4), 7);
		// The two A and two B pieces block each other's corners and every two-bend route, and E
		// has no twin, so there is no pair.
		assertFalse(board.hasPair());
		assertTrue(board.reshuffleBoard());
		assertTrue(board.hasPair());
		// The colored piece keeps both its id and its color at the same cell.
		assertEquals(5, board.getIdAt(1, 4));
		assertEquals(7, board.getColorAt(1, 4));
	}
}
