package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.utils.MapOfSets;

import java.util.List;
import java.util.Set;

/**
 * Interface to define the methods in the refresh manager for a TreeTable.
 */
public interface IRefreshListener {
	
	/**
	 * Searches for line elements of the given type.
	 * @param elementType Type or class of elements to search for.
	 * @return Collection of all line elements for the type.
	 */
	List<TreeLine> findLinesOfType(Object elementType);
	
	/**
	 * Refreshes the contents of the cells.
	 * @param column Column to refresh.
	 */
	void notifyCellsRefreshed(TreeColumn column);
	
	/**
	 * Updates the height of the columns because of some change in the display.
	 */
	void notifyColumnHeightChanged();
	
	/**
	 * Refreshes the content lines of the tree table.
	 * @param showAllInstances If all instances shall be shown.
	 */
	void doRefreshLines(boolean showAllInstances);
	
	/**
	 * Resets the variables in the model for the tree table.
	 * @param variables Variables to be reset.
	 */
	void resetVariables(Set<?> variables);
	
	/**
	 * Refreshes the contents of the cells.
	 * Analysing and change propagation method.
	 */
	void refreshCells(MapOfSets<Object,TreeColumn> toRefresh);
	
	/**
	 * @return If actions are blocked because of elements to be updated.
	 */
	boolean isCellUpdating();
	
	/**
	 * Refreshes a specific column of the lines of the table.
	 * @param type Type of table element the column is attached to.
	 * @param column Column to be refreshed.
	 */
	void refreshColumn(Object type, TreeColumn column);
	
	/**
	 * Resets a specific column of the lines of the table.
	 * This method calls the reset line element method and
	 * afterwards the refreshColumn method.
	 * @param type Type of table element the column is attached to.
	 * @param column Column to be reset.
	 */
	void resetColumn(Object type, TreeColumn column);
	
	/** Stops the refreshing of the tree table if it is running. */
	void stopRefreshing();
	
	/** Applies the filter to the current lines of the table. */
	void applyFilter();

	/** Inform refresh manager that columns have been changed by the data connector.  */
	void columnsChanged();
}
