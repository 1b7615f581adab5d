package de.evbenia.core.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import de.evbenia.core.license.RestartException;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;

/**
 * Messages through the {@link Logger} and message trees built from exceptions.
 */
public class TestLogger {

	/** the messages the listener received */
	private final List<Message> received = new ArrayList<Message>();
	/** the listener's answers */
	private boolean answer = true, rememberToggle;

	/**
	 * Answers each message on the logging thread, as the dialogs do.
	 */
	private void listen() {
		Notifier.addListener(new Listener(this, Logger.LOG_MESSAGE, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				received.add((Message) event.data);
				event.doit = answer;
				event.rememberToggle = rememberToggle;
			}
		});
	}

	@After
	public void tearDown() {
		Notifier.removeListener(this);
	}

	/**
	 * A LOG_MESSAGE listener receives the messages with their severities.
	 */
	@Test
	public void testListenerReceivesSeverities() {
		listen();
		Logger.showMessage(new I18NWrapper("info"));
		Logger.logError(this, new I18NWrapper("error"));
		Logger.showError(this, new I18NWrapper("shown"), new IOException("disk"));
		Logger.showMessage(new I18NWrapper("info with exception"), new IOException("disk"));
		Logger.showRestart(new RestartException(new I18NWrapper("restart")));
		assertEquals(5, received.size());
		assertEquals(Message.INFO, received.get(0).severity);
		assertEquals("info", received.get(0).key.getKey());
		assertEquals(Message.ERROR, received.get(1).severity);
		assertSame(this, received.get(1).thrower);
		assertEquals(Message.SHOW_ERROR, received.get(2).severity);
		assertEquals(Message.INFO, received.get(3).severity);
		assertEquals(Message.RESTART, received.get(4).severity);
		assertEquals("restart", received.get(4).key.getKey());
	}

	/**
	 * A confirm message returns the listener's answer.
	 */
	@Test
	public void testConfirmReturnsAnswer() {
		listen();
		answer = false;
		assertFalse(Logger.logMessage(Message.createConfirmMessage(new I18NWrapper("delete?"))));
		answer = true;
		assertTrue(Logger.logMessage(Message.createConfirmMessage(new I18NWrapper("delete?"))));
		assertEquals(Message.CONFIRM, received.get(0).severity);
	}

	/**
	 * A message with toggle starts with the memorizer's state and has it remember the
	 * toggle only when the listener asks for it.
	 */
	@Test
	public void testMessageWithToggle() {
		final int[] remembered = new int[1];
		IToggleStateMemorizer memorizer = new IToggleStateMemorizer() {
			public boolean getToggleState() {
				return true;
			}

			public void rememberToggleState() {
				remembered[0]++;
			}
		};
		listen();
		Logger.showMessageWithToggle(new I18NWrapper("hint"), memorizer);
		assertTrue(received.get(0).toggle);
		assertEquals(0, remembered[0]);
		rememberToggle = true;
		Logger.showMessageWithToggle(new I18NWrapper("hint"), memorizer);
		assertEquals(1, remembered[0]);
	}

	/**
	 * An exception's cause chain becomes nested child messages, and the problems of a
	 * CompositeProblemException are taken over as they are.
	 */
	@Test
	public void testMessageTreesFromExceptions() {
		Message message = Message.createErrorMessage(this, new I18NWrapper("load"), false,
				new IOException("disk", new IllegalStateException()));
		assertEquals(Message.ERROR, message.severity);
		Message disk = message.getChildren().get(0);
		assertEquals("disk", disk.key.getKey());
		Message cause = disk.getChildren().get(0);
		assertEquals("IllegalStateException", cause.key.getKey());
		assertEquals(2, cause.getLevel());

		CompositeProblemException composite = new CompositeProblemException(this, new I18NWrapper("inner"), true, null);
		Message outer = Message.createErrorMessage(this, new I18NWrapper("outer"), false, composite);
		assertSame(composite.getProblems(), outer.getChildren().get(0));
		listen();
		Logger.logError(composite);
		assertSame(composite.getProblems(), received.get(0));
		assertEquals(Message.SHOW_ERROR, received.get(0).severity);
	}
}
