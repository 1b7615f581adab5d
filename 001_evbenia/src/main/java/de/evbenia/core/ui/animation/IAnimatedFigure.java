package de.evbenia.core.ui.animation;

import de.evbenia.core.graphics.Rectangle;

/**
 * Interface for animated figures.
 * Needed for expand animation, see {@link ExpandAnimation}. 
 */
public interface IAnimatedFigure {

	/**
	 * Query figure bounds.
	 * @return current figure bounds
	 */
	Rectangle getBounds();
	
	/**
	 * Sets figure bounds.
	 * @param bnds the new bounds
	 */
	void setBounds(Rectangle bnds);

	/**
	 * Fits given bounds into pane bounds, e.g. by flipping figure.
	 * This method may alter the bounds parameter bnds.
	 * @param bnds the bounds to fit in
	 * @return whether the bounds may have changed
	 */
	boolean fitIntoPane(Rectangle bnds);
	
	/**
	 * Informs figure of expanded state.
	 */
	void fullyExpanded();
	
	/**
	 * Asks for complete layout and paint operation of figure. 
	 */
	void revalidateAndPaint();
}
