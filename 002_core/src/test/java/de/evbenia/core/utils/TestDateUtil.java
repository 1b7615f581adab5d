/*
 * Checks DateUtil: the start of today, a default date pattern that follows the JVM default locale,
 * parsing of the word heute and of dates given without a year, and the conversion of a pattern
 * between SimpleDateFormat letters and the letters used in an editor.
 */
package de.evbenia.core.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.evbenia.core.logging.I18NMessages;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test that depends on the JVM default locale sets it first, so the order of the tests does
 * not matter. The locale is not restored afterwards.
 */
public class TestDateUtil {

    /**
     * The default pattern follows the locale only while no language is set; another test of the
     * same JVM may have set one.
     */
    @Before
    public void clearLanguage() {
        I18NMessages.language = null;
    }

    @Test
    public void testToday() {
        assertEquals(getToday(), DateUtil.today());
    }

    /**
     * Builds the value expected from today(): the current date in the default time zone, with
     * hour, minute, second and millisecond set to zero.
     */
    private Date getToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    @Test
    public void testDefaultPattern() {
        // The pattern follows the language tag: ru puts the day first with dots, en puts the day
        // first with slashes, and the tag us puts the month first.
        Locale.setDefault(Locale.forLanguageTag("ru"));
        assertEquals("d.M.y", DateUtil.getDefaultPattern());
        Locale.setDefault(Locale.forLanguageTag("en"));
        assertEquals("d/M/y", DateUtil.getDefaultPattern());
        Locale.setDefault(Locale.forLanguageTag("us"));
        assertEquals("M/d/y", DateUtil.getDefaultPattern());
    }

    @Test
    public void testParseToday() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.getDefaultPattern());

        // With a German default locale the word heute parses to today at midnight.
        assertEquals(getToday(), DateUtil.parse(format, "heute"));
    }

    @Test
    public void testParse() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.getDefaultPattern());

        // A day and month given without a year, with or without the trailing separator, are
        // completed with the current year.
        Date date = format.parse("23.9." + Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(date, DateUtil.parse(format, "23.9."));
        assertEquals(date, DateUtil.parse(format, "23.9"));
    }

    @Test
    public void testParseEnglish() throws Exception {
        Locale.setDefault(Locale.forLanguageTag("en"));
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.getDefaultPattern());

        Date date = format.parse("23/9/" + Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(date, DateUtil.parse(format, "23/9/"));
        assertEquals(date, DateUtil.parse(format, "23/9"));
    }

    @Test
    public void testParseUS() throws Exception {
        Locale.setDefault(Locale.forLanguageTag("us"));
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.getDefaultPattern());

        Date date = format.parse("9/23/" + Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(date, DateUtil.parse(format, "9/23/"));
        assertEquals(date, DateUtil.parse(format, "9/23"));
    }

    @Test
    public void testAdaptPatternForEditor() throws Exception {
        // The editor form turns dd into DD, yyyy into YYYY and HH into hh, while E and MM stay as
        // they are.
        assertEquals("E, DD.MM.YYYY hh.mm.ss", DateUtil.adaptPatternForEditor("E, dd.MM.yyyy HH.mm.ss"));

    }

    @Test
    public void testValidatePattern() throws Exception {
        assertEquals("E, dd.MM.yyyy HH.mm.ss", DateUtil.validatePattern("E, DD.MM.YYYY hh.mm.ss"));
        // Text that is not a pattern letter is put in single quotes; in Den the D becomes the day
        // letter d and only en is quoted, while text already in quotes, like Donnerstag, is kept.
        assertEquals("E, 'den 'dd.MM.yyyy HH.mm.ss", DateUtil.validatePattern("E, den DD.MM.YYYY hh.mm.ss"));
        assertEquals("E, d'en 'dd.MM.yyyy HH.mm.ss", DateUtil.validatePattern("E, Den DD.MM.YYYY hh.mm.ss"));
        assertEquals("'Donnerstag', dd.MM.yyyy HH.mm.ss", DateUtil.validatePattern("'Donnerstag', DD.MM.YYYY hh.mm.ss"));
    }

}
