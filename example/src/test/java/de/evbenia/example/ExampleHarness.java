package de.evbenia.example;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.CellArea;
import de.evbenia.core.ui.treetable.view.HeadlineArea;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the example once per test JVM, as its main method does, and gives the UI tests real
 * mouse and key input through {@link Robot}, so that events take the toolkit's own path from the
 * AWT listeners of the shell through the event dispatcher to the figures.
 */
public final class ExampleHarness {
	private static ExampleApplication.MainWindow window;
	private static Robot robot;

	private ExampleHarness() {
	}

	/**
	 * Starts the runtime's and the application's part of the example, once, and waits until the
	 * main window shows both views.
	 *
	 * @return the main window
	 */
	public static synchronized ExampleApplication.MainWindow start() throws Exception {
		if (window == null) {
			ExampleApplication.startRuntime();
			ExampleApplication.startApplication();
			window = (ExampleApplication.MainWindow) WindowsManager.getDefault().mainWindow;
			robot = new Robot();
			robot.setAutoDelay(30);
			waitFor("main window with both views", () -> window.isShowing() && window.getAllViewTabs().size() == 2);
			// the painter and the first layout need a moment after the window shows
			pause(1500);
		}
		return window;
	}

	/**
	 * Waits up to ten seconds for the condition and fails with the text if it never holds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			pause(50);
		}
	}

	/**
	 * Sleeps the given milliseconds.
	 */
	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the screen position of a point given in the figure's own coordinates.
	 */
	public static java.awt.Point onScreen(Figure figure, int x, int y) {
		Point p = new Point(figure.bounds.x + x, figure.bounds.y + y);
		figure.translateToAbsolute(p);
		WorkbenchWindow w = figure.getWindow();
		Point shell = w.getShellLocation();
		return new java.awt.Point(shell.x + p.x, shell.y + p.y);
	}

	/**
	 * Returns the screen position of the centre of the figure.
	 */
	public static java.awt.Point centre(Figure figure) {
		Rectangle b = figure.bounds;
		return onScreen(figure, b.width / 2, b.height / 2);
	}

	/**
	 * Moves the mouse to the screen position.
	 */
	public static void moveTo(java.awt.Point p) {
		robot.mouseMove(p.x, p.y);
		robot.waitForIdle();
	}

	/**
	 * Clicks the given button (1 left, 3 right) at the screen position, count times.
	 */
	public static void click(java.awt.Point p, int button, int count) {
		moveTo(p);
		int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		for (int i = 0; i < count; i++) {
			robot.mousePress(mask);
			robot.mouseRelease(mask);
		}
		robot.waitForIdle();
		pause(300);
	}

	/**
	 * Left-clicks the centre of the figure once.
	 */
	public static void click(Figure figure) {
		click(centre(figure), 1, 1);
	}

	/**
	 * Drags with the left button from one screen position to another in small steps.
	 */
	public static void drag(java.awt.Point from, java.awt.Point to) {
		drag(from, to, 10);
	}

	/**
	 * Drags with the left button from one screen position to another in the given number of steps.
	 */
	public static void drag(java.awt.Point from, java.awt.Point to, int steps) {
		moveTo(from);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= steps; i++) {
			robot.mouseMove(from.x + (to.x - from.x) * i / steps, from.y + (to.y - from.y) * i / steps);
			pause(40);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		pause(300);
	}

	/**
	 * Turns the mouse wheel by the given notches, with the keys (e.g. Ctrl) held down.
	 */
	public static void wheel(int notches, int... heldKeys) {
		for (int k : heldKeys)
			robot.keyPress(k);
		robot.mouseWheel(notches);
		for (int k : heldKeys)
			robot.keyRelease(k);
		robot.waitForIdle();
		pause(300);
	}

	/**
	 * Presses the keys in order and releases them in reverse order, e.g. Ctrl, C.
	 */
	public static void keys(int... keyCodes) {
		for (int k : keyCodes)
			robot.keyPress(k);
		for (int i = keyCodes.length - 1; i >= 0; i--)
			robot.keyRelease(keyCodes[i]);
		robot.waitForIdle();
		pause(200);
	}

	/**
	 * Types lower-case letters, digits and spaces at a typist's pace, without waiting for the
	 * event queue between the keys (lists search by the keys typed within a second).
	 */
	public static void type(String text) {
		for (char c : text.toCharArray()) {
			robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
			robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
		}
		robot.waitForIdle();
		pause(200);
	}

	/**
	 * Returns the figures of the given type in the figure tree under the figure (itself included),
	 * depth first.
	 */
	public static <T> java.util.List<T> findAll(Figure figure, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		if (type.isInstance(figure))
			found.add(type.cast(figure));
		for (Figure child : figure.children)
			if (child != null)
				found.addAll(findAll(child, type));
		return found;
	}

	/**
	 * Waits until a showing window of the given class is open and returns it.
	 */
	public static <T extends WorkbenchWindow> T window(Class<T> type) {
		java.util.concurrent.atomic.AtomicReference<T> found = new java.util.concurrent.atomic.AtomicReference<>();
		waitFor("open " + type.getSimpleName(), () -> {
			for (WorkbenchWindow w : WindowsManager.getDefault().getAllWindowsInSequence())
				if (type.isInstance(w) && w.isShowing())
					found.set(type.cast(w));
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * Returns the showing figures of the given class in the figure's tree, depth first.
	 */
	public static <T extends Figure> java.util.List<T> figures(Figure figure, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<>();
		if (!figure.isShowing())
			return list;
		if (type.isInstance(figure))
			list.add(type.cast(figure));
		for (Object child : figure.children.toArray())
			list.addAll(figures((Figure) child, type));
		return list;
	}

	/**
	 * Waits until the figure's window is laid out and the figure has kept its place on the
	 * screen (for figures of windows that have just opened or changed) and returns its centre.
	 */
	public static java.awt.Point steady(Figure figure) {
		java.awt.Point[] last = { null };
		waitFor("steady " + figure, () -> {
			java.awt.Point now = figure.isShowing() && figure.valid && figure.getWindow().valid ? centre(figure) : null;
			boolean steady = now != null && now.equals(last[0]);
			last[0] = now;
			if (!steady)
				pause(100);
			return steady;
		});
		return last[0];
	}

	/**
	 * Left-clicks the centre of the figure once it is steady (see {@link #steady(Figure)}).
	 */
	public static void clickSteady(Figure figure) {
		click(steady(figure), 1, 1);
	}

	/**
	 * Clicks the tab of the view with the given key unless it is the active tab, waits until it is
	 * and returns the view.
	 */
	public static IViewArea showView(Object viewKey) {
		ViewTab tab = null;
		for (ViewTab t : window.getAllViewTabs())
			if (viewKey.equals(t.view.getViewKey()))
				tab = t;
		final ViewTab shown = tab;
		if (ViewWindowsManager.getDefault().getOverallActiveTab() != shown)
			clickOnce(centre(shown));
		waitFor("view " + viewKey + " active", () -> ViewWindowsManager.getDefault().getOverallActiveTab() == shown);
		return shown.view;
	}

	/**
	 * Returns the screen position of the centre of a table cell, once the table has finished
	 * refreshing, laid out its lines and stopped scrolling with the line not above the visible
	 * area; the table is unzoomed.
	 */
	public static java.awt.Point centre(TreeTable table, TreeCell cell) {
		CellArea area = table.colContainer.getCellArea(cell);
		waitFor("table laid out and still", () -> !table.mgr.refreshHandler.isRefreshing()
				&& !area.moveHandler.runs() && !area.moveHandler.smoothScrollRuns()
				&& table.vsHandler.getLocation(cell.line) == top(table, cell.line)
				&& area.bounds.y + top(table, cell.line) >= 0);
		HeadlineArea headlines = area == table.fixedCells ? table.fixedHLCells : table.scrolledHLCells;
		int x = 0;
		for (TreeColumn column : headlines.getColumns()) {
			if (column == cell.getColumn())
				break;
			x += column.getCellWidth();
		}
		return onScreen(area, x + cell.getColumn().getCellWidth() / 2, top(table, cell.line) + cell.line.height / 2);
	}

	/** The top of the line in the table's content: the heights of the lines above it. */
	private static int top(TreeTable table, TreeLine line) {
		int top = 0;
		for (TreeLine above = table.mgr.getFirstLine(); above != null && above != line; above = above.getSuccessor())
			top += above.height;
		return top;
	}

	/**
	 * Left-clicks once at the screen position after the double-click period has passed, so that
	 * the toolkit, which takes any second left press within that period as a double click, sees a
	 * single click.
	 */
	public static void clickOnce(java.awt.Point p) {
		pause(Shell.DOUBLECLICK_PERIOD + 50);
		click(p, 1, 1);
	}

	/**
	 * Clicks the view tab, unless its view already shows, and waits until the view shows and is
	 * laid out.
	 *
	 * @return the tab
	 */
	public static de.evbenia.core.ui.tabbedviews.view.ViewTab show(de.evbenia.core.ui.tabbedviews.view.ViewTab tab) {
		Figure view = (Figure) tab.view;
		if (!view.isShowing()) {
			clickOnce(centre(tab));
			waitFor("view " + tab.view.getViewKey() + " shows", view::isShowing);
			// the painter lays the view out after it is shown
			pause(300);
		}
		return tab;
	}
}
