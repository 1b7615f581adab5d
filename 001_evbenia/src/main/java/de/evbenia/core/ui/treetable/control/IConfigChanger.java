/*
 * Declares one method through which implementers supply an EventType.
 */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.notification.EventType;

public interface IConfigChanger {
	EventType getColumnChangedEventType();
}
