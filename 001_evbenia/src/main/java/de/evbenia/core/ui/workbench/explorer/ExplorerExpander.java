/*
 * Provides a narrow strip at the explorer's edge that toggles it between expanded and collapsed,
 * and resizes it while expanded. Dragging the background strip changes the width. While collapsed,
 * a release or hover on the strip opens the explorer temporarily and sets collapseOnNextSelect, so
 * the pane's hide closes it again. expandCollapse flips the state, remembers the width before
 * collapsing and starts an animation that scales the explorer width using lastExpandWidth. The
 * running flag ignores further toggles until the animation's finished resets it, and layout hides
 * the button during animation or a temporary open.
 */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/** 
 *
 * Toggle button to switch explorer view.
 * 
 */
public class ExplorerExpander extends Figure implements IImageNames {

	private final ExplorerPane explorer;

	/**
	 * Image indexes 0, 1 and 2 are the normal, hovered and pressed states used by the listeners
	 * below.
	 */
	private SwitchableImageFigure expander = new SwitchableImageFigure("explorer_expander_normal","explorer_expander_focused","explorer_expander_pressed");

	/**
	 * Index 0 is shown while expanded, 1 while collapsed.
	 */
	private SwitchableImageFigure bg = new SwitchableImageFigure("explorer_expander_bg","explorer_view_right_border");

	/** Is explorer currently expanded? */
	public boolean expanded = true;

	/**
	 * Zero until the first drag or collapse, in which case getFullExpandWidth falls back to the
	 * current explorer width.
	 */
	private int lastExpandWidth;

	/** Collapse explorer as soon as selection is made? */
	public boolean collapseOnNextSelect;

	/** Current mouse position in drag. */
	protected Point start;

	/**
	 * A drag is applied only if the resulting width exceeds this.
	 */
	private static final int MIN_WIDTH = 40;

	/**
	 * Creates new expander.
	 * @param explorer pane holding the expander
	 */
	public ExplorerExpander (ExplorerPane explorer) {
		this.explorer = explorer;
		add(bg);
		add(expander);
		hookListeners();
	}

	/**
	 * Total width of explorer when fully expanded.
	 * @return width
	 */
	public int getFullExpandWidth () {
		return lastExpandWidth > 0 ? lastExpandWidth : explorer.bounds.width;
	}

	protected void layout () {	
		if (!animation.runs() && !collapseOnNextSelect) {
			if (expanded) {
				bg.setActiveImage(0);
			}
			else {
				bg.setActiveImage(1);
			}
			expander.setVisible(true);
			Rectangle vBnds = explorer.bounds;
			Dimension size = vBnds.getSize();
			size.width = expander.bounds.width;
			// Centres the button vertically: for an explorer 400 high and a button 60 high, y is
			// 170.
			expander.setLocation(new Point(0,(vBnds.height - expander.bounds.height)/2));
			bg.setSize(size);
		}
		else {
			expander.setVisible(false);
		}
	}

	public Dimension getPreferredSize (int wHint, int hHint) {		
		Dimension size = expander.bounds.getSize();
		// The extra pixel matches the animation's minimum width of button width plus one.
		size.width++;
		return size;
	}

	private void hookListeners () {
		expander.addMouseListener(new MouseListener() {
			public void mousePressed (MouseEvent me) {
				expander.setActiveImage(2);
			}
			public void mouseReleased (MouseEvent me) {
				expander.setActiveImage(1);
				expandCollapse();
			}
			public void mouseEntered (MouseEvent me) {
				expander.setActiveImage(1);
			}
			public void mouseExited (MouseEvent me) {
				expander.setActiveImage(0);
			}
		});
		bg.addMouseListener(new MouseListener() {
			public void mousePressed (MouseEvent me) {
				if (expanded) {
					start = me.getLocation();
					// The start point is kept in parent coordinates because this strip moves with
					// the explorer edge while resizing, so local coordinates would shift under the
					// mouse.
					translateToParent(start);
					me.consume();
				}
			}
			public void mouseReleased (MouseEvent me) {
				if (!expanded) {
					collapseOnNextSelect = true;
					expandCollapse();
				}
			}
			public void mouseEntered (MouseEvent me) {
				setCursor(Cursor.SIZEW);
			}
			public void mouseDragged (MouseEvent me) {
				if (start == null || !expanded)
					return;
				Point loc = me.getLocation();
				translateToParent(loc);
				// Dragging from x 300 to 320 adds 20 to the width; start then moves to the new
				// point, so each delta is incremental.
				Dimension delta = loc.getDifference(start);
				Dimension size = explorer.bounds.getSize();
				size.width += delta.width;
				// If the width is rejected, start stays put and the next delta is measured from
				// the last accepted point.
				if (size.width > MIN_WIDTH) {
					explorer.setSize(size);
					lastExpandWidth = size.width;
					start = loc;
					explorer.revalidate();
				}
			}
			public void mouseExited (MouseEvent me) {
				// Leaving the strip ends any drag in progress.
				start = null;
				setCursor(null);
			}
			public void mouseHover (MouseEvent me) {
				if (!expanded) {
					collapseOnNextSelect = true;
					expandCollapse();
				}
			}
		});
	}

	private boolean running;

	/**
	 * Expand or collapse explorer with fancy animation.
	 */
	public void expandCollapse () {
		// Toggles are ignored until the running animation's finished clears this flag.
		if (running)
			return;
		running = true;
		expanded = !expanded;
		// The width is saved before collapsing so the opening animation returns to it.
		if (!expanded)
			lastExpandWidth = explorer.bounds.width;
		startAnimation(expanded);
	}

	private Animation animation = new Animation();

	Dimension size;

	public boolean animOpen;

	/**
	 * Start open/close animation.
	 * @param open   open?
	 */
	public void startAnimation (boolean open) {
		size = explorer.bounds.getSize();
		animOpen = open;
		// Only opening resets the delay; closing keeps whatever delay the action already has.
		if (open)
			animAction.delay = 0;
		animAction.duration = 300;
		animation.start(animAction);
	}

	Action animAction = new Action() {
		public boolean step (long velocity, long elapsed) {
			// With lastExpandWidth 250 and velocity 400, opening gives scale 0.6 (150 px) and
			// closing gives 0.4 (100 px).
			double scale = animOpen ? ((double)1000-velocity)/1000 : (double)velocity/1000;
			// The floor keeps the button visible when fully collapsed.
			size.width = Math.max((int)(lastExpandWidth*scale),expander.bounds.width+1);
			explorer.setSize(size); 
			revalidate();
            // Stepping continues until velocity reaches zero.
            if (velocity != 0)
                return true;
            return false;
        }
		public void finished () {
			// After opening, the table is relaid out for its full width; after closing, the
			// temporary-open state ends.
			if (animOpen) {
				explorer.getMainFigure().revalidate();
			}
			else {
				collapseOnNextSelect = false;
			}
			running = false;
			revalidate();
			explorer.repaint();
		}
	};

}
