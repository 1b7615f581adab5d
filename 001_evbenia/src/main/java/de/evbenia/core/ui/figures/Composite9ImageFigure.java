/*
 * Builds a nine-slice figure from nine images in a 3x3 grid. The corners keep their own widths and
 * heights, while the middle column stretches to fill the width and the middle row fills the
 * height. Each row takes the height of its tallest cell, and each row computes its own middle
 * width from its two side widths.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;

public class Composite9ImageFigure extends Figure {
	
	private ImageFigure topLeft;
	private ImageFigure topMiddle;
	private ImageFigure topRight;
	private ImageFigure middleLeft;
	private ImageFigure middleMiddle;
	private ImageFigure middleRight;
	private ImageFigure bottomLeft;
	private ImageFigure bottomMiddle;
	private ImageFigure bottomRight;
	
	/* Constructor */
	public Composite9ImageFigure(String topLeft, String topMiddle, String topRight,
								 String middleLeft, String middleMiddle, String middleRight, 
								 String bottomLeft, String bottomMiddle, String bottomRight) {
		super();
		
		this.topLeft = new ImageFigure(topLeft);
		this.topMiddle = new ImageFigure(topMiddle);
		this.topRight = new ImageFigure(topRight);
		this.middleLeft = new ImageFigure(middleLeft);
		this.middleMiddle = new ImageFigure(middleMiddle);
		this.middleRight = new ImageFigure(middleRight);
		this.bottomLeft = new ImageFigure(bottomLeft);
		this.bottomMiddle = new ImageFigure(bottomMiddle);
		this.bottomRight = new ImageFigure(bottomRight);
		add(this.topLeft);
		add(this.topMiddle);
		add(this.topRight);
		add(this.middleLeft);
		add(this.middleMiddle);
		add(this.middleRight);
		add(this.bottomLeft);
		add(this.bottomMiddle);
		add(this.bottomRight);	
	}
	
	/**
	 * Always reports mouse listeners as disabled for this figure.
	 */
	public boolean mouseListenersEnabled() {
		return false;
	}
	
	/* Re/Layout based on parent size and child preferred sizes. */
	protected void layout() {
		
		if(topLeft != null) {
			// E.g. bounds 200x100, side widths 10 and 12, and top and bottom heights 8 give a
			// middle width of 178 at x = 10, a middle row 84 high at y = 8, and a bottom row at y
			// = 92.
			int tHeight = Math.max(Math.max(topLeft.bounds.height, topMiddle.bounds.height), topRight.bounds.height);
			int	tmWidth = bounds.width  - topLeft.bounds.width  - topRight.bounds.width;
			topLeft.setSize(topLeft.bounds.width, tHeight);
			topMiddle.setBounds(topLeft.bounds.right(), 0, tmWidth, tHeight);
			topRight.setBounds(topMiddle.bounds.right(), 0, topRight.bounds.width, tHeight);
			
			int bHeight = Math.max(Math.max(bottomLeft.bounds.height, bottomMiddle.bounds.height), bottomRight.bounds.height);
			int bmWidth = bounds.width  - bottomLeft.bounds.width  - bottomRight.bounds.width;
			
			int mHeight = bounds.height - tHeight - bHeight;
			int mmWidth = bounds.width  - middleLeft.bounds.width  - middleRight.bounds.width;
			middleLeft.setBounds(0, tHeight,  middleLeft.bounds.width, mHeight);
			middleMiddle.setBounds(middleLeft.bounds.right(), tHeight, mmWidth, mHeight);
			middleRight.setBounds(middleMiddle.bounds.right(), tHeight, middleRight.bounds.width, mHeight);
			
			bottomLeft.setBounds(0, tHeight + mHeight, bottomLeft.bounds.width, bHeight);
			bottomMiddle.setBounds(bottomLeft.bounds.right(), tHeight + mHeight, bmWidth, bHeight);
			bottomRight.setBounds(bottomMiddle.bounds.right(), tHeight + mHeight, bottomRight.bounds.width, bHeight);
		}
	}
	
	/**
	 * Ignores the hints and sums the widest cell of each column and the tallest cell of each row.
	 * After a layout, the middle cells hold their stretched sizes, so the result then follows the
	 * current size.
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		
	    if(topLeft != null) {
	    	
	    	int width  = Math.max(Math.max(topLeft.bounds.width, middleLeft.bounds.width), bottomLeft.bounds.width) +
	    				 Math.max(Math.max(topMiddle.bounds.width, middleMiddle.bounds.width), bottomMiddle.bounds.width) +
	    				 Math.max(Math.max(topRight.bounds.width, middleRight.bounds.width), bottomRight.bounds.width);
	    	
	    	int height = Math.max(Math.max(topLeft.bounds.height, topMiddle.bounds.height), topRight.bounds.height) +
	    				 Math.max(Math.max(middleLeft.bounds.height, middleMiddle.bounds.height), middleRight.bounds.height) +
	    				 Math.max(Math.max(bottomLeft.bounds.height, bottomMiddle.bounds.height), bottomRight.bounds.height);
	    	
			return new Dimension(width, height);
		}
		
		return new Dimension();
	}
}
