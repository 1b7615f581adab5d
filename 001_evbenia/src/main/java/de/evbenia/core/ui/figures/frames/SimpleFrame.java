package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Implementation of a simple BorderFrame. It will draw a rectangle around the
 * figure in a specified color.
 */
public class SimpleFrame extends BaseFrame {
	/**
	 * Every frame built without a color shares this one instance.
	 */
	private static RGB DEFAULT_COLOR = new RGB(0, 0, 0);

	public RGB color;

	public int width = 1;

	public int style = 0;

	/**
	 * Default constructor. Frame will be painted in black.
	 */
	public SimpleFrame() {
		this.color = DEFAULT_COLOR;
	}

	/**
	 * Constructor for a SimpleFrame with a preset color.
	 * 
	 * @param color
	 *            The color in which the frame will be drawn.
	 */
	public SimpleFrame(RGB color) {
		// A null color falls back to black, so paint skips drawing only if the field is set to
		// null afterwards.
		this.color = color != null ? color : DEFAULT_COLOR;
	}

	/**
	 * Constructor for a SimpleFrame with a preset width. The default color is
	 * black.
	 * 
	 * @param width
	 *            The border width of the frame.
	 */
	public SimpleFrame(int width) {
		this();
		this.width = width;
	}

	/**
	 * Constructor for a SimpleFrame with a preset width and color.
	 * 
	 * @param color
	 *            The color in which the frame will be drawn.
	 * @param width
	 *            The border width of the frame.
	 */
	public SimpleFrame(RGB color, int width) {
		this(color);
		this.width = width;
	}

	/**
	 * Constructor for a SimpleFrame with a preset width, color and style.
	 * 
	 * @param color
	 *            The color in which the frame will be drawn.
	 * @param width
	 *            The border width of the frame.
	 * @param style
	 *            The border style of the frame.
	 */
	public SimpleFrame(RGB color, int width, int style) {
		this(color);
		this.width = width;
		this.style = style;
	}

	/**
	 * The border takes the full line width on every side.
	 */
	public Insets getInsets() {
		return new Insets(width);
	}

	public void paint(Graphics g) {
		if (color == null)
			return;
		
		// Saving the state keeps this frame's line width, style and color from reaching later
		// painting.
		g.pushState();
		Rectangle rect = bounds.getCopy();
		// For odd widths the right and bottom edges lose one more pixel. With width 3, the
		// rectangle first loses 1 in width and height and is then shrunk by 3 / 2 = 1.
		if (width % 2 == 1) {
			rect.width--;
			rect.height--;
		}
		rect.shrink(width / 2, width / 2);
		g.setLineWidth(width);
		g.setLineStyle(style);
		g.setForeground(color);
		g.drawRectangle(rect);

		g.popState();
	}
}
