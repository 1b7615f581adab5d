package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of components (the AutoGrid layout). The visible children are placed row by row into
 * a fixed number of columns; the {@link GridData} of each child (its {@link Figure#layoutData},
 * defaults if not set) controls its span, alignment, margins and minimum size and whether its
 * column or row receives extra space.
 * <p>
 * A column is as wide as its widest child, a row as high as its highest child. If the grid is
 * larger than needed, the extra space goes in equal parts to the grabbing columns (rows), or
 * stays free at the right (bottom) if none grabs; if it is smaller, the grabbing columns (rows)
 * are shrunk, or all of them if none grabs. With equal column widths all columns are as wide as
 * the widest one and all of them share extra or missing space.
 */
public class FigureGrid extends Figure {

	/** Alignment codes of {@link GridData#hAlign} and {@link GridData#vAlign}. */
	private static final int CENTER = 2, RIGHT = 4, MIDDLE = 16, BOTTOM = 32, FILL = 64;

	/** Space between columns. */
	public int horizontalSpacing = 5;
	/** Space between rows. */
	public int verticalSpacing = 5;

	/** Number of columns. */
	private final int numColumns;
	/** If true all columns have the same width. */
	private final boolean makeColumnsEqualWidth;

	/**
	 * Creates a grid.
	 * 
	 * @param numColumns number of columns.
	 * @param makeColumnsEqualWidth if true all columns get the same width.
	 */
	public FigureGrid(int numColumns, boolean makeColumnsEqualWidth) {
		super();
		this.numColumns = Math.max(1, numColumns);
		this.makeColumnsEqualWidth = makeColumnsEqualWidth;
	}

	/**
	 * Places the child figures into their cells.
	 */
	@Override
	protected void layout() {
		Insets insets = getInsets();
		List<Cell> cells = createCells();
		int rowCount = placeCells(cells);
		int[] widths = computeWidths(cells, bounds.width - insets.getWidth(), true);
		int[] heights = computeHeights(cells, rowCount, widths, bounds.height - insets.getHeight(), true);

		for (Cell cell : cells) {
			GridData data = cell.data;
			int x = offset(widths, cell.col, horizontalSpacing) + data.margins.left;
			int y = offset(heights, cell.row, verticalSpacing) + data.margins.top;
			int cellWidth = extent(widths, cell.col, cell.hSpan, horizontalSpacing) - data.margins.getWidth();
			int cellHeight = extent(heights, cell.row, cell.vSpan, verticalSpacing) - data.margins.getHeight();
			int width = getChildWidth(cell, cellWidth);
			int height = getChildHeight(cell, width, cellHeight);
			if (data.hAlign == CENTER) {
				x += (cellWidth - width) / 2;
			} else if (data.hAlign == RIGHT) {
				x += cellWidth - width;
			}
			if (data.vAlign == CENTER || data.vAlign == MIDDLE) {
				y += (cellHeight - height) / 2;
			} else if (data.vAlign == BOTTOM) {
				y += cellHeight - height;
			}
			cell.figure.setBounds(x, y, width, height);
		}
	}

	/** Returns the preferred size of the grid. If the wHint and/or hHint parameters are positive,
	 * they specify the maximum width and/or height available to display the figure. */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Insets insets = getInsets();
		List<Cell> cells = createCells();
		int rowCount = placeCells(cells);
		int[] widths = computeWidths(cells, wHint >= 0 ? wHint - insets.getWidth() : -1, false);
		int[] heights = computeHeights(cells, rowCount, widths, hHint >= 0 ? hHint - insets.getHeight() : -1,
				false);

		Dimension size = new Dimension(extent(widths, 0, widths.length, horizontalSpacing),
				extent(heights, 0, heights.length, verticalSpacing));
		size.expand(insets);
		// The result never exceeds a non-negative hint.
		if (wHint >= 0) {
			size.width = Math.min(wHint, size.width);
		}
		if (hHint >= 0) {
			size.height = Math.min(hHint, size.height);
		}
		return size;
	}

	/**
	 * Creates a cell for every visible child and clears the size cache of its grid data.
	 */
	private List<Cell> createCells() {
		List<Cell> cells = new ArrayList<Cell>();
		for (Figure f : children) {
			if (f == null || !f.visible)
				continue;
			GridData data = f.layoutData != null ? f.layoutData : new GridData();
			data.defaultWidth = data.defaultHeight = -1;
			data.currentWidth = data.currentHeight = -1;
			cells.add(new Cell(f, data, Math.min(Math.max(1, data.hSpan), numColumns), Math.max(1, data.vSpan)));
		}
		return cells;
	}

	/**
	 * Assigns row and column to the cells, row by row, skipping cells covered by an earlier
	 * span.
	 * 
	 * @return the number of rows.
	 */
	private int placeCells(List<Cell> cells) {
		List<boolean[]> occupied = new ArrayList<boolean[]>();
		int row = 0, col = 0;
		for (Cell cell : cells) {
			while (true) {
				if (col + cell.hSpan > numColumns) {
					row++;
					col = 0;
				}
				if (isFree(occupied, row, col, cell)) 
					break;
				col++;
			}
			for (int r = row; r < row + cell.vSpan; r++) {
				while (occupied.size() <= r) {
					occupied.add(new boolean[numColumns]);
				}
				for (int c = col; c < col + cell.hSpan; c++) {
					occupied.get(r)[c] = true;
				}
			}
			cell.row = row;
			cell.col = col;
			col += cell.hSpan;
		}
		return occupied.size();
	}

	/**
	 * Returns whether all grid positions the cell would cover are free.
	 */
	private static boolean isFree(List<boolean[]> occupied, int row, int col, Cell cell) {
		for (int r = row; r < row + cell.vSpan && r < occupied.size(); r++) {
			for (int c = col; c < col + cell.hSpan; c++) {
				if (occupied.get(r)[c])
					return false;
			}
		}
		return true;
	}

	/**
	 * Computes the column widths.
	 * 
	 * @param available width for the columns, -1 if unbounded.
	 * @param fill if true the columns are also enlarged to the available width, else they are
	 *            only shrunk to it.
	 */
	private int[] computeWidths(List<Cell> cells, int available, boolean fill) {
		int[] widths = new int[numColumns];
		boolean[] grab = new boolean[numColumns];
		for (Cell cell : cells) {
			if (cell.hSpan == 1) {
				widths[cell.col] = Math.max(widths[cell.col], getRequiredWidth(cell));
				grab[cell.col] |= cell.data.hgrab;
			}
		}
		for (Cell cell : cells) {
			if (cell.hSpan > 1) {
				if (cell.data.hgrab && !any(grab, cell.col, cell.hSpan)) {
					grab[cell.col + cell.hSpan - 1] = true;
				}
				int missing = getRequiredWidth(cell) - extent(widths, cell.col, cell.hSpan, horizontalSpacing);
				if (missing > 0) {
					distribute(widths, grab, cell.col, cell.hSpan, missing, true);
				}
			}
		}
		if (makeColumnsEqualWidth) {
			int max = 0;
			for (int width : widths) {
				max = Math.max(max, width);
			}
			for (int c = 0; c < numColumns; c++) {
				widths[c] = max;
				grab[c] = true;
			}
		}
		if (available >= 0) {
			int delta = available - extent(widths, 0, numColumns, horizontalSpacing);
			if (delta < 0 || (delta > 0 && fill)) {
				distribute(widths, grab, 0, numColumns, delta, delta < 0);
			}
		}
		return widths;
	}

	/**
	 * Computes the row heights for the given column widths.
	 * 
	 * @param available height for the rows, -1 if unbounded.
	 * @param fill if true the rows are also enlarged to the available height, else they are only
	 *            shrunk to it.
	 */
	private int[] computeHeights(List<Cell> cells, int rowCount, int[] widths, int available, boolean fill) {
		int[] heights = new int[rowCount];
		boolean[] grab = new boolean[rowCount];
		for (Cell cell : cells) {
			if (cell.vSpan == 1) {
				heights[cell.row] = Math.max(heights[cell.row], getRequiredHeight(cell, widths));
				grab[cell.row] |= cell.data.vgrab;
			}
		}
		for (Cell cell : cells) {
			if (cell.vSpan > 1) {
				if (cell.data.vgrab && !any(grab, cell.row, cell.vSpan)) {
					grab[cell.row + cell.vSpan - 1] = true;
				}
				int missing = getRequiredHeight(cell, widths) - extent(heights, cell.row, cell.vSpan, verticalSpacing);
				if (missing > 0) {
					distribute(heights, grab, cell.row, cell.vSpan, missing, true);
				}
			}
		}
		if (available >= 0) {
			int delta = available - extent(heights, 0, rowCount, verticalSpacing);
			if (delta < 0 || (delta > 0 && fill)) {
				distribute(heights, grab, 0, rowCount, delta, delta < 0);
			}
		}
		return heights;
	}

	/**
	 * Width a cell needs: the preferred width of the child, at least its minimum width, plus its
	 * margins.
	 */
	private int getRequiredWidth(Cell cell) {
		return getChildSize(cell, -1).width + cell.data.margins.getWidth();
	}

	/**
	 * Height a cell needs with the given column widths, including its margins.
	 */
	private int getRequiredHeight(Cell cell, int[] widths) {
		int cellWidth = extent(widths, cell.col, cell.hSpan, horizontalSpacing) - cell.data.margins.getWidth();
		return getChildSize(cell, getChildWidth(cell, cellWidth)).height + cell.data.margins.getHeight();
	}

	/**
	 * Width of the child in a cell of the given inner width.
	 */
	private int getChildWidth(Cell cell, int cellWidth) {
		if (cell.data.hAlign == FILL)
			return Math.max(0, cellWidth);
		return Math.max(0, Math.min(getChildSize(cell, -1).width, cellWidth));
	}

	/**
	 * Height of the child of the given width in a cell of the given inner height.
	 */
	private int getChildHeight(Cell cell, int width, int cellHeight) {
		if (cell.data.vAlign == FILL)
			return Math.max(0, cellHeight);
		return Math.max(0, Math.min(getChildSize(cell, width).height, cellHeight));
	}

	/**
	 * Returns the preferred size of a child for a width hint (-1 for none), at least the minimum
	 * size of its grid data. The sizes are kept in the grid data for the current pass: the one
	 * without hint as default size, the last one with a hint as current size.
	 */
	private static Dimension getChildSize(Cell cell, int wHint) {
		GridData data = cell.data;
		if (wHint < 0) {
			if (data.defaultWidth < 0) {
				Dimension size = cell.figure.getPreferredSize(-1, -1);
				data.defaultWidth = Math.max(size.width, data.minimumWidth);
				data.defaultHeight = Math.max(size.height, data.minimumHeight);
				data.defaultWhint = data.defaultHhint = -1;
			}
			return new Dimension(data.defaultWidth, data.defaultHeight);
		}
		if (data.currentWidth < 0 || data.currentWhint != wHint) {
			Dimension size = cell.figure.getPreferredSize(wHint, -1);
			data.currentWidth = Math.max(size.width, data.minimumWidth);
			data.currentHeight = Math.max(size.height, data.minimumHeight);
			data.currentWhint = wHint;
			data.currentHhint = -1;
		}
		return new Dimension(data.currentWidth, data.currentHeight);
	}

	/**
	 * Returns whether one of the given entries is set.
	 */
	private static boolean any(boolean[] flags, int from, int count) {
		for (int i = from; i < from + count; i++) {
			if (flags[i])
				return true;
		}
		return false;
	}

	/**
	 * Adds delta (which may be negative) in equal parts to the grabbing entries of the range. If
	 * none grabs, delta is added to all entries of the range if the space is needed (a negative
	 * delta or a spanning child), else it stays unused. The remainder goes to the last
	 * entries. No entry drops below 0.
	 */
	private static void distribute(int[] sizes, boolean[] grab, int from, int count, int delta, boolean needed) {
		int n = 0;
		boolean grabbing = any(grab, from, count);
		if (!grabbing && !needed)
			return;
		for (int i = from; i < from + count; i++) {
			if (!grabbing || grab[i])
				n++;
		}
		if (n == 0)
			return;
		int part = delta / n;
		int rest = delta % n;
		int k = 0;
		for (int i = from; i < from + count; i++) {
			if (!grabbing || grab[i]) {
				k++;
				int add = part + (k > n - Math.abs(rest) ? Integer.signum(rest) : 0);
				sizes[i] = Math.max(0, sizes[i] + add);
			}
		}
	}

	/**
	 * Returns the position of an entry: the sizes of the preceding entries plus the spacing.
	 */
	private static int offset(int[] sizes, int index, int spacing) {
		return extent(sizes, 0, index, spacing) + (index > 0 ? spacing : 0);
	}

	/**
	 * Returns the extent of a range of entries including the spacing between them.
	 */
	private static int extent(int[] sizes, int from, int count, int spacing) {
		int sum = 0;
		for (int i = from; i < from + count; i++) {
			sum += sizes[i];
		}
		return count > 0 ? sum + (count - 1) * spacing : 0;
	}

	/**
	 * A visible child with its grid data and position.
	 */
	private static class Cell {
		final Figure figure;
		final GridData data;
		final int hSpan, vSpan;
		int row, col;

		Cell(Figure figure, GridData data, int hSpan, int vSpan) {
			this.figure = figure;
			this.data = data;
			this.hSpan = hSpan;
			this.vSpan = vSpan;
		}
	}
}
