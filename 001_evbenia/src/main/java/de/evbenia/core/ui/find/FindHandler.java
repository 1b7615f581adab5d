package de.evbenia.core.ui.find;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.utils.MapOfSets;

import java.util.Set;

/**
 * {@link CommandHandler} that activates the {@link FindDialog}.
 */
public class FindHandler extends CommandHandler
{

	/** The {@link CommandType} implemented by this class. */
	public static final CommandType COMMAND = new CommandType("find");

	/** Singleton pattern: */
	private static FindHandler singleton;

	/**
	 * Gives you the default {@link FindHandler}. The method is the only way to
	 * access this singleton object.
	 * 
	 * @return The default {@link FindHandler}, which must have been created
	 *         before.
	 */
	public static synchronized FindHandler getDefault()
	{
		// No lazy creation: the constructor must have run before this is called.
		if (singleton != null)
		{
			return singleton;
		}
		throw new de.evbenia.core.utils.InternalError(
				"try to get the FindHandler before it was created");
	}

	/**
	 * Use the {@link FindDialog} and the {@link FindHandler} to search and
	 * filter information in any client. The client is activated through the
	 * notification framework. <br>
	 * The class infrastructure matches the singleton pattern.
	 * 
	 * 
	 * @param obj
	 *            The owner of this handler. Only one {@link FindHandler} may be
	 *            created in the application.
	 */
	public FindHandler(Object obj)
	{
		super(obj, COMMAND);
		// A second instance throws, but only after super has already run.
		if (singleton != null)
		{
			throw new de.evbenia.core.utils.InternalError(
					"try to create more than one FindHandler instances in one VM");
		} else
		{
			singleton = this;
		}
		sameThread = true;
	}

	/**
	 * Contains the available clients, which are fulfilling the
	 * {@link IFindTarget} interface.
	 */
	private MapOfSets<Listener, IFindTarget> clientListeners = new MapOfSets<Listener, IFindTarget>();

	/** Points to the active finding client. */
	private IFindTarget activeClient;

	/**
	 * In this dialog the client specific searchings are handled. For more info
	 * see {@link FindDialog}
	 */
	private FindDialog findDialog;

	/**
	 * Registers a client for this {@link FindHandler}. The listeners for the
	 * notification events fired by the client are hooked, which handle the
	 * activation of this {@link FindHandler}.
	 * 
	 * @param client
	 *            The new client to handle.
	 */
	public void registerClient(IFindTarget client)
	{
		hookClientListeners(client);
	}

	/**
	 * Method to query for the {@link FindHandler} is activated for the
	 * specified client.
	 * 
	 * @param target
	 *            The potential active client.
	 * @return True, if the target is the active find target and the find dialog
	 *         is shown.
	 */
	public boolean isActive(IFindTarget target)
	{
		// The target is compared by reference. A null target matches while no client is active.
		if (activeClient == target && findDialog != null
				&& findDialog.isVisible())
		{
			return true;
		}
		return false;
	}

	/**
	 * Executes the find dialog action. For more info about the execution of the
	 * handler, see the superclass.
	 * 
	 * @param ctx
	 * @see CommandHandler#execute(ActivityContext)
	 */
	@Override
	@SuppressWarnings("exports")
	public void execute(ActivityContext ctx)
	{
		// Without an active client, the command neither creates nor opens the dialog.
		if (activeClient == null)
		{
			return;
		}
		// The dialog is reused, so its text, direction and case setting survive across executions.
		if (findDialog == null)
		{
			findDialog = new FindDialog();
		}
		try
		{
			// If opening fails, setClient is skipped and the problem is only logged.
			WindowsManager.getDefault().openDialog(findDialog);
			findDialog.setClient(activeClient);
		} catch (CompositeProblemException e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * The event types, for which this handler must be activated, are hooked.
	 * For any type a single listener and several links to the corresponding
	 * clients are required.
	 * 
	 * @param client
	 *            The corresponding client.
	 */
	private synchronized void hookClientListeners(IFindTarget client)
	{
		// There is one listener per event type, shared by all clients. The map records which
		// clients depend on it, so it can be removed when the last one unregisters.
		Set<Listener> listeners = clientListeners.keySet();
		EventType ev = client.getActivationEvent();
		if (ev != null)
		{
			Listener le = null;
			for (Listener l : listeners)
			{
				if (l.type == ev)
				{
					le = l;
					break;
				}
			}
			if (le == null)
			{
				// The handler acts on the client carried in the event data, not on the client that
				// created the listener. Such a client becomes active only if it has a controller
				// and is showing.
				Notifier.addListener(le = new Listener(client, ev, Listener.SAME_THREAD)
				{
					@Override
					public synchronized void handleEvent(Notifier.Notification event)
					{
						if (event.data instanceof IFindTarget)
						{
							IFindTarget client = (IFindTarget) event.data;
							if (client.getFindController() != null && client.isShowing())
							{
								activeClient = client;
								FindHandler.this.setEnabled(client.canEnableFindHandler());
								if (findDialog != null && findDialog.isVisible())
								{
									// A hidden dialog is not updated here. It receives the active
									// client on the next execute.
									findDialog.setClient(client);
								}
							}
						}
					}
				});
			}
			clientListeners.addElement(le, client);
		}
		ev = client.getEnablementEvent();
		if (ev != null)
		{
			Listener le = null;
			for (Listener l : listeners)
			{
				if (l.type == ev)
				{
					le = l;
					break;
				}
			}
			if (le == null)
			{
				Notifier.addListener(le = new Listener(client, ev, Listener.SAME_THREAD)
				{
					@Override
					public void handleEvent(Notifier.Notification event)
					{
						// The data must be a Boolean. While opened is true, the handler is
						// disabled and a visible dialog is closed.
						boolean opened = (Boolean) event.data;
						FindHandler.this.setEnabled(!opened);
						if (opened && findDialog != null
								&& findDialog.isVisible())
						{
							findDialog.close();
						}
					}
				});
			}
			clientListeners.addElement(le, client);
		}
		ev = client.getUpdateEvent();
		if (ev != null)
		{
			Listener le = null;
			for (Listener l : listeners)
			{
				if (l.type == ev)
				{
					le = l;
					break;
				}
			}
			if (le == null)
			{
				Notifier.addListener(le = new Listener(client, ev)
				{
					@Override
					public void handleEvent(Notifier.Notification event)
					{
						if (activeClient != null && findDialog != null
								&& findDialog.isVisible())
						{
							activeClient.getFindController().adjustIndex();
						}
					}
				});
			}
			clientListeners.addElement(le, client);
		}
		Set<EventType> evs = client.getChangedEvents();
		// A null set ends registration after the three single events have been hooked.
		if (evs == null)
		{
			return;
		}
		for (EventType evt : evs)
		{
			Listener le = null;
			for (Listener l : listeners)
			{
				if (l.type == evt)
				{
					le = l;
					break;
				}
			}
			if (le == null)
			{
				Notifier.addListener(le = new Listener(client, evt)
				{
					@Override
					public void handleEvent(Notifier.Notification event)
					{
						// The local copy keeps the null check and the call on the same client,
						// even if activeClient changes in between.
						IFindTarget client = activeClient;
						if (client != null && findDialog != null
								&& findDialog.isVisible())
						{
							client.getFindController().recalculate();
						}
					}
				});
			}
			clientListeners.addElement(le, client);
		}
	}

	/**
	 * The {@link FindHandler} loses its client. All listeners related to this
	 * client are removed, is there no other client listening on the same
	 * events. And the {@link FindHandler} is deactivated if necessary.
	 * 
	 * @see #deactivateClient(IFindTarget)
	 * @param client
	 *            The to the {@link FindHandler} registered client.
	 */
	public void unregisterClient(IFindTarget client)
	{
		// remove all listeners, otherwise we get memory losses!
		removeEvents(client);
		// Listeners are removed first, so no event can reactivate the client while it is being
		// deactivated.
		deactivateClient(client);
	}

	/**
	 * In the first time, the events bound to the client are determined. In the
	 * second step check, if any other client is registered for the events. If
	 * so the client is removed from the holding list. Otherwise there are no
	 * other clients listening for this event and the listener is removed from
	 * the map and also from the Notifier framework.
	 * 
	 * @param client
	 *            The to unregister client.
	 */
	private synchronized void removeEvents(IFindTarget client)
	{
		for (Listener l : clientListeners.getContainingListKeys(client))
		{
			Set<IFindTarget> list = clientListeners.getList(l);
			list.remove(client);
			// The notifier listener is removed only when no client depends on it any more.
			if (list.isEmpty())
			{
				clientListeners.remove(l);
				Notifier.removeListener(l);
			}
		}
	}

	/**
	 * If the given client is the active client, it is no longer the active
	 * client afterwards. Thus all related entries are removed.
	 * 
	 * @param client
	 *            The to deactivate client.
	 */
	public void deactivateClient(IFindTarget client)
	{
		if (activeClient == client)
		{
			setEnabled(false);
			activeClient = null;
			if (findDialog != null)
			{
				// The dialog stays open but shows the cover and ignores input until a client is
				// set again.
				findDialog.setClient(null);
			}
		}
	}

}
