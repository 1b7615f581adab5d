package de.evbenia.core.ui.dnd;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**this interface has to be implemented from figures that 
 * provide the source of drag operations
 */
public interface IDragSource 
{	
	WorkbenchWindow getWindow();
	/**
	 * The returned offset is added to the pointer position to place the drag image.
	 */
	Dimension getDNDImageOffset(Point mouse);
	Image getDNDImage(Point loc);
}
