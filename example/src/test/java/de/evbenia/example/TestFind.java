package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.centre;
import static de.evbenia.example.ExampleHarness.clickOnce;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.type;
import static de.evbenia.example.ExampleHarness.waitFor;

import de.evbenia.core.activities.Command;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.find.FindDialog;
import de.evbenia.core.ui.menu.view.ContextMenu;
import de.evbenia.core.ui.menu.view.PulldownMenu;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.handlers.ClearFilterHandler;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command "find" (Ctrl+F) opens the find dialog over the example's table; next hit,
 * backward, case, filter to the hits and the View menu's "clear filter".
 */
public class TestFind {
	private static ExampleApplication.MainWindow window;
	private static TreeTable table;
	private static ExampleApplication.RowConnector rows;

	@BeforeClass
	public static void fillTable() throws Exception {
		window = ExampleHarness.start();
		table = ((ExampleApplication.TableView) ExampleHarness.showView(ExampleApplication.TABLE_VIEW)).table;
		rows = (ExampleApplication.RowConnector) table.mgr.connector;
		List<ExampleApplication.Row> list = new ArrayList<>();
		for (String name : new String[] { "alpha", "Beta", "gamma alpha" }) {
			ExampleApplication.Row row = new ExampleApplication.Row();
			row.texts[0] = name;
			list.add(row);
		}
		rows.setElements(list);
		table.refresh();
		waitFor("three rows shown", () -> table.mgr.statistics.totalLines == 3 && cell(2, 0) != null && cell(2, 0).line.height > 0);
	}

	/**
	 * Enter steps from the focus cell to the next hit and wraps around; the direction toggle steps
	 * backwards; "Match case" drops the hit that differs in case.
	 */
	@Test
	public void testNextHitBackwardAndCase() {
		clickOnce(centre(table, cell(0, 1)));
		FindDialog dialog = openFindDialog();
		type("alpha");
		keys(KeyEvent.VK_ENTER);
		waitFor("next hit after the focus cell", () -> focus() == cell(2, 0));
		keys(KeyEvent.VK_ENTER);
		waitFor("wrapped to the first hit", () -> focus() == cell(0, 0));

		SwitchableImageFigure direction = find(dialog, SwitchableImageFigure.class).get(0);
		SwitchableImageFigure matchCase = find(dialog, SwitchableImageFigure.class).get(1);
		Button search = find(dialog, Button.class).get(0);
		clickOnce(centre(direction));
		clickOnce(centre(search));
		waitFor("backwards, wrapped to the last hit", () -> focus() == cell(2, 0));
		clickOnce(centre(direction));

		clickOnce(centre(find(dialog, TextFigure.class).get(0)));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		type("beta");
		keys(KeyEvent.VK_ENTER);
		waitFor("Beta found ignoring case", () -> focus() == cell(1, 0));
		clickOnce(centre(matchCase));
		waitFor("no hit with case", () -> table.findController.getResultCount() == 0 && !search.enabled);
		clickOnce(centre(matchCase));
		waitFor("hit again without case", () -> table.findController.getResultCount() == 1 && search.enabled);
		closeFindDialog(dialog);
	}

	/**
	 * The Filter button keeps only the lines with hits; the View menu's "clear filter" shows all
	 * lines again.
	 */
	@Test
	public void testFilterToHitsAndClearFilter() {
		clickOnce(centre(table, cell(0, 1)));
		FindDialog dialog = openFindDialog();
		type("alpha");
		clickOnce(centre(find(dialog, Button.class).get(1)));
		waitFor("only the lines with hits", () -> table.mgr.hasFilter && table.mgr.statistics.visibleLines == 2);
		closeFindDialog(dialog);

		menu(2, ClearFilterHandler.COMMAND);
		waitFor("all lines again", () -> !table.mgr.hasFilter && table.mgr.statistics.visibleLines == 3);
	}

	/** The cell of the example table in the given line and column. */
	private static TreeCell cell(int line, int column) {
		TreeLine l = table.mgr.getFirstLine();
		for (int i = 0; i < line; i++)
			l = l.getSuccessor();
		return l.getCell(table.mgr.columns.get(column));
	}

	private static TreeCell focus() {
		return table.selectionManager.getFocusCell();
	}

	/** Presses Ctrl+F and waits for the find dialog. */
	private static FindDialog openFindDialog() {
		waitFor("focus cell", () -> focus() != null);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_F);
		waitFor("find dialog open", () -> findDialog() != null && findDialog().isVisible());
		FindDialog dialog = findDialog();
		waitFor("search text active", () -> find(dialog, TextFigure.class).get(0).isInEditMode());
		return dialog;
	}

	/** Presses Esc in the search text. */
	private static void closeFindDialog(FindDialog dialog) {
		clickOnce(centre(find(dialog, TextFigure.class).get(0)));
		keys(KeyEvent.VK_ESCAPE);
		waitFor("find dialog closed", () -> !dialog.isVisible());
	}

	private static FindDialog findDialog() {
		for (WorkbenchWindow w : WindowsManager.getDefault().getAllWindowsInSequence())
			if (w instanceof FindDialog)
				return (FindDialog) w;
		return null;
	}

	/** Opens the main menu at the index and clicks its entry for the command. */
	private static void menu(int index, CommandType command) {
		PulldownMenu pulldown = find(window.getRootPane(), PulldownMenu.class).get(index);
		clickOnce(centre(pulldown));
		waitFor("menu open", () -> openMenu() != null);
		ContextMenu menu = openMenu();
		Rectangle[] last = { null };
		waitFor("menu unfolded", () -> {
			boolean still = menu.bounds.equals(last[0]);
			last[0] = menu.bounds.getCopy();
			return still;
		});
		TreeLine line = menu.list.mgr.getFirstLine();
		while (((Command) line.data.getData()).getCommand() != command)
			line = line.getSuccessor();
		clickOnce(centre(menu.list, line.getCell(menu.list.mgr.columns.get(0))));
		waitFor("menu closed", () -> openMenu() == null);
	}

	private static ContextMenu openMenu() {
		for (ContextMenu m : find(window.getRootPane(), ContextMenu.class))
			if (m.isShowing() && !m.isHidden())
				return m;
		return null;
	}

	/** The figures of the class in the tree under the figure, in painting order. */
	private static <T> List<T> find(Figure figure, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(figure))
			found.add(type.cast(figure));
		for (Figure child : figure.children)
			if (child != null)
				found.addAll(find(child, type));
		return found;
	}
}
