/*
 * Records, when each event type is built, a label for the calling code taken from the current
 * thread's stack trace; toString appends that label.
 */
package de.evbenia.core.notification;

import de.evbenia.core.utils.FileUtil;

/**
 * Every type records the location (class and line) where it was 
 * created (createdBy).
 */
public class EventType {

	public final String createdBy;

	public EventType() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Index 2 typically skips getStackTrace and this constructor; the loop then moves outward
		// while the label still starts with EventType, and the default's leading space ends the
		// loop if getExtension throws on the first frame.
		int i = 2;
		String creatorName = " EventType(unknown creator)";
		do {
			StackTraceElement creator = trace[i++];
			try {
				creatorName = FileUtil.getExtension(creator.getClassName()) 
					+ "(" + creator.getLineNumber() + ")";
			} catch (Exception e) {}
		} while (creatorName.startsWith("EventType"));
		createdBy = creatorName;
	}

	public String toString() {
		return super.toString() + " created in " + createdBy;
	}

}
