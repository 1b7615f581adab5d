/*
 * Shared constants for access control: role and group names as plain strings, plus event type
 * instances for user manager changes, checks and element access notifications.
 */
package de.evbenia.core.accessControl;

import de.evbenia.core.notification.EventType;

public interface IAccessControlEvents {
	/**
	 * The role and group names are plain strings, unlike the event constants below, which are
	 * objects.
	 */
	public static final String ADMINISTRATOR = "Administrator";
	public static final String IMPORT_MANAGER = "Import Manager";
	public static final String GUEST = "Guest";
	public static final String NOREAD_GROUP = "PROTECTED";

	/**
	 * Each EventType is a separate new instance, so events can be told apart by identity.
	 */
	public static final EventType CURRENTUSERMGR_STARTED = new EventType();
	public static final EventType USER_ROLE_CHANGED = new EventType();
	public static final EventType PROTECTED_RULE_ADDED = new EventType();
	public static final EventType LOGIN_MODE_CHANGED = new EventType();
	public static final EventType ROLE_DATA_CHANGED = new EventType();

	public static final EventType CHECK_NOT_ADMIN = new EventType();
	public static final EventType CHECK_CAN_BE_ADMIN = new EventType();
	public static final EventType CHECK_NOT_IMPORT_MANAGER = new EventType();
	public static final EventType CHECK_NOT_RESTRICTED_USER = new EventType();
	public static final EventType CHECK_FOR_MULTIPLE_USERS = new EventType();

	public static final EventType ABOUT_TO_SHOW_ELEMENT = new EventType();
	public static final EventType ABOUT_TO_SHOW_DATA_RECORDS = new EventType();
	public static final EventType ABOUT_TO_CREATE_ELEMENT = new EventType();
	public static final EventType ABOUT_TO_DELETE_ELEMENT = new EventType();


}
