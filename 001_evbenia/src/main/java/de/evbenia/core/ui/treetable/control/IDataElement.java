package de.evbenia.core.ui.treetable.control;

/**
 * This interface can be implemented on the data objects, to mark elements as deleted (=hidden)
 * in the FlatDataConnectorWithActions.
 * There deleted elements won't be shown in the table.
 */
public interface IDataElement {
	
	/** @return If the element is hidden. */
	boolean isHidden();
	/**
	 * @param hide If the element shall be hidden.
	 */
	void setHidden(boolean hide);
	
}
