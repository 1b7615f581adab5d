package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.find.IFindController;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * <code>FindController</code> implements the controller for the find function for a single tree table.
 */
public class FindController implements IFindController {
	/** the tree table */
	private final ITreeTable table;

	/** the table name */
	private II18nMsg tableName;

	/** the search pattern */
	private Pattern pattern;

	/** search string */
	private String searchString = "";

	/** the direction */
	private boolean down = true;

	/** is case sensitive */
	private boolean caseSensitive;

	/** the list of found cells */
	private List<TreeCell> foundCells = new ArrayList<TreeCell>();

	/** the current index for traversing */
	private int index;

	/** indicates a running search */
	private boolean searching;

	/** start time in ms of the period in which the search results are not recalculated */
	private long dontRecalcStart;

	/** last state message */
	private String message;

	/** the key of the last state message */
	private II18nMsg messageKey;

	/** the last run refresh count */
	private int refreshState;

	/**
	 * Creates a new <code>FindController</code> for the given table.
	 *
	 * @param table
	 *            the table to find for
	 * @param tableName
	 *            the translated table name
	 */
	public FindController(ITreeTable table, II18nMsg tableName) {
		this.table = table;
		this.tableName = tableName;
		hookListeners();
	}

	/**
	 * Sets the search string.
	 *
	 * @param text
	 *            the new search text
	 */
	public void setSearchString(String text) {
		// A null or unchanged text does not search again.
		if (text != null && !text.equals(searchString)) {
			searchString = text;
			findResults();
		}
	}

	/**
	 * Called when the find dialog is reopened
	 *
	 * @param down
	 *            indicates bottom direction
	 * @param caseSensitive
	 *            indicates case / sensitive search
	 * @param searchString
	 *            the new / last typed in text
	 */
	public void reset(boolean down, boolean caseSensitive, String searchString) {
		boolean again = setDirection(down);
		if (this.caseSensitive != caseSensitive) {
			this.caseSensitive = caseSensitive;
			again = true;
		}
		if (searchString != null && !searchString.equals(this.searchString)) {
			this.searchString = searchString;
			again = true;
		}
		// Unchanged settings on an unchanged table reuse the old hits and only realign the index.
		if (!again && table.getManager().checkStatus(refreshState)) {
			adjustIndex();
			Notifier.notify(FIND_HIT_STATE_CHANGED, (!foundCells.isEmpty()));
		} else
			findResults();
	}

	/**
	 * @return the tableName
	 */
	public II18nMsg getClientName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setClientName(II18nMsg tableName) {
		this.tableName = tableName;
	}

	/**
	 * Notifies a message key, translates it and uses the result (for compatibility reasons).
	 *
	 * @param key
	 *            the message key
	 */
	private void notifyStateChanged(II18nMsg key) {
		messageKey = key;
		Notifier.notify(FIND_MSG_STATE_CHANGED, message = I18NMessages.getMessage(messageKey));
	}

	/**
	 * @return the last fully contextual message
	 */
	public String getLastSearchMessage() {
		// Translates again, so progress dots appended to message are dropped.
		return message = I18NMessages.getMessage(messageKey);
	}

	/**
	 * @return the text of the focused cell
	 */
	public String getCurrentText() {
		TreeCell focusCell = table.getSelectionManager().getFocusCell();
		return focusCell != null ? focusCell.getText() : "";
	}

	/**
	 * called on data changes to recalculate the find results / filter
	 */
	public void recalculate() {
		// Only the active table recalculates, and not within 1000 ms after a filter change.
		if (TreeTable.activeTable != table || System.currentTimeMillis() - dontRecalcStart < 1000L) {
			return;
		}
		boolean hadFilter = hasFilter;
		if (hadFilter) {
			// the filter defers the refresh: therefore, we should wait for some time until we recalculate
			dontRecalcStart = System.currentTimeMillis();
			table.clearAllFilters();
		}
		findResults();
		if (hadFilter) {
			synchronized (this) {
				// The filter was cleared above; setting the flag to false makes filterHitsTask
				// switch it on again for the new hits, queued if the search still runs.
				hasFilter = !hadFilter;
				if (searching)
					pendingTask = filterHitsTask;
				else
					filterHitsTask.execute();
			}
		}
	}

	/**
	 * @return Returns the searching.
	 */
	public boolean isSearching() {
		return searching;
	}

	/**
	 * @return the number of found cells
	 */
	public int getResultCount() {
		return foundCells.size();
	}

	/**
	 * Finds the cells containing the search string in any of the columns.
	 */
	public void findResults() {
		if (searching || table == null) {
			return;
		}
		notifyStateChanged(I18NKeys.findSearching);

		// searching is set before the task runs, so a second call or markNextHit queues instead of
		// starting again.
		if (!table.getManager().refreshHandler.checkRefreshing(findTask)) {
			searching = true;
			ExecutionEngine.execute(findTask);
		}
	}

	/**
	 * the task to find the results
	 */
	private Task findTask = new Task() {
		public void execute() {
			try {
				TableManager mgr = table.getManager();
				if (!searchString.isEmpty()) {
					searching = true;
					int total = mgr.statistics.totalLines;
					int count = 0;
					String regex = !"".equals(searchString) ? convertToRegex(searchString) : "^$";
					pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
					TreeColumn activeColumn = mgr.columns.getFirst();
					TreeLine activeLine = mgr.getFirstLine();
					synchronized (foundCells) {
						foundCells.clear();
						if (activeLine != null)
							index = 0;
						else
							index = -1;
						// The count caps the scan at totalLines + 1 lines; with totalLines 0 only
						// the first line is scanned.
						while (activeLine != null && count <= total) {
							TreeCell nextCell = activeLine.getCell(activeColumn);
							if (nextCell != null) {
								if (pattern.matcher(nextCell.getText()).find()) {
									foundCells.add(nextCell);
								}
							}
							activeColumn = mgr.columns.getNext(activeColumn);
							if (activeColumn == null) {
								activeColumn = mgr.columns.getFirst();
								activeLine = activeLine.getSuccessor(1);
								if (activeLine == null) {
									break;
								}
								++count;
								// Adds a progress dot about every tenth of the lines, e.g. 95
								// lines give a dot every 10 lines.
								if (total != 0 && count % (total / 10 + 1) == 0) {
									message += ".";
									Notifier.notify(FIND_MSG_STATE_CHANGED, message);
								}
							}
						}
					}
				}
				else {
					foundCells.clear();
					index = -1;
				}
				// Remembers the table status so checkStatus can later tell whether the hits are
				// outdated.
				refreshState = mgr.getRefreshStatus();
			}
			finally {
				// Runs in finally so the guard is released and the index realigned even if the
				// search throws.
				searching = false;
				adjustIndex();
				Notifier.notify(FIND_HIT_STATE_CHANGED, (!foundCells.isEmpty()));
			}
			// Runs a step queued while searching, now on the new hits.
			runPendingTask();
		}
	};

	/**
	 * Converts a wildcard pattern to a regex: ? -> . and * -> .*? ; all other non alphanumeric characters are
	 * escaped.
	 * 
	 * @param pattern
	 *            string to convert to regex
	 * @return the regex string
	 */
	static String convertToRegex(String pattern) {
		// E.g. "a*b?.c" becomes "a.*?b.\.c"; only ASCII letters and digits stay unescaped.
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
				sb.append(c);
			else {
				if (c == '?')
					sb.append('.');
				else {
					if (c == '*')
						sb.append(".*?");
					else
						sb.append('\\').append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * executes the pending task.
	 */
	private void runPendingTask() {
		// Only one task is pending; a later request replaces an earlier one.
		synchronized (this) {
			if (pendingTask != null) {
				Task task = pendingTask;
				pendingTask = null;
				task.execute();
			}
		}
	}

	/**
	 * the task to adjust the index
	 */
	protected Task adjustIndexTask = new Task() {
		public void execute() {
			adjustIndex();
		}
	};

	/** indicating if the focus is set by this program */
	private boolean isSettingFocus;

	/**
	 * Adjust the index to the current selection.
	 */
	public void adjustIndex() {
		// searching doubles as reentry guard; isSettingFocus skips realignment while markNextTask
		// moves the focus itself.
		if (searching || isSettingFocus)
			return;
		try {
			searching = true;
			// get the current cell
			TreeCell cell = table.getSelectionManager().getFocusCell();
			// No focus or no hits leaves no current hit; an empty search string clears the
			// message.
			if (cell == null || foundCells.isEmpty()) {
				index = -1;
				if (foundCells.isEmpty()) {
					notifyStateChanged(searchString.isEmpty() ? null : I18NKeys.findCouldNotFind);
					return;
				}
				notifyStateChanged(new I18NMessage(I18NKeys.findHitsFound, new Object[] { foundCells.size() }));
				return;
			}
			// if it is already marked, then set the actual index
			synchronized (foundCells) {
				// The focus is on a hit, so the index is exact.
				if (foundCells.contains(cell)) {
					index = foundCells.indexOf(cell);
					notifyStateChanged(new I18NMessage(I18NKeys.findFoundHit, new Object[] { index + 1, foundCells.size() }));
					return;
				}
				TableManager mgr = table.getManager();
				int totalNr = mgr.statistics.totalLines;
				int count = 0;
				// Otherwise walk forward from the focus cell (wrapping around to the first line) until a found cell is
				// reached.
				notifyStateChanged(I18NKeys.findUpdating);
				TreeCell nextCell = null;
				TreeColumn activeColumn = cell.getColumn();
				TreeLine activeLine = cell.line;
				try {
					// Walks forward cell by cell, wrapping to the first line, until back at the
					// focus cell or past totalNr + 1 line steps.
					while (nextCell != cell && count <= totalNr) {
						activeColumn = mgr.columns.getNext(activeColumn);
						// continue in the next line, or in the first line after the last one
						if (activeColumn == null) {
							activeColumn = mgr.columns.getFirst();
							activeLine = activeLine.getSuccessor(1);
							if (activeLine == null)
								activeLine = mgr.getFirstLine();
							if (activeLine == null) {
								notifyStateChanged(searchString.isEmpty() ? null : I18NKeys.findCouldNotFind);
								return;
							}
							++count;
							if (totalNr != 0 && count % (totalNr / 10 + 1) == 0) {
								message += ".";
								Notifier.notify(FIND_MSG_STATE_CHANGED, message);
							}
						}
						nextCell = activeLine.getCell(activeColumn);
						if (nextCell != null) {
							int pos = foundCells.indexOf(nextCell);
							if (pos >= 0) { // found, so reset the index
								// The focus lies before hit pos: down keeps pos - 1 so the next
								// step lands on pos; up keeps pos so the next step lands on pos -
								// 1. E.g. focus between hits at index 2 and 3 gives 2 for down and
								// 3 for up.
								index = pos - 1;
								if (!down)
									++index;
								break;
							}
						}
					}
				}
				// out of memory errors can occur, because the number of possible nodes is too high!
				catch (OutOfMemoryError outOfMemoryError) {}
				notifyStateChanged(new I18NMessage(I18NKeys.findHitsFound, new Object[] { foundCells.size() }));
			}
		}
		// clear indicators
		finally {
			searching = false;
			runPendingTask();
		}
	}

	/**
	 * the task to mark the next hit
	 */
	private Task markNextTask = new Task() {
		public void execute() {
			synchronized (foundCells) {
				if (foundCells.isEmpty()) {
					notifyStateChanged(searchString.isEmpty() ? null : I18NKeys.findCouldNotFind);
					return;
				}
				if (down)
					++index;
				else
					--index;
				// Wraps around: down past the last hit goes to the first, up past the first to the
				// last.
				if (index >= foundCells.size())
					index = 0;
				else {
					if (index < 0)
						index = foundCells.size() - 1;
				}
				TreeCell cell = foundCells.get(index);
				notifyStateChanged(new I18NMessage(I18NKeys.findFoundHit, new Object[] { index + 1, foundCells.size() }));
				isSettingFocus = true;
				table.getSelectionManager().setFocusCellAndScrollToVisible(cell, true);
				isSettingFocus = false;
				return;
			}
		}
	};

	/** a pending task */
	private Task pendingTask;

	/** has a filter without reset */
	private boolean hasFilter;

	/**
	 * Marks the next found cell hit depending on the actual direction.
	 */
	public void markNextHit() {
		if (TreeTable.activeTable == null)
			return;
		synchronized (this) {
			if (!table.getManager().checkStatus(refreshState))
				findResults();
			// A search started just above sets searching, so the step runs on the fresh hits.
			if (searching)
				pendingTask = markNextTask;
			else
				ExecutionEngine.execute(markNextTask);
		}
	}

	/**
	 * Sets the direction.
	 *
	 * @param down
	 *            direction flag
	 *
	 * @return whether the direction has changed
	 */
	public boolean setDirection(boolean down) {
		if (this.down != down) {
			synchronized (foundCells) {
				// If the focus is not on the current hit, shift the index by one so the next step
				// in the new direction reaches the hit next to the focus, matching the index
				// adjustIndex computes for that direction.
				if (index < 0 || index >= foundCells.size() || foundCells.get(index) != table.getSelectionManager().getFocusCell()) {
					if (down) // reset the index to be at the actual location in the new direction
						--index;
					else
						++index;
				}
				this.down = down;
			}
			return true;
		}
		return false;
	}

	/**
	 * Sets whether the case is significant or not.
	 *
	 * @param caseSensitive
	 *            TRUE if case sensitive, FALSE otherwise
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		// Takes effect only with the next search.
		this.caseSensitive = caseSensitive;
	}

	/**
	 * @return if the find hits are filtered
	 */
	public boolean hasFilter() {
		return hasFilter;
	}

	/**
	 * filters all lines not containing a hit and lets only show lines of the hits. <br>
	 * After invoking this, all manipulating activities should be blocked till the next call.
	 */
	public void filterHits() {
		if (TreeTable.activeTable != table)
			return;
		synchronized (this) {
			// Results are only refreshed when switching the filter on; switching it off just
			// toggles.
			if (!hasFilter && !table.getManager().checkStatus(refreshState)) {
				findResults();
			}
			// Starts the 1000 ms window in which recalculate does nothing.
			dontRecalcStart = System.currentTimeMillis();
			if (searching)
				pendingTask = filterHitsTask;
			else
				filterHitsTask.execute();
		}
	}

	/**
	 * task to filter / unfilter the find hits
	 */
	private Task filterHitsTask = new Task() {
		public void execute() {
			TableManager mgr = table.getManager();
			// Each run toggles the filter.
			hasFilter = !hasFilter;
			if (hasFilter) {
				Set<TreeLine> valids = new HashSet<TreeLine>();
				synchronized (foundCells) {
					TreeLine line = null;
					for (TreeCell cell : foundCells) {
						if (line == cell.line)
							continue;
						line = cell.line;
						valids.add(line);
					}
				}
				mgr.hasFilter = true;
				filter(mgr.getRoot(), valids);
				mgr.refreshHandler.applyFilteredLines();
				mgr.refreshHandler.expandParentsOfFilteredLines();
				// Filtering itself does not count as a change that outdates the hits.
				refreshState = mgr.getRefreshStatus();
			}
			else {
				table.clearAllFilters();
			}
		}
	};

	/**
	 * Recursively filters all children of the given parent.
	 *
	 * @param parent
	 *            the parent to filter
	 * @param valids
	 *            the rows not to be filtered out
	 */
	private void filter(TreeLine parent, Set<TreeLine> valids) {
		// Keeps as filtered children only lines in valids, yet recurses into every child; null
		// filteredChildren means no child is kept, and leaves are not touched.
		List<TreeLine> lines = parent.getAllChildren();
		if (lines.isEmpty())
			return;
		parent.fillAllChildren();
		parent.filteredChildren = null;
		for (TreeLine line : lines) {
			if (valids.contains(line)) {
				if (parent.filteredChildren == null)
					parent.filteredChildren = new ArrayList<TreeLine>();
				parent.filteredChildren.add(line);
			}
			filter(line, valids);
		}
	}

	/**
	 * Listens on filter cleared.
	 */
	private void hookListeners() {
		// Keeps the flag in step when the filter is cleared elsewhere.
		Notifier.addListener(new Listener(this, table.getManager().FILTER_CLEARED, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				hasFilter = false;
			}
		});
	}
}
