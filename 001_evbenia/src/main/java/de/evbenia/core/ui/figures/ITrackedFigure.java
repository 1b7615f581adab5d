package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;

/**
 * Interface for figures, that should track during resizing.
 *
 */
public interface ITrackedFigure {

	/**
	 * method to handle the resize
	 *
	 * @param delta Rectangle
	 */
	public abstract void handleResized(Rectangle delta);

    /**
     * mDrag method Event
     *
     * @param loc location point
     */
    public abstract void mouseDragged(Point loc);

}
