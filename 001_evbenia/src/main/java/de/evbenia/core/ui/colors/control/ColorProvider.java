package de.evbenia.core.ui.colors.control;

import de.evbenia.core.constants.RGB;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the foreground for a given RGB code.
 */
public class ColorProvider {

	/**
	 * This is compared with the luminance in needLightForeground, on a 0..255 scale.
	 */
	public static double LIGHT_THRESHOLD = 130;
	static private ColorProvider singleton;
	private Map<String, RGB> nameCache = new HashMap<>();

	private ColorProvider() {

	}

	synchronized private static ColorProvider getDefault() {
		if (singleton == null) {
			singleton = new ColorProvider();
		}
		return singleton;
	}

	public static void dispose() {
		if (singleton == null) {
			return;
		}
	}

	@SuppressWarnings("javadoc")
	public static RGB get(String name) {
		return getDefault().getColor(name);
	}

	@SuppressWarnings("javadoc")
	public static void set(String name, RGB rgb) {
		getDefault().nameCache.put(name, rgb);
	}

	private RGB getColor(String name) {
		// Unknown names yield null.
		RGB rgb = nameCache.get(name);
		return rgb != null ? rgb : null;
	}

	/**
	 * Calculates the perceived luminance of the given RGB status.
	 * 
	 * @param rgb
	 *            Color definition.
	 * @return True if a light foreground is necessary.
	 */
	public static boolean needLightForeground(RGB rgb) {
		// For example, (39, 64, 139) gives about 65, below 130, so a light foreground is needed.
		double y = 0.299 * rgb.red + 0.587 * rgb.green + 0.114 * rgb.blue;
		if (y < LIGHT_THRESHOLD) {
			return true;
		}
		return false;
	}

	/**
	 * This returns the default text color for the defined colors.
	 * 
	 * @param rgb
	 *            color definition.
	 * @return the text color.
	 */
	public static RGB getDefaultText(RGB rgb) {
		float[] hsb = rgb.getHSB();
		// Saturated colors get double saturation, e.g. .4 becomes .8. Weak ones keep it and get
		// brightness .65.
		if (hsb[1] > .25f) {
			hsb[1] /= .5f;
		} else {
			hsb[2] = .65f;
		}
		return new RGB(hsb[0], hsb[1], hsb[2]);
	}

}
