package de.evbenia.core.ui.find;

import de.evbenia.core.notification.EventType;

import java.util.Set;

/**
 * Connector interface for all {@link FindHandler} able clients to handle the
 * activation and the user interaction with the {@link FindHandler}.
 */
public interface IFindTarget
{
	/**
	 * @return The activation event type to make sure, that the {@link FindHandler} is
	 * 			related to this {@link IFindTarget}.
	 */
	public EventType getActivationEvent();
	
	/**
	 * Every {@link IFindTarget} registers one {@link FindHandler} instance. But not
	 * all concerned {@link IFindTarget} shall be enabled to react to the find handler.
	 * Therefore this enabling event is tracked to switch on and off the {@link FindHandler}
	 * in general.
	 * 
	 * @return The event type, which defines if the client can query for {@link FindHandler}
	 * 		support. If null is returned, nothing is registered to that event.
	 */
	public EventType getEnablementEvent();
	
	/**
	 * The method is called when the client is activated through the event returned
	 * with {@link #getActivationEvent()}.
	 * 
	 * @return true, if the {@link FindHandler} could be activated.
	 */
	public boolean canEnableFindHandler();
	
	/**
	 * @return An {@link IFindController} if the client currently may enable the {@link FindHandler},
	 *  otherwise null is returned. A client, who does not track any enabling event, shall
	 *  ensure, that right the enabling conditions are checked.
	 */
	public IFindController getFindController();
	
	/**
	 * @return True, if the client is currently visible. If the client is a figure like
	 * component, it must be ensured that also all underlying figures are set as visible.
	 */
	public boolean isShowing();
	
	/**
	 * Returns the set of {@link EventType}s that the {@link FindHandler}
	 * subscribes for to keep its list consistent. If any of these event types is
	 * fired, {@link IFindController#recalculate()} is called.<br>
	 * If the method returns null, nothing is registered for the {@link FindHandler}.
	 * 
	 * @return The references set for this description.
	 */
	public Set<EventType> getChangedEvents();
	
	/**
	 * The client can adjust any filter, which might be active but has become
	 * obsolete. For more info, see the {@link FindHandler}.
	 * This event is only once hooked by the registering client.
	 * 
	 * @return The event, which launches {@link IFindController#adjustIndex()}. Return
	 *          null if there is no necessity to adjust the filter.
	 */
	public EventType getUpdateEvent();
	
}
