package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.ui.dnd.IDropHandler;

/**
 * Drop handler for tables that checks whether dropped or pasted elements are accepted and whether
 * inserting them is enabled.
 */
public interface ITableDropHandler extends IDropHandler {
	
	/**
	 * @param sourceCtx Context to check.
	 * @return If the context can be handled by the drop connector.
	 */
	boolean canBeDropped(ActivityContext sourceCtx);
	
	/**
	 * Function to allow or prohibite popup menu entries on dropping elements into the view.
	 * Checks if some of the source elements may be copied or moved to the target element.
	 * @param sourceCtx Context of the source elements.
	 * @param targetCtx Context of the target element.
	 * @return True if it is allowed, false if not.
	 */
	boolean isInsertEnabled(ActivityContext sourceCtx, ActivityContext targetCtx);
	
}
