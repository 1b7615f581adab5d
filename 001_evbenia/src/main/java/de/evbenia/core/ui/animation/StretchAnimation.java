package de.evbenia.core.ui.animation;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;

/**
 * Helper class to animate stretching popup figures
 * @see de.evbenia.core.ui.figures.popups.StretchingPopupFigure
 */
public class StretchAnimation extends Animation {

	/**
	 * Creates a new StretchAnimation for a StretchingPopupFigure clients.
	 * @param client the animation client to stretch. 
	 */
	public StretchAnimation(StretchingPopupFigure client) {
		this.client = client;
		animAction.delay = 20;
		animAction.duration = 250;
	}

	//***   ANIMATION STUFF   ****************************************************
	/**
	 * Sets the reference bounds and notifies waiting threads.
	 * @param refBounds bounds of the anchor component   
	 */
	public synchronized void setRefBounds(Rectangle refBounds) {
		// The anchor is the reference's right edge for direction 16 and its bottom edge for
		// direction 4. Otherwise it is the top-left corner.
		loc = refBounds.getLocation();
		if (direction == 16)
			loc.x += refBounds.width;
		if (direction == 4)
			loc.y += refBounds.height;
		notifyAll();
	}
	
	public Dimension getFullSize() {
		return new Dimension(width, height);
	}
	
	public Rectangle getFullBounds() {
		return getActualBounds(1);
	}
	
	public void setFullSize(Dimension size) {
		this.width = size.width;
		this.height = size.height;
	}
	
	public void setUpper(int upper) {
		// When the height is known, upper is capped at it. Height 200 and upper 300 give 200.
		if (height > 0 && height < upper)
			upper = height;
		this.upper = upper;
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public void setDuration(int duration) {
		animAction.duration = duration;
	}
	
	public void startAnimation(boolean open) {
		// Nothing happens before setRefBounds, and closing a popup that is not showing does
		// nothing.
		if (loc == null || !(open || client.isShowing()))
			return;
		if (runs() && animOpen == open)
			return;
		// Already in the requested state with no animation running, so it jumps straight to the
		// final bounds. A reversal restarts the timing from full extent.
		if (animOpen == open) { // fast end
			animAction.step(0, 0);
			animAction.finished();
		} else {
			animOpen = open;
			start(animAction);
		}
	}
	
	Action animAction = new Action() {

		public boolean step(long velocity, long timeSinceLastgetDelay) {
			client.erase();
			// The scale grows 0 to 1 when opening and shrinks 1 to 0 when closing. Velocity 250
			// while opening gives 0.75.
			double scale = animOpen ? (1000.0 - velocity) / 1000 : velocity / 1000.0;
			Rectangle bnds = getActualBounds(scale);
			client.fitIntoPane(bnds);
			client.setBounds(bnds);
			if (velocity != 0)
				return true;
			else
				return false;
		}

		public void finished() {
			if (animOpen) {
				client.fullyExpanded();
				client.revalidate();
				client.repaint();
			} else {
				client.hide();;
			}
		}
	};

	/**
	 * Query the actual widget bounds.
	 * @param scale current scaling factor
	 * @return current widget bounds
	 */
	private Rectangle getActualBounds(double scale) {
		if (loc == null)
			return new Rectangle();
		Rectangle bnds = new Rectangle(loc.x, loc.y, width, height);
		
		switch (direction) {
		case 4:
			bnds.height = (int) Math.floor(height * scale);
			break;
		case 1:
			// Grows upward from the anchor. With loc.y 300, height 200 and scale 0.5, this gives y
			// 200 and height 100.
			bnds.y = (int) Math.floor(loc.y - height * scale);
			bnds.height = (int) Math.floor(height * scale);
			break;
		case 16:
			bnds.width = (int) Math.floor(width * scale);
			break;
		case 8:
			bnds.x = (int) Math.floor(loc.x - width * scale);
			bnds.width = (int) Math.floor(width * scale);
			break;
		case 24:
			// The offset uses upper, while the size still uses the full width.
			bnds.x = (int) Math.floor(loc.x - upper * scale);
			bnds.width = (int) Math.floor(width * scale);
			break;
		case 5:
			bnds.y = (int) Math.floor(loc.y - upper * scale);
			bnds.height = (int) Math.floor(height * scale);
			break;
		}
		return bnds;
	}

	//***   INSTANCE VARS   ******************************************************
	
	/** Reference location. */
	public Point loc; 
	/** Maximum width of widget, in pixels. */
	public int width;
	/** Maximum height of widget, in pixels. */
	public int height;
	/** Alternative extent. */
	public int upper;
	/**
	 * Animation direction: 1 up, 4 down, 5 vertical using the alternative extent,
	 * 8 left, 16 right, 24 horizontal using the alternative extent.
	 */
	private int direction = 4;
	/** Current state; true if widget is expanding, false if it is collapsing. */
	public boolean animOpen;
	/** Client figure to animate. */
	private final StretchingPopupFigure client;	
}
