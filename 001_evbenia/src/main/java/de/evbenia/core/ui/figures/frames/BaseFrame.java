/*
 * Abstract base for frame figures: subclasses supply insets, and setBounds stores the given
 * rectangle directly.
 */
package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;

public abstract class BaseFrame extends Figure {

	public abstract Insets getInsets();

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

}
