/*
 * Represents one visible row of the virtual tree table as a figure that holds one cell template
 * per manager column. updateIndex binds the row to a TreeLine and a row index, and builds or
 * reuses templates through updateCells. A null line, or an index outside the row area's rowCount,
 * empties the row. layout places the templates in column order and keeps fixed columns unscrolled.
 * getHeight caches the tallest template height until invalidate resets it.
 */
package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VirtualTreeRow extends Figure implements IImageNames {

	public static final int PREF_HEIGHT = 25;

	private VirtualTreeTable table;
	public Map<TreeColumn, VirtualCellTemplate> cells = new HashMap<TreeColumn, VirtualCellTemplate>();

	/**
	 * -1 marks a row that is bound to no line.
	 */
	private int index = -1;
	private TreeLine line;
	/**
	 * Cached row height; 0 or less means it is computed again on the next request.
	 */
	private int prefHeight;

	public VirtualTreeRow(VirtualTreeTable table) {
		this.table = table;
	}

	/**
	 * Templates are rebuilt only when the row area asks for a rebuild or the line changes, so the
	 * same line is otherwise kept as is. Unbinding clears the cells only if a line was bound.
	 */
	public void updateIndex(int newIndex, TreeLine newTreeLine) {
		this.index = newIndex;
		if (newTreeLine == null || index < 0 || index >= table.rowArea.rowCount) {
			index = -1;
			if (line != null) {
				updateCells(null);
			}
		} else if (table.rowArea.doRebuildRows || table.rowArea.doRebuildCells || line != newTreeLine) {
			updateCells(newTreeLine);
		}
	}

	private void updateCells(TreeLine line) {
		this.line = line;
		if (line == null) {
			removeAll();
			cells.clear();
		} else {
			// Worked out before the clearing step: only a child list built from empty is reversed,
			// while an incremental update keeps the existing order.
			boolean reverse = children.isEmpty() || table.rowArea.doRebuildCells;
			if (table.rowArea.doRebuildCells) {
				children.clear();
				cells.clear();
			}
			Set<TreeColumn> oldColumns = new HashSet<TreeColumn>();
			oldColumns.addAll(cells.keySet());
			for (TreeColumn column : table.mgr.columns) {
				oldColumns.remove(column);
				TreeCell cell = line.getCell(column);
				// A missing cell is created through the refresh handler, and line-created is
				// fired, before the cell is read again.
				if (cell == null) {
					table.mgr.refreshHandler.createNewCell(line, column);
					table.mgr.refreshHandler.fireLineCreated(line);
					cell = line.getCell(column);
				}

				VirtualCellTemplate template = cells.get(column);
				if (template == null) {
					template = table.templateFactory.getTemplate(cell);
				}
				if (template != null) {
					template.menuEntries = table.rowArea.menuEntries;
				}

				if (template != null) {
					template.setCell(cell, null);
					cells.put(column, template);
					if (!children.contains(template)) {
						add(template);
					}
				}
			}
			// Columns no longer in the manager lose their template entry and child figure.
			for (TreeColumn column : oldColumns) {
				VirtualCellTemplate removed = cells.remove(column);
				if (removed != null) {
					children.remove(removed);
				}
			}
			if (reverse) {
				Collections.reverse(children);
			}
		}
	}

	public boolean isEmpty() {
		if (line == null) {
			return true;
		}
		return false;
	}

	public int getIndex() {
		return index;
	}

	public TreeLine getTreeLine() {
		return line;
	}

	public VirtualCellTemplate getCell(TreeColumn column) {
		return !isEmpty() ? cells.get(column) : null;
	}

	/**
	 * An empty row uses PREF_HEIGHT (25); otherwise the height is the tallest required template
	 * height. A computed 0 is recomputed on the next call.
	 */
	public int getHeight() {
		if (prefHeight <= 0) {
			if (isEmpty() || cells.isEmpty()) {
				prefHeight = PREF_HEIGHT;
				return prefHeight;
			}
			int h = 0;
			for (TreeColumn column : cells.keySet()) {
				VirtualCellTemplate template = cells.get(column);
				h = Math.max(h, template.getRequiredHeight());
			}
			prefHeight = h;
		}
		return prefHeight;
	}

	@Override
	public void invalidate() {
		prefHeight = 0;
		super.invalidate();
	}

	@Override
	protected void layout() {
		if (isEmpty()) {
			return;
		}
		Set<TreeColumn> fixed = table.getFixedColumns();
		// Same placement as the headline area: with A(50, fixed) and B(80) at offset 30, A sits at
		// 0 and B at 20.
		int x = -table.gethOffset();
		int fx = 0;
		int h = getHeight();
		for (TreeColumn tc : table.mgr.columns) {
			VirtualCellTemplate template = cells.get(tc);
			if (template != null) {
				template.setBounds(fixed.contains(tc) ? fx : x, 0, tc.getCellWidth(), h);
				x += template.bounds.width;
				fx += template.bounds.width;
			}
		}
	}

	@Override
	protected void paintForeground(Graphics g) {
		// A new-line row draws the connector's placeholder text at x 7, 4 pixels below the top,
		// after widening the clip by the text width.
		if (line != null && line.isNewLine) {
			String text = table.mgr.connector.getNewLineText();
			g.setForeground(ColorProvider.getDefaultText(CELL_DARK_TEXT_COLOR));
			Dimension r = g.getFont().getTextExtent(text);
			Rectangle reset = g.getClip();
			reset.width += r.width;
			g.setClip(reset);
			g.drawText(text, 7, bounds.y + 0 + 4);
		}
		super.paintForeground(g);
	}

	@Override
	public String toString() {
		return new StringBuilder("TreeRow[").append(index).append("]{").append(line != null ? line.toString() : "no item").append("}").toString();
	}
}
