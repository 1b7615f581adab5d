/*
 * Holds menu elements either directly, in a lazily created ThreadsafeList, or indirectly through
 * an IActivityProvider that supplies them on demand. When a provider is set, emptiness, element
 * lookups and the reference element come from it instead of from the local list. The methods that
 * change the list synchronize on the container. dispose walks the local list to unregister
 * commands and to dispose nested containers.
 */
package de.evbenia.core.activities;

import de.evbenia.core.commands.ICommandProvider;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.Collections;
import java.util.List;

public class MenuElementContainer {
	
	/**
	 * Starts true; only getElements() changes it, and only when a provider is set, copying the
	 * provider container's flag, or false when that container is null.
	 */
	public boolean hasCommonPrototype = true ;
	public IActivityProvider activityProvider ;
	private ThreadsafeList<MenuElement> elements ;
	
	/**
	 * Index into getElements() used by getRefElement; the default -1 and any out-of-range value
	 * yield null.
	 */
	public int refIndex = -1 ;
	
	public MenuElementContainer() {
		
	}
	
	public MenuElementContainer( IActivityProvider activityProvider ) {
		this.activityProvider = activityProvider ;
	}
	
	public boolean isEmpty() {
		// With a provider, emptiness is delegated to hasEntries(null), which is true unless the
		// provider overrides it.
		if( activityProvider != null ) {
			// the provider is asked without an application context
			return !activityProvider.hasEntries(null);
		} else {
			if( elements == null || elements.isEmpty() ) {
				return true ;
			} else {
				return false ;
			}
		}
	}
	
	public boolean hasMultipleElements() {
		if( activityProvider != null ) {
			// Unknown in lazy context.
			return false ;
		} else if( elements != null && elements.size() > 1 ) {
			return true ;
		}
		return false ;
	}
	
	public MenuElementContainer getElements( ActivityContext ctx ) {
		return activityProvider != null ? activityProvider.getEntries(ctx) : this ;
	}

	/**
	 * Return the elements of the container. If an activity provider is set, its
	 * entries are fetched without context and hasCommonPrototype is updated
	 * from them.
	 * 
	 * @return the elements matching the context of the container
	 */
	public MenuElement[] getElements() {
		if( activityProvider != null ) {
			MenuElementContainer x = activityProvider.getEntries(null);
			hasCommonPrototype = x != null && x.hasCommonPrototype ;
			// This recurses into the provider's container, so a chain of providers is followed; a
			// null container yields null, not an empty array.
			return x != null ? x.getElements() : null ;
		} else {
			synchronized(this) {
				// With no list yet, the empty array itself is returned, so callers get length 0
				// rather than null.
				MenuElement[] array = new MenuElement[0] ;
				return elements != null ? elements.toArray(array) : array ;
			}
		}
	}
	
	public Object getRefElement() {
		if( activityProvider != null ) {
			return null ;
		} else {
			MenuElement[] list = getElements();
			return  refIndex >= 0 && refIndex < list.length 
					? list[refIndex] 
					: null ;
		}
	}

	public synchronized void addElement( MenuElement entry ) {
		if( entry != null ) {
			getInternalList().add(entry);
		}
	}
	
	public synchronized void addElement( int idx, MenuElement entry ) {
		if( entry != null ) {
			getInternalList().add(idx,entry);
		}
	}
	
	public synchronized void replaceElement( int idx, MenuElement entry ) {
		if( entry != null ) {
			getInternalList().set(idx,entry);
		}
	}
	
	public synchronized void addAll( MenuElement[] others) {
		List<MenuElement> list = getInternalList();
		for( MenuElement entry : others ) {
			if( entry != null ) {
				list.add(entry);
			}
		}
	}
	
	public synchronized void addAll( List<? extends MenuElement> others) {
		List<MenuElement> list = getInternalList();
		for( MenuElement entry : others ) {
			if( entry != null ) {
				list.add(entry);
			}
		}
	}
	
	public synchronized void addAll( MenuElementContainer cont) {
		addAll(cont.getInternalList());
	}
	
	public synchronized MenuElement pop() {
		if( elements != null && !elements.isEmpty() ) {
			return elements.remove(0);
		} else {
			return null ;
		}
	}
	
	public int indexOf( MenuElement element) {
		try {
			// Any exception, including a null list before the first add, is swallowed and reported
			// as -1.
			return elements.indexOf(element);
		} catch ( Exception e ) {
			// no action necessary
		}
		return -1 ;
	}
	
	public synchronized void clear() {
		if( elements != null ) {
			elements.clear();
		}
		// The list is already empty here, so dispose only reaches the provider, and only if it is
		// an ICommandProvider.
		dispose();
	}
	
	public void dispose() {
		if( activityProvider instanceof ICommandProvider ) {
			((ICommandProvider)activityProvider).dispose();
		}
		
		if( elements != null ) {
			for( MenuElement element : elements ) {
				// Commands are disposed directly, which also disposes their sub-activities; plain
				// activities only have their non-empty sub-activity containers disposed.
				if( element instanceof Command ) {
					((Command)element).dispose();
				} else if( element instanceof Activity ) {
					if( ((Activity) element).hasSubActivities() ) {
						((Activity) element).getSubActivities().dispose();
					}
				}
			}
		}
	}

	public synchronized void sort() {
		if( elements != null ) {
			Collections.sort(elements);
		}
	}
	
	public synchronized void reverse() {
		if( elements != null ) {
			Collections.reverse(elements);
		}
	}

	private List<MenuElement> getInternalList() {
		if( elements == null ) {
			elements = new ThreadsafeList<MenuElement>() {
				
			};
		}
		return elements ;
	}
}
