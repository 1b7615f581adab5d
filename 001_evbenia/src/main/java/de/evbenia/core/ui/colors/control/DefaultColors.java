/*
 * Five fixed base colors; ColorController expands each, in declaration order, into one five-shade
 * row of default colors.
 */
package de.evbenia.core.ui.colors.control;

import de.evbenia.core.constants.RGB;

public enum DefaultColors {
	C632423(new RGB(99, 36, 35)), CD84D15(new RGB(216, 77, 21)), CFFD700(new RGB(184, 134, 11)), C555E24(
			new RGB(85, 94, 36)), C27408B(new RGB(39, 64, 139));

	public final RGB rgb;

	private DefaultColors(RGB rgb) {
		this.rgb = rgb;
	}

}
