/*
 * Shows a cell's allowed values as a popup list and passes the chosen label to a refresh handler.
 * setCell fits the popup over the cell and takes the labels from the cell's column. startEditing
 * turns those labels into menu elements, preselects the one matching the cell text and opens the
 * popup in root coordinates. finishEditing applies the focused element, while hiding a showing
 * popup cancels editing. startEditing reads cell, bounds, labels and parent, so setParent and
 * setCell must come first.
 */
package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;

import java.util.List;

public class PopupListEditorTemplate extends PopupListFigure implements
		ICellEditorTemplate {

	private TreeCell cell;
	protected RefreshHandler refreshHandler;
	private Figure parent;
	private List<II18nMsg> labels;
	private int minWidth;

	@Override
	public void setParent(Figure parent) {
		this.parent = parent;
	}

	@Override
	public TreeCell getCell() {
		return cell;
	}

	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		this.cell = cell;
		if (cell != null && bounds != null) {
			if (cell.getColumn().showExpandState) {
				// A cell at level 2 gives 14*2+20 = 48: x moves right by 48 and width shrinks by
				// 48, so the right edge stays put.
				int indent = 14 * cell.line.getLevel() + 20;
				bounds.x += indent;
				bounds.width -= indent;
			}

			setBounds(bounds);
			// Kept so adaptColumn can keep the list column at least as wide as the cell.
			minWidth = bounds.width;
			setLabels(cell);
		}
	}

	@Override
	public double getScale() {
		double scale = parent != null ? parent.getScale() : 1;
		return scale > 1 ? scale : 1;
	}

	@Override
	public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
		// With no labels the popup never opens and no refresh handler is stored.
		if (labels == null || labels.isEmpty()) {
			return;
		}

		this.refreshHandler = refreshHandler;
		activityList = new MenuElementContainer();

		String text = cell.getText();
		for (int i = 0; i < labels.size(); i++) {
			II18nMsg label = labels.get(i);
			MenuElement activity = new MenuElement(label);
			activityList.addElement(activity);

			// The refIndex check keeps the first match when several labels translate to the same
			// text as the cell.
			if (activityList.refIndex < 0 && text.equals(I18NMessages.getMessage(label)))
				activityList.refIndex = i;
		}

		// The location is turned into root coordinates and applied to a copy, so the template's
		// own bounds stay unchanged.
		Point pt = bounds.getLocation();
		parent.translateToParent(pt);
		parent.translateToRoot(pt);
		openPopup(parent, bounds.getCopy().setLocation(pt));
	}

	@Override
	public boolean finishEditing() {
		if (list != null) {
			applySelection((MenuElement) list.selectionManager.getFocusElement());
		}
		return true;
	}

	@Override
	public void insert(List<KeyEvent> kes) {
		// Only the last typed character is used, to jump to the next entry starting with it.
		if (!kes.isEmpty()) {
			findNextCellStartingWith(kes.get(kes.size() - 1).character);
		}
	}

	@Override
	public boolean shouldClose(Point loc) {
		Point pt = new Point(loc);
		// The location is moved into this figure's coordinates, so the popup closes on points
		// outside its bounds.
		translateToRelative(pt);
		return !bounds.contains(pt);
	}

	@Override
	public void cleanup() {
		close();
	}

	@Override
	public void hide() {
		// Editing is cancelled only when the popup was showing, so a repeated hide does not cancel
		// twice.
		if (isShowing()) {
			super.hide();
			cancelEditing();
		}
	}

	@Override
	public void preparePopup() {
		super.preparePopup();
		requestFocus();
	}

	public void setLabels(List<II18nMsg> labels) {
		this.labels = labels;
	}

	protected void setLabels(TreeCell cell) {
		TreeColumn column = cell.getColumn();
		if (column != null) {
			labels = column.labels;
		}
	}

	@Override
	public boolean applySelection(MenuElement selected) {
		boolean applied = super.applySelection(selected);
		// A null selection, or one the superclass did not apply, leaves the cell value untouched.
		if (applied && selected != null) {
			refreshHandler.applyEditorTextValue(this, selected.getLabel());
		}
		return applied;
	}
	
	@Override
	protected void cancelEditing() {
		refreshHandler.cancelEditing(this);
	}
	
	@Override
	public Figure getInnerTraverseTarget() {
		return owner;
	}
	
	@Override
	protected void adaptColumn(TreeColumn tc) {
		super.adaptColumn(tc);
		tc.minWidth = minWidth;
	}
}
