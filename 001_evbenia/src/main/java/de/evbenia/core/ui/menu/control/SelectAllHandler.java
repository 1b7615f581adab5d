/*
 * Handles the select all command for whichever text or tree table is currently active. Listeners
 * registered in the constructor follow notifications to track the active text and table and to
 * switch the enabled state. execute defers the selection to a task on the execution engine. The
 * task prefers the text and falls back to the table only while that table's figure is showing.
 */
package de.evbenia.core.ui.menu.control;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.TreeTable;

public class SelectAllHandler extends CommandHandler
{
  public static final CommandType COMMAND = new CommandType("select all");

  private ITreeTable table;
  private Text text;

  public SelectAllHandler(Object owner)
  {
    super(owner, COMMAND);
    hookListeners();
  }

  public void execute(ActivityContext ctx)
  {
    // The task reads the text and table fields when it runs, not when the command was issued. Any
    // exception during selection is swallowed.
    ExecutionEngine.execute(new Task() {
      public void execute() {
        try {
          if(text!=null){ text.selHandler.selectAll();
          }else if(table != null && ((Figure)table).isShowing()) table.getSelectionManager().selectAll();
        }catch (Exception e) { }
      }
    });
  }

  private void hookListeners()
  {
    // Activating a table enables the command and replaces the tracked table with the notification
    // payload.
    Notifier.addListener(new Listener(this, TreeTable.ACTIVE_TABLE_CHANGED, Listener.SAME_THREAD){
      public void handleEvent(Notifier.Notification event) {
        setEnabled(true);
        table = (ITreeTable)event.data;
      }});
    // The table reference is kept while a text is active; a null payload only clears the text,
    // so execute falls back to that table, and leaves the enabled state unchanged.
    Notifier.addListener(new Listener(this, Text.ACTIVE_TEXT_CHANGED, Listener.SAME_THREAD){ 
      public void handleEvent(Notifier.Notification event) {
        if(event.data!=null){
          text = (Text)event.data;
          setEnabled(true);
        } else text = null;
      }});
    Notifier.addListener(new Listener(this, TreeTable.TABLE_DISPOSED, Listener.SAME_THREAD){
      public void handleEvent(Notifier.Notification event) {
        // The check is by identity, so disposing a table other than the tracked one changes
        // nothing.
        if(table == event.data){
          setEnabled(false);
          table = null;
        }
      }});
    Notifier.addListener(new Listener(this, TreeTable.TABLE_DEACTIVATED, Listener.SAME_THREAD){
        public void handleEvent(Notifier.Notification event) {
          // Deactivating the tracked table disables the command and drops it, the same as
          // disposal.
          if(table == event.data){
            setEnabled(false);
            table = null;
          }
        }});

  }
}
