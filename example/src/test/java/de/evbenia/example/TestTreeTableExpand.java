package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.handlers.CollapseAllHandler;
import de.evbenia.core.ui.treetable.handlers.ExpandAllHandler;
import de.evbenia.core.ui.treetable.view.TreeTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Expand and collapse one line of a tree with its knob, and all lines with the commands
 * "expand all" and "collapse all", in the explorer's tree of a section with its view entries.
 */
public class TestTreeTableExpand {
	private TreeTable explorer;
	private TreeLine section;

	@Before
	public void start() throws Exception {
		explorer = (TreeTable) ExampleHarness.start().explorerPane.getMainFigure();
		section = explorer.mgr.getFirstLine();
		ExampleHarness.waitFor("section expanded", () -> section.isExpanded() && explorer.mgr.getVisibleLinesCount() == 3);
	}

	@After
	public void expandAndActivateTableView() throws Exception {
		if (!section.isExpanded())
			explorer.mgr.toggleExpandState(section);
		TableDriver.activate().setActiveTable();
	}

	/** A click on the section's knob hides its entries, a second one shows them again. */
	@Test
	public void testKnobCollapsesAndExpandsLine() {
		java.awt.Point knob = ExampleHarness.onScreen(explorer.scrolledCells, 8, explorer.vsHandler.getLocation(section) + 12);
		TableDriver.click(knob);
		ExampleHarness.waitFor("section collapsed", () -> !section.isExpanded() && explorer.mgr.getVisibleLinesCount() == 1);
		assertEquals(null, section.getSuccessor());
		assertEquals(3, explorer.mgr.getTotalLinesCount());

		TableDriver.click(knob);
		ExampleHarness.waitFor("section expanded", () -> section.isExpanded() && explorer.mgr.getVisibleLinesCount() == 3);
		assertEquals("Table", section.getSuccessor().getCell(explorer.mgr.columns.get(0)).getText());
	}

	/** "collapse all" collapses the selected line of the active table, "expand all" every line. */
	@Test
	public void testCollapseAllAndExpandAllCommands() {
		// a click on the section's title selects it and makes the explorer the active table
		TableDriver.click(ExampleHarness.onScreen(explorer.scrolledCells, 60, explorer.vsHandler.getLocation(section) + 20));
		ExampleHarness.waitFor("explorer active", () -> TreeTable.activeTable == explorer);
		assertTrue(explorer.selectionManager.isSelected(section.getCell(explorer.mgr.columns.get(0))));

		CommandDistributor.handleCommand(CollapseAllHandler.COMMAND);
		ExampleHarness.waitFor("collapsed and unselected", () -> !section.isExpanded()
				&& explorer.mgr.getVisibleLinesCount() == 1 && !explorer.selectionManager.hasSelectedCells());

		CommandDistributor.handleCommand(ExpandAllHandler.COMMAND);
		ExampleHarness.waitFor("expanded", () -> section.isExpanded() && explorer.mgr.getVisibleLinesCount() == 3);
	}
}
