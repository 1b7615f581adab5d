package de.evbenia.core.ui.tabbedviews.view;

/**
 * This interface can be used by all areas where an {@link ViewTab}
 * can be moved to.
 * 
 *
 */
public interface IViewMoveTarget {
	/**
	 * @return true if the figure accepts a view tab which might be added later
	 */
	boolean acceptsTab(ViewTab tab);
}
