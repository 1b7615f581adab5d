package de.evbenia.core.xml;

import junit.framework.Assert;

import org.junit.Test;

/**
 * JUnit test class to check the behavior of the XMLEncrypter in avoiding characters in xml-tags or attributes.
 */
public class TestXMLEncrypter {

  /**
   * The backslash passes through unchanged; only the other characters have escape forms.
   */
  private static String ORIG = "< >\"\\&+%\r\n\t\u00e4\u00f6\u00fc\u00df";
  /**
   * Non-ASCII and control characters become lowercase hexadecimal character references.
   */
  private static String CONV = "&lt; &gt;&quot;\\&amp;&plus;&perc;&#x0D;&#x0A;&#x09;&#xe4;&#xf6;&#xfc;&#xdf;";

  @Test
  public void testEscape() {
    Assert.assertEquals("encrypted string", CONV, XMLEncrypter.escape(ORIG));
  }

  @Test
  public void testUnEscape() {
    Assert.assertEquals("encrypted string", ORIG, XMLEncrypter.unEscape(CONV));
  }

}
