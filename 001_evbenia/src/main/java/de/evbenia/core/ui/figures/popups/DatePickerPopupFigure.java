/*
 * Shows a calendar popup in three zoom levels: days of a month, months of a year, and a block of
 * 25 years. The fields year and month hold the view being browsed, while day, dayYear and dayMonth
 * remember the selected date so its button shows as pressed. Every view change goes through
 * changeViewTo, which swaps the middle grid between the top arrow bar and the today button, then
 * animates the popup to the new preferred size. Picking a day writes it into the Calendar given to
 * setDate (if any), closes the popup and calls the dateSelected hook.
 */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.FigureGrid;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * The three view constants are the values of currentView; the arrows and the step button act
 * differently in each.
 */
public class DatePickerPopupFigure extends ExpandingPopupFigure {
	private static final int MONTHVIEW = 0;
	private static final int YEARVIEW = 1;
	private static final int DECADEVIEW = 2;
	
	public static interface ISelectionListener {
		public void selected(Object selection);
	}

	StandaloneIcon left, right;
	private Button today;
	private Button viewStepButton;
	private FigureBar main;
	private FigureGrid midGrid;
	private String[] months;
	private int currentView;
	/**
	 * year and month are the browsed month (month is zero-based as in Calendar); dayYear and
	 * dayMonth change only in setDate and createContent.
	 */
	private int year, month, day, dayYear, dayMonth;
	private Calendar date;

	public void setDate(Calendar date) {
		if (date == null)
			return;

		// The caller's Calendar is kept by reference, and selectDate later sets the chosen date on
		// that same object.
		this.date = date;
		year = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH);
		day = date.get(Calendar.DATE);
		dayYear = year;
		dayMonth = month;
		changeViewTo(MONTHVIEW);
	}

	protected void dateSelected() {
	}

	@Override
	protected void createContent() {
		bgColor = RGB.WHITE;
		opaque = true;

		// The super constructor calls this before setDate can run, so year is still 0 and the
		// popup starts on today's date.
		if (year == 0) {
			Calendar today = Calendar.getInstance();
			year = today.get(Calendar.YEAR);
			month = today.get(Calendar.MONTH);
			day = today.get(Calendar.DATE);
			dayYear = year;
			dayMonth = month;
		}

		currentView = MONTHVIEW;
		add(main = new FigureBar(0, 5, false));
		main.grabOrthogonal = true;
		main.compress = true;
		main.add(createTop());
		// Order matters: changeViewTo later removes midGrid and inserts the new grid at index 1,
		// between the top bar and the today button.
		main.add(midGrid = createMonthView(month));
		main.add(createBottom());
	}

	private Figure createTop() {
		FigureBar top = new FigureBar(0, 5, true);
		top.grabOrthogonal = true;

		left = new StandaloneIcon("date_arrow_left", I18NKeys.dateLeft);
		right = new StandaloneIcon("date_arrow_right", I18NKeys.dateRight);

		viewStepButton = new Button(new I18NWrapper(getMonth(month)));

		top.add(left);
		top.add(viewStepButton);
		top.add(right);

		return top;
	}

	private Figure createBottom() {
		today = new Button(I18NKeys.dateToday);
		today.layoutData = new GridData();
		today.layoutData.hAlign = 64;
		return today;
	}

	/**
	 * Removing the spacing makes the day buttons touch each other.
	 */
	private FigureGrid prepareGrid(int columns) {
		FigureGrid grid = new FigureGrid(columns, true);
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		grid.layoutData = new GridData();
		grid.layoutData.hAlign = 64;
		return grid;
	}

	private Label createLabel(Object o) {
		Label label = o instanceof I18NKeys ? new Label((I18NKeys) o)
				: new Label(new I18NWrapper((String) o));
		label.layoutData = new GridData();
		label.layoutData.hAlign = 64;
		label.layoutData.vAlign = 16;
		return label;
	}

	@Override
	protected void layout() {
		main.setSize(bounds.getSize());
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Width never drops below the current bounds, so switching to a narrower view does not
		// shrink the popup sideways.
		int width = bounds.width;
		Dimension size = main.getPreferredSize(wHint, hHint);

		size.width = Math.max(size.width, width);
		return size;
	}

	@Override
	public boolean shouldClose(Point loc) {
		Point pt = new Point(loc);
		translateToRelative(pt);
		// A point outside the popup's own bounds, after translating to relative coordinates,
		// closes it.
		return !bounds.contains(pt);
	}

	@Override
	protected void addCloseImage() {
	}

	@Override
	protected ResizeTracker getResizeTracker() {
		// Returning null turns off resizing; the base openPopup checks for null before setting
		// minimum sizes.
		return null;
	}

	private FigureGrid createMonthView(int month) {
		// Eight columns: seven weekdays plus a week-number column that ends each row.
		FigureGrid grid = prepareGrid(8);
		Calendar calendar = Calendar.getInstance();
		Calendar calTemp = Calendar.getInstance();

		calendar.set(year, month, 1);
		// For example, a 31-day month whose 1st falls on Wednesday (DAY_OF_WEEK 4) gives first 4
		// and last 6, so 3 leading and 1 trailing neighbour cells.
		int firstDayOfTheMonth = getFirstDayOfCurrentMonth(calendar);
		int lastDayOfTheMonth = getLastDayOfCurrentMonth(calendar);
		int amountNeededBefore = firstDayOfTheMonth - 1;
		int amountNeededAfter = 7 - lastDayOfTheMonth;

		DateFormatSymbols abbreviations = DateFormatSymbols
				.getInstance(new Locale(I18NMessages.language));
		String[] weekdays = abbreviations.getShortWeekdays();
		// Index 0 is skipped because the short weekday array is indexed by Calendar's 1-based
		// weekday constants.
		for (int i = 1; i < weekdays.length; i++) {
			grid.add(createLabel(weekdays[i]));
		}

		grid.add(createLabel(I18NKeys.dateWeek));

		if (amountNeededBefore > 0) {
			calTemp.set((month == 1) ? year - 1 : year,
					(month == 1) ? 12 : month - 1, 1);
			for (int i = amountNeededBefore; i > 0; i--) {
				// Counts back from the previous month's last day; with 30 days and 3 cells needed
				// this adds 28, 29, 30.
				grid.add(createDayButton(
						calTemp.getActualMaximum(Calendar.DATE)
								- (i - 1), -1));
			}
		}

		for (int i = 1; i <= calendar.getActualMaximum(Calendar.DATE); i++) {
			grid.add(createDayButton(i, 0));
			// After every seventh cell (leading cells included) a row is full, so its week number
			// is added from that day.
			if ((i + amountNeededBefore) % 7 == 0) {
				calTemp.set(year, month, i);
				grid.add(createLabel("" + calTemp.get(Calendar.WEEK_OF_YEAR)));
			}
		}

		if (amountNeededAfter > 0) {
			calTemp.set((month == 12) ? year + 1 : year, (month == 12) ? 1
					: month + 1, 1);
			for (int i = 0; i < amountNeededAfter; i++) {
				grid.add(createDayButton(i + 1, 1));
			}
			// The last row only gets its week number here when trailing cells were needed;
			// otherwise the loop above added it.
			grid.add(createLabel("" + calTemp.get(Calendar.WEEK_OF_YEAR)));
		}

		viewStepButton.setTextKey(new I18NWrapper(getMonth(month) + " " + year));

		return grid;
	}

	/**
	 * goDirection is -1, 0 or 1 for cells from the previous, current or next month; only 0 cells
	 * are enabled and can show as pressed.
	 */
	private Button createDayButton(final int num, final int goDirection) {
		CalendarButton button = new CalendarButton(num);
		button.layoutData = new GridData();
		button.layoutData.hAlign = 64;

		if (num == day && month == dayMonth && year == dayYear && goDirection == 0)
			button.setPressed();

		button.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				if (goDirection != 0) {
					day = num;
					// For a neighbour cell the browsed month moves first, so selectDate stores the
					// day in the right month.
					setNeighbourMonth(goDirection);
				}
				selectDate(num);
			}
		});

		button.setEnabled(goDirection == 0);

		return button;
	}

	private void selectDate(int num) {
		if (date != null)
			date.set(year, month, num);

		// The popup closes before the hook runs, so dateSelected sees the popup already closing.
		close();
		dateSelected();
	}

	private FigureGrid createYearView() {
		FigureGrid grid = prepareGrid(3);

		for (int i = 0; i < 12; i++)
			grid.add(createMonthButton(i));
		viewStepButton.setTextKey(new I18NWrapper(year + ""));

		return grid;
	}

	private Button createMonthButton(final int num) {
		CalendarButton button = new CalendarButton(getMonth(num), num);
		button.layoutData = new GridData();
		button.layoutData.hAlign = 64;
		button.layoutData.hgrab = true;

		button.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				// Picking a month in the year view returns to the month view for that month of the
				// browsed year.
				month = num;
				changeViewTo(MONTHVIEW);
			}
		});
		return button;
	}

	private String getMonth(int num) {
		if (months == null) {
			months = new String[12];
			DateFormatSymbols abbreviations = DateFormatSymbols
					.getInstance(new Locale(I18NMessages.language));
			// Only the first 12 names are copied, because getMonths can return a 13th entry. The
			// names are cached until refreshLabels clears them.
			System.arraycopy(abbreviations.getMonths(), 0, months, 0, 12);
		}

		return months[num];
	}

	@Override
	public void refreshLabels() {
		months = null;
		// The current view is rebuilt so the month names are loaded again in the current language.
		changeViewTo(currentView);
		super.refreshLabels();
	}

	private FigureGrid createDecadeView() {
		FigureGrid grid = prepareGrid(5);

		// 25 buttons from year-12 to year+12 fill a 5x5 grid, which is why switchView moves 25
		// years per arrow click in this view.
		for (int i = -12; i < 13; i++)
			grid.add(createYearButton(i + year));

		viewStepButton.setTextKey(new I18NWrapper((year - 12) + "-" + (year + 12)));

		return grid;
	}

	private Button createYearButton(final int num) {
		final CalendarButton button = new CalendarButton(num);

		button.layoutData = new GridData();
		button.layoutData.hAlign = 64;
		button.layoutData.hgrab = true;

		button.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				// The year comes from the button's num field, so the chosen year opens in the year
				// view.
				year = button.num;
				changeViewTo(YEARVIEW);
			}
		});
		return button;
	}

	private void changeViewTo(int destinationView) {
		currentView = destinationView;
		main.removeQuick(midGrid);

		switch (destinationView) {
		case MONTHVIEW:
			midGrid = createMonthView(month);
			break;
		case YEARVIEW:
			midGrid = createYearView();
			break;
		case DECADEVIEW:
			midGrid = createDecadeView();
			break;
		}

		main.addQuick(1, midGrid);
		// The target size is recomputed for the new grid, and show() animates from the current
		// bounds to it.
		endBounds = new Rectangle(new Point(), getPreferredSize());
		show();
	}

	private void switchView(int leftOrRight) {
		switch (currentView) {
		case MONTHVIEW:
			setNeighbourMonth(leftOrRight);
			changeViewTo(MONTHVIEW);
			break;
		case YEARVIEW:
			// In the year view an arrow moves one year; in the decade view it moves a whole
			// 25-year page.
			year += leftOrRight;
			changeViewTo(YEARVIEW);
			break;
		case DECADEVIEW:
			year += 25 * leftOrRight;
			changeViewTo(DECADEVIEW);
			break;
		}
	}

	private void setNeighbourMonth(int leftOrRight) {
		// Wraps across year ends, e.g. month 11 plus 1 becomes month 0 of the next year.
		month += leftOrRight;
		if (month < 0) {
			year--;
			month = 11;
		} else if (month > 11) {
			year++;
			month = 0;
		}
	}

	private int getFirstDayOfCurrentMonth(Calendar calendar) {
		// With the calendar on the 1st, DATE % 7 is 1, so this works out to that day's DAY_OF_WEEK
		// (1 to 7); e.g. DAY_OF_WEEK 4 gives (7+3)%7+1 = 4.
		return (7 + (calendar.get(Calendar.DAY_OF_WEEK) - calendar
				.get(Calendar.DATE) % 7)) % 7 + 1;
	}

	private int getLastDayOfCurrentMonth(Calendar calendar) {
		// Weekday of the last day; e.g. first 4 with 31 days gives 34 % 7 = 6. A remainder of 0
		// maps to 7.
		int result = (getFirstDayOfCurrentMonth(calendar)
				+ calendar.getActualMaximum(Calendar.DATE) - 1) % 7;
		return result == 0 ? 7 : result;
	}

	/**
	 * num keeps the numeric value behind the label; year buttons read it when clicked.
	 */
	class CalendarButton extends Button {
		public String key;
		public int num;

		public CalendarButton(int num) {
			this(num + "", num);
		}

		public CalendarButton(String key, int num) {
			super(new I18NWrapper(key));

			this.key = key;
			this.num = num;

			idleBg = new ImageFigure("date_button");
			pressedBg = new ImageFigure("date_button_pressed");
		}
	}

	/**
	 * The super constructor calls this after createContent, so viewStepButton, today, left and right already
	 * exist. The viewStepButton steps month to year to decade and does nothing in decade.
	 */
	@Override
	public void hookListeners() {
		viewStepButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				switch (currentView) {
				case MONTHVIEW:
					changeViewTo(YEARVIEW);
					break;
				case YEARVIEW:
					changeViewTo(DECADEVIEW);
				}
			}
		});

		today.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				// Year and month are set to today before selectDate, which uses them with today's
				// day.
				Calendar today = Calendar.getInstance();
				year = today.get(Calendar.YEAR);
				month = today.get(Calendar.MONTH);

				selectDate(today.get(Calendar.DATE));
			}
		});

		left.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				switchView(-1);
			}
		});

		right.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				switchView(1);
			}
		});
	}
}
