package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.view.FindFigure;
import de.evbenia.core.ui.workbench.view.StatisticsFigure;
import de.evbenia.core.ui.workbench.view.ZoomFigure;

import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wheel scrolls the table and Ctrl+wheel zooms it, the zoom figure of the
 * status line following; the status line shows the table's statistics and the find count.
 */
public class TestTableStatusLine {
	private static ExampleApplication.MainWindow window;
	private static TreeTable table;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
		table = TableDriver.activate();
	}

	@After
	public void restore() {
		table.setScale(1.0);
		TableDriver.clearRows(table);
	}

	/** Wheel and Ctrl+wheel over the table. */
	@Test
	public void testScrollAndZoom() {
		String[] rows = new String[60];
		for (int i = 0; i < rows.length; i++)
			rows[i] = "row" + i + "||";
		TableDriver.setRows(table, rows);
		ExampleHarness.moveTo(ExampleHarness.centre(table));
		TreeLine first = table.vsHandler.getFirstLine();
		ExampleHarness.wheel(3);
		ExampleHarness.waitFor("scrolled down", () -> table.vsHandler.getFirstLine() != first);

		ZoomFigure zoom = ExampleHarness.findAll(window.getStatuslineArea(), ZoomFigure.class).get(0);
		assertEquals(100, zoom.getIntegerScale());
		ExampleHarness.wheel(-3, KeyEvent.VK_CONTROL);
		ExampleHarness.waitFor("zoomed", () -> table.getScale() != 1.0);
		ExampleHarness.waitFor("zoom figure follows", () -> zoom.getIntegerScale() == (int) Math.round(table.getScale() * 100));
		assertNotEquals(100, zoom.getIntegerScale());

		// the zoom figure's plus sets a scale, and Ctrl+wheel goes on from that one
		java.util.List<ImageFigure> images = ExampleHarness.findAll(zoom, ImageFigure.class);
		int wheeled = zoom.getIntegerScale();
		ExampleHarness.clickOnce(ExampleHarness.centre(images.get(images.size() - 1)));
		ExampleHarness.waitFor("plus followed", () -> zoom.getIntegerScale() > wheeled
				&& zoom.getIntegerScale() == (int) Math.round(table.getScale() * 100));
		double set = table.getScale();
		ExampleHarness.moveTo(ExampleHarness.centre(table));
		ExampleHarness.wheel(-1, KeyEvent.VK_CONTROL);
		ExampleHarness.waitFor("Ctrl+wheel from the set scale", () -> table.getScale() > set);
	}

	/** Statistics and find count of the active table. */
	@Test
	public void testStatisticsAndFindCount() {
		TableDriver.setRows(table, "apple||", "pear||", "apple pie||", "plum||");
		// a click into the table makes it the active table, which the status line follows
		TableDriver.click(table, 1, 0);
		ExampleHarness.waitFor("table active", () -> TreeTable.activeTable == table);
		StatisticsFigure statistics = null;
		for (StatisticsFigure figure : ExampleHarness.findAll(window.getStatuslineArea(), StatisticsFigure.class))
			if (!(figure instanceof FindFigure))
				statistics = figure;
		Label text = ExampleHarness.findAll(statistics, Label.class).get(0);
		ExampleHarness.waitFor("4 lines counted", () -> "4 / 4".equals(text.getText()));

		FindFigure find = ExampleHarness.findAll(window.getStatuslineArea(), FindFigure.class).get(0);
		Label hits = ExampleHarness.findAll(find, Label.class).get(0);
		table.getFindController().setSearchString("apple");
		ExampleHarness.waitFor("2 hits shown", () -> "2 hits".equals(hits.getText()));
		table.getFindController().setSearchString("");
	}

	/** Rows typed through the new-line placeholder are counted, the placeholder is not. */
	@Test
	public void testStatisticsLeaveOutPlaceholder() {
		for (int row = 0; row < 5; row++) {
			TableDriver.click(table, row, 0);
			ExampleHarness.type("r");
			ExampleHarness.keys(KeyEvent.VK_ENTER);
			int rows = row + 1;
			ExampleHarness.waitFor("row added", () -> TableDriver.connector(table).size() == rows
					&& !table.mgr.refreshHandler.isRefreshing() && !table.mgr.refreshHandler.isCellUpdating());
			assertEquals(rows, table.mgr.statistics.totalLines);
		}
	}
}
