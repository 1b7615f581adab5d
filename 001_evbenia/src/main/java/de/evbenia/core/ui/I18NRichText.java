/*
 * Holds the rich-text tooltip keys. Each constant returns its RichText.<entry>.Tooltip string from
 * getKey, for example setBold returns RichText.setBold.Tooltip.
 */
package de.evbenia.core.ui;

import de.evbenia.core.logging.II18nMsg;

public enum I18NRichText implements II18nMsg {
	setBold("RichText.setBold.Tooltip"),
	setItalic("RichText.setItalic.Tooltip"),
	alignRight("RichText.alignRight.Tooltip"),
	increaseHeight("RichText.increaseHeight.Tooltip"),
	decreaseHeight("RichText.decreaseHeight.Tooltip");
	
	public final String name;
	I18NRichText(String name) {
		this.name = name;
	}
	@Override
	public String getKey() {
		return name;
	}
}
