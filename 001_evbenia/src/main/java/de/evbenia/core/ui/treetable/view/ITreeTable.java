package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.ui.treetable.control.TableManager;
import de.evbenia.core.ui.treetable.control.TreeCell;

/**
 * Table-level contract: manager and selection access, feature flags, editing, paste, expansion and
 * filtering.
 */
public interface ITreeTable {

	TableManager getManager();
	
	SelectionManager getSelectionManager();
	
	boolean isGoIntoEnabled();
	
	boolean isExportEnabled();
	
	/**
	 * Get the index of the column, which is responsible for showing the current collapse state of the entries.
	 * @return the index of the state column
	 */
	int getExpandStateColumnIndex();
	
	boolean isEditing();
	
	void setEditMode();
	
	/**
	 * Takes the root cell, matching ICellTemplateFactory.getEditorTemplate, which is documented
	 * for root cells.
	 */
	ICellEditorTemplate getEditorTemplate(TreeCell rootCell);
	
	void finishEditing();

	boolean canAcceptPaste();
	
	void handlePaste();
	
	/**
	 * Sets the expanded state of all TreeCells of the visible TreeCell hierarchies in all visible columns to the given value. 
	 * @param expand The value to set the expanded state to.
	 */
	void expandAll(boolean expand);
	
	/**
	 * Sets all TreeCells of the hierarchy in the main column
	 * to unexpanded.
	 */
	void collapseAll();
	
	/**
	 * Make the specified {@link TreeCell} visible.
	 * 
	 * @param cell the TreeCell to be made visible
	 * @param expanded expand the tree when the cell given is hidden by folded tree cells  
	 */
	void scrollToVisible(TreeCell cell, boolean expanded);
	
	void clearAllFilters();
}
