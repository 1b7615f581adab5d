/*
 * Keeps a table's column headlines split between a fixed area and a scrollable one, in step with
 * the column manager's list. After initialize, every COLUMNS_CHANGED from the manager rebuilds
 * both areas, shares spare width among adapting columns, revalidates and forwards COLUMNS_MOVED.
 * Dragging a headline goes through a translucent screen snapshot: dragMoveImage moves it and
 * auto-scrolls, and moveColumn(column, MouseEvent) drops it on the headline under its center, then
 * rewrites the manager's column order. After dispose both areas are null, and many methods then
 * return null, 0 or an empty list by catching the NullPointerException.
 */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.GraphicsImage;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ColumnsContainer implements IGeneralTableConstants {

	/**
	 * Per-instance event types, notified with the affected TreeColumn (or null) as data.
	 */
	public final EventType COLUMN_WIDTH_CHANGED = new EventType();
	public final EventType COLUMN_FIX_CHANGED = new EventType();
	public final EventType COLUMN_EXPAND_CHANGED = new EventType();

	public HeadlineArea fixed, scrollable;
	public final TreeTable table;

	private ImageFigure moveImage;
	/**
	 * offset sums drag deltas while auto-scrolling; movedLeft is -1 after a scroll by +3, 1 after
	 * a scroll by -3, else 0, so the next delta can be corrected.
	 */
	int offset, movedLeft;

	public ColumnsContainer(TreeTable table) {
		this.table = table;
	}

	/**
	 * Each call registers another listener, so call it once.
	 */
	public void initialize() {
		hookListeners();
	}

	public synchronized void dispose() {
		fixed = scrollable = null;
	}

	/**
	 * Fixed columns first, then scrollable ones, matching left-to-right order; the empty list
	 * returned after dispose is immutable.
	 */
	public List<TreeColumn> getAllColumns() {
		try {
			List<TreeColumn> result = fixed.getColumns();
			result.addAll(scrollable.getColumns());
			return result;
		} catch (NullPointerException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Same fixed-then-scrollable order as getAllColumns, so neighbouring indices are visual
	 * neighbours.
	 */
	private List<Figure> getAllColumnHeadlines() {
		List<Figure> currentHeadlines = new java.util.ArrayList<Figure>();
		try {
			currentHeadlines.addAll(fixed.children);
			currentHeadlines.addAll(scrollable.children);
		} catch (NullPointerException e) {
		}
		return currentHeadlines;
	}

	/**
	 * For the first headline, pos - 1 is -1 and get throws, so null comes back; likewise the last
	 * headline yields null from getNextHeadline.
	 */
	public ColumnHeadline getPreviousHeadline(ColumnHeadline ref) {
		List<Figure> all = getAllColumnHeadlines();
		int pos = all.indexOf(ref);
		try {
			return (ColumnHeadline) all.get(pos - 1);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public ColumnHeadline getNextHeadline(ColumnHeadline ref) {
		List<Figure> all = getAllColumnHeadlines();
		int pos = all.indexOf(ref);
		try {
			return (ColumnHeadline) all.get(pos + 1);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Rebuilds both areas from the manager's order, reusing existing headline figures so their
	 * resize listeners stay hooked. Columns up to and including the first one marked fix go to the
	 * fixed area. Example: A, B(fix), C gives fixed [A, B] and scrollable [C]. With no fix column,
	 * all go to the scrollable area.
	 */
	private synchronized void refreshColumns() {
		if (fixed == null) {
			return;
		}

		List<Figure> currentHeadlines = getAllColumnHeadlines();
		fixed.children.clear();
		scrollable.children.clear();

		TreeColumn fixColumn = null;
		for (Iterator<TreeColumn> it = table.mgr.columns.iterator(); it.hasNext();) {
			TreeColumn tc = it.next();
			if (tc != null && tc.fix) {
				fixColumn = tc;
				table.mgr.columns.finished(it);
				break;
			}
		}

		boolean fix = fixColumn != null;
		for (TreeColumn tc : table.mgr.columns.toArray()) {
			ColumnHeadline hl = null;

			// Removing the match means each old headline is reused at most once; headlines of
			// columns no longer in the manager are left out.
			for (Iterator<Figure> headlineIt = currentHeadlines.iterator(); headlineIt.hasNext();) {
				ColumnHeadline fig = (ColumnHeadline) headlineIt.next();
				if (fig.tc == tc) {
					hl = fig;
					headlineIt.remove();
					break;
				}
			}

			if (fix) {
				if (hl != null) {
					fixed.add(hl);
				} else {
					ColumnHeadline fig = fixed.addColumn(tc);
					fig.hookColumnResizeListeners(this);
				}
			} else {
				if (hl != null) {
					scrollable.add(hl);
				} else {
					hl = scrollable.addColumn(tc);
					hl.hookColumnResizeListeners(this);
				}
			}

			if (tc == fixColumn) {
				fix = false;
			}

			if (hl != null) {
				// refresh the image and title:
				hl.refreshLabels();
			}
		}

		adaptColumns();
	}

	/**
	 * Position in the manager's list of the first column showing the expand state, or -1 if none.
	 */
	public int getExpandStateColumnIndex() {
		int index = 0;
		for (TreeColumn tc : table.mgr.columns.toArray()) {
			if (tc.showExpandState) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public ColumnHeadline getLastHeadline() {
		try {
			ColumnHeadline col = (ColumnHeadline) scrollable.children.getLast();
			if (col == null) {
				col = (ColumnHeadline) fixed.children.getLast();
			}
			return col;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Headlines share one row, so the taller area decides; 0 when headlines are hidden.
	 */
	public int getPreferredHeight() {
		try {
			if (!table.showHeadlines) {
				return 0;
			}
			return Math.max(fixed.getPreferredHeight(), scrollable.getPreferredHeight());
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * The scrollable area is searched first, then the fixed one.
	 */
	public ColumnHeadline getColumnHeadline(TreeColumn tc) {
		try {
			ColumnHeadline cell = scrollable.getColumnHeadline(tc);
			if (cell == null) {
				cell = fixed.getColumnHeadline(tc);
			}
			return cell;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public CellArea getCellArea(TreeCell cell) {
		TreeColumn column = cell.getColumn();
		return getCellArea(column);
	}

	/**
	 * Any column not in the fixed area maps to the scrolled cells.
	 */
	public CellArea getCellArea(TreeColumn column) {
		try {
			if (column == null) {
				return null;
			}
			if (fixed.contains(column)) {
				return table.fixedCells;
			}
			return table.scrolledCells;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public void revalidate() {
		try {
			fixed.invalidateTree();
			fixed.revalidate();
			scrollable.invalidateTree();
			scrollable.revalidate();
			table.repaint();
		} catch (NullPointerException e) {
		}
	}

	private void hookListeners() {
		// Runs on the notifying thread: rebuild, relayout, then pass the original event data on as
		// COLUMNS_MOVED.
		Notifier.addListener(new Listener(table.mgr, table.mgr.COLUMNS_CHANGED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				refreshColumns();
				revalidate();
				Notifier.notify(table.mgr.COLUMNS_MOVED, event.data);
			}
		});
	}

	/**
	 * When the content-based width equals the column's fix width, the title may still need more.
	 * Example: computed 40, fix width 40, title 60 gives 60. Negative widths are set unchanged.
	 */
	public int calculateOptimalColumnWidth(ColumnHeadline column) {
		int width = table.vsHandler.calculateOptimalColumnWidth(column.tc);

		if (width >= 0 && column.tc.getFixWidth() == width) {
			width = Math.max(width, column.getPreferredTitleWidth());
		}

		column.tc.setWidth(width);

		adaptColumns();

		return width;
	}

	/**
	 * Spreads the viewport width left over by non-adapting columns among adapting ones, in
	 * proportion to preferredWidth. Example: viewport 500, fixed widths 200, no vertical bar:
	 * remaining 300. Preferred 30 and 120: 120/3 = 40, 30 < 40, so the cap is 30*3 = 90 and 120
	 * becomes 90. The sum is 120, giving additional widths 300*30/120 = 75 and 300*90/120 = 225.
	 * preferredWidth stays capped afterwards.
	 */
	public synchronized void adaptColumns() {
		if (fixed == null || scrollable == null) {
			return;
		}

		int fixWidth = 0;
		List<TreeColumn> adapting = new java.util.ArrayList<TreeColumn>();
		for (TreeColumn column : table.mgr.columns) {
			if (column == null) {
				continue;
			}
			if (column.isAdaptingColumn() && !column.optimalWidth) {
				adapting.add(column);
			} else {
				fixWidth += column.getFixWidth();
			}
		}
		if (adapting.isEmpty()) { // don't adapt. there are no columns
			// available!
			return;
		}

		int remaining = table.getScaledViewPortWidth() - fixWidth
				- (table.scrolledArea.vert.isShowing() ? table.scrolledArea.vert.bounds.width : 0);
		// Columns already overflow the viewport; 2 marks the scrolling case and is tested below.
		if (remaining < 0) {
			remaining = 2; // scrolling
		}

		if (adapting.size() > 1) { // do not correct if there is only one column
			// do not use for calculation preferred width columns with a width quite small in
			// comparison to the other columns... (no deviation of more than factor 3 allowed):
			int max = 0;
			for (TreeColumn column : adapting) {
				max = Math.max(max, column.preferredWidth);
			}
			List<TreeColumn> lessThanAverage = new java.util.ArrayList<TreeColumn>();
			max = max / 3;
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
				max = max * 3;
				for (TreeColumn column : adapting) {
					if (lessThanAverage.contains(column)) {
						continue;
					}
					if (column.preferredWidth > max) {
						column.preferredWidth = max;
					}
				}
			}
		}

		// sum up the preferred widths of all adapting columns; the remaining
		// space is shared proportionally to them:
		int prefWidth = 0;
		for (TreeColumn column : adapting) {
			// Raising 0 or negative to 1 keeps prefWidth above zero for the division and gives
			// each column a share.
			if (column.preferredWidth <= 0) {
				column.preferredWidth = 1;
			}
			prefWidth += column.preferredWidth;
		}

		for (TreeColumn column : adapting) {
			// The cast truncates, so the shares can sum to slightly less than remaining.
			column.additionalWidth = (int) (1.0*remaining * column.preferredWidth / prefWidth);
		}

		fixed.invalidateTree();
		scrollable.invalidateTree();

		if (table.scrolledArea.hori != null) {
			// The horizontal bar is shown only when there is no real spare width.
			table.scrolledArea.hori.setVisible(remaining <= 2);
		}
	}

	/**
	 * The drop target is whatever lies under the image's center, climbed up to its ColumnHeadline;
	 * the image is hidden in every case, even when only one column exists.
	 */
	public void moveColumn(ColumnHeadline column, MouseEvent me) {
		if (moveImage != null) {
			if (getAllColumns().size() > 1) {
				Point loc = moveImage.bounds.getCenter();
				table.translateToParent(loc);
				Figure fig = table.getRespondingFigure(loc, EventDispatcher.UNSPECIFIED, moveImage);
				while (fig != null && !(fig instanceof ColumnHeadline)) {
					fig = fig.parent;
				}
				moveColumn(column, (ColumnHeadline) fig);
			}
			hideMoveImage();
		}
	}

	/**
	 * Within one area, dropping onto a headline to the right places the column after it, and to
	 * the left places it before. Example: fixed [A, B, C], move A onto C: A was at 0, after
	 * removal C is at 1, so index 2 gives [B, C, A]. Move C onto A: C was at 2, A is at 0, giving
	 * [C, A, B]. Moving between areas always inserts before ref.
	 */
	private synchronized void moveColumn(ColumnHeadline column, ColumnHeadline ref) {
		if (fixed == null || column == ref || ref == null) {
			return;
		}
		if (!fixed.children.contains(ref) && !scrollable.children.contains(ref)) {
			return;
		}

		List<TreeColumn> oldSequence = getAllColumns();// used for transfer into a notification

		int oldFixedIndex = -1, oldScrllIndex = -1;
		if (fixed.children.contains(column)) {
			oldFixedIndex = fixed.children.indexOf(column);
			fixed.remove(column);
		}
		if (scrollable.children.contains(column)) {
			oldScrllIndex = scrollable.children.indexOf(column);
			scrollable.remove(column);
		}
		if (fixed.children.contains(ref)) {
			int newIndex = fixed.children.indexOf(ref);
			if (oldFixedIndex >= 0 && oldFixedIndex <= newIndex) {
				// offset decreases in this case!
				newIndex = newIndex + 1;
			}
			fixed.add(newIndex, column);
		} else {
			int newIndex = scrollable.children.indexOf(ref);
			if (oldScrllIndex >= 0 && oldScrllIndex <= newIndex) {
				// offset decreases in this case!
				newIndex = newIndex + 1;
			}
			scrollable.add(newIndex, column);
		}

		// The manager list is rewritten and both notifications sent while holding its lock;
		// NOTIFY_COLUMNS_MOVED carries the order before the move.
		synchronized (table.mgr.columns) {
			table.mgr.columns.clear();
			table.mgr.columns.addAll(fixed.getColumns());
			table.mgr.columns.addAll(scrollable.getColumns());
			Notifier.notify(table.mgr.COLUMNS_MOVED);
			Notifier.notify(table.mgr.NOTIFY_COLUMNS_MOVED, oldSequence);
		}

		table.revalidate();
		table.repaint();
	}

	public boolean isMoving() {
		if (moveImage != null) {
			return true;
		}
		return false;
	}

	/**
	 * The snapshot is made and placed over the dragged headline only on the first nonzero delta;
	 * later calls move it.
	 */
	public void dragMoveImage(Figure bg, int delta) {
		if (delta == 0) {
			return;
		}
		moveImage = getMoveImage(bg);
		if (moveImage.parent == null) {
			table.add(moveImage);
			Rectangle bnds = bg.bounds.getCopy();
			bnds.x = bg.parent.bounds.x;
			bg.parent.parent.translateToParent(bnds);
			bg.parent.parent.parent.translateToParent(bnds);
			moveImage.setBounds(bnds);
		}

		// Takes back the 3 pixels the previous auto-scroll step moved the content.
		if (movedLeft > 0) {
			delta -= 3;
		}
		if (movedLeft < 0) {
			delta += 3;
		}
		movedLeft = 0;

		// Scrolls the content by 3 pixels instead of moving the image when it reaches the fixed
		// area's right edge while content is scrolled, or the table's right edge; otherwise the
		// image follows delta.
		if ((delta < 0 || offset < 0) && moveImage.bounds.x < table.fixedHL.bounds.width
				&& table.scrolledHL.bounds.contains(moveImage.bounds.getCenter()) && table.scrolledCells.bounds.x < 0) {
			if (table.scrolledArea.scroll(+3, 0)) {
				offset += delta;
				movedLeft = -1;
			}
		} else if ((delta > 0 || offset > 0) && moveImage.bounds.right() > table.bounds.width) {
			if (table.scrolledArea.scroll(-3, 0)) {
				offset += delta;
				movedLeft = 1;
			}
		} else {
			offset = 0;
			moveImage.setLocation(moveImage.bounds.getLocation().translate(delta, 0));
		}
	}

	/**
	 * Resets movedLeft so a later drag starts without correction.
	 */
	public void hideMoveImage() {
		if (moveImage != null && moveImage.parent != null) {
			table.remove(moveImage);
			moveImage.dispose();
			moveImage = null;
			movedLeft = 0;
		}
	}

	/**
	 * Copies the headline's screen area at its absolute position plus the shell location, then
	 * paints it at alpha 150 under a light gray overlay.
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

			GraphicsImage gImage = new GraphicsImage();
			gImage.copyDisplayArea(loc, col.bounds.getSize());
			moveImage = new ImageFigure(gImage.image) {
				@Override
				public void paintBackground(Graphics g) {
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
	
	public void columnWidthChanged(TreeColumn tc) {
		Notifier.notify(COLUMN_WIDTH_CHANGED, tc);
	}

	/**
	 * Unlike setFixColumn, this also notifies COLUMN_FIX_CHANGED.
	 */
	public void fix(ColumnHeadline column) {
		setFixColumn(column);
		Notifier.notify(COLUMN_FIX_CHANGED, column != null ? column.tc : null);
	}

	/**
	 * Moves headlines across the boundary so column ends up last in the fixed area. Example: fixed
	 * [A, B], scrollable [C, D]. Fixing D moves C then D, giving fixed [A, B, C, D]. Fixing A
	 * moves B to the front of scrollable, giving [B, C, D]. A null column moves fixed headlines
	 * out until none match.
	 */
	public void setFixColumn(ColumnHeadline column) {
		try {
			TreeColumn last = fixed.getLastColumn();
			if (last != null) {
				last.fix = false;
			}
			if (column != null) {
				column.tc.fix = true;
			}

			if (column == null || fixed.children.contains(column)) {
				Figure member;
				while ((member = fixed.children.getLast()) != column) {
					scrollable.add(0, member);
				}
			} else if (scrollable.children.contains(column)) {
				Figure member;
				do {
					member = scrollable.children.getFirst();
					fixed.add(member);
				} while (member != column);
			}

			revalidate();
		} catch (NullPointerException e) {
		}
	}

	public void setExpandStateColumn(ColumnHeadline column) {
		applyExpandStateColumn(column);
		Notifier.notify(COLUMN_EXPAND_CHANGED, column != null ? column.tc : null);
	}

	/**
	 * Exactly one column shows the expand state; null selects the manager's first column.
	 */
	public void applyExpandStateColumn(ColumnHeadline column) {
		TreeColumn colTc = column != null ? column.tc : table.mgr.columns.get(0);
		for (TreeColumn tc : table.mgr.columns.toArray()) {
			tc.showExpandState = (tc == colTc);
		}
		table.repaint();
	}
}
