package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.colors.view.ColorIcon;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.TextViewPortFigure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.FocusManager;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.view.ColumnHeadline;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A tooltip opens after hovering over an icon-bar icon, TAB and Shift+TAB move the
 * keyboard focus (FocusManager), and the shell's cursor follows the figure under the mouse.
 */
public class TestHoverFocusCursor {
	private static ExampleApplication.MainWindow window;
	private ViewTab active;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Before
	public void rememberTab() {
		active = ViewWindowsManager.getDefault().getOverallActiveTab();
	}

	@After
	public void restore() {
		// away from icons, edges and texts: releases a tooltip and resets the cursor
		ExampleHarness.moveTo(ExampleHarness.onScreen(window.getStatuslineArea(), 5, 5));
		textView().text.cancelEditing();
		if (active != null)
			ExampleHarness.show(active);
	}

	/**
	 * Hovering over the icon-bar icon opens its tooltip, also after a modifier key was used
	 * before, and leaving the icon closes it.
	 */
	@Test
	public void testTooltipAfterHover() {
		ColorIcon icon = ExampleHarness.findAll(window.getRootPane(), ColorIcon.class).get(0);
		ExampleHarness.keys(KeyEvent.VK_SHIFT);
		ExampleHarness.moveTo(ExampleHarness.onScreen(icon, 5, 5));
		ExampleHarness.waitFor("tooltip shows", () -> tooltip() != null && tooltip().isShowing());
		assertEquals("Set color", ExampleHarness.findAll(tooltip(), Label.class).get(0).getText());
		ExampleHarness.moveTo(ExampleHarness.onScreen(window.getStatuslineArea(), 5, 5));
		ExampleHarness.waitFor("tooltip closed on leaving", () -> !tooltip().isShowing());
	}

	/**
	 * One move from the window's empty area onto the icon opens its tooltip: the hover delay
	 * starts once the icon is the target. A slow exit from the window holds the dispatcher
	 * between the two, so a timer restarted before would always take the window as its figure.
	 */
	@Test
	public void testTooltipAfterOneMove() {
		ColorIcon icon = ExampleHarness.findAll(window.getRootPane(), ColorIcon.class).get(0);
		MouseListener slowExit = new MouseListener() {
			@Override
			public void mouseExited(MouseEvent me) {
				ExampleHarness.pause(300);
			}
		};
		ExampleHarness.moveTo(ExampleHarness.onScreen(icon, 80, 5));
		window.addMouseListener(slowExit);
		try {
			ExampleHarness.moveTo(ExampleHarness.onScreen(icon, 5, 5));
			ExampleHarness.waitFor("tooltip shows", () -> tooltip() != null && tooltip().isShowing());
		} finally {
			window.removeMouseListener(slowExit);
		}
	}

	/** TAB from the text of the Text view moves the focus on to the explorer's table. */
	@Test
	public void testTabMovesFocusOn() {
		TextViewPortFigure text = textView();
		ExampleHarness.show(viewTab(text));
		ExampleHarness.clickOnce(ExampleHarness.onScreen(text, 20, 10));
		ExampleHarness.waitFor("text has the focus", () -> FocusManager.getDefault().getFocusOwner() == text.text);
		ExampleHarness.keys(KeyEvent.VK_TAB);
		ExampleHarness.waitFor("explorer table has the focus",
				() -> FocusManager.getDefault().getFocusOwner() == ExampleHarness.findAll(window.explorerPane, TreeTable.class).get(0));
		ExampleHarness.waitFor("text left edit mode", () -> !text.text.isInEditMode());
	}

	/** In a window of fields, TAB runs through them and wraps around at the end; Shift+TAB goes back. */
	@Test
	public void testTabWrapsAndShiftTabGoesBack() throws Exception {
		FieldsWindow fields = new FieldsWindow();
		fields.setBounds(700, 450, 400, 200);
		WindowsManager.getDefault().openSubWindow(fields, window);
		try {
			ExampleHarness.waitFor("fields show", () -> fields.second.isShowing() && fields.second.bounds.width > 0);
			ExampleHarness.pause(300);
			ExampleHarness.clickOnce(ExampleHarness.centre(fields.first));
			expectFocus(text(fields.first));
			ExampleHarness.keys(KeyEvent.VK_TAB);
			expectFocus(text(fields.second));
			ExampleHarness.keys(KeyEvent.VK_TAB);
			expectFocus(fields.ok);
			ExampleHarness.keys(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
			expectFocus(text(fields.second));
			ExampleHarness.keys(KeyEvent.VK_TAB);
			expectFocus(fields.ok);
			ExampleHarness.keys(KeyEvent.VK_TAB);
			expectFocus(text(fields.first));
		} finally {
			fields.close();
		}
	}

	/**
	 * The cursor is the resize cursor over a column edge of the table, the default one beside
	 * it, and the text cursor over a text in edit mode.
	 */
	@Test
	public void testCursorFollowsFigureUnderMouse() {
		ExampleHarness.show(viewTab(tableView()));
		ColumnHeadline name = ExampleHarness.findAll(tableView().table, ColumnHeadline.class).get(0);
		ExampleHarness.moveTo(ExampleHarness.onScreen(name, name.bounds.width - 3, name.bounds.height / 2));
		expectCursor(java.awt.Cursor.W_RESIZE_CURSOR);
		ExampleHarness.moveTo(ExampleHarness.onScreen(name, name.bounds.width / 2, name.bounds.height / 2));
		expectCursor(java.awt.Cursor.DEFAULT_CURSOR);

		TextViewPortFigure text = textView();
		ExampleHarness.show(viewTab(text));
		ExampleHarness.clickOnce(ExampleHarness.onScreen(text, 20, 10));
		expectCursor(java.awt.Cursor.TEXT_CURSOR);
	}

	private static Text text(TextFigure field) {
		return ExampleHarness.findAll(field, Text.class).get(0);
	}

	private static void expectFocus(Figure figure) {
		ExampleHarness.waitFor("focus on " + figure + " but on " + FocusManager.getDefault().getFocusOwner(),
				() -> FocusManager.getDefault().getFocusOwner() == figure);
	}

	private static void expectCursor(int type) {
		ExampleHarness.waitFor("cursor " + type + " but " + window.getShell().gui.getCursor(),
				() -> window.getShell().gui.getCursor().getType() == type);
	}

	private static TooltipPopupFigure tooltip() {
		return window.getRootPane().getToolTipFigure();
	}

	private static ViewTab viewTab(Figure view) {
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view == view || tab.view == view.parent)
				return tab;
		return null;
	}

	private static ExampleApplication.TableView tableView() {
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TableView)
				return (ExampleApplication.TableView) tab.view;
		return null;
	}

	private static TextViewPortFigure textView() {
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TextView)
				return ((ExampleApplication.TextView) tab.view).text;
		return null;
	}

	/** Two single-line text fields and a button. */
	static class FieldsWindow extends WorkbenchWindow {
		final TextFigure first = new TextFigure("", false), second = new TextFigure("", false);
		final Button ok = new Button(new I18NWrapper("OK"));

		FieldsWindow() {
			super(window, DIALOG_TRIM_NOT_CENTERING);
			setTitle(new I18NWrapper("fields"));
		}

		@Override
		protected void addContent() {
			root.add(first);
			root.add(second);
			root.add(ok);
		}

		@Override
		protected void layout() {
			super.layout();
			first.setBounds(new Rectangle(10, 10, 200, 0));
			second.setBounds(new Rectangle(10, 40, 200, 0));
			ok.setBounds(new Rectangle(10, 70, ok.getPreferredSize()));
		}
	}
}
