package de.evbenia.core.jobs;

import de.evbenia.core.logging.II18nMsg;

/**
 * A job run by the {@link ExecutionEngine}. It waits its {@link #delay} before it starts, then
 * runs {@link #execute()}.
 */
public abstract class Task implements Runnable {
	/** milliseconds to wait before the task starts; set by {@link ExecutionEngine#schedule} */
	public long delay;
	/** true if the task is monitored while it runs */
	public boolean longLasting;
	/** the message describing the task */
	public II18nMsg msg;

	/**
	 * Creates a task without message.
	 */
	public Task() {
	}

	/**
	 * Creates a task with a message.
	 *
	 * @param msg the message describing the task
	 * @param longLasting true if the task is monitored while it runs
	 */
	public Task(II18nMsg msg, boolean longLasting) {
		this.msg = msg;
		this.longLasting = longLasting;
	}

	/**
	 * Does the work of the task.
	 */
	public abstract void execute();

	/**
	 * Changes the message of the task, e.g. to report progress.
	 *
	 * @param msg the new message
	 */
	public void setMsg(II18nMsg msg) {
		this.msg = msg;
		ExecutionEngine.taskTextChanged(this);
	}

	@Override
	public void run() {
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// start now
			}
		}
		ExecutionEngine.taskStarted(this);
		try {
			execute();
		} catch (Throwable t) {
			ExecutionEngine.handleException(t);
		} finally {
			ExecutionEngine.taskFinished(this);
		}
	}
}
