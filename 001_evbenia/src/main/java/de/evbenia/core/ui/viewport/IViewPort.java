package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;

/**
 * A scrollable area, as moved by the {@link MovementHandler}. Implementations are figures.
 */
public interface IViewPort {

	/**
	 * Returns the location of the content relative to the view port; its coordinates are
	 * negative or zero when scrolled.
	 * 
	 * @return the scroll offset, or {@code null} if the view port does not scroll by an offset.
	 */
	Point getScrollOffset();

	/**
	 * Returns the visible area in content coordinates.
	 * 
	 * @return a new rectangle, the caller may change it.
	 */
	Rectangle getVisibleClientBounds();

	/**
	 * Returns whether a vertical scroll by the given delta would move the content.
	 * 
	 * @param delta the vertical delta, in drag direction.
	 * @return {@code true} if the scroll would move the content.
	 */
	boolean canScroll(double delta);

	/**
	 * Scrolls in drag direction (the scroll bars move by -dx and -dy). Hidden scroll bars block
	 * their direction.
	 * 
	 * @param dx horizontal delta.
	 * @param dy vertical delta.
	 * @return {@code false} if both directions are blocked.
	 */
	boolean scroll(int dx, int dy);

	/**
	 * Scrolls in drag direction, optionally also along hidden scroll bars.
	 * 
	 * @param dx horizontal delta.
	 * @param dy vertical delta.
	 * @param ignoreVisibilityConstraints if {@code true}, hidden scroll bars are scrolled too.
	 */
	void scroll(int dx, int dy, boolean ignoreVisibilityConstraints);
}
