package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * The {@link PrintCellTemplate} is a simple cell view that renders text
 * including normal borders around the text. It gets handled as a basic
 * {@link DefaultTextCellTemplate}.
 * 
 * 
 * 
 */
public class PrintCellTemplate extends DefaultTextCellTemplate {

	/**
	 * The standard text color is black.
	 */
	public static final RGB TEXT_COLOR = new RGB(0, 0, 0);

	/**
	 * Create a template that is based on the given table.
	 * 
	 * @param table
	 *            The parent table.
	 */
	public PrintCellTemplate(TreeTable table) {
		super(table);
	}

	/**
	 * Layout the text including the expand image as needed.
	 */
	@Override
	protected void layout() {
		if (cell == null) {
			return;
		}
		TreeColumn column = cell.getColumn();
		if (column == null) {
			return;
		}

		// Text starts 3 in. Each tree level adds 14, and the text then moves a further 4 right and
		// 4 down. Level 2 puts the expand icon at (31,0) and the text at (35,4).
		Point loc = new Point(3, 0);
		// Colours are reset on every layout, so a cell that loses its colours falls back to no
		// background and black text.
		bgColor = null;
		if (cell.bgColor != null) {
			bgColor = cell.bgColor;
		}
		text.fgColor = TEXT_COLOR;
		if (cell.fgColor != null) {
			text.fgColor = cell.fgColor;
		}

		if (column.showExpandState) {
			int level = cell.line.getLevel();
			loc.translate(14 * level,
					0);
			if (cell.line.hasChildren()) {
				expand.setVisible(true);
				expand.setLocation(loc);
			} else {
				expand.setVisible(false);
			}
		} else {
			expand.setVisible(false);
		}

		loc.translate(4, 4);
		layoutText(column, loc);
	}

	/**
	 * Paint a border around the cell.
	 */
	@Override
	protected void paintForeground(Graphics g) {
		g.pushState();
		g.setForeground(CELL_LINE_COLOR);
		Rectangle bnds = bounds.getCopy();
		// Shrinking by one keeps the right and bottom border lines inside the bounds.
		bnds.width--;
		bnds.height--;
		g.drawRectangle(bnds);
		g.popState();
	}
}
