package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.utils.MapOfSets;

import java.util.Set;

/**
 * Data connector taking part in analysing lines, deciding which lines are built and which columns
 * get refreshed.
 */
public interface IExtendedDataConnector extends IDataConnector {
	
	
	/**
	 * Prepares the analyse functions in the model, i.e, its variables, etc.
	 * @param line Line the analyse shall be done for.
	 * @return  If the analyse was successfully prepared.
	 */
	boolean analyseLines(TreeLine line);
	
	/**
	 * @param line Line to check if it shall be build.
	 * @return If the line shall be build, in none global view this only returns true for the selection.
	 */
	boolean shallBuildLine(ITreeTableElement line);
	/**
	 * Reset the flag to prevent new builds of the line.
	 */
	void lineCreationFinished();
	
	/**
	 * @param line Line that has been modified.
	 * @param columnsToRefresh MapOfSets to store elements into.
	 * @return If the analyse was successful.
	 */
	boolean prepareColumnsToRefresh(TreeLine line, MapOfSets<Object,TreeColumn> columnsToRefresh);
	
	/**
	 * Clears any information stored in the cache of the data connector. May override in subclasses.
	 */
	void clearCache(TreeLine line);

	/**
	 * Resets the variables to the start values of the simulation.
	 * @param line Line to reset the variables for.
	 * @param variables Variables to reset.
	 */	
	void resetVariables(TreeLine line, Set<?> variables);
	
	/**
	 * @return Children "column" functions for the data connector.
	 */
	MapOfSets<Object, TreeColumn> getChildFunctionsColumns();
}
