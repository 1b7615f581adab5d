package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.ui.treetable.control.SortHandler;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A click on a column's headline sorts the rows A-Z, the next Z-A, the third restores the
 * unsorted order.
 */
public class TestTreeTableSort {
	private TreeTable table;

	@Before
	public void fill() throws Exception {
		table = TableDriver.activate();
		TableDriver.setRows(table, "b|2|", "c|10|", "a|9|");
	}

	@After
	public void clear() {
		// unsorted again, also after a failure
		table.mgr.sortHandler.dir = SortHandler.SORT_NO;
		table.colContainer.revalidate();
		TableDriver.clearRows(table);
	}

	/** A-Z, Z-A and unsorted by the first column, then by the numbers of the second. */
	@Test
	public void testHeadlineClicksCycleSortOrder() {
		sortBy(0, SortHandler.SORT_AZ, "a", "b", "c");
		sortBy(0, SortHandler.SORT_ZA, "c", "b", "a");
		sortBy(0, SortHandler.SORT_NO, "b", "c", "a");
		// numbers are compared by value, not as texts
		sortBy(1, SortHandler.SORT_AZ, "b", "a", "c");
		sortBy(1, SortHandler.SORT_ZA, "c", "a", "b");
		sortBy(1, SortHandler.SORT_NO, "b", "c", "a");
	}

	/** Clicks the headline of the column and waits for the names in the given order. */
	private void sortBy(int column, int dir, String... names) {
		TableDriver.click(ExampleHarness.centre(TableDriver.headline(table, column)));
		ExampleHarness.waitFor("sorted " + String.join(",", names), () -> names(table).equals(List.of(names)));
		assertEquals(dir, table.mgr.sortHandler.dir);
	}

	/** The names of the data rows in line order. */
	private static List<String> names(TreeTable table) {
		List<String> names = new ArrayList<>();
		for (String row : TableDriver.rowTexts(table))
			if (!row.equals("||"))
				names.add(row.substring(0, row.indexOf('|')));
		return names;
	}
}
