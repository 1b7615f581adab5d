package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.frames.SimpleFrame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a line of components, placed horizontally or vertically.
 * The components are placed in a <i>bar</i> like manner.
 * If a stretching component is placed on the <i>bar</i>, all the other components
 * keep their preferred space and the stretching components share
 * the remaining space according to their preferred size.
 */
public class FigureBar extends Figure {
	
	public static final int TOP_OR_LEFT = 0;
	public static final int MIDDLE_OR_CENTER = 1;
	public static final int BOTTOM_OR_RIGHT = 2;
	
	/** remaining space along the bar is left unused. */
	public static final int POS_NO_GRAB = 1;
	/** all stretched components will be stretched up to the bar border. */
	public static final int POS_STRETCH_FIGURES = 2;
	/** remaining space along the bar is distributed evenly
	 * between the components.
	 */
	public static final int POS_STRETCH_SPACE = 3;
	
	/** Show the frame for each figure. */
	private static final boolean DEBUG_FRAME = false;
	
	/** Dummy frame used to draw a frame around the figures. */
	private static SimpleFrame figureFrame = new SimpleFrame(RGB.BLUE, 1);
	
	/** Margins of this Figure. */
	public Insets margins;
	/** Space between child Figures of this bar. */
	public int spacing = 10;
	/** Minimum size of this bar orthogonal to its direction
	 * (height if horizontal, width if vertical). */
	public int minWidth = 0;
	/** If true the components are added horizontal rather than vertical. */
	public boolean horizontal = true;
	/** Stretch all components in orthogonal direction. */
	public boolean grabOrthogonal = false;
	/** How remaining space in longitudinal direction is used. 
	 * Possible values are: POS_NO_GRAB, POS_STRETCH_FIGURES, POS_STRETCH_SPACE */
	public int grabLongitudinal = POS_STRETCH_SPACE;
	/** If true the components are sized by their preferred size, otherwise
	 * their current size is kept if it is larger. */
	public boolean compress = true;
	
	/** Aligning position of the figures in this bar. */
	public int alignment = TOP_OR_LEFT;
	
	/**
	 * Default bar with margins and spacing between figures set to 10 pixels.
	 */
	public FigureBar() {
		super();
		margins = new Insets(10);
	}
	
	/**
	 * Create a bar with the given direction.
	 * 
	 * @param horizontal add child-figures horizontally
	 */
	public FigureBar(boolean horizontal) {
		super();
		this.horizontal = horizontal;
		margins = new Insets(10);
	}
	
	/**
	 * Create a bar with a given spacing between different figures.
	 * 
	 * @param spacing the number of pixels in between different figures of this bar.
	 * @param horizontal add child-figures horizontally
	 */
	public FigureBar(int margin, int spacing, boolean horizontal) {
		super();
		this.horizontal = horizontal;
		this.margins = new Insets(margin);
		this.spacing = spacing;
	}
	
	/**
	 * Create a bar with a given spacing between different figures.
	 * 
	 * @param spacing the number of pixels in between different figures of this bar.
	 * @param horizontal add child-figures horizontally
	 */
	public FigureBar(int margin, int spacing, boolean horizontal, int alignment) {
		this(margin, spacing, horizontal);
		this.alignment = alignment;
	}
	
	/**
	 * Create a bar with a given spacing between different figures.
	 * And a defined margin around.
	 * 
	 * @param margins the margins at the border of this bar.
	 * @param spacing the number of pixels in between different figures of this bar.
	 */
	public FigureBar(Insets margins, int spacing, boolean horizontal, int alignment) {
		super();
		this.horizontal = horizontal;
		this.margins = margins;
		this.spacing = spacing;
		this.alignment = alignment;
	}
	
	/**
	 * Places the child figures along the bar.
	 */
	@Override
	protected void layout() {
		
		// count visible children and check whether any figure is stretching:
		int count = 0;
		boolean stretching = false; 
		for (Figure f : children) {
			if (f == null) 
				break;
			if (f.visible) 
				count++;
			stretching = stretching | f.stretching;
		}
		
		// storage for components sizes:
		Map<Figure,Dimension> sizes = new HashMap<Figure,Dimension>();
		
		// space left to place components excluding spaces between components: 
		int longitudinal = (horizontal ? (bounds.width-margins.getWidth()) : (bounds.height-margins.getHeight())) 
				- (count > 0 ? ((count-1)*spacing) : 0);
		int traversal = horizontal ? (bounds.height - margins.getHeight()) : (bounds.width - margins.getWidth());
		Dimension size = new Dimension();
		
		Set<Figure> grabFigures = new HashSet<Figure>();
		
		// calculate the size needed for adding all components:
		for (Figure f : children) {
			if (f == null) continue;
			if (f.visible) {
				if (f.grabbing) {
					grabFigures.add(f);
				}
				// prefered size of this component:
				int wHint2 = horizontal ? longitudinal : traversal;
				int hHint2 = horizontal ? traversal : longitudinal;
				Dimension size2 = f.getPreferredSize(wHint2, hHint2).union(new Dimension(1,1));
				// Without compress a child keeps its current bounds if they exceed its preferred
				// size.
				Dimension fSize = compress ? size2 : f.bounds.getSize().union(size2);
				if (horizontal) {
					// Children are never taller than the space across the bar.
					fSize.height = Math.min(traversal, fSize.height);
					// keep the largest component height:
					size.height = Math.max(size.height, fSize.height);
					// With a stretching child present, fixed children keep their preferred length
					// and only stretching children count toward the desired length. Example: 260
					// free pixels, a fixed child of 60 and two stretching children of 50 leave 200
					// for 100 desired, so the ratio is 2.0.
					if (stretching && !f.stretching) {
						// for every non-stretching component if at least one stretching component 
						// is present the space for this component is removed:
						longitudinal -= fSize.width;
					} else {
						// add the component width to the total width:
						size.width += fSize.width;
					}
				} else {
					fSize.width = Math.min(traversal, fSize.width);
					// keep the largest component width:
					size.width = Math.max(size.width, fSize.width);
					if (stretching && !f.stretching) {
						// for every non-stretching component if at least one stretching component 
						// is present the space for this component is removed:
						longitudinal -= fSize.height;
					} else {
						// add the component height to the total height:
						size.height = size.height + fSize.height;
					}
				}
				sizes.put(f, fSize);
			}
		}
		
		int bWidth = horizontal ? size.width : size.height;
		int bHeight = horizontal ? size.height : size.width;
		
		// ratio between the available longitudinal space and the space
		// the components desire.
		// It is a multiplicative ratio since we multiply the actual given size for 
		// each component with it.
		double ratio = 1.0*longitudinal / bWidth;
		
		// The figures are not stretched, so they are not compressed
		// below their preferred size:
		if (!stretching && (ratio < 1.0)) {
			ratio = 1.0;
		}
		
		// space between components:
		int space = spacing;
		
		// space between components must be increased if 
		// the desired space for the components is smaller
		// than the given available space:
		if (ratio > 1.0) {
			if ((grabLongitudinal == POS_STRETCH_SPACE) 
					&& (count > 1)) {
				// Extra space is split evenly over the gaps. Example: 260 free and 200 desired
				// over 3 children gives 10 + 60/2 = 40 per gap. The remainder of the integer
				// division is left after the last child.
				space = space + (longitudinal - bWidth) / (count-1);
			}
		}
		
		// Running offset along the bar, starting after the leading margin.
		int x = horizontal ? margins.left : margins.top;
		
		// place every components in the bar:
		for (Figure f : children) {
			if (f==null) continue;
			if (f.visible) {
				size = sizes.get(f);
				if (size==null) continue;
				// size compression rate:
				if ((ratio < 1.0) || (grabLongitudinal == POS_STRETCH_FIGURES)) {
					if (horizontal) {
						if (!stretching || f.stretching) {
							// scale the stretching components, or all components
							// if none of them is stretching:
							size.width = (int) (size.width * ratio);
						}
					} else {
						if (!stretching || f.stretching) {
							size.height = (int) (size.height * ratio);
						}
					}
				}
				// Grabbing children, or all children with grabOrthogonal, fill the whole extent
				// across the bar.
				if (grabOrthogonal || grabFigures.contains(f)) {
					if (horizontal) {
						size.height = Math.max(bHeight, traversal);
					} else {
						size.width = Math.max(bHeight, traversal);
					}
				}
				int freeSpace;
				if (horizontal) {
					freeSpace = bounds.height - size.height - margins.getHeight();
				} else {
					freeSpace = bounds.width - size.width - margins.getWidth();
				}
				// BOTTOM_OR_RIGHT keeps the full remaining space as the offset, MIDDLE_OR_CENTER
				// half of it, and TOP_OR_LEFT none.
				if (alignment == MIDDLE_OR_CENTER) {
					freeSpace = freeSpace/2;
				}
				if (alignment == TOP_OR_LEFT) {
					freeSpace = 0;
				}
				// Children larger than the space across the bar start at the margin instead of a
				// negative offset.
				if (freeSpace < 0) {
					freeSpace = 0;
				}
				if (horizontal) {
					f.setBounds(x, margins.top + freeSpace, size.width, size.height);
					x = x + size.width + space;
				} else {
					f.setBounds(margins.left + freeSpace, x, size.width, size.height);
					x = x + size.height + space;
				}				
			}
		}
	}
	
	/** Returns the preferred size of the bar. If the wHint and/or hHint parameters are positive, 
	 * they specify the maximum width and/or height available to display the figure. */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		
		// A negative hint means unbounded. Integer.MAX_VALUE keeps the later min() clamp from
		// limiting the result.
		int wHint2 = (wHint>=0) ? wHint : Integer.MAX_VALUE;
		int hHint2 = (hHint>=0) ? hHint : Integer.MAX_VALUE;
		
		Dimension size = new Dimension();
		Dimension total = new Dimension();
		int count = 0;
		boolean stretching = false; 
		for (Figure f : children) {
			if (f==null) break;
			if (f.visible) {
				count = count + 1;
			}
			stretching = stretching | f.stretching;
		}
		
		Map<Figure,Dimension> sizes = new HashMap<Figure,Dimension>();
		
		int longitudinal = (horizontal ? (wHint2 - margins.getWidth()) : (hHint2 - margins.getHeight())) 
				- (count > 0 ? ((count-1)*spacing) : 0);
		int traversal = horizontal ? (hHint2 - margins.getHeight()) : (wHint2 - margins.getWidth());
		
		// Children get the space left per axis, or -1 where the caller gave no bound.
		int wHint3 = (wHint>=0) ? (horizontal ? longitudinal : traversal) : -1;
		int hHint3 = (hHint>=0) ? (horizontal ? traversal : longitudinal) : -1;
		
		for (Figure f : children) {
			if (f==null) continue;
			if (f.visible) {
				Dimension fSize = f.getPreferredSize(wHint3, hHint3);
				if (horizontal) {
					fSize.height = Math.min(traversal, fSize.height);
					size.height = Math.max(size.height, fSize.height);
					if (stretching && !f.stretching) {
						longitudinal = longitudinal - fSize.width;
					} else {
						size.width = size.width + fSize.width;
					}
				} else {
					fSize.width = Math.min(traversal, fSize.width);
					size.width = Math.max(size.width, fSize.width);
					if (stretching && !f.stretching) {
						longitudinal = longitudinal - fSize.height;
					} else {
						size.height = size.height + fSize.height;
					}
				}
				sizes.put(f, fSize);
			}
		}
		
		int bWidth = horizontal ? size.width : size.height;
		
		// Guards against a bar whose counted children add no length.
		double ratio = (bWidth != 0) ? (1.0*longitudinal / bWidth) : 1.0;
		
		// The preferred size never exceeds the children's preferred sizes. Only stretching
		// children shrink to fit the hints, or all children if none is stretching.
		if ((!stretching && (ratio < 1.0)) || (ratio > 1.0)) {
			ratio = 1.0;
		}
		
		for (Figure f : children) {
			if (f==null) continue;
			if (f.visible) {
				size = sizes.get(f);
				if (size == null) continue;
				if (ratio < 1.0) {
					if (horizontal) {
						if (!stretching || f.stretching) {
							size.width = (int) (size.width * ratio);
						}
					} else {
						if (!stretching || f.stretching) {
							size.height = (int) (size.height * ratio);
						}
					}
				}
				if (horizontal) {
					total.width += size.width;
					total.height = Math.max(size.height, total.height);
				} else {
					total.width = Math.max(size.width, total.width);
					total.height += size.height;
				}
			}
		}
		
		// Margins are added before the minWidth check, so minWidth covers the whole orthogonal
		// extent including margins.
		total.expand(margins);
		if (horizontal) {
			total.height = Math.max(total.height, minWidth);
			if (count > 1) { // add spaces between components
				total.width = total.width + (count-1)*spacing;
			}
		} else {
			total.width = Math.max(total.width, minWidth);
			if (count > 1) { // add spaces between components
				total.height = total.height + (count-1)*spacing;
			}
		}
		
		// The result never exceeds a non-negative hint.
		total.width = Math.min(wHint2, total.width);
		total.height = Math.min(hHint2, total.height);

		return total;
	}
	
	/**
	 * Set the size of every child to its preferred size and revalidate the bar.
	 */
	public void resetFiguresToPreferredSize() {
		for (Figure f : children) {
			// Stops at the first null child. The bar is revalidated once, after all sizes are set.
			if (f==null) break;
			f.setSize(f.getPreferredSize());
		}
		revalidate();
	}
}
