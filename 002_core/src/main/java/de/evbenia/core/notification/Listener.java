/*
 * Base for event callbacks: each listener ties an owner object to one event type and carries
 * delivery settings (delay, one-time, same-thread) that Notifier reads to decide how handleEvent
 * is called.
 */
package de.evbenia.core.notification;

public abstract class Listener {

	public static final long DEFAULT_DELAY = 100;
	
	public final static int NONE      = 0;
	public final static int DIRECT    = 1 << 0;
	public final static int ONETIME   = 1 << 1;
	public final static int SAME_THREAD = 1 << 2;
	
	public EventType type;
	public final Object owner;
	public long delay = DEFAULT_DELAY;
	public boolean oneTime;
	public boolean sameThread;
	
	public Listener(Object owner, EventType type) {
		this.owner = owner;
		this.type = type;
	}

	/**
	 * The style is applied first and the given delay afterwards, so an explicit delay replaces the
	 * 0 that DIRECT sets.
	 */
	public Listener(Object owner, EventType type, int style, long delay) {
		this(owner, type, style);
		this.delay = delay;
	}

	/**
	 * Style bits are combined with |, for example DIRECT | ONETIME gives delay 0 and oneTime true.
	 */
	public Listener(Object owner, EventType type, int style) {
		this(owner, type);
		if(style != NONE) {
			if((style & DIRECT) > 0) delay = 0;
			oneTime = (style & ONETIME) > 0;  // fire only once
			sameThread = (style & SAME_THREAD) > 0; // execute in caller's thread
		}
	}

	public abstract void handleEvent(Notifier.Notification event);
	
	/**
	 * Trims Object.toString, for example "a.b.EventListenerClass$1@1f" becomes
	 * "EventListenerClass$1"; getOwner does the same on owner, which must not be null.
	 */
	public String getName() {
		String name = super.toString();
		int pos = name.lastIndexOf(".");
		if(pos >= 0) name = name.substring(pos+1);
		pos = name.indexOf("@");
		if(pos >= 0) name = name.substring(0, pos);
		return name;
	}
	
	public String getOwner() {
		String name = owner.toString();
		int pos = name.lastIndexOf(".");
		if(pos >= 0) name = name.substring(pos+1);
		pos = name.indexOf("@");
		if(pos >= 0) name = name.substring(0, pos);
		return name;
	}


	public String toString() {
		return "Listener " + getName() + "(owner:" + getOwner() + ")";
	}
}
