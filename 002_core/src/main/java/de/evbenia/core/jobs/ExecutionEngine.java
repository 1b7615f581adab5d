/*
 * Runs Task objects on a shared thread pool and tracks each one in static lists. schedule records
 * the delay and submits the task. taskStarted moves it from scheduled to running. taskFinished
 * drops it and wakes any thread blocked in join on that task. Tasks flagged longLasting also go
 * into a separate list, watched by one daemon monitor thread that keeps announcing the newest such
 * task until the list is empty. All state is static, and the static methods never read the
 * singleton.
 */
package de.evbenia.core.jobs;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;

import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutionEngine {
	public static interface IExecutor {
		public void execute(Runnable task);
	}

	public static final long DEFAULT_DELAY = 100;

	public static final EventType TASK_IS_ACTIVE = new EventType();
	public static final EventType TASK_NAME_CHANGED = new EventType();
	public final static int MONITOR_STEPTIME = 500;
	private static ExecutionEngine singleton;

	static final synchronized ExecutionEngine getDefault() {
		if (singleton == null) {
			singleton = new ExecutionEngine();
		}
		return singleton;
	}

	public static boolean active = true;
	private static ThreadPoolExecutor executor = null;

	private static Vector<Task> scheduledTasks = new Vector<Task>();
	private static Vector<Task> runningTasks = new Vector<Task>();

	private static Vector<Task> longLastingTasks = new Vector<Task>();
	private static Thread monitor;

	private final static synchronized ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			// With no core threads and a SynchronousQueue, each task goes straight to a thread, up
			// to 1000 at once, and idle threads end after one second. A further task beyond 1000
			// is rejected by the pool's default policy.
			executor = new ThreadPoolExecutor(0, 1000, 1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		return executor;
	}

	public final static Task execute(Task task) {
		ExecutionEngine.schedule(task, 0L);
		return task;
	}

	public final static void schedule(Task task) {
		schedule(task, DEFAULT_DELAY);
	}

	public final static void schedule(Task task, long delay) {
		if (task == null) {
			return;
		}
		// The list entry is made before submission, so a start reported from the pool thread finds
		// the entry to remove.
		task.delay = delay;
		scheduledTasks.add(task);
		// When active is false, the task stays recorded as scheduled and nothing here submits it
		// later.
		if (active) {
			getExecutor().execute(task);
		}
	}

	public final static boolean isScheduled(Task task) {
		return scheduledTasks.contains(task);
	}

	public final static void join(Task task) {
		synchronized (task) {
			// Waits only while the task is still tracked. The wait ends on taskFinished's
			// notifyAll or on an interrupt, which is swallowed.
			if (scheduledTasks.contains(task) || runningTasks.contains(task)) {
				try {
					task.wait();
				} catch (InterruptedException e) {
					// finished or canceled
				}
			}
		}
	}

	public final static Task getActualTask() {
		try {
			return longLastingTasks.lastElement();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	public final static void injectImplementation(ExecutionEngine engine) {
		singleton = engine;
	}

	// ---------------------------------------
	// internal implementation
	// ---------------------------------------

	public final static void handleException(Throwable e) {
		Logger.logInternalError(ExecutionEngine.class, "Job finished with errors", e);
	}

	public final static void taskStarted(Task task) {
		synchronized (scheduledTasks) {
			runningTasks.add(task);
			scheduledTasks.remove(task);
		}
		if (task.longLasting) {
			startMonitor(task);
		}
	}

	public final static void taskFinished(Task task) {
		// Both lists are cleared before notifying, so a woken joiner no longer sees the task as
		// tracked.
		longLastingTasks.remove(task);
		runningTasks.remove(task);
		synchronized (task) {
			task.notifyAll();
		}
	}

	public static final void taskTextChanged(Task task) {
		if (longLastingTasks.contains(task)) {
			Notifier.notify(TASK_NAME_CHANGED, task.msg);
		}
	}

	public final static boolean checkLongLastingTasks() {
		if (active && longLastingTasks.size() > 0) {
			return true;
		}
		return false;
	}

	private final static void startMonitor(Task task) {
		synchronized (longLastingTasks) {
			if (!longLastingTasks.contains(task)) {
				longLastingTasks.add(task);
			}
			// At most one monitor runs. It clears this field under the same lock once the list is
			// empty, so a later long-lasting task starts a fresh one.
			if (monitor == null) {
				monitor = new Thread(new Runnable() {
					@Override
					public void run() {

						while (true) {
							int size = 0;
							synchronized (longLastingTasks) {
								size = longLastingTasks.size();
								if (size > 0) {
									// Every 500 ms, publishes the message of the most recently
									// added long-lasting task.
									Notifier.notify(TASK_IS_ACTIVE, longLastingTasks.lastElement().msg);
								} else {
									monitor = null;
								}
							}
							if (size == 0) {
								break;
							}
							try {
								Thread.sleep(MONITOR_STEPTIME);
							} catch (InterruptedException e) {
							} // retry
						}
					}
				}, "TaskMonitor");
				monitor.setDaemon(true);
				monitor.start();
			}
		}
	}

}
