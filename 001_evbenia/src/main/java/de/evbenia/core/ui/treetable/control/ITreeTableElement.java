package de.evbenia.core.ui.treetable.control;

/**
 * Interface to define the tree table element that can be added to the edit widget.
 */
public interface ITreeTableElement {
	
	/**
	 * @return Link to the data.
	 */
	Object getData();
	
	/**
	 * @param type Class of the values.
	 * @return If the type fits.
	 */
	boolean isOfType(Object type);
	
	/**
	 * Takes over the data into the current element.
	 * @param element Element to take the data from.
	 * @return true if the data could be taken over successfully.
	 */
	boolean takeoverContent(ITreeTableElement element);

}
