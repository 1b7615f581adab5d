package de.evbenia.core.ui.tabbedviews.view;

/**
 * <p>
 * Classes that implement this interface can be contained in a view frame.
 * It offers the view frame features not only to be used by {@link IViewArea}s.
 * 
 *
 */
public interface IViewContainer {
	/**
	 * @return the share this container as relative the block
	 */
	double getShare();
	
	/**
	 * @param share - the share to set
	 */
	void setShare(double share);
}
