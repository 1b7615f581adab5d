package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A tree table shows the rows of its connector, a list in the table view and a tree in the
 * explorer, and shows changed data after a refresh.
 */
public class TestTreeTableShow {
	private TreeTable table;

	@Before
	public void activate() throws Exception {
		table = TableDriver.activate();
	}

	@After
	public void clear() {
		TableDriver.clearRows(table);
	}

	/** The rows of the FlatEditingConnector, then the changed, added and removed ones after refresh. */
	@Test
	public void testListShowsConnectorRowsAndRefresh() {
		assertTrue("the start shows only the new-line placeholder", TableDriver.shows(table));
		List<ExampleApplication.Row> rows = TableDriver.setRows(table, "a|1|x", "b|2|y");
		assertTrue(TableDriver.line(table, 2).isNewLine);

		rows.get(0).texts[1] = "10";
		TableDriver.connector(table).remove(rows.get(1));
		ExampleApplication.Row c = new ExampleApplication.Row();
		c.texts[0] = "c";
		TableDriver.connector(table).add(c);
		table.refresh();
		ExampleHarness.waitFor("refreshed rows", () -> TableDriver.shows(table, "a|10|x", "c||"));
	}

	/** The explorer's tree shows its section with the view entries as children. */
	@Test
	public void testExplorerShowsTree() throws Exception {
		TreeTable explorer = (TreeTable) ExampleHarness.start().explorerPane.getMainFigure();
		TreeColumn column = explorer.mgr.columns.get(0);
		TreeLine section = explorer.mgr.getFirstLine();
		assertEquals(1, explorer.mgr.getLinesCount());
		assertEquals("Views", section.getCell(column).getText());
		assertEquals(2, section.getChildrenCount());
		TreeLine entry = section.getSuccessor();
		assertEquals("Table", entry.getCell(column).getText());
		assertEquals(section, entry.getParent());
		assertEquals("Text", entry.getSuccessor().getCell(column).getText());
	}
}
