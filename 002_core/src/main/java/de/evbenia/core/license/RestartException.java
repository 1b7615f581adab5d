/*
 * Signals a start failure that carries a localizable message. The restart flag is true only when
 * no cause is given.
 */
package de.evbenia.core.license;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;

@SuppressWarnings("javadoc")
public class RestartException extends Exception {
	private II18nMsg msg;
	
	public final boolean restart;
	

	public RestartException(II18nMsg msg) {
		this.msg = msg;
		this.restart = true;
	}

	public RestartException(II18nMsg msg, Throwable cause) {
		super(cause);
		this.msg = msg;
		this.restart = false;
	}

	public II18nMsg getI18nMessage() {
		return msg;
	}


	@Override
	public String getMessage() {
		// Resolved through I18NMessages on every call, so the text follows the current language.
		return I18NMessages.getMessage(msg);
	}

	@Override
	public String toString() {
		String s = getClass().getSimpleName();
		String message = getLocalizedMessage();
		// getLocalizedMessage defaults to getMessage, so this prints the class name and the
		// localized text.
		return (message != null) ? (s + ": " + message) : s;
	}

}
