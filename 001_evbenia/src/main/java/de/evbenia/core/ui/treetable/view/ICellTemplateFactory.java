package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;

/**
 * Template factory initialized with the host tree table to create cell templates
 * dynamically.
 */
public interface ICellTemplateFactory {
		
	/**
	 * The table is handed to the factory. HeadlineArea checks for IExtendedCellTemplateFactory to
	 * get headline images.
	 */
	void setTable(TreeTable table);
	
	void dispose();
		
	/* ****************************** GENERAL CELL APPEARANCE ******************************* */

	ICellTemplate getTemplate(TreeCell cell);
	
	/**
	 * Get the cell template required for editing the specified root cell.
	 * @param cell
	 * @return the template
	 */
	ICellEditorTemplate getEditorTemplate(TreeCell cell);
	
	/**
	 * Get the height shared by all cells.
	 * @return the common cell height
	 */
	int getCommonCellHeight();
	
	/**
	 * Paint a line that tells that an element will be inserted at the
	 * specified location.
	 */
	void paintNewLine(Graphics g, int y, String text);
}
