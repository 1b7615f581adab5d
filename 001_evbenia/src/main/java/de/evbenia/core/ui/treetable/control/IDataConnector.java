package de.evbenia.core.ui.treetable.control;

import java.util.List;

/**
 * Data source of a tree table: root rows, children, cell contents, columns and the text of the new
 * row. Cell contents are updated separately from refresh.
 */
public interface IDataConnector {
	
	/**
	 * @return The list of root tree table elements.
	 */
	List<ITreeTableElement> getRootElements();
	
	/**
	 * @param element Tree table element component to get the children for.
	 * @return List of children for the element.
	 */
	List<ITreeTableElement> getChildren(ITreeTableElement element);
	
	/**
	 * @param line Parent line for the data connector.
	 * @param element Element to be checked.
	 * @return If the element line uses the same element.
	 */
	boolean isLineElement(ITreeTableElement line, Object element);
	
	/**
	 * Method to update the contents of the cell,
	 * this is no more part of refresh to prevent problems in thread syncronisation.
	 * @param element TreeTableElement with data of the cell.
	 * @param cell Cell to be updated.
	 * @param column Column of the cell.
	 */
	void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column);
	
	/**
	 * @return List of columns.
	 */
	List<TreeColumn> getColumns();
	
	/**
	 * @return Text for the new row.
	 */
	String getNewLineText();
	
}
