/*
 * Declares a one-method interface whose single operation, openView, takes no arguments and returns
 * nothing.
 */
package de.evbenia.core.ui.tabbedviews.process;

public interface IViewOpener {	
	public void openView();
}
