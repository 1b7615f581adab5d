package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares free header width among adapting columns and computes per-column optimal widths.
 */
public class ColumnAdapter {

	/** Switch for performance measurement, not evaluated */
	private static final boolean PEFORMANCE_TEST = false;

	/** the table on which this manager acts on */
	private VirtualTreeTable table;

	/**
	 * Create a new instance for the given table
	 * @param table
	 */
	public ColumnAdapter(VirtualTreeTable table) {
		this.table = table;
	}

	/**
	 * Adapt all columns, which are adapting, if required for many reasons
	 * - enlarged view
	 * - other columns have been enlarged by the user
	 */
	public synchronized void adaptColumns() {
		int fixWidth = 0;
		List<TreeColumn> adapting = new ArrayList<TreeColumn>();
		for (TreeColumn column : table.mgr.columns) {
			if (column == null) {
				continue;
			}
			// Adapting columns without optimalWidth share the leftover space; all other non-null
			// columns count as fixed.
			if (column.isAdaptingColumn() && !column.optimalWidth) {
				adapting.add(column);
			} else {
				fixWidth += column.getFixWidth();
			}
		}
		if (adapting.isEmpty()) {
			return;
		}
		// Leftover = header width minus fixed widths minus the vertical scrollbar width, when it
		// is showing.
		int remaining = table.headlineArea.bounds.width - fixWidth - (table.rowArea.vert.isShowing() ? table.rowArea.vert.bounds.width : 0);
		if (remaining < 0) {
			// A width of 2 or less also makes the horizontal scrollbar visible below.
			remaining = 2; // enable horizontal scroller
		}
		// Caps outliers, permanently changing preferredWidth. Example: widths 30, 60, 600;
		// threshold 600/3=200; 30 and 60 are below it, so the cap is 60*3=180 and 600 becomes 180.
		if (adapting.size() > 1) {
			int max = 0;
			for (TreeColumn column : adapting) {
				max = Math.max(max, column.preferredWidth);
			}
			List<TreeColumn> lessThanAverage = new ArrayList<TreeColumn>();
			max /= 3;
			for (TreeColumn column : adapting) {
				if (column.preferredWidth < max) {
					lessThanAverage.add(column);
				}
			}
			if (!lessThanAverage.isEmpty()) {
				max = 0;
				for (TreeColumn column : lessThanAverage) {
					max = Math.max(max, column.preferredWidth);
				}
				max *= 3;
				for (TreeColumn column : adapting) {
					if (!lessThanAverage.contains(column)) {
						if (column.preferredWidth > max) {
							column.preferredWidth = max; // immense 3 times greater
						}
					}
				}
			}
		}

		int prefWidth = 0;
		for (TreeColumn column : adapting) {
			// avoid division by zero
			if (column.preferredWidth <= 0) {
				column.preferredWidth = 1;
			}
			prefWidth += column.preferredWidth;
		}
		for (TreeColumn column : adapting) {
			// Proportional share, truncated. Example: remaining 480, widths 60 and 180 (sum 240)
			// give 120 and 360.
			column.additionalWidth = (int) (1.0 * remaining * (column.preferredWidth) / prefWidth);
		}

		// always scrollbars, if fixed width is inevitable
		if (table.rowArea.hori != null) {
			table.rowArea.hori.setVisible(remaining <= 2);
		}

	}

	/**
	 * Calculate the optimal width of a specific column from top to down,
	 * pick-up one column and adjust as much as possible.
	 * @param column
	 */
	public void calculateOptimalColumnWidth(VirtualColumnHeadline column) {
		if (column.tc == null) {
			return; // may happen for many reasons ...
		}
		// Lower bound of the resulting width, even if no line is measured.
		int maxWidth = 5;
		TreeLine line = table.mgr.getFirstLine();
		System.currentTimeMillis();
		int longest = 0;
		int lastWidth = 0;
		int testCount = 0, testForSameLength = 0;
		int smaller = 3;
		Map<Object, VirtualCellTemplate> templates = new HashMap<Object, VirtualCellTemplate>();
		while (line != null) {
			TreeCell cell = line.getCell(column.tc);
			if (cell != null) {
				int length = cell.getText().length();
				// Only texts within `smaller` characters of the longest so far are measured; after
				// 30 further equally long texts, only strictly longer ones are.
				if (length > longest-smaller) {
					if (length == longest) {
						testForSameLength++;
					} else if (length > longest) {
						testForSameLength = 0;
						longest = length;
					}
					if (testForSameLength == 30) {
						smaller = 0; // only be longer than previous
						testForSameLength++;
					}
					if (cell.type != null) {
						// One template per cell type, reused across lines; cells without a type
						// are never measured.
						VirtualCellTemplate template = templates.get(cell.type);
						if (template == null) {
							template = table.templateFactory.getTemplate(cell);
							templates.put(cell.type, template);
						}
						template.setCell(cell, null); // small memory leak here, we do not call reset() - but all is cleaned up by GC
						maxWidth = Math.max(maxWidth, template.getPreferredWidth());
						if (lastWidth < maxWidth) {
							lastWidth = maxWidth;
						}
						testCount++;
					}
				}
			}
			line = line.getSuccessor();
		}

		if (maxWidth >= 0 && column.tc.getFixWidth() == maxWidth) {
			// finally, forbid legendary sparing columns (i.e. only longest in empty table)
			maxWidth = Math.max(maxWidth, column.getPreferredTitleWidth());
		}

		column.tc.setWidth(maxWidth);

	}

}
