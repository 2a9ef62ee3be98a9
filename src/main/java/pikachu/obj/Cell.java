package pikachu.obj;

/**
 * A grid position with the packed value read from it. Two cells are equal when they stand at the
 * same row and column, whatever their values.
 */
public class Cell {

	public int row;
	public int col;
	public int value;

	public Cell (int row, int col) {

		this.row = row;
		this.col = col;
	}

	public Cell (Cell cell) {

		this(cell.row, cell.col);
		this.value = cell.value;
	}

	@Override
	public boolean equals (Object obj) {

		if (!(obj instanceof Cell))
			return false;

		Cell cell = (Cell)obj;
		return row == cell.row && col == cell.col;
	}

	@Override
	public int hashCode () {

		return row * 31 + col;
	}
}
