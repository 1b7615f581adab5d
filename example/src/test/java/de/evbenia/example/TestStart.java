package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: the start activates the bundle, starts the services, loads tables and images and opens
 * the main window with both views.
 */
public class TestStart {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Test
	public void testStartOpensMainWindowWithViews() {
		assertTrue(Logger.BUILD_ID, Logger.BUILD_ID.contains("R-"));
		assertTrue(window.isShowing());
		assertEquals(2, window.getAllViewTabs().size());
		// a click on the tab of the table view makes it the active view
		ViewTab table = null;
		for (ViewTab tab : window.getAllViewTabs())
			if (ExampleApplication.TABLE_VIEW.equals(tab.view.getViewKey()))
				table = tab;
		ExampleHarness.click(table);
		final ViewTab tableTab = table;
		ExampleHarness.waitFor("table tab active", () -> ViewWindowsManager.getDefault().getOverallActiveTab() == tableTab);
	}
}
