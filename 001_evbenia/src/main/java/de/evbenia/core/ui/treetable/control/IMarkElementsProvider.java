package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.notification.EventType;

/**
 * Supplies the event type sent for the mark elements action.
 */
public interface IMarkElementsProvider {
	
	/**
	 * @return Event type for the mark elements action.
	 */
	EventType getEventForMarkAction();
	
}
