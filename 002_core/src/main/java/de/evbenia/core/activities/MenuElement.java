/*
 * Base menu entry holding a message key, a color key and shift, ctrl and alt flags. Its label is
 * resolved through I18NMessages, and entries sort by key, ignoring case.
 */
package de.evbenia.core.activities;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;

public class MenuElement implements Comparable<MenuElement> {

	protected II18nMsg msg ;
	protected String colorKey ;
	public boolean shift ;
	public boolean ctrl ;
	public boolean alt ;

	public MenuElement() {
	}

	public MenuElement(II18nMsg msg) {
		this.msg = msg;
	}

	public II18nMsg getMsg() {
		return msg;
	}

	public void setMsg(II18nMsg msg) {
		this.msg = msg;
	}

	public void setState(boolean shift, boolean ctrl, boolean alt) {
		this.shift = shift ;
		this.ctrl = ctrl ;
		this.alt = alt ;
	}
	
	public String getLabel() {
		return I18NMessages.getMessage(msg);
	}

	public String getColorKey() {
		return colorKey ;
	}

	@Override
	public int compareTo(MenuElement other) {
		// Returns 0 when the other element or either key is null, so such elements tie with every
		// other element.
		return other != null && msg != null && other.getMsg() != null
				? msg.getKey().compareToIgnoreCase(other.getMsg().getKey())
				: 0 ;
	}
		
}
