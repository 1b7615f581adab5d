package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.graphics.Insets;

/**
 * Implementation of an invisible BorderFrame that only keeps a margin around the figure.
 */
public class MarginFrame extends BaseFrame {

	/**
	 * The margins, never changed.
	 */
	private final Insets margins;

	/**
	 * Creates a frame with the given margins.
	 * 
	 * @param margins
	 *            The space left free on each side of the figure.
	 */
	public MarginFrame(Insets margins) {
		this.margins = margins;
	}

	/**
	 * Returns a copy of the margins, so callers may change it.
	 */
	public Insets getInsets() {
		return new Insets(margins.top, margins.left, margins.bottom, margins.right);
	}
}
