package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The real heart of the TreeTable: manages all lines and the columns. This is
 * done via the added data connector.
 * <p>
 * While the TreeTable provides functionality for containing and displaying the
 * data, the real data is handled in those data connector implementations.
 */
public class TableManager {

	public final EventType REFRESHING = new EventType();

	// notifies that all lines are now new. Cells may be not renewed
	public final EventType LINES_REFRESHED = new EventType();
	// notifies that all lines and cells are now newly fetched
	public final EventType LINES_AND_CELLS_REFRESHED = new EventType();
	// notifies that all cells are now new
	public final EventType CELLS_REFRESHED = new EventType();
	public final EventType STATISTICS_CHANGED = new EventType();
	public final EventType COLUMNS_CHANGED = new EventType();
	public final EventType COLUMNS_MOVED = new EventType();
	/**
	 * after the columns are moved by an GUI-action, this event is fired to
	 * background and other workers. So by COLUMNS_MOVED, they can update their
	 * statistics for columns etc
	 */
	public final EventType NOTIFY_COLUMNS_MOVED = new EventType();

	// the info that the user has clicked on a cell to start an edit
	public final EventType START_EDITING = new EventType();

	public EventType FILTER_CHANGED = new EventType();
	public EventType FILTER_CLEARED = new EventType();
	public EventType EXPAND_STATE_TOGGLED = new EventType();
	public EventType TABLE_DRILL_CHANGED = new EventType();

	public final RefreshHandler refreshHandler = new RefreshHandler(this);
	public final SortHandler sortHandler = new SortHandler(this);

	public IDataConnector connector;

	public final ThreadsafeList<TreeColumn> columns = new ThreadsafeList<TreeColumn>() {
	};

	private TreeLine root;
	public TableStatistics statistics = new TableStatistics();

	public boolean isRootLevel = true;

	/**
	 * Counter bumped after each refresh, sort or drill; checkStatus tells a caller whether that
	 * happened since it read getRefreshStatus.
	 */
	private int refreshStatus;

	public boolean hasFilter;

	Listener columnListener;

	/**
	 * Sets the connector, fetches the columns from it and adds some listeners
	 * to reflect its events.
	 */
	public void setInput(IDataConnector connector) {
		this.connector = connector;
		this.refreshHandler.setConnector(connector);
		// Listeners are hooked before the columns are read, so column events of the new connector
		// are caught.
		hookListeners();
		refreshColumns(null);
	}

	public void initialize() {
		// An empty tree needs the full initialization; an existing tree only refreshes its lines.
		if (!getRoot().hasChildren()) {
			this.refreshHandler.initialize();
		} else {
			this.refresh();
		}
	}

	public void refresh() {
		if (this.connector != null) {
			this.refreshHandler.refreshLines();
		}

	}

	/**
	 * initializes the table with the columns got from the provider; must be
	 * used if columns were added to/ removed from the provider. The
	 * TableColumns are not modified in this moment. This has to be done by the
	 * TreeTable or other Renderer as it has to handle the GUI status, as width,
	 * read-only etc
	 */
	public void refreshColumns(TreeColumn toBeMarked) {
		// retry until the columns could be copied without a concurrent
		// modification
		while (true) {
			// The list is cleared on every attempt, so after a concurrent change the columns never
			// hold a mix of two copies. The loop only ends once a copy succeeds.
			try {
				this.columns.clear();
				if (this.connector != null) {
					this.columns.addAll(this.connector.getColumns());
				}
				break;
			} catch (ConcurrentModificationException e) {
				// ignore that
			}
		}
		Notifier.notify(COLUMNS_CHANGED, toBeMarked);
	}

	public int getRefreshStatus() {
		return this.refreshStatus;
	}

	public boolean checkStatus(int status) {
		if (this.refreshStatus == status) {
			return true;
		}
		return false;
	}

	public void increaseRefreshState() {
		this.refreshStatus++;
	}

	public void dispose() {
		this.columns.clear();
		this.root = null;
	}

	private void hookListeners() {
		// Removes the listener of the previous connector, so repeated setInput calls don't react
		// twice. Only IConfigChanger connectors get a listener.
		if (this.columnListener != null) {
			Notifier.removeListener(this.columnListener);
		}
		if (this.connector instanceof IConfigChanger) {
			this.columnListener = new Listener(
					this,
					((IConfigChanger) this.connector)
							.getColumnChangedEventType(),
					Listener.SAME_THREAD) {

				@Override
				public void handleEvent(Notifier.Notification event) {
					// The event data must be a TreeColumn or null.
					refreshColumns((TreeColumn) event.data);
				}
			};

			Notifier.addListener(this.columnListener);
		}
	}

	/**
	 * checks whether c1 is above c2 by walking up the predecessors of c2
	 */
	public boolean isAbove(TreeCell cell1, TreeCell cell2) {
		if (cell1 == null || cell2 == null || cell1.line == cell2.line) {
			return false;
		}
		TreeLine line;
		// The walk is limited to the visible line count plus one steps; a longer chain ends with
		// false.
		int i = getVisibleLinesCount();
		line = cell2.line;
		while ((line = line.getPredecessor()) != null && i >= 0) {
			if (line == cell1.line) {
				return true;
			}
			i--;
		}
		return false;
	}

	/**
	 * Determines whether cell1 is before cell2 in its column order.
	 */
	public boolean isBefore(TreeCell cell1, TreeCell cell2) {
		// A column missing from the list gets index -1 and so counts as before every listed
		// column.
		if (this.columns.indexOf(cell1.getColumn()) < this.columns.indexOf(cell2
				.getColumn())) {
			return true;
		}
		return false;
	}

	public void updateStatistics() {
		boolean has = hasNewLine();
		// The new line, if present, is left out of both counts.
		this.statistics.totalLines = getTotalLinesCount() - (has ? 1 : 0);
		this.statistics.visibleLines = getVisibleLinesCount() - (has ? 1 : 0);
		Notifier.notify(STATISTICS_CHANGED);
	}

	TreeLine getRoot() {
		// Created on first access, so after dispose a fresh empty root appears.
		if (this.root == null) {
			this.root = new TreeLine(null);
		}
		return this.root;
	}

	/**
	 * Returns the number of lines that are displayed in the table as one level
	 * of nodes, i.e., only the number of top level nodes displayed.
	 */
	public int getLinesCount() {
		return getRoot().getChildrenCount();
	}

	/**
	 * Returns the number of lines total for each top level node, i.e., the
	 * number of all undrilled elements.
	 */
	public int getTotalUndrilledLinesCount() {
		int count = 0;
		for (TreeLine line : getRoot().getAllChildren()) {
			if (line != null) {
				count += line.getDescendantCount();
			}
		}
		return count;
	}

	/**
	 * Includes all lines that are displayed anyhow, expanded or collapsed.
	 */
	public int getTotalLinesCount() {
		// The -1 leaves out the root line itself. For example, a root with three childless lines
		// gives 4 - 1 = 3.
		return getRoot().getDescendantCount() - 1;
	}

	public int getVisibleLinesCount() {
		return getRoot().getVisibleDescendantCount() - 1;
	}

	private boolean hasNewLine() {
		TreeLine line = getRoot();
		// Walks successors from the root until a line flagged isNewLine is found.
		while (line != null && !line.isNewLine) {
			line = line.getSuccessor();
		}
		if (line != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the top level node at the specified index.
	 */
	public TreeLine getRootLine(int index) {
		return getRoot().getChild(index);
	}

	/**
	 * Returns the index of the given top level node.
	 */
	public int getIndexOf(TreeLine line) {
		return getRoot().getIndexOf(line);
	}

	/**
	 * Returns the first top level node in the tree structure.
	 */
	public TreeLine getFirstLine() {
		return getRoot().getChild(0);
	}

	public TreeLine getFirstLineFromAll() {
		List<TreeLine> lines = getAllOrCurrentRootLines();
		return lines.isEmpty() ? null : lines.get(0);
	}

	/**
	 * Returns the last top level node in the tree structure.
	 */
	public TreeLine getLastLine() {
		return getRoot().getChild(this.root.getChildrenCount() - 1);
	}

	public Set<TreeLine> getAllLines() {
		Set<TreeLine> lines = new HashSet<TreeLine>();
		addChildLines(lines, getRoot().getChildren(), false);
		return lines;
	}

	public Set<TreeLine> getAllUndrilledLines() {
		Set<TreeLine> lines = new HashSet<TreeLine>();
		// Uses the saved children where present, so lines hidden by drilling are included too.
		addChildLines(lines, getRoot().allChildren, true);
		return lines;
	}

	/*
	 * here, the saved parents = the original root lines must be returned
	 */
	public List<TreeLine> getAllOrCurrentRootLines() {
		return getRoot().getAllChildren();
	}

	public void addRootLine(TreeLine line) {
		getRoot().addChildLine(line);
	}

	/*
	 * collects the given lines and their descendants; with undrilled, the
	 * saved children are used where present
	 */
	private void addChildLines(Set<TreeLine> result, List<TreeLine> parents,
			boolean undrilled) {
		TreeLine line;
		List<TreeLine> cLines;
		// Any exception ends the walk; the caller gets the lines gathered up to then.
		try {
			for (int i = 0; i < parents.size(); i++) {
				line = parents.get(i);
				if (line == null) {
					continue;
				}
				result.add(line);
				cLines = (undrilled && line.allChildren != null) ? line.allChildren
						: line.getChildren();
				addChildLines(result, cLines, undrilled);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * checks for this line whether it is active, that means whether its chain
	 * of parents leads to a child of the managers root
	 */
	public boolean isActive(TreeLine line) {
		if (line == null) {
			return false;
		}

		// Climbs until the line is a direct child of the root. A parent that no longer lists the
		// line makes it inactive.
		while (!getRoot().isChild(line)) {
			TreeLine parent = line.getParent();
			if (parent == null) {
				return false;
			}
			if (!parent.isChild(line)) {
				return false;
			}
			line = parent;
		}
		return true;
	}

	/**
	 * checks whether the cell and its line are active
	 *
	 * @see #isActive(TreeLine)
	 */
	public boolean isActive(TreeCell cell) {
		if (cell == null || cell.line == null) {
			return false;
		}
		if (isActive(cell.line)) {
			return true;
		}
		return false;
	}

	/*
	 * Returns all instances of TreeLine that are related to a specific element
	 * instance.
	 */
	public List<TreeLine> findLines(Object element) {
		List<TreeLine> result = new ArrayList<TreeLine>();
		findLines(result, getRoot().getChildren(), element);
		return result;
	}

	private void findLines(List<TreeLine> result, List<TreeLine> lines,
			Object element) {
		// Returns without matches when there is no element or no connector.
		if (element == null || this.connector == null) {
			return;
		}

		// On a concurrent change, the iteration over this level starts again.
		int size = result.size();
		while (true) {
			try {
				for (TreeLine line : lines) {
					if (line == null) {
						// A null entry ends the search on this level; later siblings are not
						// visited.
						return;
					}
					if (this.connector.isLineElement(line.data, element)) {
						result.add(line);
					}
					findLines(result, line.getChildren(), element);
				}
				break;
			} catch (ConcurrentModificationException e) {
				result.subList(size, result.size()).clear();
			}
		}

	}

	/*
	 * returns all lines of a specific type
	 */
	public List<TreeLine> findLinesOfType(Object type) {
		List<TreeLine> result = new ArrayList<TreeLine>();
		// Starts from the saved root lines and walks allChildren, unlike findLines. A null type
		// matches every line.
		findLinesOfType(result, getAllOrCurrentRootLines(), type);
		return result;
	}

	private void findLinesOfType(List<TreeLine> result, List<TreeLine> lines,
			Object type) {
		for (TreeLine line : lines) {
			if (type == null || line.data != null && line.data.isOfType(type)) {
				result.add(line);
			}
			findLinesOfType(result, line.getAllChildren(), type);
		}
	}

	public TreeCell findCell(Object element) {
		return findCell(getRoot().getChildren(), element);
	}

	private TreeCell findCell(List<TreeLine> lines, Object element) {
		if (element == null || this.connector == null) {
			return null;
		}
		TreeCell cell;
		while (true) {
			try {
				for (TreeLine line : lines) {
					if (line == null) {
						return null;
					}
					if (this.connector.isLineElement(line.data, element)) {
						// A line whose own element matches yields its cell in the first column.
						return line.getCell(this.columns.getFirst());
					}
					for (TreeColumn column : this.columns) {
						if (column == null) {
							// A null column stops the check of the remaining columns of this line.
							break;
						}
						cell = line.getCell(column);
						if (cell != null && cell.data != null
								&& cell.data.getData() != null
								&& cell.data.getData().equals(element)) {
							return cell;
						}
					}
					cell = findCell(line.getChildren(), element);
					if (cell != null) {
						return cell;
					}
				}
				break;
			} catch (ConcurrentModificationException e) {
				// ignore and try again
			}
		}
		return null;
	}

	/**
	 * expands all lines; this may lead to the very bad performance on big
	 * tables
	 */
	public void expandAll(Set<TreeLine> list) {
		// A null or empty set means all current top lines.
		if (list == null) {
			list = new HashSet<TreeLine>();
		}
		this.refreshHandler.fireAboutToRefresh(false);

		while (true) {
			if (list.isEmpty()) {
				try {
					list.addAll(getRoot().getChildren());
					break;
				} catch (ConcurrentModificationException e) {
					list.clear();
				}
			} else {
				break;
			}
		}

		for (TreeLine line : list) {
			if (line != null) {
				expandAll(line);
			}
			// Stops when the refresh handler is disposed, skipping the cascade update and the
			// after-refresh event.
			if (this.refreshHandler.disposed) {
				return;
			}
		}
		// The cascade is updated once, after all lines have been set.
		getRoot().updateCascade(null);

		this.refreshHandler.fireAfterRefresh(false);
		updateStatistics();
		Notifier.notify(this.EXPAND_STATE_TOGGLED, true);
	}

	private void expandAll(TreeLine line) {
		line.setExpanded(true, false);
		try {
			for (TreeLine child : line.getChildren()) {
				expandAll(child);
			}
		} catch (ConcurrentModificationException e) {
			// On a concurrent change, the whole subtree of this line is walked again.
			expandAll(line);
		}
	}

	/**
	 * collapses all lines; this may lead to the very bad performance on big
	 * tables
	 */
	public void collapseAll(Set<TreeLine> list) {
		this.refreshHandler.fireAboutToRefresh(false);
		while (true) {
			if (list.isEmpty()) {
				try {
					list.addAll(getRoot().getChildren());
					break;
				} catch (ConcurrentModificationException e) {
					list.clear();
				}
			} else {
				break;
			}
		}

		for (TreeLine line : list) {
			if (line != null) {
				collapseAll(line);
			}
			if (this.refreshHandler.disposed) {
				return;
			}
		}
		getRoot().updateCascade(null);

		this.refreshHandler.fireAfterRefresh(false);
		updateStatistics();
	}

	private void collapseAll(TreeLine line) {
		line.setExpanded(false, false);
		try {
			for (TreeLine child : line.getChildren()) {
				collapseAll(child);
			}
		} catch (ConcurrentModificationException e) {
			collapseAll(line);
		}
	}

	public void expandParents(TreeLine line) {
		TreeLine parent = line;
		// Expands collapsed ancestors from the nearest one up to the root.
		while (parent != null) {
			parent = parent.getParent();
			if (parent != null && !parent.isExpanded()) {
				parent.setExpanded(true);
			}
		}
	}

	public void toggleExpandState(TreeLine line) {
		if (line == null) {
			return;
		}
		this.refreshHandler.fireAboutToRefresh(false);
		line.setExpanded(!line.isExpanded());
		this.refreshHandler.fireAfterRefresh(false);
		updateStatistics();
		Notifier.notify(this.EXPAND_STATE_TOGGLED, line.isExpanded());
	}

	public void setExpanded(TreeLine line) {
		this.refreshHandler.fireAboutToRefresh(false);
		line.setExpanded(true);
		this.refreshHandler.fireAfterRefresh(false);
	}

	public void clearAllFilters() {
		this.hasFilter = false;
		// REFRESHING true and false bracket the reapplication of the filtered lines.
		Notifier.notify(this.REFRESHING, true);
		this.refreshHandler.applyFilteredLines();
		Notifier.notify(this.REFRESHING, false);
		increaseRefreshState();
		Notifier.notify(this.FILTER_CLEARED);
	}

	public void setRootLine(TreeLine line) {
		this.refreshHandler.fireAboutToRefresh(true);
		if (this.isRootLevel) {
			// At root level, the top lines are saved before the visible list is cleared, so
			// setOriginalRootLines can bring them back.
			this.root.fillAllChildren();
			this.root.getChildren().clear();
		} else {
			// When already drilled in, the root holds exactly one child at index 0.
			TreeLine current = this.root.getChildren().remove(0);
			current.isTopElement = false;
			current.origParent = null;
		}

		// The parent's children are saved as well, so stepping up can restore them.
		line.getParent().fillAllChildren();

		this.isRootLevel = false;
		line.isTopElement = true;
		TreeLine prnt = line.getParent();
		// A null origParent marks a line taken straight from the root; setNextUpRootLine then
		// returns to the original root lines.
		line.origParent = (prnt == getRoot()) ? null : prnt;
		this.root.addChildLine(line);

		line.setExpanded(true, false);

		this.refreshHandler.joinLineTree();
		this.refreshHandler.fireAfterRefresh(true);
		increaseRefreshState();
		Notifier.notify(this.TABLE_DRILL_CHANGED);
	}

	/**
	 * moves one level up and returns the line that was the root line before
	 */
	public TreeLine setNextUpRootLine() {
		if (!this.isRootLevel) {
			TreeLine current = getFirstLine();
			// Each drilled top line keeps its former parent in origParent, which is walked one
			// level per call.
			TreeLine parent = current.origParent;
			// without orig parent, we have to get back to original root lines
			if (parent == null) {
				setOriginalRootLines();
			} else {
				this.refreshHandler.fireAboutToRefresh(true);
				this.root.getChildren().clear();

				current.isTopElement = false;
				current.origParent = null;

				parent.isTopElement = true;
				TreeLine prnt = parent.getParent();
				parent.origParent = (prnt == getRoot()) ? null : prnt;
				this.root.addChildLine(parent);

				parent.setExpanded(true, false);

				this.refreshHandler.joinLineTree();
				this.refreshHandler.fireAfterRefresh(true);
				increaseRefreshState();
				Notifier.notify(this.TABLE_DRILL_CHANGED);
			}
			return current;
		}
		return null;

	}

	public void setOriginalRootLines() {
		if (!this.isRootLevel) {
			this.refreshHandler.fireAboutToRefresh(true);
			TreeLine line = getFirstLine();
			line.isTopElement = false;
			line.origParent = null;
			this.isRootLevel = true;
			this.refreshHandler.joinLineTree();
			this.refreshHandler.fireAfterRefresh(true);
			increaseRefreshState();
			Notifier.notify(this.TABLE_DRILL_CHANGED);
		}
	}

	/**
	 * checks a line whether it can be "gone into"
	 */
	public boolean canGoInto(TreeLine line) {
		if (!line.hasChildren()) {
			return false;
		}
		// The current drilled top line cannot be entered again.
		if (this.isRootLevel || getFirstLine() != line) {
			return true;
		}
		return false;
	}

	public int getExpandedLinesCount() {
		return getRoot().getVisibleDescendantCount() - 1;
	}

	public TreeLine getTreeLine(int index) {
		// The +1 skips the root, so index 0 is the first visible line.
		return getRoot().findLineFor(index + 1);
	}

}
