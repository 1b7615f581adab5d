package de.evbenia.core.ui.animation;

/**
 * A timed action.
 */
public abstract class Action {
	
	/** Default delay to trigger the next step of an action, in milliseconds.  */
	public static final long DEFAULT_DELAY = 50;
	/** Default duration of an entire action, in milliseconds.  */
	public static final long DEFAULT_DURATION = 500;
	
	/** The delay to trigger the next step, in milliseconds.  */
	public long delay = DEFAULT_DELAY;
	/** The duration of an entire action, in milliseconds.  */
	public long duration = DEFAULT_DURATION;
	
	/**
	 * Creates an action.
	 */
	public Action() {}

	/**
	 * Creates an action with a given delay and default duration.
	 * @param delay the delay
	 */
	public Action(long delay) {
		// Only the delay changes; duration keeps DEFAULT_DURATION of 500 ms. Animation counts
		// velocity down from 1000 toward 0 and calls finished once, even when step returned false.
		this.delay = delay;
	}
	
	/**
	 * Executes a single step.
	 * @param velocity percentage (0-1000) of the action duration remaining
	 * @param timeSinceLastStart time in milliseconds since last call
	 * @return true to continue, false to skip all subsequent steps 
	 */
	abstract public boolean step(long velocity, long timeSinceLastStart);

	/**
	 * Method to be called when action has finished.
	 */
	public void finished() {}
}
