package de.evbenia.core.ui.viewport;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * ScrollbarFigure consisting of a <code>thumb</code>-component and two track components (left and right).
 *
 */
public class Scrollbar extends Figure {
	/** This event is fired when the value changes. */
	public final EventType VALUE_CHANGED = new EventType();
	
	/**
	 * Track figures are shrunk by this much across the bar on each side, so they paint thinner
	 * than the thumb.
	 */
	public static final int LINE_INSET = 4;
	public static int MIN_THUMB_EXTENT = 20;

	protected Figure left;
	protected Figure thumb;
	protected Figure right;
	protected Figure defltFigure;
	protected Figure leftStepper;
	protected Figure rightStepper;
	
	private IScrollbarListener client;
	private IScrollbarStepListener stepClient;
	private boolean horizontal;
	private double contentLength;
	private double visibleLength;
	
	/** Currently set value. */
	public double value = 50;
	/** Max value. */
	public double max;
	private boolean maxSet;
	/** Default value. */
	public double deflt = -1;
	/** Thickness of the <code>Scrollbar</code>. */
	public int thickness = 10;
	/** Start point of the last thumb drag. */
	protected Point start;

	/** Mouse listener of the left scroll component. */
	private MouseListener leftMouseListener;
	/** Mouse listener of the right scroll component. */
	private MouseListener rightMouseListener;
	/** Mouse listener of the thumb component. */
	private MouseListener thumbMouseListener;
	/** Mouse listener of the default component. */
	private MouseListener defltMouseListener;

	/**
	 * Initialize a <code>Scrollbar</code> without client.
	 * 
	 * @param horizontal Indicates whether to initialize a horizontally oriented
	 *            <code>Scrollbar</code>
	 */
	public Scrollbar(boolean horizontal) {
		this(null, horizontal);
	}

	/**
	 * Initialize with <code>IScrollbarListener</code> <code>client</code> and
	 * the scrollbar orientation.
	 * 
	 * @param client
	 *            The {@link IScrollbarListener} to be added
	 * @param horizontal Indicates whether to initialize a horizontally oriented
	 *            <code>Scrollbar</code>
	 */
	public Scrollbar(IScrollbarListener client, boolean horizontal) {
		this.client = client;
		this.horizontal = horizontal;
		// Figures must exist before hookListeners runs, since the listeners are attached to them.
		createFigures();
		hookListeners();
	}

	/** Initialize the sub-figures (left and right scroll-figures). */
	protected void createFigures() {
		add(left = new Figure() {
			protected void paintContent(Graphics g) {
				Rectangle bnds = bounds.getCopy();
				if (horizontal)
					bnds.shrink(0, LINE_INSET);
				else
					bnds.shrink(LINE_INSET, 0);
				g.setBackground(bgColor);
				g.fillRectangle(bnds);
			}
		});
		left.bgColor = new RGB(255, 0, 0);
		add(right = new Figure() {
			protected void paintContent(Graphics g) {
				Rectangle bnds = bounds.getCopy();
				if (horizontal)
					bnds.shrink(0, LINE_INSET);
				else
					bnds.shrink(LINE_INSET, 0);
				g.setBackground(bgColor);
				g.fillRectangle(bnds);
			}
		});
		right.bgColor = new RGB(0, 0, 255);
		// The default marker exists only without a client, so every later use checks defltFigure
		// for null.
		if (client == null) {
			add(defltFigure = new Figure());
			defltFigure.bgColor = new RGB(0, 255, 0);
			defltFigure.opaque = true;
		}
		add(thumb = new Figure());
		thumb.bgColor = new RGB(0, 0, 0);
		thumb.opaque = true;
		// Only the cross size is set here; the lengths along the bar come from layout.
		Dimension size = horizontal ? new Dimension(0, thickness) : new Dimension(thickness, 0);
		left.setSize(size);
		thumb.setSize(size);
		right.setSize(size);
		if (defltFigure != null)
			defltFigure.setSize(size);
	}

	/**
	 * Use image-figures in the <code>Scrollbar</code>-figure.
	 * 
	 * @param left {@link Figure} containing an image placed in the left part of
	 *            the <code>Scrollbar</code>-figure.
	 * @param thumb {@link Figure} containing an image placed in the middle part
	 *            of the <code>Scrollbar</code>-figure.
	 * @param right {@link Figure} containing an image placed in the right part
	 *            of the <code>Scrollbar</code>-figure.
	 */
	public void setImages(Figure left, Figure thumb, Figure right) {
		// Each replaced figure keeps its child index and takes over the old figure's mouse
		// listener.
		int pos = -1;
		if (thumb != null) {
			pos = children.indexOf(this.thumb);
			if (pos >= 0) {
				remove(this.thumb);
				this.thumb.removeMouseListener(thumbMouseListener);
			}
			this.thumb = thumb;
			add(pos, thumb);
			// Thickness follows the new thumb's cross size, and empty left or right parts are
			// sized to match it.
			thickness = horizontal ? thumb.bounds.height : thumb.bounds.width;
			thumb.addMouseListener(thumbMouseListener);
		}
		pos = children.indexOf(this.left);
		remove(this.left);
		this.left.removeMouseListener(leftMouseListener);
		if (left == null) {
			left = new Figure();
			left.setSize(thickness, thickness);
		}
		this.left = left;
		add(pos, left);
		left.addMouseListener(leftMouseListener);
		pos = children.indexOf(this.right);
		remove(this.right);
		this.right.removeMouseListener(rightMouseListener);
		if (right == null) {
			right = new Figure();
			right.setSize(thickness, thickness);
		}
		this.right = right;
		add(pos, right);
		right.addMouseListener(rightMouseListener);
	}

	/**
	 * Set default <code>Figure</code>.
	 * 
	 * @param fig The <code>Figure</code> to be used as default-image.
	 */
	public void setDefaultImage(Figure fig) {
		int pos = children.indexOf(defltFigure);
		if (defltFigure != null) {
			remove(defltFigure);
			defltFigure.removeMouseListener(defltMouseListener);
		}
		if (fig == null)
			fig = new Figure();
		defltFigure = fig;
		add(pos, fig);
		if (defltMouseListener != null)
			fig.addMouseListener(defltMouseListener);
	}

	/**
	 * Use sub-figures for the left and right stepper components of the
	 * <code>Scrollbar</code>-figure.
	 * 
	 * @param left Left stepper component.
	 * @param right Right stepper component.
	 */
	public void setStepperFigures(Figure left, Figure right) {
		// Step listeners are attached by whichever of setStepperFigures or setStepClient is called
		// second, so either order works.
		leftStepper = left;
		add(left);
		rightStepper = right;
		add(right);
		if (stepClient != null)
			hookStepListeners();
	}

	/**
	 * Set the <code>IScrollbarStepListener</code> as step-client.
	 * 
	 * @param stepClient {@link IScrollbarStepListener}
	 */
	public void setStepClient(IScrollbarStepListener stepClient) {
		this.stepClient = stepClient;
		if (leftStepper != null)
			hookStepListeners();
	}

	/**
	 * Set max value of the <code>Scrollbar</code>-figure.
	 * 
	 * @param max Max value.
	 */
	public void setMax(double max) {
		this.max = max;
		maxSet = true;
	}

	/**
	 * Layout function of the <code>Scrollbar</code>. Sets the layout of left,
	 * right and thumb figures.
	 */
	protected void layout() {
		if (!visible)
			return;
            
		int barLength = getBarLength();
		int thumbLength = getThumbExtend();

		if (client != null) {
			contentLength = client.getContentLength();
			visibleLength = client.getVisibleLength();
			// The thumb is scaled by the visible share of the content, e.g. bar 200, visible 100,
			// content 400 gives 50, but never less than MIN_THUMB_EXTENT.
			thumbLength = (int) (1d * barLength * visibleLength / contentLength);
			if (thumbLength < MIN_THUMB_EXTENT)
				thumbLength = MIN_THUMB_EXTENT;
		}
		// Max is recomputed on every layout; with a client and no setMax it tracks the hidden
		// content length.
		max = getMax();
		// On the first layout the default and the value both go to the middle of the range. With a
		// positive max this happens only once, because deflt is then no longer negative.
		if (deflt < 0)
			deflt = value = max / 2;

        int remainingFreeLength = barLength - thumbLength;
		// length of left button
		int lengthBeforeThumb = 0;

		if (client != null) {
			value = client.getValue();
        }
		// The thumb start is the value's share of the free length, e.g. free 150, value 150, max
		// 300 gives 75.
		lengthBeforeThumb = (int) Math.round(remainingFreeLength * value / max);

		// A negative start is pinned to 0 and the thumb shrinks by barLength / (barLength -
		// start), e.g. 200 / 250 = 0.8 turns 50 into 40.
		if (lengthBeforeThumb < 0) {
			double r = 1d * barLength / (barLength - lengthBeforeThumb);
			lengthBeforeThumb = 0;
			thumbLength = (int) Math.round(thumbLength * r);
		}
		// When the thumb would run past the end, start and thumb are scaled together, e.g. 180 +
		// 50 on a bar of 200 becomes 157 + 43.
		if (lengthBeforeThumb + thumbLength > barLength) {
			double r = 1d * barLength / (lengthBeforeThumb + thumbLength);
			lengthBeforeThumb = (int) Math.round(lengthBeforeThumb * r);
			thumbLength = (int) Math.round(thumbLength * r);
		}

        // place left button
		Rectangle bnds = left.bounds.getCopy();
		// Vertical bounds are transposed, so x and width always run along the bar, and transposed
		// back when set.
		if (!horizontal)
			bnds = bnds.transpose();
		int lWidth = leftStepper != null ? horizontal ? leftStepper.bounds.width : leftStepper.bounds.height : 0;
		if (leftStepper != null)
			bnds.x = lWidth;
		// Centers the part across the bar width.
		bnds.y = (getBarWidth() - bnds.height) / 2;
		bnds.width = lengthBeforeThumb;
		left.setBounds(horizontal ? bnds : bnds.transpose());

        // place thumb
		bnds = thumb.bounds.getCopy();
		if (!horizontal)
			bnds = bnds.transpose();
		bnds.x = lWidth + lengthBeforeThumb;
		bnds.y = (getBarWidth() - bnds.height) / 2;
		// Without a client the thumb keeps its own length, as returned by getThumbExtend.
		if (client != null)
			bnds.width = thumbLength;
		thumb.setBounds(horizontal ? bnds : bnds.transpose());

        // place right button
		bnds = right.bounds.getCopy();
		if (!horizontal)
			bnds = bnds.transpose();
		bnds.x = lWidth + lengthBeforeThumb + thumbLength;
		bnds.y = (getBarWidth() - bnds.height) / 2;
		bnds.width = barLength - lengthBeforeThumb - thumbLength;
		right.setBounds(horizontal ? bnds : bnds.transpose());

        // place default-part
		if (defltFigure != null) {
			bnds = defltFigure.bounds.getCopy();
			if (!horizontal)
				bnds = bnds.transpose();
			// The marker is centered on the default's share of the bar, e.g. bar 200, deflt 50,
			// max 100 and width 10 gives x = 95.
			int d = (int) (barLength * deflt / max - bnds.width / 2);
			bnds.x = d;
			bnds.height = thickness;
			defltFigure.setBounds(horizontal ? bnds : bnds.transpose());
		}

        // place stepper
		if (rightStepper != null)
			rightStepper.setLocation(horizontal ? right.bounds.getTopRight() : right.bounds.getBottomLeft());
	}

	/** Adjusts the visibility of the components. */
	public void adjustVisibility() {
		if (client != null) {
			contentLength = client.getContentLength();
			visibleLength = client.getVisibleLength();
		}
		// A max of 0 or less, e.g. content that fits the view, hides the bar.
		setVisible(getMax() > 0);
	}

	public boolean mouseListenersEnabled() {
		return false;
	}

	/** Handle left, right and thumb components as mouse-client. */
	private void hookListeners() {
		left.addMouseListener(leftMouseListener = new MouseListener() {
			public void mousePressed(MouseEvent me) {
				Point loc = me.getLocation();
				if (leftStepper != null)
					loc.translate(-leftStepper.bounds.width, -leftStepper.bounds.height);
				setPosition(horizontal ? loc.x : loc.y);
				me.consume();
			}
		});
		right.addMouseListener(rightMouseListener = new MouseListener() {
			public void mousePressed(MouseEvent me) {
				Point loc = me.getLocation();
				if (leftStepper != null)
					loc.translate(-leftStepper.bounds.width, -leftStepper.bounds.height);
				setPosition(horizontal ? loc.x : loc.y);
				me.consume();
			}
		});
		thumb.addMouseListener(thumbMouseListener = new MouseListener() {
			public void mousePressed(MouseEvent me) {
				start = me.getLocation();
				me.consume();
			}

			public void mouseDragged(MouseEvent me) {
				if (start == null)
					return;
				Point loc = me.getLocation();
				if (client != null) {
					// The pixel drag is turned into content units, e.g. 10 px with content 400 and
					// visible 100 gives 40. Start only moves when scroll moved, so a blocked drag
					// is measured from the last accepted point.
					Dimension diff = loc.getDifference(start);
					double delta = horizontal ? diff.width : diff.height;
					delta = delta * contentLength / visibleLength;
					if (scroll(delta))
						start = loc;
					revalidateLocal();
				} else {
					int pos = horizontal ? loc.x : loc.y;
					// Without a client, drag positions outside the bar are ignored.
					if (pos < 0 || pos > getBarLength())
						return;
					setPosition(pos);
				}
			}

			public void mouseReleased(MouseEvent me) {
				me.consume();
			}
		});
		if (defltFigure != null) {
			defltFigure.addMouseListener(defltMouseListener = new MouseListener() {
				public void mousePressed(MouseEvent me) {
					me.consume();
					if (deflt >= 0) {
						// Turns the default value back into a bar position, e.g. deflt 50, bar
						// 200, max 100 gives pos 100.
						setPosition((int) (1d * deflt * getBarLength() / getMax()));
						adjustVisibility();
					}
				}
			});
		}
	}

	/** Handle stepper components. */
	private void hookStepListeners() {
		leftStepper.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				step(false);
				revalidate();
			}
		});
		rightStepper.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				step(true);
				revalidate();
			}
		});
	}

	/**
	 * Calculate the <code>value</code> based on the given height/width.
	 * 
	 * @param pos y/x position on the top 0
	 */
	private void setPosition(int pos) {
		if (max <= 0)
			max = getMax();
		int b = getBarLength();
		// Maps a bar position to a value, e.g. pos 100, bar 200, max 300 gives 150.
		setValue(max * pos / b);
	}

	/**
	 * Set the <code>value</code> of the <code>Scrollbar</code>-figure.
	 * 
	 * @param value Value.
	 */
	public void setValue(double value) {
		if (max <= 0)
			max = getMax();
		// Out-of-range values are dropped without changing the value or firing VALUE_CHANGED.
		if (value < 0 || value > max)
			return;
		this.value = value;
		if (client != null)
			client.setPosition(value);
		// Layout runs again before VALUE_CHANGED fires, so listeners see the new thumb position.
		invalidateTree();
		validate();
		Notifier.notify(VALUE_CHANGED);
	}

	/**
	 * Indicate whether the <code>Scrollbar</code>-figure can scroll.
	 * 
	 * @param delta Scroll delta.
	 * @return <code>True</code> (visible and the value is in the valid range)
	 *         else <code>False</code>
	 */
	public boolean canScroll(int delta) {
		// A zero delta never scrolls.
		if (visible && ((delta < 0 && value > 0) || (delta > 0 && value < max)))
			return true;
		return false;
	}

	/**
	 * Depending on <code>IScrollbarListener</code>-handler the
	 * <code>Scrollbar</code>-figure can scroll.
	 * 
	 * @param delta The scroll delta.
	 * @return <code>True</code> if the <code>IScrollbarListener</code> handler
	 *         of the <code>Scrollbar</code>-figure allows the scrolling else
	 *         <code>False</code>.
	 */
	public boolean scroll(double delta) {
		if (client == null)
			return false;
		if (delta == 0)
			return false;
		// The value is read back from the client before the delta is clamped toward 0 and max,
		// e.g. value 280, max 300 and a large forward delta scrolls only 20.
		value = client.getValue();
		double after = value + client.adaptDelta(delta);
		if (value <= 0 && delta < 0)
			delta = -value;
		else if (value > max) {
			if (delta > 0)
				delta = 0;
		} else if (after > max)
			delta = max - value;
		else if (after < 0)
			delta = -value;
		// When nothing is left to scroll, no event fires and false is returned.
		if (delta != 0) {
			client.scroll(delta);
			Notifier.notify(VALUE_CHANGED);
			revalidate();
			return true;
		}
		return false;
	}

	/**
	 * Call <code>step</code> of <code>IScrollbarStepListener</code>.
	 * 
	 * @param positive steps to the right by <code>True</code> else left.
	 */
	private void step(boolean positive) {
		if (stepClient != null) {
			stepClient.step(positive);
		}
	}

	/** @return height (horizontal) or width (not horizontal) */
	private int getBarWidth() {
		return horizontal ? bounds.height : bounds.width;
	}

	/** @return width (horizontal) or height (not horizontal), without the steppers */
	private int getBarLength() {
		int width = horizontal ? bounds.width : bounds.height;
		// Steppers are subtracted from the length; setStepperFigures sets both steppers together,
		// so rightStepper is set whenever leftStepper is.
		if (horizontal && leftStepper != null)
			width -= leftStepper.bounds.width + rightStepper.bounds.width;
		if (!horizontal && leftStepper != null)
			width -= leftStepper.bounds.height + rightStepper.bounds.height;
		return width;
	}

	/** @return extend of the thumb */
	private int getThumbExtend() {
		if (client == null && thumb != null)
			return horizontal ? thumb.bounds.width : thumb.bounds.height;
		return MIN_THUMB_EXTENT;
	}

	/**
	 * set the thumb extent relative to bar length between 0.0 and 1.0
	 * 
	 * @param len
	 */
	public void setThumbExtend(double len) {
		// The fraction applies to the whole bar bounds, e.g. 0.25 of 200 gives 50. With a client,
		// layout overrides it.
		if (horizontal)
			thumb.bounds.width = (int) (len * bounds.width);
		else
			thumb.bounds.height = (int) (len * bounds.height);
	}

	/**
	 * @return Max value (the hidden content length if a client is set and no max
	 *         was set, else the set max or 100)
	 */
	private double getMax() {
		if (client != null && !maxSet) {
			// Hidden length is content minus visible, rounded, e.g. 400 - 100 = 300. It is 0 or
			// less when everything fits.
			return (int) Math.round(contentLength - visibleLength);
		}
		return max > 0 ? max : 100;
	}
}
