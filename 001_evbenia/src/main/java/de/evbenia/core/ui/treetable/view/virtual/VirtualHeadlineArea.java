/*
 * Builds, lays out and edits the row of column headline figures above a virtual tree table,
 * covering sorting, resizing, moving, fixing columns and choosing the expand-state column. The
 * COLUMNS_CHANGED listener from hookListeners rebuilds the headline children from the manager's
 * column list, refreshes dependants and then sends COLUMNS_MOVED. Columns from the first one up to
 * and including the column flagged fix form the fixed set: layout keeps them at the unscrolled
 * position, while the other columns shift by the horizontal offset. A column drag calls
 * dragMoveImage, then moveColumn (which acts only while the move image exists), then
 * hideMoveImage, and these calls share the moveImage and offset fields. Most loops over the shared
 * column list restart when a ConcurrentModificationException occurs.
 */
package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.IGeneralTableConstants;
import de.evbenia.core.ui.viewport.ScaledFigure;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.utils.CollectionsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class VirtualHeadlineArea extends ScaledFigure implements IDropTarget, IGeneralTableConstants {

	/**
	 * Width counted for adapting columns when getPreferredWidth sums up the headline widths.
	 */
	private static final int DEFAULT_COLUMN_WIDTH = 100;

	public Set<IRefreshListener> refreshListeners = new HashSet<IRefreshListener>();
	public Set<IEditListener> editListeners = new HashSet<IEditListener>();

	public VirtualTreeTable table;
	private ColumnAdapter columnAdapter;
	/**
	 * Caches one headline per column so that refreshColumns creates headlines from the template
	 * factory only for columns it has not seen before.
	 */
	Map<TreeColumn, VirtualColumnHeadline> columns = new HashMap<TreeColumn, VirtualColumnHeadline>();
	/**
	 * Columns from the first one through the fix column; empty when no column is fixed.
	 */
	Set<TreeColumn> fixed = new HashSet<TreeColumn>();
	private ImageFigure moveImage;
	/**
	 * Drag distance collected while the move image is past the table's right edge and the row area
	 * cannot scroll; leftward drags use it up before the image moves back.
	 */
	int offset;

	public VirtualHeadlineArea(VirtualTreeTable table) {
		this.table = table;
	}

	public ColumnAdapter getColumnAdapter() {
		if (columnAdapter == null) {
			columnAdapter = new ColumnAdapter(table);
		}
		return columnAdapter;
	}

	public boolean hasMultipleColumns() {
		if (table.mgr.columns.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the position of the first column with showExpandState, or -1 if no column has it,
	 * and rescans from the start if the list changes during the scan.
	 */
	public int getExpandStateColumnIndex() {
		while (true) {
			try {
				int index = 0;
				for (TreeColumn tc : table.mgr.columns) {
					if (tc.showExpandState) {
						return index;
					}
					++index;
				}
				return -1;
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			}
		}
	}

	/**
	 * Runs in two passes: the first finds the first column flagged fix, and the second rebuilds
	 * the children and the fixed set in manager order.
	 */
	private synchronized void refreshColumns() {
		TreeColumn fixColumn = null;
		while (true) {
			try {
				for (TreeColumn tc : table.mgr.columns) {
					if (tc != null && tc.fix) {
						fixColumn = tc;
						break;
					}
				}
				break;
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			}
		}
		boolean fix;
		while (true) {
			try {
				fix = fixColumn != null;
				// Cleared inside the retry loop so that a restarted pass does not add headlines or
				// fixed columns twice.
				fixed.clear();
				children.clear();
				for (TreeColumn tc : table.mgr.columns) {
					VirtualColumnHeadline hl = columns.get(tc);
					if (hl == null) {
						hl = table.templateFactory.getHeadline(tc);
					}
					if (fix) {
						fixed.add(tc);
					}
					add(hl);
					columns.put(tc, hl);
					if (tc == fixColumn) {
						fix = false;
					}
					hl.refreshLabels();
				}
				break;
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			}
		}
		// Children end up in reverse column order; layout and getFirstScrollingHeadline walk them
		// from the end, which visits the columns in manager order.
		java.util.Collections.reverse(children);
		getColumnAdapter().adaptColumns();
	}

	@Override
	protected void layout() {
		// Fixed columns are placed from fx and the others from x, which starts at minus the scroll
		// offset. Example: A(50, fixed), B(80), C(60) with offset 30 gives A at 0, B at 20 and C
		// at 100.
		int x = -table.gethOffset();
		int fx = 0;
		ListIterator<Figure> it = children.rearwardsIterator();
		while (it.hasPrevious()) {
			Figure child = it.previous();
			if (child != null && child.visible) {
				TreeColumn tc = ((VirtualColumnHeadline) child).tc;
				int cellWidth = tc.getCellWidth();
				child.setBounds(fixed.contains(tc) ? fx : x, 0, cellWidth, bounds.height);
				x += cellWidth;
				fx += cellWidth;
			}
		}
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension(getPreferredWidth(), getPreferredHeight());
	}

	public int getPreferredWidth() {
		int width = 0;
		for (Figure child : children) {
			if (child == null) {
				break;
			}
			TreeColumn tc = ((VirtualColumnHeadline) child).tc;
			// Example: a fixed-width 120 column plus one adapting column gives a preferred width
			// of 220.
			width += (!tc.isAdaptingColumn() ? tc.getFixWidth() : DEFAULT_COLUMN_WIDTH);
		}
		return width;
	}

	public int getPreferredHeight() {
		int height = 0;
		for (Figure child : children) {
			if (child == null) {
				break;
			}
			height = Math.max(((VirtualColumnHeadline) child).getPreferredSize().height, height);
		}
		return height;
	}

	@Override
	public Rectangle getBoundsAsSeenByParent() {
		// When the scale is below 1, the size is divided by it, so a width of 200 at scale 0.5
		// becomes 400; at scale 1 or above the bounds stay unchanged.
		double scale = getScale();
		Rectangle bnds = getExtendedBounds();
		if (scale < 1d) {
			bnds.width = (int) (bnds.width / scale);
			bnds.height = (int) (bnds.height / scale);
		}
		return bnds;
	}

	void hookListeners() {
		// refreshColumns runs before columnsChanged so that the refresh listeners and the row area
		// see the rebuilt headlines. The event data is the column to bring into view.
		Notifier.addListener(new Listener(table.mgr, table.mgr.COLUMNS_CHANGED, Listener.SAME_THREAD) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				refreshColumns();
				columnsChanged();
				makeVisible((TreeColumn) event.data);
				Notifier.notify(table.mgr.COLUMNS_MOVED, event.data);
			}
		});
	}

	private void columnsChanged() {
		invalidate();
		for (IRefreshListener listener : refreshListeners) {
			listener.refresh();
		}
		table.rowArea.refresh(true, false);
	}

	/**
	 * Sum of the fixed columns' cell widths; 0 when no column is fixed.
	 */
	public synchronized int getFixedWidth() {
		int w = 0;
		for (TreeColumn tc : fixed) {
			w += tc.getCellWidth();
		}
		return w;
	}

	/**
	 * Clears the fix flag on every column, then flags only tc and rebuilds the fixed set up to it.
	 * With null, no column is fixed. Any exception other than a concurrent modification ends the
	 * loop.
	 */
	public void setFixColumn(TreeColumn tc) {
		while (true) {
			try {
				fixed.clear();
				boolean fix = tc != null;
				for (TreeColumn column : table.mgr.columns) {
					column.fix = false;
					if (fix) {
						fixed.add(column);
					}
					if (column == tc) {
						column.fix = true;
						fix = false;
					}
				}
				break;
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			} catch (Exception ignored) {
				break;
			}
		}
		table.revalidateLocal();
	}

	public TreeColumn getPreviousHeadline(TreeColumn ref) {
		while (true) {
			try {
				// For the first column the index becomes -1, and the resulting exception returns
				// null; getNextHeadline returns null the same way for the last column.
				return table.mgr.columns.get(table.mgr.columns.indexOf(ref) - 1);
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			} catch (Exception ignored) {
				return null;
			}
		}
	}

	public TreeColumn getNextHeadline(TreeColumn ref) {
		while (true) {
			try {
				return table.mgr.columns.get(table.mgr.columns.indexOf(ref) + 1);
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			} catch (Exception ignored) {
				return null;
			}
		}
	}

	public TreeColumn getLastHeadline() {
		try {
			// An empty column list gives null.
			return table.mgr.columns.get(table.mgr.columns.size() - 1);
		} catch (NullPointerException ignored) {
			return null;
		} catch (IndexOutOfBoundsException ignored) {
			return null;
		}
	}

	/**
	 * Returns the first headline in column order whose x is at or right of the fixed width.
	 * Example: with fixed width 50 and offset 30, B at 20 is skipped and C at 100 is returned. If
	 * there is no such headline, the first column is returned.
	 */
	public TreeColumn getFirstScrollingHeadline() {
		while (true) {
			try {
				int w = getFixedWidth();
				ListIterator<Figure> it = children.rearwardsIterator();
				while (it.hasPrevious()) {
					Figure figure = it.previous();
					VirtualColumnHeadline column = (VirtualColumnHeadline) figure;
					if (column.bounds.x >= w) {
						return column.tc;
					}
				}
				return table.mgr.columns.get(0);
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			} catch (Exception ignored) {
				return null;
			}
		}
	}

	/**
	 * Computes how far the columns have to be scrolled so that the given column becomes visible.
	 * 
	 * @param column
	 *            The column which shall be visible.
	 * @return 0 if nothing has to be done, a positive value if the column has to be scrolled to the left and a negative value if
	 *         column has to be scrolled to the right side.
	 */
	public int makeVisible(TreeColumn column) {
		VirtualColumnHeadline hl = columns.get(column);
		// The visible width excludes the vertical scrollbar and is divided by the row area scale,
		// so 300 at scale 0.5 becomes 600.
		Rectangle bnds = bounds.getCopy();
		bnds.x = 0;
		if (table.rowArea.vert.isShowing()) {
			bnds.width -= table.rowArea.vert.thickness;
		}
		bnds.width = (int) Math.floor(bnds.width / table.rowArea.getScale());
		if (fixed.contains(column)) {
			return 0;
		}

		// A column partly hidden under the fixed columns returns the hidden amount: fixed width 50
		// and x 20 give 30.
		if (hl != null && getFixedWidth() > hl.bounds.x) {
			return getFixedWidth() - hl.bounds.x;
		}

		// A column cut off at the right returns a negative shift only if it fits beside the fixed
		// columns. Visible width 300 and right edge 360 give -60; a wider column gives 0.
		if (hl != null && !bnds.contains(hl.bounds) && bnds.right() < hl.bounds.right()) {
			int visWidth = bnds.width - getFixedWidth();
			if (visWidth >= hl.bounds.width) {
				return bnds.right() - hl.bounds.right();
			}
		}

		return 0;
	}

	public boolean isAtLeftSide() {
		if (table.gethOffset() == 0) {
			return true;
		}
		return false;
	}

	public boolean isAtRightSide() {
		try {
			// children[0] is the last column, so its right edge decides the result. With no
			// children the lookup throws, and the method returns false.
			if (children.get(0).bounds.right() <= bounds.width) {
				return true;
			}
		} catch (Exception ignored) {
			return false;
		}
		return false;
	}

	public void calculateOptimalColumnWidth(TreeColumn tc) {
		getColumnAdapter().calculateOptimalColumnWidth(columns.get(tc));
		for (IEditListener listener : editListeners) {
			listener.columnWidthChanged(tc);
		}
		columnsChanged();
	}

	public void sort(VirtualColumnHeadline column) {
		// A result of -1 leaves every sortDir unchanged. Otherwise only the sorted headline keeps
		// the direction, and every other headline gets 0.
		int dir = table.mgr.sortHandler.sort(column.tc);
		if (dir != -1) {
			for (VirtualColumnHeadline column2 : columns.values()) {
				column2.sortDir = (column == column2 ? dir : 0);
			}
		}
		invalidateTree();
	}

	public void moveColumn(VirtualColumnHeadline column, MouseEvent me) {
		if (moveImage != null && hasMultipleColumns()) {
			List<TreeColumn> oldSequence = new CollectionsUtil().getCopy(table.mgr.columns);
			offset = 0;
			Point loc = me.getLocation();
			VirtualColumnHeadline ref = null;
			// The target is the headline under the pointer's x. If none is found and the pointer
			// is left of the area, the first column is used.
			for (Figure fig : children) {
				if (fig instanceof VirtualColumnHeadline == false) {
					continue;
				}
				VirtualColumnHeadline col = (VirtualColumnHeadline) fig;
				if (col.bounds.x <= me.loc.x && me.loc.x < col.bounds.right()) {
					ref = col;
					break;
				}
			}
			if (ref == null && loc.x < 0) {
				ref = (VirtualColumnHeadline) children.get(children.size() - 1);
			}
			if (column != ref) {
				// A moved fixed column hands the fix to its left neighbour before it is removed.
				if (column.tc.fix) {
					setFixColumn(getPreviousHeadline(column.tc));
				}
				List<TreeColumn> columns = table.mgr.columns;
				int oldScrllIndex = columns.indexOf(column.tc);
				columns.remove(column.tc);
				// Example: moving A onto C in [A,B,C,D] gives [B,C,A,D], so a rightward move lands
				// after the target. Moving D onto B gives [A,D,B,C], so a leftward move lands
				// before it.
				int newIndex = ref != null ? columns.indexOf(ref.tc) : columns.size();
				// without a reference column the moved column simply goes to the end
				if (ref != null && oldScrllIndex >= 0 && oldScrllIndex <= newIndex) {
					newIndex++;
				}
				columns.add(newIndex, column.tc);
				refreshColumns();
				columnsChanged();
				for (IEditListener listener : editListeners) {
					listener.columnMoved(oldSequence);
				}
			}
		}
	}

	/**
	 * Refreshes after the given column has been resized and notifies the edit listeners.
	 */
	public void columnResized(VirtualColumnHeadline column) {
		// Listeners are told the new width only after the refresh and scroll-into-view.
		columnsChanged();
		Notifier.notify(table.mgr.COLUMNS_MOVED);
		makeVisible(column.tc);

		for (IEditListener listener : editListeners) {
			listener.columnWidthChanged(column.tc);
		}
	}

	@SuppressWarnings("javadoc")
	public interface IRefreshListener {

		/**
		 * Refreshes the column headline area if columns were moved or added or removed.
		 */
		public abstract void refresh();

	}

	@SuppressWarnings("javadoc")
	public interface IEditListener {

		/**
		 * If the column width changed somehow
		 * 
		 * @param column
		 */
		public void columnWidthChanged(TreeColumn column);

		/**
		 * A column has been moved
		 * 
		 * @param oldSequence
		 */
		public void columnMoved(List<TreeColumn> oldSequence);
	}

	/**
	 * Sets that column whose expand state is shown or <code>null</code>, if the first column shall show the expand state.
	 * 
	 * @param column
	 */
	public void setExpandStateColumn(VirtualColumnHeadline column) {
		// A null argument picks the first column.
		TreeColumn colTc = column != null ? column.tc : table.mgr.columns.get(0);
		while (true) {
			try {
				for (TreeColumn tc : table.mgr.columns) {
					// After the loop, exactly one column shows the expand state.
					tc.showExpandState = tc == colTc;
				}
				columnsChanged();
				break;
			} catch (java.util.ConcurrentModificationException ignored) {
				// try again
			} catch (Exception ignored) {
				break;
			}
		}
	}

	/**
	 * Paints the column headline into an image, which will be moved by mouse.
	 * 
	 * @param col
	 *            The headline which shall be caught and moved.
	 * @return The image starting at local 0, or <code>null</code> if the headline has no root pane.
	 */
	private ImageFigure getMoveImage(Figure col) {
		if (moveImage == null) {
			RootPane root = col.getRootPane();
			if (root == null) {
				return null;
			}
			Point loc = col.bounds.getLocation();
			col.translateToAbsolute(loc);
			loc.translate(root.window.getShellLocation());
			Rectangle bnds = col.bounds.getCopy();
			Image img = new Image(bnds.width, bnds.height);
			// The headline is moved to 0,0 so that its paint lands at the image origin, and its
			// bounds are restored afterwards.
			col.bounds.setLocation(0, 0);
			col.paint(img.getGraphics());
			col.bounds.setBounds(bnds);
			moveImage = new ImageFigure(img) {
				@Override
				public void paintBackground(Graphics g) {
					// The image is drawn at alpha 150 with a light gray wash, so the dragged copy
					// looks translucent.
					g.pushState();
					g.setAlpha(150);
					super.paintBackground(g);
					g.setBackground(RGB.LIGHTGRAY);
					g.fillRectangle(bounds);
					g.popState();
				}
			};
		}
		return moveImage;
	}

	/**
	 * Drags the move image to position.
	 */
	public void dragMoveImage(Figure col, int delta) {
		// The first call adds the image to the table, placed over the headline. A drag past the
		// right edge scrolls when the row area can, with the cursor moved to follow; if it cannot
		// scroll, the distance goes into offset. A leftward drag over the fixed area while
		// scrolled scrolls back. Otherwise a leftward drag first uses up offset, and only then
		// does the image itself move.
		if (delta == 0) {
			return;
		}
		moveImage = getMoveImage(col);
		if (moveImage.parent == null) {
			table.add(moveImage);
			Rectangle bnds = col.bounds.getCopy();
			translateToParent(bnds);
			moveImage.setBounds(bnds);
		}

		if (delta > 0 && moveImage.bounds.right() > table.bounds.width) {
			if (table.rowArea.scroll(-delta, 0)) {
				getEventHandler().moveCursor(new Dimension(-delta, 0));
			} else {
				offset += delta;
			}
		} else if (delta < 0 && table.gethOffset() > 0 && moveImage.bounds.x < getFixedWidth()) {
			if (table.rowArea.scroll(-delta, 0)) {
				getEventHandler().moveCursor(new Dimension(-delta, 0));
			}
		} else if (delta < 0 && offset > 0) {
			offset += delta;
		} else {
			moveImage.setLocation(moveImage.bounds.getLocation().translate(delta, 0));
		}
	}

	/**
	 * Hides the move image.
	 */
	public void hideMoveImage() {
		// Resetting moveImage to null makes the next drag paint a fresh image. moveColumn has to
		// run before this, because it needs the image.
		if (moveImage != null && moveImage.parent != null) {
			table.remove(moveImage);
			moveImage.dispose();
			moveImage = null;
		}
	}

	@Override
	public IDropHandler getDropHandler() {
		return table.dropHandler;
	}

	@Override
	public ActivityContext getDropContext() {
		return null;
	}

	@Override
	public void resetDNDState(boolean onDrop) {
		// nothing to do
	}

	@Override
	public int handleDrag(Point pt, ActivityContext sourceCtx) {
		// The point is converted into row area coordinates so that the row area can auto-scroll
		// near its edges; the method always returns 1.
		translateToParent(pt);
		table.rowArea.translateFromParent(pt);
		table.rowArea.checkScrollOuterAreaTask(pt, false);
		return 1;
	}

}
