/*
 * Lays out its children in one row, or in one column when horizontal is false, inside a margin and
 * with spacing between them. With equallySized, every child gets the largest preferred or current
 * size. That size is shrunk along the main axis when it does not fit, and extra room widens the
 * gaps instead. getPreferredSize works in horizontal terms and transposes for a column, so both
 * layout modes share one calculation.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;

public class ButtonBar extends Figure {

	public Insets margin;
	public int spacing;
	public boolean horizontal;
	public boolean equallySized;

	public ButtonBar() {
		// Defaults.
		margin = new Insets(10);
		spacing = 10;
		horizontal = true;
		equallySized = true;
	}
	
	public void dispose() {
		// Every child must be a Button, otherwise the cast throws. Iteration stops at the first
		// null child.
		for (Figure child : children) {
			if (child == null) {
				break;
			}
			
			((Button) child).dispose();
		}
	}
	
	protected void layout() {
		int count = children.size();
		Point loc = new Point(margin.left, margin.top);

		if (equallySized) {

			// Main-axis room minus margins and gaps, e.g. width 400, margins 10 per side, three
			// children and spacing 10 leave 400 - 20 - 20 = 360.
			int width = (horizontal) ? bounds.width : bounds.height;
			width = width - ((horizontal) ? margin.getWidth() : margin.getHeight())
					- ((count > 0) ? (count - 1) * spacing : 0);

			// Max.
			Dimension pSize = new Dimension();
			for (Figure child : children) {
				pSize.union(child.getPreferredSize().union(child.bounds.getSize()));
			}

			// Scale.

			int space = spacing;
			// With 360 room and three 100-wide children, ratio 1.2 keeps width 100 and makes space
			// 10 + 60 / 2 = 40. At 450 wanted, ratio 0.8 gives width 80. A single child is never
			// scaled.
			if (count > 1) {
				int bWidth = (horizontal) ? pSize.width * count : pSize.height * count;
				double ratio = (1.0 * width) / bWidth;
				if (ratio > 1.0) {
					space = space + ((width - bWidth) / (count - 1));
					ratio = 1.0;
				} else if (ratio < 1.0) {
					if (horizontal) {
						pSize.width = (int) (pSize.width * ratio);
					} else {
						pSize.height = (int) (pSize.height * ratio);
					}
				}
			}

			// Layout.
			for (Figure child : children.toArray()) {
				child.setBounds(loc, pSize);
				if (horizontal) {
					loc.translate(pSize.width + space, 0);
				} else {
					loc.translate(0, pSize.height + space);
				}
			}
		} else {
			// Each child keeps its own size with fixed spacing, and nothing is fitted to the
			// bounds.
			for (Figure child : children.toArray()) {
				// Prepare.
				Dimension cSize = child.getPreferredSize().union(child.bounds.getSize());
				// Set bounds - without any restrictions.
				child.setBounds(loc, cSize);
				// Next.
				if (horizontal) {
					loc.translate(cSize.width + spacing, 0);
				} else {
					loc.translate(0, cSize.height + spacing);
				}
			}
		}

	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = new Dimension();
		int count = children.size();

		// Margins count only when there are children, so an empty bar prefers 0x0.
		if (count > 0) {
			size.width = (horizontal) ? margin.getWidth() : margin.getHeight(); // Margin, only once.
		}

		if (equallySized) {
			Dimension pSize = new Dimension();
			for (Figure child : children) {
				pSize.union(child.getPreferredSize().union(child.bounds.getSize()));
			}
			if (!horizontal) {
				pSize = pSize.getTransposed();
			}
			// E.g. three 100x30 children, margin 10 and spacing 10 give width 20 + 300 + 20 = 340
			// and height 30 + 20 = 50.
			size.width += pSize.width * count;
			size.height = Math.max(size.height, pSize.height);
		} else {
			for (Figure child : children) {
				Dimension cSize = child.getPreferredSize().union(child.bounds.getSize());
				if (!horizontal) {
					cSize = cSize.getTransposed();
				}
				size.width += cSize.width;
				size.height = Math.max(size.height, cSize.height);
			}
		}

		if (count > 1) {
			size.width += (count - 1) * spacing;
		}

		if (count > 0) {
			size.height += (horizontal) ? margin.getHeight() : margin.getWidth(); // Margin, only once.
		}

		if (!horizontal) {
			size.transpose();
		}

		return size;
	}
}
