package de.evbenia.core.ui.treetable.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * The application wide Clear Filter {@link CommandType}. Clears all filters of the currently active
 * {@link TreeTable} and is enabled only while that table holds any filter.
 */
public class ClearFilterHandler extends CommandHandler{
	/** Global Command ID identifies this handler*/
	public static final CommandType COMMAND = new CommandType("clear filter");
	/** The currently active table */
	private ITreeTable table;
	/** Listening reference to control the ClearFilterHandler state */
	private Listener listener;
	/** Listening reference for the refresh events of the currently active table */
	private Listener refreshListener;
	
	public ClearFilterHandler(Object owner) {
		super(owner, COMMAND);
		sameThread = true;
		hookListeners();
	}
	
	/**
	 * The currently active {@link TreeTable} is cleared from all filters.
	 * ({@inheritDoc}) 
	 */
	@Override
	public void execute(ActivityContext ctx) {
		// Read the field once, so a TABLE_DISPOSED that nulls it between the check and the call
		// cannot cause a NullPointerException.
		ITreeTable current = table;
		if (current != null) {
			current.clearAllFilters();
		}
	}

	/**
	 * Listens for a {@link TreeTable#ACTIVE_TABLE_CHANGED} to track the active table and enables the clear filter
	 * command if the referenced table has any active filters.
	 * 
	 * 1. {@link TreeTable#ACTIVE_TABLE_CHANGED} switches the tracked table and its filter listeners
	 * 2. The filter and refresh events of the table's manager update the enablement
	 * 3. {@link TreeTable#TABLE_DISPOSED} disables the command and drops the tracked table
	 */
	private void hookListeners() {
		Notifier.addListener(new Listener(this, TreeTable.ACTIVE_TABLE_CHANGED, Listener.SAME_THREAD) {
			@Override
			public synchronized void handleEvent(Notifier.Notification event) {
				if (event.data instanceof ITreeTable) {
					ITreeTable newTable = (ITreeTable) event.data;
					// Listeners are rewired only when a different table becomes active;
					// reactivating the same table only refreshes the enablement at the end.
					if (table != newTable) {
						// Drop the filter and refresh listeners of the previous table so its changes no
						// longer drive this command.
						if (listener != null) {
							Notifier.removeListener(listener);
						}
						if (refreshListener != null) {
							Notifier.removeListener(refreshListener);
						}
						table = newTable;
						listener = new Listener(this, table.getManager().FILTER_CHANGED) {
							@Override
							public void handleEvent(Notifier.Notification event) {
								setEnabled(table.getManager().hasFilter);
							}
						};
						Notifier.addListener(listener);
						refreshListener = new Listener(this, table.getManager().LINES_AND_CELLS_REFRESHED) {
							@Override
							public void handleEvent(Notifier.Notification event) {
								// The table may already have been dropped by TABLE_DISPOSED, so
								// the command is disabled in that case.
								setEnabled(table != null ? table.getManager().hasFilter : false);
							}
						};
						Notifier.addListener(refreshListener);
					}
					setEnabled(table.getManager().hasFilter);
				}
			}
		});
		Notifier.addListener(new Listener(this, TreeTable.TABLE_DISPOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				// Only the disposal of the tracked table matters; the comparison is by identity,
				// and other tables are ignored.
				if (table == event.data) {
					setEnabled(false);
					if (listener != null) {
						Notifier.removeListener(listener);
					}
					if (refreshListener != null) {
						Notifier.removeListener(refreshListener);
					}
					table = null;
				}
			}
		});
	}
}
