package de.evbenia.core.fonts;

/**
 * Cache key made of a font family name and a style.
 *
 */
public class FontKey {
	/**
	 * Equality uses name and style only, so all heights of one family and style share one cache
	 * entry. name must not be null.
	 */
	String name;
	int style;

	FontKey(String name, int style) {
		this.name = name;
		this.style = style;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FontKey)) {
			return false;
		}

		if (((FontKey) obj).name.equals(this.name)
				&& ((FontKey) obj).style == this.style) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode() ^ this.style;
	}

}
