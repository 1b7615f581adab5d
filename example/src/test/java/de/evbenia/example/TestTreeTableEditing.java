package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.CellArea;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edit a cell with the text editor popup (double-click, or typing on the selected cell)
 * and with the list editor of a column with labels; the "new line" placeholder adds a row; Delete
 * clears the selected cells.
 */
public class TestTreeTableEditing {
	private TreeTable table;
	private List<ExampleApplication.Row> rows;

	@Before
	public void fill() throws Exception {
		table = TableDriver.activate();
		rows = TableDriver.setRows(table, "a|1|x", "b|2|y");
	}

	@After
	public void clear() {
		table.mgr.columns.get(1).labels.clear();
		if (Text.getActiveText() != null)
			ExampleHarness.keys(KeyEvent.VK_ESCAPE);
		table.selectionManager.unselectAll();
		TableDriver.clearRows(table);
	}

	/** Typed keys open the text editor on the selected cell, Enter writes the text through the connector. */
	@Test
	public void testTypingEditsSelectedCell() {
		TableDriver.click(table, 1, 1);
		ExampleHarness.type("42");
		ExampleHarness.waitFor("editor open", () -> table.isEditing() && Text.getActiveText() != null);
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.waitFor("value written", () -> "42".equals(rows.get(1).texts[1]) && !table.isEditing());
		assertEquals("42", TableDriver.cell(table, 1, 1).getText());
	}

	/** A double-click opens the text editor with the cell's text; Esc closes it without a change. */
	@Test
	public void testDoubleClickOpensEditorAndEscCancels() {
		TableDriver.doubleClick(TableDriver.cellPoint(table, 0, 0));
		ExampleHarness.waitFor("editor with the text", () -> table.isEditing() && Text.getActiveText() != null
				&& "a".equals(Text.getActiveText().getText()));
		ExampleHarness.type("zz");
		ExampleHarness.keys(KeyEvent.VK_ESCAPE);
		ExampleHarness.waitFor("editor closed", () -> !table.isEditing() && Text.getActiveText() == null);
		assertEquals("a", rows.get(0).texts[0]);
		assertEquals("a", TableDriver.cell(table, 0, 0).getText());
	}

	/** A text entered into the placeholder row adds a row, and a new placeholder follows it. */
	@Test
	public void testNewLinePlaceholderAddsRow() {
		TableDriver.click(table, 2, 0);
		ExampleHarness.type("c");
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.waitFor("row added", () -> TableDriver.shows(table, "a|1|x", "b|2|y", "c||"));
		assertEquals(3, TableDriver.connector(table).size());

		TableDriver.click(table, 3, 2);
		ExampleHarness.type("d");
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.waitFor("second row added", () -> TableDriver.shows(table, "a|1|x", "b|2|y", "c||", "||d"));
	}

	/**
	 * Keys typed quickly onto the placeholder, while its editor is still being opened, all
	 * reach the new row in the order typed; a focus listener of the table that takes its time
	 * holds the opening editor between taking the focus and taking the first key.
	 */
	@Test
	public void testFastTypingKeepsEveryKey() {
		CellArea area = table.colContainer.getCellArea(TableDriver.cell(table, 2, 0));
		FocusListener slow = new FocusListener() {
			@Override
			public void focusLost(FocusEvent fe) {
				ExampleHarness.pause(300);
			}
		};
		area.addFocusListener(slow);
		try {
			TableDriver.click(table, 2, 0);
			ExampleHarness.type("abcd");
			ExampleHarness.keys(KeyEvent.VK_ENTER);
			ExampleHarness.waitFor("row added", () -> TableDriver.connector(table).size() == 3 && !table.isEditing());
			assertEquals("abcd", TableDriver.connector(table).getInternalList().get(2).texts[0]);
		} finally {
			area.removeFocusListener(slow);
		}
	}

	/** The list editor offers the column's labels; a typed letter picks one and Enter writes it. */
	@Test
	public void testListEditorWritesChosenLabel() {
		TreeColumn value = table.mgr.columns.get(1);
		value.setLabels(new Object[] { "red", "green", "blue" });
		TableDriver.click(table, 0, 1);
		ExampleHarness.type("g");
		ExampleHarness.waitFor("list editor open", () -> table.isEditing());
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.waitFor("label written", () -> "green".equals(rows.get(0).texts[1]) && !table.isEditing());
		assertEquals("green", TableDriver.cell(table, 0, 1).getText());
	}

	/** Delete empties the selected cells through the connector; the placeholder row stays one. */
	@Test
	public void testDeleteClearsSelectedCells() {
		TableDriver.click(table, 1, 1);
		TableDriver.click(TableDriver.cellPoint(table, 2, 2), KeyEvent.VK_SHIFT);
		ExampleHarness.keys(KeyEvent.VK_DELETE);
		ExampleHarness.waitFor("cells cleared", () -> TableDriver.shows(table, "a|1|x", "b||"));
		assertEquals("", rows.get(1).texts[2]);
		assertEquals(2, TableDriver.connector(table).size());
	}
}
