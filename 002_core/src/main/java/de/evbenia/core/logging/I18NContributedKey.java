package de.evbenia.core.logging;

/**
 * Generic class to provide II18nMsg for messages contributed from third party
 * plugins.
 */
public class I18NContributedKey implements II18nMsg {

	/**
	 * Used unchanged as the properties id for lookup.
	 */
	private String key;

	/**
	 * @param key
	 *            the key to use with this message
	 */
	public I18NContributedKey(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

}
