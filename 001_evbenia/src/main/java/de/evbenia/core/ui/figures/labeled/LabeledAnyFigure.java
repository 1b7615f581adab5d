/*
 * Lays out a label in a left column and one optional figure to its right, inside this figure's
 * bounds. layout and getPreferredSize use the same column arithmetic: the label's preferred width
 * plus labelInsets and spacing, unless figureXOffset fixes where the column ends. A positive
 * figureWidth caps the figure's width. getAdditionalFigureInsets lets subclasses reserve room
 * around the figure. A parent can set the column through the ILabeledFigure setters before layout
 * runs.
 */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.PositionConstants;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;

/**
 * Implementation of a labeled figure which contains a simple label and an
 * arbitrary figure.
 */
public class LabeledAnyFigure extends Figure implements ILabeledFigure, PositionConstants {

	protected static final Insets labelInsets = new Insets(3, 3, 4, 0);

	protected RGB figureBgColor = new RGB(176, 179, 170);

	public Label label;

	public Figure fig;

	protected int hAlign = 1, vAlign = 8;

	/**
	 * Zero or below means unset: layout and the size methods apply figureWidth and figureXOffset
	 * only when they are positive.
	 */
	public int figureWidth = -1;

	public int figureXOffset = -1;

	public int spacing = 5;

	/**
	 * LabeledAnyFigure constructor.
	 * 
	 * @param msg
	 *            The label to display.
	 * @param fig
	 *            The figure to display on the right side.
	 */
	public LabeledAnyFigure(II18nMsg msg, Figure fig) {
		add(label = new Label(msg));
		label.refreshLabels();
		if (fig != null) {
			this.fig = fig;
			add(fig);
		}
	}

	public void setMsg(II18nMsg msg) {
		label.setMsg(msg);
	}

	/**
	 * Sets a new component.
	 */
	public void setFigure(Figure fig) {
		// Passing the current instance returns early, so the figure is not removed and added
		// again.
		if (this.fig == fig)
			return;

		if (this.fig != null)
			remove(this.fig);

		this.fig = fig;
		add(fig);
	}

	public int getFigureXOffset() {
		return figureXOffset;
	}

	public int getPreferredLabelWidth() {
		return label.getPreferredSize().width + labelInsets.getWidth();
	}

	public void setFigureXOffset(int offset) {
		figureXOffset = offset;
	}

	public int getFigureWidth() {
		return figureWidth;
	}

	/**
	 * Set the spacing between label and figure.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setLabelAlignment(int hAlign, int vAlign) {
		// An alignment is stored only if it has a bit inside its mask, so passing 0 keeps the
		// current value.
		if ((hAlign & 7) > 0)
			this.hAlign = hAlign;
		if ((vAlign & 0x38) > 0)
			this.vAlign = vAlign;
	}

	protected void layout() {
		Dimension labelSize = label.getPreferredSize();

		// A fixed column start cuts the label to fit before it: figureXOffset 100 with spacing 5
		// leaves 95 minus the label inset width.
		if (figureXOffset > 0)
			labelSize.width = Math.min(labelSize.width, figureXOffset
					- labelInsets.getWidth() - spacing);

		int width = figureXOffset > 0 ? figureXOffset : labelSize.width
				+ labelInsets.getWidth() + spacing;
		Rectangle figureArea = bounds.getCopy();
		figureArea.x = width;
		figureArea.y = 0;
		figureArea.width -= figureArea.x;
		if (figureWidth > 0)
			figureArea.width = Math.min(figureArea.width, figureWidth);

		if (fig != null) {
			// A figure with empty bounds first gets its preferred size; its height is then asked
			// for at the width that is left.
			if (fig.bounds.isEmpty())
				fig.setSize(fig.getPreferredSize());

			figureArea.height = fig.getPreferredSize(figureArea.width, -1)
					.getExpanded(getAdditionalFigureInsets()).height;
		}

		label.setBounds(getAlignedLabelLocation(labelSize.width, width,
				labelSize.height, fig != null ? figureArea.height
						: labelSize.height), labelSize);
		if (fig != null) {
			// A figure shorter than the label is centred on it: label y 3 and height 20 with
			// figure height 10 give y = 5 + 3 = 8.
			if (figureArea.bottom() < label.bounds.bottom())
				figureArea.y += (label.bounds.height - figureArea.height) / 2
						+ label.bounds.y;

			fig.setBounds(figureArea);
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension labelSize = label.getPreferredSize().expand(labelInsets);
		labelSize.width += spacing;
		Dimension figureSize = fig != null ? fig.getPreferredSize()
				: new Dimension();
		figureSize.expand(getAdditionalFigureInsets());
		// The figure gets only what the width hint leaves after the label column. figureWidth
		// raises its width only when it still fits in that space.
		if (wHint > 0)
			figureSize.width = Math.min(figureSize.width, wHint
					- labelSize.width);

		if (figureWidth > 0 && (wHint < 0 || figureWidth < wHint
				- labelSize.width))
			figureSize.width = Math.max(figureSize.width, figureWidth);

		hHint = hHint >= 0 ? hHint : Integer.MAX_VALUE;

		return new Dimension(labelSize.width + figureSize.width, Math.min(Math
				.max(labelSize.height, figureSize.height), hHint));
	}

	/**
	 * Expects fig to be set. With figureWidth 120 and an insets width of 4, the width floor before
	 * expansion is 116, which becomes 120 after expansion. The height never falls below the label
	 * height plus its insets.
	 */
	public Dimension getPreferredFigureSize(int wHint) {
		Dimension insets = getAdditionalFigureInsets();

		int width = figureWidth > 0 ? figureWidth : 0;
		width -= insets.width;

		Dimension size = fig.getPreferredSize(wHint, -1);
		size.width = Math.max(size.width, width);
		size.expand(insets);
		size.width = Math.max(size.width, figureWidth);
		size.height = Math.max(size.height, label.getPreferredSize().height
				+ labelInsets.getHeight());
		return size;
	}

	protected Dimension getAdditionalFigureInsets() {
		return new Dimension();
	}

	protected Point getAlignedLabelLocation(int lWidth, int width,
			int lHeight, int height) {
		Point loc = new Point(labelInsets.left, labelInsets.top);
		// Free space is what the column leaves beside the label. hAlign 1 keeps the label at its
		// inset, 2 shifts it by half the space and any other value by all of it. vAlign 8 and 16
		// work the same way vertically. A zero alignment is first reset in the field to 1 or 8.
		int freeSpace = width - lWidth
				- labelInsets.getWidth() - spacing;
		if (hAlign == 0)
			hAlign = 1;
		if (hAlign == 2)
			freeSpace /= 2;

		if (hAlign != 1)
			loc.translate(freeSpace, 0);

		freeSpace = height - lHeight - labelInsets.getHeight();
		if (vAlign == 0)
			vAlign = 8;

		if (vAlign == 16)
			freeSpace /= 2;

		if (vAlign != 8)
			loc.translate(0, freeSpace);

		return loc;
	}
}
