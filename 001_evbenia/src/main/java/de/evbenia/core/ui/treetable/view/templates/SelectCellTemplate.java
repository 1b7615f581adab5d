package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * The {@link SelectCellTemplate} renders some text and displays respectively updates a
 * text-based cell. It provides listeners that can react on selection events in the
 * following way:
 * It passes the selected element to {@link #handleMouseRelease(Object)} and
 * makes the cell the focus cell of the table.
 * 
 * 
 */
public class SelectCellTemplate extends DefaultTextCellTemplate {

	/**
	 * Create a template that is based on the given table.
	 * 
	 * @param table
	 *            The parent table.
	 */
	public SelectCellTemplate(TreeTable table) {
		super(table);
		// The listener is added in the constructor, so every instance reacts to mouse releases
		// from the moment it exists.
		hookListeners();
	}

	/**
	 * Add a mouse event listener that reacts on mouse releases on the cell.
	 */
	protected void hookListeners() {
		addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent me) {
				// cell.line.data must be non-null. The callback gets its wrapped data object, not
				// the tree element itself.
				if (handleMouseRelease(cell.line.data.getData())) {
				}
				
				// Focus moves to this cell whatever handleMouseRelease returned.
				table.selectionManager.setFocusCell(cell);
				table.repaint();
			}
		});
	}

	/**
	 * Find the target for mouse events at the given point.
	 * 
	 * @param pt
	 *            The point to check for.
	 * @return The mouse event receiver, if it exists below the position and
	 *         <code>null</code> otherwise.
	 */
	public Figure findMouseReleaseTarget(Point pt) {
		// This template takes mouse releases but no double clicks, the reverse of
		// DoubleClickCellTemplate.
		return this;
	}
	
	@Override
	public Figure findMouseDoubleClickTarget(Point pt) {
		return null;
	}
	
	/**
	 * Callback for selection handling.
	 * @param element
	 * 		The selected element.
	 * @return
	 * 		true, if the selection was realised and false otherwise.
	 */
	protected boolean handleMouseRelease(Object element) { return true; }
}
