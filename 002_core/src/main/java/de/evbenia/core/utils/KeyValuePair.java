package de.evbenia.core.utils;

/**
 * A String key paired with a value, e.g. the XML text of an attribute and the object it stands
 * for.
 */
public class KeyValuePair<V> {

	/** The key, e.g. the text written to XML. */
	public final String key;

	/** The value the key stands for. */
	public final V value;

	/**
	 * @param key the key
	 * @param value the value paired with the key
	 */
	public KeyValuePair(String key, V value) {
		this.key = key;
		this.value = value;
	}
}
