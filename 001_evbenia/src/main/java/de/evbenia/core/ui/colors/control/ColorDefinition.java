package de.evbenia.core.ui.colors.control;

import de.evbenia.core.constants.RGB;

/**
 * One color field of the color palette. A field without color ({@code rgb == null}) is empty.
 * Fields are compared by identity.
 */
public class ColorDefinition {

	/** Color of the field or {@code null} for an empty field. */
	public RGB rgb;

	/**
	 * Creates a color field.
	 *
	 * @param rgb Color of the field or {@code null} for an empty field.
	 */
	public ColorDefinition(RGB rgb) {
		this.rgb = rgb;
	}

	/**
	 * Returns the color as one line of text that {@link RGB#RGB(String)} reads back.
	 *
	 * @return Color text, e.g. "255, 128, 0".
	 */
	public String rgbToString() {
		return rgb.getColorString();
	}

}
