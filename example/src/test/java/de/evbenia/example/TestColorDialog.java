package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.click;
import static de.evbenia.example.ExampleHarness.clickSteady;
import static de.evbenia.example.ExampleHarness.drag;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.onScreen;
import static de.evbenia.example.ExampleHarness.type;
import static de.evbenia.example.ExampleHarness.waitFor;
import static de.evbenia.example.ExampleHarness.window;
import static org.junit.Assert.assertEquals;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorController;
import de.evbenia.core.ui.colors.control.ColorDefinition;
import de.evbenia.core.ui.colors.control.SetColorHandler;
import de.evbenia.core.ui.colors.view.ColorDialog;
import de.evbenia.core.ui.colors.view.ColorFigure;
import de.evbenia.core.ui.colors.view.ColorIcon;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The colour icon of the example's icon bar opens the colour dialog; its palettes, hue
 * bar, saturation/brightness field and RGB field set the colour, and OK hands it on through
 * "set color2" to the example, which keeps it in {@link ExampleApplication#color}.
 */
public class TestColorDialog {
	private static ExampleApplication.MainWindow window;
	private RGB colorBefore;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Before
	public void rememberColor() {
		colorBefore = ExampleApplication.color;
	}

	@After
	public void restoreColor() {
		ExampleApplication.color = colorBefore;
	}

	/**
	 * Palette, hue bar, S/B field and RGB field each set the current colour; OK hands
	 * it on and colours the icon's swatch; the icon's command "set color" hands it on again.
	 */
	@Test
	public void testDialogHandsChosenColorOn() {
		ColorIcon icon = figures(window, ColorIcon.class).get(0);
		ColorDialog dialog = openDialog(icon);

		ColorFigure field = figures(dialog, ColorFigure.class).get(5);
		RGB fieldColor = dialog.controller.getDefaultColors().get(5).rgb;
		clickSteady(field);
		waitFor("palette colour", () -> fieldColor.equals(ColorDialog.getCurrentColor()));

		click(onScreen(image(dialog, true), 10, 90), 1, 1);
		waitFor("hue 90", () -> Math.abs(ColorDialog.getCurrentColor().getHSB()[0] - 90) < 1);
		click(onScreen(image(dialog, false), 25, 50), 1, 1);
		waitFor("saturation 50 %, brightness 75 %", () -> new RGB(90f, .5f, .75f).equals(ColorDialog.getCurrentColor()));

		LabeledTextFigure rgbField = null;
		for (LabeledTextFigure f : figures(dialog, LabeledTextFigure.class))
			if ("RGB".equals(f.label.getText()))
				rgbField = f;
		clickSteady(rgbField.text);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		type("10,20,30");
		keys(KeyEvent.VK_ENTER);
		RGB chosen = new RGB(10, 20, 30);
		waitFor("typed colour", () -> chosen.equals(ColorDialog.getCurrentColor()));

		List<Button> buttons = figures(dialog, Button.class);
		clickSteady(buttons.get(buttons.size() - 1));
		waitFor("dialog closed", () -> !dialog.isShowing());
		waitFor("colour handed on", () -> chosen.equals(ExampleApplication.color));
		waitFor("icon swatch coloured", () -> figures(icon, Figure.class).stream().anyMatch(f -> chosen.equals(f.bgColor)));

		ExampleApplication.color = null;
		click(onScreen(icon, 16, 10), 1, 1);
		waitFor("colour handed on by set color", () -> chosen.equals(ExampleApplication.color));
	}

	/**
	 * The chosen colour dragged from the dialog's swatch into an empty field of the user
	 * palette fills that field.
	 */
	@Test
	public void testUserPaletteTakesDraggedColor() {
		ColorIcon icon = figures(window, ColorIcon.class).get(0);
		ColorDialog dialog = openDialog(icon);
		ColorDefinition slot = dialog.controller.getUserColors().get(0);
		RGB old = slot.rgb;
		RGB red = dialog.controller.getDefaultColors().get(0).rgb;
		clickSteady(figures(dialog, ColorFigure.class).get(0));
		waitFor("palette colour", () -> red.equals(ColorDialog.getCurrentColor()));
		Figure swatch = null;
		for (Figure f : figures(dialog.getRootPane(), Figure.class))
			if ("SelectedFigure".equals(f.getClass().getSimpleName()))
				swatch = f;
		ColorFigure target = figures(dialog, ColorFigure.class).get(25);
		drag(ExampleHarness.centre(swatch), ExampleHarness.centre(target));
		waitFor("user colour set", () -> red.equals(slot.rgb));
		dialog.controller.setColor(slot, old);
		List<Button> buttons = figures(dialog, Button.class);
		clickSteady(buttons.get(buttons.size() - 1));
		waitFor("dialog closed", () -> !dialog.isShowing());
	}

	/**
	 * A close without OK sends no CLOSED; opening again must not add a second listener that
	 * would hand the colour on twice at the next OK.
	 */
	@Test
	public void testCloseWithoutOkLeavesOneHandOn() {
		ColorIcon icon = figures(window, ColorIcon.class).get(0);
		ColorDialog dialog = openDialog(icon);
		dialog.closeWithNotify();
		waitFor("dialog closed", () -> !dialog.isShowing());
		openDialog(icon);
		assertEquals(1, Notifier.getListenersForTest(ColorController.CLOSED).stream()
				.filter(l -> l.owner == SetColorHandler.class).count());
		dialog.closeWithNotify();
		waitFor("dialog closed", () -> !dialog.isShowing());
	}

	/** Presses the swatch under the colour icon and waits for the dialog. */
	private static ColorDialog openDialog(ColorIcon icon) {
		click(onScreen(icon, 16, 27), 1, 1);
		return window(ColorDialog.class);
	}

	/** The hue bar or the saturation/brightness field of the dialog. */
	private static ImageFigure image(ColorDialog dialog, boolean hueBar) {
		for (ImageFigure f : figures(dialog.getRootPane(), ImageFigure.class))
			if (f.bounds.getSize().equals(IImageNames.COLORBAR_SIZE) == hueBar)
				return f;
		throw new AssertionError("no image");
	}
}
