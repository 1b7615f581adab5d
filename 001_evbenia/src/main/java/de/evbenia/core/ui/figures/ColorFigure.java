package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.ui.system.ui.Graphics;

public class ColorFigure extends Figure {
	
	public ColorFigure() {		
	}
	
	public void paint(Graphics g) {				
		// Fixed sample: a 200x30 red cell at scale 0.6. The sample is painted with a gradient from
		// red to blue over the left 120 pixels, on top of this figure's own background.
		Figure fi = new Figure();
		fi.setBounds(0, 0, 200, 30);
		fi.opaque = true;
		fi.visible = true;
		fi.valid = true;
		fi.bgColor = new RGB(255,0,0);
		paint(g, 0.6, bgColor, new RGB(0,0,255), fi,false, true);
	}
	
	
	/**
	 * Method to paint the figure (and all its children). The onlyScaleCellColor 
	 * decides if only the color of a single cell is scaled 
	 * (<true>) or if the whole color is scaled (<false>).
	 */	
	public void paint(Graphics graphics, double scale, RGB oldBGColor, RGB secondBGColor,
			RGB gradientColor2, Figure figure, boolean overAllCells, boolean onlyScaleCellColor) {
		// restoreState drops colours set while painting the background before the content is
		// drawn. popState in finally balances the push even if painting throws.
		graphics.pushState();	
		try {	
			paintBackground(graphics, scale, oldBGColor, secondBGColor, gradientColor2, figure, overAllCells, onlyScaleCellColor);
			graphics.restoreState();
			figure.paintContent(graphics);
			figure.paintForeground(graphics);
		}
		finally {
			graphics.popState();
		}
	}
	
	/**
	 * Paint the background of a color with given number of rows on a color scale.
	 */
	protected void paintBackground(Graphics g, double scale, RGB oldBGColor, RGB secondBGColor, 
			RGB gradientColor2, Figure figure, boolean overAllCells, boolean onlyScaleCellColor) {
		if (!figure.opaque) {
			return;
		}
		/*
		 * Here the length of a single cell is varied.
		 */
		if(!overAllCells) {			
			// Remembers the original x so it can be restored after the second gradient segment.
			int rest = 0;
			//scale only the color
			if(!onlyScaleCellColor){
				// Without onlyScaleCellColor the whole width is filled.
				scale = 1.0;
			}
			
			if (oldBGColor != null) {
				// The old colour fills the unscaled bounds first, so it shows in the part beyond
				// the scaled width.
				g.setBackground(oldBGColor);
				g.fillRectangle(figure.bounds);			
			}
			// bounds.width is changed in place and reset to its saved value at the end, so scale
			// must be above zero.
			int fullWidth = figure.bounds.width;
			figure.bounds.width = (int)(figure.bounds.width * scale);
			
			if (figure.bgColor != null) {       
				// Up to half scale a single gradient covers the scaled width. Above that, a second
				// gradient towards gradientColor2 follows.
				if(scale <= 0.5){
					g.setBackground(secondBGColor);
					g.setForeground(figure.bgColor);
					g.fillGradient(figure.bounds, false);
				}
				else{
					// For width 200 and scale 0.8 the scaled width is 160, and the first gradient
					// is 100 wide.
					figure.bounds.width = (int)(figure.bounds.width / (2.0 * scale));					
					g.setBackground(secondBGColor);
					g.setForeground(figure.bgColor);
					g.fillGradient(figure.bounds, false);
					rest = figure.bounds.x;
					// The second segment then starts 100 in and is 60 wide.
					figure.bounds.x = figure.bounds.x + figure.bounds.width;
					figure.bounds.width = (int)(figure.bounds.width * 2 * (scale - 0.5));					
					g.setBackground(gradientColor2);
					g.setForeground(secondBGColor);
					g.fillGradient(figure.bounds, false);
					figure.bounds.x = rest;
				}
			}
			figure.bounds.width = fullWidth;
		}
		/* 
		 * Here all cells over all rows are varying.
		 */
		else{					
			if(!onlyScaleCellColor){
				scale = 1.0;
			}
			
			if (oldBGColor != null) {
				g.setBackground(oldBGColor);
				g.fillRectangle(figure.bounds);			
			}
			// Fills with secondBGColor only, with no gradient and whatever figure.bgColor is.
			int fullWidth = figure.bounds.width;
			figure.bounds.width = (int)(figure.bounds.width * scale);		
			g.setBackground(secondBGColor);
			g.fillRectangle(figure.bounds);
			figure.bounds.width = fullWidth;
		}
	}
	
	
	/**
	 * Method to paint the figure (and all its children).
	 */
	public void paint(Graphics graphics, double scale, RGB oldBGColor, RGB secondBGColor, Figure figure, 
			boolean overAllCells, boolean onlyScaleCellColor) {
		graphics.pushState();	
		
		try {	
			paintBackground(graphics, scale, oldBGColor, secondBGColor, figure, overAllCells, onlyScaleCellColor);
			graphics.restoreState();
			figure.paintContent(graphics);
			figure.paintForeground(graphics);
		}
		finally {
			graphics.popState();
		}
	}
	
	/**
	 * Paint the background of a color with given number of rows on a color scale.
	 */
	protected void paintBackground(Graphics g, double scale, RGB oldBGColor, RGB secondBGColor, Figure figure,
			boolean overAllCells, boolean onlyScaleCellColor) {
		if (!figure.opaque) {
			return;
		}
		/*
		 * Here the length of a single cell is varied.
		 */
		if(!overAllCells) {			
			//scale only the color
			if(!onlyScaleCellColor){
				scale = 1.0;
			}
			
			if (oldBGColor != null) {
				g.setBackground(oldBGColor);
				g.fillRectangle(figure.bounds);			
			}
			int fullWidth = figure.bounds.width;
			figure.bounds.width = (int)(figure.bounds.width * scale);			
			if (figure.bgColor != null) {       
				g.setBackground(secondBGColor);
				g.setForeground(figure.bgColor);
				g.fillGradient(figure.bounds, false);
			}
			figure.bounds.width = fullWidth;
		}
		/* 
		 * Here all cells over all rows are varying.
		 */
		else{					
			if(!onlyScaleCellColor){
				scale = 1.0;
			}
			
			if (oldBGColor != null) {
				g.setBackground(oldBGColor);
				g.fillRectangle(figure.bounds);			
			}
			int fullWidth = figure.bounds.width;
			figure.bounds.width = (int)(figure.bounds.width * scale);		
			g.setBackground(secondBGColor);
			g.fillRectangle(figure.bounds);
			figure.bounds.width = fullWidth;
		}
	}
	
	/**
	 * Method to paint the figure (and all its children).
	 */
	public void paint(Graphics graphics, double scale, RGB oldBGColor, Figure figure) {
		graphics.pushState();	
		try {	
			paintBackground(graphics, scale, oldBGColor, figure);
			graphics.restoreState();
			figure.paintContent(graphics);
			figure.paintForeground(graphics);
		}
		finally {
			graphics.popState();
		}
	}
	
	/**
	 * Paint the background of a color with given number of rows on a color scale.
	 */
	protected void paintBackground(Graphics g, double scale, RGB oldBGColor, Figure figure) {
		// Plain variant: the figure's own colour fills the scaled width over the old background.
		if (!figure.opaque) {
			return;
		}
		if (oldBGColor != null) {
			g.setBackground(oldBGColor);
			g.fillRectangle(figure.bounds);			
		}
		int fullWidth = figure.bounds.width;
		figure.bounds.width = (int)(figure.bounds.width * scale);
		
		if (figure.bgColor != null) {
			g.setBackground(figure.bgColor);
			g.fillRectangle(figure.bounds);
		}
		figure.bounds.width = fullWidth;		
	}	
}
