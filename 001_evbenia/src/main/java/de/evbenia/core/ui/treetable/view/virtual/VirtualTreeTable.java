/*
 * Draws a tree table as one figure: a headline area on top and a row viewport below, both built in
 * the constructor and laid out so that the headline gets its preferred height times the row area's
 * scale. Data comes in through init, which hooks listeners and then hands the connector to the
 * TableManager. After that, the manager's refresh notifications drive rebuilds of the row area.
 * Horizontal scrolling is one shared offset; changing it invalidates both areas and informs the
 * row area's scroll listeners. Scroll-to-cell requests, deferred editor opening and
 * expand/collapse run as tasks on the ExecutionEngine, while the open editor is held in
 * editTemplate and ownerTemplate until editFinished clears them.
 */
package de.evbenia.core.ui.treetable.view.virtual;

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
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.find.IFindController;
import de.evbenia.core.ui.find.IFindTarget;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.control.CopyPasteHandler;
import de.evbenia.core.ui.treetable.control.FindController;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.TableManager;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.IEditListener;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.SelectionManager;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as tree table, find target and listener for the end of cell editing, all at once.
 */
public class VirtualTreeTable extends Figure implements ITreeTable, IFindTarget, IEditListener
{
/**
 * {@link EventType} is sent, when the scaling of this instance has been changed.
 */
public final EventType SCALE_CHANGED = new EventType();

public VirtualHeadlineArea headlineArea;
public VirtualViewPort rowArea;
/**
 * Horizontal offset in the same units as the row area's rows width (the unscaled units), held at
 * zero or above by sethOffset.
 */
private int hOffset;
public boolean scalingEnabled = true;

public final SelectionManager selectionManager;
public IFindController findController;

/**
 * Helper for copy and paste functionality.
 */
public final CopyPasteHandler copyPasteHandler = new CopyPasteHandler(this);

public final TableManager mgr = new TableManager();
public IVirtualCellTemplateFactory templateFactory;
public boolean initialized;
/**
 * True only between the start and the end of the first successful init.
 */
public boolean initializing;
/**
 * When false, no cell editor is prepared, paste is refused and the find handler may not be
 * enabled.
 */
public boolean actionsEnabled = true;
public ITableDropHandler dropHandler;

public VirtualTreeTable()
{
    focusTraversable = true;
    // Created before createContent, because the areas built there receive this table and may reach
    // its selection manager.
    selectionManager = new SelectionManager(this);

    createContent();
}

@Override
public TableManager getManager()
{
    return mgr;
}

@Override
public SelectionManager getSelectionManager()
{
    return selectionManager;
}

public Set<TreeColumn> getFixedColumns()
{
    return headlineArea.fixed;
}

public boolean isActiveTable()
{
    if (TreeTable.activeTable == this)
        return true;
    else
        return false;
}

/**
 * Sets this table as active one, for which some commands are handled.
 */
public void setActiveTable()
{
    TreeTable.setActiveTable(this);
}//setActiveTable

@Override
public boolean isGoIntoEnabled()
{
  return true;
}

@Override
public boolean isExportEnabled()
{
  return true;
}

@Override
public int getExpandStateColumnIndex()
{
    return headlineArea.getExpandStateColumnIndex();
}

/**
 * @return The current global horizontal offset of this table
 */
public int gethOffset()
{
    return hOffset;
}

public void incrementHOffset(int delta)
{
    sethOffset(hOffset + delta);
}//incrementHOffset

public void sethOffset(int offset)
{
    // The change test runs before clamping, so asking for -5 while the offset is 0 still counts as
    // a change: the offset is set to -5, clamped back to 0, and everything is invalidated again.
    if (hOffset != offset)
    {
        hOffset = offset;

        if (hOffset < 0)
            hOffset = 0;

        headlineArea.invalidate();

        rowArea.invalidate();
        rowArea.hori.invalidate();

        // The row area's children list may hold null slots, which are skipped.
        for (Figure figure : rowArea.children)
        {
            if (figure == null)
                continue;
            figure.invalidate();
        }

        for (VirtualViewPort.IHoriScrollListener listener : rowArea.horiListeners)
            listener.scrolled();

        // sethOffset is also reached from layout through incrementHOffset, which runs during
        // validation, so revalidate is not requested again from inside it.
        if (!validating)
            revalidate();
        repaint();
    }
}//sethOffset

/**
 * Initializes this {@link VirtualTreeTable} with given {@link IDataConnector}.
 */
public void init(IDataConnector connector)
{
    // A table that is already set up only swaps its input if the connector differs, and then
    // refreshes in every case.
    if (initialized)
    {
        if (connector != mgr.connector)
            mgr.setInput(connector);
        refresh();
    }
    else
    {
        if (connector != null)
        {
            initializing = true;

            // A connector that also offers activities becomes the menu provider, and also the drop
            // handler if it implements ITableDropHandler.
            if (connector instanceof IActivityProvider)
                setMenuProvider((IActivityProvider) connector);

            // Listeners are hooked before setInput and initialize, so refresh events raised by
            // those calls already reach the row area.
            hookListeners();

            selectionManager.initialize();

            mgr.setInput(connector);
            initialized = true;

            mgr.initialize();

            initializing = false;

            // notifyAll needs the manager's monitor to be held; it wakes threads that wait on the
            // manager until initialization is done.
            synchronized (mgr)
            {
                mgr.notifyAll();
            }
        }
    }

    // Every init with a non-null connector, including a re-init, makes this the active table.
    if (connector != null)
        setActiveTable();
}//init

protected void createContent()
{
    add(headlineArea = new VirtualHeadlineArea(this));
    add(rowArea = new VirtualViewPort(this));
}

@Override
public void dispose()
{
    // The disposal event goes out first, while the manager and the areas are still intact.
    Notifier.notify(TreeTable.TABLE_DISPOSED, this);
    mgr.refreshHandler.dispose();

    templateFactory.dispose();

    Notifier.removeListener(mgr);

    mgr.dispose();
    rowArea.dispose();
    FindHandler.getDefault().unregisterClient(this);

    // The static active-table reference is cleared only if it points at this table.
    if (TreeTable.activeTable == this)
        TreeTable.activeTable = null;
    super.dispose();
}//dispose

public void refresh()
{
    mgr.refresh();
    revalidateAndPaint();
}

@Override
public void validate()
{
    // Validation is skipped while the table has no size or while the refresh handler is joining
    // lines; a later validate does the layout.
    if (bounds.getSize().isEmpty() || mgr.refreshHandler.joiningLines)
        return;

    super.validate();
}

@Override
protected void layout()
{
    Dimension size = bounds.getSize();
    // Headline height is the preferred height scaled and rounded, e.g. 20 at scale 1.5 gives 30;
    // the rest of the height goes to the row area.
    int h = (int) Math.round(headlineArea.getPreferredHeight() * getScale());
    size.height -= h;
    headlineArea.setSize(size.width, h);

    rowArea.setBounds(0, h, size);
    int rowsWidth = rowArea.getRowsWidth();
    // Viewport width is converted back to unscaled units so that it can be compared with rowsWidth
    // and hOffset.
    double vpWidth = rowArea.getViewportWidth() / getScale();
    int hOffset = gethOffset();

    if (hOffset != 0)
    {
        // t is the empty gap right of the rows; e.g. viewport 800, rows 1000 and offset 300 give t
        // = 100, so the offset drops to 200 and the last column ends at the viewport edge.
        int t = (int) (vpWidth - rowsWidth + hOffset);
        if (t > 0)
            incrementHOffset(-t);
    }
}//layout

@Override
public Dimension getPreferredSize(int wHint, int hHint)
{
    // Unlike layout, the preferred size adds the headline height unscaled.
    Dimension size = rowArea.getPreferredSize(wHint, hHint);
    size.height += headlineArea.getPreferredHeight();

    return size;
}

protected void hookListeners()
{
    headlineArea.hookListeners();
    rowArea.addFigureMoveListener(new FigureMoveListener()
    {
        @Override
        public void coordinateSystemChanged(Figure source)
        {
            headlineArea.getColumnAdapter().adaptColumns();
        }
    });

    addFigureMoveListener(new FigureMoveListener()
    {
        @Override
        public void coordinateSystemChanged(Figure source)
        {
            revalidate();
        }
    });

    // A change of focus cell invalidates the whole figure tree and lays it out again.
    Notifier.addListener(new Listener(this, selectionManager.FOCUSCELL_CHANGED)
    {
        @Override
        public void handleEvent(Notifier.Notification event)
        {
            layoutAndPaint();
        }
    });

    // Delivered directly; the event data is the refreshed TreeColumn or null, and an optimal width
    // is recomputed only for a column flagged for it.
    Notifier.addListener(new Listener(mgr, mgr.CELLS_REFRESHED, Listener.DIRECT)
    {
        @Override
        public void handleEvent(Notifier.Notification event)
        {
            TreeColumn tc = (TreeColumn) event.data;
            if (tc != null && tc.optimalWidth)
            {
                headlineArea.calculateOptimalColumnWidth(tc);
            }
            // Templates are marked for rebuild before the refresh so that the refresh picks up
            // changed cell content.
            rowArea.needsRebuildTemplates = true;
            rowArea.refresh(true, false);
        }

    });

    // The refresh flags follow the event kind: cells-only uses (true, false), lines-only (false,
    // true), and both use (true, true).
    Notifier.addListener(new Listener(mgr, mgr.LINES_REFRESHED, Listener.SAME_THREAD)
    {
        @Override
        public void handleEvent(Notifier.Notification event)
        {
            rowArea.refresh(false, true);
        }
    });

    Notifier.addListener(new Listener(mgr, mgr.LINES_AND_CELLS_REFRESHED)
    {
        @Override
        public void handleEvent(Notifier.Notification event)
        {
            rowArea.refresh(true, true);
        }
    });

    Notifier.addListener(new Listener(mgr, mgr.START_EDITING)
    {
        @Override
        public void handleEvent(Notifier.Notification event)
        {
            // Focus is moved to the line carried by the event first, so that setEditMode opens the
            // editor on that line.
            TreeLine line = (TreeLine) event.data;

            if (line != null)
                selectionManager.setFocus(line, false);

            setEditMode();
        }
    });
}//hookListeners

public void layoutAndPaint()
{
    invalidateTree();
    revalidate();
    repaint();
}//layoutAndPaint

/**
 * Pending scroll requests, guarded by their own monitor and shared with scrollTask; scrollTask is
 * non-null while a scroll task is queued or running.
 */
List<TreeCell> cellsToScroll = new ArrayList<>();
Task scrollTask = null;

@Override
public void scrollToVisible(TreeCell cell, boolean smoothScroll)
{
    if (cell == null)
        return;

    synchronized (cellsToScroll)
    {
        cellsToScroll.add(cell);

        // A new task starts only if no refresh runs and no task exists; otherwise the cell waits
        // in the list for the running task or for a later call.
        if (!mgr.refreshHandler.isRefreshing() && scrollTask == null && !cellsToScroll.isEmpty())
        {
            ExecutionEngine.execute(scrollTask = new Task()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        // only the most recently requested cell is scrolled to
                        while (true)
                        {
                            TreeCell cell = null;
                            synchronized (cellsToScroll)
                            {
                                // The loop repeats until the list is empty, so cells added while
                                // scrolling are still handled; scrollTask is reset under the same
                                // lock that sees the list empty, so a caller that adds a cell
                                // afterwards starts a new task.
                                cell = !cellsToScroll.isEmpty() ? cellsToScroll.get(cellsToScroll.size() - 1) : null;
                                cellsToScroll.clear();
                                if (cell == null)
                                    scrollTask = null;
                            }

                            if (cell == null)
                                break;

                            // Parents are expanded first, so that the line has a row that
                            // makeVisible can reach.
                            mgr.expandParents(cell.line);
                            rowArea.makeVisible(cell);
                        }
                    } finally
                    {
                        // Cleared in finally, if still referring to this task, so that an exception
                        // inside the loop cannot block all later scroll requests.
                        synchronized (cellsToScroll)
                        {
                            if (scrollTask == this)
                                scrollTask = null;
                        }
                    }
                }
            });
        }
    }
}

public void setDropHandler(ITableDropHandler handler)
{
    this.dropHandler = handler;
}

public void setMenuProvider(IActivityProvider provider)
{
    // A provider that also handles drops replaces any drop handler set earlier.
    if (provider instanceof ITableDropHandler)
        dropHandler = (ITableDropHandler) provider;

    if (provider == null)
    {
        if (menuEntries != null)
            menuEntries = null;
    }
    else
    {
        // An existing menu container is reused and only gets the new provider; a null provider
        // drops the container.
        if (menuEntries == null)
            menuEntries = new MenuElementContainer(provider);
        else
            menuEntries.activityProvider = provider;
    }
    // The row area shares the same container and is refreshed so that it uses it.
    rowArea.menuEntries = menuEntries;
    rowArea.refresh(false, false);
}//setMenuProvider

public ActivityContext getFocusCellActivityContext()
{
    TreeCell focusCell = selectionManager.getFocusCell();

    if (focusCell == null)
        return null;

    return selectionManager.getCellActivityContext(focusCell);
}

private ICellEditorTemplate editTemplate;
private VirtualCellTemplate ownerTemplate;

@Override
public boolean isEditing()
{
    if (editTemplate != null)
        return true;
    return false;
}

@Override
public void setEditMode()
{
    TreeCell focusCell = selectionManager.getFocusCell();

    if (focusCell != null)
        startCellEditing(null, null);
}

@Override
public ICellEditorTemplate getEditorTemplate(TreeCell cell)
{
    return templateFactory.getEditorTemplate(cell);
}//getEditorTemplate

/**
 * Null when no editor opening is scheduled; otherwise it collects keys typed before the editor
 * opens, which are then inserted into the editor.
 */
List<KeyEvent> pendingKeys;

void startCellEditing(MouseEvent me, KeyEvent ke)
{
    TreeCell focusCell = selectionManager.getFocusCell();
    // key code 27: escape
    if (focusCell == null || ke != null && ke.code == 27)
        return;

    if (me != null)
    {
        // The mouse location is converted into row-area coordinates before the editor is opened.
        Point cpt = me.getLocation();
        rowArea.translateFromParent(cpt);
        me.loc.setLocation(cpt);
    }

    // Only the first call schedules the opening; calls made before it runs just add their key.
    if (pendingKeys == null)
    {
        pendingKeys = new ArrayList<>();
        if (ke != null)
            pendingKeys.add(ke);

        int delay = 0;

        // If the focused line has no visible row, it is scrolled into view and the opening waits
        // 500 ms.
        VirtualTreeRow row = rowArea.getVisibleRow(focusCell.line);
        if (row == null)
        {
            rowArea.makeVisible(focusCell);
            delay = 500;
        }

        ExecutionEngine.schedule(new Task()
        {
            @Override
            public void execute()
            {
                // The row is looked up again when the task runs; if it is still hidden, the
                // pending keys are dropped so that the next call schedules afresh.
                VirtualTreeRow row = rowArea.getVisibleRow(focusCell.line);
                if (row != null)
                {
                    openCellEditor(row.getCell(focusCell.getColumn()), me);
                }
                else
                    pendingKeys = null;
            }
        }, delay);
    }
    else if (ke != null)
        pendingKeys.add(ke);
}//startCellEditing

public boolean openCellEditor(VirtualCellTemplate template, MouseEvent me)
{
    try
    {
        Point loc = new Point();
        Figure stepper = template;
        // Adds up the parent offsets from the template up to this table, giving the cell's
        // position in table coordinates.
        while (stepper != this && stepper != null)
        {
            stepper.translateToParent(loc);
            stepper = stepper.parent;
        }

        // A cell that starts above the table's top edge gets no editor.
        if (loc.y < 0)
            return false;

        Rectangle cellRect = new Rectangle(loc, template.bounds.getSize());
        // Setting editTemplate here makes isEditing true from this point on.
        ICellEditorTemplate editor = editTemplate = prepareEditorTemplate(template.cell, cellRect);
        ownerTemplate = template;

        if (editor == null)
            return false;
        editor.setParent(this);

        if (me != null)
        {
            // The mouse location is made relative to the editor's bounds.
            Rectangle bnds = ((Figure) editor).bounds;
            me.loc.x -= bnds.x;
            me.loc.y -= bnds.y;
        }
        
        mgr.refreshHandler.startEditing(this, editor, me);

        if (pendingKeys != null && !pendingKeys.isEmpty())
        {
            editor.insert(pendingKeys);
        }
    }
    catch (NullPointerException e)
    {
        e.printStackTrace();
        return false;
    }
    finally
    {
        // Cleared on every path, so that the next startCellEditing schedules a new opening.
        pendingKeys = null;
    }

    return true;
}//openCellEditor

private ICellEditorTemplate prepareEditorTemplate(TreeCell cell, Rectangle cellRect)
{
    // Returns null when actions are disabled or the factory has no editor for the cell.
    if (!actionsEnabled)
        return null;

    ICellEditorTemplate template = templateFactory.getEditorTemplate(cell);
     if (template != null)
        template.setCell(cell, cellRect);
    return template;
}//prepareEditorTemplate

/**
 * Asks the current editor, if any, to finish editing.
 */
@Override
public void finishEditing()
{
    if (editTemplate != null)
    {
        editTemplate.finishEditing();
    }
}//finishEditing

@Override
public void editFinished()
{
    editTemplate = null;
    // Only with an owner template is the cell text updated, the selection manager told, and focus
    // given back to the row area.
    if (ownerTemplate != null)
    {
        ownerTemplate.setCellText();
        ownerTemplate = null;

        selectionManager.editFinished();

        rowArea.requestFocus();
    }
}//editFinished

/**
 * @return True, if there are some cells selected and this table can accept paste from clipboard.
 */
@Override
public boolean canAcceptPaste()
{
    if (actionsEnabled && selectionManager.hasSelectedCells()) return true;

    return false;
}

/**
 * When called the handling of the current content of the clipboard is forced.
 */
@Override
public void handlePaste()
{
    copyPasteHandler.handlePaste();
}

@Override
public void expandAll(boolean unselect)
{
    ExecutionEngine.execute(new Task()
    {
        @Override
        public void execute()
        {
            // With unselect, only the selected lines are expanded and the selection is cleared
            // afterwards; without it, null is passed to the manager.
            mgr.expandAll(unselect ? selectionManager.getAllSelectedLines() : null);
            if (unselect) selectionManager.unselectAll();
        }
    });
}

@Override
public void collapseAll()
{
    ExecutionEngine.execute(new Task()
    {
        @Override
        public void execute()
        {
            // Collapse always works on the selected lines and then clears the selection.
            mgr.collapseAll(selectionManager.getAllSelectedLines());
            selectionManager.unselectAll();
        }
    });
}

/**
 * Creates a {@link FindController} for this table and registers the table as a
 * {@link IFindTarget}, unless this has already been done.
 */
public void enableFindFunction(II18nMsg tableName)
{
    // Repeated calls keep the first controller and register the table only once.
    if (findController == null)
    {
        findController = new FindController(this, tableName);
        FindHandler.getDefault().registerClient(this);
    }
}//enableFindFunction

@Override
public EventType getActivationEvent()
{
    return TreeTable.ACTIVE_TABLE_CHANGED;
}//getActivationEvent

@Override
public EventType getUpdateEvent()
{
    return selectionManager.FOCUSCELL_CHANGED;
}//getUpdateEvent

@Override
public Set<EventType> getChangedEvents()
{
    // A new set is built on each call.
    Set<EventType> events = new HashSet<>();

    events.add(mgr.LINES_AND_CELLS_REFRESHED);
    events.add(mgr.TABLE_DRILL_CHANGED);
    return events;
}//getChangedEvents

@Override
public EventType getEnablementEvent()
{
    return null;
}//getEnablementEvent

@Override
public boolean canEnableFindHandler()
{
    return actionsEnabled;
}

@Override
public IFindController getFindController()
{
    return findController;
}//getFindController

@Override
public void clearAllFilters()
{
    mgr.clearAllFilters();
}

@Override
public double getScale()
{
    return rowArea.getScale();
}

/**
 * Applies the given scale to the headline and row area and sends {@link #SCALE_CHANGED}.
 */
public void setScale(double scale)
{
    // Both areas get the same scale, and getScale reads it back from the row area.
    headlineArea.setScale(scale);
    rowArea.setScale(scale);
    Notifier.notify(SCALE_CHANGED);
}
}
