package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.Message;
import de.evbenia.core.undo.IUndoListener;

/**
 * Set data connector that also sets typed values, supplies an undo listener and accepts refresh
 * listeners.
 */
public interface IExtendedSetDataConnector extends ISetDataConnector {
	
	/** @return IUndoListener for the data connectors. */
	IUndoListener getUndoListener();
	
	/**
	 * Saves the new entry to the current data.
	 * @param data Element to be edited.
	 * @param column Column of the data to be changed.
	 * @param value new Value for the data element.
	 * @return Validation state, may be null.
	 */
	@SuppressWarnings("unchecked")
	Message setData(ITreeTableElement data, TreeColumn column, Object value);
	
	/**
	 * Listener to be added to the edit data connector.
	 * @param listener Listener to add to the edit connector.
	 */
	void addRefreshListener(IRefreshListener listener);
	
}
