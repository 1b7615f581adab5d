package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.StatuslineArea;

import java.util.Set;

/**
 * <p>
 * This interface marks windows that manage tabbed views.
 * In the end only figures that inherit this class will have tab folders.
 * 
 *
 */
public interface IViewTabWindow {
	/**
	 * @return the {@link ViewHandler} of the window
	 */
	ViewHandler getViewHandler();

	/**
	 * Adds a new view to the window.
	 * @param view the view to be added
	 */
	void addView(IViewArea view);
	
	/**
	 * @return a {@link Set} with all the {@link ViewTab}s currently contained
	 */
	Set<ViewTab> getAllViewTabs();
	
	/**
	 * @return the absolute coordinates of the window client area
	 */
	Point getShellLocation();

	/**
	 * @return {@link RootPane} element of the workbench window
	 */
	RootPane getRootPane();
	
	/**
	 * @return {@link ViewFrameBlock} element of the workbench window
	 */
	ViewFrameBlock getRootBlock();
	
	/**
	 * Status line area of this window. It is declared alongside the root pane and root block
	 * accessors.
	 */
	StatuslineArea getStatuslineArea();
}
