package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.dnd.IUnrelateHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.find.IFindController;
import de.evbenia.core.ui.find.IFindTarget;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.treetable.control.CopyPasteHandler;
import de.evbenia.core.ui.treetable.control.FindController;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.TableManager;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.core.ui.viewport.IScrollbarStepListener;
import de.evbenia.core.ui.viewport.ScaleableViewPort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
 * Main class of the <b>EvbeNia UI</b> TreeTable control.
 * On top an option to show a headline may be switched off by
 *  {@link #makeSimpleList(boolean)}
 */
public class TreeTable extends Figure implements ITreeTable, IDropTarget,
		IFindTarget {

	/** Event type indicating that the scale of the table has changed */
	public final EventType SCALE_CHANGED = new EventType();
	/** Event type indicating that another table has become the active one */
	public static final EventType ACTIVE_TABLE_CHANGED = new EventType();
	/** Event type indicating that a table has been disposed */
	public static final EventType TABLE_DISPOSED = new EventType();
	/** Event type indicating that a table has been deactivated */
	public static final EventType TABLE_DEACTIVATED = new EventType();
	/** Event type indicating a repaint of the table */
	public final EventType REPAINT = new EventType();
	
	public boolean showHeadlines		= true;	
	public boolean scalingEnabled		= true;
	public boolean spaceBelowEnabled	= true;
	/** True, if a double-click opens a new table with an element */
	public boolean goIntoEnabled		= false;
	/** True, if table is a dnd source */
	public boolean dndEnabled			= false;
	/** True, if Dnd operations shall be possible on TableCells instead of TableIcons */
	public boolean dropOnCells	= false;
	/** True, if dropping new elements shall be possible by dropping on final headline */
	boolean dndInsertEnabled	= false;
	/** Must be set in order to set mouse enter/exit events at activity contexts */
	public boolean enterExitEnabled		= false;
	/** True, if pasting into selected cells is allowed */
	public boolean pasteEnabled			= false;
	/** Set to true, if a new table instance shall not be made active */
	public boolean dontActivateTable	= false;
	/** Set to true, if checked elements shall be exported to a new table instance */
	public boolean exportEnabled		= false;
	/**
	 * Switched off by makeSimpleList.
	 */
	public boolean adjustAfterRefresh	= true;
	
	/* Structural members */
	/** Left headline viewport */
	public ScaleableViewPort fixedHL;
	/** Left cell viewport */	
	public ScaleableViewPort fixedArea;
	/** Right headline viewport */
	protected ScaleableViewPort scrolledHL;
	/** Right cell viewport */
	public ScaleableViewPort scrolledArea;
	public HeadlineArea fixedHLCells;
	public HeadlineArea scrolledHLCells;
	public CellArea fixedCells;
	public CellArea scrolledCells;

	public final ColumnsContainer colContainer = new ColumnsContainer(this);
	public final SelectionManager selectionManager;
	public IFindController findController;
	public final CopyPasteHandler copyPasteHandler = new CopyPasteHandler(this);
	/** Manages the lines, columns and refreshes of the table */
	public final TableManager mgr = new TableManager();
	/** Handles the vertical scrolling of the cell areas */
	public final VerticalScrollHandler vsHandler = new VerticalScrollHandler(this);
	
	/** Is responsible for instantiating all TableCellTemplates in the table. */
	public ICellTemplateFactory templateFactory;

	/** Indicates if the init method has already been processed */
	public boolean initialized;
	/** True while the init operation is processed; preferred width calculations wait until it is finished. */
	public boolean initializing;
	
	/** Currently active table */
	public static ITreeTable activeTable;
	
	/** Public constructor for default behavior */
	public TreeTable() {
		focusTraversable = true;
		// The selection manager must exist before createContent builds the cell areas.
		selectionManager = new SelectionManager(this);
		createContent();
	}
	/** Check if a cell editing operation is ongoing */
	public boolean isEditing() {
		if((!fixedCells.isEditing()) && (!scrolledCells.isEditing()))
			return false;
		return true;
	}
	/** Initiates the edit mode for the focus cell */
	public void setEditMode() {
		TreeCell focusCell = selectionManager.getFocusCell();
		if(focusCell != null) {
			CellArea cellArea = colContainer.getCellArea(focusCell);
			// Nothing happens if the focus cell belongs to no cell area.
			if(cellArea != null)
				cellArea.startCellEditing(null, null);
		}
	}
	/** Get the cell editor associated with the cell  */
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		return templateFactory.getEditorTemplate(cell);
	}
	/** Complete any active cell editing */
	public void finishEditing() {
		fixedCells.finishEditing();
		scrolledCells.finishEditing();
	}
	/**
	 * Hint that this table has to be rendered in "simple-list" mode.
	 * Switches scaling, space below and adjustment after refresh off.
	 * @param showHeadlines	set false to avoid headline display
	 */
	public void makeSimpleList(boolean showHeadlines) {
		this.showHeadlines = showHeadlines;
		scalingEnabled = false;
		spaceBelowEnabled = false;
		adjustAfterRefresh = false;
	}
	public TableManager getManager() { return mgr; }
	public SelectionManager getSelectionManager() { return selectionManager; }
	public boolean isGoIntoEnabled() { return goIntoEnabled; }
	public boolean isExportEnabled() { return exportEnabled; }
	
	public int getExpandStateColumnIndex() {	
		return colContainer.getExpandStateColumnIndex();
	}
	/**
	 * Creates the controller and registers with the find handler only once.
	 */
	public void enableFindFunction(II18nMsg name) {
		if(findController == null) {
			findController = new FindController(this, name);
			FindHandler.getDefault().registerClient(this);
		}
	}
	@Override
	public EventType getActivationEvent() {
		return ACTIVE_TABLE_CHANGED;
	}
	@Override
	public EventType getUpdateEvent() {
		return selectionManager.FOCUSCELL_CHANGED;
	}
	@Override
	public Set<EventType> getChangedEvents() {
		// Returns a new set on every call.
		Set<EventType> events = new HashSet<EventType>();
		events.add(mgr.LINES_AND_CELLS_REFRESHED);
		events.add(mgr.TABLE_DRILL_CHANGED);
		return events;
	}
	@Override
	public EventType getEnablementEvent() {
		return null;
	}
	@Override
	public boolean canEnableFindHandler() {
		return true;
	}
	public IFindController getFindController() {
		return findController;
	}
	/** Clears all filters of the manager */
	public void clearAllFilters() {
		mgr.clearAllFilters();
	}
	/**
	 * A second call only switches the input if the connector differs and then refreshes. A first
	 * call with a null connector does nothing, and the table stays uninitialized.
	 */
	public synchronized void init(IDataConnector connector) {
		if(initialized) {
			if(connector != mgr.connector)
				mgr.setInput(connector);
			refresh();
		}
		else {
			if(connector != null) {
				initializing = true;
			
				if(templateFactory == null) {
					templateFactory = new DefaultCellTemplateFactory();
					templateFactory.setTable(this);
				}
				if(connector instanceof IActivityProvider)
					setMenuProvider((IActivityProvider)connector);
				hookListeners();		/* BEFORE Calling setInput */			
				colContainer.initialize();
				selectionManager.initialize();
				mgr.setInput(connector);
				// initialized is set before mgr.initialize(), so calls made from then on take the
				// refresh branch.
				initialized = true;			
				mgr.initialize();	
				/* Wake up threads waiting for the end of the initialization */
				initializing = false;
				// initializing is cleared before notifying, so threads woken in getPreferredWidth
				// see the finished state. Waiters must synchronize on mgr too.
				synchronized(mgr) {
					mgr.notifyAll();
				}
			}
		}
		if(connector != null)
			setActiveTable();
	}
	/** Re-initializes the manager including its columns, if the table has been initialized. */
	public void reInitialize() {
		if(initialized) {
			initializing = true;
			mgr.dispose();
			mgr.refreshColumns(null);
			mgr.initialize();
			initializing = false;
			/* Wake up threads waiting for the end of the initialization */
			synchronized(mgr) {
				mgr.notifyAll();
			}
		}
	}
	/***** Layout/content management ****/
	/** Creates the headline and cell viewports with their areas. */
	protected void createContent() {
		this.add(fixedHL = new ScaleableViewPort(false, false));
		this.add(scrolledHL = new ScaleableViewPort(false, false));
		this.add(fixedArea = new ScaleableViewPort(false, false));
		this.add(scrolledArea = new ScaleableViewPort());
		
		fixedHL.add(fixedHLCells = newHeadlineArea(false));
		scrolledHL.add(scrolledHLCells = newHeadlineArea(true));
		fixedArea.add(fixedCells = new CellArea(this, fixedHLCells, false));
		scrolledArea.add(scrolledCells = new CellArea(this, scrolledHLCells, true));
		
		/* Both cell areas share the move handler of the scrolled area */
		scrolledCells.moveHandler.setViewPort(scrolledArea);
		fixedCells.moveHandler = scrolledCells.moveHandler;

		/* Link the headline areas to the columns container */
		colContainer.fixed		= fixedHLCells;
		colContainer.scrollable = scrolledHLCells;
	}
	
	protected HeadlineArea newHeadlineArea(boolean scrollable) {
		return new HeadlineArea(scrollable);
	}
	@Override
	public void dispose() {
		// TABLE_DISPOSED is sent first, while the table is still intact. activeTable is cleared
		// only if it points to this table.
		Notifier.notify(TABLE_DISPOSED, this);
		mgr.refreshHandler.dispose();
		if(templateFactory != null)
			templateFactory.dispose();
		Notifier.removeListener(mgr);
		mgr.dispose();
		vsHandler.dispose();
		colContainer.dispose();
		fixedHLCells.dispose();
		scrolledHLCells.dispose();
		fixedCells.dispose();
		scrolledCells.dispose();
		FindHandler.getDefault().unregisterClient(this);
		if(activeTable == this)
			activeTable = null;
		super.dispose();
	}
	@Override
	public void refreshLabels() {
		super.refreshLabels();
		// A label refresh also refreshes the table content.
		refresh();
	}
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension total = getPreferredFixedHLSize();
		total.width += getPreferredWidth(scrolledHLCells);	
		
		/* A horizontal bar is needed, if the width exceeds the width hint */
		boolean hbar = scrolledArea.hori != null ? (wHint >= 0 && total.width > wHint) : false;
		total.height += vsHandler.calculateTotalContentHeight(hbar);
		 
		// A width hint clips the width. Without one, a vertical bar is added if the height exceeds
		// the height hint. For example, content 500x800 with hHint 600 gives width 500 plus the
		// bar thickness.
		if(wHint >= 0)
			total.width = Math.min(total.width, wHint);
		else
			if(hHint >= 0 && scrolledArea.vert != null && total.height > hHint)
				total.width += scrolledArea.vert.thickness;
		if(hHint >= 0)
			total.height = Math.min(total.height, hHint);
		else
			if(hbar)
				total.height += scrolledArea.hori.thickness;			
				
		return total;
	}
	/**
	 * Besides returning the width, this sets the width of optimal-width columns and the
	 * preferredWidth of every adapting column. preferredWidth is kept at least 1, but a computed 0
	 * still adds 0 to the total.
	 */
	private int getPreferredWidth(HeadlineArea hlArea) {
		int width = hlArea.getPreferredFixedColumnWidth();
		List<ColumnHeadline> adaptingColumns = hlArea.getAdaptingColumns();
		if(adaptingColumns.isEmpty())
			return width;

		/* Wait until the initialization has finished */
		synchronized(mgr) {
			try {
				// Waits at most once and not in a loop. An interrupt is swallowed and the width is
				// computed anyway.
				if(initializing)
					mgr.wait();
			} catch(InterruptedException e) {}
		}
		/* Process all adaptation-oriented columns */
		for(ColumnHeadline col: adaptingColumns) {
			// The column width is the largest of content width, title width and minWidth.
			int cWidth = Math.max(vsHandler.calculateOptimalColumnWidth(col.tc), col.getPreferredTitleWidth());
			cWidth = Math.max(col.tc.minWidth, cWidth);
			/* If the column is width optimal, adjust its width */
			if(col.tc.optimalWidth)
				col.tc.setWidth(cWidth);
			col.tc.preferredWidth = cWidth > 0 ? cWidth : 1;
			width += cWidth;
		}
		return width;
	}
	private Dimension getPreferredFixedHLSize() {
		return new Dimension(getPreferredWidth(fixedHLCells), getTotalHeadlineHeight());
	}
	public int getTotalHeadlineHeight() {	
		return colContainer.getPreferredHeight();
	}
	public int getScaledViewPortWidth() {
		return fixedHL.getScaledViewPortSize().width + scrolledHL.getScaledViewPortSize().width;
	}	
	@Override
	public void validate() {		
		// Skips validation before init has set a template factory, while the table has no size,
		// and while lines are being joined.
		if(templateFactory == null 
				|| bounds.getSize().isEmpty() 
				|| mgr.refreshHandler.joiningLines) {
			return;
		}
		super.validate();
	}
	@Override
	protected void layout() {
		Dimension fixedSize = getPreferredFixedHLSize();
		Dimension fixedSizeVP = fixedSize.getScaled(fixedHLCells.getScale());
		
		setViewportsBounds(bounds.getSize(), fixedSizeVP);
		setCellAreaSizes(fixedSize);

		Point loc = scrolledCells.bounds.getLocation();
		// With adapting columns no horizontal bar is needed, because those columns fill the
		// visible width. Otherwise the scaled cell width is compared with the space right of the
		// fixed headline. For example, 800 - 200 = 600 < 500 * 1.5 = 750, so a bar is needed.
		boolean needsHBar = scrolledHLCells.hasAdaptingColumns() == false && scrolledArea.hori != null ? 
				bounds.width - fixedHL.bounds.width < scrolledCells.bounds.width * scrolledHLCells.getScale() : 
					false;
		if(!needsHBar && loc.x < 0)
			/* Without a horizontal bar, the cells are scrolled back to the left border */
			scrolledCells.moveHandler.smoothScroll(0, loc.y);
	}
	/**
	 * Splits the table into four quadrants around the fixed headline size. For example, table
	 * 800x600 and fixed 200x30 give scrolledHL (200,0,600,30), fixedArea (0,30,200,570) and
	 * scrolledArea (200,30,600,570).
	 */
	private void setViewportsBounds(Dimension tableSize, Dimension fixedSizeVP) {
		fixedHL.setSize(fixedSizeVP);
		scrolledHL.setBounds(fixedSizeVP.width, 0, 
				tableSize.width - fixedSizeVP.width, fixedSizeVP.height);		
		fixedArea.setBounds(0, fixedSizeVP.height, 
				fixedSizeVP.width, tableSize.height - fixedSizeVP.height);
		scrolledArea.setBounds(new Rectangle
			(fixedSizeVP.width, fixedSizeVP.height, 
					tableSize.width - fixedSizeVP.width, tableSize.height - fixedSizeVP.height));
	}
	private void setCellAreaSizes(Dimension fixedSize) {
		int width = scrolledHLCells.getPreferredFixedColumnWidth();
		/* Need to know the content size to determine possible scroll sizings */
		int height;		
		// With a common cell height the total content height is computed. Otherwise the height is
		// at least the visible viewport height.
		if(templateFactory.getCommonCellHeight() >= 0) {
			boolean needsHBar = scrolledHLCells.hasAdaptingColumns() == false && 
					scrolledArea.hori != null ? 
				bounds.width - fixedHL.bounds.width < width * scrolledHLCells.getScale() : 
					false;
			height = vsHandler.calculateTotalContentHeight(needsHBar);
		}
		else
			height = Math.max(scrolledArea.getScaledViewPortSize().height, vsHandler.height);

		doSetCellAreaSizes(fixedSize, width, height);
	}
	private void doSetCellAreaSizes(Dimension fixedSize,int width, int height) {
		fixedHLCells.setSize(fixedSize);
		// Adapting columns that are not fully squeezed get the visible width instead of their
		// preferred width.
		if(scrolledHLCells.hasAdaptingColumns() && ! scrolledHLCells.isFullySqueezed())
			width = getEffectiveVisibleWidth(height);
		scrolledHLCells.setSize(new Dimension(width, fixedSize.height));
		fixedCells.setSize(new Dimension(fixedSize.width, height));
		scrolledCells.setSize(new Dimension(width, height));
		colContainer.adaptColumns();
	}
	/**
	 * Converts the viewport width to unscaled units. For example, 600 px at scale 2 gives 300. The
	 * vertical bar is subtracted only when the content is higher than the visible area.
	 */
	private int getEffectiveVisibleWidth(int height) {
		Dimension viewPortSize = scrolledArea.bounds.getSize();
		/* Visible width in unscaled coordinates, reduced by a vertical bar if needed */
	    double scale = scrolledCells.getScale();
		Dimension scaledSize = viewPortSize.getScaled(1/scale);
		int width = scaledSize.width;
		if(scrolledArea.vert != null && scaledSize.height < height)
			width = (int)(width - scrolledArea.vert.thickness / scale);
		return width;
	}
	/** Adapts the columns if the bounds change. */
	public void setBounds(int x, int y, int width, int height) {
		// Columns are adapted only when the bounds actually change.
		if(!bounds.equals(x, y, width, height)) {
			super.setBounds(x, y, width, height);
			colContainer.adaptColumns();
		}
	}
	/** The table itself only responds to locations left of the right border and below
	 * the bottom of the scrolled cells. */
	public Figure getRespondingFigure(Point loc, int eventType) {
		Figure fig = super.getRespondingFigure(loc, eventType);
		if(fig == this) {
			Point br = scrolledCells.bounds.getBottomRight();
			// Returns null outside that region, so events reach figures behind the table.
			return br.x > loc.x && br.y < loc.y ? this : null;
		}
		return fig;
	}
	/**
	 * Registers the move, mouse, key and manager listeners of the table. */
	private void hookListeners() {
		// Keeps the other areas aligned with the scrolled cells. The headline takes their x and
		// keeps its own y, and the fixed cells take their y and height and keep their own x and
		// width.
		scrolledCells.addFigureMoveListener(new FigureMoveListener() {
			public void coordinateSystemChanged(Figure source) {
				Point loc = scrolledCells.bounds.getLocation();
				loc.y = scrolledHLCells.bounds.y;
				scrolledHLCells.setLocation(loc);
				Rectangle bnds = scrolledCells.bounds.getCopy();
				bnds.x = fixedCells.bounds.x; bnds.width = fixedCells.bounds.width;
				fixedCells.setBounds(bnds);
				repaint();
			}
		});
		/* Columns are adapted whenever the scrolled viewport changes */
		scrolledArea.addFigureMoveListener(new FigureMoveListener() {
			public void coordinateSystemChanged(Figure source) {
				colContainer.adaptColumns();
			}
		});
		/* Revalidate whenever the table itself moves or resizes */
		addFigureMoveListener(new FigureMoveListener() {
			public void coordinateSystemChanged(Figure source) {
				revalidate();
		}});
		// The flag remembers whether the press was within the scrolled area's x range, so the
		// matching release and drags go to the same place. Releases elsewhere request focus
		// instead.
		addMouseListener(new MouseListener() {
			private boolean isInScrolledXRegion;
			public void mousePressed(MouseEvent me) { 
				isInScrolledXRegion = false;
				Point loc = me.getLocation();
				Rectangle bnds = scrolledArea.bounds;	
				if(bnds.x <= loc.x && loc.x < bnds.x + bnds.width) {
					isInScrolledXRegion = true;
					scrolledCells.handleMousePressed(me);
				}
				setActiveTable();
			}
			public void mouseReleased(MouseEvent me) {
				if(isInScrolledXRegion)
					scrolledCells.handleMouseReleased(me);
				else
					requestFocus();
				isInScrolledXRegion = false;
			}
			public void mouseWheelRotated(MouseWheelEvent me) {
				scrolledCells.handleMouseWheelRotated(me);
			}
			public void mouseDragged(MouseEvent me) {
				if(isInScrolledXRegion)
					scrolledCells.handleMouseDragged(me);
			}
		});
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) { 
				/* 9 is the tab key */
				if(ke.code == 9)
					handleTab(ke.shift || ke.ctrl);
			}
		});
		Notifier.addListener(new Listener(mgr, mgr.LINES_AND_CELLS_REFRESHED, Listener.DIRECT) {
			public void handleEvent(Notifier.Notification event) {
				vsHandler.coordinateSystemChanged(null);
				boolean hasOptimalColumns = false;
				for(TreeColumn tc : mgr.columns.toArray()) {
					if(tc.optimalWidth) {
						ColumnHeadline hl = colContainer.getColumnHeadline(tc);
						// If an optimal-width column has no headline yet, the whole handler stops:
						// sizes are not updated and queued scrolls are not processed.
						if(hl == null)
							return;
						tc.setWidth(Math.max(tc.minWidth, Math.max(vsHandler.calculateOptimalColumnWidth(tc), 
								hl.getPreferredTitleWidth())));
						hasOptimalColumns = true;
					}
				}
				int width = scrolledHLCells.getPreferredFixedColumnWidth();
				if(hasOptimalColumns)
					colContainer.adaptColumns();
				int height = 0;
				boolean needsHBar = scrolledArea.hori != null ? 
						!scrolledHLCells.hasAdaptingColumns() && bounds.width - fixedHL.bounds.width < width * scrolledHLCells.getScale() : 
					false;
				height = vsHandler.calculateTotalContentHeight(needsHBar);				
				
				// Registered size listeners take over. In that case the table does not resize its
				// own areas or lay itself out.
				if(hasSizeUpdatedListeners())
					fireSizeUpdated(width, height);
				else {
					doSetCellAreaSizes(getPreferredFixedHLSize(), width, height);
					layoutAndPaint();
				}
				// Processes cells that were queued while the refresh was running.
				if(!cellsToScroll.isEmpty())
					scrollToVisible(null, true);
			}
		});
		/* Single column refresh: optimal width columns are adjusted to the new content */
		Notifier.addListener(new Listener(mgr, 
				mgr.CELLS_REFRESHED, Listener.DIRECT) {
			public void handleEvent(Notifier.Notification event) {
				TreeColumn tc = (TreeColumn)event.data; 
				if(tc != null && tc.optimalWidth && colContainer.getColumnHeadline(tc) != null) {
					tc.setWidth(Math.max(tc.minWidth,
							Math.max(vsHandler.calculateOptimalColumnWidth(tc), 
									colContainer.getColumnHeadline(tc).getPreferredTitleWidth())));
					colContainer.adaptColumns();
					invalidateTree();
					revalidate();
				}
					
				repaint();
			}
		});
		Notifier.addListener(new Listener(mgr, mgr.START_EDITING) {
			public void handleEvent(Notifier.Notification event) {
				TreeLine line = (TreeLine)event.data;
				if(line != null)
					selectionManager.setFocus(line, false);
				setEditMode();
			}
		});
	}

	/** Lets the scrollbar steps scroll by whole columns and lines */
	public void activateStepListeners() {
		// Requires both scrollbars to exist. A step scrolls by the column width minus the current
		// offset. For example, width 80 and offset 20 scroll forward by 60, so the next column
		// aligns with the left edge.
		scrolledArea.hori.setStepClient(new IScrollbarStepListener() {
			public void step(boolean positive) {
				TreeColumn column = positive ? scrolledCells.hsHandler.getFirstColumn() : 
					scrolledCells.hsHandler.getPreviousColumn(scrolledCells.hsHandler.getFirstColumn());
	
				if(column != null)
					/* Compensates the current offset of the hsHandler */
					scrolledArea.hori.scroll((positive ? column.getCellWidth() : -column.getCellWidth()) -
							scrolledCells.hsHandler.offset);
			}
		});
		scrolledArea.vert.setStepClient(new IScrollbarStepListener() {
			public void step(boolean positive) {
				TreeLine line = positive ? vsHandler.getFirstLine() : vsHandler.getPreviousLine();
				// Same compensation as for columns, using line height and the vertical offset.
				if(line != null)
					/* Compensates the current offset of the vsHandler */
					scrolledArea.vert.scroll((positive ? line.height : -line.height) -
							vsHandler.offset);
			}
		});
	}	
	
	public boolean isActiveTable() {
		return this == activeTable ? true : false;
	}
	public void setActiveTable() {
		// Tables flagged with dontActivateTable or not showing never become active.
		if(!dontActivateTable && isShowing())
			setActiveTable(this);
	}
	public static void setActiveTable(ITreeTable table) {
		// Notifies only on a real change.
		if(activeTable != table) {
			activeTable = table;
			Notifier.notify(ACTIVE_TABLE_CHANGED, table);
		}
	}
	private boolean hasSizeUpdatedListeners() {
		if(sizeUpdatedListeners == null || sizeUpdatedListeners.isEmpty())
			return false;
		return true;
	}
	public void addSizeUpdatedListener(ISizeUpdatedListener listener) {
		if(sizeUpdatedListeners == null)
			sizeUpdatedListeners = new HashSet<ISizeUpdatedListener>(); 
		sizeUpdatedListeners.add(listener);
	}
	private void fireSizeUpdated(int width, int height) {
		if(sizeUpdatedListeners != null) {
			for(ISizeUpdatedListener listener : sizeUpdatedListeners)
				listener.sizeUpdated(width, height);
		}
	}

	public void handleTab(boolean back) {
		selectionManager.handleTab(back);
	}
	public void refresh() {
		mgr.refresh();
	}
	public void refreshImmediately() {
		mgr.refreshHandler.doRefreshLines(true);
	}
	/** The scale of the table is the scale of the scrolled headline area. */
	public double getScale() {
		return scrolledHLCells.getScale();
	}
	public void setScale(double scale) {
		// The fixed headline viewport is resized to the scaled preferred size before the areas
		// take the new scale.
		fixedHL.setSize(getPreferredFixedHLSize().scale(scale));
		fixedHLCells.setScale(scale);
		fixedCells.setScale(scale);
		scrolledHLCells.setScale(scale);
		scrolledCells.setScale(scale);
		Notifier.notify(SCALE_CHANGED);
	}
	/** Indicates that a scrolling operation is ongoing */
	public boolean isScrolling() {
		return scrolledCells.scrollMode;
	}
	@Override
	public Figure getInnerTraverseTarget() {
		return this;
	}

	/**
	 * A null provider drops the menu. An existing container is reused by swapping its provider,
	 * and both cell areas always share the same container.
	 */
	public void setMenuProvider(IActivityProvider provider) {
		if(provider == null) {
			if(menuEntries != null)
				menuEntries = null;
		}
		else if(menuEntries == null)
			menuEntries = new MenuElementContainer(provider);
		else
			menuEntries.activityProvider = provider;
		fixedCells.menuEntries		= menuEntries;
		scrolledCells.menuEntries	= menuEntries;
		
		/* A provider that handles drops becomes the drop handler of the table */
		if(provider instanceof ITableDropHandler)
			setDropHandler((ITableDropHandler)provider);
	}
	public void aboutToShowIconMenu() {
		super.aboutToShowIconMenu();
		/* The menu is built for a context without a line */
		LineActivityContext ctx = new LineActivityContext(null, mgr);
		contextMenu.setActions(menuEntries != null ? menuEntries.getElements(ctx) : null);
	}
	public ActivityContext getFocusCellActivityContext() {
		TreeCell focusCell = selectionManager.getFocusCell();
		if(focusCell == null)
			return null;
		
		return colContainer.getCellArea(focusCell).getCellActivityContext(focusCell);
	}
	public void layoutAndPaint() {
		invalidateTree();
		revalidate();
		repaint();
	}
	public void repaint() {
		// Every repaint also sends REPAINT.
		super.repaint();
		Notifier.notify(REPAINT);
	}
	/**
	 * Expands all lines within a task. */
	public void expandAll(final boolean unselect) {
		// Without unselect, null is passed instead of the selected lines.
		ExecutionEngine.execute(new Task() {
			public void execute() {
				mgr.expandAll(unselect ? selectionManager.getAllSelectedLines() : null);
				if(unselect)
					selectionManager.unselectAll();
			}
		});
	}
	/**
	 * Collapses the selected lines within a task. */
	public void collapseAll() {
		ExecutionEngine.execute(new Task() {
			public void execute() {
				mgr.collapseAll(selectionManager.getAllSelectedLines());
				selectionManager.unselectAll();
			}
		});
	}
	
	/* Cells queued for scrolling and the task that processes them */
	List<TreeCell> cellsToScroll = new ArrayList<TreeCell>();
	/**
	 * Non-null while a scroll task is pending or running.
	 */
	Task scrollTask = null;
	/**
	 * Makes the queued cells visible, using the *last* element in the queue.
	 * The queue is processed in a task, unless a refresh is ongoing; in that case
	 * it is processed after the refresh.
	 */
	public void scrollToVisible(TreeCell cell, final boolean smoothScroll) {
		if(cell == null && cellsToScroll.isEmpty())
			return;

		synchronized(cellsToScroll) {
			if(cell != null)
				cellsToScroll.add(cell);
		}
		// Only one scroll task runs at a time. While a refresh is ongoing the cells stay queued,
		// and the LINES_AND_CELLS_REFRESHED listener drains them afterwards by calling
		// scrollToVisible(null, true).
		if(!mgr.refreshHandler.isRefreshing() && scrollTask == null && !cellsToScroll.isEmpty())
			ExecutionEngine.execute(scrollTask = new Task() {
	
				@Override
				public void execute() {
					// Drains the queue until it is empty, but only the last queued cell is made
					// visible and earlier ones are dropped. For example, if A, B and C are queued,
					// only C is scrolled to. scrollTask is reset only when an empty queue is
					// found, so cells added while scrolling are picked up by the same task.
					while(true) {
						TreeCell cell = null;					
						synchronized(cellsToScroll) {
							cell = !cellsToScroll.isEmpty() ? cellsToScroll.get(cellsToScroll.size() - 1) : null;
							cellsToScroll.clear();
							if(cell == null)
								scrollTask = null;
						}
						if(cell == null) {
							return;
						}
						CellArea area = colContainer.getCellArea(cell);
						// Expanding the parents is wrapped in about-to-refresh and after-refresh
						// notifications, so the manager's listeners treat it as a refresh.
						mgr.refreshHandler.fireAboutToRefresh(false);
						mgr.expandParents(cell.line);
						mgr.refreshHandler.fireAfterRefresh(false);
						area.makeVisible(cell, false, true, null, 0, smoothScroll, false);
						revalidateAndPaint();
					}
				}
			});
	}
	public void scrollToVisible(TreeColumn column) {
		if(column == null)
			return;
		
		final CellArea area = colContainer.getCellArea(column);
		// Shares scrollTask with the cell variant, so a column scroll is skipped while any scroll
		// task is pending or running.
		if(area != null && scrollTask == null)
			ExecutionEngine.execute(scrollTask = new Task() {

			@Override
			public void execute() {
				area.makeVisible(column);
				repaint();				
				scrollTask = null;
			}
		});
	}
	public boolean canAcceptPaste() {
		if(pasteEnabled && selectionManager.hasSelectedCells())
			return true;
		return false;
	}
	public void handlePaste() {
		copyPasteHandler.handlePaste();
	}
	public ActivityContext getDropContext() {		
		return new ActivityContext(base);
	}
	private IDropHandler dropHandler;
	/** The base element of the drop context */
	private Object base;
	public void setBaseElement(Object base){this.base = base; }	
	public IDropHandler getDropHandler() { return dropHandler; }
	public void setDropHandler(ITableDropHandler handler) {
		dropHandler = handler;
	}	
	public void setUnrelateHandler(IUnrelateHandler handler) {
		fixedCells.setUnrelateHandler(handler);
		scrolledCells.setUnrelateHandler(handler);
	}
	
	
	/************ State management *************************/
	/**
	 * List of objects that shall be selected
	 */
	public final List<Object> toSelect = new ArrayList<Object>();
	/**
	 * Point in time, specifying when the last selection of new elements has been performed
	 */
	private long[] lastRefresh = {System.currentTimeMillis()};
	/**
	 * In milliseconds.
	 */
	private static final int REFRESH_DELAY = 300;
	/**
	 * Hooks a listener to the specified event, which puts the event data into the toSelect list.
	 * If the last selection happened within REFRESH_DELAY, the elements are selected immediately;
	 * otherwise they are selected after the next refresh of lines and cells.
	 * @param event
	 */
	public void hookToBeMarkedListeners(EventType event) {
		// Each event replaces the pending elements. List data is added element-wise, and null data
		// leaves the list empty.
		Notifier.addListener(new Listener(mgr, event, Listener.SAME_THREAD) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				synchronized(toSelect) {
					toSelect.clear();
					if(event.data instanceof List)
						toSelect.addAll((List)event.data);
					else if(event.data != null)
						toSelect.add(event.data);

					// Selects immediately only if the last selection was less than REFRESH_DELAY
					// ms ago. For example, with the last selection at t=1000, an event at t=1200
					// selects now, while one at t=1400 waits for the next lines-and-cells refresh.
					if((System.currentTimeMillis() - lastRefresh[0]) < REFRESH_DELAY)
						setFocusToNewElement();
				}
			}
		});
		Notifier.addListener(new Listener(mgr, 
				mgr.LINES_AND_CELLS_REFRESHED, Listener.DIRECT) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				setFocusToNewElement();
			}
		});
	}	
	/**
	 * Elements without a cell are dropped, and the pending list is cleared either way. The
	 * timestamp is updated even when nothing was found.
	 */
	private void setFocusToNewElement() {
		List<TreeCell> cells = new ArrayList<TreeCell>();
		synchronized(toSelect) {
			for(Object element : toSelect) {
				TreeCell found = mgr.findCell(element);
				if(found != null)
					cells.add(found);
			}
			toSelect.clear();
		}
		selectionManager.selectCells(cells);
		lastRefresh[0] = System.currentTimeMillis();
		repaint();
	}
	/* Sets the focus to the first line of the specified element, if it exists in the tree.
	 * A null element clears the focus cell.
	 */
	public void selectElement(Object element, boolean smoothScroll) {
		// If the element occurs in several lines, its first line gets the focus. An unknown
		// element leaves the focus unchanged.
		if(element == null)
			selectionManager.setFocusCell(null);
		else {
			List<TreeLine> lines = mgr.findLines(element);
			if(!lines.isEmpty())
				selectionManager.setFocus(lines.get(0), smoothScroll);
		}
	}

	/********** Nested types *****************/
	public interface ISizeUpdatedListener {
		/**
		 * Called, if the table size has been recalculated after a refresh
		 * 
		 * @param width
		 * @param height
		 */
		public void sizeUpdated(int width, int height);
	}
	
	
	private Set<ISizeUpdatedListener> sizeUpdatedListeners;
}
