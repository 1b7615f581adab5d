/*
 * Single-method contract for localizable messages: getKey returns the lookup id.
 */
package de.evbenia.core.logging;

public interface II18nMsg {
	String getKey();
}
