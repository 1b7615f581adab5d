package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.SelectionManager;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Select cells with the mouse (click, Shift-click, Ctrl-click, drag) and the keys (arrows,
 * Shift+arrows), and all cells with the command "select all" (Ctrl+A).
 */
public class TestTreeTableSelection {
	private TreeTable table;
	private SelectionManager selection;

	@Before
	public void fill() throws Exception {
		table = TableDriver.activate();
		selection = table.selectionManager;
		TableDriver.setRows(table, "a|1|x", "b|2|y", "c|3|z");
	}

	@After
	public void clear() {
		selection.unselectAll();
		TableDriver.clearRows(table);
	}

	/** A click selects one cell, Shift-click a rectangle from it, Ctrl-click adds a cell or takes it off. */
	@Test
	public void testClickShiftClickCtrlClick() {
		TableDriver.click(table, 0, 0);
		waitForSelection("clicked cell", 0, 0);
		TableDriver.click(TableDriver.cellPoint(table, 1, 1), KeyEvent.VK_SHIFT);
		waitForSelection("rectangle", 0, 0, 0, 1, 1, 0, 1, 1);
		assertEquals(cell(0, 0), selection.getFocusCell());
		TableDriver.click(TableDriver.cellPoint(table, 2, 2), KeyEvent.VK_CONTROL);
		waitForSelection("rectangle and added cell", 0, 0, 0, 1, 1, 0, 1, 1, 2, 2);
		assertEquals(cell(2, 2), selection.getFocusCell());
		TableDriver.click(TableDriver.cellPoint(table, 0, 1), KeyEvent.VK_CONTROL);
		waitForSelection("selected cell removed", 0, 0, 1, 0, 1, 1, 2, 2);
	}

	/** Shift-click above and left of the selected cell selects the rectangle between them. */
	@Test
	public void testShiftClickUpAndLeft() {
		TableDriver.click(table, 2, 2);
		TableDriver.click(TableDriver.cellPoint(table, 1, 1), KeyEvent.VK_SHIFT);
		waitForSelection("rectangle", 1, 1, 1, 2, 2, 1, 2, 2);
		assertEquals(cell(2, 2), selection.getFocusCell());
	}

	/** Arrows move the selected cell, Shift+arrows stretch a rectangle from it. */
	@Test
	public void testArrowKeys() {
		TableDriver.click(table, 0, 0);
		ExampleHarness.keys(KeyEvent.VK_RIGHT);
		ExampleHarness.keys(KeyEvent.VK_DOWN);
		waitForSelection("moved cell", 1, 1);
		ExampleHarness.keys(KeyEvent.VK_SHIFT, KeyEvent.VK_DOWN);
		ExampleHarness.keys(KeyEvent.VK_SHIFT, KeyEvent.VK_RIGHT);
		waitForSelection("stretched rectangle", 1, 1, 1, 2, 2, 1, 2, 2);
		assertEquals(cell(1, 1), selection.getFocusCell());
	}

	/** Dragging over the cells selects the rectangle between the pressed and the last cell. */
	@Test
	public void testDragSelectsRectangle() {
		TableDriver.drag(TableDriver.cellPoint(table, 0, 1), TableDriver.cellPoint(table, 2, 0));
		waitForSelection("dragged rectangle", 0, 0, 0, 1, 1, 0, 1, 1, 2, 0, 2, 1);
		assertEquals(cell(0, 1), selection.getFocusCell());
	}

	/** Ctrl+A runs "select all" on the active table; the next click selects one cell again. */
	@Test
	public void testSelectAllCommand() {
		TableDriver.click(table, 1, 1);
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		ExampleHarness.waitFor("all selected", () -> selection.isAllSelected());
		assertEquals(4 * 3, selection.getAllSelectedCells().size());
		assertTrue(selection.isSelected(cell(2, 0)));

		TableDriver.click(table, 2, 2);
		waitForSelection("clicked cell", 2, 2);
		assertFalse(selection.isAllSelected());
	}

	private TreeCell cell(int line, int column) {
		return TableDriver.cell(table, line, column);
	}

	/** Waits until exactly the cells given as line and column index pairs are selected. */
	private void waitForSelection(String what, int... lineColumnPairs) {
		Set<TreeCell> expected = new HashSet<>();
		for (int i = 0; i < lineColumnPairs.length; i += 2)
			expected.add(cell(lineColumnPairs[i], lineColumnPairs[i + 1]));
		ExampleHarness.waitFor(what, () -> new HashSet<>(selection.getAllSelectedCells()).equals(expected));
	}
}
