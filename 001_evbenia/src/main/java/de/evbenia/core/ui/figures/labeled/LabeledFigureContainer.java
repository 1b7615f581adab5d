/*
 * Stacks its ILabeledFigure children top to bottom inside insets and gives them one shared label
 * column, so their figures start at the same x. The column is labelWidth when set; otherwise it is
 * the widest child label plus hSpacing. A negative hSpacing falls back to 10 and is not passed on
 * to the children. layout sets each child's offset, spacing and alignment, and getPreferredSize
 * adds up the rows.
 */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.List;

public class LabeledFigureContainer extends Figure {

	private static final int DEFLT_H_SPACING = 10;

	public Insets insets = new Insets(5);

	public int labelWidth = -1;

	public int hSpacing = DEFLT_H_SPACING, vSpacing = 5;

	public int hAlign = 0, vAlign = 0;

	/**
	 * Children that do not implement ILabeledFigure are left out of layout and sizing.
	 */
	private List<ILabeledFigure> getFigures() {
		List<ILabeledFigure> list = new ArrayList<ILabeledFigure>();
		for (Figure child : children) {
			if (child instanceof ILabeledFigure)
				list.add((ILabeledFigure) child);
		}

		return list;
	}

	protected void layout() {
		final int lWidth = labelWidth >= 0 ? labelWidth
				: getPreferredLabelWidth()
						+ (hSpacing >= 0 ? hSpacing : DEFLT_H_SPACING);

		int y = insets.top;
		Dimension tSize;
		for (final ILabeledFigure fig : getFigures()) {
			fig.setFigureXOffset(lWidth);
			if (hSpacing >= 0)
				fig.setSpacing(hSpacing);

			tSize = fig
					.getPreferredFigureSize(bounds.width - insets.getWidth() - lWidth);
			// A child with a positive figure width spans only the column plus that width, and
			// never more than the inner width.
			int width = Math.min(bounds.width - insets.getWidth(), fig
					.getFigureWidth() > 0 ? lWidth + fig.getFigureWidth()
					: bounds.width - insets.getWidth());

			((Figure) fig).setBounds(insets.left, y, new Dimension(width,
					tSize.height));
			y += tSize.height + vSpacing;
			fig.setLabelAlignment(hAlign, vAlign);
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = new Dimension();

		int labelWidth = getPreferredLabelWidth() + insets.getWidth()
				+ (hSpacing >= 0 ? hSpacing : DEFLT_H_SPACING);
		Dimension tSize;
		for (final ILabeledFigure fig : getFigures()) {
			tSize = fig
					.getPreferredFigureSize(wHint > 0 ? wHint - labelWidth : -1);
			size.width = Math.max(size.width, tSize.width);
			// vSpacing is added only after a row with a height above zero has been counted, so it
			// falls between rows.
			size.height += tSize.height + (size.height > 0 ? vSpacing : 0);
		}

		size.width += labelWidth;
		size.height += insets.getHeight();

		size.intersect(new Dimension(wHint >= 0 ? wHint : Integer.MAX_VALUE,
				hHint >= 0 ? hHint : Integer.MAX_VALUE));

		return size;
	}

	private int getPreferredLabelWidth() {
		int lWidth = 0;
		for (final ILabeledFigure fig : getFigures())
			lWidth = Math.max(lWidth, fig.getPreferredLabelWidth());
		// The default labelWidth of -1 loses to any child width, so only a larger set value wins.
		return Math.max(labelWidth, lWidth);
	}

	public int getFigureXOffset() {
		return (labelWidth > 0 ? labelWidth : insets.left
				+ getPreferredLabelWidth())
				+ hSpacing;
	}

}
