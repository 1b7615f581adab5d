package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.PopupListEditorTemplate;

/**
 * Default implementation of the template factory.<br>
 * For performance issues, {@link TreeTable} can assume for any implementation of this interface that
 * all templates have the same size.
 * {@link #getCommonCellHeight()}
 */
public class DefaultCellTemplateFactory implements ICellTemplateFactory, IImageNames {

	/** The table using this factory */
	protected TreeTable table;

	/** Free-text editor is shared by all text cells */
	protected FreeTextEditorTemplate textTemplate;

	/** Combo-box style editor is shared by all list cells */
	protected PopupListEditorTemplate listTemplate;

	/** To be filled up if template is visualized at least once */
	protected int fixHeight = -2;

	/**
	 * Create specific templates for specific editors
	 */
	public DefaultCellTemplateFactory() {
		// Runs the overridable createEditorTemplates() before any subclass constructor body, so
		// overrides must not rely on subclass fields.
		createEditorTemplates();
	}

	@Override
	public void setTable(TreeTable table) {
		this.table = table;
	}

	@Override
	public void dispose() {
	}

	@Override
	public int getCommonCellHeight() {
		// Negative means not yet measured; a null template leaves it negative, so measuring is
		// retried on every call.
		if (fixHeight < 0) {
			// Measures with a template built for no cell, as all templates are assumed to share
			// one height.
			ICellTemplate template = getTemplate(null);
			if (template != null) {
				fixHeight = template.getRequiredHeight();
			}
		}
		return fixHeight;
	}

	public void reset() {
		// Back to "not measured", so the next getCommonCellHeight() measures again.
		fixHeight = -2;
	}

	@Override
	public void paintNewLine(Graphics g, int y, String text) {
		g.setForeground(ColorProvider.getDefaultText(CELL_DARK_TEXT_COLOR));
		Dimension size = g.getFont().getTextExtent(text);
		Rectangle r = g.getClip();
		// Widens the clip by the text width so the text is not cut at the current clip edge.
		r.width += size.width;
		g.setClip(r);
		g.drawText(text, 7, y + 0 + 4);
	}

	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		return new DefaultTextCellTemplate(table);
	}

	/**
	 * Create some specific templates used for editing
	 */
	protected void createEditorTemplates() {
		createEditorBaseTemplates();
	}

	/**
	 * Create templates for the base column editors
	 */
	protected void createEditorBaseTemplates() {
		textTemplate = new FreeTextEditorTemplate();
		listTemplate = new PopupListEditorTemplate();
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		// The cell must not be null; a cell without a column gets no editor.
		TreeColumn column = cell.getColumn();
		if (column != null && isEditable(column)) {
			// Columns with labels get the popup list editor, others the free-text editor; every
			// cell shares the same instance.
			if (!column.labels.isEmpty()) {
				return listTemplate;
			}
			return textTemplate;
		}
		return null;
	}

	/**
	 * Decide, if cells of this column type can be edited
	 * @param column
	 * @return true, if a cell editor shall be displayed for cells of this column
	 */
	protected boolean isEditable(TreeColumn column) {
		// Every column is editable by default; subclasses narrow this.
		return true;
	}

}
