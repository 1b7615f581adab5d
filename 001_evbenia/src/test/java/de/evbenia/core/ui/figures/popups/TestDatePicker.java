package de.evbenia.core.ui.figures.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Image;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The date picker's grid is read directly: the top bar holds the arrows around the title button,
 * and the middle grid the view's buttons.
 */
public class TestDatePicker {

	/**
	 * English, and the toolkit's images under their base names, as the image manager registers
	 * them.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		I18NMessages.setLanguage("en");
		for (File file : new File(ImageProvider.class.getResource("/images/").toURI()).listFiles())
			ImageProvider.set(file.getName().replaceFirst("\\.[^.]*$", ""), new Image(file.getPath()));
	}

	/**
	 * The month grid holds the date's month, whatever today's day of the month; the picked day is
	 * marked in its own month only; the decade title names the first and last year shown.
	 */
	@Test
	public void testMonthAndDecadeViews() {
		DatePickerPopupFigure picker = new DatePickerPopupFigure();
		picker.setDate(new GregorianCalendar(2024, GregorianCalendar.FEBRUARY, 20));
		assertEquals(" -28 -29 -30 -31 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20* 21 22 23 24"
				+ " 25 26 27 28 29 -1 -2", days(picker));

		release(picker.right);
		assertFalse(days(picker), days(picker).contains("*"));

		Button title = (Button) picker.children.get(0).children.get(0).children.get(1);
		release(title);
		release(title);
		assertEquals("2012-2036", ((Label) title.children.get(1)).getText());
	}

	/** The buttons of the middle grid: '-' before a day of another month, '*' after the marked. */
	private static String days(DatePickerPopupFigure picker) {
		StringBuilder days = new StringBuilder();
		for (Figure f : picker.children.get(0).children.get(1).children)
			if (f instanceof DatePickerPopupFigure.CalendarButton) {
				DatePickerPopupFigure.CalendarButton b = (DatePickerPopupFigure.CalendarButton) f;
				days.append(b.enabled ? " " : " -").append(b.num).append(b.pressed ? "*" : "");
			}
		return days.toString();
	}

	private static void release(Figure figure) {
		figure.handleMouseReleased(new MouseEvent(null, null));
	}
}
