package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.logging.II18nMsg;

/**
 * Base interface for all view areas
 * implemented by all views that are shown in tabbed view windows.
 * Should usually be subclasses of {@link AbstractViewArea}
 */
public interface IViewArea {
	
	/**
	 * @return view area title in view-menu and view-label
	 */
	II18nMsg getTitle();
	
	/**
	 * @return key to identify view instances, e.g. used in 
	 * asking whether an view is opened at all 
	 */
	Object getViewKey();

	/**
	 * Sets the parameters of the view
	 * @param parameters - string with parameters for the view
	 */
	void setParameters(String parameters);
	
	/**
	 * Invoked when the view is activated.
	 */
	void activated();
	
	/**
	 * Invoked when the view is deactivated.
	 */
	void deactivated();
	
	/**
	 * @return true if the view can be closed
	 */
	boolean canClose();
	
	/**
	 * Invoked when the view has been closed.
	 */
	void closed();
	
	/**
	 * Is called after a view is removed.
	 */
	void viewRemoved();
	
	/**
	 * This method is used to query whether this view area shows a given element.
	 * 
	 * <p>Classes that override this method should offer ways to make elements visible with the
	 * accompanied {@link #showElement(Object)}.
	 * 
	 * @param element - the element to look for
	 * @return true if the view area shows the element
	 */
	boolean showsElement(Object element);
	
	/**
	 * @param element the element to be shown
	 * @return true if the element is shown
	 */
	boolean showElement(Object element);

	/**
	 * @return the view area tab {@link ViewTab}
	 */
	ViewTab getTab();
	
	/**
	 * Sets the tab of view area to given {@link ViewTab}
	 * @param tab new tab for the view
	 */
	void setTab(ViewTab tab);

	/**
	 * Checks if the view area accepts the given {@link Object} content.
	 * @param content the content to check
	 * @return {@link Boolean} statement if the element is accepted
	 */
	boolean accepts(Object content);
	
}
