package de.evbenia.core.logging;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.utils.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class provides a mechanism to externalize user visible messages. The
 * method {@link #getMessage(II18nMsg, Object...)} is intended for easy access.</br> As
 * key it will be read always from a properties file. When no entry exist in the
 * properties (or the properties file cant be found) the key itself will be
 * returned.
 * 
 * 
 */
public class I18NMessages {

	public static final EventType LANGUAGE_CHANGED = new EventType();
	private static Properties messages = new Properties();

	public static Properties messages_en = new Properties();
	public static Properties messages_de = new Properties();
	public static Properties messages_fr = new Properties();
	public static String language;
	
	private I18NMessages(){
		// hide constructor
	}

	/**
	 * null and any language other than de or fr, compared case-insensitively, select English.
	 */
	public static void setLanguage(String language) {
		if (language == null) {
			language = "en";
		}
		language = language.toLowerCase();

		try {
			if (language.equals("de")) {
				I18NMessages.messages = messages_de;
			} else if (language.equals("fr")) {
				I18NMessages.messages = messages_fr;
			} else {
				language = "en";
				I18NMessages.messages = messages_en;
			}
			I18NMessages.language = language;
			Notifier.notify(LANGUAGE_CHANGED);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * @param key
	 *            the key
	 * @return The corresponding external messages
	 */
	public static String getMessage(II18nMsg key) {
		return getMessage(key, null);
	}

	/**
	 * Returns the related feedback message for the given key
	 * 
	 * @param key
	 *            the key
	 * @param params
	 *            the optional params
	 * @return the feedback
	 */
	public static String getMessage(II18nMsg key, Object... params) {
		if (key == null)
			return "";
		String id = key.getKey();
		if (id == null)
			return "";

		List<Object> args = new ArrayList<Object>();
		if ((params == null || params.length == 0) && key instanceof I18NMessage
		        && ((I18NMessage) key).params != null) {
			params = ((I18NMessage) key).params.toArray();
		}
		if (params != null) {
			for (Object param : params) {
				// Wrappers must be tested before II18nMsg because they implement it too; their
				// text is inserted as is rather than looked up.
				if (param instanceof I18NWrapper) {
					args.add(((I18NWrapper) param).getKey());
				} else if (param instanceof II18nMsg) {
					args.add(getMessage((II18nMsg) param));
				} else {
					args.add(param);
				}
			}
		}

		String pattern = messages.getProperty(id);
		// Without an entry the id is returned with its args, e.g. "oneParam(a, b)".
		if (pattern == null) {
			return new StringBuilder(id).append(!args.isEmpty() ? new StringBuilder("(")
			        .append(StringUtil.join(args, ", ")).append(")").toString() : "").toString();
		}

		// make sure every param exists as parameter in pattern
		StringBuffer sb = new StringBuffer();
		int start = -1;
		int end = -1;
		while ((start = pattern.indexOf("{", end)) >= 0) {// found a variable
			int ostart = -1; // start of optional field
			int oend = -1; // end of optional field
			// append
			if (end < 0) {
				sb.append(pattern.substring(0, start));
			} else {
				sb.append(pattern.substring(end, start));
			}
			end = pattern.indexOf("}", start);
			if (end < 0) {
				// An unclosed brace returns the raw pattern with no formatting at all.
				return pattern; // error
			}
			int index = -1;
			try {
				index = Integer.parseInt(pattern.substring(start + 1, end));
			} catch (Exception e) {
				// test for optional field?
				ostart = start;
				start = pattern.indexOf("{", ostart + 1);
				if (start < 0 || start > end) {
					return pattern; // error
				}
				try {
					index = Integer.parseInt(pattern.substring(start + 1, end));
				} catch (Exception e1) {
					return pattern; // error
				}
				oend = pattern.indexOf("}", end + 1);
				if (oend < 0) {
					return pattern; // error
				}

			}

			// A missing or null argument removes the whole field, including an optional field's
			// text. Null entries become "" so MessageFormat prints nothing for them.
			if (index < 0 || index >= args.size() || args.get(index) == null) {
				if (index < args.size() && args.get(index) == null) {
					// convert null to emtpy string
					args.set(index, "");
				}
				// skip the whole field
				end = (oend < 0 ? end : oend) + 1;
			} else if (ostart < 0) { // no optional field found
				// Appends "{n" only; the closing "}" is carried by the next copied segment, which
				// starts at end.
				sb.append(pattern.substring(start, end));
			} else { // found optional field
				// Keeps an optional field's inner text with the outer braces dropped: "{ {1} xx}"
				// becomes " {1} xx".
				sb.append(pattern.substring(ostart + 1, oend));
				end = oend + 1;
			}
		}

		// end stays -1 when the pattern has no "{", and the pattern is then used unchanged.
		if (end >= 0) {
			sb.append(pattern.substring(end));
			pattern = sb.toString();
		}

		// Standard MessageFormat rules, including apostrophe quoting, apply to what remains.
		return new MessageFormat(pattern).format(args.toArray());
	}
}
