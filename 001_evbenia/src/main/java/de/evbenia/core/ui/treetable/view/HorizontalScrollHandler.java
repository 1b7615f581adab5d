package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.treetable.control.TreeColumn;

import java.util.List;

/**
 * Tracks the first visible column and the scroll offset inside it, using move notifications from
 * the headline's coordinate system.
 */
public class HorizontalScrollHandler implements IFigureMoveListener {

	/**
	 * The host headline area.
	 */
	private final HeadlineArea hlArea;

	/**
	 * The current first column.
	 */
	public TreeColumn firstColumn;
	
	/**
	 * The offset of the first column.
	 */
	public int offset;
	
	/**
	 * The complete offset to be adjusted.
	 */
	private int totalOffset;

	/**
	 * The start x coordinate of the mouse column.
	 */
	public int colStart;
	
	/**
	 * The current mouse column.
	 */
	public TreeColumn mouseColumn;

	/**
	 * Initialize handler.
	 * 
	 * @param hlArea the host headline area
	 */
	public HorizontalScrollHandler(HeadlineArea hlArea){
		// hlArea must already belong to a table, because hookListeners reads its manager.
		this.hlArea = hlArea;
		hookListeners();
	}

	/**
	 * Get the first column inside visible area.
	 * 
	 * @return the first column
	 */
	public TreeColumn getFirstColumn(){
		// sanity check
		if (firstColumn == null || !hlArea.getColumns().contains(firstColumn)){
			// Falls back to the area's first headline when the column is unset or has been
			// removed.
			firstColumn = hlArea.getFirstColumn();
		}
		return firstColumn;
	}
	
	/**
	 * Get the next column based on a given column.
	 * 
	 * @param column the reference column 
	 * @return the next column or null, if not available
	 */
	public TreeColumn getNextColumn(TreeColumn column){
		List<TreeColumn> columns = hlArea.getColumns();
		try {
			// indexOf gives -1 for an unknown column, so this returns the first column. In
			// getPreviousColumn, -2 or -1 throws and yields null.
			return columns.get(columns.indexOf(column)+1);
		} catch (IndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * Get the previous column based on a given column.
	 * 
	 * @param column the reference column 
	 * @return the previous column or null, if not available
	 */
	public TreeColumn getPreviousColumn(TreeColumn column){
		List<TreeColumn> columns = hlArea.getColumns();
		try {
			return columns.get(columns.indexOf(column)-1);
		} catch (IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Determine the column at the specified x location and store it
	 * together with its start coordinate.
	 * 
	 * @param x the x location
	 */
	public void registerColumn(int x){
		// start with the first column
		List<TreeColumn> columns = hlArea.getColumns();
		// With widths 100 and 50, x = 120 gives the second column with colStart 100. x = 150 gives
		// none and colStart -1.
		mouseColumn = !columns.isEmpty() ? columns.get(0) : null;
		colStart = 0;
		
		// Move on until the width matches the given x value.
		while(mouseColumn!=null){
			int width = mouseColumn.getCellWidth();
			if (x < colStart+width)
				break;
			colStart += width;
			mouseColumn = getNextColumn(mouseColumn);
		}
		
		// no column found
		if (mouseColumn==null)
			colStart = -1;
	}
	
	/**
	 * Get the total width to be skipped before the specified column can be reached.
	 * 
	 * @param column
	 * @return the offset the column is located at, or -1 if it is not available
	 */
	public int getLocation(TreeColumn column){
		List<TreeColumn> columns = hlArea.getColumns();
		if (!columns.contains(column))
			return -1;
		
		// start with the first column
		TreeColumn it = !columns.isEmpty() ? columns.get(0) : null;
		
		int pos = 0;
		while(it!=null){
			if (it==column)
				break;
			pos += it.getCellWidth();
			it = getNextColumn(it);
		}
		
		return pos;
	}

	@Override
	public void coordinateSystemChanged(Figure reference) {
		// The reference moves left as the view scrolls, so a bounds.x of -120 becomes an offset of
		// 120.
		int diff = -reference.bounds.x;
		adjustOffset(diff);
	}
	
	/**
	 * When the horizontal scroll position is changed the first visible
	 * column and the offset position is determined here.
	 * 
	 * @param diff the coordinate system offset
	 */
	private void adjustOffset(int diff){
		totalOffset = diff;
		TreeColumn column = hlArea.getFirstColumn();
		
		// totalOffset is stored even when an empty adapting or optimal-width first column ends
		// this early.
		if (column == null || ( (column.isAdaptingColumn() || column.optimalWidth) && column.getCellWidth() == 0))
			return;
		
		// With widths 100 and 50, diff 120 makes the second column first, with offset 20. A diff
		// past the total width changes nothing.
		if (diff >= column.getCellWidth()){
			for (TreeColumn member : hlArea.getColumns()){
				if (diff < member.getCellWidth()){
					firstColumn = member;
					offset = diff;
					return;
				}
				diff -= member.getCellWidth();
			}
		} else {
			firstColumn = column;
			offset = diff;
		}
	}
	
	private void hookListeners() {
		TreeTable table = hlArea.getTable();
		
		Notifier.addListener(new Listener(table.mgr, table.mgr.COLUMNS_MOVED, Listener.SAME_THREAD){
			public void handleEvent(Notifier.Notification event) {
				// After a column move, the first column and the offset inside it are recomputed
				// from the last total offset.
				int diff = totalOffset;
				
				for (TreeColumn col : hlArea.getColumns()){
					if (diff < col.getCellWidth()){
						firstColumn = col;
						offset = diff;
						break;
					}
					diff -= col.getCellWidth();
				}
			}});
	}
}
