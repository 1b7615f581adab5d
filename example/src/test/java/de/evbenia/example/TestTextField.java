package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.ui.figures.TextViewPortFigure;
import de.evbenia.core.ui.system.Clipboard;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing in the example's Text view (a multi-line TextViewPortFigure) with real
 * keys and mouse, and the commands "copy text", "paste text" and "select all" through their key
 * bindings, plus Ctrl+X.
 */
public class TestTextField {
	private static ExampleApplication.MainWindow window;
	private TextViewPortFigure view;
	private ViewTab active;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Before
	public void editEmptyText() {
		active = ViewWindowsManager.getDefault().getOverallActiveTab();
		view = ((ExampleApplication.TextView) ExampleHarness.show(textTab()).view).text;
		view.setText("");
		ExampleHarness.clickOnce(ExampleHarness.onScreen(view, 20, 10));
		ExampleHarness.waitFor("text in edit mode", () -> view.text.isInEditMode());
	}

	@After
	public void leaveText() {
		view.text.cancelEditing();
		view.setText("");
		if (active != null)
			ExampleHarness.show(active);
	}

	/** Typing, caret moves, Backspace/Delete, word delete, Enter breaks the line, Esc ends. */
	@Test
	public void testTypingCaretAndKeys() {
		ExampleHarness.type("hello world");
		expectText("hello world");
		ExampleHarness.keys(KeyEvent.VK_LEFT);
		ExampleHarness.keys(KeyEvent.VK_LEFT);
		ExampleHarness.type("x");
		expectText("hello worxld");
		ExampleHarness.keys(KeyEvent.VK_BACK_SPACE);
		ExampleHarness.keys(KeyEvent.VK_HOME);
		ExampleHarness.keys(KeyEvent.VK_DELETE);
		expectText("ello world");
		ExampleHarness.keys(KeyEvent.VK_END);
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_BACK_SPACE);
		expectText("ello");
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.type("two");
		expectText("ello" + Text.CRLF + "two");
		ExampleHarness.keys(KeyEvent.VK_ESCAPE);
		ExampleHarness.waitFor("edit mode left", () -> !view.text.isInEditMode());
		assertEquals("ello" + Text.CRLF + "two", view.getText());
	}

	/**
	 * A selection made with Shift+keys, a double click on a word or a mouse drag is
	 * replaced, in its place, by what is typed, also in the first of several lines.
	 */
	@Test
	public void testSelectionReplacedByTyping() {
		ExampleHarness.type("one two");
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.type("three");
		ExampleHarness.keys(KeyEvent.VK_SHIFT, KeyEvent.VK_HOME);
		expectSelection("three");
		ExampleHarness.type("x");
		expectText("one two" + Text.CRLF + "x");

		int firstLine = Text.TEXT_INSETS.top + FontManager.getDefaultFont().getLineHeight() / 2;
		ExampleHarness.click(ExampleHarness.onScreen(view.text, x("one t"), firstLine), 1, 2);
		expectSelection("two");
		ExampleHarness.type("y");
		expectText("one y" + Text.CRLF + "x");

		ExampleHarness.drag(ExampleHarness.onScreen(view.text, Text.TEXT_INSETS.left, firstLine),
				ExampleHarness.onScreen(view.text, x("one y") + 40, firstLine));
		expectSelection("one y");
		ExampleHarness.type("z");
		expectText("z" + Text.CRLF + "x");
	}

	/** Ctrl+Z and Ctrl+Y undo and redo in the field, one step per pause in typing. */
	@Test
	public void testUndoRedoInField() {
		ExampleHarness.type("a");
		// edits less than Text.UNDO_DELAY apart form one step
		ExampleHarness.pause(2 * Text.UNDO_DELAY);
		ExampleHarness.type("b");
		expectText("ab");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		expectText("a");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		expectText("");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		expectText("a");
	}

	/**
	 * Ctrl+A selects the whole text, Ctrl+C copies it to the system clipboard (nothing
	 * when no text is selected), Ctrl+V inserts the clipboard at the caret, Ctrl+X cuts.
	 */
	@Test
	public void testCopyPasteSelectAllAndCut() {
		ExampleHarness.type("one");
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.type("two");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		String both = "one" + Text.CRLF + "two";
		expectSelection(both);
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		ExampleHarness.waitFor("clipboard holds the text", () -> both.equals(Clipboard.getDefault().stringFromClipboard()));

		ExampleHarness.keys(KeyEvent.VK_END);
		ExampleHarness.type(" ");
		Clipboard.getDefault().toClipboard("outside");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		expectText(both + " outside");

		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		expectSelection(both + " outside");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_X);
		expectText("");
		ExampleHarness.waitFor("clipboard holds the cut text", () -> (both + " outside").equals(Clipboard.getDefault().stringFromClipboard()));
	}

	/**
	 * "select all" works on the active text, and on the active table again once the text
	 * is left, like "copy text" and "paste text".
	 */
	@Test
	public void testSelectAllReturnsToTableAfterText() {
		ExampleApplication.TableView tableView = null;
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TableView)
				tableView = (ExampleApplication.TableView) ExampleHarness.show(tab).view;
		TreeTable table = tableView.table;
		ExampleHarness.clickOnce(ExampleHarness.onScreen(table.scrolledCells, 40, 8));
		ExampleHarness.waitFor("table active", () -> TreeTable.activeTable == table);

		ExampleHarness.show(textTab());
		ExampleHarness.clickOnce(ExampleHarness.onScreen(view, 20, 10));
		ExampleHarness.type("one");
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		expectSelection("one");
		ExampleHarness.keys(KeyEvent.VK_ESCAPE);
		ExampleHarness.waitFor("edit mode left", () -> !view.text.isInEditMode());

		ExampleHarness.show(tableView.tab);
		ExampleHarness.clickOnce(ExampleHarness.onScreen(table.scrolledCells, 40, 8));
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		try {
			ExampleHarness.waitFor("all table cells selected", () -> table.selectionManager.isAllSelected());
		} finally {
			table.selectionManager.unselectAll();
		}
	}

	private static ViewTab textTab() {
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TextView)
				return tab;
		return null;
	}

	/** The x of the end of the text in the first line, in the Text's own coordinates. */
	private static int x(String text) {
		return Text.TEXT_INSETS.left + FontManager.getDefaultFont().getTextWidth(text);
	}

	private void expectText(String text) {
		ExampleHarness.waitFor("text [" + text + "] but was [" + view.getText() + "]", () -> text.equals(view.getText()));
	}

	private void expectSelection(String selection) {
		ExampleHarness.waitFor("selection [" + selection + "] but was [" + view.text.getSelection() + "]",
				() -> selection.equals(view.text.getSelection()));
	}
}
