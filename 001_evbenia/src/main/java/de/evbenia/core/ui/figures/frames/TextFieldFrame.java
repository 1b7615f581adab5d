package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.IGeneralFigureConstants;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Implementation of a BorderFrame which creates a border for a TextField.
 */
public class TextFieldFrame extends BaseFrame implements IGeneralFigureConstants {

	/**
	 * Two pixels fit the outer and inner bevel lines.
	 */
	public Insets getInsets() {
		return new Insets(2);
	}

	/**
	 * This method will draw the frame around the figure: a beveled double
	 * border made of an outer and an inner line on each side.
	 */
	public void paintContent(Graphics g) {
		g.pushState();
		int top = bounds.y;
		int left = bounds.x;
		// The last pixel row and column inside the bounds, so the lines stay within them.
		int bottom = bounds.bottom() - 1;
		int right = bounds.right() - 1;
		g.setForeground(BOTTOM_OUTER_COLOR);
		g.drawLine(right, bottom, right, top);
		g.drawLine(right, bottom, left, bottom);
		g.setForeground(BOTTOM_INNER_COLOR);
		g.drawLine(right - 1, bottom - 1, right - 1, top + 1);
		g.drawLine(right - 1, bottom - 1, left + 1, bottom - 1);
		// The top and left lines stop one pixel short so they do not paint over the bottom and
		// right lines.
		right--;
		bottom--;
		g.setForeground(TOP_INNER_COLOR);
		g.drawLine(left, top, right, top);
		g.drawLine(left, top, left, bottom);
		g.setForeground(TOP_OUTER_COLOR);
		g.drawLine(left + 1, top + 1, right - 1, top + 1);
		g.drawLine(left + 1, top + 1, left + 1, bottom - 1);
		g.popState();
	}
}
