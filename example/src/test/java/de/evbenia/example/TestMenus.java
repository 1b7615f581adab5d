package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IconCommand;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.activities.SubMenuCommand;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.colors.view.ColorDialog;
import de.evbenia.core.ui.colors.view.ColorIcon;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.menu.view.ContextMenu;
import de.evbenia.core.ui.menu.view.FigureWithContextMenu;
import de.evbenia.core.ui.menu.view.Icon;
import de.evbenia.core.ui.menu.view.IconMenu;
import de.evbenia.core.ui.menu.view.MenuBar;
import de.evbenia.core.ui.menu.view.PulldownMenu;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.workbench.view.StatisticsFigure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entries of the menu bar, icons of the icon bar and icons of a figure's context menu
 * run their commands through the command distributor.
 */
public class TestMenus {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@After
	public void restore() {
		window.getRootPane().closePopups(null);
		I18NMessages.setLanguage("en");
		ExampleHarness.waitFor("english labels", () -> "Language".equals(menuName(3)));
	}

	/** Language → German switches the language; the menu bar shows the German names. */
	@Test
	public void testMenuBarEntry() throws Exception {
		PulldownMenu language = pulldown(3);
		ExampleHarness.click(language);
		ContextMenu menu = field(FigureWithContextMenu.class, language, "menu");
		awaitOpen(menu);
		settle();
		ExampleHarness.click(entry(menu, "German"));
		ExampleHarness.waitFor("German", () -> "de".equals(I18NMessages.language));
		ExampleHarness.waitFor("menu closed", () -> !menu.isShowing());
		ExampleHarness.waitFor("German menu name", () -> "Sprache".equals(menuName(3)));
	}

	/** A click on the colour icon (beside its swatch) runs "set color", which hands on the colour. */
	@Test
	public void testIconBarIcon() throws Exception {
		RGB before = ExampleApplication.color, mark = new RGB(1, 2, 3);
		ExampleApplication.color = mark;
		ColorIcon icon = find(window.getRootPane(), ColorIcon.class::isInstance);
		ExampleHarness.click(ExampleHarness.onScreen(icon, 16, 10), 1, 1);
		ExampleHarness.waitFor("colour handed on", () -> ExampleApplication.color != mark);
		assertEquals(ColorDialog.getCurrentColor(), ExampleApplication.color);
		ExampleApplication.color = before;
	}

	/**
	 * A right press on a figure with menu entries opens its icon menu: a toggle icon flips on
	 * press and runs its command with the new state; an icon with sub-activities opens a menu whose
	 * entry runs its command.
	 */
	@Test
	public void testContextMenu() throws Exception {
		CommandType probe = new CommandType("menu test toggle");
		List<Boolean> toggles = new ArrayList<>();
		CommandHandler handler = new CommandHandler(this, probe, true) {
			@Override
			public void execute(ActivityContext ctx) {
				toggles.add(ctx.toggle);
			}
		};
		handler.setEnabled(true);
		CommandDistributor.addHandler(handler);
		StatisticsFigure statistics = find(window.getStatuslineArea(), StatisticsFigure.class::isInstance);
		IconCommand toggle = new IconCommand("toggle", probe);
		toggle.toggle = true;
		toggle.context = new ActivityContext(null);
		SubMenuCommand language = (SubMenuCommand) ExampleApplication.createMenus()[3];
		statistics.menuEntries = new MenuElementContainer();
		statistics.menuEntries.addElement(toggle);
		statistics.menuEntries.addElement(language);
		try {
			ExampleHarness.click(ExampleHarness.centre(statistics), 3, 1);
			IconMenu menu = (IconMenu) statistics.contextMenu;
			ExampleHarness.waitFor("icon menu open", () -> menu.isShowing());
			Icon toggleIcon = find(menu, f -> f instanceof Icon && ((Icon) f).activity == toggle);
			ExampleHarness.click(toggleIcon);
			ExampleHarness.waitFor("toggle command run", () -> toggles.size() == 1);
			assertTrue(toggle.selected);
			assertEquals(true, toggles.get(0));

			ExampleHarness.click(ExampleHarness.centre(statistics), 3, 1);
			ExampleHarness.waitFor("icon menu open", () -> menu.isShowing());
			Icon languageIcon = find(menu, f -> f instanceof Icon && ((Icon) f).activity == language);
			settle();
			ExampleHarness.click(languageIcon);
			ContextMenu sub = field(FigureWithContextMenu.class, languageIcon, "menu");
			awaitOpen(sub);
			settle();
			ExampleHarness.click(entry(sub, "French"));
			ExampleHarness.waitFor("French", () -> "fr".equals(I18NMessages.language));
		} finally {
			statistics.menuEntries = null;
			CommandDistributor.removeHandler(handler);
		}
	}

	/** Waits out the double-click period: the shell takes any second left press in it as a double click. */
	@Before
	public void settle() {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
	}

	/** Waits until the menu has stretched open to the size of its list. */
	private static void awaitOpen(ContextMenu menu) {
		ExampleHarness.waitFor("menu open", () -> menu.isShowing() && !menu.list.bounds.isEmpty()
				&& menu.bounds.getSize().equals(menu.list.bounds.getSize()));
	}

	private static PulldownMenu pulldown(int index) {
		MenuBar bar = find(window.getRootPane(), MenuBar.class::isInstance);
		return (PulldownMenu) bar.children.get(index);
	}

	private static String menuName(int index) {
		try {
			return ((Label) field(PulldownMenu.class, pulldown(index), "name")).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The cell figure of the menu entry with the text. */
	private static Figure entry(ContextMenu menu, String text) {
		TreeColumn column = menu.list.mgr.columns.getFirst();
		for (TreeLine line = menu.list.mgr.getFirstLine(); line != null; line = line.getSuccessor())
			if (text.equals(line.getCell(column).getText()))
				return (Figure) line.getCell(column).template;
		throw new AssertionError("no entry " + text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Figure> T find(Figure figure, Predicate<Figure> test) {
		if (test.test(figure))
			return (T) figure;
		for (Figure child : figure.children) {
			T found = find(child, test);
			if (found != null)
				return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
