package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * <p>
 * The class <code>TargetIndicator</code> represents the target indicator for
 * the {@link ViewFrame} objects.
 * 
 */
public class TargetIndicator extends Figure {
	
	private static final int INDICATOR_LINE_THICKNESS = 5;
	/**
	 * Shrinking right and bottom by one pixel keeps the outline's far edges inside the bounds.
	 */
	private static final Insets PAINT_INSETS = new Insets(0, 0, 1, 1);
	private static final RGB LINE_COLOR = new RGB(51, 51, 51);
	
	/**
	 * @see de.evbenia.core.ui.figures.Figure#paint(de.evbenia.core.ui.system.ui.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// Push and pop keep the colour and line width from leaking into later painting.
		g.pushState();
		
		g.setForeground(LINE_COLOR);
		g.setLineStyle(1); // solid line
		g.setLineWidth(INDICATOR_LINE_THICKNESS);
		g.drawRectangle(bounds.getShrinked(PAINT_INSETS));
		
		g.popState();
	}
}
