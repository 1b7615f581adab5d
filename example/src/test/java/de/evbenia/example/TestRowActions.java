package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.centre;
import static de.evbenia.example.ExampleHarness.click;
import static de.evbenia.example.ExampleHarness.clickOnce;
import static de.evbenia.example.ExampleHarness.drag;
import static de.evbenia.example.ExampleHarness.findAll;
import static de.evbenia.example.ExampleHarness.moveTo;
import static de.evbenia.example.ExampleHarness.pause;
import static de.evbenia.example.ExampleHarness.waitFor;

import de.evbenia.core.ui.menu.view.Icon;
import de.evbenia.core.ui.menu.view.IconMenu;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.Point;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row actions of FlatDataConnectorWithActions, which the example table's
 * FlatEditingConnector extends: the context menu's delete, and reordering rows by drag and drop.
 */
public class TestRowActions {
	private static ExampleApplication.MainWindow window;
	private static TreeTable table;

	@BeforeClass
	public static void showTable() throws Exception {
		window = ExampleHarness.start();
		table = TableDriver.activate();
	}

	@Before
	public void fillTable() {
		TableDriver.setRows(table, "a||", "b||", "c||", "d||");
		waitFor("four rows laid out", () -> cell(4).line.height > 0);
	}

	/**
	 * A right click on a row opens the context menu whose delete icon removes the row; the
	 * new-line placeholder has no context menu.
	 */
	@Test
	public void testContextMenuDeletesRow() {
		pause(Shell.DOUBLECLICK_PERIOD);
		click(centre(table, cell(1)), 3, 1);
		waitFor("context menu", () -> contextMenu() != null);
		List<Icon> icons = findAll(contextMenu(), Icon.class);
		clickOnce(centre(icons.get(0)));
		waitFor("row b deleted", () -> "a,c,d,".equals(names()) && TableDriver.shows(table, "a||", "c||", "d||") && table.mgr.statistics.totalLines == 3);

		pause(Shell.DOUBLECLICK_PERIOD);
		click(centre(table, cell(3)), 3, 1);
		pause(1000);
		waitFor("no context menu on the placeholder", () -> contextMenu() == null);
	}

	/**
	 * Dragging the grip of a selected row's cell to the lower part of another row puts the row
	 * after that one; dropping on the new-line placeholder puts it last.
	 */
	@Test
	public void testDragReordersRows() {
		dragRow(0, 2, 2);
		waitFor("a after c", () -> "b,c,a,d,".equals(names()) && TableDriver.shows(table, "b||", "c||", "a||", "d||"));
		dragRow(0, 4, 0);
		waitFor("b last", () -> "c,a,d,b,".equals(names()) && TableDriver.shows(table, "c||", "a||", "d||", "b||"));
	}

	/**
	 * Dragging the second row's grip up onto the upper third of the first row in steps of 5
	 * pixels puts it first; the first rows lie in the border where the table scrolls while a
	 * drag passes.
	 */
	@Test
	public void testDragBeforeFirstRow() {
		Point grip = grip(1);
		Point to = centre(table, cell(0));
		to.y -= cell(0).line.height / 4;
		drag(grip, to, (grip.y - to.y) / 5);
		waitFor("b first", () -> "b,a,c,d,".equals(names()) && TableDriver.shows(table, "b||", "a||", "c||", "d||"));
	}

	/**
	 * Selects the first cell of the row, takes its drag grip and drops it on the row at the given
	 * sixth of the row's height below its centre.
	 */
	private static void dragRow(int row, int onto, int sixths) {
		Point grip = grip(row);
		TreeCell target = cell(onto);
		Point to = centre(table, target);
		to.y += target.line.height * sixths / 6;
		drag(grip, to);
	}

	/** Selects the first cell of the row, moves onto its drag grip and returns the grip's point. */
	private static Point grip(int row) {
		TreeCell source = cell(row);
		clickOnce(centre(table, source));
		waitFor("row selected", () -> table.selectionManager.isSelected(source));
		Point centre = centre(table, source);
		Point grip = new Point(centre.x, centre.y + source.line.height / 2 - 3);
		moveTo(new Point(grip.x, grip.y - 1));
		moveTo(grip);
		waitFor("drag grip", () -> table.colContainer.getCellArea(source).dndMode);
		return grip;
	}

	/** The first cell of the row. */
	private static TreeCell cell(int row) {
		return TableDriver.cell(table, row, 0);
	}

	/** The names of the connector's rows. */
	private static String names() {
		StringBuilder names = new StringBuilder();
		for (ExampleApplication.Row row : TableDriver.connector(table).getInternalList())
			names.append(row.texts[0]).append(',');
		return names.toString();
	}

	private static IconMenu contextMenu() {
		for (IconMenu menu : findAll(window.getRootPane(), IconMenu.class))
			if (menu.isShowing())
				return menu;
		return null;
	}
}
