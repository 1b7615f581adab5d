/*
 * Menu element with either no message or the given id wrapped in an I18NWrapper.
 */
package de.evbenia.core.activities;

import de.evbenia.core.logging.I18NWrapper;

public class Separator extends MenuElement {

	public Separator() {
		super(null);
	}

	public Separator(String id) {
		super(new I18NWrapper(id));
	}
}
