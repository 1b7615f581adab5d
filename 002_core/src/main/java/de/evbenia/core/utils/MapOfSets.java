package de.evbenia.core.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a set of values; the set-valued twin of {@link MapOfLists}.
 */
public class MapOfSets<K, V> {

	protected Map<K, Set<V>> map = new HashMap<K, Set<V>>();

	/**
	 * @return the live key set of the inner map
	 */
	public Set<K> keySet() {
		return map.keySet();
	}

	/**
	 * @return true if no key is stored
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Like {@link MapOfLists#getList}, this stores an empty set for a missing key.
	 * 
	 * @return the live set of the key; changing it changes the map
	 */
	public synchronized Set<V> getList(K key) {
		Set<V> set = map.get(key);
		if (set == null) {
			set = new HashSet<V>();
			map.put(key, set);
		}
		return set;
	}

	/**
	 * Adds value to the set of key, creating the set if needed.
	 */
	public synchronized void addElement(K key, V value) {
		getList(key).add(value);
	}

	/**
	 * @return a snapshot of all keys whose set contains ref, so keys may be removed while it is
	 *         walked
	 */
	public synchronized Set<K> getContainingListKeys(V ref) {
		Set<K> keys = new HashSet<K>();
		for (Map.Entry<K, Set<V>> entry : map.entrySet()) {
			if (entry.getValue().contains(ref))
				keys.add(entry.getKey());
		}
		return keys;
	}

	/**
	 * Removes the key with its set.
	 * 
	 * @return the removed set, or null if the key was not stored
	 */
	public synchronized Set<V> remove(Object key) {
		return map.remove(key);
	}
}
