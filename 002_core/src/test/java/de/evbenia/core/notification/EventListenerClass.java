/*
 * Test helper that builds TEST_EVENT listeners owned by this instance; each counts its calls in
 * directEventCount and keeps the last Notification. They differ only in style: the default 100 ms
 * delay, DIRECT or ONETIME.
 */
package de.evbenia.core.notification;

public class EventListenerClass {

	public int directEventCount;
	public Notifier.Notification lastEvent;

	public Listener createDelayingListener() {
		return new Listener(this, EventFireClass.TEST_EVENT) {
			public void handleEvent(Notifier.Notification event) {
				directEventCount++;
				lastEvent = event;
			}
		};
	}

	public Listener createDirectListener() {
		return new Listener(this, EventFireClass.TEST_EVENT, Listener.DIRECT) {
			public void handleEvent(Notifier.Notification event) {
				directEventCount++;
				lastEvent = event;
			}
		};
	}

	public Listener createOneTimeListener() {
		return new Listener(this, EventFireClass.TEST_EVENT, Listener.ONETIME) {
			public void handleEvent(Notifier.Notification event) {
				directEventCount++;
				lastEvent = event;
			}
		};
	}
}
