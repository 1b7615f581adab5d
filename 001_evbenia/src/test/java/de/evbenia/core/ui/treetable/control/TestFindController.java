/*
 * Checks that FindController.convertToRegex escapes regex metacharacters, turns each * into the
 * lazy .*? and each ? into a single-character dot, and that the compiled patterns then find the
 * intended texts.
 */
package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

public class TestFindController {

	@Test
	public void testPatternForFindController() {
		String findText = "abc\\\\.%-def123*ww*gg?hh+-[]}{";
		String result = FindController.convertToRegex(findText);
		assertEquals("abc\\\\\\\\\\.\\%\\-def123.*?ww.*?gg.hh\\+\\-\\[\\]\\}\\{", result);

		// In "aabbbbzcc" the lazy .*? may match nothing, so both stars can meet empty gaps; the
		// third case checks that literal braces and brackets survive escaping.
		result = FindController.convertToRegex("aa*bb*bb?cc");
		Pattern p = Pattern.compile(result, Pattern.CASE_INSENSITIVE);
		assertTrue(p.matcher("aaxxbbyybbzcc").find());
		assertTrue(p.matcher("aaxxbbbbzcc").find());
		assertTrue(p.matcher("aabbbbzcc").find());

		result = FindController.convertToRegex("aa*{b[dd]}b*bb?cc");
		p = Pattern.compile(result, Pattern.CASE_INSENSITIVE);
		assertTrue(p.matcher("aaxx{b[dd]}byybbzcc").find());
	}

}
