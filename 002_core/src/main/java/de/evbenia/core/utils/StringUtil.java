package de.evbenia.core.utils;

import java.util.Collection;

/**
 * Static string helpers.
 */
public class StringUtil {

	/**
	 * Carriage return plus line feed, the line break of clipboard text and generated XML. Unlike
	 * ui.text.Text.CRLF it does not depend on the platform.
	 */
	public static final String CRLF = "\r\n";

	/**
	 * Joins the elements as String.valueOf each, so a null element gives "null".
	 * 
	 * @param elements the elements to join
	 * @param separator text put between two elements
	 * @return the joined text, "" for an empty collection
	 */
	public static String join(Collection<?> elements, String separator) {
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object element : elements) {
			if (!first)
				sb.append(separator);
			sb.append(String.valueOf(element));
			first = false;
		}
		return sb.toString();
	}
}
