package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.colors.control.SetColorHandler;
import de.evbenia.core.ui.dnd.CopyTextHandler;
import de.evbenia.core.ui.dnd.PasteTextHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.menu.control.SelectAllHandler;
import de.evbenia.core.ui.menu.view.MenuBar;
import de.evbenia.core.ui.menu.view.PulldownMenu;
import de.evbenia.core.ui.printing.PrintHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.handlers.ClearFilterHandler;
import de.evbenia.core.ui.treetable.handlers.CollapseAllHandler;
import de.evbenia.core.ui.treetable.handlers.ExpandAllHandler;
import de.evbenia.core.undo.RedoHandler;
import de.evbenia.core.undo.UndoHandler;
import de.evbenia.i18n.SwitchLanguageHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start activates the bundle, starts the services, loads tables and images and opens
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
		// the build id carries the time stamp of the bundle
		assertTrue(Logger.BUILD_ID, Logger.BUILD_ID.matches("R-[1-9][0-9]*"));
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

	/**
	 * The undo service and the core UI service registered their handlers, the menu bar shows the
	 * text of the English table, and the images of images/ are there by base name, also those the
	 * start itself does not use.
	 */
	@Test
	public void testServicesTablesAndImages() throws Exception {
		for (CommandType command : new CommandType[] { UndoHandler.COMMAND, RedoHandler.COMMAND,
				ExpandAllHandler.COMMAND, CollapseAllHandler.COMMAND, CopyTextHandler.COMMAND,
				PasteTextHandler.COMMAND, SelectAllHandler.COMMAND, SetColorHandler.COMMAND, FindHandler.COMMAND,
				ClearFilterHandler.COMMAND, PrintHandler.COMMAND, SwitchLanguageHandler.COMMAND })
			assertTrue(command.id, CommandDistributor.hasHandlers(command));
		MenuBar bar = null;
		for (Figure child : window.getRootPane().children)
			if (child instanceof MenuBar)
				bar = (MenuBar) child;
		java.lang.reflect.Field name = PulldownMenu.class.getDeclaredField("name");
		name.setAccessible(true);
		assertEquals("File", ((Label) name.get(bar.children.get(0))).getText());
		for (String image : new String[] { "open_datepicker", "date_button_pressed", "zoom_thumb" })
			assertNotNull(image, ImageProvider.getImage(image));
	}
}
