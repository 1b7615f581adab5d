package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.view.templates.DefaultListCellTemplate;

/**
 * A very thin Figure drawing a separator line.
 * It is drawn with a constant or assignable color.
 */
public class SeparatorFigure extends Figure {
	
	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------
	
	/** Indicates a horizontal separator line **/
	protected final boolean horizontal;
	
	/** Space to eventually leave at each side **/
	public final Insets insets = new Insets();
	
	/** The expected line width **/
	public int thickness = 0;
	
	/** The color to draw the line with **/
	public RGB color = DefaultListCellTemplate.SEPARATOR_COLOR;
	
	
	// ---------------------------------------------
	// Constructors
	// ---------------------------------------------
	
	/**
	 * Creates a new horizontal separator with no extra insets.
	 */
	public SeparatorFigure() {
		this(true);
	}
	
	/**
	 * Creates a new separator with no extra insets.
	 * @param horizontal flag whether the separator shall grow horizontally. 
	 */
	public SeparatorFigure(boolean horizontal) {
		this(horizontal, 0);
	}
	
	/**
	 * Creates a new separator with defined extra insets.
	 * @param horizontal flag whether the separator shall grow horizontally. 
	 * @param margin additional space around
	 */
	public SeparatorFigure(boolean horizontal, int margin) {
		this.horizontal = horizontal;
		// The margin is added to the zero insets on every side.
		insets.add(new Insets(margin));
	}
	
	
	// ---------------------------------------------
	// Methods
	// ---------------------------------------------

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Width is insets plus one pixel and height is insets plus thickness (at least 1),
		// whatever the orientation. Margin 2 and thickness 3 give 5x7, each capped by a
		// non-negative hint.
		wHint = Math.min(wHint >= 0 ? wHint : Integer.MAX_VALUE, insets.getWidth() + 1);
		hHint = Math.min(hHint >= 0 ? hHint : Integer.MAX_VALUE, insets.getHeight() + (thickness > 0 ? thickness : 1));
		return new Dimension(wHint, hHint);
	}
	
	@Override
	public void paint(Graphics g) {
		g.setForeground(color);
		// A thickness of 0 or less keeps the line width the Graphics already has.
		if (thickness > 0) {
			g.setLineWidth(thickness);
		}
		// The line starts at the inner top-left corner and spans the bounds minus both insets.
		// Width 100 with margin 2 draws from x+2 to x+98.
		Point pt1 = bounds.getLocation().translate(insets.left, insets.top);
		Point pt2 = new Point(pt1);
		if (horizontal) { pt2.translate(bounds.width-insets.getWidth(), 0); }
		else { pt2.translate(0, bounds.height-insets.getHeight()); }
		g.drawLine(pt1, pt2);
	}
	
}
