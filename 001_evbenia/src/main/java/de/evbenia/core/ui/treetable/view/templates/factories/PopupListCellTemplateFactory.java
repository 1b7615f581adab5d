/*
 * Supplies read-only cell templates for a tree table whose lines hold menu elements, asking the
 * popup list figure for each element's template and caching one common row height measured from
 * the figure's prototype element.
 */
package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Cell template factory for menu elements (in case of several type flavors)
 */
public class PopupListCellTemplateFactory extends ReadonlyCellTemplateFactory {

	private final PopupListFigure popup;

	public PopupListCellTemplateFactory(TreeTable table, PopupListFigure popup) {
		super(table);
		this.popup = popup;
	}

	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		if (cell == null) {
			return null;
		}
		// Each line's data must wrap a MenuElement, or this cast throws ClassCastException.
		MenuElement activity = (MenuElement)cell.line.data.getData();
		return popup.getTemplate(activity);
	}

	@Override
	public int getCommonCellHeight() {
		// -2 means not yet measured; storing -1 when no template exists stops further lookups
		// until reset() restores -2.
		if (fixHeight == -2) {
			MenuElement prototype = popup.getCommonPrototypeActivity();
			ICellTemplate template = popup.getTemplate(prototype);
			if (template != null) {
				return fixHeight = template.getRequiredHeight();
			}
			fixHeight = -1;
		}
		return fixHeight;
	}

}
