package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.click;
import static de.evbenia.example.ExampleHarness.clickSteady;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.dialogs.BaseDialog;
import de.evbenia.core.ui.dialogs.SynchronizedWithTableDialog;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.SelectionManager;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dialogs built on {@link BaseDialog} and {@link SynchronizedWithTableDialog},
 * opened over the running example with {@link WindowsManager#openDialog}.
 */
public class TestCustomDialogs {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	/** A dialog with a text, OK and Cancel and a minimum size; it records the pressed button. */
	static class AskDialog extends BaseDialog {
		final List<String> pressed = new ArrayList<>();

		@Override
		protected void addDialogContent() {
			setTitle(new I18NWrapper("Ask"));
			figureBar.add(new Label(new I18NWrapper("a dialog of the application")));
			buttonBar.add(createOKButton());
			buttonBar.add(createCancelButton());
			minWidth = 400;
			minHeight = 200;
		}

		@Override
		protected void okButtonPressed() {
			pressed.add("ok");
			super.okButtonPressed();
		}

		@Override
		protected void cancelButtonPressed() {
			pressed.add("cancel");
			super.cancelButtonPressed();
		}
	}

	/** A dialog that records the focus cells of the table while its check box is ticked. */
	static class CellDialog extends SynchronizedWithTableDialog {
		final List<TreeCell> cells = new ArrayList<>();

		CellDialog(TreeTable table) {
			super(table);
		}

		@Override
		protected void addDialogContent2() {
			setTitle(new I18NWrapper("Cell"));
			figureBar.add(new Label(new I18NWrapper("follows the table")));
			buttonBar.add(createOKButton());
		}

		@Override
		protected void focusCellChanged(TreeCell cell) {
			cells.add(cell);
		}

		boolean ticked() {
			return syncCheck.isChecked();
		}
	}

	/**
	 * A BaseDialog subclass opens with its content at least at its minimum size over
	 * the main window; OK and Cancel reach their methods and close it.
	 */
	@Test
	public void testBaseDialogOkAndCancel() throws Exception {
		for (int button = 0; button < 2; button++) {
			AskDialog dialog = new AskDialog();
			WindowsManager.getDefault().openDialog(dialog);
			waitFor("dialog shown", dialog::isShowing);
			Rectangle bounds = dialog.getShellBounds();
			assertTrue(bounds.toString(), bounds.width >= 400 && bounds.height >= 200);
			assertTrue(bounds.toString(), window.getShellBounds().contains(bounds.getCenter()));
			clickSteady(figures(dialog, Button.class).get(button));
			waitFor("dialog closed", () -> !dialog.isShowing());
			assertEquals(List.of(button == 0 ? "ok" : "cancel"), dialog.pressed);
		}
	}

	/**
	 * A SynchronizedWithTableDialog hears the table's focus cell while its check box in
	 * the title bar is ticked, and no longer once it is unticked.
	 */
	@Test
	public void testSynchronizedDialogFollowsFocusCell() throws Exception {
		TreeTable table = tableView().table;
		SelectionManager selection = table.selectionManager;
		TreeCell before = selection.getFocusCell();
		TreeCell first = selection.getFirstCell();
		TreeCell second = selection.getNeighbor(first, 4);
		CellDialog dialog = new CellDialog(table);
		WindowsManager.getDefault().openDialog(dialog);
		waitFor("dialog shown", dialog::isShowing);
		selection.setFocusCell(second);
		waitFor("focus cell heard", () -> dialog.cells.contains(second));
		clickSteady(figures(dialog, SwitchableImageFigure.class).get(0));
		waitFor("unticked", () -> !dialog.ticked());
		selection.setFocusCell(first);
		ExampleHarness.pause(300);
		assertFalse(dialog.cells.contains(first));
		clickSteady(figures(dialog, Button.class).get(0));
		waitFor("dialog closed", () -> !dialog.isShowing());
		selection.setFocusCell(before);
	}

	/** Shows the table view and returns it. */
	private static ExampleApplication.TableView tableView() {
		for (ViewTab tab : window.getAllViewTabs())
			if (ExampleApplication.TABLE_VIEW.equals(tab.view.getViewKey())) {
				if (ViewWindowsManager.getDefault().getOverallActiveTab() != tab)
					click(tab);
				waitFor("table view active", () -> ViewWindowsManager.getDefault().getOverallActiveTab() == tab);
				return (ExampleApplication.TableView) tab.view;
			}
		throw new AssertionError("no table view");
	}
}
