package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.Message;

/**
 * Interface for set data connectors.
 * Supports the setting of new values to the table cells.
 */

public interface ISetDataConnector {
	
	/**
	 * @param cell Cell to be edited.
	 * @return If the editing is allowed.
	 */
	boolean checkEditAllowance(TreeCell cell);
	
	/**
	 * Function to set values to the control element.
	 * @param element Element to check for the text.
	 * @param column Column of the undo element.
	 * @param editText New text of the element to be set.
	 */
	Message setValue(ITreeTableElement element, TreeColumn column, String editText);
	
	/**
	 * Sets a pasted or typed text value into the cell.
	 * Default method calls setValue.
	 * @param text New text of the element to be set.
	 */
	default Message setPastedValue(ITreeTableElement data, TreeColumn column, String text) {
		// Pasted text is handled like typed text unless an implementation overrides this method.
		return setValue(data, column, text); 
	}
	
}
