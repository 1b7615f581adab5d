package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.dnd.IDragSource;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.dnd.IUnrelateHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.treetable.control.CellActivityContext;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.templates.BaseCellTemplateFigure;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;
import de.evbenia.core.ui.viewport.ScaleableViewPort;
import de.evbenia.core.ui.viewport.TouchSlideFigure;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The class represents the table area containing the cells (incl. their
 * graphical representations) of a treetable.
 */
public class CellArea extends TouchSlideFigure implements IDragSource, IDropTarget, IEditListener, IGeneralTableConstants {

	/**
	 * Height of the drag grip at the bottom of a selected cell.
	 */
	protected static final int DND_HEIGHT=6;
	/** The spacing between the rendered DND images.
	 */
	private static final int DND_IMG_SPACING = 0;
	/** The offset of the rendered DND image relative to the lower border of
	 * the dragged cell.
	 */
	private static final int DND_IMG_OFFSET = 10;
	
	/**
	 * Base number of pixels per outer-area scroll step, before the distance factor.
	 */
	private static final int SCROLL_SPEED = 10;
	
	/**
	 * Pause in ms before each outer-area scroll step.
	 */
	private static final int SCROLL_START_DELAY = 100;
	
	/** The area inside a (horizontal scrollable) cell area in which horizontal
	 * movements are observed.
	 */
	private static final int H_SCROLL_SENSITIVE = 30;
	/** The area inside a (vertical scrollable) cell area in which vertical
	 * movements are observed.
	 */
	private static final int V_SCROLL_SENSITIVE = 30;
	
	/** The table to which the cell are is related.
	 */
	protected final TreeTable table;
	/** The {@link HorizontalScrollHandler} for the area.
	 */
	HorizontalScrollHandler hsHandler;
	/** Cached text which is displayed in the new line.
	 */
	private String newLineText;
	/** When set the user is in edit mode and if not <code>null</code> registers
	 * the ({@link ICellEditorTemplate}) which is used for editing.
	 */
	private ICellEditorTemplate editTemplate;
	/** The task implementing scrolling while userdefined mouse interaction when
	 * the mouse is outside the scrollable area of the cell area.
	 */
	private Task scrollOuterAreaTask;
	/** Table used as cache for read templates of the visible
	 * {@link TreeCell}s. (When cell entered)
	 */
	protected Map<TreeCell, ICellTemplate> tmplCache = new HashMap<>(400);
	/** The cell the user last interacted with (last entered, last
	 * selected...)
	 */
	private TreeCell lastEnteredCell;
	/** The cell which was last mouse pressed.
	 */
	private TreeCell mousePressedCell;

	/** Creates an instance of cell area and registers the <code>table</code> as
	 * parent.
	 * @param table The table to which this SlideFigure is related ( i.e. the
	 *  table is used as parent ).
	 * @param columns The figure the horizontal scrolling is observed in.
	 * @param scrollable Flag indicating whether this object is scrollable
	 *  (i.e. if viewport size is smaller than area size).
	 */
	public CellArea(TreeTable table, HeadlineArea columns, boolean scrollable) {
		super(scrollable);
		this.table=table;
		this.hsHandler = new HorizontalScrollHandler(columns);
		hookListeners();
	}

	@Override
	public void dispose() {
		this.editTemplate=null;
		this.lastEnteredCell=null;
		this.unrelateHandler=null;
		super.dispose();
	}

	/** Registers the key listener of the figure and, if it is scrollable, the
	 * figure move listeners.
	 */
	@Override
	protected void hookListeners(){
		super.hookListeners();
		addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent ke) {
				handleKeyEvent(ke);
			}
		});
		// Move listeners are registered only for scrollable areas; moves of the scrolled area are
		// passed on as this figure's own moves.
		if (scrollable) {
			addFigureMoveListener(hsHandler);
			addFigureMoveListener(table.vsHandler);
			FigureMoveListener fml = new FigureMoveListener(){
				@Override
				public void coordinateSystemChanged(Figure source) {
					fireFigureMoved();
				}
			};
			table.scrolledArea.addFigureMoveListener(fml);
		}
	}
	
	@Override
	protected void resetSelection(){
		table.selectionManager.reset();
	}

	@Override
	public void paintContent(Graphics g) {
		TreeLine line = table.vsHandler.getFirstLine();
		if ( line == null || (table.mgr.refreshHandler!=null && table.mgr.refreshHandler.joiningLines) )
			return;
		// The cache is snapshotted under its lock; every cell painted below is taken out of the
		// snapshot, and whatever is left is evicted in the finally block. So after a pass the
		// cache holds only templates of cells that intersected the clip.
		Set<TreeCell> keys = this.tmplCache.keySet();
		Set<TreeCell> oldCells = new HashSet<>(keys.size());
		synchronized (this.tmplCache) {
			oldCells.addAll(keys);
		}
		Dimension sRect=getScaledViewPortSize();
		// Painting starts at negative offsets, so a partly scrolled-off first column and line are
		// drawn clipped.
		int x0 = - hsHandler.offset;
		int y = - table.vsHandler.offset;
		Rectangle cellRect = new Rectangle(x0, y, 0, line.height);
		try{
			g.pushState();
			while(cellRect.y <= sRect.height && line != null) {
				if(!line.isInitialized())
					table.mgr.refreshHandler.refreshCells(line);
				// The first line of zero height ends painting; lines after it are not painted.
				if(line.height == 0)
					break;
				TreeColumn column = hsHandler.getFirstColumn();
				if (column != null) {
					cellRect.x = x0;
					while(column != null){
						cellRect.width = column.getCellWidth();
						// Only cells that intersect the clip are prepared and painted. Other cells
						// stay in oldCells and lose their cached template.
						if(cellRect.intersects(g.getClip())){
							TreeCell cell = line.getCell(column);
							if(cell==null){
								table.mgr.refreshHandler.createNewCell(line, column);
								table.mgr.refreshHandler.fireLineCreated(line);
							}
							oldCells.remove(cell);
							paintCell(g, cell, cellRect);
						}
						cellRect.x += column.getCellWidth();
						if(cellRect.x > sRect.width)
							break;
						column = hsHandler.getNextColumn(column);
					}
				}
				// es muss noch ein line separator gezeichnet werden
				TreeCell lastEntered = this.lastEnteredCell;
				// An insert line is drawn only on the entered cell's line and only for insert
				// positions: its top edge for 2 (before), its last pixel row otherwise.
				if( lastEntered != null && lastEntered.line ==line &&
						this.dragPos != 1 ){
					y = (this.dragPos == 2) ?
						cellRect.y : cellRect.bottom()-1;
					g.pushState();
					g.setForeground(INSERT_LINE_COLOR);
					g.setLineWidth(2);
					g.drawLine(x0, y, x0+sRect.width+ (column!=null?column.getCellWidth():0), y);
					g.popState();
				}
				if(line.isNewLine){
					if(this.newLineText==null)
						this.newLineText=table.mgr.connector.getNewLineText();
					g.pushState();
					// The new-line row is drawn shifted back by the parent's x offset.
					if(parent.bounds.x!=0)
						g.translate(-parent.bounds.x,0);
					table.templateFactory.paintNewLine(g, cellRect.y, this.newLineText);
					g.popState();
				}
				cellRect.y += cellRect.height;
				line = line.getSuccessor();
				if(line != null)
					cellRect.height = line.height;
			}
		}
		finally{
			g.popState();
			// Evicted cells also lose their template back-reference, so code that reads
			// cell.template sees null for cells not painted in the last pass.
			synchronized (this.tmplCache) {
				for (TreeCell cell : oldCells) {
					cell.template = null;
					this.tmplCache.remove(cell);
				}
			}
		}
	}
	
	private void paintCell(Graphics g, TreeCell cell, Rectangle cellRect) {
		Figure template = (Figure)prepareTemplateFigure(cell, cellRect);
		if(template!=null)
			template.paint(g);
	}

	@Override
	public void refreshLabels(){
		// The new-line text is reloaded lazily on the next paint.
		this.newLineText=null;
		super.refreshLabels();
	}
	
// ******************************************* MOUSE LISTENING METHODS ********************************************
	
	/**
	 * Registers the cell as last entered cell and returns its <i>onscreen</i>-CellTemplate (if any).
	 * @return the <i>onscreen</i>-CellTemplate (if any) of the cell.
	 */
	private ICellTemplate adaptTemplate(TreeCell cell) {
		this.lastEnteredCell = cell;
		// The entered cell is updated even when the new cell is null.
		if(this.lastEnteredCell==null)
			return null;
		try{
			Rectangle cellRect = getCellTemplateBounds();			
			return prepareTemplateFigure(lastEnteredCell, cellRect);
		}catch(NullPointerException npe){
			return null;
		}
	}

	/**
	 * Returns a rectangle for the template.
	 */
	private Rectangle getCellTemplateBounds() {
		try{
			return new Rectangle(
				hsHandler.colStart, table.vsHandler.lineStart,
				hsHandler.mouseColumn.getCellWidth(), table.vsHandler.mouseLine.height );
		}catch(NullPointerException npe){
			// Without a registered mouse column or line, the bounds are an empty rectangle.
			return new Rectangle();
		}
	}

	/**
	 * Registers the relative position <code>pt</code> as mousePosition in the
	 * horizontal and vertical scroll handlers.
	 * @param pt the relative position of the mouse.
	 * @return the <code>TreeCell</code> at the registered position.
	 */
	private TreeCell registerCell(Point pt){
		hsHandler.registerColumn(pt.x);
		table.vsHandler.registerLine(pt.y);
		// Outside every column or line, no cell is returned.
		if(hsHandler.mouseColumn==null || table.vsHandler.mouseLine==null)
			return null;
		return table.vsHandler.mouseLine.getCell(hsHandler.mouseColumn);
	}

	
// ******************************************* TEMPLATES ************************************************************
	
	/**
	 * Looks for a cache entry for the cell. If no cache entry exists a new
	 * one is generated from the factory. If the cellRect is not the same as
	 * the bounds of the template (if any), the templates bounds are adapted
	 * and any cell layouting is done after this.
	 * If no graph. template is available (window not yet displayed) <code>null</code>
	 * is returned.
	 * @param cell The cell for which a template should be retrieved.
	 * @param cellRect The visual container rectangle of the <code>cell</code>.
	 * @return The template to be rendered for the <code>cell</code>, if. any.
	 */
	public ICellTemplate prepareTemplateFigure(TreeCell cell, Rectangle cellRect){
		if(cell==null)
			return null;
		ICellTemplate template = this.tmplCache.get(cell);
		if(template!=null){
			// A cached template is only moved when its bounds differ, but its dynamic content is
			// laid out on every call.
			if(cellRect!=null && ! ((Figure) template).bounds.equals(cellRect))
				((Figure) template).bounds.setBounds(cellRect);
			template.layoutDynamicContent();
			return template;
		}
		template = table.templateFactory.getTemplate(cell);
		if(template!=null){
			template.setCell(cell, cellRect);
			cell.template=template;
			template.layoutDynamicContent();
			// The put uses the same lock as the paint snapshot of the keys.
			synchronized(this.tmplCache){
				this.tmplCache.put(cell, template);
			}
			if (template instanceof BaseCellTemplateFigure)
				((BaseCellTemplateFigure) template).parent = this;
		}
		return template;
	}
	
	/** Returns <code>true</code>, if and only if the specified cell is at least
	 * partly visible in the parent scrolling area.
	 * @param cell The cell for which the check should be done.
	 * @return <code>true</code>, if the cell is visible in
	 *  the scrolling area and <code>false</code> otherwise.
	 */
	private boolean isVisible(TreeCell cell) {
		Rectangle portBnds = ((ScaleableViewPort) parent).getVisibleClientBounds();
		TreeColumn column = cell.getColumn();
		int x = hsHandler.getLocation(column);
		int y = table.vsHandler.getLocation(cell.line);
		int w = column.getCellWidth();
		int h =cell.line.height;
		if (portBnds.intersects( new Rectangle( x, y, w, h) ))
				return true;
		return false;
	}

// ******************************************* MOVE AND SCROLLING METHODS ******************************************
	
	/**
	 * Scrolls the virtual canvas to show the given cell.
	 * @return <code>true</code>, if the area has been scrolled/moved.
	 */
	public boolean makeVisible(TreeCell cell, boolean withMargin,
			                   boolean moveInX, Point mouse, int dir,
			                   boolean smoothScroll, boolean selecting) {
		if (cell == null)
			return false;
		TreeColumn column = cell.getColumn();
		int x = hsHandler.getLocation(column);
		int y = table.vsHandler.getLocation(cell.line);
		// A negative y means the line cannot be located, and nothing scrolls.
		if(y < 0 || column == null)
			return false;
		int w = column.getCellWidth();
		int h =cell.line.height;
		return moveHandler.makeVisible(new Rectangle(x, y, w, h), withMargin,
									   scrollable && moveInX, mouse, dir,
									   smoothScroll, selecting);
	}
	
	public boolean makeVisible( TreeColumn column ){
		if(column == null)
			return false;
		int x = hsHandler.getLocation(column);
		int w = column.getCellWidth();
		// A 1 px high rectangle at -bounds.y keeps the current vertical position, so only the
		// column's x range decides the scroll.
		return moveHandler.makeVisible(new Rectangle(x, -bounds.y, w, 1), false,
				scrollable, null, 0, true, true);
	}
	
// ******************************************* EVENT-HANDLING METHODS ***************************************************************
	
	private Point pt = new Point();

	@Override
	protected boolean doMousePressed(MouseEvent me){
		table.setActiveTable();
		this.pt = me.getLocation();
		translateFromParent(this.pt);
		Figure tmpl = (Figure)adaptTemplate(registerCell(this.pt));
		if (tmpl != null)
			tmpl.handleMousePressed(me);
		repaint();
		// With enter/exit enabled the press is consumed. The right button (3) selects for the
		// context menu. Otherwise the pressed cell is kept for doSetFocusOnMousePressed, and false
		// lets the base handling continue.
		if(table.enterExitEnabled)
			return true;
		else if(me.button == 3){
			table.selectionManager.handleRMBSelection(this.lastEnteredCell);
			table.repaint();
			return true;
		}
		else{
			this.mousePressedCell=this.lastEnteredCell;
			return false;
		}
	}
	
	@Override
	protected void doSetFocusOnMousePressed(){
		table.selectionManager.setFocusCell(this.mousePressedCell);
		table.repaint();
	}
	
	@Override
	protected boolean doMouseDoubleClicked(MouseEvent me){
		this.pt = me.getLocation();
		translateFromParent(this.pt);
		ICellTemplate tmpl = adaptTemplate(registerCell(this.pt));
		// A double click goes to a template child that accepts it; otherwise the focus cell starts
		// editing.
		Figure fig = (tmpl != null ? tmpl.findMouseDoubleClickTarget(this.pt) : null);
		if(fig != null)
			fig.handleMouseDoubleClicked(me);
		else
			startCellEditing(me, null);
		return true;
	}
		
	@Override
	protected void doMouseReleased(MouseEvent me){
		this.pt = me.getLocation();
		translateFromParent(this.pt);
		ICellTemplate tmpl = adaptTemplate(registerCell(this.pt));
		Figure fig = (tmpl != null ? tmpl.findMouseReleaseTarget(this.pt) : null);
		if(fig != null){
			// passe Koordinaten an (wegen newLine Template, wo erst das Cell-Template nach aussen übersetzt wird und dann erst
			// das Template koordinatenversetzt wird).
			me.loc.setLocation(this.pt);
			fig.handleMouseReleased(me);
		}
		else if(me.button == 1 && this.lastEnteredCell != null)
			table.selectionManager.handleSelection(this.lastEnteredCell, me);
		// A release ends the drag state.
		this.dragStarted = false;
		table.repaint();
	}
	
	@Override
	protected void doMouseWheelRotated(MouseWheelEvent me) {
		if(table.enterExitEnabled){
			Figure tmpl = (Figure)adaptTemplate(this.lastEnteredCell);
			if (tmpl != null)
				tmpl.handleMouseExited(me);
		}
		finishEditing();
		table.setActiveTable();
	}
	
	@Override
	protected void startSliding(MouseEvent me) {
		if(!scrollMode && lastEnteredCell!=null && lastEnteredCell.template!=null &&
			lastEnteredCell.template.isEnterExitEnabled())
			((Figure)lastEnteredCell.template).handleMouseExited(me);
	}
	
	@Override
	protected void doSetScale(float scale) {
		if(table.scalingEnabled)
			table.setScale(scale);
	}

	@Override
	protected void doSelectionByMouseDrag(MouseEvent me) {
		Point loc = me.getLocation();
		translateFromParent(loc);
		TreeCell cell = registerCell(loc);
		if(table.enterExitEnabled && cell != this.lastEnteredCell ){
			if(this.lastEnteredCell != null && this.lastEnteredCell.template != null)
				((Figure)this.lastEnteredCell.template).handleMouseExited(me);
			Figure tmpl = (Figure)adaptTemplate(cell);
			if (tmpl != null)
				tmpl.handleMouseEntered(me);
			this.lastEnteredCell = cell;
		}
		else if(me.button == 1){
			table.selectionManager.handleMouseDrag(cell, me.shift);
			// On the first drag event there is no previous point, so dx = dy = 0 and dir is 0.
			if(this.last == null)
				this.last=loc;
			int dy = loc.y - this.last.y;
			int dx = loc.x - this.last.x;
			this.last=loc;
			// direction bits: 8 left, 16 right, 1 up, 4 down
			int dir = ((dx != 0 ? (dx<0?8:16):0) |
				(dy != 0 ? (dy<0?1:4):0));
			if (makeVisible(cell,
				scrollable && ((ScaleableViewPort) parent).isHorizontalScrollable(),
				((ScaleableViewPort) parent).isVerticalScrollable(), loc, dir, true, true) ){
				// Only vertical movement creates the repeat task. After 300 ms with an unmoved
				// cursor it replays this drag with the current position, so selection scrolling
				// continues while the mouse rests outside. The task clears itself in finally so a
				// new one can be made.
				if(scrollOuterAreaTask==null && (dir & 0x05) > 0) {
					scrollOuterAreaTask = new Task(){

						@Override
						public void execute() {
							try {
								Point mouseBefore = getRootPane().window.getEventHandler().getCurrentCursorPosition();
								try {
									Thread.sleep(300);
								} catch(InterruptedException e) { }
								Point mouseAfter = getRootPane().window.getEventHandler().getCurrentCursorPosition();
								if(mouseBefore.equals(mouseAfter)) {
									translateToRelative(mouseBefore);
									me.loc.setLocation(mouseBefore);
									doSelectionByMouseDrag(me);
								}
							} finally {
								scrollOuterAreaTask=null;
							}
						}
					};
					ExecutionEngine.execute(scrollOuterAreaTask);
				}
			}
		}
		else
			this.lastEnteredCell = cell;
	}

	@Override
	protected void doMouseMoved(MouseEvent me) {
		this.pt = me.getLocation();
		translateFromParent(this.pt);
		TreeCell cell = registerCell(this.pt);
		// Enter, exit and move events go only to a template that was already prepared; none is
		// created here.
		Figure tmpl = (Figure)( cell != null && cell.template != null ? cell.template : null);
		if(cell != this.lastEnteredCell ){
			TooltipPopupFigure toolTipFigure = getToolTipFigure();
			if(toolTipFigure!=null)
				toolTipFigure.release();
			boolean doRepaint=false;
			if(this.lastEnteredCell != null && this.lastEnteredCell.template != null &&
				this.lastEnteredCell.template.isEnterExitEnabled()){
				((Figure)this.lastEnteredCell.template).handleMouseExited(me);
				doRepaint=true;
			}
			if (tmpl != null){
				doRepaint=true;
				tmpl.handleMouseEntered(me);
			}
			if(doRepaint)
				repaint();
			this.lastEnteredCell = cell;
		}
		if (tmpl != null)
			tmpl.handleMouseMoved(me);
		try{
			if(table.dndEnabled && table.selectionManager.isSelected(this.lastEnteredCell) && ! this.moveHandler.runs()) {
				Rectangle bnds = getCellTemplateBounds();
				// The drag grip is a strip DND_HEIGHT+2 high, starting DND_HEIGHT above the cell
				// bottom. For a 20 px cell at lineStart 40 it covers y 54 to 61, 2 px past the
				// bottom edge.
				bnds.y += bnds.height - DND_HEIGHT;
				bnds.height = DND_HEIGHT+2;
				if (bnds.contains(this.pt) && cell.template != null && cell.template.canDrag()){
					dndMode=true;
					setCursor(Cursor.HAND);
				}
				else{
					dndMode=false;
					setCursor(null);
				}
			}
			else{
				dndMode=false;
				setCursor(null);
			}
		}catch(NullPointerException npe){}
	}

	@Override
	protected void doMouseExited(MouseEvent me){
		if(	table.enterExitEnabled &&
			this.lastEnteredCell != null && this.lastEnteredCell.template != null )
			((Figure)this.lastEnteredCell.template).handleMouseExited(me);
		this.lastEnteredCell = null;
	}
	
	@Override
	protected void doMouseHover(MouseEvent me){
		TreeCell cell = this.lastEnteredCell;
		if (cell == null || this.moveHandler.runs() || isEditing()){
			return;
		}
		TreeColumn column = cell.getColumn();
		// During a drag, hovering over a column showing the expand state opens a collapsed line.
		boolean expandState = EventDispatcher.dndMode && column!=null && column.showExpandState;
		if(expandState){
			TreeLine line = cell.line;
			if(!line.isExpanded())
				table.mgr.toggleExpandState(line);
		}
		else if(cell.template!=null){
			Figure template = (Figure)cell.template;
			template.translateFromParent(me.loc);
			template.handleMouseHover(me);
			template.translateToParent(me.loc);
		}
	}	
		
// **************************************** KEYBOARD HANDLING ************************************************************

	private void handleKeyEvent(KeyEvent ke) {
		boolean mark = ke.shift;
		// key codes: 37 left, 39 right, 38 up, 40 down
		int direction = ke.code==37?3:
						ke.code==39?4:
						ke.code==38?1:
						ke.code==40?2:0;
		// Arrow directions are passed on as 3 left, 4 right, 1 up, 2 down, and the resulting cell
		// becomes the entered cell.
		if(direction != 0){
			this.lastEnteredCell = table.selectionManager.handleArrowKeyPressed(direction, mark);
			table.repaint();
		}
		else if(ke.code == 9){
			table.handleTab(ke.shift || ke.ctrl);
		}
		else if(ke.code != 8 && ke.code != 127)
			startCellEditing( null, ke );
		else
			table.selectionManager.handleDeleteSelected();
	}

// **************************************** EDITING **********************************************************************
	
	@Override
	public Figure getInnerTraverseTarget(){
		return this;
	}
	
	private List<KeyEvent> pendingKeys;
	
	/**
	 * Starts editing the focus cell, either by a mouse event or by a key. Some editor templates
	 * need immediate keys for initializing the editor's contents.
	 * @param me The mouse event, the edit started with, if any.
	 * @param ke The key, the edit started with, if any.
	 */
	public void startCellEditing(final MouseEvent me, final KeyEvent ke){
		final TreeCell focusCell = table.selectionManager.getFocusCell();
		// 27 is the escape key
		if(focusCell == null || ke != null && ke.code == 27 )
			return;
		else if(me!=null){
			Point cpt = me.getLocation();
			translateFromParent(cpt);
			me.loc.setLocation(cpt);
		}
		// A non-null pendingKeys means an edit start is pending. Only the first call schedules
		// openCellEditor and waits for it, so that keys typed meanwhile stay in the event queue
		// and reach the editor after its first key; a key from another thread is appended.
		if(this.pendingKeys == null){
			this.pendingKeys = new ArrayList<>();
			if(ke != null)
				this.pendingKeys.add(ke);
			int delay = 0;
			if(!isVisible(focusCell)){
				makeVisible(focusCell, false, true, null, 0, true, false);
				// When the cell has to be scrolled into view first, editing starts 500 ms later,
				// after the smooth scroll.
				delay = 500;
			}
			Task start = new Task(){
				public void execute() {
					openCellEditor(focusCell, me);
				}
			};
			ExecutionEngine.schedule(start, delay);
			ExecutionEngine.join(start);
		}
		else if(ke != null)
			this.pendingKeys.add(ke);
	}

	private void openCellEditor(TreeCell focusCell, MouseEvent me) {
		try{
			if (focusCell.template == null)
				focusCell.template = table.templateFactory.getTemplate(focusCell);
			// The size comes from the template, and the position comes from the scroll handlers. A
			// negative y aborts editing without an editor.
			Rectangle cellRect = ((Figure)focusCell.template).bounds.getCopy();
			cellRect.x = hsHandler.getLocation(focusCell.getColumn());
			cellRect.y = table.vsHandler.getLocation(focusCell.line);
			if(cellRect.y < 0)
				return;
			this.editTemplate = prepareEditorTemplate(focusCell, cellRect);
			ICellEditorTemplate editor = this.editTemplate;
			if(editor != null){
				editor.setParent(this);
				if(me != null){
					Rectangle bnds = ((Figure)editor).bounds;
					// The mouse location is made relative to the editor's own bounds before it is
					// passed on.
					me.loc.x -= bnds.x;
					me.loc.y -= bnds.y;
				}
				table.mgr.refreshHandler.startEditing(this, editor, me);
				repaint();
				if(this.pendingKeys != null && !this.pendingKeys.isEmpty())
					editor.insert(this.pendingKeys);
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}
		finally{
			// Clearing the key buffer also on early return or failure lets the next
			// startCellEditing schedule again.
			this.pendingKeys = null;
		}
	}
	
	private ICellEditorTemplate prepareEditorTemplate(TreeCell cell, Rectangle cellRect){
		ICellEditorTemplate template = table.templateFactory.getEditorTemplate(cell);
		if(template != null)
			template.setCell(cell, cellRect);
		return template;
	}
	
	/**
	 * Returns <code>true</code>, if and only if the user currently edits a cell.
	 * @return <code>true</code>, if and only if the user currently edits a cell.
	 */
	public boolean isEditing(){
		if(this.editTemplate!=null)
			return true;
		return false;
	}
	
	/**
	 * Forces the cellEditor template to finish editing, i.e. to close and save
	 * the contents displayed by the template.
	 */
	public void finishEditing(){
		// This does not clear editTemplate; editFinished does that when the editor reports back.
		if(this.editTemplate!=null)
			this.editTemplate.finishEditing();
	}

	@Override
	public void editFinished() {
		this.editTemplate=null;
		table.selectionManager.editFinished();
		requestFocus();
	}

// **************************************** DND *************************************************************************
	
	/** The drop position relative to the entered cell: 1 on the cell itself,
	 * 2 before it and 4 after it.
	 */
	private int dragPos = 1;

	/**
	 * Previous drag position, used for the movement direction and the 4 px cancel check.
	 */
	private Point last;
	
	private int imgOffset;
	
	private boolean dragStarted;
	
	@Override
	public IDropTarget getDropTarget(Point pt, ActivityContext sourceCtx){
		ITableDropHandler dropHandler = (ITableDropHandler)getDropHandler();
		return (dropHandler!=null && dropHandler.canBeDropped(sourceCtx))?this:null;
	}
	
	@Override
	protected void initDND(MouseEvent me) {
		TreeCell cell = this.lastEnteredCell;
		if(cell == null)
			return;
		// this.pt still holds the press point: the drag starts from the cell that was pressed,
		// wherever the first drag event lies.
		Figure tmpl = (Figure)adaptTemplate(registerCell(this.pt));
		LineActivityContext ctx = null;
		if(table.dropOnCells){
			ctx = getCellActivityContext(cell);
		}
		else{
			ctx = new LineActivityContext(cell.line, table.mgr);
			ctx.addSelectedLines(this.table.selectionManager.getAllSelectedLinesSorted());
		}
		if(tmpl!=null)
			ctx.mouseOffset=tmpl.bounds.getLocation().getDifference(this.pt);
		DNDHandler.getDefault().startDrag(ctx, this, this.unrelateHandler, this.pt);
		this.dndMode=false;
	}
	
	@Override
	public int handleDrag(Point mouse, ActivityContext ctx){
		this.dragPos = 1;
		ITableDropHandler dropHandler = (ITableDropHandler)getDropHandler();
		// Drag feedback follows the mouse also while the outer-area task scrolls.
		if(dropHandler!=null) {
			try{
				this.lastEnteredCell = registerCell(mouse);
				Rectangle cellRect = getCellTemplateBounds();
				int h = cellRect.height;
				// The upper third of the cell means insert before (2), the lower third means
				// insert after (4), and the middle means drop on the cell (1). For h = 30 at y 0:
				// below 10 is before, above 20 is after.
				if(mouse.y < cellRect.y + (h / 3))
					this.dragPos = 2;
				else if(mouse.y > cellRect.y + 2 * h / 3)
					this.dragPos = 4;			
				// If the drop handler refuses an insert, the position falls back to a drop on the
				// cell.
				if( this.dragPos != 1 
					&& ! dropHandler.isInsertEnabled(ctx, getInsertTestContext()) )
					this.dragPos=1;
				checkScrollOuterAreaTask(mouse);
				table.revalidateAndPaint();
			}catch(NullPointerException npe){}
		}
		return this.dragPos;
	}	
	
	private void checkScrollOuterAreaTask(Point loc) {
		translateToParent(loc);
		translateToRoot(loc);
		// The cursor and the visible bounds, shrunk by 30 px on each side, are both brought to
		// root coordinates before comparing. loc is changed in place, so the caller's point is
		// translated too.
		Rectangle vis = ((ScaleableViewPort) parent).getVisibleClientBounds().shrink(H_SCROLL_SENSITIVE, V_SCROLL_SENSITIVE);
		translateToParent(vis);
		translateToRoot(vis);
		final int dir = vis.getPosition(loc);
		// Only the vertical bits (1 up, 4 down) start outer-area scrolling. A task already running
		// blocks a second one.
		if(scrollOuterAreaTask==null && (dir & 0x05) > 0) {
			scrollOuterAreaTask = new Task(){

				public void execute() {
					Rectangle sensitiveAreaStart = ((ScaleableViewPort) parent).getVisibleClientBounds();
					translateToParent(sensitiveAreaStart);
					translateToRoot(sensitiveAreaStart);
					sensitiveAreaStart.shrink(H_SCROLL_SENSITIVE, V_SCROLL_SENSITIVE);
					EventDispatcher eh=getRootPane().window.getEventHandler();
					int currentDir=dir;
					Point cursorLoc = eh.getCurrentCursorPosition();
					getRootPane().translateFromParent(cursorLoc);
					last=cursorLoc;
					try {
						// Scrolling continues only while the direction stays the initial one and
						// the left button is held. Each step waits SCROLL_START_DELAY ms first.
						while(currentDir != 0 && dir == currentDir &&
							 eh.getButton() == 1) {
							try {
								Thread.sleep(SCROLL_START_DELAY);
							} catch(InterruptedException e) { }
							cursorLoc = eh.getCurrentCursorPosition();
							getRootPane().translateFromParent(cursorLoc);
							// Before the first scroll step, a cursor move of more than 4 px since
							// the task started cancels scrolling, because the drag only passed
							// through the border zone.
							if(!dragStarted && last!= null && cursorLoc.getDistance(last) > 4) {
								// habe die DND-BewegungsRichtung unterbrochen
								// Also brauche nicht zu scrollen
								last=null;
								return;
							}
							dragStarted=true;
							last=null;
							int dy = ((dir & 0x01) > 0) ? SCROLL_SPEED : -SCROLL_SPEED;
							double factor = 1.0;
							currentDir = sensitiveAreaStart.getPosition(cursorLoc);
							int mult=1;
							// Scroll speed grows with the cursor's distance beyond the sensitive
							// rectangle: factor = 1 + 2*mult/30. For example, 15 px above it gives
							// factor 2 and dy = 20 per step.
							if((currentDir & 0x01) > 0)
								mult = sensitiveAreaStart.y - cursorLoc.y;
							else if( (currentDir & 0x04) > 0)
								mult = cursorLoc.y - sensitiveAreaStart.bottom();
							factor *= (1 + 2*(double)mult / V_SCROLL_SENSITIVE);
							dy = (int) (dy * factor);
							// When the view no longer moves, the loop ends; otherwise the
							// direction is recomputed, keeping only the up and down bits.
							if(!moveHandler.scrollRelative(0, dy, true))
								currentDir=0;
							else 
								currentDir = sensitiveAreaStart.getPosition(cursorLoc) & 5;
						}
					}
					finally {
						last=null;
						scrollOuterAreaTask = null;
					}
				}
			};
			ExecutionEngine.execute(scrollOuterAreaTask);
			this.last = loc.getCopy();
		}
	}
	
	@Override
	public WorkbenchWindow getWindow() {
		RootPane root = this.getRootPane();
		return root!=null?root.window:null;
	}

	@Override
	public Dimension getDNDImageOffset(Point mouse) {
		TreeCell cell = this.lastEnteredCell;
		int w = (cell != null ? hsHandler.getLocation(cell.getColumn()) : 0);
		return new Dimension(w - mouse.x, -this.imgOffset);
	}
	
	@Override
	public Image getDNDImage(Point loc) {
		return createCompositeImage(loc);
	}
	
	private Image createCompositeImage(Point loc) {
		List<Image> images = new ArrayList<>();
		int width =  Math.min(300, table.getPreferredSize().width);
		int height=0;
		this.imgOffset=0;
		List<TreeLine> lines = table.selectionManager.getAllSelectedLinesSorted();
		TreeColumn column = this.lastEnteredCell.getColumn();
		// The image width is always the entered column's width; the value computed above is
		// overwritten.
		width=column.getCellWidth();
		for (TreeLine line : lines) {
			// Only selected lines in the visible area that already have a template end up in the
			// image.
			if(table.vsHandler.isInVisibleArea(line)) {
				Image img = new Image( width, line.height );
				TreeCell cell = line.getCell(column);
				if(cell.template == null)
					continue;
				Rectangle bnds = ((Figure)cell.template).bounds.getCopy();
				bnds.setLocation(0, 0);
				if(cell.template instanceof DefaultTextCellTemplate)
					((DefaultTextCellTemplate)cell.template).shallShowSelection=false;
				paintCell(img.getGraphics(), cell, bnds);
				images.add(img);
				height += line.height + DND_IMG_SPACING;
				// imgOffset is the image height up to and including the entered line, minus
				// DND_IMG_OFFSET. With two 20 px lines and the second entered, it is 40 - 0 - 10 =
				// 30.
				if(line == this.lastEnteredCell.line)
					this.imgOffset = height - DND_IMG_SPACING - DND_IMG_OFFSET;
			}
		}
		if (images.size() > 1)
			height += DND_IMG_SPACING;
		// No line was rendered, so there is no image. A single image is returned without
		// compositing.
		if(height<= 0)
			return null;
		else if(images.size() == 1)
			return images.get(0);
		Image comp = new Image(width, height);
		Graphics gc = comp.getGraphics();
		Point offset = new Point();
		for (Image img : images) {
			Rectangle size = new Rectangle(img.getBounds());
			gc.drawImage(img, offset);
			offset.y += size.height + DND_IMG_SPACING;
		}
		return comp;
	}

	@Override
	public void resetDNDState(boolean onDrop) {
		this.dragPos=1;
		if(onDrop){
			this.dragStarted=false;
		}
		this.moveHandler.stopScrollAnimation();
		table.repaint();
	}

	@Override
	public ActivityContext getDropContext() {
		LineActivityContext ctx = null;
		if(table.dropOnCells){
			// When dropping on cells, the focus moves to the entered cell first.
			if(this.lastEnteredCell != null && table.selectionManager.getFocusCell() != this.lastEnteredCell)
				table.selectionManager.setFocusCell(this.lastEnteredCell);
			ctx = getCellActivityContext(this.lastEnteredCell);
		}
		else{
			ctx = new LineActivityContext(this.lastEnteredCell!=null?this.lastEnteredCell.line:null, table.mgr);
			if(this.lastEnteredCell!=null){
				List<TreeLine> lines = table.selectionManager.getAllSelectedLinesSorted();
				// If the entered line belongs to the selection, the whole selection is used;
				// otherwise only that line is.
				if(lines.contains(this.lastEnteredCell.line))
					ctx.addSelectedLines(lines);
				else
					ctx.addLine(this.lastEnteredCell.line);
			}
		}
		table.selectionManager.registerLastEnteredCell(this.lastEnteredCell);
		return ctx;
	}
	
	private ActivityContext getInsertTestContext() {
		LineActivityContext ctx = null;
		ctx = new LineActivityContext(this.lastEnteredCell!=null?this.lastEnteredCell.line:null, table.mgr);
		table.selectionManager.registerLastEnteredCell(this.lastEnteredCell);
		return ctx;
	}

	@Override
	public IDropHandler getDropHandler() {
		return table.getDropHandler();
	}
	
	private IUnrelateHandler unrelateHandler;
	
	/**
	 * Registers a handler for unrelating the droppables.
	 * @param handler The handler for unrelating the droppables, as an object
	 * of {@link IUnrelateHandler}
	 */
	public void setUnrelateHandler(IUnrelateHandler handler) {
		this.unrelateHandler=handler;
	}

// ******************************************** CONTEXT MENU ********************************************** 

	@Override
	public void aboutToShowIconMenu() {
		super.aboutToShowIconMenu();
		ActivityContext ctx = getActivityContext();
		this.contextMenu.setActions(this.menuEntries!=null?this.menuEntries.getElements(ctx):null);
	}
	
	private ActivityContext getActivityContext() {
		if (! hasContextEntries())
			return null;
		if (this.lastEnteredCell != null) {
			this.table.selectionManager.registerLastEnteredCell(this.lastEnteredCell);
			return getCellActivityContext(this.lastEnteredCell);
		}
		return new LineActivityContext(null, this.table.mgr);
	}

	public CellActivityContext getCellActivityContext(TreeCell cell){
		CellActivityContext ctx = new CellActivityContext(cell, this.table.mgr);
		// When everything is selected, no single cells are added. The given cell is added only
		// when other cells are already selected.
		if(! table.selectionManager.isAllSelected()){
			ctx.addSelectedCells(this.table.selectionManager.getAllSelectedCells());
			if(cell != null && ctx.hasSelectedCells())
				ctx.addCell(cell);
		}
		if(table.selectionManager.isAllSelected())
			ctx.addAllLines(table.selectionManager.getAllSelectedLinesSorted());
		else
			ctx.addSelectedLines(table.selectionManager.getAllSelectedLinesSorted());
		return ctx;
	}
	
}
