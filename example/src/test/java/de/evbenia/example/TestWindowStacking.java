package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.dialogs.ErrorDialog;
import de.evbenia.core.ui.dialogs.MessageDialog;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A dialog stays over its parent window when another window is activated, and over the
 * main window when its parent closes.
 */
public class TestWindowStacking {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	/** A message dialog over a sub-window stays on top while the main window is active. */
	@Test
	public void testDialogStaysOnTop() throws Exception {
		WindowsManager manager = WindowsManager.getDefault();
		ViewTabWindow sub = new ViewTabWindow();
		sub.setBounds(800, 450, 450, 350);
		manager.openSubWindow(sub, window);
		ExampleHarness.waitFor("sub-window on top", () -> manager.getTopWindow() == sub);
		Logger.showMessage(new I18NWrapper("stacking"));
		WorkbenchWindow dialog = awaitActive(MessageDialog.class);
		try {
			assertSame(sub.getShell().gui, dialog.getShell().gui.getOwner());

			// activating the main window leaves the dialog on top, then the sub-window
			ExampleHarness.click(ExampleHarness.onScreen(window.getStatuslineArea(), 100, 5), 1, 1);
			ExampleHarness.waitFor("main window active", () -> manager.activeWindow == window);
			assertEquals(Arrays.asList(dialog, sub, window), manager.getAllWindowsInSequence());
			assertSame(dialog, manager.findWindow(dialog.getShellBounds().getCenter()));

			// closing the sub-window opens the dialog again over the main window
			sub.closeWithNotify();
			ExampleHarness.waitFor("dialog over main window", () -> dialog.isShowing()
					&& dialog.getShell().gui.getOwner() == window.getShell().gui);
			assertEquals(Arrays.asList(dialog, window), manager.getAllWindowsInSequence());

			settle();
			ExampleHarness.click(button(dialog.getRootPane()));
			ExampleHarness.waitFor("dialog closed", () -> manager.getAllWindowsInSequence().equals(Arrays.asList(window)));
		} finally {
			if (!sub.isDisposed())
				sub.closeWithNotify();
			if (dialog.isShowing())
				dialog.close();
		}
	}

	/** Of two dialogs over the main window the newer one is the top one. */
	@Test
	public void testNewerDialogOnTop() throws Exception {
		WindowsManager manager = WindowsManager.getDefault();
		Logger.showMessage(new I18NWrapper("older"));
		WorkbenchWindow message = awaitActive(MessageDialog.class), error = null;
		try {
			Logger.showError(this, new I18NWrapper("newer"), null);
			error = awaitActive(ErrorDialog.class);
			assertEquals(Arrays.asList(error, message, window), manager.getAllWindowsInSequence());
			assertSame(error, manager.findWindow(error.getShellBounds().getCenter()));
		} finally {
			for (WorkbenchWindow dialog : new WorkbenchWindow[] { error, message })
				if (dialog != null && dialog.isShowing())
					dialog.close();
		}
	}

	/** Waits until a window of the type is the active one and returns it. */
	private static WorkbenchWindow awaitActive(Class<?> type) {
		ExampleHarness.waitFor(type.getSimpleName() + " active", () -> type.isInstance(WindowsManager.getDefault().activeWindow));
		return WindowsManager.getDefault().activeWindow;
	}

	/** Waits out the double-click period: the shell takes any second left press in it as a double click. */
	@Before
	public void settle() {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
	}

	private static Button button(Figure figure) {
		if (figure instanceof Button)
			return (Button) figure;
		for (Figure child : figure.children) {
			Button b = button(child);
			if (b != null)
				return b;
		}
		return null;
	}
}
