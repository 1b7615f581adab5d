package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.clickSteady;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.type;
import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.dialogs.BaseDialog;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.DateSelectionFigure;
import de.evbenia.core.ui.figures.DateTimeSelectionFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.popups.DatePickerPopupFigure;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.FocusManager;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.workbench.control.WindowsManager;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A date input and a date-time input in a small dialog over the running example;
 * the date picker, the hour and minute lists and typed dates set their values.
 */
public class TestDateInput {
	private DateDialog dialog;

	@BeforeClass
	public static void start() throws Exception {
		ExampleHarness.start();
	}

	/** A dialog with a date input, a date-time input and OK. */
	static class DateDialog extends BaseDialog {
		final DateSelectionFigure date = new DateSelectionFigure();
		final DateTimeSelectionFigure start = new DateTimeSelectionFigure(new I18NWrapper("Start"));
		final AtomicInteger applied = new AtomicInteger();

		@Override
		protected void addDialogContent() {
			setTitle(new I18NWrapper("Dates"));
			figureBar.add(date);
			figureBar.add(start);
			buttonBar.add(createOKButton());
			date.addEditListener(new EditListener.Stub() {
				@Override
				public boolean applyEditorValue() {
					applied.incrementAndGet();
					return true;
				}
			});
			minWidth = 450;
			minHeight = 420;
		}
	}

	@Before
	public void open() throws Exception {
		dialog = new DateDialog();
		WindowsManager.getDefault().openDialog(dialog);
		waitFor("dialog shown", dialog::isShowing);
	}

	@After
	public void close() {
		WindowsManager.getDefault().closeShell(dialog);
	}

	/**
	 * The picker opens on the date's month; a click on a day sets that day, the arrow
	 * goes to the next month, the month button to the year view, where a month leads back to
	 * its days, and "today" picks today.
	 */
	@Test
	public void testPickerSetsClickedDay() {
		dialog.date.setDate(day(2024, Calendar.FEBRUARY, 10));
		DatePickerPopupFigure picker = openPicker();
		button(picker, "February 2024");
		clickSteady(button(picker, "20"));
		waitFor("20 February", () -> day(2024, Calendar.FEBRUARY, 20).equals(dialog.date.date));
		waitFor("text and listener", () -> "20/02/2024".equals(figures(dialog.date, TextFigure.class).get(0).getText())
				&& dialog.applied.get() == 1);

		picker = openPicker();
		clickSteady(figures(picker, StandaloneIcon.class).get(1));
		clickSteady(button(picker, "5"));
		waitFor("5 March", () -> day(2024, Calendar.MARCH, 5).equals(dialog.date.date));

		picker = openPicker();
		clickSteady(button(picker, "March 2024"));
		clickSteady(button(picker, "January"));
		clickSteady(button(picker, "31"));
		waitFor("31 January", () -> day(2024, Calendar.JANUARY, 31).equals(dialog.date.date));

		picker = openPicker();
		clickSteady(button(picker, "Today"));
		Calendar today = Calendar.getInstance();
		waitFor("today", () -> dialog.date.date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& dialog.date.date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Hour and minute are chosen in their lists; a typed date then changes the day and
	 * keeps that time, and text that is no date leaves the date as it was.
	 */
	@Test
	public void testTimeListsAndTypedDate() {
		Calendar start = day(2023, Calendar.JUNE, 1);
		start.set(Calendar.HOUR_OF_DAY, 14);
		start.set(Calendar.MINUTE, 45);
		dialog.start.setDate(start);
		SelectionListFigure hour = figures(dialog.start, SelectionListFigure.class).get(0);
		SelectionListFigure minute = figures(dialog.start, SelectionListFigure.class).get(1);
		choose(hour, "16");
		waitFor("hour 16", () -> start.get(Calendar.HOUR_OF_DAY) == 16);
		choose(minute, "30");
		waitFor("minute 30", () -> start.get(Calendar.MINUTE) == 30);

		TextFigure text = figures(dialog.start, TextFigure.class).get(0);
		typeInto(text, "3/4/2023");
		waitFor("typed date", () -> "03/04/2023".equals(text.getText()));
		assertEquals(2023, start.get(Calendar.YEAR));
		assertEquals(Calendar.APRIL, start.get(Calendar.MONTH));
		assertEquals(3, start.get(Calendar.DATE));
		assertEquals(16, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, start.get(Calendar.MINUTE));

		typeInto(text, "no date");
		waitFor("date text restored", () -> "03/04/2023".equals(text.getText()));
		assertEquals(3, start.get(Calendar.DATE));
	}

	/** Clicks the calendar image of the date input and waits for the picker. */
	private DatePickerPopupFigure openPicker() {
		clickSteady(figures(dialog.date, ImageFigure.class).get(0));
		waitFor("picker open", () -> !figures(dialog.getRootPane(), DatePickerPopupFigure.class).isEmpty());
		return figures(dialog.getRootPane(), DatePickerPopupFigure.class).get(0);
	}

	/** Opens the list, types the entry once the list has the focus and applies it with Enter. */
	private static void choose(SelectionListFigure list, String typed) {
		clickSteady(list);
		waitFor("list focused", () -> FocusManager.getDefault().getFocusOwner() instanceof PopupListFigure);
		type(typed);
		keys(KeyEvent.VK_ENTER);
	}

	/** Replaces the text of the field with the typed text and applies it with Enter. */
	private static void typeInto(TextFigure text, String typed) {
		clickSteady(text);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		type(typed);
		keys(KeyEvent.VK_ENTER);
	}

	/** The enabled button with the text inside the figure. */
	private static Button button(Figure in, String text) {
		waitFor("button " + text, () -> find(in, text) != null);
		return find(in, text);
	}

	private static Button find(Figure in, String text) {
		for (Button b : figures(in, Button.class))
			if (b.enabled && text.equals(figures(b, Label.class).get(0).getText()))
				return b;
		return null;
	}

	/** A calendar at noon of the day. */
	private static Calendar day(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, date, 12, 0);
		return c;
	}
}
