package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.IExtendedSetDataConnector;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.handlers.SelectElementHandler;
import de.evbenia.core.ui.treetable.view.ICellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.undo.IUndoListener;

import java.util.List;

/** 
 * Pane for explorer component. Holds table with main entries.
 * 
 */
public class ExplorerPane extends Figure implements IImageNames {

	private TreeTable table;

	private ICellTemplateFactory templateFactory;

	private Menu menu;

	private ImageFigure rightBorder;

	public ExplorerExpander expander;

	private boolean initialized;

	/** 
	 * Creates new explorer pane.
	 */
	public ExplorerPane () {
		opaque = true;
		bgColor = EXPLORER_ENTRY_BG;
		createContent();
		// The pane stays hidden until setConnector gets a non-null connector.
		setVisible(false);
	}

	private void createContent () {
		rightBorder = new ImageFigure("explorer_view_right_border");
		add(rightBorder);
		add(menu = new Menu());
		menu.setImages("explorer_view_menu_middle", "explorer_view_menu_middle", "explorer_view_menu_right");
		add(expander = new ExplorerExpander(this));
		// During construction templateFactory is still null, so setTemplateFactory must wire the
		// table later.
		addContent();
	}

	/**
	 * Handler for content creation.
	 */
	protected void addContent () {
		add(table = new TreeTable());
		table.makeSimpleList(false);
		table.dndEnabled = true;
		if (templateFactory != null) {
			table.templateFactory = templateFactory;
			templateFactory.setTable(table);
		}
		CompositeImageFigure thumb = new CompositeImageFigure(true);		
		thumb.setImages("explorer_thumb_top", "explorer_thumb_middle", "explorer_thumb_bottom");
		table.scrolledArea.vert.setImages(null, thumb, null);	
		table.enableFindFunction(I18NKeys.explorerTitle);
		// Every call to addContent registers another selection handler.
		CommandDistributor.addHandler(new SelectElementHandler(table));
	}

	/**
	 * Main figure holding contents.
	 * @return explorer main figure
	 */
	public Figure getMainFigure () {
		return table;
	}

	/**
	 * Access to connector holding tree data.
	 * @return data connector
	 */
	public IDataConnector getConnector () {
		return table.mgr.connector;
	}

	/**
	 * Set new connector holding tree data.
	 * @param connector data connector
	 */
	public void setConnector (IDataConnector connector) {
		// Visibility follows the connector; passing null hides the pane.
		visible = connector != null;
		if (!initialized) {
			// Listeners are hooked only on the first call, so repeated setConnector calls add no
			// duplicate size listener.
			initialized = true;	
			hookListeners();	
		}
		table.init(connector);
	}

	/**
	 * Set up new cell template factory.
	 * @param templateFactory template generator for cells
	 */
	public void setTemplateFactory (ICellTemplateFactory templateFactory) {
		this.templateFactory = templateFactory;
		// If the table already exists it gets the factory at once; otherwise addContent picks it
		// up.
		if (table != null) {
			templateFactory.setTable(table);
			table.templateFactory = templateFactory;
		}
	}

	/**
	 * Full width of explorer when completely expanded.
	 * @return expanded explorer width
	 */
	public int getFullExplorerWidth () {
		return expander != null ? expander.getFullExpandWidth() : bounds.width;
	}

	/**
	 * Set explorer width manually.
	 * @param width new width
	 */
	public void setExplorerWidth (int width) {
		setSize(width,bounds.height);
	}

	/**
	 * Use specified activity provider for context menu of table.
	 * @param provider activity provider
	 */
	public void setMenuProvider (IActivityProvider provider) {
		table.setMenuProvider(provider);
		menuEntries = table.menuEntries;
	}

	/**
	 * Set given drop handler as the specified drop handler for the table.
	 * @param dropHandler new drop handler
	 */
	public void setDropHandler (ITableDropHandler dropHandler) {
		table.setDropHandler(dropHandler);
	}

	/**
	 * Get currently selected elements in table.
	 * @return list of elements
	 */
	public List<ITreeTableElement> getSelectedElements () {
		return table.selectionManager.getSelectedElements();
	}

	/**
	 * Is the explorer hidden or set to collapse on next selection?
	 * @return true if the expander is not shown
	 */
	public boolean isMoveIn () {
		// True when the pane is hidden, or when it is open only until the next selection.
		if (visible && !expander.collapseOnNextSelect)
			return false;
		return true;
	}

	protected void layout () {
		// Example with bounds 250x600, a 12 px expander, a 30 px menu and a 3 px border: the
		// expander sits at x 238, the menu is 238x30, the border sits at x 235, y 30 with height
		// 570, and the table gets 235x570.
		Dimension size = bounds.getSize();
		if (expander != null) {
			if (isMoveIn()) {
				// When the explorer is shown only until the next selection, the expander is hidden
				// and its width goes to the content.
				expander.setVisible(false);
			}
			else {
				expander.setVisible(true);
				Dimension exSize = expander.getPreferredSize();	
				size.width -= exSize.width;
				expander.setBounds(size.width,0,exSize.width,size.height);
			}
		}
		int mHeight = menu.bounds.height;
		menu.setSize(size.width,mHeight);
		size.height -= mHeight;
		int rWidth = rightBorder.bounds.width;
		size.width -= rWidth;	
		rightBorder.setBounds(size.width,mHeight,rWidth,size.height);	
		getMainFigure().setBounds(0, mHeight, size.width, size.height);
	}

	/**
	 * Explicitly select a element by its view key.
	 * @param viewKey key of e.g. a workspace project
	 */
	public void select (Object viewKey) {
		List<TreeLine> lines = table.mgr.findLines(viewKey);
		if (!lines.isEmpty()) {
			// Only the first matching line gets the focus.
			table.selectionManager.setFocus(lines.get(0),true);
		}
	}

	/**
	 * Activate explorer data view.
	 */
	public void activate () {
		table.expandAll(false);
	}

	/**
	 * Refresh all elements.
	 */
	public void refresh () {
		table.refresh();
	}

	/**
	 * Hide explorer if collapsing is configured.
	 * @param loc position of mouse
	 */
	public void hide (Point loc) {
		// A location inside the pane keeps it open; a null location always collapses when
		// collapseOnNextSelect is set.
		if (expander.collapseOnNextSelect && (loc == null || !bounds.contains(loc))) {
			expander.expandCollapse();
		}
	}

	public Figure getRespondingFigure (Point loc, int eventType) {
		// Any exception from undo activation is dropped, so hit testing always falls through to
		// the normal lookup.
		try {
			// event type 1: activate the connector's undo manager when clicked inside the explorer
			if (eventType == EventDispatcher.PRESSED && table.mgr.connector instanceof IExtendedSetDataConnector) {
				Point pt = loc.getCopy();
				if (bounds.contains(pt)) {
					IUndoListener listener = ((IExtendedSetDataConnector)table.mgr.connector).getUndoListener();
					if (listener != null) {
						listener.activateUndoManager();
					}
				}
			}
		}
		catch (Exception e) { }
		return super.getRespondingFigure(loc,eventType);
	}

	/**
	 * Hook listeners for e.g. expanding/collapsing.
	 */
	protected void hookListeners () {
		table.addSizeUpdatedListener(new TreeTable.ISizeUpdatedListener() {	
			public void sizeUpdated (int width, int height) {
				// An empty table collapses an expanded explorer, and content coming back expands a
				// collapsed one; otherwise an expanded table is laid out again.
				if ((height == 0 && expander.expanded) || (!expander.expanded && height > 0)) {
					expander.expandCollapse();	
				} else if (expander.expanded) {
					table.invalidateTree();
					table.revalidate();
				}
			}
		});
	}

	/**
	 * Menu for explorer.
	 */
	public class Menu extends CompositeImageFigure implements IDropTarget {

		public IDropHandler getDropHandler () {
			return table.getDropHandler();
		}

		public ActivityContext getDropContext () {
			// Drops on the menu carry no context of their own.
			return null;
		}

		public void resetDNDState (boolean onDrop) { 
		}

		public int handleDrag (Point pt, ActivityContext sourceCtx) {
			// pt is changed in place, stepping from menu to pane to table to scrolled area to
			// cells, so drags over the menu are handled as drags over the table rows.
			translateToParent(pt);
			table.translateFromParent(pt);
			table.scrolledArea.translateFromParent(pt);
			table.scrolledCells.translateFromParent(pt);		
			return table.scrolledCells.handleDrag(pt,sourceCtx);
		}

	}

}
