package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The explorer shows its tree of entries, opens a view on a double click, slides in and
 * out and resizes.
 */
public class TestExplorer {
	private static ExampleApplication.MainWindow window;
	private static ExplorerPane explorer;
	private static TreeTable tree;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
		explorer = window.explorerPane;
		tree = (TreeTable) explorer.getMainFigure();
	}

	/** Waits out the double-click period: the shell takes any second left press in it as a double click. */
	@Before
	public void settle() {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
	}

	@After
	public void restore() {
		ExampleHarness.waitFor("explorer expanded, 200 wide", () -> explorer.expander.expanded
				&& !explorer.isMoveIn() && explorer.bounds.width == 200);
		ExampleHarness.waitFor("both views", () -> window.getAllViewTabs().size() == 2);
	}

	/**
	 * The tree holds section "Views" with an entry per view; a double click on an entry opens
	 * (activates) its view; a press on a tab selects the entry of its view.
	 */
	@Test
	public void testEntriesOpenViews() throws Exception {
		List<String> texts = new ArrayList<>();
		for (TreeLine line = tree.mgr.getFirstLine(); line != null; line = line.getSuccessor())
			texts.add(cell(line).getText());
		assertEquals(List.of("Views", "Table", "Text"), texts);

		ExampleHarness.click(ExampleHarness.centre(entry("Table")), 1, 2);
		ExampleHarness.waitFor("table view active", () -> activeKey().equals(ExampleApplication.TABLE_VIEW));

		settle();
		ExampleHarness.click(ExampleHarness.centre(entry("Text")), 1, 2);
		ExampleHarness.waitFor("text view active", () -> activeKey().equals(ExampleApplication.TEXT_VIEW));

		settle();
		ExampleHarness.click(tab(ExampleApplication.TABLE_VIEW));
		ExampleHarness.waitFor("table entry selected", () -> tree.selectionManager.getFocusCell() != null
				&& "Table".equals(tree.selectionManager.getFocusCell().getText()));
	}

	/**
	 * The expander collapses and expands the explorer; hovering the collapsed strip slides it in
	 * over the views until a click outside; dragging the strip resizes it.
	 */
	@Test
	public void testSlideAndResize() throws Exception {
		Figure toggle = field(explorer.expander, "expander");
		ExampleHarness.click(toggle);
		ExampleHarness.waitFor("collapsed", () -> !explorer.expander.expanded && explorer.bounds.width < 20
				&& window.getMainArea().bounds.x == 0);

		// hovering the collapsed strip slides the explorer in over the views
		Point strip = ExampleHarness.onScreen(explorer, 5, 60);
		ExampleHarness.moveTo(new Point(strip.x, strip.y + 10));
		ExampleHarness.moveTo(strip);
		ExampleHarness.waitFor("slid in", () -> explorer.expander.expanded && explorer.isMoveIn()
				&& explorer.bounds.width == 200);
		assertEquals(0, window.getMainArea().bounds.x);
		settle();
		ExampleHarness.click(ExampleHarness.centre(window.getMainArea()), 1, 1);
		ExampleHarness.waitFor("slid out", () -> !explorer.expander.expanded && explorer.bounds.width < 20);

		// a double click on a tab expands it again
		settle();
		ExampleHarness.click(ExampleHarness.centre(tab(ExampleApplication.TABLE_VIEW)), 1, 2);
		ExampleHarness.waitFor("expanded", () -> explorer.expander.expanded && !explorer.isMoveIn()
				&& explorer.bounds.width == 200 && window.getMainArea().bounds.x == 200);

		settle();
		Point edge = ExampleHarness.onScreen(explorer.expander, 5, 100);
		ExampleHarness.drag(edge, new Point(edge.x + 80, edge.y));
		ExampleHarness.waitFor("wider", () -> explorer.bounds.width == 280 && window.getMainArea().bounds.x == 280);
		settle();
		edge = ExampleHarness.onScreen(explorer.expander, 5, 100);
		ExampleHarness.drag(edge, new Point(edge.x - 80, edge.y));
		ExampleHarness.waitFor("as before", () -> explorer.bounds.width == 200);
		assertTrue(explorer.expander.expanded);
	}

	private static TreeCell cell(TreeLine line) {
		return line.getCell(tree.mgr.columns.getFirst());
	}

	/** Waits until the entry's line is laid out again (a view activation refreshes the tree). */
	private static Figure entry(String text) {
		Figure[] found = { null };
		ExampleHarness.waitFor("entry " + text, () -> {
			for (TreeLine line = tree.mgr.getFirstLine(); line != null; line = line.getSuccessor())
				if (text.equals(cell(line).getText()))
					found[0] = (Figure) cell(line).template;
			return found[0] != null && found[0].isShowing();
		});
		return found[0];
	}

	private static ViewTab tab(String key) {
		for (ViewTab tab : window.getAllViewTabs())
			if (key.equals(tab.view.getViewKey()))
				return tab;
		throw new AssertionError("no tab " + key);
	}

	private static Object activeKey() {
		ViewTab tab = ViewWindowsManager.getDefault().getOverallActiveTab();
		return tab != null ? tab.view.getViewKey() : "";
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
