package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.Message;

import java.util.List;

/**
 * Interface that handles the possibility to cancel the complete handling of pasting text into the cells.
 * Used for instance for pasting text into the GridTable so one bad action does not cancel the action at all.
 */
public interface IPasteHandlingDataConnector {
	
	/** Start the transaction for adding text. */
	void startPasteTextTransaction();
	
	/** Roll back the transaction for adding text. */
	void rollbackPasteTextTransaction();
	
	/** Finish the transaction for adding text. */
	void finishPasteTextTransaction();
	
	/** Start the bulk action transaction for deleting text. */
	void startDeleteTextTransaction();
	
	/** Finish the bulk action transaction for deleting text. */
	void finishDeleteTextTransaction();
	
	
	/**
	 * Handles the pasting of text into the cell.
	 * The start cell handed over separated for each sub data connector.
	 * @param values Texts to set.
	 * @param lineIndex Index of the line the value shall be added to.
	 * @param cell Cell of the data connector, start for the text entries. 
	 * @param msg Message with errors.
	 * @param task Task of the action.
	 */
	void handlePasting(List<List<String>> values, int lineIndex, TreeCell cell, Message msg, Task task);
	
}
