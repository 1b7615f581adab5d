/*
 * Tests the font cache in FontManager: the metrics that Font reports, how getFont, deriveFont and
 * getScaledFont find a font, and that repeated requests return the same cached object. setUp gives
 * FontManager.gc a Graphics, since without one every metric returns 0. The pixel checks run only
 * where Arial is installed, while testSetBold always runs. The cache and gc are static, so the
 * tests share fonts made by earlier tests; the identity checks hold whatever the test order.
 */
package de.evbenia.core.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

/**
 *
 * Test all FontManager related functionalities.
 *
 *
 */
public class FontTest {

	/**
	 * Setup the test.
	 *
	 * @throws Exception
	 */
	@Before
	public void setUp() throws Exception {
		// gc is static, so the frame is made only once per JVM. Component.getGraphics returns null
		// until the frame is displayable, which is why it is shown first and only hidden after the
		// Graphics is taken. In a headless JVM, creating the JFrame throws HeadlessException.
		if(FontManager.gc == null) {
			JFrame jframe = new JFrame();
			jframe.setVisible(true);
			FontManager.gc = jframe.getGraphics();
			jframe.setVisible(false);
		}
	}

	/**
	 * The pixel values below were measured on a machine with the Arial font, whose Dialog font
	 * has other metrics than the Linux one; without Arial (no Debian package ships it) they are
	 * skipped.
	 */
	private static void assumeMeasuredFonts() {
		// For a missing family, java.awt.Font falls back to a logical font, so getFamily equals
		// "Arial" only when Arial is installed. assumeTrue then marks the test skipped instead of
		// failed.
		assumeTrue("Arial".equals(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12).getFamily()));
	}

	/**
	 * Test some font sizes.
	 */
	@Test
	public void testFontSize() {
		assumeMeasuredFonts();
		// Default font: char height 9, so the AWT size is Math.round(9 * 1.38888) = 12.
		Font font = FontManager.getDefaultFont();
		assertEquals(16, font.getLineHeight());
		assertEquals(9, font.getCharHeight());
		assertEquals(13, font.getBaseline());
		assertEquals("Dialog", font.getImpl().getFamily());
		assertEquals("Dialog", font.getImpl().getName());
		assertEquals("Dialog.plain", font.getImpl().getFontName());

		Font bold = FontManager.getDefaultBoldFont();
		assertEquals(java.awt.Font.BOLD, bold.getImpl().getStyle());

		Font italic = FontManager.getDefaultItalicFont();
		assertEquals(java.awt.Font.ITALIC, italic.getImpl().getStyle());

		// The char height is Math.round(0.66666 * 9) = 6, and the AWT size is Math.round(6 *
		// 1.38888) = 8.
		Font font2 = FontManager.getFont(0.66666, java.awt.Font.BOLD);
		assertEquals(10, font2.getLineHeight());
		assertEquals(6, font2.getCharHeight());
		assertEquals(8, font2.getBaseline());
		assertEquals("Dialog", font2.getName());

	}

	/**
	 * Test some arial fonts.
	 */
	@Test
	public void testArial() {
		assumeMeasuredFonts();
		// AWT size Math.round(12 * 1.38888) = 17; deriving a style below keeps the char height of
		// 12.
		Font font = FontManager.getFont("Arial", 12, java.awt.Font.PLAIN);
		assertEquals(20, font.getLineHeight());
		assertEquals(12, font.getCharHeight());
		assertEquals(16, font.getBaseline());
		assertEquals("Arial", font.getImpl().getFamily());
		assertEquals("Arial", font.getImpl().getName());
		assertEquals("Arial", font.getImpl().getFontName());

		Font bold = font.deriveFont(java.awt.Font.BOLD);
		assertEquals(20, bold.getLineHeight());
		assertEquals(12, bold.getCharHeight());
		assertEquals(16, bold.getBaseline());
		assertEquals("Arial", bold.getImpl().getFamily());
		assertEquals("Arial", bold.getImpl().getName());
		// getFontName returns a locale-dependent face name, so this and the italic name also
		// depend on the machine's locale.
		assertEquals("Arial Fett", bold.getImpl().getFontName());
		assertEquals(java.awt.Font.BOLD, bold.getImpl().getStyle());

		Font italic = font.deriveFont(java.awt.Font.ITALIC);
		assertEquals(20, italic.getLineHeight());
		assertEquals(12, italic.getCharHeight());
		assertEquals(16, italic.getBaseline());
		assertEquals("Arial", italic.getImpl().getFamily());
		assertEquals("Arial", italic.getImpl().getName());
		assertEquals("Arial Kursiv", italic.getImpl().getFontName());
		assertEquals(java.awt.Font.ITALIC, italic.getImpl().getStyle());

		Font font2 = FontManager.getFont("Arial", 12, java.awt.Font.BOLD);
		// Both requests use the key ("Arial", BOLD) that the earlier deriveFont stored, and its
		// height map already holds 12.
		assertTrue(bold == font2);
		Font font3 = font.deriveFont(java.awt.Font.BOLD);
		assertTrue(bold == font3);

		// getScaledFont adds size 18 to the shared height map with AWT size Math.round(18 *
		// 1.38888) = 25.
		Font font4 = font.getScaledFont(18);
		assertEquals(29, font4.getLineHeight());
		assertEquals(18, font4.getCharHeight());
		assertEquals(24, font4.getBaseline());
		assertEquals("Arial", font4.getImpl().getFamily());
		assertEquals("Arial", font4.getImpl().getName());
		assertEquals("Arial", font4.getImpl().getFontName());

	}

	/**
	 * Test some dialog fonts.
	 */
	@Test
	public void testDialog() {
		assumeMeasuredFonts();
		Font font = FontManager.getFont("Dialog", 12, java.awt.Font.PLAIN);
		assertEquals(23, font.getLineHeight());
		assertEquals(12, font.getCharHeight());
		assertEquals(19, font.getBaseline());
		assertEquals("Dialog", font.getName());

		Font bold = font.deriveFont(java.awt.Font.BOLD);
		assertEquals(23, bold.getLineHeight());
		assertEquals(12, bold.getCharHeight());
		assertEquals(19, bold.getBaseline());
		assertEquals("Dialog", bold.getName());
		assertEquals(java.awt.Font.BOLD, bold.getImpl().getStyle());

		Font italic = font.deriveFont(java.awt.Font.ITALIC);
		assertEquals(23, italic.getLineHeight());
		assertEquals(12, italic.getCharHeight());
		assertEquals(19, italic.getBaseline());
		assertEquals("Dialog", italic.getName());
		assertEquals(java.awt.Font.ITALIC, italic.getImpl().getStyle());
	}

	/**
	 * Test font heights.
	 */
	@Test
	public void testFontHeight() {
		assumeMeasuredFonts();
		// Goes through the default Dialog plain font, so it matches the Dialog metrics in
		// testDialog.
		Font font = FontManager.getFont(12, java.awt.Font.PLAIN);
		assertEquals(23, font.getLineHeight());
		assertEquals(12, font.getCharHeight());
		assertEquals(19, font.getBaseline());
	}
	
	/**
	 * Test the font creation and reuse.
	 */
	@Test
	public void testFontCreation() {
		assumeMeasuredFonts();

		Font font = FontManager.getFont(18, java.awt.Font.BOLD);
		assertEquals(33, font.getLineHeight());
		assertEquals(18, font.getCharHeight());
		assertEquals(27, font.getBaseline());
		assertEquals("Dialog", font.getName());

		Font font2 = FontManager.getFont(18, java.awt.Font.BOLD);
		// The first call stored height 18 in the Dialog bold height map, so the second call finds
		// it.
		assertTrue(font == font2);
	}	
	
	/**
	 * Test to change the bold style.
	 */	
	@Test
	public void testSetBold() {
		// Runs without Arial too: FontKey uses the requested name, not the resolved family, so the
		// identity checks hold.
		Font plain = FontManager.getFont("Arial", 12, java.awt.Font.PLAIN);
		Font bold = FontManager.getFont("Arial", 12, java.awt.Font.BOLD);

		Font italic = FontManager.getFont("Arial", 12, java.awt.Font.ITALIC);
		Font bolditalic = FontManager.getFont("Arial", 12,
				java.awt.Font.BOLD | java.awt.Font.ITALIC);

		// set bold
		int style = plain.getStyle() | java.awt.Font.BOLD;
		// 0 | 1 = 1, which gives the key ("Arial", BOLD).
		Font font1 = FontManager.deriveFont(plain, style);
		assertTrue(font1 == bold);
		
		style = bold.getStyle() | java.awt.Font.BOLD;
		Font font2 = FontManager.deriveFont(bold, style);
		assertTrue(font2 == bold);

		style = italic.getStyle() | java.awt.Font.BOLD;
		// 2 | 1 = 3, which gives bold and italic.
		Font font3 = FontManager.deriveFont(italic, style);
		assertTrue(font3 == bolditalic);

		style = bolditalic.getStyle() | java.awt.Font.BOLD;
		Font font4 = FontManager.deriveFont(bolditalic, style);
		assertTrue(font4 == bolditalic);	
		
		// unset bold
		
		int neg = 0x7ffffffe; // negative bold		
		
		// neg clears bit 0, the BOLD bit: 0 stays 0, 1 becomes 0, 2 stays 2, and 3 becomes 2.
		style = plain.getStyle() & neg;
		Font font5 = FontManager.deriveFont(plain, style);
		assertTrue(font5 == plain);
		
		style = bold.getStyle() & neg;
		Font font6 = FontManager.deriveFont(bold, style);
		assertTrue(font6 == plain);
		
		style = italic.getStyle() & neg;
		Font font7 = FontManager.deriveFont(italic, style);
		assertTrue(font7 == italic);	

		style = bolditalic.getStyle() & neg;
		Font font8 = FontManager.deriveFont(bolditalic, style);
		assertTrue(font8 == italic);			
	}
}
