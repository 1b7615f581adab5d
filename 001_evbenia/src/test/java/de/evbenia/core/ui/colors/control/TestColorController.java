package de.evbenia.core.ui.colors.control;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.constants.RGB;

import java.util.List;

import org.junit.Test;

public class TestColorController {

	/**
	 * After a reset, changing the hue keeps the saturation and brightness of the start color.
	 */
	@Test
	public void testHueAfterResetKeepsStartColor() {
		ColorController controller = new ColorController();
		controller.setCurrentColor(new RGB(0f, 1f, 1f), true);
		controller.setCurrentColor(new RGB(120f, .5f, .5f), false);
		controller.resetColor();
		controller.setHue(240);
		assertEquals(new RGB(240f, 1f, 1f), controller.getCurrentColor());
	}

	/**
	 * Setting a default entry to the color its row already has appends no blank row, which a
	 * later setColor could not read.
	 */
	@Test
	public void testSetDefaultColorAddsNoBlankRow() {
		ColorController controller = new ColorController();
		List<ColorDefinition> defaults = controller.getDefaultColors();
		int size = defaults.size();
		controller.setColor(defaults.get(0), defaults.get(0).rgb);
		assertEquals(size, defaults.size());
	}
}
