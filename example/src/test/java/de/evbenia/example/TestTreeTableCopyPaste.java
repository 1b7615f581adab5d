package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Ctrl+C ("copy text") puts the selected cells on the system clipboard as tab-separated
 * text, Ctrl+V ("paste text") writes a tab-separated grid or a single text from it into the cells.
 */
public class TestTreeTableCopyPaste {
	private TreeTable table;
	private List<ExampleApplication.Row> rows;

	@Before
	public void fill() throws Exception {
		table = TableDriver.activate();
		rows = TableDriver.setRows(table, "a|1|x", "b|2|y\tz", "c|3|");
	}

	@After
	public void clear() {
		table.selectionManager.unselectAll();
		TableDriver.clearRows(table);
	}

	/** A rectangle is copied row by row, a text with a tab in quotes; a single cell without line end. */
	@Test
	public void testCopySelectedCells() {
		TableDriver.click(table, 0, 1);
		TableDriver.click(TableDriver.cellPoint(table, 1, 2), KeyEvent.VK_SHIFT);
		copy("1\tx\n2\t\"y\tz\"\n");

		TableDriver.click(table, 2, 0);
		copy("c");
	}

	/** A grid is pasted from the selected cell on, to the right and downwards. */
	@Test
	public void testPasteGrid() {
		setClipboard("p\tq\nr\ts\n");
		TableDriver.click(table, 1, 1);
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		ExampleHarness.waitFor("grid pasted", () -> TableDriver.shows(table, "a|1|x", "b|p|q", "c|r|s"));
		assertEquals("s", rows.get(2).texts[2]);
	}

	/** A single text is pasted, trimmed, into every selected cell, and shown at once. */
	@Test
	public void testPasteSingleTextIntoSelectedCells() throws Exception {
		setClipboard(" v \n");
		TableDriver.click(table, 0, 0);
		TableDriver.click(TableDriver.cellPoint(table, 1, 1), KeyEvent.VK_SHIFT);
		java.awt.Point centre = TableDriver.cellPoint(table, 0, 0);
		int width = table.mgr.columns.get(0).getCellWidth(), height = TableDriver.line(table, 0).height;
		Rectangle cell = new Rectangle(centre.x - width / 2 + 2, centre.y - height / 2 + 2, width - 4, height - 4);
		Robot robot = new Robot();
		int[] before = pixels(robot.createScreenCapture(cell));
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		ExampleHarness.waitFor("text pasted", () -> TableDriver.shows(table, "v|v|x", "v|v|y\tz", "c|3|"));
		assertEquals("v", rows.get(1).texts[0]);
		ExampleHarness.waitFor("pasted text painted", () -> !Arrays.equals(before, pixels(robot.createScreenCapture(cell))));
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Presses Ctrl+C and waits for the text on the system clipboard. */
	private void copy(String expected) {
		setClipboard("none");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		ExampleHarness.waitFor("clipboard " + expected, () -> expected.equals(clipboardText()));
	}

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	private static void setClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		clipboard().setContents(selection, selection);
	}

	private static String clipboardText() {
		try {
			return (String) clipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}
}
