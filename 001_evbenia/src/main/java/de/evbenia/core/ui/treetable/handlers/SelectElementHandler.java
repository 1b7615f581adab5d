/*
 * Selects, in the owning table, every line showing the context's elements and focuses the first
 * line of the first element.
 */
package de.evbenia.core.ui.treetable.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.List;

public class SelectElementHandler extends CommandHandler{
	/** Global Command ID identifies this handler*/
	public static final CommandType COMMAND = new CommandType("select element");
	
	public SelectElementHandler(Object owner) {
		super(owner, COMMAND);
		sameThread = true;
		setEnabled(true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ActivityContext ctx) {
		boolean first = true;
		TreeTable table = ((TreeTable)owner);
		for (Object element : ctx.getElements()) {
			List<TreeLine> lines = table.mgr.findLines(element);
			// Only the first element can set focus: for A with lines a1, a2 and B with b1, a1 is
			// focused, then a2 and b1 are added.
			if (first && !lines.isEmpty()) { 
				// Removing the focused line keeps it out of the additional selection below.
				table.selectionManager.setFocus(lines.remove(0), true);
			}
			first = false;
			if (!lines.isEmpty()) {
				table.selectionManager.selectAdditionalElements(lines);
			}
		}
	}
}
