package de.evbenia.core.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import de.evbenia.core.graphics.Dimension;

/**
 * Fonts and text metrics, with no pixel value that depends on the installed fonts.
 */
public class TestFontManager {

	/**
	 * Metrics need a Graphics; the UI sets one when its first Shell exists.
	 */
	@BeforeClass
	public static void setUpGraphics() {
		if (FontManager.gc == null) {
			FontManager.gc = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
		}
	}

	private static int awtSize(Font font) {
		return FontManager.getFontImplementation(font).getSize();
	}

	/**
	 * A char height becomes an AWT size by the height factor, each height of a family and
	 * style is made once, and deriving a style keeps the char height.
	 */
	@Test
	public void testHeightsCacheAndDerive() {
		Font font = FontManager.getFont("Monospaced", 9, Font.PLAIN);
		assertEquals(12, awtSize(font));
		Font larger = font.getScaledFont(18);
		assertEquals(18, larger.getCharHeight());
		assertEquals(25, awtSize(larger));
		assertSame(larger, FontManager.getFont("Monospaced", 18, Font.PLAIN));
		assertSame(font, larger.getScaledFont(9));
		Font scaled = FontManager.getFont(0.66666, Font.BOLD);
		assertEquals(6, scaled.getCharHeight());
		assertEquals(8, awtSize(scaled));

		Font bold = larger.deriveFont(Font.BOLD);
		assertTrue(bold.isBold());
		assertEquals(18, bold.getCharHeight());
		assertEquals("Monospaced", FontManager.getFontImplementation(bold).getName());
		assertSame(larger, bold.deriveFont(Font.PLAIN));
	}

	/**
	 * With a Graphics set, the extent of a text grows with the text, and a pixel offset
	 * maps back to the character position before it or to the nearer one.
	 */
	@Test
	public void testTextExtentAndCharPosition() {
		Font font = FontManager.getFont("Monospaced", 12, Font.PLAIN);
		Dimension two = font.getTextExtent("ab");
		Dimension four = font.getTextExtent("abcd");
		assertTrue(two.width > 0);
		assertTrue(four.width > two.width);
		assertEquals(font.getLineHeight(), four.height);
		assertTrue(font.getLineHeight() > 0);

		int charWidth = font.getTextWidth("abc") - two.width;
		int offset = two.width + charWidth * 3 / 4;
		assertEquals(2, font.getCharPosition("abcd", offset, true));
		assertEquals(3, font.getCharPosition("abcd", offset, false));
		assertEquals(4, font.getCharPosition("abcd", 10000, false));
	}
}
