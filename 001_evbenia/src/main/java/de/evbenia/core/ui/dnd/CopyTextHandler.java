/*
 * Enables and runs the copy text command for whichever text field or tree table is active. Four
 * notifier listeners, registered at construction, keep the text, table and focus-cell listener
 * fields in step. Active text takes precedence and drops the table's focus listener, and a newly
 * active table clears the text. Deactivating or disposing the tracked table disables the command
 * and clears both.
 */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.Clipboard;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

public class CopyTextHandler extends CommandHandler 
{
	public final static CommandType COMMAND=new CommandType("copy text");
	private ITreeTable table;
	private Text text;
	/**
	 * Focus-cell listener on the tracked table's selection manager; it is removed before any
	 * replacement, so at most one is registered.
	 */
	private Listener listener;
	public CopyTextHandler(Object owner) {
		super(owner,COMMAND);
		hookListeners();
	}

	/**
	 * Text wins over a table, and a table is copied from only while its figure is showing; any
	 * exception is logged, not thrown.
	 */
	public void execute(ActivityContext ctx) {
		try {
			if (text!=null) {
				text.copy();
			}else if (table!=null && ((Figure)table).isShowing()) {
				Clipboard.getDefault().toClipboard(table.getSelectionManager().getSelectedText());
				}
		}
		catch(Exception e) {Logger.logInternalError(this, "Problem while copying text", e);}
	}

	private void hookListeners() {
		
		Notifier.addListener(new Listener(this,TreeTable.ACTIVE_TABLE_CHANGED,Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (listener!=null) removeTableListener();
				table=(ITreeTable)event.data;
				if (table!=null) {
					//copying needs selected cells, so enable the copy action only while the table has some
					listener = new Listener(CopyTextHandler.this,table.getSelectionManager().FOCUSCELL_CHANGED) {
						@Override
						public void handleEvent(Notifier.Notification event) {
							if (table!=null)
								CopyTextHandler.this.setEnabled(table.getSelectionManager().hasSelectedCells());							
						}
					};
					Notifier.addListener(listener);
					text=null;
				}
				// Example: a newly active table with no selected cells, or a null table, leaves
				// the command disabled.
				boolean enabled=(table!=null && table.getSelectionManager().hasSelectedCells());
				CopyTextHandler.this.setEnabled(enabled);
			}
		});
		
		Notifier.addListener(new Listener(this,Text.ACTIVE_TEXT_CHANGED,Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (event.data!=null) {
					text=(Text)event.data;
					CopyTextHandler.this.setEnabled(true);
					// The table field stays set, but table selection changes stop updating the
					// enabled state until another table becomes active.
					if (listener!=null) removeTableListener();
				}
				else {
					text=null;
					CopyTextHandler.this.setEnabled(table!=null && table.getSelectionManager().hasSelectedCells());
				}
			}
		});		
			
		Notifier.addListener(new Listener(this,TreeTable.TABLE_DISPOSED,Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				// Events about tables other than the tracked one are ignored.
				if (table==event.data) {
					CopyTextHandler.this.setEnabled(false);					
					if (listener!=null) removeTableListener();
					table=null;
					text=null;
				}
			}			
		});
		
		Notifier.addListener(new Listener(this,TreeTable.TABLE_DEACTIVATED,Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				if (table==event.data) {
					CopyTextHandler.this.setEnabled(false);					
					if (listener!=null) removeTableListener();
					table=null;
					text=null;
				}						
			}
		});
	}

	private void removeTableListener() {
		Notifier.removeListener(listener);
		listener=null;
	}
}
