package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its keys in insertion order; putting an existing key again keeps its place.
 * Needs its public no-argument constructor, because the XML loader creates it reflectively.
 */
public class ListSortedMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty map.
	 */
	public ListSortedMap() {
		super();
	}

	/**
	 * @return a copy of the keys in insertion order, so the map may change while it is walked
	 */
	public List<K> keyList() {
		return new ArrayList<K>(keySet());
	}
}
