package de.evbenia.core.ui.viewport;

/**
 * The model behind a {@link Scrollbar}: it tells the lengths along the bar's axis and moves the
 * content when the bar is used.
 */
public interface IScrollbarListener {

	/**
	 * Moves the content to an absolute position.
	 * 
	 * @param pos the new value, between 0 and content length minus visible length.
	 */
	void setPosition(double pos);

	/**
	 * Moves the content relative to its position; a positive delta scrolls towards the end.
	 * 
	 * @param delta the distance to scroll.
	 */
	void scroll(double delta);

	/**
	 * Returns the visible length of the content.
	 * 
	 * @return the length in content units.
	 */
	double getVisibleLength();

	/**
	 * Returns the whole length of the content.
	 * 
	 * @return the length in content units.
	 */
	double getContentLength();

	/**
	 * Returns the current position.
	 * 
	 * @return the offset of the visible part, between 0 and content length minus visible length.
	 */
	double getValue();

	/**
	 * Returns the delta that a scroll by the given delta effectively changes the value by.
	 * 
	 * @param delta the requested delta.
	 * @return the effective delta.
	 */
	double adaptDelta(double delta);

	/**
	 * Returns the scale of the scrolled content.
	 * 
	 * @return the scale, 1 if not scaled.
	 */
	double getScale();
}
