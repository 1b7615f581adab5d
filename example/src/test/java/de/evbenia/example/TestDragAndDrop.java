package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.text.managed.ContentProposalTextManager;
import de.evbenia.core.ui.text.managed.ManagedTextFigure;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A real drag through the DNDHandler from one figure to another: the grip of a selected
 * cell of the example's table is dragged onto a ManagedTextFigure in a second window, whose text
 * manager inserts the names of the dropped rows where they were dropped.
 */
public class TestDragAndDrop {
	private static ExampleApplication.MainWindow window;
	private ExampleApplication.TableView tableView;
	private ExampleApplication.Row row;
	private DropWindow dropWindow;
	private ViewTab active;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Before
	public void addRowAndOpenDropWindow() throws Exception {
		active = ViewWindowsManager.getDefault().getOverallActiveTab();
		for (ViewTab tab : window.getAllViewTabs())
			if (tab.view instanceof ExampleApplication.TableView)
				tableView = (ExampleApplication.TableView) ExampleHarness.show(tab).view;
		row = new ExampleApplication.Row();
		row.texts[0] = "cherry";
		connector().add(0, row);
		tableView.table.refresh();
		dropWindow = new DropWindow();
		// below the main window, so that no click into the main window can raise it over the drop
		// window (there is no window manager to keep a window over its parent)
		Rectangle main = window.getShellBounds();
		dropWindow.setBounds(700, main.bottom() + 5, 400, 90);
		WindowsManager.getDefault().openSubWindow(dropWindow, window);
		ExampleHarness.waitFor("drop field shows", () -> dropWindow.field.isShowing() && dropWindow.field.bounds.width > 0);
		ExampleHarness.pause(300);
	}

	@After
	public void removeRowAndCloseDropWindow() {
		dropWindow.close();
		tableView.table.selectionManager.unselectAll();
		connector().remove(row);
		tableView.table.refresh();
		ExampleHarness.waitFor("drop window closed", () -> !WindowsManager.getDefault().getAllWindowsInSequence().contains(dropWindow));
		if (active != null)
			ExampleHarness.show(active);
	}

	@Test
	public void testTableCellDraggedOntoText() {
		java.awt.Point grip = selectAndPointAtGrip();
		java.awt.Point end = ExampleHarness.onScreen(dropWindow.field, dropWindow.field.bounds.width - 10, dropWindow.field.bounds.height / 2);
		ExampleHarness.drag(grip, end);
		ExampleHarness.waitFor("dropped row in the text, was " + dropWindow.field.getText(), () -> "fruit: cherry".equals(dropWindow.field.getText()));
	}

	/**
	 * A drag released outside every window drops nothing: the window that carried the drag image
	 * there is closed, the row and the text stay, and the toolkit leaves drag mode.
	 */
	@Test
	public void testDragReleasedOutsideWindowsDropsNothing() {
		java.awt.Point grip = selectAndPointAtGrip();
		java.awt.Point outside = new java.awt.Point(1350, 960);
		ExampleHarness.drag(grip, outside);
		ExampleHarness.waitFor("drag mode left", () -> !EventDispatcher.dndMode);
		ExampleHarness.waitFor("no window at the release point", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w.getBounds().contains(outside))
					return false;
			return true;
		});
		ExampleHarness.pause(500);
		assertEquals("fruit: ", dropWindow.field.getText());
		assertTrue(connector().getInternalList().contains(row));
	}

	/**
	 * A press into the table of the active view is not answered with a refresh of the table,
	 * which would take the lines from under the press, so that it finds no cell to drag.
	 */
	@Test
	public void testPressIntoActiveViewLeavesTableAlone() {
		Figure cell = nameCell();
		java.util.concurrent.atomic.AtomicInteger refreshes = new java.util.concurrent.atomic.AtomicInteger();
		Object owner = new Object();
		Notifier.addListener(new Listener(owner, tableView.table.mgr.REFRESHING, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				refreshes.incrementAndGet();
			}
		});
		try {
			ExampleHarness.clickOnce(ExampleHarness.centre(cell));
			ExampleHarness.waitFor("cell selected", () -> tableView.table.selectionManager.hasSelectedCells());
			assertEquals(0, refreshes.get());
		} finally {
			Notifier.removeListener(owner);
		}
	}

	/**
	 * Selects the added row's Name cell with a click and moves the mouse onto its grip, the strip
	 * at the bottom of a selected cell, where a press starts a drag.
	 *
	 * @return the screen position of the grip
	 */
	private java.awt.Point selectAndPointAtGrip() {
		Figure cell = nameCell();
		ExampleHarness.clickOnce(ExampleHarness.centre(cell));
		ExampleHarness.waitFor("cell selected", () -> tableView.table.selectionManager.hasSelectedCells());
		java.awt.Point grip = ExampleHarness.onScreen(cell, cell.bounds.width / 2, cell.bounds.height - 2);
		ExampleHarness.moveTo(grip);
		ExampleHarness.waitFor("hand cursor over the grip", () -> window.getShell().gui.getCursor().getType() == java.awt.Cursor.HAND_CURSOR);
		// the press must not count as the second press of a double click
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
		return grip;
	}

	private ExampleApplication.RowConnector connector() {
		return (ExampleApplication.RowConnector) tableView.table.mgr.connector;
	}

	/** The figure of the added row's Name cell, once it is painted. */
	private Figure nameCell() {
		Figure[] cell = new Figure[1];
		ExampleHarness.waitFor("row cherry painted", () -> {
			for (TreeLine line = tableView.table.mgr.getFirstLine(); line != null; line = line.getSuccessor())
				if (line.data.getData() == row) {
					TreeCell c = line.getCell(connector().getColumns().get(0));
					cell[0] = c != null && c.template instanceof Figure ? (Figure) c.template : null;
				}
			return cell[0] != null && cell[0].isShowing();
		});
		return cell[0];
	}

	/** A window with a managed text field whose manager inserts dropped rows' names. */
	static class DropWindow extends WorkbenchWindow {
		final ManagedTextFigure field = new ManagedTextFigure(false);

		DropWindow() {
			super(window, DIALOG_TRIM_NOT_CENTERING);
			field.setManager(new ContentProposalTextManager(null) {
				@Override
				public void handleDropedElements(ActivityContext sourceCtx, IPartition src, int offset, boolean copy,
						boolean link, int lastIndex) {
					for (Object element : sourceCtx.getElements())
						insert(getText(), offset, ((ExampleApplication.Row) element).texts[0]);
				}
			});
			field.setText("fruit: ");
			setTitle(new I18NWrapper("drop target"));
		}

		@Override
		protected void addContent() {
			root.add(field);
		}

		@Override
		protected void layout() {
			super.layout();
			field.setBounds(new Rectangle(10, 10, 300, 0));
		}
	}
}
