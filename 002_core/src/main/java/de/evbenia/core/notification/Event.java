package de.evbenia.core.notification;

/**
 * An event sent through the {@link Notifier}. Same-thread listeners may answer through
 * {@link #data}, veto through {@link #doit} and ask to remember a toggle through
 * {@link #rememberToggle}.
 */
public class Event {
	/** the type of this event */
	public final EventType type;
	/** the data sent with the event, or an answer of a listener */
	public Object data;
	/** true unless a listener vetoed */
	public boolean doit = true;
	/** true if a listener asked to remember the state of a toggle */
	public boolean rememberToggle;

	/**
	 * Creates an event of the given type.
	 *
	 * @param type the type of the event
	 */
	public Event(EventType type) {
		this.type = type;
	}
}
