package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation for {@link IViewArea} and extends {@link Figure}, it is implemented by 
 * all view classes to avoid implementing the same functionality multiple times. This class handles 
 * the hiding and restoring of view dependent popups.
 */
public abstract class AbstractViewArea extends Figure implements IViewArea {
	/**
	 * Current tab of this view area
	 */
	public ViewTab tab;
	
	/**
	 * Holds view-dependent popups hidden by deactivated() until the next activated() restores
	 * them.
	 */
	private List<PopupFigure> openPopups = new ArrayList<PopupFigure>();

	/**
	 * @param content the content to be added
	 * @return false by default
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#accepts(java.lang.Object)
	 */
	@Override
	public boolean accepts(Object content) {
		return false; // by default do not accept content
	}
	
	/**
	 * Refreshes the labels and shows again the popups that were closed on deactivation.
	 */
	@Override
	public void activated() {
		refreshLabels();
		
		// Without a root pane the stored popups are not shown again, but the list is still
		// cleared.
		RootPane root = getRootPane();
		if (root != null) {
			for (PopupFigure page : openPopups) {
				root.add(page);
				page.show();
			}
		}
		openPopups.clear();
	}

	/**
	 * Closes all open view dependent popups and stores them. 
	 */
	@Override
	public void deactivated() {
		// Cleared first so only popups showing at this deactivation are remembered.
		openPopups.clear();
		
		RootPane root = getRootPane();
		if (root != null) {
			for (Figure page : root.children) {
				// Only showing, view-dependent PopupFigure children of the root pane are closed
				// and stored.
				if (page instanceof PopupFigure && page.isShowing() && ((PopupFigure) page).isViewDependent) {
					openPopups.add((PopupFigure) page);
					((PopupFigure) page).close();
				}
			}
		}
	}
	
	/**
	 * @return true by default
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#canClose()
	 */
	@Override
	public boolean canClose() {
		return true;
	}

	/**
	 * Removes this view from all {@link Notifier} listeners
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#closed()
	 */
	@Override
	public void closed() {
		// Removes every notifier listener registered with this view as owner.
		Notifier.removeListener(this); 
	}

	/**
	 * Does nothing by default.
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#viewRemoved()
	 */
	@Override
	public void viewRemoved() {
	}

	/**
	 * @param element the element in the view to be shown
	 * @return false by default
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#showsElement(java.lang.Object)
	 */
	@Override
	public boolean showsElement(Object element) 
	{
		return false;
	}

	/**
	 * @param element the element to be shown
	 * @return false by default
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#showElement(java.lang.Object)
	 */
	@Override
	public boolean showElement(Object element) 
	{
		return false; // by default do not show any elements
	}

	/**
	 * Does nothing by default, may be overridden. 
	 * @param args set of parameters passed to the view area
	 */
	@Override
	public void setParameters(String args) {
		// does nothing by default
	}

	/**
	 * @return the current tab attribute
	 */
	@Override
	public ViewTab getTab() {
		return tab;
	}

	/**
	 * @param tab the tab to be set
	 */
	@Override
	public void setTab(ViewTab tab) {
		this.tab = tab;
	}

	/**
	 * @return the root pane attribute of the tab
	 */
	@Override
	public RootPane getRootPane() {
		// Null while the view has no tab.
		return tab != null ? tab.getRootPane() : null;
	}
	
	
}
