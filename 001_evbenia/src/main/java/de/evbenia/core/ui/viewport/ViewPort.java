package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FigureMoveListener;

import java.util.List;

/**
 * Figure containing one single other figure as content. This ViewPort can optionally have 
 * horizontal and vertical scrollbars depending on the sizes of {@code ViewPort} and
 * {@code content}. Its preferred size is the preferred size of {@code content},
 * limited by the given hints.
 * 
 */
public class ViewPort extends Figure implements IViewPort {

	/** The horizontal scroll bar. Could be {@code null}. */
	public Scrollbar hori;
	/** The vertical scroll bar. Could be {@code null}. */
	public Scrollbar vert;
	/** The content of this viewport. */
	protected Figure content;
	/** Is scrolling in progress? */
	protected boolean scrolling;
	
	/**
	 * Creates the viewport with both horizontal and vertical scroll bars
	 */
	public ViewPort() {
		this(true, true);
	}
	
	@Override
	public boolean mouseListenersEnabled() {
		return false;
	}
	
	/**
	 * Creates the viewport with optional scroll bars.
	 * @param horizontalBar Should there be a horizontal scroll bar?
	 * @param verticalBar Should there be a vertical scroll bar?
	 */
	public ViewPort(boolean horizontalBar, boolean verticalBar) {
		// Field initializers run before this body, so hListener, vListener and fListener are
		// already set here.
		hori = horizontalBar ? new Scrollbar(hListener, true) : null;
		vert = verticalBar ? new Scrollbar(vListener, false) : null;
		addFigureMoveListener(fListener);
	}
	
	@Override
	public void add(int index, Figure figure) {

		// remove old content
		for (Figure fig : children) {
			if (fig == null) {
				break;
			}
			fig.removeFigureMoveListener(fListener);
			remove(fig);
		}
		// set new content
		content = figure;
		content.addFigureMoveListener(fListener);
		super.add(index, figure);
	}
	
	@Override
	public Point getScrollOffset() {
		return content.bounds.getLocation();
	}
	
	@Override
	public Rectangle getVisibleClientBounds(){
		// Content sits at negative coordinates when scrolled. Content at (-40, -10) gives a
		// visible area starting at (40, 10) in content coordinates.
		return new Rectangle(content.bounds.getLocation().negate(), getScaledViewPortSize());

	}
	
	/**
	 * Only the vertical listener is consulted, so horizontal scrolling never affects the result.
	 * The delta is negated to match scroll(int, int), which passes -dy to the bar. Example:
	 * content height 500, visible 200, so max is 300; at value 280 a delta of 50 is cut to 20.
	 */
	@Override
	public boolean canScroll(double delta) {

		// reverse scroll direction
		delta = -delta;
		
		// get necessary information
		double value = vListener.getValue();
		double after = value + vListener.adaptDelta(delta);
		double max = vListener.getContentLength() - vListener.getVisibleLength();
		
		// check scroll does anything at all
		if (value <= 0 && delta < 0) {
			delta = -value;
		}else if (value > max) {
			if (delta > 0) {
				delta = 0;
			}
		}else if (after > max) {
			delta = max - value;
		}else if (after < 0) {
			delta = after;
		}

		// return whether the effective delta is non-zero
		if(delta!=0){
			return true;
		}
		
		return false;
	}

	
	@Override
	public boolean scroll(int dx, int dy) {

		// try to scroll and return, whether scroll occurred
		boolean blocked1 = hori == null || !hori.visible;
			   if (!blocked1) {
				blocked1 |= !hori.scroll(- dx);
			   }
		boolean blocked2 = vert == null || !vert.visible;
			   if (!blocked2) {
				blocked2 |= !vert.scroll(- dy);
			   }
		if (blocked1 && blocked2) {
			return false;
		}
		return true;
	}
	
	/**
	 * Scrolls, optionally without checking the visibility of the scroll bars.
	 * @param dx Amount to scroll horizontally.
	 * @param dy Amount to scroll vertically.
	 * @param ignoreVisibilityConstraints Flag, if scroll bar visibility constraints should be ignored while
	 * executing scroll.
	 */
	@Override
	public void scroll(int dx, int dy, boolean ignoreVisibilityConstraints) {
		if (!ignoreVisibilityConstraints) {
			scroll(dx, dy);
		}else {
			// This path bypasses visibility checks, so scrollBack still resets a hidden bar; a
			// missing bar is still skipped.
			if (hori != null) {
				hori.scroll(-dx);
			}
			if (vert != null) {
				vert.scroll(-dy);
			}
		}
	}

	
	/**
	 * Shows the top left point of {@code content}.
	 */
	public void scrollBack() {
		scroll(-content.bounds.x, -content.bounds.y, true);
	}
	
	
	@Override
	protected void layout() {
		
		// Scroll bars are siblings of the viewport in the parent's child list, not its children.
		// Without a vertical bar and with the horizontal bar absent or already parented, only the
		// bounds are updated.
		if ((hori == null || (hori != null && hori.parent != null)) && vert == null) {
			layoutScrollbars();
			return;
		}else if (parent == null) {
			return;
		}
		List<Figure> siblings = parent.children;
		int indexOfViewport = indexOf();
		
		// add scrollbars
		if (hori != null) {
			// An existing bar is moved rather than added twice. Both bars go directly after the
			// viewport, so the vertical bar ends up before the horizontal one.
			if (siblings.contains(hori)) {
				siblings.remove(hori);
				siblings.add(indexOfViewport + 1, hori);
			}else {
				parent.add(indexOfViewport + 1, hori);
			}
		}
		if (vert != null) {
			if (siblings.contains(vert)) {
				siblings.remove(vert);
				siblings.add(indexOfViewport + 1, vert);
			}else {
				parent.add(indexOfViewport + 1, vert);
			}
		}

		layoutScrollbars();
	}
	
	
	
	/**
	 * Sets the bounds of the scroll bars depending on theirs and other's visibility
	 */
	protected void layoutScrollbars() {
		Rectangle bnds = bounds;
		if (hori != null) {
			hori.setBounds(bnds.x, bnds.bottom() - hori.thickness, bnds.width, hori.thickness);
		}
		if (vert != null) {
			// The vertical bar stops above a visible horizontal bar so the two do not overlap in
			// the corner.
			vert.setBounds(bnds.right() - vert.thickness, bnds.y, vert.thickness, bnds.height - (hori != null && hori.visible ? hori.thickness : 0));
		}
	}
	
	
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = content.getPreferredSize();
		// A negative hint leaves that axis unbounded.
		size.intersect(new Dimension(wHint >= 0 ? wHint : Integer.MAX_VALUE, hHint >= 0 ? hHint : Integer.MAX_VALUE));
		return size;
	}
	
	
	
	/**
	 * Returns a dimension including all available space for the view port and its content, where the {@code content}
	 * might be scaled by the viewport. It depends on sizes of {@code ViewPort} and {@code content}, if there are scroll bars
	 * (or just one of them) or not.
	 * @return Visible viewport size. Must not be modified from outside.
	 */
	public Dimension getScaledViewPortSize() {
		Dimension viewPortSize = bounds.getSize();
		Dimension contentSize = content.bounds.getSize();
		
		// no scroll bars need to be shown
		if (viewPortSize.contains(contentSize)) {
			// If content fits on both axes, no space is reserved for bars. Otherwise a bar's
			// thickness is subtracted only where content overflows the axis that bar scrolls.
			// Example: viewport 300x200, content 300x500, vertical thickness 10 gives 290x200.
			return viewPortSize;
		}
		
		// calculate with scroll bars which could be visible
		return viewPortSize.shrink(vert != null && viewPortSize.height < contentSize.height ? vert.thickness : 0, 
								   hori != null && viewPortSize.width < contentSize.width ? hori.thickness : 0);
	}
	
	
	@Override
	public Rectangle getClientArea() {
		Dimension size = bounds.getSize();
					  // Unlike getScaledViewPortSize, this reserves bar space by actual visibility
					  // rather than content overflow. The rectangle is in the viewport's own
					  // coordinates, starting at (0, 0).
					  size.shrink(vert != null && vert.visible ? vert.thickness : 0, 
								  hori != null && hori.visible ? hori.thickness : 0);
		Rectangle rect = new Rectangle(0, 0, size.width, size.height);
				  rect.shrink(getInsets());
		return rect;
	}
	
	
	@Override
	protected Rectangle getBoundsToPaint(Figure child) {
		return new de.evbenia.core.graphics.Rectangle(new de.evbenia.core.graphics.Point(), bounds.getSize());
	}

	
	
	/* SCROLL LISTENERS */
	
	protected IScrollbarListener hListener = new IScrollbarListener() {

		@Override
		public void setPosition(double pos) {
			Point loc = content.bounds.getLocation();
				 loc.x = (int) Math.round(-pos);
			content.setLocation(loc);
		}

		@Override
		public void scroll(double delta) {
			// scrolling is true only while setLocation runs, so listeners fired by the move can
			// tell it comes from the bar.
			scrolling = true;

			Point loc = content.bounds.getLocation();
				 // A positive delta moves content left. getValue, the negated x, grows by the same
				 // rounded amount.
				 loc.x = (int) (loc.x - Math.round(delta));
			content.setLocation(loc);

			scrolling = false;
		}

		@Override
		public double getVisibleLength() {
			return getScaledViewPortSize().getWidth();
		}

		@Override
		public double getContentLength() {
			return content.bounds.width;
		}

		@Override
		public double getValue() {
			return - content.bounds.x;
		}

		@Override
		public double	 adaptDelta(double delta) {
			return	delta;
		}
		
		@Override
		public double getScale() {
			return content.getScale();
		}
		
	};

	protected IScrollbarListener vListener = new IScrollbarListener() {

		@Override
		public void setPosition(double pos) {
			Point loc = content.bounds.getLocation();
				 loc.y = (int) Math.round(-pos);
			content.setLocation(loc);
		}

		@Override
		public void scroll(double delta) {
			scrolling = true;

			Point loc = content.bounds.getLocation();
				 loc.y = (int) (loc.y - Math.round(delta));
			content.setLocation(loc);

			scrolling = false;
		}

		@Override
		public double getVisibleLength() {
			return getScaledViewPortSize().getHeight();
		}

		@Override
		public double getContentLength() {
			return content.bounds.height;
		}

		@Override
		public double getValue() {
			return - content.bounds.y;
		}

		@Override
		public double	 adaptDelta(double delta) {
			return	delta;
		}

		@Override
		public double getScale() {
			return content.getScale();
		}

	};
	
	
	/**
	 * Returns the scale of this Control's content
	 * @return Content's scale
	 */
	public double getContentScale() {
		return content.getScale();
	}
	
	/** 
	 * Listener catching scroll of viewport (e.g. content size changed) and content (e.g. relocation).
	 */
	protected FigureMoveListener fListener = new FigureMoveListener() {
		
		@Override
		public void coordinateSystemChanged(Figure source) {
			// Any NullPointerException in this block is swallowed, so the remaining bar updates in
			// this call are skipped silently.
			try {
				if ((hori) != null) {
					// The previous state is recorded so scrollbarVisibilityChanged fires only on
					// an actual change.
					boolean vis = hori.isShowing();
					
					// check, if scroll bar should be shown now
					hori.adjustVisibility();
					
					if (hori.isShowing()) {
						hori.invalidateTree();
						hori.validate();
					}
					
					if (vis != hori.isShowing()) {
						// false identifies the horizontal bar.
						scrollbarVisibilityChanged(false);
					}

					hori.repaint();
				}
				if ((vert) != null) {
					boolean vis = vert.isShowing();
					
					// check, if scroll bar should be shown now
					vert.adjustVisibility();
					
					if (vert.isShowing()) {
						vert.invalidateTree();
						vert.validate();
					}

					if (vis != vert.isShowing()) {
						scrollbarVisibilityChanged(true);
					}

					vert.repaint();
				}
			}catch (NullPointerException error) {
				// scrollbar does not exist or just has changed
			}
		}
	};
	
	/**
	 * This method is called, whenever a scroll bar changed its visibility. Does nothing
	 * by default; subclasses may override it.
	 * @param isVert Is it the vertical scroll bar, whose visibility changed?
	 */
	protected void scrollbarVisibilityChanged(boolean isVert) {
		// nothing
	}
	
	/**
	 * Returns, if the viewport is scrollable horizontally.
	 * @return Is the viewport scrollable horizontally?
	 */
	public boolean isHorizontalScrollable() {
		if (hori != null && hori.isShowing()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns, if the viewport is scrollable vertically.
	 * @return Is the viewport scrollable vertically?
	 */
	public boolean isVerticalScrollable() {
		if (vert != null && vert.isShowing()) {
			return true;
		}else {
			return false;
		}
	}
}
