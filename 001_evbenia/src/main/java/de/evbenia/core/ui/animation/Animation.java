package de.evbenia.core.ui.animation;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;

/**
 * Helper class to perform timed animations via delayed task execution.
 */
public class Animation {

	/** Action to be performed. */
	private Action action;
	/** Time when started, in milliseconds. */
	private long start;
	/** Time of last execution. */
	private long lastTime;
	/** Current animation status: done/not done. */
	private boolean done = true;
	/** Current animation status: finished/not finished. */
	private boolean finished = true;
	
	/**
	 * Default task that implements the animation.
	 */
	private Task task = new Task() {
		// One execution runs the whole animation in a loop. A later start() while this loop is
		// running only resets the fields it reads.
		public void execute() {
			if (done && finished) {
				return;
			}
			do {
				long thisTime = System.currentTimeMillis();
				// Keeps at least 10 ms between steps.
				if (thisTime - lastTime < 10) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					thisTime = System.currentTimeMillis();
				}
				long factor = 0;
				if (thisTime - start > action.duration) {
					done = true;
				} else {
					// Duration 500 with 125 ms elapsed gives 1000 - 125*1000/500 = 750.
					factor = Math.max(1000 - (thisTime - start) * 1000 / action.duration, 0);
				}
				if (action.step(factor, Math.min(action.duration, thisTime - lastTime))
						&& !done) {
					thisTime = System.currentTimeMillis();
					// Sleeps whatever is left of the delay since the previous step. With delay 50
					// and 30 ms already used, it sleeps 20.
					long delta = action.delay - thisTime + lastTime;
					if (delta > 0) {
						try {
							Thread.sleep(delta);
						} catch (InterruptedException e) {
						}
					}
				} else {
					done = true;
				}
				lastTime = thisTime;
			} while (!done || !Animation.this.markFinished());
			// Cleared before the callback runs, so runs() is already false inside finished().
			action.finished();
		}
	};

	/**
	 * Starts this animation.
	 * @param action the {@link Action} to be performed
	 */
	public void start(Action action) {
		start(action, action.delay);
	}

	/**
	 * Starts this animation with a customized delay.
	 * @param action the {@link Action} to be performed
	 * @param delay the delay in milliseconds
	 */
	public void start(Action action, long delay) {
		this.action = action;
		// A zero duration would divide by zero in the step loop. It is handled synchronously here,
		// and no task is scheduled.
		if (action.duration == 0) {
			// perform all animation in a single final step
			action.step(0, 0);
			action.finished();
			return;
		}
		synchronized (this) {
			done = false;
			// The start time lies delay ms ahead, matching the scheduled run.
			start = System.currentTimeMillis() + delay;
			lastTime = start;
			// While a task is still looping, no second task is scheduled. The running loop picks up
			// the new action and start time.
			if (finished) {
				finished = false;
				ExecutionEngine.schedule(task, delay);
			}
		}
	}

	/**
	 * Marks the loop as finished unless a new start arrived in the meantime.
	 * @return whether the loop may end
	 */
	private synchronized boolean markFinished() {
		if (!done) {
			return false;
		}
		finished = true;
		return true;
	}

	/**
	 * Stops this animation.
	 */
	public void stop() {
		done = true;
	}
		
	/**
	 * Query if this animation is currently running.
	 * @return whether this animation is running
	 */
	public boolean runs() {
		return !finished;
	}
}
