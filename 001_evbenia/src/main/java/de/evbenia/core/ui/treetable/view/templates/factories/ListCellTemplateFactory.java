package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultListCellTemplate;

/**
 * Cell template factory for list elements<br>
 */
public class ListCellTemplateFactory<E> extends DefaultCellTemplateFactory {

	private boolean selectByDoubleClick;

	/**
	 * The superclass constructor has already called the empty createEditorTemplates() override, so
	 * no editor templates exist.
	 */
	public ListCellTemplateFactory(TreeTable table, boolean selectByDoubleClick) {
		this.table = table;
		this.selectByDoubleClick = selectByDoubleClick;
	}

	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		// A new template on every call; its selection is routed to this factory's applySelection
		// with the line's element.
		return new DefaultListCellTemplate<E>(table, selectByDoubleClick) {
			/**
			 * Finally apply the selection of an entry
			 * @return true, if the cell content was changed
			 */
			@Override
			protected boolean applySelection() {
				return ListCellTemplateFactory.this.applySelection(getElement());
			}
		};
	}

	@Override
	protected void createEditorTemplates() {
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		// List cells never get an in-line editor.
		return null;
	}

	/**
	 * Finally apply the selection of an entry
	 * @param data the selected element of the line
	 * @return true, if the cell content was changed
	 */
	public boolean applySelection(E data) { return true; }

}
