package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.notification.EventType;

/**
 * This interface complements the {@link IViewArea} interface
 * for those views that need some particular input for their
 * actual opening. They should also provide a configuration view
 * that shows them.
 * <p>
 * Example : view for extensions, where the extension name itself
 * is not used to identify a view instance
 *
 */
public interface IConfigurableViewArea {
	
	/**
	 * The access control key is posted with
	 * {@link #VIEW_ACTIVATED} and {@link #VIEW_CLOSED}
	 * to prevent unneccessary notifications
	 */
	Object getAccessControlKey();
	
	/**
	 * Notified right after the a view has been opened for the
	 * first time, or it was not closed before. It is always
	 * abled to accept objects.
	 * The event data is the {@link IViewArea}, user access
	 * control via {@link #getAccessControlKey()}
	 */
	EventType VIEW_ACTIVATED = new EventType();
	
	/**
	 * Notified right before the view will be closed.
	 * The event data is the {@link IViewArea}, user access
	 * control via {@link #getAccessControlKey()}
	 */
	EventType VIEW_CLOSED = new EventType();

	/**
	 * Because some underlying mechanisms are so general, that they cannot determine
	 * whether a method is implemented, this method can determine it.
	 * @return {@code true}, if {@link #showConfig(boolean, boolean)} can be called
	 */
	boolean canShowConfig();
	
	/**
	 * Tells whether a configuration page is shown.
	 */
	boolean isShowingConfig();
	
	/**
	 * @param forceCreate - whether the config page is to be created
	 * @param activate - whether the config page is to be activated
	 * @return {@code true}, if the config page could be shown
	 */
	boolean showConfig(boolean forceCreate, boolean activate);
}
