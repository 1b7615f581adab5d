/*
 * Checked exception holding an II18nMsg; the message text is looked up through I18NMessages each
 * time it is read.
 */
package de.evbenia.core.utils;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;

public class InvalidArgumentException extends Exception {
	
	private II18nMsg msg;
	
	public InvalidArgumentException(II18nMsg msg) {
		this.msg = msg;
	}
	
	@Override
	public String getMessage() {
		return I18NMessages.getMessage(msg);
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
