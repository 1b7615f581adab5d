/*
 * Test helper that fires TEST_EVENT through Notifier, with or without data; sendDelayedEvent
 * pauses 10 ms after firing, so repeated calls are spread out over time.
 */
package de.evbenia.core.notification;

public class EventFireClass {
	public final static EventType TEST_EVENT  = new EventType();
	public final static EventType TEST_EVENT2 = new EventType();

	public void sendEvent() {
		Notifier.notify(TEST_EVENT);
	}

	public void sendEvent(Object data) {
		Notifier.notify(TEST_EVENT, data);
	}

	public void sendDelayedEvent() {
		Notifier.notify(TEST_EVENT);
		try { Thread.sleep(10); } catch (InterruptedException e) {}
	}
}
