/*
 * Collection helpers: one compares two collections element by element in iteration order, the
 * other copies a collection and retries if it is modified during the copy.
 */
package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class CollectionsUtil<E> {

	/**
	 * Two nulls are equal. Elements are compared by position, so the lists [a,b] and [b,a] differ.
	 * A null element matches only null.
	 */
	public static boolean equals(Collection<?> c1, Collection<?> c2) {
		
		if (c1 == null)  {
			if (c2 == null)
				return true;
			else
				return false;
		}
		if (c2 == null)
			return false;

		if (c1.size() != c2.size()) return false;
		
		Iterator<?> it1 = c1.iterator();
		Iterator<?> it2 = c2.iterator();
		Object o1, o2;
		while (it1.hasNext()) {
			o1 = it1.next();
			o2 = it2.next();
			
			if ((o1 == null && o2 != null) ||
			    (o1 != null && !o1.equals(o2)))
				return false;
			
		}
		return true;
	}

	/**
	 * Null elements are dropped. On ConcurrentModificationException the copy starts over empty,
	 * and this repeats until one full pass succeeds.
	 */
	public List<E> getCopy(Collection<E> orig) {
		List<E> copy = new ArrayList<E>();
		do {
			try {
				for ( E e : orig )
					if (e != null)
						copy.add(e);	
				return copy;
			} catch( ConcurrentModificationException exc ) {
				// restart copy
				copy.clear();
			}
		} while(true);
	}


}
