package de.evbenia.core.ui.animation;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;

/**
 * Helper class to animate completion of expanding figures, e.g. panes.
 */
public class ExpandAnimation extends Animation {
	
	/**
	 * Creates a new ExpandAnimation for a client figure to expand.
	 * @param client the animation client to expand / fit with a pane.
	 */
	public ExpandAnimation(IAnimatedFigure client) {
		// Steps every 20 ms over a total of 250 ms.
		this.client = client;
		animAction.delay = 20;
		animAction.duration = 250;
	}

	//***   ANIMATION STUFF   ****************************************************
	
	/**
	 * Sets final bounds and starts animation.
	 * @param bnds the final bounds
	 */
	public void setEndBndsAndRun(Rectangle bnds) {
		synchronized (this) {
			// Stored as an offset from the start location (the client's current location when not
			// running). A client at (100,50) with a
			// target at (120,80) gives an x,y offset of (20,30). Width and height stay absolute.
			endBnds = bnds.getTranslated((running ? startBnds : client.getBounds()).getLocation().negate());
		}
		// While running, only endBnds changes, and the next step uses it.
		if (!running)
			startAnimation();
	}
	
	/**
	 * Starts animation with the client's current bounds as start bounds.
	 */
	public void startAnimation() {
		startAnimation(null);
	}
	
	/**
	 * Starts animation with given bounds as start bounds.
	 * @param startBnds start bounds, may be null
	 */
	public void startAnimation(Rectangle startBnds) {
		running = true;
		if (startBnds == null) {
			this.startBnds = client.getBounds().getCopy();
		} else {
			this.startBnds = startBnds;
			client.setBounds(startBnds);
		}
		start(animAction);
	}
	
	/**
	 * The animation's action.
	 */
	Action animAction = new Action() {
		
		public boolean step(long velocity,  long timeSinceLastgetDelay) {
			// Velocity 750 gives a scale of 0.25. Position moves a quarter of the offset, and size
			// moves a quarter of the way to the end size.
			double scale = (1000.0 - velocity) / 1000;
			Rectangle bnds = new Rectangle();
			bnds.x = (int) Math.floor(startBnds.x + endBnds.x * scale);
			bnds.y = (int) Math.floor(startBnds.y + endBnds.y * scale);
			bnds.width = (int) Math.ceil(startBnds.width + (endBnds.width - startBnds.width) * scale);
			bnds.height = (int) Math.ceil(startBnds.height + (endBnds.height - startBnds.height) * scale);
			client.fitIntoPane(bnds);
			synchronized (ExpandAnimation.this) {
				client.setBounds(bnds);
			}
			((Figure) client).revalidateLocal();
			// Velocity 0 is the last step.
			if (velocity != 0)
				return true;
			else
				return false;
		}
	
		public void finished() {
			synchronized (ExpandAnimation.this) {
				// Recomputed exactly from endBnds, so rounding in the steps cannot leave the
				// figure off its target.
				Rectangle bnds = endBnds.getTranslated(startBnds.getLocation());
				client.fitIntoPane(bnds);
				client.setBounds(bnds);
				client.fullyExpanded();
				running = false;
			}
			client.revalidateAndPaint();
		}
	};
		
	//***   INSTANCE VARS   ******************************************************
	
	/** Start bounds. */
	public Rectangle startBnds; 
	/** End bounds. */
	public Rectangle endBnds;
	/** Client figure to animate. */
	private final IAnimatedFigure client;
	/** Flag whether animation is running */	
	public boolean running;
}
