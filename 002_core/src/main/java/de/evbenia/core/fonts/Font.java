package de.evbenia.core.fonts;

import de.evbenia.core.graphics.Dimension;

import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.util.Map;

/**
 * Represents a Font.
 *
 *
 */
public class Font {
	/** Factor to convert a char height into a font height */
	public static final float HEIGHT_FACTOR = 1.38888f;
	
	/** Font style "plain" */
	public static final int PLAIN = 0;
	
	/** Font style "bold" */
	public static final int BOLD = 1;
	
	/** Font style "italic" */
	public static final int ITALIC = 2;

	/** The String that appears at the end of truncated Strings: "..." */
	public static String TRUNCATION_STRING = "...";
	
	/**
	 * Shared by every Font of one FontKey. FontManager passes the same map to each new height, so
	 * any size can find its siblings.
	 */
	Map<Integer, Font> allHeights;  // Int => Font
	final FontKey key;	
	private int charHeight;
	private java.awt.Font font;
	private FontMetrics metrics;
	/**
	 * -1 means the dots have not been measured yet.
	 */
	private int dotsWidths = -1;
	/** see TextAttribute. Used for underline */
	public int underlineType = -1;
	
	Font(java.awt.Font font, FontKey key, int charHeight) {
		this.font = font;
		this.key = key;
		this.charHeight = charHeight;
	}

	/**
	 * Returns a font of the same family and style
	 * with the specified char height.
	 * 
	 * @param charHeight Char height of the new font
	 * @return Scaled Font
	 */
	public synchronized Font getScaledFont(int charHeight) {
		// On a hit the existing instance is returned, so one height per key always gives the same
		// object. On a miss, createFont registers the new height in the shared map.
		Font font = allHeights != null ? allHeights.get(charHeight) : null;

		if (font == null) {
			font = FontManager.createFont(this, charHeight);
		}

		return font;
	}

	/**
	 * Scale this font with the specified factor, rounding the height down.
	 * 
	 * @param scale The scale factor
	 * @return Scaled font
	 * @see #getScaledFont(int)
	 */	
	public Font getScaledFont(double scale) {
		// Any other factor floors, e.g. 1.5 * 9 = 13.5 gives height 13.
		if (scale == 1) {
			return this;
		}
		return getScaledFont((int)Math.floor(scale * charHeight));
	}

	/**
	 * Creates a new font with the specified size and
	 * style which is a copy of this font.
	 *
	 * @param charHeight
	 *            Char height of the new font
	 * @param style
	 *            Style of the new font
	 * @return Scaled Font
	 */
	public Font deriveFont(int charHeight, int style) {
		return FontManager.deriveFont(this, charHeight, style);
	}

	/**
	 * Creates a new font with the specified
	 * style which is a copy of this font.
	 * 
	 * @param style Style of the new font
	 * @return Scaled Font
	 */	
	public Font deriveFont(int style) {
		return FontManager.deriveFont(this, style);
	}

	/**
	 * Return the underlying implementation
	 */
	java.awt.Font getImpl() {
		// use default font if font is null
		return (font != null ? font : FontManager.getDefaultFont().getImpl());
	}

	/**
	 * Returns the family name of this font.
	 * 
	 * @return the family name of this font.
	 */
	public String getName() {
		return getImpl().getFamily();
	}

	/**
	 * Computes and returns the extent of the given <code>text</code>.
	 * 
	 * @param text
	 *            the text to measure.
	 * @return a Dimension object containing the extent of the string.
	 */
	public Dimension getTextExtent(String text) {
		FontMetrics metrics = getMetrics();
		// Without a Graphics in FontManager.gc the extent is 0 x 0.
		double width = metrics != null ? metrics.stringWidth(text) : 0;
		double height = metrics != null ? metrics.getHeight() : 0;
		Dimension ext = new Dimension((int)Math.ceil(width), (int)Math
				.ceil(height));
		return ext;
	}
	
	private FontMetrics getMetrics() {
		if (metrics == null) {
			// Cached only once found; while no Graphics is set this returns null and is retried on
			// every call.
			metrics = FontManager.getMetrics(this);
		}
		return metrics;
	}

	/**
	 * Returns the with of the trunction string
	 * @return Width
	 */
	public int getDotsWidth() {
		if (dotsWidths < 0 && getMetrics() == null) {
			return 0;
		}
		if (dotsWidths < 0) {
			// Measured once per Font. Later changes to TRUNCATION_STRING do not reach fonts that
			// have already measured it.
			dotsWidths = getTextWidth(TRUNCATION_STRING);
		}
		return dotsWidths;
	}

	/**
	 * Returns the calculated text with.
	 * 
	 * @param text String
	 * @return Width
	 */
	public int getTextWidth(String text) {
		FontMetrics metrics = getMetrics();
		return metrics != null ? (int)Math.ceil(metrics.stringWidth(text)) : 0;
	}

	/**
	 * Returns the word wrap position.
	 * 
	 * @param text String
	 * @param offset Offset in pixels
	 * @param smaller True to always return the position at or before the offset
	 * @return Character position
	 */
	public int getCharPosition(String text, int offset, boolean smaller) {
		if (text == null) {
			return 0;
		}

		// Interpolation search over prefix lengths: min is the longest prefix known to fit, max
		// the shortest known not to. max starts at length + 1, unmeasured, and is then not returned.
		int min = 0, max = text.length() + 1;
		FontMetrics metrics = getMetrics();

		if (metrics == null) {
			return 0;
		}

		float avg = 1f * metrics.stringWidth(text) / max;
		int guess = 0, minW = 0, maxW = 0, guessSize = 0;

		while (max - min > 1) {
			// Steps by the remaining pixel distance divided by the average char width. The clamps
			// below keep guess strictly between min and max, so the range shrinks every pass and
			// the loop ends.
			guess += (offset - guessSize) / avg;
			if (guess >= max) {
				guess = max - 1;
			}
			if (guess <= min) {
				guess = min + 1;
			}

			guessSize = metrics.stringWidth(text.substring(0, guess));
			if (guessSize <= offset) {
				min = guess;
				minW = guessSize;
			} else {
				max = guess;
				maxW = guessSize;
			}
		}

		// Otherwise returns the boundary nearer in pixels, with ties going to max. E.g. minW 40,
		// maxW 48, offset 45 gives 5 against 3, so max.
		if (smaller || max > text.length() || offset - minW < maxW - offset) {
			return min;
		}
		return max;
	}

	/**
	 * Returns the pixel height of the font
	 * 
	 * @return Height
	 */
	public int getLineHeight() {
		FontMetrics metrics = getMetrics();
		return metrics != null ? metrics.getHeight() : 0;
	}

	/**
	 * Returns the pixel height of the baseline
	 * 
	 * @return Baseline height
	 */
	public int getBaseline() {
		FontMetrics metrics = getMetrics();
		// The baseline is measured from the top of the line: leading plus ascent.
		return metrics != null ? metrics.getLeading() + metrics.getAscent()
				: 0;
	}

	/**
	 * Returns the character height of the font
	 * 
	 * @return Char height
	 */
	public int getCharHeight() {
		return charHeight;
	}

	/**
	 * The style is specified by the type.
	 * 
	 * @return the style of this <code>Font</code>
	 * @see java.awt.Font#getStyle
	 * @see java.awt.Font#isPlain
	 * @see java.awt.Font#isBold
	 * @see java.awt.Font#isItalic
	 */
	public int getStyle() {
		return getImpl().getStyle();
	}

	/**
	 * @see #getStyle
	 */
	public boolean isBold() {
		// Reads the field directly, so a Font without an AWT font reports false, while getStyle
		// falls back to the default font.
		if (font != null && (font.getStyle() & java.awt.Font.BOLD) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see #getStyle
	 */
	public boolean isItalic() {
		if (font != null && (font.getStyle() & java.awt.Font.ITALIC) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see TextAttribute
	 */
	public int getUnderlineType() {
		Object underline = getImpl().getAttributes().get(
				TextAttribute.UNDERLINE);

		// -1 when no Integer underline attribute is set.
		if (underline instanceof Integer) {
			return ((Integer) underline).intValue();
		}
		return -1;
	}

	@Override
	public String toString() {
		String style = (isBold() && isItalic()) ? "bold+italic"
				: (isBold() ? "bold" : (isItalic() ? "italic" : "plain"));

		return "Font[\"" + getName() + "\",style=" + style + ",size="
				+ getCharHeight() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		// Only the AWT fonts are compared; charHeight, key and underlineType play no part.
		return obj instanceof Font ? ((Font) obj).getImpl().equals(font)
				: false;
	}

	@Override
	public int hashCode() {
		return getImpl().hashCode();
	}
}
