package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;

/**this interface has to be implemented from figures that 
 * provide the target of drag operations
 */
public interface IDropTarget 
{	
	/**
	 * Distinct bits. The default handleDrag returns SELECT.
	 */
	public final static int SELECT=0x1;
	public final static int INSERT_BEFORE=0x2;
	public final static int INSERT_AFTER=0x4;

	public IDropHandler getDropHandler();
	public default int handleDrag(Point pt, ActivityContext sourceCtx) {return SELECT;}
	/**
	 * onDrop is true at drop time and false when the mouse moves on to another target.
	 */
	public default void resetDNDState(boolean onDrop) {}
	
	/**This method is called to provide a ActivityContext for the drop target,
	 * which will be hand over to IDropHandler.handleDropedElements().
	 * The default implementation return null 
	 * @return optionally activityContext for drop target
	 */
	public default ActivityContext getDropContext() {return null;}
}
