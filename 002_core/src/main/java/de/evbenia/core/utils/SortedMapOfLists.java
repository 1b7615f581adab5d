package de.evbenia.core.utils;

import java.util.List;
import java.util.TreeMap;

/**
 * A {@link MapOfLists} whose keys are kept in their natural order.
 */
public class SortedMapOfLists<K, V> extends MapOfLists<K, V> {

	/**
	 * Creates an empty map backed by a TreeMap, so keys must be mutually comparable.
	 */
	public SortedMapOfLists() {
		map = new TreeMap<K, List<V>>();
	}
}
