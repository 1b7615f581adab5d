package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Template factory for readonly tables, which have NO editors.<br>
 * @see {@link DefaultCellTemplateFactory}
 */
public class ReadonlyCellTemplateFactory extends DefaultCellTemplateFactory {

	public ReadonlyCellTemplateFactory(TreeTable table) {
		// The superclass constructor runs first and creates no editor templates, because the
		// override is empty.
		setTable(table);
	}

	@Override
	protected void createEditorTemplates() {
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		// Read-only tables never offer an editor.
		return null;
	}

}
