package de.evbenia.core.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import de.evbenia.core.activities.ActivityContext;

/**
 * Command dispatch, key bindings, triggers and queued commands of the
 * {@link CommandDistributor}. Every test uses command types of its own, as the distributor is
 * shared by the JVM, and removes its handlers by owner at the end.
 */
public class TestCommandDistributor {

	private static final long TIMEOUT = 5;

	/**
	 * Records the primary element of every context it is run with.
	 */
	private class Recorder extends CommandHandler {
		final List<Object> seen = Collections.synchronizedList(new ArrayList<Object>());
		final CountDownLatch latch;
		Thread thread;

		Recorder(CommandType command, boolean enabled, int expected) {
			super(TestCommandDistributor.this, command, enabled);
			latch = new CountDownLatch(expected);
		}

		@Override
		public void execute(ActivityContext ctx) {
			thread = Thread.currentThread();
			seen.add(ctx.primaryElement);
			latch.countDown();
		}
	}

	/**
	 * Remembers the last states the distributor set.
	 */
	private static class Trigger implements ICommandTrigger {
		final CommandType command;
		Boolean enabled, selected;

		Trigger(CommandType command) {
			this.command = command;
		}

		public CommandType getCommand() {
			return command;
		}

		public void setSelectionState(boolean on) {
			selected = on;
		}

		public void setEnableState(boolean on) {
			enabled = on;
		}
	}

	@After
	public void tearDown() {
		CommandDistributor.removeHandler(this);
	}

	/**
	 * A key bound to a command leads to its handlers; an enabled sameThread handler runs on
	 * the caller, another as a task, and a disabled one not at all.
	 */
	@Test
	public void testKeyToHandlers() throws Exception {
		CommandType command = new CommandType("test key");
		CommandDistributor.addKeyBinding("CTRL SHFT X", command);
		Recorder inline = new Recorder(command, true, 1);
		inline.sameThread = true;
		Recorder task = new Recorder(command, true, 1);
		Recorder disabled = new Recorder(command, false, 1);
		disabled.sameThread = true;
		CommandDistributor.addHandler(inline);
		CommandDistributor.addHandler(task);
		CommandDistributor.addHandler(disabled);

		CommandDistributor.handleCommand(CommandDistributor.getCommandForKey("CTRL SHFT X"), new ActivityContext("ctx"));

		assertEquals(Collections.singletonList("ctx"), inline.seen);
		assertSame(Thread.currentThread(), inline.thread);
		assertTrue(task.latch.await(TIMEOUT, TimeUnit.SECONDS));
		assertFalse(Thread.currentThread() == task.thread);
		assertTrue(disabled.seen.isEmpty());
		assertNull(CommandDistributor.getCommandForKey("CTRL SHFT Y"));
	}

	/**
	 * Triggers follow the combined enable state of the handlers, disabling clears their
	 * selection, and the last removed handler leaves the command without handlers.
	 */
	@Test
	public void testTriggersAndHandlerState() {
		CommandType command = new CommandType("test trigger");
		Trigger trigger = new Trigger(command);
		CommandDistributor.addTrigger(trigger);
		assertEquals(Boolean.FALSE, trigger.enabled);
		assertFalse(CommandDistributor.hasHandlers(command));

		Recorder first = new Recorder(command, true, 1);
		Recorder second = new Recorder(command, true, 1);
		CommandDistributor.addHandler(first);
		CommandDistributor.addHandler(second);
		assertTrue(CommandDistributor.hasHandlers(command));
		assertEquals(Boolean.TRUE, trigger.enabled);
		CommandDistributor.toggleTrigger(command, true);
		assertEquals(Boolean.TRUE, trigger.selected);

		first.setEnabled(false);
		assertEquals(Boolean.TRUE, trigger.enabled);
		assertEquals(Boolean.FALSE, trigger.selected);
		CommandDistributor.enableHandler(command, false);
		assertFalse(CommandDistributor.isEnabled(command));
		assertEquals(Boolean.FALSE, trigger.enabled);
		CommandDistributor.enableHandler(command, true);
		assertEquals(Boolean.TRUE, trigger.enabled);

		CommandDistributor.removeHandler((CommandHandler) first);
		CommandDistributor.removeHandler((CommandHandler) second);
		assertFalse(CommandDistributor.hasHandlers(command));
		assertEquals(Boolean.FALSE, trigger.enabled);
		CommandDistributor.removeTrigger(trigger);
	}

	/**
	 * Removing the handlers by their owner disables the triggers once none is left.
	 */
	@Test
	public void testRemoveByOwnerDisablesTriggers() {
		CommandType command = new CommandType("test remove by owner");
		Trigger trigger = new Trigger(command);
		CommandDistributor.addTrigger(trigger);
		CommandDistributor.addHandler(new Recorder(command, true, 1));
		CommandDistributor.addHandler(new Recorder(command, true, 1));
		CommandDistributor.removeHandler(this);
		assertEquals(Boolean.FALSE, trigger.enabled);
		CommandDistributor.removeTrigger(trigger);
	}

	/**
	 * Queued commands run one after another in the order they were queued.
	 */
	@Test
	public void testQueuedCommandsInOrder() throws Exception {
		CommandType command = new CommandType("test queue");
		Recorder handler = new Recorder(command, true, 5);
		CommandDistributor.addHandler(handler);
		for (int i = 1; i <= 5; i++) {
			CommandDistributor.handleCommand(command, new ActivityContext(i), true);
		}
		assertTrue(handler.latch.await(TIMEOUT, TimeUnit.SECONDS));
		assertEquals(List.of(1, 2, 3, 4, 5), handler.seen);
	}

	/**
	 * A queued command that no handler takes, or whose handler fails, is reported, and the
	 * queue goes on with the commands after it.
	 */
	@Test
	public void testQueueGoesOnAfterFailures() throws Exception {
		CommandType failing = new CommandType("test queue failing");
		CommandDistributor.addHandler(new CommandHandler(this, failing, true) {
			@Override
			public void execute(ActivityContext ctx) {
				throw new IllegalStateException("test failure");
			}
		});
		CommandType handled = new CommandType("test queue handled");
		Recorder handler = new Recorder(handled, true, 1);
		CommandDistributor.addHandler(handler);
		CommandDistributor.handleCommand(new CommandType("test queue unhandled"), new ActivityContext(null), true);
		CommandDistributor.handleCommand(failing, new ActivityContext(null), true);
		CommandDistributor.handleCommand(handled, new ActivityContext("after"), true);
		assertTrue(handler.latch.await(TIMEOUT, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList("after"), handler.seen);
	}
}
