/*
 * Defines the appearance of a cell within a TreeTable. It is bound to a cell and bounds, reports
 * its required width and height, picks the figures targeted by release and double click, and
 * reacts to focus and selection.
 */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.treetable.control.TreeCell;

public interface ICellTemplate {

	void setCell(TreeCell cell, Rectangle bounds);
	
	void setTable(TreeTable table);
	
	int getRequiredWidth();
	
	int getRequiredHeight();
	
	void setDynamicHeight(boolean dynamicHeight);
	
	Figure findMouseReleaseTarget(Point loc);
	
	Figure findMouseDoubleClickTarget(Point loc);
	
	void layoutDynamicContent();
	
	boolean isInMenuShowupArea(Point loc);
	
	void focusGained();
	
	void focusLost();

	void elementSelected();
	
	boolean canDrag();

	boolean isEnterExitEnabled();
	
}
