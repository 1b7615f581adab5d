/*
 * Starts the toolkit the way the runtime would, then builds a working main window on top of it:
 * main runs startRuntime (bundle, message tables, services, key bindings) and then
 * startApplication. startApplication registers the handlers for the colour and open-view commands,
 * builds and opens the main window, and fills the explorer and the status line. Explorer entries
 * carry OPEN_VIEW with a view key, and createView turns that key into a TableView or a TextView.
 * StatusLine moves its Notifier listeners to whichever TreeTable becomes active. The static color
 * field holds the last colour passed to the colour command.
 */
package de.evbenia.example;

import de.evbenia.core.Activator;
import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IconCommand;
import de.evbenia.core.activities.MenuCommand;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.activities.SubMenuCommand;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.LoggerService;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.CoreUIService;
import de.evbenia.core.ui.colors.control.SetColorHandler;
import de.evbenia.core.ui.colors.view.ColorIcon;
import de.evbenia.core.ui.dialogs.ConfirmDialog;
import de.evbenia.core.ui.dialogs.ErrorDialog;
import de.evbenia.core.ui.dialogs.MessageDialog;
import de.evbenia.core.ui.dialogs.MessageDialogWithToggle;
import de.evbenia.core.ui.dnd.CopyTextHandler;
import de.evbenia.core.ui.dnd.PasteTextHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.TextViewPortFigure;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.find.IFindController;
import de.evbenia.core.ui.images.ImageManager;
import de.evbenia.core.ui.menu.control.SelectAllHandler;
import de.evbenia.core.ui.printing.IPrintableViewArea;
import de.evbenia.core.ui.printing.PrintHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.treetable.control.FlatEditingConnector;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.TablePrinter;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.handlers.ClearFilterHandler;
import de.evbenia.core.ui.treetable.handlers.CollapseAllHandler;
import de.evbenia.core.ui.treetable.handlers.ExpandAllHandler;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.explorer.EntryTemplate;
import de.evbenia.core.ui.workbench.explorer.ExplorerLineElement;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;
import de.evbenia.core.ui.workbench.explorer.SectionTemplate;
import de.evbenia.core.ui.workbench.view.FindFigure;
import de.evbenia.core.ui.workbench.view.StatisticsFigure;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.WorkbenchMainWindow;
import de.evbenia.core.ui.workbench.view.ZoomFigure;
import de.evbenia.core.undo.RedoHandler;
import de.evbenia.core.undo.UndoHandler;
import de.evbenia.core.undo.UndoService;
import de.evbenia.i18n.SwitchLanguageHandler;
import de.evbenia.runtime.bundle.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The example start that does the runtime's and the application's part: it starts the toolkit
 * as the evbenia runtime would (bundle, message tables, services, key bindings) and opens a main
 * window with menus, an icon bar, a status line, an explorer and two views, as an application
 * would.
 */
public class ExampleApplication {

	/** View keys; they also name the views and the explorer entries. */
	static final String TABLE_VIEW = "Table", TEXT_VIEW = "Text";

	/** Opens the view whose key is the primary element (the explorer entries' open command). */
	static final CommandType OPEN_VIEW = new CommandType("open view");

	/** The colour last chosen with "set color". */
	public static volatile RGB color;

	/**
	 * The order matters: startApplication builds figures and a window, which need the services
	 * that startRuntime starts, such as ImageManager.
	 */
	public static void main(String[] args) throws Exception {
		startRuntime();
		startApplication();
	}

	// ------------------------------------------------------------------ the runtime's part

	/**
	 * Activates the toolkit bundle, loads the message tables and starts the services in the
	 * order they need each other, then binds the keys.
	 */
	static void startRuntime() throws IOException {
		// No build stamp is at hand, so the start time stands in for it.
		new Activator().start(new Bundle("de.evbenia.ui", (int) (System.currentTimeMillis() / 1000)));

		// Each Properties table is filled from a class-path file of its own language; setLanguage
		// then selects English, so the menus start with the English texts.
		load(I18NMessages.messages_en, "/messages_en.properties");
		load(I18NMessages.messages_de, "/messages_de.properties");
		load(I18NMessages.messages_fr, "/messages_fr.properties");
		I18NMessages.setLanguage("en");

		// ImageManager before any figure is built, CoreUIService before any table enables find.
		for (IApplicationService service : new IApplicationService[] { new LoggerService(),
				new ImageManager(), new UndoService(), new CoreUIService(), new ErrorDialog(),
				new MessageDialog(), new ConfirmDialog(), new MessageDialogWithToggle() })
			service.start();

		// Each key stroke is mapped to a command type, not to a handler, so the keys reach
		// whichever handler the CommandDistributor holds for that command.
		CommandDistributor.addKeyBinding("CTRL C", CopyTextHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL V", PasteTextHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL A", SelectAllHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL F", FindHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL P", PrintHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL Z", UndoHandler.COMMAND);
		CommandDistributor.addKeyBinding("CTRL Y", RedoHandler.COMMAND);
	}

	/** Loads a message table from the class path. */
	private static void load(Properties table, String name) throws IOException {
		// A name starting with "/" is resolved from the class-path root. If the resource is
		// missing, in is null and Properties.load throws a NullPointerException.
		// try-with-resources closes the stream even when load fails.
		try (InputStream in = ExampleApplication.class.getResourceAsStream(name)) {
			table.load(in);
		}
	}

	// ------------------------------------------------------------------ the application's part

	/**
	 * Registers the host's command handlers, opens the main window, fills explorer and status
	 * line and adds the two views.
	 */
	static void startApplication() throws Exception {
		// The chosen colour arrives as the context's primary element and is stored in the volatile
		// static field, so other threads read the latest value.
		CommandDistributor.addHandler(new CommandHandler(ExampleApplication.class, SetColorHandler.COMMAND2, true) {
			@Override
			public void execute(ActivityContext ctx) {
				color = (RGB) ctx.primaryElement;
				Logger.info(ExampleApplication.class, "colour set: " + color);
			}
		});
		// A new view is created and added only when activateView returns false for that key, so
		// opening an entry whose view is already open adds no second view.
		CommandDistributor.addHandler(new CommandHandler(ExampleApplication.class, OPEN_VIEW, true) {
			@Override
			public void execute(ActivityContext ctx) {
				if (!ViewWindowsManager.getDefault().activateView(ctx.primaryElement))
					ViewWindowsManager.getDefault().addView(createView(ctx.primaryElement));
			}
		});

		// The menu and icon-bar controllers are lambdas that return the same arrays on each call,
		// so the menus are built only once.
		final MainWindow window = new MainWindow();
		final Activity[] menus = createMenus();
		window.setMenuBarController(() -> menus);
		final MenuElementContainer icons = new MenuElementContainer();
		IconCommand setColor = new IconCommand("set color", SetColorHandler.COMMAND);
		// The icon is named by class name, so the toolkit draws it with ColorIcon.
		setColor.iconClass = ColorIcon.class.getName();
		icons.addElement(setColor);
		window.setIconBarController(() -> new MenuElementContainer[] { icons });
		window.setTitle(new I18NWrapper("evbenia example"));
		window.setBounds(100, 50, 1200, 850);

		// Built for its registration: all later calls reach it through
		// ViewWindowsManager.getDefault(), including the OPEN_VIEW handler and the two addView
		// calls at the end.
		new ViewWindowsManager(window);
		WindowsManager.getDefault().mainWindow = window;
		// The program exits only when the closed window is this main window; other windows can
		// close without ending it. CloseMainWindow relies on this exit after it clicks the close
		// icon.
		Notifier.addListener(new Listener(ExampleApplication.class, WindowsManager.CLOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (event.data == window)
					System.exit(0);
			}
		});
		WindowsManager.getDefault().openMainWindow();

		// The templates pick a section or an entry look for each line. The connector supplies one
		// "Views" section with an entry per view key, each carrying OPEN_VIEW.
		window.explorerPane.setTemplateFactory(new ExplorerTemplates(window.explorerPane));
		window.explorerPane.setConnector(new ExplorerConnector("Views", OPEN_VIEW, TABLE_VIEW, TEXT_VIEW));
		window.explorerPane.activate();
		new StatusLine(window.getStatuslineArea());

		// Both views are open from the start, so a later OPEN_VIEW for either key finds its view
		// through activateView.
		ViewWindowsManager.getDefault().addView(createView(TABLE_VIEW));
		ViewWindowsManager.getDefault().addView(createView(TEXT_VIEW));
	}

	/** Creates the view of a view key. */
	static IViewArea createView(Object viewKey) {
		// Any key other than TABLE_VIEW, null included, yields a TextView.
		return TABLE_VIEW.equals(viewKey) ? new TableView() : new TextView();
	}

	/** Menus file, edit, view and language with an entry per command of the core services. */
	static Activity[] createMenus() {
		// Each language entry runs the same switch command, with a context built from its language
		// code ("en", "de" or "fr") to tell which language to use.
		SubMenuCommand language = new SubMenuCommand("language");
		for (String lang : new String[] { "en", "de", "fr" }) {
			MenuCommand entry = new MenuCommand(lang, SwitchLanguageHandler.COMMAND);
			entry.context = new ActivityContext(lang);
			language.getOrCreateSubActivities().addElement(entry);
		}
		// Four top-level menus in the order file, edit, view, language.
		return new Activity[] { menu("file", PrintHandler.COMMAND),
				menu("edit", UndoHandler.COMMAND, RedoHandler.COMMAND, CopyTextHandler.COMMAND,
						PasteTextHandler.COMMAND, SelectAllHandler.COMMAND, FindHandler.COMMAND),
				menu("view", ExpandAllHandler.COMMAND, CollapseAllHandler.COMMAND, ClearFilterHandler.COMMAND),
				language };
	}

	/** A menu with an entry per command, labelled by the command name. */
	private static SubMenuCommand menu(String key, CommandType... commands) {
		SubMenuCommand menu = new SubMenuCommand(key);
		// Each entry's label key is the command's id.
		for (CommandType command : commands)
			menu.getOrCreateSubActivities().addElement(new MenuCommand(command.id, command));
		return menu;
	}

	// ------------------------------------------------------------------ window, explorer, status

	/** Main window whose main figure holds the tabbed views, like a {@code ViewTabWindow}. */
	static class MainWindow extends WorkbenchMainWindow implements IViewTabWindow {
		ViewHandler viewHandler;
		ViewFrameBlock viewArea;

		MainWindow() {
			super(SHELL_TRIM);
		}

		@Override
		protected Figure createMainFigure() {
			// viewArea is null until this runs, so addView, getAllViewTabs and getRootBlock can be
			// used only after the main figure exists.
			return viewArea = new ViewFrameBlock();
		}

		@Override
		protected void addContent() {
			super.addContent();
			// The handler needs the view area, so it is created after it.
			viewHandler = new ViewHandler(this);
			// The ViewHandler gets the same ViewFrameBlock that createMainFigure stored.
			viewHandler.prepareDropInNewWindow(viewArea);
		}

		@Override
		public ViewHandler getViewHandler() {
			return viewHandler;
		}

		@Override
		public void addView(IViewArea view) {
			viewArea.addView(view);
		}

		@Override
		public Set<ViewTab> getAllViewTabs() {
			return viewArea.getAllViewTabs();
		}

		@Override
		public ViewFrameBlock getRootBlock() {
			return viewArea;
		}
	}

	/** Explorer content: one section with an entry per view key. */
	static class ExplorerConnector implements IDataConnector {
		private final List<ITreeTableElement> roots = new ArrayList<>();
		/**
		 * A single column, since explorer lines show only one text.
		 */
		private final List<TreeColumn> columns = new ArrayList<>(List.of(new TreeColumn(-1)));

		ExplorerConnector(String section, CommandType openCommand, Object... viewKeys) {
			// The section line has no command and the section flag true. The entries have the open
			// command and false; ExplorerTemplates reads this flag.
			ExplorerLineElement sectionElement = new ExplorerLineElement(section, null, true);
			for (Object key : viewKeys)
				sectionElement.children.add(new ExplorerLineElement(key, openCommand, false));
			roots.add(sectionElement);
		}

		@Override
		public List<ITreeTableElement> getRootElements() {
			return roots;
		}

		@Override
		public List<ITreeTableElement> getChildren(ITreeTableElement element) {
			// The cast holds because this connector creates only ExplorerLineElement objects.
			return ((ExplorerLineElement) element).children;
		}

		@Override
		public boolean isLineElement(ITreeTableElement line, Object element) {
			// A line matches either itself or its data, so a plain view key such as "Table" finds
			// its entry line.
			return line.equals(element) || line.getData().equals(element);
		}

		@Override
		public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
			// String.valueOf shows the data as text, e.g. "Views" for the section and "Table" for
			// an entry.
			cell.setText(String.valueOf(element.getData()));
		}

		@Override
		public List<TreeColumn> getColumns() {
			return columns;
		}

		@Override
		public String getNewLineText() {
			return "";
		}
	}

	/** Section and entry templates for the explorer; lines differ in height. */
	static class ExplorerTemplates extends DefaultCellTemplateFactory {
		private final ExplorerPane explorer;

		ExplorerTemplates(ExplorerPane explorer) {
			this.explorer = explorer;
		}

		@Override
		public ICellTemplate getTemplate(TreeCell cell) {
			// A new template is made for each cell: SectionTemplate for section lines,
			// EntryTemplate for entries.
			return ((ExplorerLineElement) cell.line.data).isSection ? new SectionTemplate(table)
					: new EntryTemplate(table, explorer);
		}

		@Override
		public int getCommonCellHeight() {
			return -1;
		}

		@Override
		protected boolean isEditable(TreeColumn column) {
			return false;
		}
	}

	/** Status line with statistics, find hits and zoom of the active table. */
	static class StatusLine {
		final StatisticsFigure statistics = new StatisticsFigure();
		final FindFigure find = new FindFigure();
		final ZoomFigure zoom = new ZoomFigure();
		/** Owner of the listeners on the followed table, replaced with it. */
		private Object tableOwner = new Object();
		private TreeTable table;

		StatusLine(StatuslineArea area) {
			area.setEntry(statistics);
			area.setEntry(find);
			area.setEntry(zoom);
			// Listeners are owned by this StatusLine, so they can be removed through it. Each
			// change of the active table re-targets the status line.
			Notifier.addListener(new Listener(this, TreeTable.ACTIVE_TABLE_CHANGED) {
				@Override
				public void handleEvent(Notifier.Notification event) {
					follow(TreeTable.activeTable);
				}
			});
			for (EventType type : new EventType[] { IFindController.FIND_HIT_STATE_CHANGED,
					IFindController.FIND_MSG_STATE_CHANGED })
				Notifier.addListener(new Listener(this, type) {
					@Override
					public void handleEvent(Notifier.Notification event) {
						// Both find events only repaint the find figure from its current
						// controller.
						find.stateChanged();
					}
				});
			// Zoom changes go to the table only when it allows scaling and its percentage differs.
			// This check ends the loop with showScale: zoom 150 on a table at 1.0 gives
			// setScale(1.5). The table's SCALE_CHANGED then calls showScale, which finds 150 ==
			// 150 and leaves the zoom alone.
			Notifier.addListener(new Listener(this, zoom.zoom.VALUE_CHANGED) {
				@Override
				public void handleEvent(Notifier.Notification event) {
					// The field is read once, because follow may replace it on another thread
					// between the null check and the use.
					TreeTable t = table;
					int scale = zoom.getIntegerScale();
					if (t != null && t.scalingEnabled && percent(t) != scale)
						t.setScale(scale / 100.0);
				}
			});
			// Picks up a table that was already active before this status line existed.
			follow(TreeTable.activeTable);
		}

		/** Moves the listeners to the given table (or to none). */
		private synchronized void follow(Object active) {
			// Removing by owner drops both listeners on the old table in one call. The fresh owner
			// object keeps the new table's listeners apart from this StatusLine's own.
			Notifier.removeListener(tableOwner);
			tableOwner = new Object();
			// Any active object that is not a TreeTable, null included, leaves the status line
			// following no table.
			final TreeTable t = table = active instanceof TreeTable ? (TreeTable) active : null;
			find.controller = t != null ? t.getFindController() : null;
			find.stateChanged();
			// With no table, the find figure has no controller, the statistics are blank and no
			// table listeners are added.
			if (t == null) {
				statistics.setText("");
				return;
			}
			Notifier.addListener(new Listener(tableOwner, t.mgr.STATISTICS_CHANGED) {
				@Override
				public void handleEvent(Notifier.Notification event) {
					showStatistics(t);
				}
			});
			Notifier.addListener(new Listener(tableOwner, t.SCALE_CHANGED) {
				@Override
				public void handleEvent(Notifier.Notification event) {
					showScale(t);
				}
			});
			// Shown at once, so the status line is correct before the table sends any event.
			showStatistics(t);
			showScale(t);
		}

		private void showStatistics(TreeTable t) {
			// Shows visible over total lines, e.g. "12 / 40".
			statistics.setText(t.mgr.statistics.visibleLines + " / " + t.mgr.statistics.totalLines);
		}

		private void showScale(TreeTable t) {
			if (percent(t) != zoom.getIntegerScale())
				zoom.setScale(percent(t));
		}

		private static int percent(TreeTable t) {
			// Rounding rather than truncating avoids off-by-one values: 0.29 * 100 is
			// 28.999999999999996 as a double and rounds to 29.
			return (int) Math.round(t.getScale() * 100);
		}
	}

	// ------------------------------------------------------------------ views

	/** Row of the table view: three texts. */
	static class Row {
		/**
		 * One text per column of RowConnector, in the order Name, Value, Note.
		 */
		final String[] texts = { "", "", "" };
	}

	/** Editable rows of the table view, with the new-line placeholder at the end. */
	static class RowConnector extends FlatEditingConnector<Row> {
		private final TreeTable table;

		RowConnector(TreeTable table) {
			this.table = table;
		}

		@Override
		protected void setColumns(List<TreeColumn> columns) {
			columns.add(new TreeColumn(new I18NWrapper("Name"), 150));
			columns.add(new TreeColumn(new I18NWrapper("Value"), 150));
			columns.add(new TreeColumn(new I18NWrapper("Note"), -1));
		}

		@Override
		protected void doUpdateCellContent(Row row, TreeCell cell, TreeColumn column) {
			// The column's position in getColumns() is the index into texts, so the Value column
			// reads texts[1].
			cell.setText(row.texts[getColumns().indexOf(column)]);
			cell.setHAlignment(hAlign);
			cell.setVAlignment(vAlign);
		}

		@Override
		protected void doSetValue(Row row, TreeColumn column, String text) {
			// Edits are stored at the same index that doUpdateCellContent reads.
			row.texts[getColumns().indexOf(column)] = text;
		}

		@Override
		protected Row createNewElement() {
			// Each row, including the one made from the new-line placeholder, starts with three
			// empty texts.
			return new Row();
		}

		@Override
		protected void doReportModified() {
			// Refreshes the whole table after each change reported by the connector.
			table.refresh();
		}
	}

	/** Table view: searchable, pastable, drag and drop, printable. */
	static class TableView extends AbstractViewArea implements IPrintableViewArea {
		final TreeTable table = new TreeTable();
		private TablePrinter printer;

		TableView() {
			add(table);
			// Paste and drag and drop are switched on, and find is enabled, before init hands the
			// table its connector.
			table.pasteEnabled = true;
			table.dndEnabled = true;
			table.enableFindFunction(getTitle());
			table.init(new RowConnector(table));
		}

		@Override
		public II18nMsg getTitle() {
			return new I18NWrapper(TABLE_VIEW);
		}

		@Override
		public Object getViewKey() {
			return TABLE_VIEW;
		}

		@Override
		protected void layout() {
			table.setBounds(0, 0, bounds.width, bounds.height);
		}

		@Override
		public boolean initiatePrintRequest() {
			// A print request is refused while a cell is being edited.
			return !table.isEditing();
		}

		@Override
		public void startPrinting() {
			// The printer is made on the first print and reused afterwards.
			if (printer == null)
				printer = new TablePrinter(table, getTitle());
			printer.startPrinting();
		}

		@Override
		public void closed() {
			super.closed();
			// The table is disposed after the view's own close handling.
			table.dispose();
		}
	}

	/** Text view: a scrollable multi-line text. */
	static class TextView extends AbstractViewArea {
		/**
		 * Starts with an empty text.
		 */
		final TextViewPortFigure text = new TextViewPortFigure("");

		TextView() {
			add(text);
		}

		@Override
		public II18nMsg getTitle() {
			return new I18NWrapper(TEXT_VIEW);
		}

		@Override
		public Object getViewKey() {
			return TEXT_VIEW;
		}

		@Override
		protected void layout() {
			// The text figure fills the whole view.
			text.setBounds(0, 0, bounds.width, bounds.height);
		}
	}
}
