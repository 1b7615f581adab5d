package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;

/**
 * Figure inside a ScaleableViewPort that scrolls by dragging, with after-run, wheel and ctrl zoom
 * through moveHandler.
 */
public class TouchSlideFigure extends ScaledFigure implements MovementHandler.IAfterRunListener {
	public MovementHandler moveHandler = new MovementHandler(this);
	protected final boolean scrollable;
	public boolean smoothScroll = true;
	public boolean scrollMode;
	public boolean dndMode;
	private long startTime;
	private long stepTime;
	private Point start;
	private Point tstart;
	private boolean afterRunStopped;

	public TouchSlideFigure() {
		scrollable = true;
		hookListeners();
	}

	/**
	 * Only the no-argument constructor hooks the mouse listeners; with this one a subclass calls
	 * hookListeners itself.
	 */
	public TouchSlideFigure(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public void moveFinished() {
    	scrollMode = false;
	}

	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				startTime = stepTime = me.time;
				start = me.getLocation();
				tstart = me.getLocation();
				// When clearSpeedometer returns true, the press ends here and neither resets the
				// selection nor reaches doMousePressed.
				afterRunStopped = moveHandler.clearSpeedometer();
				if (afterRunStopped)
					return;
				if (me.button == 1)
					resetSelection();
				scrollMode = false;
				if (!doMousePressed(me))
					me.consume();
			}

			public boolean mouseDoubleClicked(MouseEvent me) {
				return doMouseDoubleClicked(me);
			}

			public void mouseReleased(MouseEvent me) {
                double delta = tstart == null ? 0 : me.loc.getDistance(tstart);
				// A release more than 20 px from the press while scrolling passes the time since
				// the last step to afterRun. A shorter non-scroll gesture counts as a release for
				// doMouseReleased.
				if (scrollMode && delta > 20) {
					int dt = (int)(me.time - stepTime);
					if (!moveHandler.afterRun(dt))
						scrollMode = false;
				} else if (scrollMode && afterRunStopped) {
					scrollMode = false;
				} else {
					scrollMode = false;
					doMouseReleased(me);
				}
				// Clearing start makes drags ignored until the next press.
				start = null;
			}

			public void mouseWheelRotated(MouseWheelEvent me) {
				boolean canScroll = canScroll(me);
				if (!canScroll) return;
				doMouseWheelRotated(me);
				if (me.ctrl) doSetScale(moveHandler.changeScale(me.clicks));
				else moveHandler.handleWheelRotate(me.clicks, me.time);
				repaint();
				start = null;
			}

			public void mouseDragged(MouseEvent me) {
				if (start == null) return;
				int dx = me.loc.x - start.x;
				int dy = me.loc.y - start.y;
				int dt = (int)(me.time - stepTime);
				if (dndMode) initDND(me);
				else if (me.ctrl) {
					doSetScale(moveHandler.changeScale(dy));
					stepTime = me.time;
					start = me.getLocation();
				}
				else if (!isFullyVisible() && (scrollMode || dt < 350)) {
					// After 350 ms with under 20 px of travel, the gesture becomes a selection.
					// startTime = 0 makes this check run once per press.
					if (startTime != 0 && me.time - startTime > 350) {
		                double delta = tstart == null ? 0 : me.loc.getDistance(tstart);
						if (delta < 20) {
							scrollMode = false;
							stepTime = startTime;
							doSetFocusOnMousePressed();
							doSelectionByMouseDrag(me);
							repaint();
							return;
						}
						startTime = 0;
					}
					startSliding(me);
					// A non-scrollable figure ignores horizontal movement.
					if (!scrollable) dx = 0;
					// Start and stepTime advance on each accepted step, so dx, dy and dt are
					// per-event deltas.
					if (moveHandler.handleMouseDrag(dx, dy, dt) || scrollMode) {
						scrollMode = true;
						stepTime = me.time;
						start = me.getLocation();
					} else {
						// stepTime equal to startTime means no scroll step has happened yet in
						// this press.
						if (stepTime == startTime) doSetFocusOnMousePressed();
						scrollMode = false;
						stepTime = startTime;
					}
				} else {
					if (stepTime == startTime) doSetFocusOnMousePressed();
					doSelectionByMouseDrag(me);
				}
				repaint();
			}

			public void mouseMoved(MouseEvent me) {
				if (!scrollMode) doMouseMoved(me);
			}

			public void mouseExited(MouseEvent me) {
				start = null;
				doMouseExited(me);
			}

			public void mouseHover(MouseEvent me) {
				if (!scrollMode) doMouseHover(me);
			}
		});
	}

	/**
	 * Override this to control when your figure gets scrolled.
	 * 
	 * @param me MouseWheelEvent
	 * @return whether to do scrolling
	 */
	protected boolean canScroll(MouseWheelEvent me) {
		// The wheel is ignored when the view is at least as tall as the figure, unless ctrl is
		// held for zooming.
		if (getScaledViewPortSize().height >= bounds.height && !me.ctrl)
			return false;
		return true;
	}

	/**
	 * Override this to control whether more scrolling should be done
	 * 
	 * @return whether no more scrolling is necessary
	 */
	protected boolean isFullyVisible() {
		return getScaledViewPortSize().contains(bounds.getSize());
	}

	/**
	 * Installs a figure move listener. 
	 * Call in subclasses when appropriate.
	 */
	public void hookResizeListeners() {
		if (scrollable) {
			FigureMoveListener resizeListener = new FigureMoveListener() {
				public void coordinateSystemChanged(Figure source) {
					adjustGaps();
				}
			};
			// Listening on both parent and figure re-clamps the position when either is resized or
			// moved.
			parent.addFigureMoveListener(resizeListener);
			addFigureMoveListener(resizeListener);
		}
	}

	private void adjustGaps() {
		// Skipped while a smooth scroll runs, so the target is not taken from a mid-animation
		// position.
		if (moveHandler.smoothScrollRuns()) return; 
		int dx = bounds.x;
		int dy = bounds.y;
		// Positions are clamped so no gap shows, e.g. view 300, width 500, x -250 gives target
		// -200. A figure narrower than the view goes to 0.
		if (dx > 0)
			dx = 0;
		else {
			int vWidth = getScaledViewPortSize().width;
			if (dx < 0 && bounds.width + dx < vWidth) {
				int gap = vWidth - bounds.width;
				dx = Math.min(gap, 0);
			}
		}
		if (dy > 0)
			dy = 0;
		else {
			int vHeight = getScaledViewPortSize().height;
			if (dy < 0 && bounds.height + dy < vHeight) {
				int gap = vHeight - bounds.height;
				dy = Math.min(gap, 0);
			}
		}
		if (smoothScroll)
			moveHandler.smoothScroll(dx, dy);
		else {
			// Converts the target into the offset to scroll, e.g. -250 - (-200) = -50.
			dx = bounds.x - dx;
			dy = bounds.y - dy;
			if (dx != 0 || dy != 0)
				((ScaleableViewPort)parent).scroll(dx, dy, true);
		}
	}

	/**
	 * Calculates the size of the view port.
   	 *
	 * @return Approximate view port size
	 */
	public Dimension getScaledViewPortSize() {
		ScaleableViewPort vp = (ScaleableViewPort)parent;
		Dimension size = parent.bounds.getSize();
		// Showing scrollbars are subtracted before unscaling, e.g. 400x300 with a 10 px vertical
		// bar at scale 2 gives 195x150.
		if (vp.hori != null && vp.hori.isShowing())
			size.height -= vp.hori.thickness;
		if (vp.vert != null && vp.vert.isShowing())
			size.width -= vp.vert.thickness;
		return size.scale(1.0 / getScale());
	}
	
	/**
	 * Override this to handle mouse pressed
	 * 
	 * @param me MouseEvent
	 * @return whether handled
	 */
	protected boolean doMousePressed(MouseEvent me) {
		return false;
	}

	/*
	 * Hook to set the focus when the mouse is pressed.
	 */
	protected void doSetFocusOnMousePressed() {
	}

	/*
	 * Handles a mouse pressed event with a double click.
  	 *
	 * @param me The mouse event.
	 */
	protected boolean doMouseDoubleClicked(MouseEvent me) {
		return false;
	}

	/**
	 * Override this to handle mouse release
	 * 
	 * @param me MouseEvent
	 */
	protected void doMouseReleased(MouseEvent me) {
	}

	/**
	 * Override this to handle mouse wheel
	 * 
	 * @param me MouseWheelEvent
	 */
	protected void doMouseWheelRotated(MouseWheelEvent me) {
	}

	/**
	 * Should initiate a drag & drop operation.
	 * 
	 * @param me The mouse event.
	 */
	protected void initDND(MouseEvent me) {
	}

	/**
	 * Hook where a mouse scroll interaction is started.
	 *
	 * @param me MouseEvent
	 */
	protected void startSliding(MouseEvent me) {
	}

	/**
	 * Override this to apply a new scale.
	 * 
	 * @param scale The new scale value.
	 */
	protected void doSetScale(float scale) {
	}

	/**
	 * Handles a selection on basis of a mouse drag event.
	 * 
	 * @param me MouseEvent
	 */
	protected void doSelectionByMouseDrag(MouseEvent me) {
	}

	/**
	 * Override this to handle mouse move
	 * 
	 * @param me MouseEvent
	 */
	protected void doMouseMoved(MouseEvent me) {
	}

	
	/**
	 * Override this to handle mouse exit
	 * 
	 * @param me MouseEvent
	 */
	protected void doMouseExited(MouseEvent me) {
	}
	
	/**
	 * Reset the selection
	 */
	protected void resetSelection() {
	}

	/**
	 * Override this to handle mouse hover
	 * 
	 * @param me MouseEvent
	 */
	protected void doMouseHover(MouseEvent me) {
	}

	public void dispose() {
		// The movement handler is stopped before the figure itself is disposed.
		moveHandler.stop();
		super.dispose();
	}
}
