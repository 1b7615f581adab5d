package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ColumnHeadline;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Resize a column by dragging the right edge of its headline, give it its optimal width by
 * a double-click there, move it by dragging its headline, and fix columns.
 */
public class TestTreeTableColumns {
	private TreeTable table;
	private List<TreeColumn> columns;

	@Before
	public void fill() throws Exception {
		table = TableDriver.activate();
		columns = List.copyOf(table.mgr.columns);
		TableDriver.setRows(table, "a name that is longer than the column|1|", "b|2|");
	}

	@After
	public void restore() {
		// the connector's order of the columns again, also after a failure
		table.mgr.refreshColumns(null);
		table.colContainer.fix(null);
		columns.get(0).setWidth(150);
		columns.get(1).setWidth(150);
		table.colContainer.adaptColumns();
		table.layoutAndPaint();
		TableDriver.clearRows(table);
	}

	/** Dragging the edge widens the column and takes the width from its neighbour; a double-click fits the content. */
	@Test
	public void testResizeAndOptimalWidth() {
		TreeColumn name = columns.get(0), value = columns.get(1);
		ColumnHeadline headline = TableDriver.headline(table, 0);
		java.awt.Point edge = ExampleHarness.onScreen(headline, headline.bounds.width - 3, 10);
		TableDriver.drag(edge, new java.awt.Point(edge.x + 40, edge.y));
		ExampleHarness.waitFor("resized", () -> name.getCellWidth() == 190 && value.getCellWidth() == 110
				&& headline.bounds.width == 190);

		java.awt.Point newEdge = ExampleHarness.onScreen(headline, headline.bounds.width - 3, 10);
		TableDriver.doubleClick(newEdge);
		int required = TableDriver.cell(table, 0, 0).template.getRequiredWidth();
		assertTrue(required > 190);
		ExampleHarness.waitFor("optimal width", () -> name.getCellWidth() == required);
	}

	/** A headline dragged onto the one left of it goes before it, dragged back it goes after it. */
	@Test
	public void testMoveColumnByDraggingHeadline() {
		TableDriver.drag(ExampleHarness.centre(TableDriver.headline(table, 1)), ExampleHarness.centre(TableDriver.headline(table, 0)));
		ExampleHarness.waitFor("value first", () -> table.mgr.columns.get(0) == columns.get(1));
		assertEquals(List.of(columns.get(1), columns.get(0), columns.get(2)), List.copyOf(table.mgr.columns));
		assertTrue(TableDriver.shows(table, "1|a name that is longer than the column|", "2|b|"));

		TableDriver.drag(ExampleHarness.centre(TableDriver.headline(table, 0)), ExampleHarness.centre(TableDriver.headline(table, 1)));
		ExampleHarness.waitFor("original order", () -> List.copyOf(table.mgr.columns).equals(columns));
	}

	/**
	 * A fixed column moves with the columns left of it into the fixed area, where its cells
	 * take clicks. Fixing is API only ({@code ColumnsContainer.fix}); no gesture in the code fixes a
	 * column.
	 */
	@Test
	public void testFixColumn() {
		table.colContainer.fix(TableDriver.headline(table, 0));
		ExampleHarness.waitFor("fixed cells laid out", () -> table.fixedCells.bounds.width == 150);
		assertEquals(List.of(columns.get(0)), table.fixedHLCells.getColumns());
		assertEquals(List.of(columns.get(1), columns.get(2)), table.scrolledHLCells.getColumns());

		TableDriver.click(table, 1, 0);
		ExampleHarness.waitFor("fixed cell focused", () -> table.selectionManager.getFocusCell() == TableDriver.cell(table, 1, 0));
		TableDriver.click(table, 1, 1);
		ExampleHarness.waitFor("scrolled cell focused", () -> table.selectionManager.getFocusCell() == TableDriver.cell(table, 1, 1));
	}
}
