/*
 * Declares the event types of a view explorer as constants. Interface fields are implicitly
 * public, static and final, so each name holds one EventType object that is created once when the
 * interface is initialized and is shared by all code using it.
 */
package de.evbenia.core.explorer;

import de.evbenia.core.notification.EventType;

public interface IViewExplorerEvents {

	EventType ABOUT_TO_SHOW_VIEW = new EventType();
	EventType ABOUT_TO_EDIT_VIEW = new EventType();
	EventType ABOUT_TO_DELETE_VIEW = new EventType();
	EventType CHECK_ALL_PERSONAL_VIEW = new EventType();
	EventType CHECK_PERSONAL_VIEW = new EventType();
	EventType MODIFIED = new EventType();
	EventType UPDATED = new EventType();
	EventType EXCHANGED = new EventType();
	EventType GET_OPEN_COMMAND = new EventType();
	EventType CONFIG_CREATED = new EventType();
	EventType SHOW_NEW_CONFIG = new EventType();
	EventType CONFIG_CREATE_UNDONE = new EventType();
	EventType CONFIG_DELETED = new EventType();
	EventType CONFIG_DELETE_UNDONE = new EventType();
	EventType GET_PERSONAL_USER_ID = new EventType();

}
