package de.evbenia.core.xml;

/**
 * Escapes text for XML attribute values and tag content, and reverses it.
 * <p>
 * Besides the XML entities for &lt;, &gt;, &quot; and &amp;, '+' becomes &amp;plus; and '%'
 * becomes &amp;perc;. Control characters become two-digit character references (e.g. &amp;#x0D;),
 * characters above ASCII unpadded lower-case ones (e.g. &amp;#xe4;). The apostrophe, the backslash
 * and all other ASCII characters stay as they are.
 */
public class XMLEncrypter {

	/**
	 * @param text the plain text, not null
	 * @return the escaped text
	 */
	public static String escape(String text) {
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '+':
				sb.append("&plus;");
				break;
			case '%':
				sb.append("&perc;");
				break;
			default:
				if (c < 0x20)
					sb.append(String.format("&#x%02X;", (int) c));
				else if (c > 0x7e)
					sb.append("&#x").append(Integer.toHexString(c)).append(';');
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses {@link #escape(String)}. Also accepts &amp;apos;, decimal references and hex
	 * references in either case. An unknown or unterminated entity is kept as it is.
	 * 
	 * @param text the escaped text, not null
	 * @return the plain text
	 */
	public static String unEscape(String text) {
		if (text.indexOf('&') < 0)
			return text;
		final StringBuilder sb = new StringBuilder(text.length());
		int pos = 0;
		while (pos < text.length()) {
			final char c = text.charAt(pos);
			final int end = c == '&' ? text.indexOf(';', pos) : -1;
			final String resolved = end > pos ? resolve(text.substring(pos + 1, end)) : null;
			if (resolved == null) {
				sb.append(c);
				pos++;
			} else {
				sb.append(resolved);
				pos = end + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * @param entity the text between '&amp;' and ';'
	 * @return the character(s) the entity stands for, or null if it is not known
	 */
	private static String resolve(String entity) {
		switch (entity) {
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "amp":
			return "&";
		case "apos":
			return "'";
		case "plus":
			return "+";
		case "perc":
			return "%";
		default:
			if (entity.length() < 2 || entity.charAt(0) != '#')
				return null;
			try {
				final int codePoint = entity.charAt(1) == 'x' || entity.charAt(1) == 'X'
						? Integer.parseInt(entity.substring(2), 16)
						: Integer.parseInt(entity.substring(1));
				return new String(Character.toChars(codePoint));
			} catch (IllegalArgumentException e) {
				// NumberFormatException or an invalid code point
				return null;
			}
		}
	}
}
