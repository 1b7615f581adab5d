package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.graphics.Dimension;

/**
 * Interface of a figure which includes a label.
 */
public interface ILabeledFigure {

	/**
	 * Returns the horizontal offset of the figure.
	 * 
	 * @return The horizontal offset of the figure.
	 */
	public int getFigureXOffset();

	/**
	 * Returns the preferred label width.
	 * 
	 * @return The preferred label width.
	 */
	public int getPreferredLabelWidth();

	/**
	 * Set an new horizontal offset for the figure.
	 * 
	 * @param xOffset
	 *            The new horizontal offset.
	 */
	public void setFigureXOffset(int xOffset);

	/**
	 * Returns the preferred size of the figure.
	 */
	public Dimension getPreferredFigureSize(int wHint);

	/**
	 * Returns the width of the figure.
	 * 
	 * @return The width of the figure.
	 */
	public int getFigureWidth();

	/**
	 * Sets the horizontal spacing between the label and figure.
	 * 
	 * @param spacing
	 *            The spacing value.
	 */
	public void setSpacing(int spacing);

	/**
	 * Sets the horizontal and vertical alignment of the label.
	 */
	public void setLabelAlignment(int hAlign, int vAlign);

}
