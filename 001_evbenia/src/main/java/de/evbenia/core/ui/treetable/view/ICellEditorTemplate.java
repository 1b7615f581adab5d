/*
 * Defines an editor for one tree cell. It receives the cell with its bounds and a parent figure,
 * starts editing from a mouse event with a refresh handler, accepts key events, and ends through
 * finishEditing and cleanup.
 */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;

import java.util.List;

public interface ICellEditorTemplate {
	
	TreeCell getCell();
	
	void setCell(TreeCell cell, Rectangle bounds);
	
	void setParent(Figure parent);
	
	void startEditing(MouseEvent me, RefreshHandler refreshHandler);
	
	boolean finishEditing();
	
	void insert(List<KeyEvent> events);
	
	void cleanup();
}
