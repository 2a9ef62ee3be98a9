/*
 * Keeps a rows × cols grid of packed ints, one per cell, plus a copied side layout, and runs a
 * pair-matching board on them. Two cells match when they share an id and findConnection finds a
 * route through empty cells with at most two bends. It tries a straight line, then one bend, then
 * two bends inside the pair's span, then two bends out past them. eatPair empties a matched pair,
 * updates the kind bits of nearby cells and picks slide lines through animateEdge, which rotates
 * grid values with slideCells. distributePieces must run before placeCellPair because it sets the
 * id pool placeCellPair draws from, and reshuffleBoard tries to rearrange pieces so a connected
 * pair exists. Grid changes are reported to the registered BoardListeners, and each notify method
 * stops at the first listener that returns true.
 */
package pikachu.obj;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Game board. Each grid cell packs id, color, angle, markers, flag and link state into one int.
 * sides holds a fixed side layout copied at construction.
 */
public class Board {

	/*******************************************************************
	 * Fields
	 ******************************************************************/

	public interface BoardListener {

		/**
		 * Each boolean callback works as a claim: the matching notify method stops offering the
		 * event to further listeners as soon as one returns true.
		 */
		boolean onStateChanged (Cell cell, int state, boolean clockwise);

		/**
		 * Called through findMatchingListener with the cell a value is taken from and the cell it
		 * is written to; the first listener returning true is collected and later gets
		 * onSlideDone.
		 */
		boolean onPathFound (Cell src, Cell dest, Interpolation interpolation);

		boolean onAngleChanged (Cell cell, int angle);

		boolean onColorChanged (Cell cell, int color);

		/**
		 * eatPair reaches this through notifyCellUsed when it gives a random neighbouring piece
		 * the kind 0x04000000.
		 */
		boolean onCellUsed (Cell cell);

		/**
		 * showHint calls this once for each of the two cells of the pair it found.
		 */
		boolean onHint (Cell cell);

		/**
		 * slideCells and reshuffleBoard call this after all their grid writes, once per collected
		 * entry, so a listener that claimed several moves hears it several times.
		 */
		void onSlideDone ();

		/**
		 * eatPair reports each neighbour whose kind 0x02000000 or 0x04000000 it has just cleared
		 * back to 0.
		 */
		boolean onCellBroken (Cell cell);
	}

	/**
	 * eatPair asks accepts, through findTargetListener, about eaten cells whose side is one, and
	 * unregisters the listener it finds.
	 */
	public interface EatListener {

		boolean accepts (Cell cell);

		boolean isOrigin (Cell cell);
	}

	/**
	 * Grid height including the outer ring: most scans use rows 1 to rows − 2, while the corner
	 * route search may also run through row 0 and row rows − 1.
	 */
	private int rows;
	private int cols;

	/**
	 * Id pool set by distributePieces and sampled by placeCellPair, so distributePieces must run
	 * first and must be given a non-empty array.
	 */
	private int[] pieceIds;

	/**
	 * For each id, the flat positions row × cols + col that distributePieces gave it; on 10
	 * columns, row 2 col 3 is 23.
	 */
	private HashMap<Integer, ArrayList<Integer>> positionsById;
	/**
	 * A HashSet keeps no registration order, so when several listeners would claim an event, which
	 * one gets it is not fixed.
	 */
	HashSet<BoardListener> listeners = new HashSet<Board.BoardListener>();
	HashSet<EatListener> eatListeners = new HashSet<Board.EatListener>();

	/**
	 * Packed cell values: id in bits 0-7, color in 8-15, angle in 16-24, kind in 25-26, flag in
	 * 27-29 and link state in 30-31, read and written through the static get*, has* and with*
	 * helpers.
	 */
	private int[][] grid;
	private int[][] sides;
	/**
	 * Cells whose side value was non-zero at construction; eatPair drops side-one cells as they
	 * are eaten, and countJellyCells reports what is left.
	 */
	private Array<Cell> jellyCells;

	/**
	 * One generator drives placement, distribution, spreading of kind 0x04000000 and reshuffling,
	 * so results differ from run to run.
	 */
	private Random random;

	/*******************************************************************
	 * Methods
	 ******************************************************************/

	public Board (int rows, int cols, int[][] grid, int sides[][]) {

		setRows(rows);
		setCols(cols);

		// Copying element by element keeps the board apart from the caller's arrays; both arrays
		// must be at least rows × cols, and extra entries are ignored.
		this.grid = new int[rows][cols];
		this.sides = new int[rows][cols];

		jellyCells = new Array<Cell>();

		for (int m = 0; m < rows; m++) {
			for (int n = 0; n < cols; n++) {
				this.grid[m][n] = grid[m][n];
				this.sides[m][n] = sides[m][n];

				// Tested on the sides argument: any value whose low two bits are not zero, side
				// one or two included, puts the cell into jellyCells.
				if (!isSideNone(sides[m][n]))
					jellyCells.add(new Cell(m, n));
			}
		}

		random = new Random();
	}

	public void doNothing () {

	}

	/**
	 * Rotates the values along a line of cells by one step with wrap-around. With direction false
	 * each cell takes its successor's value and the last takes the first's; with direction true
	 * each takes its predecessor's and the first takes the last's. Blocked cells are taken out of
	 * the line first, so values jump over them and they never move.
	 */
	public void slideCells (Array<Cell> cells, boolean direction, Interpolation interpolation) {

		// Holds the board lock for the whole rotation; placeCellPair takes the same lock, so a
		// placement and a slide never interleave.
		synchronized (this) {

			if (cells.size == 0)
				return;

			// filter fix cells
			Array<Cell> filtered = new Array<Cell>();
			// The filtered list keeps the caller's own Cell objects, whose value fields are
			// overwritten below.
			for (Cell cell : cells) {
				if (isBlocked(cell.row, cell.col) == false) {
					filtered.add(cell);
				}
			}

			cells = filtered;

			Array<BoardListener> listeners = new Array<BoardListener>();
			BoardListener listener;

			// Example with values A, B, C along the line: this branch leaves B, C, A. The appended
			// copy of the first cell lets the last cell pick up the first's old value.
			if (direction == false) {

				// slide toward first
				cells.add(new Cell(cells.first()));
				// Every value is read before any write, so each write uses the value from before
				// the slide and nothing cascades along the line.
				for (Cell cell : cells) {
					cell.value = grid[cell.row][cell.col];
				}

				for (int k = 0; k < cells.size - 1; k++) {

					Cell src = cells.get(k);
					Cell dest = cells.get(k + 1);

					// ignore if both are empty cells
					if (hasFlag(src.value, 268435456) && hasFlag(dest.value, 268435456)) {
						// Moving an empty value onto an empty cell is skipped together with its
						// listener call, so no animation is requested for it.
						continue;
					}

					grid[src.row][src.col] = dest.value;

					// Arguments go as (from, to): the value read from dest is the one just written
					// into src.
					listener = findMatchingListener(dest, src, interpolation);
					if (listener != null)
						listeners.add(listener);
				}

			} else {

				// slide toward last;
				cells.insert(0, new Cell(cells.peek()));
				// Here a copy of the last cell was inserted at the front, so A, B, C becomes C, A,
				// B; values are again all read before writing.
				for (Cell cell : cells) {
					cell.value = grid[cell.row][cell.col];
				}

				for (int k = cells.size - 1; k > 0; k--) {
					Cell src = cells.get(k);
					Cell dest = cells.get(k - 1);

					// ignore if both are empty cells
					if (hasFlag(src.value, 268435456) && hasFlag(dest.value, 268435456)) {
						continue;
					}

					grid[src.row][src.col] = dest.value;
					listener = findMatchingListener(dest, src, interpolation);
					if (listener != null)
						listeners.add(listener);
				}

			}

			// Runs only after every write, so listeners see the finished grid.
			for (BoardListener li : listeners) {
				li.onSlideDone();
			}

		}
	}

	/**
	 * Id field, bits 0-7; on a brick or empty cell from createEmptyCell it is 0.
	 */
	public static int getId (int i) {

		return i & 0xff;
	}

	/**
	 * Color field, bits 8-15, shifted down to 0-255; 0 means no color to isColored,
	 * findColorlessCells and reshuffleBoard.
	 */
	public static int getColor (int i) {

		return (i & 0xff00) >> 8;
	}
	
	/**
	 * Angle field, bits 16-24: nine bits hold 0 to 511, enough for the 0 to 359 that the random
	 * angles use.
	 */
	public static int getAngle (int i) {

		return (i & 0x01ff0000) >> 16;
	}

	/**
	 * Reads the low two bits. Only values from the sides array are tested with it; in grid values
	 * those bits belong to the id.
	 */
	public static int getSide (int i) {

		return i & 0x3;
	}

	/**
	 * Returns the kind bits in place, not shifted, so results are 0, 0x02000000, 0x04000000 or
	 * 0x06000000 and must be compared with those values.
	 */
	public static int getKind (int i) {

		return i & 0x6000000;
	}

	/*******************************************************************
	 * Utilities
	 ******************************************************************/
	public Array<Cell> findEmptyCells () {

		Array<Cell> cells = new Array<Cell>();
		// Like the other find*Cells scans, this covers rows and columns 1 to size − 2 and leaves
		// the outer ring out.
		for (int row = 1; row < getRows() - 1; row++) {
			for (int col = 1; col < getCols() - 1; col++) {
				if (hasFlag(grid[row][col], 268435456)) {
					cells.add(new Cell(row, col));
				}
			}
		}

		return cells;
	}

	/**
	 * Returns the top two bits in place, so with bit 31 set the result is negative.
	 */
	public static int getLinkState (int i) {

		return i & 0xc0000000;
	}

	public static boolean isSideOne (int i) {

		return getSide(i) == 1;
	}

	public static boolean isSideTwo (int i) {

		return getSide(i) == 2;
	}

	public static boolean isSideNone (int i) {

		return getSide(i) == 0;
	}

	/**
	 * True only when exactly one of the two top bits is set: 0x40000000 and Integer.MIN_VALUE
	 * pass, 0 and 0xc0000000 do not.
	 */
	public static boolean isLinked (int i) {

		int a = i & 0xc0000000;

		return (a == 1073741824 || a == Integer.MIN_VALUE);
	}

	/**
	 * Compares bits 25-26 (0x06000000), the field withKind writes. It is 0 for a normal piece.
	 */
	public static boolean hasKind (int i, int a) {

		return (i & 0x6000000) == a;
	}

	/**
	 * Compares the whole three-bit field, so flags are exact codes, not bit sets: hasFlag(x, 0)
	 * holds only when all three bits are clear, and a cell with 0x18000000 matches neither
	 * 0x08000000 nor 0x10000000.
	 */
	public static boolean hasFlag (int i, int flag) {

		return (i & 0x38000000) == flag;
	}

	/**
	 * Keeps the upper 24 bits; id is ORed in unmasked, so a value above 255 would change the color
	 * bits as well.
	 */
	public static int withId (int i, int id) {

		int a = i & 0xffffff00;
		return a | id;
	}

	/**
	 * 0xfe00ffff clears exactly the nine angle bits; an angle above 511 would spill into the kind
	 * bits.
	 */
	public static int withAngle (int i, int angle) {

		int a = i & 0xfe00ffff;
		a = a | (angle << 16);
		return a;
	}

	/**
	 * As with withId, color is not masked and must stay within 0-255 to leave the angle untouched.
	 */
	public static int withColor (int i, int color) {

		int a = i & 0xffff00ff;
		a = a | (color << 8);
		return a;
	}

	/**
	 * This clears bits 25-26 (0x06000000), the field getKind and hasKind read, then ORs kind in
	 * unchanged. Callers pass 0, 0x02000000 or 0x04000000, so withKind(x, 0) just clears that
	 * field.
	 */
	public static int withKind (int i, int kind) {

		int a = i & 0xf9ffffff;
		a = a | kind;
		return a;
	}

	/**
	 * This replaces bits 27-29 (0x38000000), the field hasFlag compares. withFlag(0, 0x10000000)
	 * gives 0x10000000.
	 */
	public static int withFlag (int i, int flag) {

		int a = i & 0xc7ffffff;
		a = a | flag;
		return a;
	}

	/**
	 * Keeps the low 30 bits and ORs state in as is, so state must already sit in the top bits, as
	 * the 0x40000000 and Integer.MIN_VALUE from setCellState do.
	 */
	public static int withLinkState (int i, int state) {

		int a = i & 0x3fffffff;
		a = a | state;
		return a;
	}

	/**
	 * Every field but the flag stays zero, id included, since each with* call starts from 0.
	 */
	public static int createEmptyCell () {

		int a = withFlag(0, 268435456);
		a = withColor(a, 0);
		a = withAngle(a, 0);
		a = withKind(a, 0);
		a = withLinkState(a, 0);
		return a;
	}

	public int getKindAt (int row, int col) {

		return getKind(grid[row][col]);
	}

	public int getIdAt (int row, int col) {

		return getId(grid[row][col]);
	}

	public int countJellyCells () {

		return jellyCells.size;
	}

	/**
	 * Occupied interior cells whose color field is 0.
	 */
	public Array<Cell> findColorlessCells () {

		Array<Cell> cells = new Array<Cell>();
		for (int row = 1; row < getRows() - 1; row++) {
			for (int col = 1; col < getCols() - 1; col++) {
				if (isOccupied(row, col) && getColor(grid[row][col]) == 0) {
					cells.add(new Cell(row, col));
				}
			}
		}

		return cells;
	}

	/**
	 * Occupied interior cells that isLinked rejects, which includes cells with both top bits set.
	 */
	public Array<Cell> findUnlinkedCells () {

		Array<Cell> cells = new Array<Cell>();
		for (int row = 1; row < getRows() - 1; row++) {
			for (int col = 1; col < getCols() - 1; col++) {
				if (isOccupied(row, col) && !isLinked(grid[row][col])) {
					cells.add(new Cell(row, col));
				}
			}
		}

		return cells;
	}

	public int getAngleAt (int row, int col) {

		return getAngle(grid[row][col]);
	}

	public int getRows () {

		return rows;
	}

	public int getLinkStateAt (int row, int col) {

		return getLinkState(grid[row][col]);
	}

	/**
	 * Notifies both cells of the pair findMatchingPair returns; false means no pair was found and
	 * no listener was called.
	 */
	public boolean showHint () {

		boolean result = false;
		Cell[] pair = findMatchingPair();
		if (pair != null) {
			notifyHint(pair[0]);
			result = true;

			notifyHint(pair[1]);
		}

		return result;
	}

	/**
	 * Candidates are occupied kind 0 cells over the whole grid, ring included, and each
	 * candidate's value field holds its id alone, not the packed int. The first connected pair
	 * found is returned as { src, dest }, or null when none exists.
	 */
	public Cell[] findMatchingPair () {

		Array<Cell> mayMatch = new Array<Cell>();
		for (int row = 0; row < getRows(); row++) {
			for (int col = 0; col < getCols(); col++) {
				if (hasFlag(grid[row][col], 0) && hasKind(grid[row][col], 0)) {
					Cell cell = new Cell(row, col);
					cell.value = getIdAt(row, col);

					mayMatch.add(cell);
				}
			}
		}

		// Each round removes the head candidate and tests it against every later one, so each
		// unordered pair is tried once and no cell is paired with itself.
		while (mayMatch.size > 0) {

			Cell src = mayMatch.get(0);
			mayMatch.removeValue(src, true);
			Iterator<Cell> iter = mayMatch.iterator();
			while (iter.hasNext()) {
				Cell dest = iter.next();
				if (src.value == dest.value) {
					// findConnection repeats the id check on the grid and adds the flag, kind and
					// route checks.
					if (findConnection(src, dest) != null) {
						return new Cell[] { src, dest };
					}
				}
			}
		}

		return null;
	}

	public boolean isColored (Cell cell) {

		return getColor(grid[cell.row][cell.col]) > 0;
	}

	/**
	 * A cell is blocked when its flag field is exactly 0x08000000, the value placeCellPair gives
	 * brick cells.
	 */
	public boolean isBlocked (int row, int col) {

		return hasFlag(grid[row][col], 134217728);
	}

	/**
	 * Only interior cells with flag 0 count, so a board holding nothing but blocked or empty cells
	 * counts as empty.
	 */
	public boolean isEmptyBoard () {

		for (int row = 1; row < rows - 1; row++) {
			for (int col = 1; col < cols - 1; col++) {
				if (hasFlag(grid[row][col], 0))
					return false;
			}
		}

		return true;
	}

	public boolean isOccupied (int row, int col) {

		return hasFlag(grid[row][col], 0);
	}

	public boolean isSideOneAt (int row, int col) {

		return isSideOne(sides[row][col]);
	}

	public boolean isSideTwoAt (int row, int col) {

		return isSideTwo(sides[row][col]);
	}

	public boolean isSideNoneAt (int row, int col) {

		return isSideNone(sides[row][col]);
	}

	public boolean hasPair () {

		return findMatchingPair() != null;
	}

	/**
	 * Writes before notifying, so listeners read the new color from the grid; setAngleAt follows
	 * the same order.
	 */
	public void setColorAt (Cell cell, int color) {

		grid[cell.row][cell.col] = withColor(grid[cell.row][cell.col], color);

		notifyColorChanged(cell, color);
	}

	/**
	 * As with hasFlag, this is an exact match on the whole flag field, not a bit test.
	 */
	public boolean hasFlagAt (int row, int col) {

		return hasFlag(grid[row][col], 536870912);
	}

	public boolean isLinkedAt (int row, int col) {

		return isLinked(grid[row][col]);
	}

	public int getColorAt (int row, int col) {

		return getColor(grid[row][col]);
	}

	/*******************************************************************
	 * Algorithm
	 ******************************************************************/

	public Set<Cell> findConnection (Cell src, Cell dest) {

		// Both ends must carry the same id. Cells that reshuffleBoard has marked with id 0 pass
		// this against each other, so for them only the route decides.
		if (getId(grid[src.row][src.col]) != getId(grid[dest.row][dest.col])) {
			return null;
		}

		// Each end's flag must be 0 or 0x18000000, the value distributePieces fills and
		// reshuffleBoard marks; empty and blocked cells can never be an end.
		if (!hasFlag(grid[src.row][src.col], 0)
			&& !hasFlag(grid[src.row][src.col], 402653184)) {
			return null;
		}

		if (!hasFlag(grid[dest.row][dest.col], 0)
			&& !hasFlag(grid[dest.row][dest.col], 402653184)) {
			return null;
		}

		// Only kind 0 cells can pair, so a piece with kind 0x02000000 or 0x04000000 waits until
		// eatPair clears it.
		if (!hasKind(grid[src.row][src.col], 0))
			return null;

		if (!hasKind(grid[dest.row][dest.col], 0))
			return null;

		// Searches go from fewest bends up and the first route wins; each returns the cells
		// strictly between the ends, all with flag 0x10000000, and an empty set means the ends
		// touch.
		Set<Cell> path = findStraightPath(src, dest);
		if (path != null)
			return path;

		path = findZPath(src, dest);
		if (path != null)
			return path;

		path = findParallelPath(src, dest);
		if (path != null)
			return path;

		path = findCornerPath(src, dest);
		if (path != null)
			return path;

		return null;
	}

	/**
	 * Two-bend routes leaving the rectangle spanned by the pair, tried up past both, down past
	 * both, left past both, then right past both. Only cells with flag 0x10000000 are passable,
	 * and the search may use row 0, row rows − 1, column 0 and column cols − 1.
	 */
	public Set<Cell> findCornerPath (Cell src, Cell dest) {

		Cell first = src;
		Cell second = dest;
		Set<Cell> path;

		// first becomes the upper cell, so the up search starts above first and the down search
		// below second.
		if (first.row > second.row) {
			Cell tmp = second;
			second = first;
			first = tmp;
		}

		// search for top path
		path = new HashSet<Cell>();
		// Walks up from first; a non-empty step ends the whole up search, since every route
		// turning higher would pass through it.
		for (int d = first.row - 1; d >= 0; d--) {
			if (hasFlag(grid[d][first.col], 268435456))
				path.add(new Cell(d, first.col));
			else
				break;

			// Turning at row d needs the cell above second to be empty, a clear column down to
			// second and a clear row across to first's column.
			if (hasFlag(grid[d][second.col], 268435456)) {
				Set<Cell> branch1 = findStraightPath(new Cell(d, second.col),
					new Cell(second.row, second.col));
				// Stopping is valid because turning higher only lengthens the same column segment
				// down to second, which already holds a non-empty cell.
				if (branch1 == null)
					break;

				Set<Cell> branch2 = findStraightPath(new Cell(d, first.col),
					new Cell(d, second.col));
				if (branch2 != null) {

					for (Cell cell : branch2)
						path.add(cell);

					for (Cell cell : branch1)
						path.add(cell);

					// The turning corner lies outside both straight segments, so it is added here;
					// the other corner is already in path from the walk.
					path.add(new Cell(d, second.col));

					return path;
				}
			}
		}

		// search for bottom path
		path.clear();
		// Mirror of the up search: walk down from second and turn at row d toward first, with the
		// same early stop.
		for (int d = second.row + 1; d < getRows(); d++) {
			if (hasFlag(grid[d][second.col], 268435456))
				path.add(new Cell(d, second.col));
			else
				break;

			if (hasFlag(grid[d][first.col], 268435456)) {
				Set<Cell> branch1 = findStraightPath(new Cell(d, first.col), new Cell(first.row,
					first.col));
				if (branch1 == null)
					break;

				Set<Cell> branch2 = findStraightPath(new Cell(d, second.col), new Cell(d, first.col));
				if (branch2 != null) {

					for (Cell cell : branch2)
						path.add(cell);

					for (Cell cell : branch1)
						path.add(cell);

					path.add(new Cell(d, first.col));

					return path;
				}
			}
		}

		// left to right
		if (first.col > second.col) {
			Cell tmp = second;
			second = first;
			first = tmp;
		}

		// search for left path
		path.clear();
		// first is now the left cell; walk left from it and turn at column d, which needs
		// (second.row, d) empty, a clear row to second and a clear column between the two rows.
		for (int d = first.col - 1; d >= 0; d--) {
			if (hasFlag(grid[first.row][d], 268435456))
				path.add(new Cell(first.row, d));
			else
				break;

			if (hasFlag(grid[second.row][d], 268435456)) {
				Set<Cell> branch1 = findStraightPath(new Cell(second.row, d), new Cell(second.row,
					second.col));
				if (branch1 == null)
					break;

				Set<Cell> branch2 = findStraightPath(new Cell(second.row, d), new Cell(first.row, d));
				if (branch2 != null) {

					for (Cell cell : branch2)
						path.add(cell);

					for (Cell cell : branch1)
						path.add(cell);

					path.add(new Cell(second.row, d));

					return path;
				}
			}
		}

		// search for right path
		path.clear();
		// Walk right from second and turn at column d toward first's row, mirroring the left
		// search.
		for (int d = second.col + 1; d < getCols(); d++) {
			if (hasFlag(grid[second.row][d], 268435456))
				path.add(new Cell(second.row, d));
			else
				break;

			if (hasFlag(grid[first.row][d], 268435456)) {
				Set<Cell> branch1 = findStraightPath(new Cell(first.row, d), new Cell(first.row,
					first.col));
				if (branch1 == null)
					break;

				Set<Cell> branch2 = findStraightPath(new Cell(first.row, d), new Cell(second.row, d));
				if (branch2 != null) {

					for (Cell cell : branch2)
						path.add(cell);

					for (Cell cell : branch1)
						path.add(cell);

					path.add(new Cell(first.row, d));

					return path;
				}
			}
		}

		return null;
	}

	/**
	 * Two-bend routes that stay between the pair: a turn column strictly between their columns, or
	 * a turn row strictly between their rows. Each walk gives up at its first non-empty step.
	 */
	public Set<Cell> findParallelPath (Cell src, Cell dest) {

		Set<Cell> path; // for edge to draw
		Set<Cell> branch1;
		Set<Cell> branch2;

		Cell first = src;
		Cell second = dest;

		// scan horizontally
		if (first.col > second.col) {
			Cell tmp = second;
			second = first;
			first = tmp;
		}

		// vertical lines
		path = new HashSet<Cell>();
		// first is the left cell. Example: first (1,1), second (4,5): columns 2 to 4 are tried
		// along row 1, each needing (1,col) empty, a clear column down to row 4, (4,col) empty and
		// a clear row on to (4,5).
		for (int col = first.col + 1; col <= second.col - 1; col++) {

			if (hasFlag(grid[first.row][col], 268435456))
				path.add(new Cell(first.row, col));
			else
				break;

			// search for vertical line
			branch1 = findStraightPath(new Cell(first.row, col), new Cell(second.row, col));
			// On failure the walk moves to the next column; path keeps the walked cells, which
			// form the first leg of any later success.
			if ((branch1 == null) || !hasFlag(grid[second.row][col], 268435456))
				continue;

			branch2 = findStraightPath(new Cell(second.row, col), new Cell(second.row, second.col));
			if (branch2 == null)
				continue;

			for (Cell cell : branch1)
				path.add(cell);

			for (Cell cell : branch2)
				path.add(cell);

			// The second turning corner is inside neither straight segment, so it is added here.
			path.add(new Cell(second.row, col));

			return path;
		}

		// scan vertically, downward or upward depending on the row order
		Set<Cell> vertical = new HashSet<Cell>();
		// Same idea with a turn row: the walk follows first's column toward second's row, downward
		// when first is higher, and each row needs (row, second.col) empty, a clear row to it and
		// a clear column on to second.
		if (first.row <= second.row) {
			for (int row = first.row + 1; row <= second.row - 1
				&& hasFlag(grid[row][first.col], 268435456); row++) {

				vertical.add(new Cell(row, first.col));

				if (!hasFlag(grid[row][second.col], 268435456))
					continue;

				// search for horizontal line
				branch1 = findStraightPath(new Cell(row, first.col), new Cell(row, second.col));
				if (branch1 == null)
					continue;

				branch2 = findStraightPath(new Cell(row, second.col), new Cell(second.row, second.col));
				if (branch2 == null)
					continue;

				for (Cell cell : branch1)
					vertical.add(cell);

				for (Cell cell : branch2)
					vertical.add(cell);

				vertical.add(new Cell(row, second.col));

				return vertical;
			}
		} else {
			for (int row = first.row - 1; row >= second.row + 1
				&& hasFlag(grid[row][first.col], 268435456); row--) {

				vertical.add(new Cell(row, first.col));

				if (!hasFlag(grid[row][second.col], 268435456))
					continue;

				// search for horizontal line
				branch1 = findStraightPath(new Cell(row, first.col), new Cell(row, second.col));
				if (branch1 == null)
					continue;

				branch2 = findStraightPath(new Cell(row, second.col), new Cell(second.row, second.col));
				if (branch2 == null)
					continue;

				for (Cell cell : branch1)
					vertical.add(cell);

				for (Cell cell : branch2)
					vertical.add(cell);

				vertical.add(new Cell(row, second.col));

				return vertical;
			}
		}

		return null;

	}

	/**
	 * Returns the cells strictly between two cells on one row or column when all have flag
	 * 0x10000000, otherwise null, also for cells sharing neither row nor column. The end cells
	 * themselves are not checked.
	 */
	public Set<Cell> findStraightPath (Cell src, Cell dest) {

		int max;
		int min;

		// horizontally
		if (src.row == dest.row) {

			max = src.col >= dest.col ? src.col : dest.col;
			min = src.col < dest.col ? src.col : dest.col;

			// Neighbours have nothing between them, so the empty set means connected; the same
			// cell given twice also yields an empty set, because the loop below has nothing to
			// test.
			if (max == min + 1) {
				return new HashSet<Cell>();
			}

			// every cell in between must be empty
			Set<Cell> path = new HashSet<Cell>();
			// Example: (2,1) and (2,4) test (2,2) and (2,3) and return both when they are empty.
			for (int col = min + 1; col <= max - 1; col++) {

				if (hasFlag(grid[src.row][col], 268435456))
					path.add(new Cell(src.row, col));
				else
					return null;
			}

			return path;
		}

		// vertically
		if (src.col == dest.col) {

			max = src.row >= dest.row ? src.row : dest.row;
			min = src.row < dest.row ? src.row : dest.row;

			if (max == min + 1)
				return new HashSet<Cell>();

			Set<Cell> path = new HashSet<Cell>();
			for (int row = min + 1; row <= max - 1; row++) {

				if (hasFlag(grid[row][src.col], 268435456))
					path.add(new Cell(row, src.col));
				else
					return null;
			}

			return path;
		}

		// cannot find path
		return null;

	}

	/**
	 * One-bend routes, turning at (first.row, second.col) first and at (second.row, first.col)
	 * otherwise. The corner itself must be empty, so for two cells on one row or column the corner
	 * is an end cell and the search normally yields null.
	 */
	public Set<Cell> findZPath (Cell src, Cell dest) {

		Set<Cell> path;
		Set<Cell> branch;
		Cell bend;

		Cell first = src;
		Cell second = dest;

		if (first.col > second.col) {
			Cell tmp = second;
			second = first;
			first = tmp;
		}

		// try the bend corner on the first row, otherwise the one on the second row
		if (hasFlag(grid[first.row][second.col], 268435456)
			&& (path = findStraightPath(new Cell(first.row, first.col), new Cell(first.row,
				second.col))) != null
			&& (branch = findStraightPath(new Cell(first.row, second.col), new Cell(second.row,
				second.col))) != null) {

			// add parts
			for (Cell cell : branch)
				path.add(cell);

			bend = new Cell(first.row, second.col);

		} else {

			// Fallback corner under first's column and second's row; each leg must be clear or the
			// result is null.
			if (!hasFlag(grid[second.row][first.col], 268435456))
				return null;

			// draw straight line from dest to bend corner
			path = findStraightPath(new Cell(second.row, second.col), new Cell(second.row,
				first.col));
			if (path == null)
				return null;

			// draw straight line from bend corner to src
			branch = findStraightPath(new Cell(second.row, first.col), new Cell(first.row,
				first.col));
			if (branch == null)
				return null;

			for (Cell cell : branch)
				path.add(cell);

			bend = new Cell(second.row, first.col);
		}

		// The corner is added last because neither straight leg includes it.
		path.add(bend);
		return path;
	}

	/**
	 * Only BoardListeners are removed; eat listeners stay registered.
	 */
	public void clearListeners () {

		this.listeners.clear();
	}

	/*******************************************************************
	 * Listeners
	 ******************************************************************/

	public void addListener (BoardListener listener) {

		this.listeners.add(listener);
	}

	public void removeListener (BoardListener listener) {

		this.listeners.remove(listener);
	}

	public void addEatListener (EatListener listener) {

		this.eatListeners.add(listener);
	}

	/**
	 * eatPair may pass the null from a failed lookup, and that is ignored here.
	 */
	public void removeEatListener (EatListener listener) {

		if (listener == null)
			return;

		this.eatListeners.remove(listener);
	}

	/**
	 * Stops at the first listener returning true; every notify method below follows the same
	 * pattern.
	 */
	protected void notifyCellUsed (Cell createCell) {

		for (BoardListener listener : listeners) {
			if (listener.onCellUsed(createCell)) {
				break;
			}
		}
	}

	protected void notifyColorChanged (Cell cell, int color) {

		for (BoardListener listener : listeners) {
			if (listener.onColorChanged(cell, color)) {
				break;
			}
		}
	}

	protected void notifyStateChanged (Cell cell, int state, boolean clockwise) {

		for (BoardListener listener : listeners) {
			if (listener.onStateChanged(cell, state, clockwise)) {
				break;
			}
		}
	}

	protected void notifyHint (Cell cell) {

		for (BoardListener listener : listeners) {
			if (listener.onHint(cell)) {
				break;
			}
		}
	}

	protected void notifyAngleChanged (Cell cell, int angle) {

		for (BoardListener listener : listeners) {
			if (listener.onAngleChanged(cell, angle)) {
				break;
			}
		}
	}

	protected void notifyCellBroken (Cell cell) {

		for (BoardListener listener : listeners) {
			if (listener.onCellBroken(cell)) {
				break;
			}
		}
	}

	/*******************************************************************
	 * Methods
	 ******************************************************************/

	public void setAngleAt (Cell cell, int angle) {

		grid[cell.row][cell.col] = withAngle(grid[cell.row][cell.col], angle);

		notifyAngleChanged(cell, angle);
	}

	public void setCellState (Cell cell, int speed, boolean clockwise) {

		// Both branches store a state that isLinked accepts. The speed is written as the angle
		// and is also passed on as the state to onStateChanged.
		grid[cell.row][cell.col] = withLinkState(grid[cell.row][cell.col], clockwise ? 1073741824
			: Integer.MIN_VALUE);
		grid[cell.row][cell.col] = withAngle(grid[cell.row][cell.col], speed);

		notifyStateChanged(cell, speed, clockwise);
	}

	/**
	 * Builds two packed values sharing one random id, writes them into src and dest and returns
	 * them; no listener is notified here. Each cell draws its own angle, kind and color, while the
	 * id and the brick choice are shared.
	 */
	public int[] placeCellPair (Cell src, Cell dest, boolean randomAngle, int baseWeight,
		boolean randomIce, int iceWeight, int chocolateWeight, boolean randomBomb, int bombWeight,
		int minBomb, int maxBomb, boolean randomBrick, int brickWeight) {

		synchronized (this) {

			int[] results = new int[] { 0, 0 };

			// Ids listed more than once in pieceIds are drawn more often.
			int id = pieceIds[random.nextInt(pieceIds.length)];
			boolean isNormal = true;
			// A pair is normal with chance baseWeight / (brickWeight + baseWeight). With 3 and 1
			// that is 3 in 4. Otherwise both cells get flag 0x08000000, which isBlocked reports
			// and slideCells leaves in place.
			if (randomBrick) {
				int thres = random.nextInt(brickWeight + baseWeight);
				if (thres >= baseWeight)
					isNormal = false;
			}

			// Each value starts from createEmptyCell, so a brick keeps id 0 and every other field
			// zero.
			for (int i = 0; i < 2; i++) {
				results[i] = createEmptyCell();

				if (isNormal) {

					results[i] = withFlag(results[i], 0);
					results[i] = withId(results[i], id);

					if (randomAngle) {

						// 0 to 359, drawn separately for each of the two cells.
						results[i] = withAngle(results[i], random.nextInt(360));
					}

					if (randomIce) {

						// Three-way split: with weights 6, 2 and 2, draws 0-5 give kind 0, 6-7
						// give 0x02000000 and 8-9 give 0x04000000. Each cell draws on its own, so
						// one pair can mix kinds.
						int thres = random.nextInt(baseWeight + iceWeight + chocolateWeight);

						if (thres < baseWeight)
							results[i] = withKind(results[i], 0);

						else if (thres >= baseWeight && thres < baseWeight + iceWeight)
							results[i] = withKind(results[i], 33554432);

						else
							results[i] = withKind(results[i], 67108864);
					}

					if (randomBomb) {

						// a cell that gets no color leaves the following cell uncolored as well
						randomBomb = random.nextInt(bombWeight + baseWeight) >= baseWeight;

						if (randomBomb) {
							// maxBomb is exclusive: min 1 and max 4 give colors 1 to 3. If
							// maxBomb <= minBomb, the color is always minBomb.
							int c = minBomb;
							if (maxBomb > minBomb) {
								c += random.nextInt(maxBomb - minBomb);
							}
							results[i] = withColor(results[i], c);
						} else {
							results[i] = withColor(results[i], 0); // no color at all
						}
					}
				} else {

					// brick cell
					results[i] = withFlag(results[i], 134217728);
				}
			}

			// Whatever src and dest held before is overwritten whole.
			grid[src.row][src.col] = results[0];
			grid[dest.row][dest.col] = results[1];

			return results;
		}
	}

	/**
	 * Turns every cell whose flag is 0x18000000 into a piece with flag 0, in equal-id pairs: equal
	 * rounds over all ids first, then one extra pair for some distinct ids. Kind and color bits of
	 * each slot are left as they were.
	 */
	public void distributePieces (int[] ids, boolean randomAngle) {

		// The same array, not a copy, becomes the pool placeCellPair draws from.
		pieceIds = ids;
		// A repeated id in ids shares one list, because put replaces the earlier entry.
		positionsById = new HashMap<Integer, ArrayList<Integer>>();
		int length = ids.length;
		int[] counts = new int[length];
		ArrayList<Integer> remaining = new ArrayList<Integer>();
		for (int m = 0; m < length; m++) {
			counts[m] = 0;
			remaining.add(m);
			positionsById.put(ids[m], new ArrayList<Integer>());
		}

		// Positions are flat indexes row × cols + col over the whole grid, ring included, split
		// back below with / and %.
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int m = 0; m < getRows(); m++) {
			for (int col = 0; col < getCols(); col++) {
				if (hasFlag(grid[m][col], 402653184)) {
					positions.add(m * getCols() + col);
				}
			}
		}

		// Rounds of one pair per id. Example: 40 slots and 6 ids give floor(20 / 6) = 3 rounds, 36
		// cells, leaving 4.
		int maxLoop = (int)Math.floor(positions.size() * 0.5f / ids.length);
		for (int j = 0; j < maxLoop; j++) {
			for (int g = 0; g < ids.length; g++) {

				int id = ids[g];
				int k = positions.get(random.nextInt(positions.size()));
				positionsById.get(id).add(k);
				// The cast makes remove take the value rather than the index.
				positions.remove((Integer)k);
				int dx = k / getCols();
				int dy = k % getCols();
				grid[dx][dy] = withFlag(grid[dx][dy], 0);
				grid[dx][dy] = withId(grid[dx][dy], id);
				if (randomAngle)
					grid[dx][dy] = withAngle(grid[dx][dy], random.nextInt(360));

				k = positions.get(random.nextInt(positions.size()));
				dx = k / getCols();
				dy = k % getCols();
				positionsById.get(id).add(k);
				positions.remove((Integer)k);
				grid[dx][dy] = withFlag(grid[dx][dy], 0);
				grid[dx][dy] = withId(grid[dx][dy], id);
				if (randomAngle)
					grid[dx][dy] = withAngle(grid[dx][dy], random.nextInt(360));

				counts[g] += 2;
			}
		}
		
		// Fewer than 2 × ids.length slots are left, so with an even count at most ids.length − 1
		// pairs remain, each able to take a different id from remaining; in the example the 4
		// slots give 2 extra pairs to 2 different ids.
		while (positions.size() > 0) {
			
			int t = random.nextInt(remaining.size());
			int p = ids[remaining.get(t)];
			int k = positions.get(random.nextInt(positions.size()));
			int row = k / getCols();
			int col = k % getCols();
			positionsById.get(p).add(k);
			positions.remove((Integer)k);
			grid[row][col] = withFlag(grid[row][col], 0);
			grid[row][col] = withId(grid[row][col], p);
			if (randomAngle)
				grid[row][col] = withAngle(grid[row][col], random.nextInt(360));
			
			k = positions.get(random.nextInt(positions.size()));
			row = k / getCols();
			col = k % getCols();
			positionsById.get(p).add(k);
			positions.remove((Integer)k);
			grid[row][col] = withFlag(grid[row][col], 0);
			grid[row][col] = withId(grid[row][col], p);
			if (randomAngle)
				grid[row][col] = withAngle(grid[row][col], random.nextInt(360));
			
			counts[remaining.get(t)] += 2;
			// Removing the index gives each id at most one extra pair.
			remaining.remove(t);
		}
	}
	
	/**
	 * Empties both cells, updates their neighbours' markers, then slides the board according to
	 * eatType. Cells outside the border ring are never read as neighbours.
	 */
	public void eatPair (Cell src, Cell dest, EatType eatType) {

		// A half-board mode hands the pair on to eatPair with another mode. The cells are empty
		// then, and their markers and eat listeners were dealt with on the first call.
		boolean handedOn = !isOccupied(src.row, src.col);

		// mark as empty
		grid[src.row][src.col] = withFlag(grid[src.row][src.col], 268435456);
		grid[dest.row][dest.col] = withFlag(grid[dest.row][dest.col], 268435456);

		// collect adjacent cells
		Set<Cell> specials = new HashSet<Cell>();
		// Orthogonal neighbours of both cells, kept only inside the ring, indexes 1 to size − 2.
		if (src.row - 1 > 0)
			specials.add(new Cell(src.row - 1, src.col));
		if (src.col - 1 > 0)
			specials.add(new Cell(src.row, src.col - 1));
		if (src.row + 1 < this.getRows() - 1)
			specials.add(new Cell(src.row + 1, src.col));
		if (src.col + 1 < this.getCols() - 1)
			specials.add(new Cell(src.row, src.col + 1));

		if (dest.row - 1 > 0)
			specials.add(new Cell(dest.row - 1, dest.col));
		if (dest.col - 1 > 0)
			specials.add(new Cell(dest.row, dest.col - 1));
		if (dest.row + 1 < this.getRows() - 1)
			specials.add(new Cell(dest.row + 1, dest.col));
		if (dest.col + 1 < this.getCols() - 1)
			specials.add(new Cell(dest.row, dest.col + 1));

		// Every neighbour of kind 0x02000000 is set back to kind 0 and reported.
		for (Cell cell : specials) {
			if (hasKind(grid[cell.row][cell.col], 33554432)) {
				grid[cell.row][cell.col] = withKind(grid[cell.row][cell.col], 0);
				this.notifyCellBroken(cell);
			}
		}

		boolean handled = false;
		// Then every neighbour of kind 0x04000000 is cleared too; clearing at least one suppresses
		// the spread step below.
		for (Cell cell : specials) {

			if (hasKind(grid[cell.row][cell.col], 67108864)) {
				grid[cell.row][cell.col] = withKind(grid[cell.row][cell.col], 0);
				this.notifyCellBroken(cell);
				handled = true;
			}
		}

		// pick a random normal neighbour of the remaining special cells
		if (!handled && !handedOn) {
			// With no such neighbour cleared, that kind spreads: every occupied kind 0 interior
			// cell next to a 0x04000000 cell is a candidate, and one chosen at random takes that
			// kind. With no candidates nothing changes.
			Set<Cell> recipients = new HashSet<Cell>();
			for (int row = 1; row < rows - 1; row++) {
				for (int col = 1; col < cols - 1; col++) {
					if (this.getKindAt(row, col) == 67108864) {

						if (row - 1 > 0 && this.isOccupied(row - 1, col) && getKindAt(row - 1, col) == 0) {
							recipients.add(new Cell(row - 1, col));
						}

						if (row + 1 < rows - 1 && this.isOccupied(row + 1, col)
							&& getKindAt(row + 1, col) == 0) {
							recipients.add(new Cell(row + 1, col));
						}

						if (col - 1 > 0 && this.isOccupied(row, col - 1) && getKindAt(row, col - 1) == 0) {
							recipients.add(new Cell(row, col - 1));
						}

						if (col + 1 < cols - 1 && this.isOccupied(row, col + 1)
							&& getKindAt(row, col + 1) == 0) {
							recipients.add(new Cell(row, col + 1));
						}
					}
				}
			}

			if (recipients.size() > 0) {
				Array<Cell> list = new Array<Cell>();
				for (Cell item : recipients)
					list.add(item);

				// The set is copied into an Array so one can be picked by index.
				Cell cell = list.get(random.nextInt(list.size));
				grid[cell.row][cell.col] = withKind(grid[cell.row][cell.col], 67108864);
				notifyCellUsed(cell);
			}
		}

		if (isSideTwoAt(src.row, src.col)) {
			findSourceListener(src);
		}

		if (isSideTwoAt(dest.row, dest.col)) {
			findSourceListener(dest);
		}

		if (!handedOn && isSideOneAt(src.row, src.col)) {
			EatListener listener = findTargetListener(src);
			// A cell whose layout side is one leaves jellyCells, and its accepting eat
			// listener is removed. A null lookup is ignored by removeEatListener.
			this.jellyCells.removeValue(src, false);
			this.removeEatListener(listener);
		}

		if (!handedOn && isSideOneAt(dest.row, dest.col)) {
			EatListener listener = findTargetListener(dest);
			this.jellyCells.removeValue(dest, false);
			this.removeEatListener(listener);
		}

		EatType type;
		int half;

		// An unmatched type empties the cells without sliding.
		switch (eatType) {

		// For the straight and diagonal types, src is made the cell whose slide line cannot hold
		// the other, and it slides first. Example for Down with cells at rows 2 and 5 of one
		// column: sliding rows 1-2 first leaves row 5 in place, while sliding rows 1-5 first would
		// shift the empty at row 2 down to row 3 before its own slide.
		case Down:
			if (src.row > dest.row) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.Down;
			break;

		// Top lines run from the cell toward larger rows, so the cell with the larger row goes
		// first.
		case Top:
			if (src.row < dest.row) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.Top;
			break;

		// Right lines cover columns 1 up to the cell, so the smaller column goes first.
		case Right:
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.Right;
			break;

		// Left lines cover the cell up to column cols − 2, so the larger column goes first.
		case Left:
			if (src.col < dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.Left;
			break;

		// D1Up lines run toward larger columns, so the larger column goes first; the other
		// diagonal and half types apply the same rule for their own direction.
		case D1Up:
			if (src.col < dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D1Up;
			break;

		case D1Down:
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D1Down;
			break;

		case D2Down:
			if (src.col < dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D2Down;
			break;

		case D2Up:
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D2Up;
			break;

		case VerticalDown1Down:
			// Half-board variants: when both cells are in the left half, it recurses with a
			// full-board type. A split pair gives each cell its own type. A pair in the right half
			// uses the half type for both. A recursive call repeats the emptying and the ice step
			// above, which change nothing the second time, and skips the markers and listeners.
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Down);
					return;
				}
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.D1DownHalf);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D1DownHalf);
				animateEdge(dest, EatType.Down);
				return;
			}
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D1DownHalf;
			break;

		case VerticalDown2Down:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Down);
					return;
				}
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.D2Down);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D2Down);
				animateEdge(dest, EatType.Down);
				return;
			}
			eatPair(src, dest, EatType.D2Down);
			return;

		case VerticalUp1Up:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Top);
					return;
				}
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.D1Up);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D1Up);
				animateEdge(dest, EatType.Top);
				return;
			}
			eatPair(src, dest, EatType.D1Up);
			return;

		case VerticalUp2Up:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Top);
					return;
				}
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.D2UpHalf);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D2UpHalf);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.D2UpHalf;
			break;

		case Vertical2UpUp:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.D2Up);
					return;
				}
				animateEdge(src, EatType.D2Up);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.D2Up);
				return;
			}
			eatPair(src, dest, EatType.Top);
			return;

		case Vertical1UpUp:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					if (src.col < dest.col) {
						Cell tmp = dest;
						dest = src;
						src = tmp;
					}
					type = EatType.D1UpHalf;
					break;
				}
				animateEdge(src, EatType.D1UpHalf);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.D1UpHalf);
				return;
			}
			eatPair(src, dest, EatType.Top);
			return;

		case Vertical1DownDown:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.D1Down);
					return;
				}
				animateEdge(src, EatType.D1Down);
				animateEdge(dest, EatType.Down);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.D1Down);
				return;
			}
			eatPair(src, dest, EatType.Down);
			return;

		case Vertical2DownDown:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					if (src.col < dest.col) {
						Cell tmp = dest;
						dest = src;
						src = tmp;
					}
					type = EatType.D2DownHalf;
					break;
				}
				animateEdge(src, EatType.D2DownHalf);
				animateEdge(dest, EatType.Down);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.D2DownHalf);
				return;
			}
			eatPair(src, dest, EatType.Down);
			return;

		// Composite types slide src and dest along different lines with no reordering; the
		// half-board types above reach them through recursion or call animateEdge the same way.
		case DownLeft:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.Left);
			return;

		case DownRight:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.Right);
			return;

		case DownTop:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.Top);
			return;

		case LeftDown:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.Down);
			return;

		case LeftRight:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.Right);
			return;

		case LeftTop:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.Top);
			return;

		case RightDown:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.Down);
			return;

		case RightLeft:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.Left);
			return;

		case RightTop:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.Top);
			return;

		case TopDown:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.Down);
			return;

		case TopLeft:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.Left);
			return;

		case TopRight:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.Right);
			return;

		// Horizontal variants split at rows / 2 instead of cols / 2: an upper pair uses Left, a
		// split pair LeftRight or RightLeft, a lower pair Right.
		case HorizontalLeftRight:
			half = getRows() / 2;
			if (src.row < half) {
				if (dest.row < half)
					eatPair(src, dest, EatType.Left);
				else
					eatPair(src, dest, EatType.LeftRight);
			} else {
				if (dest.row < half)
					eatPair(src, dest, EatType.RightLeft);
				else
					eatPair(src, dest, EatType.Right);
			}
			return;

		case HorizontalRightLeft:
			half = getRows() / 2;
			if (src.row < half) {
				if (dest.row < half)
					eatPair(src, dest, EatType.Right);
				else
					eatPair(src, dest, EatType.RightLeft);
			} else {
				if (dest.row < half)
					eatPair(src, dest, EatType.LeftRight);
				else
					eatPair(src, dest, EatType.Left);
			}
			return;

		case VerticalDownLeft:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Down);
				else
					eatPair(src, dest, EatType.DownLeft);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.LeftDown);
				else
					eatPair(src, dest, EatType.Left);
			}
			return;

		case VerticalDownRight:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Down);
					return;
				}
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.RightHalf);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.RightHalf);
				animateEdge(dest, EatType.Down);
				return;
			}
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.RightHalf;
			break;

		case VerticalDownTop:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Down);
				else
					eatPair(src, dest, EatType.DownTop);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.TopDown);
				else
					eatPair(src, dest, EatType.Top);
			}
			return;

		case VerticalLeftDown:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					if (src.col < dest.col) {
						Cell tmp = dest;
						dest = src;
						src = tmp;
					}
					type = EatType.LeftHalf;
					break;
				}
				animateEdge(src, EatType.LeftHalf);
				animateEdge(dest, EatType.Down);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Down);
				animateEdge(dest, EatType.LeftHalf);
				return;
			}
			eatPair(src, dest, EatType.Down);
			return;

		case VerticalLeftTop:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					if (src.col < dest.col) {
						Cell tmp = dest;
						dest = src;
						src = tmp;
					}
					type = EatType.LeftHalf;
					break;
				}
				animateEdge(src, EatType.LeftHalf);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.LeftHalf);
				return;
			}
			eatPair(src, dest, EatType.Top);
			return;

		case VerticalRightDown:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Right);
				else
					eatPair(src, dest, EatType.RightDown);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.DownRight);
				else
					eatPair(src, dest, EatType.Down);
			}
			return;

		case VerticalRightLeft:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Right);
				else
					eatPair(src, dest, EatType.RightLeft);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.LeftRight);
				else
					eatPair(src, dest, EatType.Left);
			}
			return;

		case VerticalRightTop:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Right);
				else
					eatPair(src, dest, EatType.RightTop);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.TopRight);
				else
					eatPair(src, dest, EatType.Top);
			}
			return;

		case VerticalTopDown:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Top);
				else
					eatPair(src, dest, EatType.TopDown);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.DownTop);
				else
					eatPair(src, dest, EatType.Down);
			}
			return;

		case VerticalTopLeft:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half)
					eatPair(src, dest, EatType.Top);
				else
					eatPair(src, dest, EatType.TopLeft);
			} else {
				if (dest.col < half)
					eatPair(src, dest, EatType.LeftTop);
				else
					eatPair(src, dest, EatType.Left);
			}
			return;

		case VerticalTopRight:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.Top);
					return;
				}
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.RightHalf);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.RightHalf);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (src.col > dest.col) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.RightHalf;
			break;

		case Vertical1Down2Down:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.D1Down);
					return;
				}
				animateEdge(src, EatType.D1Down);
				animateEdge(dest, EatType.D2Down);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D2Down);
				animateEdge(dest, EatType.D1Down);
				return;
			}
			eatPair(src, dest, EatType.D2Down);
			return;

		case Vertical2Up1Up:
			half = getCols() / 2;
			if (src.col < half) {
				if (dest.col < half) {
					eatPair(src, dest, EatType.D2Up);
					return;
				}
				animateEdge(src, EatType.D2Up);
				animateEdge(dest, EatType.D1Up);
				return;
			}
			if (dest.col < half) {
				animateEdge(src, EatType.D1Up);
				animateEdge(dest, EatType.D2Up);
				return;
			}
			eatPair(src, dest, EatType.D1Up);
			return;

		case DownD1Down:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.D1Down);
			return;

		case DownD1Up:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.D1Up);
			return;

		case DownD2Up:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.D2Up);
			return;

		case DownD2Down:
			animateEdge(src, EatType.Down);
			animateEdge(dest, EatType.D2Down);
			return;

		case LeftD1Down:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.D1Down);
			return;

		case LeftD1Up:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.D1Up);
			return;

		case LeftD2Up:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.D2Up);
			return;

		case LeftD2Down:
			animateEdge(src, EatType.Left);
			animateEdge(dest, EatType.D2Down);
			return;

		case RightD1Down:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.D1Down);
			return;

		case RightD1Up:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.D1Up);
			return;

		case RightD2Up:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.D2Up);
			return;

		case RightD2Down:
			animateEdge(src, EatType.Right);
			animateEdge(dest, EatType.D2Down);
			return;

		case TopD1Down:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.D1Down);
			return;

		case TopD1Up:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.D1Up);
			return;

		case TopD2Up:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.D2Up);
			return;

		case TopD2Down:
			animateEdge(src, EatType.Top);
			animateEdge(dest, EatType.D2Down);
			return;

		case HorizontalLeftDown:
			half = getRows() / 2;
			if (src.row < half) {
				if (dest.row < half) {
					eatPair(src, dest, EatType.Left);
					return;
				}
				animateEdge(src, EatType.Left);
				animateEdge(dest, EatType.DownHalf);
				return;
			}
			if (dest.row < half) {
				animateEdge(src, EatType.DownHalf);
				animateEdge(dest, EatType.Left);
				return;
			}
			if (src.row > dest.row) {
				Cell tmp = dest;
				dest = src;
				src = tmp;
			}
			type = EatType.DownHalf;
			break;

		case HorizontalLeftTop:
			half = getRows() / 2;
			if (src.row < half) {
				if (dest.row < half) {
					eatPair(src, dest, EatType.Left);
					return;
				}
				animateEdge(src, EatType.Left);
				animateEdge(dest, EatType.Top);
				return;
			}
			if (dest.row < half) {
				animateEdge(src, EatType.Top);
				animateEdge(dest, EatType.Left);
				return;
			}
			eatPair(src, dest, EatType.Top);
			return;

		default:
			return;
		}

		// Reached only by cases that break out of the switch, with src and dest already ordered.
		this.animateEdge(src, type);
		this.animateEdge(dest, type);
	}

	/**
	 * Builds the line of cells for one eaten cell and mode, then rotates it with slideCells, so
	 * the emptied value ends at the far end of the line and the rest shift one step toward the
	 * cell. A line that comes out empty, or an unlisted mode, slides nothing.
	 */
	private void animateEdge (Cell cell, EatType mode) {

		// Split column for LeftHalf, RightHalf and the four diagonal half modes; TopHalf, DownHalf
		// and D1DownHalfOp use rows / 2 instead.
		int half = getCols() / 2;
		Array<Cell> cells;

		switch (mode) {
		// Columns from the eaten cell to half − 1; pieces to its right within the left half shift
		// toward it and the empty ends at half − 1.
		case LeftHalf:
			cells = new Array<Cell>();
			for (int col = cell.col; col < half; col++) {
				cells.add(new Cell(cell.row, col));
			}
			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Columns half up to the eaten cell; the empty ends at column half.
		case RightHalf:
			cells = new Array<Cell>();
			for (int col = half; col <= cell.col; col++) {
				cells.add(new Cell(cell.row, col));
			}
			slideCells(cells, true, Interpolation.bounceOut);
			break;

		// Example: eating row 3 rotates rows 1-3 toward the last, so A, B, empty becomes empty, A,
		// B and the empty ends at row 1.
		case Down:
			cells = new Array<Cell>();
			for (int row = 1; row <= cell.row; row++) {
				cells.add(new Cell(row, cell.col));
			}
			slideCells(cells, true, Interpolation.bounceOut);
			break;

		// Rows from the cell to rows − 2; pieces below shift toward it and the empty ends at rows
		// − 2.
		case Top:
			cells = new Array<Cell>();
			for (int row = cell.row; row < getRows() - 1; row++) {
				cells.add(new Cell(row, cell.col));
			}
			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Columns 1 up to the cell; the empty ends at column 1.
		case Right:
			cells = new Array<Cell>();
			for (int col = 1; col <= cell.col; col++) {
				cells.add(new Cell(cell.row, col));
			}
			slideCells(cells, true, Interpolation.bounceOut);
			break;

		// Columns from the cell to cols − 2; the empty ends at cols − 2.
		case Left:
			cells = new Array<Cell>();
			for (int col = cell.col; col < getCols() - 1; col++) {
				cells.add(new Cell(cell.row, col));
			}
			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Diagonal toward larger row and larger column, stopping before the ring.
		case D1Up:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row + k >= getRows() - 1)
					break;

				if (cell.col + k >= getCols() - 1)
					break;

				cells.add(new Cell(cell.row + k, cell.col + k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Diagonal toward smaller row and smaller column; row 0 and column 0 are never included.
		case D1Down:
			cells = new Array<Cell>();
			for (int k = 0; cell.row - k > 0; k++) {

				if (cell.col - k <= 0)
					break;

				cells.add(new Cell(cell.row - k, cell.col - k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Diagonal toward smaller row and larger column.
		case D2Down:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row - k <= 0)
					break;

				if (cell.col + k >= getCols() - 1)
					break;

				cells.add(new Cell(cell.row - k, cell.col + k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Diagonal toward larger row and smaller column.
		case D2Up:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row + k >= getRows() - 1)
					break;

				if (cell.col - k <= 0)
					break;

				cells.add(new Cell(cell.row + k, cell.col - k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Like D1Down but kept to columns half and above.
		case D1DownHalf:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row - k <= 0)
					break;

				if (cell.col - k < half)
					break;

				cells.add(new Cell(cell.row - k, cell.col - k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Like D2Down but kept to columns below half.
		case D2DownHalf:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row - k <= 0)
					break;

				if (cell.col + k >= half)
					break;

				cells.add(new Cell(cell.row - k, cell.col + k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		case D1UpHalf:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row + k >= getRows() - 1)
					break;

				if (cell.col + k >= half)
					break;

				cells.add(new Cell(cell.row + k, cell.col + k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		case D2UpHalf:
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row + k >= getRows() - 1)
					break;

				if (cell.col - k < half)
					break;

				cells.add(new Cell(cell.row + k, cell.col - k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;

		// Column-wise half modes use the row midpoint: TopHalf covers the cell to rows / 2 − 1,
		// where the empty ends.
		case TopHalf: {
			int mid = getRows() / 2;
			cells = new Array<Cell>();
			for (int row = cell.row; row < mid; row++) {
				cells.add(new Cell(row, cell.col));
			}
			slideCells(cells, false, Interpolation.bounceOut);
			break;
		}

		// DownHalf covers rows / 2 up to the cell and slides toward the last, so the empty ends at
		// row rows / 2.
		case DownHalf: {
			int mid = getRows() / 2;
			cells = new Array<Cell>();
			for (int row = mid; row <= cell.row; row++) {
				cells.add(new Cell(row, cell.col));
			}
			slideCells(cells, true, Interpolation.bounceOut);
			break;
		}

		// Goes up-left and stops once either the row or the column falls below rows / 2.
		case D1DownHalfOp: {
			int mid = getRows() / 2;
			cells = new Array<Cell>();
			for (int k = 0;; k++) {

				if (cell.row - k < mid)
					break;

				if (cell.col - k < mid)
					break;

				cells.add(new Cell(cell.row - k, cell.col - k));
			}

			slideCells(cells, false, Interpolation.bounceOut);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * First eat listener whose isOrigin returns true, or null; HashSet order decides among
	 * several.
	 */
	protected EatListener findSourceListener (Cell cell) {

		for (EatListener l : eatListeners) {
			if (l.isOrigin(cell)) {
				return l;
			}
		}

		return null;
	}

	/**
	 * First eat listener that accepts the cell, or null when none does.
	 */
	protected EatListener findTargetListener (Cell cell) {

		for (EatListener l : eatListeners) {
			if (l.accepts(cell)) {
				return l;
			}
		}

		return null;
	}

	/**
	 * Offers the move to each listener until one claims it and returns that one, or null; callers
	 * keep the result to call onSlideDone later.
	 */
	protected BoardListener findMatchingListener (Cell src, Cell dest, Interpolation interpolation) {

		for (BoardListener listener : listeners) {
			if (listener.onPathFound(src, dest, interpolation)) {
				return listener;
			}
		}

		return null;
	}

	/**
	 * Rearranges occupied, uncolored kind 0 pieces among their own positions so that a connected
	 * pair exists, returning false with the grid restored when no arrangement is found. The first
	 * attempt plants two equal-id uncolored pieces at two connected positions; the second plants
	 * an uncolored piece at a position connected to a colored piece of the same id. Every other
	 * moved piece is dealt at random into the remaining positions.
	 */
	public boolean reshuffleBoard () {

		// Snapshot of uncolored pieces with their full packed values.
		Array<Cell> movable = new Array<Cell>();
		for (int row = 0; row < getRows(); row++) {
			for (int col = 0; col < getCols(); col++) {
				if (!hasFlag(grid[row][col], 0) || !hasKind(grid[row][col], 0))
					continue;
				if (getColor(grid[row][col]) == 0) {
					Cell cell = new Cell(row, col);
					cell.value = grid[row][col];
					movable.add(cell);
				}
			}
		}

		boolean result = false;
		Array<BoardListener> listeners = new Array<BoardListener>();

		// try merge to another
		Array<Cell> group = new Array<Cell>();
		// Picks random pieces until one has an uncolored twin, leaving group with every piece of
		// that id. If none has a twin, movable empties, group stays cleared and the first attempt
		// is skipped.
		while (movable.size > 0) {

			// get random item
			Cell src = movable.get(random.nextInt(movable.size));

			// find other with matching id
			group.clear();
			int id = getId(src.value);
			for (Cell cell : movable) {

				if (cell != src && getId(cell.value) == id) {
					group.add(cell);
				}
			}

			// found other
			if (group.size > 0) {

				group.add(src);
				break;
			}

			// remove src and try other
			movable.removeValue(src, true);
		}

		if (group.size >= 2) {

			// try swap with other
			movable.clear();
			// Every uncolored piece is recorded and turned into a slot with id 0 and flag
			// 0x18000000. findConnection then accepts any two slots by id, so only the route
			// matters, and slots still block routes as pieces do.
			for (int row = 0; row < getRows(); row++) {
				for (int col = 0; col < getCols(); col++) {
					if (!hasFlag(grid[row][col], 0) || !hasKind(grid[row][col], 0))
						continue;
					if (getColor(grid[row][col]) == 0) {

						Cell cell = new Cell(row, col);
						cell.value = grid[row][col];
						movable.add(cell);

						grid[row][col] = withId(grid[row][col], 0);
						grid[row][col] = withFlag(grid[row][col], 402653184);

					}
				}
			}

			// cells that will be revert
			Array<Cell> backups = new Array<Cell>();
			boolean dirty = false;
			// Takes one random slot at a time; a slot with no connected partner is parked in
			// backups, and the loop goes on until fewer than two slots remain.
			while (movable.size >= 2) {

				// get random item
				Cell src = movable.get(random.nextInt(movable.size));

				// find other to form a pair
				Array<Cell> passables = new Array<Cell>();
				for (Cell cell : movable) {

					if (src != cell && findConnection(src, cell) != null) {
						passables.add(cell);
					}
				}

				// cannot find corresponding partner cell
				if (passables.size == 0) {
					movable.removeValue(src, true);
					backups.add(src);
					continue;
				}

				// random partner cell
				Cell dest = passables.get(random.nextInt(passables.size));

				// make swapping in pair
				Cell box1 = group.get(random.nextInt(group.size));
				// box1 leaves group before the second draw, so box2 is a different piece; group
				// holds at least two here.
				group.removeValue(box1, true);
				Cell box2 = group.get(random.nextInt(group.size));

				// Both planted values share the id, so src and dest now form a connected pair.
				grid[src.row][src.col] = box1.value;
				grid[dest.row][dest.col] = box2.value;

				// bring to front
				BoardListener listener = findMatchingListener(box1, src, Interpolation.linear);
				if (listener != null)
					listeners.add(listener);

				listener = findMatchingListener(box2, dest, Interpolation.linear);
				if (listener != null)
					listeners.add(listener);

				// udpate movable list
				movable.addAll(backups);
				// box1 and box2 come from the first scan's list, so they are removed by equals
				// rather than identity; everything else in movable, src and dest included, is
				// dealt into the free slots below.
				movable.removeValue(box1, false);
				movable.removeValue(box2, false);

				dirty = true;
				// One planted pair is enough, so the loop ends here.
				break;
			}

			result = dirty;

			// No pair was found: every slot, parked or not, gets its own value back and the second
			// attempt runs.
			if (!result) {
				// reset dirty
				movable.addAll(backups);
				for (Cell cell : movable) {
					// revert
					grid[cell.row][cell.col] = cell.value;
				}
			}
		}

		// try swap between two cell
		if (!result) {

			// try swap with other
			Array<Cell> backups = new Array<Cell>();
			Array<Cell> temp = new Array<Cell>();
			movable.clear();
			// Now every occupied kind 0 piece becomes a slot, colored ones recorded in backups and
			// uncolored ones in movable.
			for (int row = 0; row < getRows(); row++) {
				for (int col = 0; col < getCols(); col++) {
					if (!hasFlag(grid[row][col], 0) || !hasKind(grid[row][col], 0))
						continue;

					// store backup
					Cell cell = new Cell(row, col);
					cell.value = grid[row][col];

					if (getColor(grid[row][col]) > 0) {
						// colored cell, cannot reshuffle
						backups.add(cell);
					} else {
						movable.add(cell);
					}

					// mark as dummies
					grid[row][col] = withId(grid[row][col], 0);
					grid[row][col] = withFlag(grid[row][col], 402653184);
				}
			}

			// Tries colored pieces in random order; one with no uncolored twin, or whose slot has
			// no connected uncolored slot, is restored and dropped from backups.
			while (backups.size > 0) {

				Cell cell = backups.get(random.nextInt(backups.size));

				// find partner with same id
				temp.clear();
				for (Cell cell2 : movable) {

					if (getId(cell2.value) == getId(cell.value)) {
						temp.add(cell2);
					}
				}

				if (temp.size > 0) {

					Cell box2 = temp.get(random.nextInt(temp.size));

					// trying swap two cells
					temp.clear();

					// find other items may match
					for (Cell cell2 : movable) {

						// The colored piece's own position is still a slot here, so this tests
						// slot-to-slot routes.
						if (findConnection(cell, cell2) != null) {
							temp.add(cell2);
						}
					}

					// cannot find other partner corresponed
					if (temp.size == 0) {
						grid[cell.row][cell.col] = cell.value;
					} else {

						Cell dest = temp.get(random.nextInt(temp.size));

						// make swap
						movable.removeValue(box2, false);
						// box2's value goes to the connected slot and box2 leaves movable; dest
						// stays in movable, so its own value is dealt into a free slot below,
						// possibly box2's old position.
						grid[dest.row][dest.col] = box2.value;
						// Every colored piece still in backups gets its value back; the ones tried
						// earlier were already restored.
						for (Cell cell2 : backups) {
							// revert
							grid[cell2.row][cell2.col] = cell2.value;
						}

						result = true;

						// bring to front
						BoardListener listener = findMatchingListener(box2, dest, Interpolation.linear);
						if (listener != null)
							listeners.add(listener);

						break;
					}
				} else {
					// no movable cell with the same id
					grid[cell.row][cell.col] = cell.value;
				}

				backups.removeValue(cell, true);
			}

			if (!result) {

				// dirty state, checking fail!!!
				for (Cell cell : movable) {
					// The colored pieces were all restored inside the loop, so only the uncolored
					// slots need their values back.
					grid[cell.row][cell.col] = cell.value;
				}

				return false;
			}
		}

		// continue slotting remaining cells
		for (int row = 0; row < getRows(); row++) {
			for (int col = 0; col < getCols(); col++) {

				// Every remaining slot takes a random leftover value. The counts match because
				// each planted value left movable while its target position stopped being a slot.
				if (hasFlag(grid[row][col], 402653184)) {

					Cell cell = movable.get(random.nextInt(movable.size));
					movable.removeValue(cell, true);
					grid[row][col] = cell.value;

					BoardListener listener = findMatchingListener(cell, new Cell(row, col),
						Interpolation.linear);
					if (listener != null)
						listeners.add(listener);
				}

			}
		}

		// done shuffling board
		for (BoardListener listener : listeners) {
			// Each collected listener hears onSlideDone once per move it claimed, after the whole
			// grid is rewritten.
			listener.onSlideDone();
		}

		return true;
	}

	/**
	 * Only the stored size changes; grid and sides keep the size they got in the constructor.
	 */
	public void setRows (int rows) {

		this.rows = rows;
	}

	public int getCols () {

		return cols;
	}

	public void setCols (int cols) {

		this.cols = cols;
	}

}
