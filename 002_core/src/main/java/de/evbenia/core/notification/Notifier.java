/*
 * Keeps one process-wide registry of listeners per event type and delivers fired events to them.
 * Every static method works on the shared instance from getDefault. notify builds an Event and
 * takes a snapshot of that type's listeners. For each listener it either calls handleEvent on the
 * caller's thread and merges the answer into the event, hands the call to ExecutionEngine at once,
 * or schedules it after the listener's delay. Pending delayed calls stay in cache, so events fired
 * in the meantime join them instead of queuing another call.
 */
package de.evbenia.core.notification;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.utils.MapOfLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Notifier {

	private static Notifier singleton;
	
	private final MapOfLists<EventType, Listener> listeners = new MapOfLists<EventType, Listener>();
	/**
	 * Holds the pending delayed Notification for each listener, from scheduling until its execute
	 * starts.
	 */
	private final Map<Listener, Notification> cache = Collections.synchronizedMap(new HashMap<Listener, Notification>());
	
	private static synchronized Notifier getDefault() {
		if (singleton == null) {
			singleton = new Notifier();
		}
		return singleton;
	}
	
	public static void injectImplementation(Notifier singleton) {
		Notifier.singleton = singleton;
	}

	
	/**
	 * Removing first moves an already registered listener to the front instead of adding it twice,
	 * so it is notified first.
	 */
	public synchronized static void addAsFirstListener(Listener listener) {
		if(listener == null) return;
		List<Listener> tListeners = getDefault().listeners.getList(listener.type);
		synchronized (tListeners) {
			tListeners.remove(listener);
			tListeners.add(0, listener);
		}
	}

	public synchronized static void addListener(Listener listener) {
		if(listener == null) return;
		List<Listener> tListeners = getDefault().listeners.getList(listener.type);
		synchronized (tListeners) {
			// A repeated registration is ignored; Listener keeps Object equality, so only the
			// identical instance counts as a duplicate.
			if(! tListeners.contains(listener)) tListeners.add(listener);
		}
	}

	/**
	 * Delivers a fresh event to this listener alone; the returned event carries the listener's
	 * answer only when it ran on this thread.
	 */
	public static Event addAndRunListener(Listener listener, Object data) {
		addListener(listener);
		Event event = new Event(listener.type);
		event.data = data;
		getDefault().notifyListener(listener, event);
		return event;
	}

	
	/**
	 * Removes, for every type, the owner's listeners and also any null or owner-less ones, and
	 * drops a type whose list becomes empty; a ConcurrentModificationException restarts the whole
	 * scan.
	 */
	public static void removeListener(final Object owner) {
		try {
			MapOfLists<EventType, Listener> map = getDefault().listeners;
			for(Iterator<EventType> keyIt = map.keySet().iterator(); keyIt.hasNext(); ) {
				EventType type = keyIt.next();
				// for each event type remove all listeners belonging to owner
				List<Listener> listeners = map.getElements(type);
				if (listeners != null) {
					synchronized (listeners) {
						for(Iterator<Listener> it = listeners.iterator(); it.hasNext();) {
							Listener listener = it.next();
							if(listener == null) {
								it.remove();
							} else if(listener.owner == null) {
								it.remove();
							} else if(listener.owner.equals(owner)) {
								it.remove();
							}
						}
						if(listeners.isEmpty()) 
							keyIt.remove();
					}
				}
			}
		} catch(ConcurrentModificationException e) {
			removeListener(owner);
		}
	}

	public synchronized static void removeListener(Listener listener) {
		if(listener == null) return;
		List<Listener> list = getDefault().listeners.getElements(listener.type);
		if (list != null) {
			synchronized (list) {
				list.remove(listener);
			}
		}
	}

	public synchronized static void removeListener(EventType type) {
		if(type == null) return;
		getDefault().listeners.remove(type);
	}

	public synchronized static void removeAllListeners() {
		getDefault().listeners.clear();
		getDefault().cache.clear();
	}

	/**
	 * A copy lets delivery loop while listeners are added or removed, including the removal of
	 * one-time listeners inside that same loop.
	 */
	private Listener[] getListeners(EventType type) {
		List<Listener> list = listeners.getElements(type);
		if (list == null) {
			return new Listener[] {};
		} else {
			return list.toArray(new Listener[] {});
		}
	}

	public static boolean hasListeners() {
		return ! getDefault().listeners.isEmpty();
	}

	public static boolean hasListeners(EventType type) {
		return getDefault().listeners.containsKey(type);
	}

	//----- notifying listeners ----------------------
	
	public static Event notify(EventType type) {
		return notify(type, (Object) null);
	}

	public static Event notify(EventType type, Object data) {
		Event event = new Event(type);
		event.data = data;
		notify(event);
		return event;
	}

	public static void notify(Event event) {
		getDefault().notifyInternal(event);
	}
	
	private void notifyInternal(Event event) {
		for (Listener listener : getListeners(event.type)) {
			if (listener != null) {
				// listener may be notified only once
				if (listener.oneTime) {
					synchronized (listener) {
						removeListener(listener);
					}
				}
				notifyListener(listener, event);
			}
		}
	}

	private void notifyListener(Listener listener, Event event) {
		if(listener == null) return;
		Notification command = new Notification(listener, event);
		try {
			// --- same thread  --------------------------------------
			if(listener.sameThread) {
				listener.handleEvent(command);
				command.event.data = command.data;
				command.event.doit &= command.doit;
				// ATTENTION: event.doit may have been set already to false
				command.event.rememberToggle |= command.rememberToggle;
				return;
			} 
			
			// --- immediate direct execution ------------------------
			if(listener.delay == 0) {
				ExecutionEngine.execute(command);
				return;
			} 
			
			// --- delayed execution with caching --------------------
			synchronized (listener) {
				Notification candidate = cache.get(listener);
				if(candidate == null) {
					cache.put(listener, command);
				} else {
					candidate.add(event);
					if(ExecutionEngine.isScheduled(candidate)) {
						return; // just wait to run command
					} else {
						cache.put(listener, command);
					}
				}
			}
			ExecutionEngine.schedule(command, listener.delay);
		} catch(Throwable e) {
			Logger.logInternalError(this, "Problem during execution of a notification: "
					+ "listener: " + listener + "; event: " + event.type, e);
		}
	}
	
	
	/**
	 * Task delivering an event to a listener. Delayed notifications 
	 * collect the data of further events fired before they run.
	 */
	public class Notification extends Task {
		final Listener listener;
		public final Event event;
		public final EventType type;
		public Object data;
		private List<Object> moreData;
		public boolean doit = true;
		public boolean rememberToggle;

		public Notification(Listener listener, Event event) {
			this.listener = listener;
			this.event = event;
			type = event.type;
			data = event.data;
		}

		/**
		 * Null data and data already present (by equals) are skipped; the first extra also copies
		 * the initial data in, so notify(t) followed by notify(t, "x") gives [null, "x"].
		 */
		public void add(Event event) {
			if(event.data == null) {
				return;
			} else if(moreData == null) {
				moreData = new ArrayList<Object>();
				moreData.add(data);
			} if(! moreData.contains(event.data)) {
				moreData.add(event.data);
			}
		}

		public Object getLastData() {
			if(moreData == null) 
				return data;
			else
				return moreData.get(moreData.size()-1);
		}

		public boolean hasMoreData() {
			if(moreData != null) 
				return true;
			else 
				return false;
		}

		public List<Object> getAllData() {
			List<Object> list = new ArrayList<Object>();
			if(moreData != null) {
				for(Object element : moreData) list.add(element);
			} else {
				if(data != null) list.add(data);
			}
			return list;
		}
		
		/**
		 * The cache entry is removed first, so an event arriving while handleEvent runs starts a
		 * new delayed notification instead of joining this one; doit is merged only into the event
		 * that created this notification.
		 */
		public void execute() {
			synchronized(listener) {
				cache.remove(listener);
			}
			listener.handleEvent(this);
			event.doit &= doit;
		}
	}

	public static List<Listener> getListenersForTest(EventType type) {
		return getDefault().listeners.getList(type);
	}
	
	/**
	 * Prints, for each type, its listener count and createdBy, then each listener's name and
	 * owner, and finally the total.
	 */
	public static void printAllListeners() {
		MapOfLists<EventType, Listener> map  = getDefault().listeners;
		List<Listener> list;
		int total = 0;
		for(EventType type : map.keySet()) {
			list = map.getElements(type);
			System.out.println(list.size() + "\t" + type.createdBy);
			for(Listener listener : list) {
				System.out.println("\t\t" + listener.getName() + "\t" + listener.getOwner());
			}
			total += list.size();
		}
		System.out.println(total + " total listeners ----------------------------------");
	}

	
}
