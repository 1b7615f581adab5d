/*
 * Date helpers built around a default date pattern that depends on the language. validatePattern
 * turns an editor-style pattern (upper-case D and Y, lower-case h) into SimpleDateFormat letters,
 * and adaptPatternForEditor does the reverse. parse falls back to a "today" keyword and then to
 * appending the current year. getDefaultFormat keeps one shared SimpleDateFormat in a static field
 * and rebuilds it when a language-change notification arrives. parse locks on the format it uses.
 */
package de.evbenia.core.utils;

import de.evbenia.core.I18NKeys;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

	/**
	 * 86,400,000 ms, which fits in an int.
	 */
	public static final int DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

	private static SimpleDateFormat deflt;
	
	/**
	 * Zone offset plus daylight-saving offset of the default time zone at that instant, in ms. In
	 * a UTC+1 zone during DST this gives 3,600,000 + 3,600,000.
	 */
	public static long getOffset(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	}
	
	public static Date today() {
		long now = new Date().getTime();
		// Shifts now into local time, floors it to a whole day, then shifts back using the offset
		// in force at that midnight. This gives the start of the local day even if DST changed
		// since midnight.
		long midnightUST = (long)(Math.floor(1.0 * (now + getOffset(now)) / DAY_IN_MILLIS) * DAY_IN_MILLIS);
		return new Date(midnightUST - getOffset(midnightUST));
	}

	/**
	 * Null, blank or the editor form of the default pattern all count as default.
	 */
	public static boolean isDefaultFormat(String pattern) {
		if (pattern != null && !pattern.trim().isEmpty() && !getDefaultPatternString().equals(pattern))
			return false;
		return true;
	}
	
	
	public static String getDefaultPatternString() {
		return adaptPatternForEditor(getDefaultPattern());
	}

	/**
	 * If the lookup returns the key itself, there is no translation and a built-in d/M/y (English)
	 * or d.M.y pattern is used. Only de, en and fr keep this pattern. Other languages fall back to
	 * the locale's short format with runs of the same letter collapsed, so "dd.MM.yy" becomes
	 * "d.M.y".
	 */
	public static String getDefaultPattern() {
		String pattern = I18NMessages.getMessage(I18NKeys.parsePattern);
		String lang = I18NMessages.language != null ? I18NMessages.language : Locale.getDefault().getLanguage();
		if (pattern.equals(I18NKeys.parsePattern.getKey())) {
			if ("en".equals(lang))
				pattern = "d/M/y";
			else
				pattern = "d.M.y";
		} else {
			pattern = validatePattern(pattern);
		}

		if ("de".equals(lang) || "en".equals(lang) || "fr".equals(lang))
			return pattern;

		// fallback -> use the system's short date format with repeated pattern letters collapsed
		pattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
		StringBuilder result = new StringBuilder();
		char last = 0;
		for (char c : pattern.toCharArray()) {
			if (c != last) {
				last = c;
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Splits the pattern into alternating unquoted and quoted segments. Unquoted letters outside
	 * "EYMDhms" get wrapped in quotes, and unquoted segments then map D→d, Y→y and h→H. For
	 * example, "DD.MM.YYYY" gives "dd.MM.yyyy".
	 */
	public static String validatePattern(String pattern) {

		String valid = "EYMDhms";
		boolean quoteAdded = false;
		boolean extraQuoted = false;
		char c;
		List<StringBuilder> sbs = new ArrayList<StringBuilder>();
		StringBuilder sb = new StringBuilder();
		sbs.add(sb);
		for (char c1 : pattern.toCharArray()) {
			c = c1;
			if (c == '\'') {
				extraQuoted = !extraQuoted;
				// A quote from the user toggles extraQuoted. A new segment starts only when this
				// differs from quoteAdded, so a user-quoted run right after an auto-quoted one
				// joins it.
				if (extraQuoted != quoteAdded) {
					quoteAdded = extraQuoted;
					if (!extraQuoted)
						sb.append("'");
					sbs.add(sb = new StringBuilder());
					if (extraQuoted)
						sb.append("'");
				}
			} else {
				if (!extraQuoted) {
					if (Character.isLetter(c)) {
						if (valid.indexOf(c) >= 0) {
							if (quoteAdded) {
								sb.append("'");
								sbs.add(sb = new StringBuilder());
								quoteAdded = !quoteAdded;
							}
						} else
							if (!quoteAdded) {
								sbs.add(sb = new StringBuilder());
								sb.append("'");
								quoteAdded = !quoteAdded;
							}
					}
				}
				sb.append(c);
			}
		}

		boolean odd = true;
		StringBuilder result = new StringBuilder();
		for (StringBuilder s : sbs) {
			if (odd) {
				result.append(s.toString().replaceAll("D", "d").replaceAll("Y", "y").replaceAll("h", "H"));
			} else {
				result.append(s.toString());
				// Adds a closing quote to any quoted segment that lacks one, so the output always
				// has paired quotes.
				if (!s.toString().endsWith("'"))
					result.append("'");
			}
			odd = !odd;
		}
		return result.toString();

	}

	/**
	 * Inverse of validatePattern: outside quotes it maps d→D, y→Y and H→h, so "d.M.y" becomes
	 * "D.M.Y".
	 */
	public static String adaptPatternForEditor(String pattern) {

		List<StringBuilder> sbs = new ArrayList<StringBuilder>();
		StringBuilder sb = new StringBuilder();
		sbs.add(sb);
		boolean odd = true;
		if (pattern.contains("'")) {
			for (char c : pattern.toCharArray()) {
				if (c == '\'') {
					odd = !odd;
					if (odd)
						sb.append(c);
					sbs.add(sb = new StringBuilder());
					if (!odd)
						sb.append(c);
				} else {
					sb.append(c);
				}
			}
		} else {
			sb.append(pattern);
		}

		odd = true;
		StringBuilder result = new StringBuilder();
		for (StringBuilder s : sbs) {
			if (odd)
				result.append(s.toString().replaceAll("d", "D").replaceAll("y", "Y").replaceAll("H", "h"));
			else
				result.append(s.toString());
			odd = !odd;
		}

		return result.toString();
	}

	/**
	 * A null format means the shared default. If parsing fails, the trimmed input is compared with
	 * the today word and, on a match, today() is returned. Otherwise the separator (if missing)
	 * and the current year are appended, so "3.5" becomes "3.5.<year>", and a second failure is
	 * thrown to the caller.
	 */
	public static Date parse(SimpleDateFormat format, String s) throws ParseException {

		if (format == null)
			format = getDefaultFormat();

		// Locks on the format object, since the default instance is shared between callers.
		synchronized (format) {
			Date d = null;

			try {

				d = format.parse(s);

			} catch (ParseException e) {

				String today = I18NMessages.getMessage(I18NKeys.today);
				String sep = I18NMessages.getMessage(I18NKeys.separator);

				if (today.equals(I18NKeys.today.getKey())) {
					// Without a translation, the German or English word and separator are chosen
					// from the default locale.
					if ("de".equals(Locale.getDefault().getLanguage())) {
						today = "heute";
						sep = ".";
					} else {
						today = "today";
						sep = "/";
					}

				}
				if (today.equals(s.trim()))
					return today();

				// if year is missing append current year
				s = s + (!s.endsWith(sep) ? sep : "") + (Calendar.getInstance().get(Calendar.YEAR));

				d = format.parse(s);
			}

			return d;

		}

	}

	/**
	 * Created on first use. The listener is registered only in that first call and replaces deflt
	 * whenever the language changes.
	 */
	public static SimpleDateFormat getDefaultFormat() {

		if (deflt == null) {

			deflt = new SimpleDateFormat(getDefaultPattern());

			Notifier.addListener(new Listener(DateUtil.class, I18NMessages.LANGUAGE_CHANGED, Listener.SAME_THREAD) {
				@Override
				public void handleEvent(Notifier.Notification event) {
					 deflt = new SimpleDateFormat(DateUtil.getDefaultPattern());
				}});
		}
		return deflt;
	}
	
	/**
	 * Builds a new format from the current default pattern on every call instead of using the
	 * cached one.
	 */
	public static String format(Date date) {
		SimpleDateFormat deflt = new SimpleDateFormat(getDefaultPattern());
		return deflt.format(date);
	}

}
