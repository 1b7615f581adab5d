/*
 * Expands all lines of the active tree table on command; enabled while the latest table-change
 * event names a table and disabled whenever any view closes.
 */
package de.evbenia.core.ui.treetable.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

public class ExpandAllHandler extends CommandHandler{
	/** Global Command ID identifies this handler*/
	public static final CommandType COMMAND = new CommandType("expand all");

	public ExpandAllHandler(Object owner) {
		super(owner, COMMAND);
		sameThread = true;
		hookListeners();
	}
	
	@Override
	public void execute(ActivityContext ctx) {
		// The static active table is rechecked because enablement tracks only events; a missing or
		// hidden table is left as it is.
		if (TreeTable.activeTable != null && ((Figure)TreeTable.activeTable).isShowing()) {
			TreeTable.activeTable.expandAll(true);
		}
	}

	private void hookListeners() {
		Notifier.addListener(new Listener(this, TreeTable.ACTIVE_TABLE_CHANGED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				// A null payload disables the command; a payload of another type would fail this
				// cast.
				ITreeTable table = (ITreeTable) event.data;
				setEnabled(table != null);
			}
		});
		Notifier.addListener(new Listener(this, ViewTab.VIEW_CLOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				setEnabled(false);
			}
		});
	}
}
