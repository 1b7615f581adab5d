package de.evbenia.example;

import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.ColumnHeadline;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the table view of the running example for the tree table tests: activates its tab, fills
 * and empties its rows through the connector as the program does, finds cells and headlines on
 * the screen and clicks with modifier keys held.
 */
final class TableDriver {
	private static Robot robot;

	private TableDriver() {
	}

	/**
	 * Starts the example if needed, clicks the tab of the table view and waits until it is the
	 * active tab.
	 *
	 * @return the table of the table view
	 */
	static TreeTable activate() throws Exception {
		ExampleApplication.MainWindow window = ExampleHarness.start();
		ViewTab tab = null;
		for (ViewTab t : window.getAllViewTabs())
			if (ExampleApplication.TABLE_VIEW.equals(t.view.getViewKey()))
				tab = t;
		if (ViewWindowsManager.getDefault().getOverallActiveTab() != tab)
			click(ExampleHarness.centre(tab));
		final ViewTab tableTab = tab;
		ExampleHarness.waitFor("table tab active", () -> ViewWindowsManager.getDefault().getOverallActiveTab() == tableTab);
		return ((ExampleApplication.TableView) tab.view).table;
	}

	/** The connector of the table view. */
	static ExampleApplication.RowConnector connector(TreeTable table) {
		return (ExampleApplication.RowConnector) table.mgr.connector;
	}

	/**
	 * Replaces the rows by rows of the given texts, one string per row with the cells separated by
	 * '|', and waits until the table shows them above the new-line placeholder.
	 */
	static List<ExampleApplication.Row> setRows(TreeTable table, String... rows) {
		List<ExampleApplication.Row> list = new ArrayList<>();
		for (String row : rows) {
			ExampleApplication.Row r = new ExampleApplication.Row();
			String[] texts = row.split("\\|", -1);
			System.arraycopy(texts, 0, r.texts, 0, texts.length);
			list.add(r);
		}
		ExampleApplication.RowConnector connector = connector(table);
		connector.clear();
		for (ExampleApplication.Row r : list)
			connector.add(r);
		table.refresh();
		ExampleHarness.waitFor("rows shown", () -> shows(table, rows));
		return list;
	}

	/** Removes all rows and waits until only the new-line placeholder is left. */
	static void clearRows(TreeTable table) {
		setRows(table);
	}

	/** True if the table shows exactly the given rows, followed by the placeholder. */
	static boolean shows(TreeTable table, String... rows) {
		List<String> shown = rowTexts(table);
		if (shown.size() != rows.length + 1 || !"||".equals(shown.get(rows.length)))
			return false;
		for (int i = 0; i < rows.length; i++)
			if (!shown.get(i).equals(rows[i]))
				return false;
		return true;
	}

	/** The texts of the shown lines in line order, the cells joined by '|' in column order. */
	static List<String> rowTexts(TreeTable table) {
		List<String> result = new ArrayList<>();
		for (TreeLine line = table.mgr.getFirstLine(); line != null; line = line.getSuccessor()) {
			List<String> texts = new ArrayList<>();
			for (TreeColumn column : table.mgr.columns) {
				TreeCell cell = line.getCell(column);
				texts.add(cell == null ? "?" : cell.getText());
			}
			result.add(String.join("|", texts));
		}
		return result;
	}

	/** The shown line at the index. */
	static TreeLine line(TreeTable table, int index) {
		TreeLine line = table.mgr.getFirstLine();
		for (int i = 0; i < index; i++)
			line = line.getSuccessor();
		return line;
	}

	/** The cell at the shown line and column index. */
	static TreeCell cell(TreeTable table, int line, int column) {
		return line(table, line).getCell(table.mgr.columns.get(column));
	}

	/** The headline of the column at the index. */
	static ColumnHeadline headline(TreeTable table, int column) {
		return table.colContainer.getColumnHeadline(table.mgr.columns.get(column));
	}

	/** The screen point of the centre of the cell at the shown line and column index. */
	static java.awt.Point cellPoint(TreeTable table, int line, int column) {
		ColumnHeadline headline = headline(table, column);
		TreeLine treeLine = line(table, line);
		int x = ExampleHarness.centre(headline).x;
		int y = ExampleHarness.onScreen(table.scrolledCells, 0, table.vsHandler.getLocation(treeLine) + treeLine.height / 2).y;
		return new java.awt.Point(x, y);
	}

	/** Clicks the cell with the left button. */
	static void click(TreeTable table, int line, int column) {
		click(cellPoint(table, line, column));
	}

	/**
	 * Clicks the screen point with the left button while the keys (e.g. Shift, Ctrl) are held.
	 * The button is released right after the press, as a tap on a touchpad does. It waits out the
	 * double-click period first: the shell takes any left press within that period after the
	 * last one as a double click, wherever it is.
	 */
	static void click(java.awt.Point p, int... heldKeys) {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
		Robot r = robot();
		ExampleHarness.moveTo(p);
		for (int k : heldKeys)
			r.keyPress(k);
		r.waitForIdle();
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int k : heldKeys)
			r.keyRelease(k);
		r.waitForIdle();
		ExampleHarness.pause(300);
	}

	/** Drags with the left button from one screen point to another, after the double-click period. */
	static void drag(java.awt.Point from, java.awt.Point to) {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
		ExampleHarness.drag(from, to);
	}

	/** Double-clicks the screen point with the left button, after the double-click period. */
	static void doubleClick(java.awt.Point p) {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
		ExampleHarness.click(p, 1, 2);
	}

	private static synchronized Robot robot() {
		if (robot == null)
			try {
				robot = new Robot();
			} catch (AWTException e) {
				throw new IllegalStateException(e);
			}
		return robot;
	}
}
