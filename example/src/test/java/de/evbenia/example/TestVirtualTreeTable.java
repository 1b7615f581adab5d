/*
 * Checks that a VirtualTreeTable over 5000 items builds row figures only for lines in sight. The
 * view, whose cell template factory is bound to its own table, is added through the view windows
 * manager. The test then compares the row area's children with the model lines from table.mgr,
 * before and after a mouse wheel move. The view is closed in finally.
 */
package de.evbenia.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.treetable.control.FlatDataConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.virtual.IVirtualCellTemplateFactory;
import de.evbenia.core.ui.treetable.view.virtual.VirtualCellTemplate;
import de.evbenia.core.ui.treetable.view.virtual.VirtualColumnHeadline;
import de.evbenia.core.ui.treetable.view.virtual.VirtualTreeTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A VirtualTreeTable with a cell template factory shows a large list with figures
 * only for the rows in sight, and scrolling brings later rows into sight.
 */
public class TestVirtualTreeTable {

	/** An element of the large list. */
	public static class Item {
		/**
		 * The string "name" handed to the FlatDataConnector matches this field's name.
		 */
		public String name;

		Item(String name) {
			this.name = name;
		}
	}

	/** A view holding the virtual table. */
	static class VirtualView extends AbstractViewArea {
		final VirtualTreeTable table = new VirtualTreeTable();

		VirtualView(List<Item> items) {
			table.templateFactory = new IVirtualCellTemplateFactory() {
				public VirtualColumnHeadline getHeadline(TreeColumn column) {
					return new VirtualColumnHeadline(column, table);
				}

				public VirtualCellTemplate getTemplate(TreeCell cell) {
					return new VirtualCellTemplate(table);
				}

				public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
					return null;
				}

				public void dispose() {
				}
			};
			add(table);
			table.init(new FlatDataConnector<Item>(items, new I18NWrapper("Name"), "name") {});
		}

		public II18nMsg getTitle() {
			return new I18NWrapper("Virtual");
		}

		public Object getViewKey() {
			return "Virtual";
		}

		@Override
		protected void layout() {
			// The table fills the whole view, so the view's height bounds how many rows are in
			// sight.
			table.setBounds(0, 0, bounds.width, bounds.height);
		}
	}

	@Test
	public void testLargeListShowsRowsInSight() throws Exception {
		ExampleHarness.start();
		List<Item> items = new ArrayList<>();
		for (int i = 0; i < 5000; i++)
			items.add(new Item("item " + i));
		VirtualView view = new VirtualView(items);
		ViewWindowsManager.getDefault().addView(view);
		try {
			VirtualTreeTable table = view.table;
			// The check runs only once the first line has a visible row, which shows the rows have
			// been laid out.
			ExampleHarness.waitFor("first row in sight", () -> view.isShowing() && table.mgr.getFirstLine() != null
					&& table.rowArea.getVisibleRow(table.mgr.getFirstLine()) != null);
			int rows = table.rowArea.children.size();
			// The bound of 200 lies well above what a window shows and far below 5000, so a table
			// making a figure for every row fails here.
			assertTrue("rows in sight only: " + rows, rows > 0 && rows < 200);
			// Index 4999 is the last of the 5000 items: its line exists in the model but has no
			// row figure.
			TreeLine last = table.mgr.getTreeLine(4999);
			assertNotNull(last);
			assertNull(table.rowArea.getVisibleRow(last));

			ExampleHarness.moveTo(ExampleHarness.centre(table.rowArea));
			ExampleHarness.wheel(10);
			// Once the first line loses its row figure, the wheel has scrolled the list. The next
			// check shows the scroll did not build figures for every row it passed.
			ExampleHarness.waitFor("scrolled", () -> table.rowArea.getVisibleRow(table.mgr.getFirstLine()) == null);
			assertTrue(table.rowArea.children.size() < 200);
		} finally {
			// The view is closed even when a check fails, and the wait lets later tests start
			// without it.
			ViewWindowsManager.getDefault().closeActiveView("Virtual");
			ExampleHarness.waitFor("virtual view closed", () -> !view.isShowing());
		}
	}
}
