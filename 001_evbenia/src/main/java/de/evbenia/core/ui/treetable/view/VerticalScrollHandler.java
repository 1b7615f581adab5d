package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;

/**
 * Because some cells may be multiline, in vertical scrolling, scrolling results in on iteration per coordinate to find correct starting point.
 * 
 *
 */
public class VerticalScrollHandler
	implements IFigureMoveListener
{

	private static final boolean PEFORMANCE_TEST = false;

	private final TreeTable table;
	/** Topmost line of the current view, which may be only partly visible **/
	private TreeLine firstLine;
	/** If vertical scrollbar is maximized, this line is not the lowest one (until we scroll up)**/
	private TreeLine lowestFirstLine;
	/** Highest possible value for variable before when at the bottom of the scroll bar **/
	private int maxBefore;
	/** Count of pixels from the top of this line to the top of the scrolledPanel**/
	public int offset;
	/**Sum of heights of all lines of the TreeTable[0]..firstline[before] (firstLine is also counted, its offset when before = 0)**/
	private int before;
	/** Y position of current line in entire View, cached from last call to registerLine **/
	public int lineStart;
	/** Line under mouse position, cached from last call to registerLine **/
	public TreeLine mouseLine;
	/** Just a back up for the firstLine-Data read before the last refresh **/
	private TreeLine cachedFirstLine;
	/** Just a back up for the firstLine-Y-Position read before the last refresh (relative to view location)**/
	private int cachedRelOffset;
	/** Cached total height of this TreeTable; updated with each refresh**/
	public int height;
	/** While calculating the height, we store what thread is doing so**/
	private Thread calculatingThread;
	/** Set while a refresh is in progress, so other parts of this class wait for the rest
	 * of the refresh and do not use invalid data **/
	private boolean refreshing;

	public VerticalScrollHandler(TreeTable table) {
		this.table = table;
		hookListeners();
	}

	public void dispose() {
		firstLine = null;
		mouseLine = null;
		cachedFirstLine = null;
		calculatingThread = null;
	}

	public TreeLine getFirstLine() {
		return refreshing ? null : firstLine;
	}

	/**
	 * Throws while refreshing or with no lines, since getFirstLine then returns null.
	 */
	public TreeLine getPreviousLine() {
		return getFirstLine().getPredecessor();
	}

	@Override
	public void coordinateSystemChanged(Figure reference) {
		if (table.mgr.getLinesCount() == 0 || refreshing) {
			return;
		}

		TreeLine firstLine = this.firstLine;
		if (firstLine == null) {
			firstLine = table.mgr.getFirstLine();
			before = 0;
			offset = 0;
		}
		// When the content is not scrolled down, the first line is the top line and offset is zero
		// or negative.
		if (table.scrolledCells.bounds.y >= 0) {
			// search first Visible Line
			firstLine = table.mgr.getFirstLine();
			before = 0;
			offset = -table.scrolledCells.bounds.y;
		} else {
			// before and offset together track the scroll position, so before + offset equals
			// -bounds.y after each update. delta is how far the view moved since then and is
			// negative when scrolling down. Example: before 100, offset 10 and bounds.y -150 give
			// delta -40 and diff 50.
			int delta = before + offset + table.scrolledCells.bounds.y;
			if (delta == 0) {
				this.firstLine = firstLine;
				return;
			}

			TreeLine line = firstLine;
			if (line == null) {
				return;
			}
			System.currentTimeMillis();
			int diff = offset - delta;
			// move towards the following lines
			if (delta < 0) {
				// Each step takes the height of the line being left, so before grows by exactly
				// what diff loses. With 30-pixel lines, diff 50 becomes 20 and before becomes 130,
				// keeping 130 + 20 = 150.
				while (diff >= firstLine.height) {
					line = line.getSuccessor();
					if (line == null) {
						break;
					}
					diff -= firstLine.height;
					before += firstLine.height;
					firstLine = line;
					// Reaching the lowest first line pins before to maxBefore and the offset to 0,
					// so the view never starts below that line.
					if (lowestFirstLine == firstLine) {
						before = maxBefore;
						diff = 0;
						break;
					}
				}
			} else {
				// move towards the preceding lines
				while (diff < 0) {
					line = line.getPredecessor();
					if (line == null) {
						break;
					}
					diff += line.height;
					before -= line.height;

					firstLine = line;
				}
			}
			offset = diff;
		}
		this.firstLine = firstLine;
	}

	/**calculates the total height available for this TreeTable by adding up all the heights of all lines
	 * This method also calculates (<strong>internally</strong>) the {@link #lowestFirstLine} and {@link #maxBefore} values**/
	public int calculateTotalContentHeight(boolean needsHBar) {
		calculatingThread = Thread.currentThread();
		if (table.mgr.getLinesCount() == 0) { 
			calculatingThread = null;
			return height = 0;
		}
		System.currentTimeMillis();

		TreeLine lowestFirstLine = null;
		int vHeight = table.scrolledCells.getScaledViewPortSize().height;
		if (needsHBar) {
			// The bar thickness is divided by the scale so that it is subtracted in unscaled
			// content units.
			vHeight -= table.scrolledArea.hori.thickness / table.scrolledCells.getScale();
		}
		//this is the height of the lines on the last page
		int eHeight = 0;

		if (table.spaceBelowEnabled) {
			try {
				lowestFirstLine = table.mgr.getLastLine().getLastChild(0);
			} catch (NullPointerException npe) {
			}
			if (lowestFirstLine == null) {
				calculatingThread = null;
				return 0;
			}
			eHeight = lowestFirstLine.height;

			int diff = vHeight - eHeight;
			// Walks upward from the last line until the collected lines no longer fit into the
			// viewport, then drops the line that overflowed. Example: a viewport of 100 with
			// 30-pixel lines collects four lines (120) and keeps the last three (90); the top one
			// of those becomes lowestFirstLine.
			while (diff >= 0) {
				lowestFirstLine = lowestFirstLine.getPredecessor();
				if (lowestFirstLine == null) {
					break;
				}
				diff -= lowestFirstLine.height;
				eHeight += lowestFirstLine.height;
			}
			if (lowestFirstLine != null) {
				eHeight -= lowestFirstLine.height;
				lowestFirstLine = lowestFirstLine.getSuccessor();
			}
		}

		int hght = table.templateFactory.getCommonCellHeight();
		// A positive common cell height is shared by all lines, so the total is a product
		// instead of a walk over every line.
		if (hght > 0) {
			hght *= table.mgr.getVisibleLinesCount();
			if (eHeight > hght) {
				hght = eHeight;
			} else if (eHeight != hght) { // otherwise remains unchanged
				hght -= eHeight;
			}
		} else {
			// sum up the heights of all lines above the lowest first line
			TreeLine line = table.mgr.getFirstLine();
			hght = 0;
			while (line != null) {
				if (line == lowestFirstLine) {
					break;
				}
				hght += line.height;
				line = line.getSuccessor();
				// Another thread started a calculation in the meantime, so this one stops with its
				// partial sum. It never lowers the cached height and leaves lowestFirstLine and
				// maxBefore unchanged.
				if (calculatingThread != null && calculatingThread != Thread.currentThread()) {
					return height = Math.max(height, hght);
				}
			}
		}
		this.lowestFirstLine = lowestFirstLine;
		maxBefore = hght;
		if (lowestFirstLine != null) {
			// A full viewport is added after maxBefore, so the lowest first line can be scrolled
			// to the top with free space below the last line.
			hght += vHeight;
		}
		calculatingThread = null;
		return height = hght;
	}

	/**Calculates the optimal width for the given column
	 * The calculation considers the text length of each cell text as well as the maximum required
	 * width of the corresponding template figures (see {@link ICellTemplate#getRequiredWidth()})
	 * @param column The column for which the width is calculated<br>
	 * <strong>column = null: </strong> return -1
	 * */
	public int calculateOptimalColumnWidth(TreeColumn column) {
		if (column == null) {
			return -1;
		}
		int maxWidth = 0;
		TreeLine line = table.mgr.getFirstLine();
		System.currentTimeMillis();
		Rectangle cellRect = new Rectangle(0, 0, column.getCellWidth(), 0);
		int longest = 0, lastWidth = 0, testCount = 0, testForSameLength = 0;
		int smaller = 3;
		while (line != null) {
			TreeCell cell = line.getCell(column);
			if (cell != null) {
				int length = cell.getText().length();

				// Only cells whose text is at most 3 characters shorter than the longest so far
				// get their template prepared and measured. After 30 cells of the longest length,
				// smaller drops to 0, so only strictly longer texts are measured from then on; the
				// extra increment keeps this from firing again.
				if (length > longest - smaller) {
					if (length == longest) {
						testForSameLength++;
					} else if (length > longest) {
						testForSameLength = 0;
						longest = length;
					}

					if (testForSameLength == 30) {
						smaller = 0;
						testForSameLength++;
					}
					if (cell.template != null) {
						cellRect.setLocation(((Figure) cell.template).bounds.getLocation());
					}
					cellRect.height = line.height;
					ICellTemplate template = table.scrolledCells.prepareTemplateFigure(cell, cellRect);
					if (template != null) {
						maxWidth = Math.max(maxWidth, template.getRequiredWidth());
					}
					if (lastWidth < maxWidth) {
						lastWidth = maxWidth;
					}
					testCount++;
				}
			}
			line = line.getSuccessor();
		}
		return maxWidth;
	}

	public void registerLine(int y) {
		mouseLine = getFirstLine();
		if (mouseLine == null) {
			return;
		}
		// This is the top of the first line in content coordinates, and y is compared in the same
		// coordinates. When y lies outside all lines, mouseLine ends as null and lineStart as -1.
		lineStart = -table.scrolledCells.bounds.y - offset;
		if (y >= lineStart) {
			while (mouseLine != null) {
				int height = mouseLine.height;
				if (y < lineStart + height) {
					return;
				}
				lineStart += height;
				mouseLine = mouseLine.getSuccessor();
			}
		} else {
			do {
				mouseLine = mouseLine.getPredecessor();
				if (mouseLine != null) {
					int height = mouseLine.height;
					lineStart -= height;
					if (y >= lineStart) {
						return;
					}
				}
			} while (mouseLine != null);
		}
		lineStart = -1;
	}

	/**Not to confuse with {@link #getAbsoluteLocation(TreeLine)}
	 * @param line
	 * @return Location of the given line relative to the top of the view, instead of the TreeTable top (getAbsoluteLocation)
	 * @return -1 if the given line is not a child of the this TreeTable
	 * @see #getAbsoluteLocation(TreeLine)**/
	public int getLocation(TreeLine line) {
		TreeLine firstLine = this.firstLine != null ? this.firstLine : table.mgr.getFirstLine();
		TreeLine line2 = firstLine;
		if (line2 == null) {
			return -1;
		}

		// Searches from the first line downward, then upward, so lines on either side of the view
		// are found.
		int pos = -table.scrolledCells.bounds.y - offset;
		while (line2 != null) {
			if (line2 == line) {
				return pos;
			}
			pos += line2.height;
			line2 = line2.getSuccessor();
		}
		line2 = firstLine;
		if (line2 == null) {
			return -1;
		}

		pos = -table.scrolledCells.bounds.y - offset;
		do {
			if (line2 == line) {
				return pos;
			}
			line2 = line2.getPredecessor();
			if (line2 != null) {
				pos -= line2.height;
			}
		} while (line2 != null);
		return -1;
	}

	/**Not to confuse with {@link #getLocation(TreeLine)}
	 * @param line
	 * @return The absolute location of the given line from the top of the TreeTable[0]**/
	private int getAbsoluteLocation(TreeLine line) {
		TreeLine tl = table.mgr.getFirstLine();
		int offset = 0;
		while ((tl != null && tl != line)) {
			offset += tl.height;
			tl = tl.getSuccessor();
		}

		return offset;
	}

	/** @param line
	 * @return If the given is visible in the current visible area of scrolledCells**/
	public boolean isInVisibleArea(TreeLine line) {
		int visibleHeight = table.scrolledArea.getScaledViewPortSize().height;
		TreeLine line2 = getFirstLine();
		if (line2 == null) {
			return false;
		} else {
			int pos = 0;
			while (pos < visibleHeight) {
				if (line2 == line) {
					return true;
				}
				pos += line2.height;
				line2 = line2.getSuccessor();
				if (line2 == null) {
					return false;
				}
			}
		}
		return false;
	}

	private void hookListeners() {
		table.mgr.refreshHandler.addRefreshListener(new RefreshHandler.IStructureChangeListener() {
			@Override
			public void lineCreated(TreeLine line) {
				// Only lines without a height yet are measured. With a non-positive common height,
				// the line takes the largest required height of its cells, each measured at its
				// column width.
				if (line != null && line.height == 0) {
					int height = table.templateFactory.getCommonCellHeight();
					if (height <= 0) {
						Rectangle cellRect = new Rectangle(0, 0, 0, 0);
						for (TreeCell cell : line.getAllCells()) {
							CellArea area = table.colContainer.getCellArea(cell);

							cellRect.width = cell.getColumn().getCellWidth();

							ICellTemplate template = area.prepareTemplateFigure(cell, cellRect);
							if (template != null) {
								line.height = Math.max(line.height, template.getRequiredHeight());
							}

						}
					} else {
						line.height = height;
					}
				}
			}

			@Override
			public void aboutToRefresh(boolean chacheFocus) {
				if (table.adjustAfterRefresh) {
					// While this is set, getFirstLine returns null and coordinateSystemChanged
					// ignores moves.
					refreshing = true;
					TreeCell focusCell = table.selectionManager.getFocusCell();
					cachedFirstLine = chacheFocus && focusCell != null ? focusCell.line : getFirstLine();
					// getLocation reads the firstLine field and not getFirstLine, so it still
					// works after refreshing has been set.
					cachedRelOffset = (cachedFirstLine != null) ? (getLocation(cachedFirstLine) + table.scrolledCells.bounds.y) : 0;
				}
			}

			@Override
			public void afterRefresh(boolean scrollToFocusCell) {
				table.mgr.updateStatistics();
				int delta = 0;

				Point loc = table.scrolledCells.bounds.getLocation();
				if (cachedFirstLine != null && table.mgr.isActive(cachedFirstLine)) {
					// Puts the cached line at the same distance from the viewport top as before
					// the refresh. Example: absolute position 500 and relative offset 20 give
					// bounds.y -480.
					delta = getAbsoluteLocation(cachedFirstLine) - cachedRelOffset;
					loc.y = -delta;
				}
				try {
					Dimension size = table.scrolledCells.bounds.getSize();
					size.height = calculateTotalContentHeight(table.scrolledArea.hori != null && table.scrolledArea.hori.isShowing());
					Rectangle bnds = new Rectangle(loc, size);
					if (!bnds.equals(table.scrolledCells.bounds)) {
						table.scrolledCells.setBounds(loc, size);
					}
				} catch (NullPointerException npe) {
				}
				boolean shouldScroll = false;
				TreeCell focusCell = null;
				if (scrollToFocusCell) {
					shouldScroll = true;
					focusCell = table.selectionManager.getFocusCell();
					int visibleHeight = table.scrolledArea.getScaledViewPortSize().height;
					TreeLine line = cachedFirstLine;
					// Walks from the cached line down through the visible height; finding the
					// focus line there means it stays visible and no scroll is needed.
					if (cachedRelOffset > 0 && line != null && focusCell != null) {
						int pos = Math.max(0, cachedRelOffset);

						do {
							if (line == focusCell.line) {
								shouldScroll = false;
								break;
							}
							pos += line.height;
							line = line.getSuccessor();
						} while (line != null && pos < visibleHeight);
					}
				}
				// firstLine is cleared and refreshing reset first, because coordinateSystemChanged
				// returns early while refreshing. It then restarts from the first line with before
				// 0 and walks down to the new scroll position.
				firstLine = null;
				refreshing = false;
				coordinateSystemChanged(null);
				table.repaint();
				if (scrollToFocusCell && shouldScroll) {
					table.scrollToVisible(focusCell, true);
				}
			}

		});
	}

}
