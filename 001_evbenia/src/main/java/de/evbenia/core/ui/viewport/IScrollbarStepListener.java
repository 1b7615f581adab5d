package de.evbenia.core.ui.viewport;

/**
 * Does the scrolling for the step buttons of a {@link Scrollbar}.
 */
public interface IScrollbarStepListener {

	/**
	 * Scrolls by one step.
	 * 
	 * @param positive {@code true} for the right or bottom button (towards the end),
	 *            {@code false} for the left or top button.
	 */
	void step(boolean positive);
}
