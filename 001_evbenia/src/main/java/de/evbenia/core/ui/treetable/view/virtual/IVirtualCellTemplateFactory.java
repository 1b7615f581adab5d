package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;

/**
 * Factory for the headlines and cell templates of a virtual tree table.
 */
public interface IVirtualCellTemplateFactory {

	/**
	 * May be used to introduce a filter/editor headline component
	 * @param column
	 * @return VirtualColumnHeadline or null
	 */
	VirtualColumnHeadline getHeadline(TreeColumn column);

	/**
	 * Provides the cell template
	 * @param cell
	 * @return VirtualCellTemplate for the text viewer template
	 */
	VirtualCellTemplate getTemplate(TreeCell cell);

	/**
	 * Provides the cell editor template
	 * @param cell
	 * @return ICellEditorTemplate for the in-line editor for this type
	 */
	ICellEditorTemplate getEditorTemplate(TreeCell cell);

	/** Dispose and release all resources */
	void dispose();

}
