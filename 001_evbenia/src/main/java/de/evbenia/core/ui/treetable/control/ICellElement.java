package de.evbenia.core.ui.treetable.control;

/**
 * Interface to define the cell element that can be added to the edit widget.
 */
public interface ICellElement {
	/**
	 * @return Link to the data.
	 */
	Object getData();
}
