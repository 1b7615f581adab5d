/*
 * Checks I18NMessages formatting by putting patterns into the English table, selecting it with
 * setLanguage(null), and comparing results. The cases cover missing patterns, a malformed brace,
 * positional fields, absent or null arguments, and optional "{ ... {n} ... }" groups.
 */
package de.evbenia.core.logging;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class I18NMessagesTest {

	enum Keys implements II18nMsg {
		hardcoded("hardcoded"), oneParam("oneParam"), twoParams("twoParams");

		public final String name;

		private Keys(String name) {
			this.name = name;
		}

		@Override
		public String getKey() {
			return name;
		}
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() {
		// Clears the English table so that no pattern leaks into the next test.
		I18NMessages.messages_en.clear();
	}

	@Test
	public void testHardcodedMessage() {
		// Without a pattern the key itself comes back, with no parenthesized suffix because no
		// arguments were passed.
		Assert.assertEquals(Keys.hardcoded.getKey(), I18NMessages.getMessage(Keys.hardcoded));
	}

	@Test
	public void testMessageWrapper() {
		Assert.assertEquals("abcde", I18NMessages.getMessage(new I18NWrapper("abcde")));
	}

	@Test
	public void testWrongParam() {
		// "{0  " has no closing brace, so the scan returns the raw pattern unformatted.
		I18NMessages.messages_en.put("oneParam", "Param: {0  ");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: {0  ", I18NMessages.getMessage(Keys.oneParam, "abcde"));
	}

	@Test
	public void testOneParam() {
		I18NMessages.messages_en.put("oneParam", "Param: {0}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde", I18NMessages.getMessage(Keys.oneParam, "abcde"));
		I18NMessages.messages_en.put("oneParam", "Param: {0} xx");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde xx", I18NMessages.getMessage(Keys.oneParam, "abcde"));
	}

	@Test
	public void testTwoParams() {
		I18NMessages.messages_en.put("twoParams", "Param: {0} {1}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh"));
		I18NMessages.messages_en.put("twoParams", "Param: {0} {1} xx");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh xx", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh"));
	}

	@Test
	public void testTwoFieldsOneParam() {
		I18NMessages.messages_en.put("twoParams", "Param: {0} {1}");
		I18NMessages.setLanguage(null);
		// Index 1 is beyond the single argument, so the field is cut: "Param: {0} {1}" becomes
		// "Param: {0} ", which formats as "Param: abcde ".
		Assert.assertEquals("Param: abcde ", I18NMessages.getMessage(Keys.twoParams, "abcde"));
		I18NMessages.messages_en.put("twoParams", "Param: {0} {1} xx");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde  xx", I18NMessages.getMessage(Keys.twoParams, "abcde"));
		I18NMessages.messages_en.put("twoParams", "Param: {0} {1} xx");
		I18NMessages.setLanguage(null);
		// An explicit null is turned into "" and its field is skipped, which gives the same output
		// as an absent argument.
		Assert.assertEquals("Param: abcde  xx", I18NMessages.getMessage(Keys.twoParams, "abcde", null));
	}

	@Test
	public void testOptionalFieldExisting() {
		// " {1" fails to parse, so the outer brace starts an optional group ending at the second
		// "}". With argument 1 present, " {1}" is kept.
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1} xx}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh xx", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}} xx");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh xx", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}} {2}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde fgh ijk", I18NMessages.getMessage(Keys.twoParams, "abcde", "fgh", "ijk"));
	}

	@Test
	public void testOptionalFieldMissing() {
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}}");
		I18NMessages.setLanguage(null);
		// With argument 1 absent, the whole group is dropped, including its leading space.
		Assert.assertEquals("Param: abcde", I18NMessages.getMessage(Keys.twoParams, "abcde"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1} xx}");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde", I18NMessages.getMessage(Keys.twoParams, "abcde"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}} xx");
		I18NMessages.setLanguage(null);
		Assert.assertEquals("Param: abcde xx", I18NMessages.getMessage(Keys.twoParams, "abcde"));
		I18NMessages.messages_en.put("twoParams", "Param: {0}{ {1}} {2}");
		I18NMessages.setLanguage(null);
		// The null middle argument removes the group, while {2} still maps to "ijk" because
		// arguments keep their indices.
		Assert.assertEquals("Param: abcde ijk", I18NMessages.getMessage(Keys.twoParams, "abcde", null, "ijk"));
	}

}
