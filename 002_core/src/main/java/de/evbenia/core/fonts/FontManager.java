package de.evbenia.core.fonts;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FontManager supplies available font types.
 *
 *
 */
public class FontManager {
	/** The name of the default font */
	private static final String DFLT_FONT_NAME = "Dialog";


	/** Default font height (equals 12 points). */
	private static final int DFLT_CHAR_HEIGHT = 9;

	/**
	 * graphics to check font
	 */
	public static Graphics gc;

	/**
	 * Created lazily on first request and then kept for the process.
	 */
	private static Font dflt;
	private static Font bold;
	private static Font italic;

	/**
	 * Holds one font per name and style. Other heights are reached through that font's allHeights
	 * map.
	 */
	private static Map<FontKey, Font> fontCache = new HashMap<FontKey, Font>();
	private static List<String> names = new ArrayList<String>();

	/**
	 * Returns the default font
	 *
	 * @return Font
	 */
	public synchronized static Font getDefaultFont() {
		if (dflt == null) {
			dflt = getFont(DFLT_FONT_NAME, DFLT_CHAR_HEIGHT, Font.PLAIN);
		}
		return dflt;
	}

	/**
	 * Creates a bold default font.
	 *
	 * @return Font
	 */
	public synchronized static Font getDefaultBoldFont() {
		if (bold == null) {
			bold = getFont(DFLT_FONT_NAME, DFLT_CHAR_HEIGHT, Font.BOLD);
		}
		return bold;
	}

	/**
	 * Creates an italic default font.
	 * @return Font
	 */
	public static Font getDefaultItalicFont() {
		if (italic == null) {
			italic = getFont(DFLT_FONT_NAME, DFLT_CHAR_HEIGHT, Font.ITALIC);
		}
		return italic;
	}

	private static Font createFirstFontOfFamily(FontKey key, int charHeight) {
		// Char height to AWT point size: 9 * 1.38888 = 12.49992 rounds to 12; 12 gives 17; 18
		// gives 25.
		int awtHeight = Math.round(charHeight * Font.HEIGHT_FACTOR);
		Font font = new Font(new java.awt.Font(key.name, key.style, awtHeight), key, charHeight);

		// A new map is seeded with this font. Putting it under key replaces any earlier entry for
		// that key, together with its map.
		font.allHeights = new HashMap<Integer, Font>();
		font.allHeights.put(charHeight, font);

		fontCache.put(key, font);

		return font;

	}
	/**
	 * Shares the map of the given font and adds the new height to it. fontCache is not touched.
	 */
	static Font createFont(Font font, int charHeight) {
		int awtHeight = Math.round(charHeight * Font.HEIGHT_FACTOR);
		Font newFont = new Font(new java.awt.Font(font.key.name, font.key.style, awtHeight), font.key, charHeight);

		newFont.allHeights = font.allHeights;
		newFont.allHeights.put(charHeight, newFont);

		return newFont;
	}


	/**
	 * Returns a new font for the given height and style
	 *
	 * @param charHeight
	 * @param style
	 * @return Font
	 */
	public static Font getFont(int charHeight, int style) {
		// Always the default family ("Dialog"); only height and style vary.
		return getDefaultFont().deriveFont(charHeight, style);

	}

	/**
	 * Returns a font by scale an existing font height and apply a new style.
	 *
	 * @param scale
	 * @param style
	 * @return Font
	 */
	public static Font getFont(double scale, int style) {
		// Rounds, where Font.getScaledFont(double) floors: 0.66666 * 9 = 5.99994 gives 6 here but
		// 5 there.
		return getFont((int) Math.round(scale * DFLT_CHAR_HEIGHT), style);
	}

	/**
	 * Returns the specified font from the cache or creates a new one.
	 *
	 * @param name
	 *            the name of the requested font
	 * @param charHeight
	 *            the height of the requested font
	 * @param style
	 *            the style of the requested font
	 * @return the font with the specified name, height and style
	 * @see java.awt.Font#getSize
	 * @see java.awt.Font#getStyle
	 */
	public static Font getFont(String name, int charHeight, int style) {
		FontKey key = new FontKey(name, style);
		Font font = fontCache.get(key);

		if (font == null) {
			return createFirstFontOfFamily(key, charHeight);
		}

		// A hit goes through getScaledFont, so repeated calls with one name, style and height
		// return the identical instance.
		return font.getScaledFont(charHeight);
	}

	/**
	 * Returns a font with given style and same height like given font
	 *
	 * @param font
	 *            	the font which height should be used
	 * @param style
	 *            	the style of the new font
	 * @return the font with the specified name, height and style
	 */
	public static Font deriveFont(Font font, int style) {
		// style is similar -> use same key
		FontKey key = (font.key.style == style) ? font.key : new FontKey(
				font.key.name, style);

		// search for font in cache
		Font cached = fontCache.get(key);

		// if font does not exist, create new one
		if (cached == null) {
			// A family started from here takes the source font's char height as its first size.
			cached = createFirstFontOfFamily(key, font.getCharHeight());
			fontCache.put(key, cached);
			return cached;
		}

		// return font with correct size
		return cached.getScaledFont(font.getCharHeight());
	}

	/**
	 * Returns a font with given height and style
	 *
	 * @param font
	 *            	the font which family should be used
	 * @param charHeight
	 *            the height of the requested font
	 * @param style
	 *            	the style of the new font
	 * @return the font with the specified name, height and style
	 */
	public static Font deriveFont(Font font, int charHeight, int style) {
		// style is similar -> use same key
		FontKey key = (font.key.style == style) ? font.key : new FontKey(
				font.key.name, style);

		// search for font in cache
		Font cached = fontCache.get(key);

		// if font does not exist, create new one
		if (cached == null) {
			cached = createFirstFontOfFamily(key, charHeight);
			fontCache.put(key, cached);
			return cached;
		}

		// return font with correct size
		return cached.getScaledFont(charHeight);
	}


	/**
	 * Gets the FontMetrics for given Font object
	 *
	 * @param font
	 *            the font
	 * @return FontMetrics, or null if no graphics is set
	 */
	static FontMetrics getMetrics(Font font) {
		java.awt.Font impl = font.getImpl();
		// When null, every measuring method of Font returns 0.
		return (gc != null && impl != null) ? gc.getFontMetrics(impl) : null;
	}

	/**
	 * This method is to get the equivalent java awt font implementation.
	 */
	public static java.awt.Font getFontImplementation(Font font) {
		return font.getImpl();
	}
	
	/**
	 * Get the names of the all available fonts
	 *
	 * @return List<String>
	 */
	public static List<String> getAvailableFontNames() {
		// Filled only once it is found empty. The cached list itself is returned, so a caller that
		// changes it changes later results.
		if (names.isEmpty()) {
			GraphicsEnvironment graphEnv = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			java.awt.Font[] fonts = graphEnv.getAllFonts();

			for (java.awt.Font font : fonts) {
				String family = font.getFamily();
				// getAllFonts lists one entry per face, so family names repeat; only the first is
				// kept.
				if (!names.contains(family)) {
					names.add(family);
				}
			}

			Collections.sort(names);
		}
		return names;
	}
}
