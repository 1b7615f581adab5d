package de.evbenia.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;

/**
 * Background jobs of the {@link ExecutionEngine}.
 */
public class TestExecutionEngine {

	private static final long TIMEOUT = 5;

	/**
	 * Counts down when it has run and remembers when it started.
	 */
	private static class CountingTask extends Task {
		final CountDownLatch done = new CountDownLatch(1);
		volatile long startedAt;

		@Override
		public void execute() {
			startedAt = System.nanoTime();
			done.countDown();
		}
	}

	@After
	public void tearDown() {
		Notifier.removeListener(this);
	}

	/**
	 * Puts the data of each event of the given type into the given reference, on the firing
	 * thread, and opens the latch.
	 */
	private void listen(EventType type, final AtomicReference<Object> data, final CountDownLatch latch) {
		Notifier.addListener(new Listener(this, type, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				data.set(event.data);
				latch.countDown();
			}
		});
	}

	/**
	 * A task scheduled with a delay stays scheduled and starts only after the delay; join
	 * waits until it has run.
	 */
	@Test
	public void testScheduleWithDelayAndJoin() {
		CountingTask task = new CountingTask();
		long before = System.nanoTime();
		ExecutionEngine.schedule(task, 300);
		assertTrue(ExecutionEngine.isScheduled(task));
		ExecutionEngine.join(task);
		assertEquals(0, task.done.getCount());
		assertFalse(ExecutionEngine.isScheduled(task));
		assertTrue(task.startedAt - before >= TimeUnit.MILLISECONDS.toNanos(300));
	}

	/**
	 * An exception in execute() is logged as an internal error, and the engine goes on
	 * running tasks.
	 */
	@Test
	public void testExceptionDoesNotStopEngine() throws Exception {
		final IllegalStateException failure = new IllegalStateException("test failure");
		AtomicReference<Object> logged = new AtomicReference<Object>();
		listen(Logger.LOG_MESSAGE, logged, new CountDownLatch(1));
		Task failing = ExecutionEngine.execute(new Task() {
			@Override
			public void execute() {
				throw failure;
			}
		});
		ExecutionEngine.join(failing);
		Notifier.removeListener(this);
		Message message = (Message) logged.get();
		assertNotNull(message);
		assertEquals(Message.ERROR, message.severity);
		assertEquals("test failure", message.getChildren().get(0).key.getKey());

		CountingTask next = new CountingTask();
		ExecutionEngine.execute(next);
		assertTrue(next.done.await(TIMEOUT, TimeUnit.SECONDS));
	}

	/**
	 * While a long-lasting task runs, the monitor announces it with its msg, and a new msg
	 * is announced as a name change.
	 */
	@Test
	public void testLongLastingTaskIsAnnounced() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		Task task = new Task(new I18NWrapper("working"), true) {
			@Override
			public void execute() {
				try {
					release.await(TIMEOUT, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// end now
				}
			}
		};
		AtomicReference<Object> active = new AtomicReference<Object>();
		CountDownLatch activeSeen = new CountDownLatch(1);
		listen(ExecutionEngine.TASK_IS_ACTIVE, active, activeSeen);
		AtomicReference<Object> renamed = new AtomicReference<Object>();
		listen(ExecutionEngine.TASK_NAME_CHANGED, renamed, new CountDownLatch(1));

		ExecutionEngine.execute(task);
		assertTrue(activeSeen.await(TIMEOUT, TimeUnit.SECONDS));
		assertSame(task.msg, active.get());
		assertSame(task, ExecutionEngine.getActualTask());
		I18NWrapper page = new I18NWrapper("page 2");
		task.setMsg(page);
		assertSame(page, renamed.get());

		release.countDown();
		ExecutionEngine.join(task);
		assertFalse(ExecutionEngine.checkLongLastingTasks());
	}
}
