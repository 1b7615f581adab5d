package de.evbenia.core.constants;

import java.awt.Color;

/**
 * A mutable colour of red, green and blue parts, each 0..255. The text form is "r, g, b", e.g.
 * "255, 128, 0".
 */
public class RGB {

	/** White, 255, 255, 255. Shared, so do not change it. */
	public static final RGB WHITE = new RGB(255, 255, 255);

	/** Black, 0, 0, 0. Shared, so do not change it. */
	public static final RGB BLACK = new RGB(0, 0, 0);

	/** Blue, 0, 0, 255. Shared, so do not change it. */
	public static final RGB BLUE = new RGB(0, 0, 255);

	/** Light gray, 192, 192, 192. Shared, so do not change it. */
	public static final RGB LIGHTGRAY = new RGB(192, 192, 192);

	/** The red part, 0..255. */
	public int red;

	/** The green part, 0..255. */
	public int green;

	/** The blue part, 0..255. */
	public int blue;

	/**
	 * Creates a colour from its red, green and blue parts.
	 */
	public RGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Creates a colour from hue, saturation and brightness.
	 *
	 * @param hue
	 *            in degrees, 0..360
	 * @param saturation
	 *            0..1; values outside are clamped
	 * @param brightness
	 *            0..1; values outside are clamped
	 */
	public RGB(float hue, float saturation, float brightness) {
		int rgb = Color.HSBtoRGB(hue / 360f, clamp(saturation), clamp(brightness));
		red = (rgb >> 16) & 0xff;
		green = (rgb >> 8) & 0xff;
		blue = rgb & 0xff;
	}

	/**
	 * Parses the form written by {@link #getColorString()}. Surrounding whitespace, including a
	 * trailing "\r", is ignored.
	 *
	 * @throws IllegalArgumentException
	 *             if the text is not three comma-separated integers
	 */
	public RGB(String text) {
		String[] parts = text.trim().split(",");
		if (parts.length != 3)
			throw new IllegalArgumentException("Not an RGB colour: " + text);
		red = Integer.parseInt(parts[0].trim());
		green = Integer.parseInt(parts[1].trim());
		blue = Integer.parseInt(parts[2].trim());
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}

	/**
	 * @return the text form "r, g, b", which {@link #RGB(String)} reads back
	 */
	public String getColorString() {
		return red + ", " + green + ", " + blue;
	}

	/**
	 * @return a copy of this colour
	 */
	public RGB getCopy() {
		return new RGB(red, green, blue);
	}

	/**
	 * @return hue in degrees 0..360, saturation 0..1 and brightness 0..1
	 */
	public float[] getHSB() {
		float[] hsb = Color.RGBtoHSB(red, green, blue, null);
		hsb[0] *= 360f;
		return hsb;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RGB))
			return false;
		RGB rgb = (RGB) obj;
		return rgb.red == red && rgb.green == green && rgb.blue == blue;
	}

	@Override
	public int hashCode() {
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return "RGB(" + getColorString() + ")";
	}

}
