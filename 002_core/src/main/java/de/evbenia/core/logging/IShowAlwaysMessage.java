package de.evbenia.core.logging;

/**
 * A message key whose problems are shown to the user even when nothing else asks for it.
 */
public interface IShowAlwaysMessage extends II18nMsg {
	/**
	 * Returns true if a problem with this key is always shown.
	 *
	 * @return true if always shown
	 */
	public boolean showAlways();
}
