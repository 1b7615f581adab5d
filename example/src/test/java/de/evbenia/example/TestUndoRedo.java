package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.click;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.onScreen;
import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.Separator;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.menu.view.ContextMenu;
import de.evbenia.core.ui.menu.view.PulldownMenu;
import de.evbenia.core.ui.system.FocusManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.IChangeOperation;
import de.evbenia.core.undo.RedoHandler;
import de.evbenia.core.undo.UndoHandler;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.core.undo.UndoService;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Undo and redo over undo managers registered with the {@link UndoService}, by Ctrl+Z
 * and Ctrl+Y, by the example's Edit menu and by the handlers' list of transactions.
 */
public class TestUndoRedo {
	private static ExampleApplication.MainWindow window;
	private final List<ListUndo> managers = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	/** A transaction labelled with its text. */
	static class Transaction extends AbstractTransaction {
		private final II18nMsg msg;

		Transaction(String text) {
			msg = new I18NWrapper(text);
		}

		@Override
		public II18nMsg getMsg() {
			return msg;
		}
	}

	/** A list of texts whose additions are recorded, one transaction each. */
	static class ListUndo extends UndoManager {
		final List<String> items = new CopyOnWriteArrayList<>();

		void add(String item) {
			addTransaction(new Transaction("add " + item));
			addEvent(new IChangeOperation() {
				@Override
				public void undo() {
					items.remove(item);
				}

				@Override
				public void redo() {
					items.add(item);
				}
			});
			items.add(item);
			commitTransaction();
		}
	}

	@Before
	public void register() {
		manager();
	}

	@After
	public void unregister() {
		for (ListUndo mgr : managers)
			UndoService.getDefault().unregisterUndoManager(mgr);
	}

	/** A new manager, registered with the service. */
	private ListUndo manager() {
		ListUndo mgr = new ListUndo();
		UndoService.getDefault().registerUndoManager(mgr);
		managers.add(mgr);
		return mgr;
	}

	/**
	 * Ctrl+Z undoes the newest transaction and Ctrl+Y redoes it while a figure other
	 * than a text has the focus; a text keeps both keys for itself.
	 */
	@Test
	public void testKeysUndoAndRedo() {
		ListUndo mgr = managers.get(0);
		mgr.add("a");
		mgr.add("b");
		click(tab(ExampleApplication.TABLE_VIEW));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		waitFor("b undone", () -> List.of("a").equals(mgr.items));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		waitFor("a undone", () -> mgr.items.isEmpty() && !UndoHandler.getDefault().isEnabled());
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		waitFor("a redone", () -> List.of("a").equals(mgr.items));

		click(tab(ExampleApplication.TEXT_VIEW));
		ExampleApplication.TextView view = (ExampleApplication.TextView) tab(ExampleApplication.TEXT_VIEW).view;
		click(view.text.text);
		waitFor("text focused", () -> FocusManager.getDefault().getFocusOwner() instanceof Text);
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		ExampleHarness.pause(500);
		assertEquals(List.of("a"), mgr.items);
	}

	/**
	 * The Edit menu's entries "Undo" and "Redo" undo and redo the newest transaction.
	 */
	@Test
	public void testEditMenuUndoAndRedo() {
		ListUndo mgr = managers.get(0);
		mgr.add("a");
		waitFor("undo enabled", () -> UndoHandler.getDefault().isEnabled());
		chooseInEditMenu(0);
		waitFor("a undone", () -> mgr.items.isEmpty());
		waitFor("redo enabled", () -> RedoHandler.getDefault().isEnabled());
		chooseInEditMenu(1);
		waitFor("a redone", () -> List.of("a").equals(mgr.items));
	}

	/**
	 * The undo handler lists the transactions of all managers, newest first with a
	 * separator between managers; an entry undoes its manager down to that transaction, and the
	 * redo handler then lists them for redo.
	 */
	@Test
	public void testTransactionListUndoesUpToEntry() {
		ListUndo older = managers.get(0);
		older.add("x");
		ListUndo newer = manager();
		newer.add("y1");
		newer.add("y2");
		List<String> labels = new ArrayList<>();
		List<MenuElement> entries = List.of(UndoHandler.getDefault().getEntries(null).getElements());
		for (MenuElement e : entries)
			labels.add(e instanceof Separator ? "-" : e.getMsg().getKey());
		assertEquals(List.of("add y2", "add y1", "-", "add x"), labels);
		((Activity) entries.get(1)).run();
		assertEquals(List.of(), newer.items);
		assertEquals(List.of("x"), older.items);
		MenuElement redo = RedoHandler.getDefault().getEntries(null).getElements()[0];
		assertEquals("add y1", redo.getMsg().getKey());
		((Activity) redo).run();
		assertEquals(List.of("y1"), newer.items);
	}

	/** Opens the Edit menu and clicks its entry of the index. */
	private static void chooseInEditMenu(int index) {
		PulldownMenu edit = figures(window, PulldownMenu.class).get(1);
		click(edit);
		waitFor("edit menu", () -> !figures(window.getRootPane(), ContextMenu.class).isEmpty());
		ContextMenu menu = figures(window.getRootPane(), ContextMenu.class).get(0);
		int height = menu.list.mgr.getFirstLine().height;
		click(onScreen(menu.list.scrolledCells, 20, height * index + height / 2), 1, 1);
		waitFor("edit menu closed", () -> figures(window.getRootPane(), ContextMenu.class).isEmpty());
	}

	/** The tab of the view. */
	private static ViewTab tab(String key) {
		for (ViewTab tab : window.getAllViewTabs())
			if (key.equals(tab.view.getViewKey()))
				return tab;
		throw new AssertionError("no view " + key);
	}
}
