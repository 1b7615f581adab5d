/*
 * Collapses every line of the active tree table on command, and keeps the command enabled from the
 * latest table-change event that names a table until any view closes.
 */
package de.evbenia.core.ui.treetable.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.view.TreeTable;

public class CollapseAllHandler extends CommandHandler{
	/** Global Command ID identifies this handler*/
	public static final CommandType COMMAND = new CommandType("collapse all");

	public CollapseAllHandler(Object owner) {
		super(owner, COMMAND);
		sameThread = true;
		hookListeners();
	}

	@Override
	public void execute(ActivityContext data) {
		// Enablement follows only events, so the static active table is checked again; without
		// one, or while it is hidden, nothing happens.
		if (TreeTable.activeTable != null && ((Figure)TreeTable.activeTable).isShowing()) {
			TreeTable.activeTable.collapseAll();
		}
	}

	private void hookListeners() {
		Notifier.addListener(new Listener(this, TreeTable.ACTIVE_TABLE_CHANGED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				setEnabled(event.data != null);
			}
		});
		Notifier.addListener(new Listener(this, ViewTab.VIEW_CLOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				// Any closed view disables the command, whether or not it held the active table.
				setEnabled(false);
			}
		});
	}
}
