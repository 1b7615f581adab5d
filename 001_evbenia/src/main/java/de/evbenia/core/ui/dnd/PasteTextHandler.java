/*
 * Enables and runs the paste text command, pasting into the active text field or else into the
 * active tree table while its figure is showing. As in the copy handler, notifier listeners keep
 * the text, table and focus-cell listener fields in step, with active text taking precedence.
 * Table availability comes from enable(), which also re-runs on each focus-cell change.
 * Deactivating or disposing the tracked table disables the command and clears both targets.
 */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.ISetDataConnector;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

public class PasteTextHandler extends CommandHandler
{
	public final static CommandType COMMAND=new CommandType("paste text");
	private ITreeTable table;
	private Text text;
	private Listener listener;
	
	
	public PasteTextHandler(Object owner) {
		super(owner,COMMAND);
		hookListeners();
	}

	/**
	 * The context's primary element must be a KeyEvent for the text case; exceptions are printed,
	 * not thrown.
	 */
	public void execute(ActivityContext ctx) {
		try {
			if (text!=null) {
				text.paste((KeyEvent)ctx.primaryElement);
			} else if (table!=null && ((Figure)table).isShowing())
				 table.handlePaste();			
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void hookListeners() {
		Notifier.addListener(new Listener(this,TreeTable.ACTIVE_TABLE_CHANGED,Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (listener!=null) removeTableListener();
				table=(ITreeTable)event.data;
				if (table!=null) {
					listener = new Listener(PasteTextHandler.this,table.getSelectionManager().FOCUSCELL_CHANGED,Listener.SAME_THREAD) {
						public void handleEvent(Notifier.Notification e) {
							PasteTextHandler.this.setEnabled(enable());
						}
					};
					Notifier.addListener(listener);
					text=null;
				}
				PasteTextHandler.this.setEnabled(enable());
			}
		});
		
		Notifier.addListener(new Listener(this,Text.ACTIVE_TEXT_CHANGED,Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (event.data!=null) {
					text=(Text)event.data;
					PasteTextHandler.this.setEnabled(true);
					// The table is kept so a later null text event can fall back to it through
					// enable().
					if (listener!=null) removeTableListener();
				}
				else {
					text=null;
					PasteTextHandler.this.setEnabled(enable());
				}
			}
		});
		
		Notifier.addListener(new Listener(this,TreeTable.TABLE_DISPOSED,Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				// Events about other tables are ignored.
				if (table==event.data) {
					PasteTextHandler.this.setEnabled(false);
					if (listener!=null) removeTableListener();
					table=null;
					text=null;
				}
			}			
		});
		Notifier.addListener(new Listener(this,TreeTable.TABLE_DEACTIVATED,Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				if (table==event.data) {
					PasteTextHandler.this.setEnabled(false);
					if (listener!=null) removeTableListener();
					table=null;
					text=null;
				}
			}
		});		
	}
	
	/**
	 * False for a null table; otherwise the manager's connector must be an ISetDataConnector and
	 * canAcceptPaste must hold, so a matching connector with canAcceptPaste false still gives
	 * false.
	 */
	private boolean enable() {
		if (table!=null && table.getManager().connector instanceof ISetDataConnector && table.canAcceptPaste())
			return true;
		else return false;
	}
	
	private void removeTableListener() {
		Notifier.removeListener(listener);
		listener=null;
	}
}
