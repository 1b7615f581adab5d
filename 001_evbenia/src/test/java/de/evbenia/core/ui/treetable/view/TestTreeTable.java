package de.evbenia.core.ui.treetable.view;

import static org.junit.Assert.assertNull;

import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.utils.InternalError;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A table that was never initialized with a connector, for example in a view closed before its
 * input arrived.
 */
public class TestTreeTable {

	/** Tables unregister from the application's find handler when disposed. */
	@BeforeClass
	public static void setUp() {
		try {
			FindHandler.getDefault();
		} catch (InternalError e) {
			new FindHandler(TestTreeTable.class);
		}
	}

	/** Disposing such a table runs the whole cleanup, down to clearing the active table. */
	@Test
	public void testDisposeWithoutInit() {
		TreeTable table = new TreeTable();
		TreeTable.setActiveTable(table);
		table.dispose();
		assertNull(TreeTable.activeTable);
	}
}
