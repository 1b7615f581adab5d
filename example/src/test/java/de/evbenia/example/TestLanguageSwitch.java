package de.evbenia.example;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.menu.view.ContextMenu;
import de.evbenia.core.ui.menu.view.PulldownMenu;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.CellArea;
import de.evbenia.core.ui.workbench.view.FindFigure;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command "switch", run from the Language menu, re-translates every label of the
 * main window: menu bar, the table's new-line placeholder and the status line's find text.
 */
public class TestLanguageSwitch {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	private ViewTab active;

	@Before
	public void showTable() {
		active = ViewWindowsManager.getDefault().getOverallActiveTab();
		ExampleHarness.show(tableView().tab);
	}

	@After
	public void restoreEnglish() {
		if (!"en".equals(I18NMessages.language))
			I18NMessages.setLanguage("en");
		for (ContextMenu menu : ExampleHarness.findAll(window.getRootPane(), ContextMenu.class))
			if (menu.isShowing())
				menu.hide();
		if (active != null)
			ExampleHarness.show(active);
	}

	@Test
	public void testSwitchRetranslatesLabels() {
		choose("Language", "German");
		assertLabels("Datei Bearbeiten Ansicht Sprache", "Neue Zeile", "Keine Treffer");
		choose("Sprache", "Französisch");
		assertLabels("Fichier Édition Affichage Langue", "Nouvelle ligne", "Aucun résultat");
		choose("Langue", "Anglais");
		assertLabels("File Edit View Language", "New line", "No hits");
	}

	/** Opens the pull-down menu with the label and clicks its entry with the label. */
	private static void choose(String menuLabel, String entryLabel) {
		for (PulldownMenu menu : ExampleHarness.findAll(window.getRootPane(), PulldownMenu.class))
			if (menuLabel.equals(label(menu)))
				ExampleHarness.clickOnce(ExampleHarness.centre(menu));
		Figure[] entry = new Figure[1];
		java.awt.Point[] at = new java.awt.Point[1];
		// the menu stretches open; its entry is clicked once it stands still
		ExampleHarness.waitFor("menu entry " + entryLabel, () -> {
			java.awt.Point last = at[0];
			entry[0] = entry(entryLabel);
			at[0] = entry[0] == null ? null : ExampleHarness.centre(entry[0]);
			ExampleHarness.pause(100);
			return at[0] != null && at[0].equals(last);
		});
		ExampleHarness.clickOnce(at[0]);
	}

	/** The showing cell of a context menu with the text, or null. */
	private static Figure entry(String text) {
		for (ContextMenu menu : ExampleHarness.findAll(window.getRootPane(), ContextMenu.class))
			if (menu.isShowing() && menu.list != null)
				for (TreeLine line : menu.list.mgr.getAllLines())
					for (TreeCell cell : line.getAllCells())
						if (cell != null && text.equals(cell.getText()) && cell.template instanceof Figure
								&& ((Figure) cell.template).isShowing())
							return (Figure) cell.template;
		return null;
	}

	private static void assertLabels(String menus, String newLine, String findText) {
		Supplier<String> menuLabels = () -> {
			StringBuilder sb = new StringBuilder();
			for (PulldownMenu menu : ExampleHarness.findAll(window.getRootPane(), PulldownMenu.class))
				sb.append(sb.length() > 0 ? " " : "").append(label(menu));
			return sb.toString();
		};
		ExampleHarness.waitFor("menu bar " + menus, () -> menus.equals(menuLabels.get()));
		ExampleHarness.waitFor("placeholder " + newLine, () -> newLine.equals(placeholder()));
		FindFigure find = ExampleHarness.findAll(window.getRootPane(), FindFigure.class).get(0);
		ExampleHarness.waitFor("find text " + findText, () -> findText.equals(label(find)));
	}

	/**
	 * The new-line placeholder text the table's cell area last painted; it is kept in a private
	 * field only, which the label refresh clears.
	 */
	private static String placeholder() {
		try {
			java.lang.reflect.Field text = CellArea.class.getDeclaredField("newLineText");
			text.setAccessible(true);
			return (String) text.get(tableView().table.scrolledCells);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ExampleApplication.TableView tableView() {
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TableView)
				return (ExampleApplication.TableView) tab.view;
		return null;
	}

	private static String label(Figure figure) {
		return ExampleHarness.findAll(figure, Label.class).get(0).getText();
	}
}
