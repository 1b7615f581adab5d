/*
 * Uses raw text as its own message key. Lookup returns the text unchanged when no pattern matches.
 */
package de.evbenia.core.logging;

public class I18NWrapper implements II18nMsg , Comparable<II18nMsg> {

	private String text;

	public I18NWrapper(String text) {
		this.text = text;
	}

	@Override
	public String getKey() {
		return text;
	}

	@Override
	public int compareTo(II18nMsg o) {
		if (o instanceof I18NWrapper) {
			// Another wrapper is compared by raw text, ignoring case. Any other message is
			// compared by its resolved text.
			return text.compareToIgnoreCase(((I18NWrapper) o).text);
		} else {
			return text.compareToIgnoreCase(I18NMessages.getMessage(o));
		}
	}

	@Override
	public boolean equals(Object obj) {
		// A null text is never equal to anything, not even another null wrapper, and it hashes to
		// 0.
		if (obj instanceof I18NWrapper && text != null && text.equals(((I18NWrapper) obj).text)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		if(text != null) {
			return text.hashCode();
		}
		return 0;
	}
}
