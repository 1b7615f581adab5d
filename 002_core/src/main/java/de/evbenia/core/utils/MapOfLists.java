/*
 * Map from keys to lists of values, backed by a HashMap. addElement and putAll skip values already
 * in a key's list. removeElement drops a key once its list becomes empty. getList creates and
 * stores an empty list on demand. Many methods synchronize on the instance. keySet, values and the
 * lists returned are the live backing objects, so changes through them show up in the map.
 */
package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapOfLists<K, V> implements Map<K, List<V>> {

	protected Map<K, List<V>> map = new HashMap<K, List<V>>();

	public Set<K> keySet() {
		return map.keySet();
	}

	/**
	 * Copies the keys into an array, unlike keySet, which is a live view.
	 */
	public synchronized Object[] keyList() {
		List<K> list = new ArrayList<K>();
		for (K key : map.keySet())
			list.add(key);
		return list.toArray();
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	/**
	 * For a missing key this returns a new empty list that is not stored, so adding to it does not
	 * change the map.
	 */
	public List<V> getElements(Object key) {
		List<V> list = map.get(key);
		if (list != null)
			return list;
		else
			return new ArrayList<V>();
	}

	/**
	 * Union of all lists: the same value in several lists appears once, and order is lost.
	 */
	public synchronized Set<V> getAllElements() {
		Set<V> all = new HashSet<V>();
		for (List<V> list : map.values())
			all.addAll(list);
		return all;
	}

	/**
	 * Stores a new empty list for a missing key, so callers can add to the returned list directly.
	 */
	public synchronized List<V> getList(K key) {
		if (map.containsKey(key))
			return map.get(key);
		else {
			List<V> list = new ArrayList<V>();
			map.put(key, list);
			return list;
		}
	}

	@Override
	public List<V> get(Object key) {
		return map.get(key);
	}

	/**
	 * @param key
	 * @return true if the given key exists and contains elements, false otherwise
	 */
	public synchronized boolean hasElements(K key) {
		if (!map.containsKey(key))
			return false;
		else if (getElements(key).isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Builds the full set of elements on every call, so the cost grows with the total number of
	 * elements.
	 */
	@Override
	public boolean containsValue(Object value) {
		return getAllElements().contains(value);
	}

	/**
	 * Returns the first list containing ref in HashMap iteration order, or null. If ref is in
	 * several lists, which one comes back depends on that order.
	 */
	public synchronized List<V> getContainingList(V ref) {
		for (K key : map.keySet()) {
			List<V> list = map.get(key);
			if (list.contains(ref))
				return list;
		}
		return null;
	}

	@Override
	public Collection<List<V>> values() {
		return map.values();
	}


	public synchronized K getContainingListKey(V ref) {
		for (K key : map.keySet()) {
			List<V> list = map.get(key);
			if (list.contains(ref)) {
				return key;
			}
		}
		return null;
	}

	@Override
	// entry sets are not supported
	public Set<java.util.Map.Entry<K, List<V>>> entrySet() {
		return null;
	}

	/**
	 * True only if the key's list has at least one non-null element.
	 */
	public synchronized boolean hasNotNullElements(K key) {
		List<V> elements = getElements(key);
		if (elements == null || elements.isEmpty())
			return false;
		for (V element : elements)
			if (element != null)
				return true;
		return false;
	}

	/**
	 * A null value always gives false.
	 */
	public synchronized boolean contains(K key, V value) {
		if (value != null) {
			if (containsKey(key)) {
				return getElements(key).contains(value);
			}
		}
		return false;
	}

	public synchronized void addElement(K key, V value) {
		List<V> list = getList(key);
		if (!list.contains(value))
			list.add(value);
	}

	/**
	 * Replaces the list as a whole, without the merging and duplicate check that putAll does.
	 */
	@Override
	public List<V> put(K key, List<V> list) {
		return map.put(key, list);
	}

	@Override
	public void putAll(Map<? extends K, ? extends List<V>> m) {
		for (K key : m.keySet()) {
			List<V> list = getList(key);
			for (V elem : m.get(key))
				if (!list.contains(elem))
					list.add(elem);
		}
	}

	@Override
	public synchronized List<V> remove(Object key) {
		return map.remove(key);
	}


	/**
	 * Removes and returns the last element. Returns null for a missing key or an empty list, and
	 * an empty list is removed along with its key.
	 */
	public synchronized V removeElement(K key) {
		List<V> list = map.get(key);
		V element = null;
		if (list != null) {
			if (!list.isEmpty())
				element = list.remove(list.size() - 1);
			if (list.isEmpty())
				remove(key);
		}
		return element;
	}

	/**
	 * Removes the first equal element, then drops the key if its list is now empty.
	 */
	public void removeElement(K key, V value) {
		List<V> list = map.get(key);
		if (list != null) {
			list.remove(value);
			if (list.isEmpty())
				remove(key);
		}
	}

	/**
	 * Keys are collected first and removed afterwards, so the key set is not changed while it is
	 * being iterated.
	 */
	public synchronized void removeEmptyLists() {
		List<K> toRemove = new ArrayList<K>();
		for (K key : keySet()) {
			if (map.get(key).isEmpty()) {
				toRemove.add(key);
			}
		}
		for (K key : toRemove) {
			remove(key);
		}
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public synchronized void clear() {
		map.clear();
	}

	/**
	 * Empties the list but keeps the key, so containsKey stays true while hasElements becomes
	 * false.
	 */
	public synchronized void clear(K key) {
		List<V> list = map.get(key);
		if (list != null)
			list.clear();
	}

	public String toString() {
		return map.toString();
	}

}
