/*
 * Shows one ColumnHeadline per TreeColumn, laid out left to right, and answers width and column
 * queries for the TreeTable that is this area's grandparent. getRespondingFigure records the child
 * under the pointer in childFigure and claims press, drag and release events for the area itself.
 * The mouse listener then either runs a drag scroll through the table's scrolledCells.moveHandler
 * or passes the event to childFigure, translated into that child's coordinates. As a drop target,
 * it converts drag points into scrolledCells coordinates and hands them on.
 */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.viewport.ScaledFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HeadlineArea extends ScaledFigure
							   implements IDropTarget {

	/**
	 * Set once a quick horizontal drag begins; cleared on a new press, or on release when the move
	 * handler's afterRun returns false.
	 */
	public boolean scrollMode;
	/**
	 * The time and location of the press or of the last scroll step, so each drag step measures
	 * only the distance since the previous one.
	 */
	protected long startTime;
	protected Point start;
	protected final boolean scrollable;
	
	/**
	 * Written by getRespondingFigure and read by the mouse listener, so the listener works on the
	 * child hit by the most recent lookup.
	 */
	private Figure childFigure;
	
	public HeadlineArea(boolean scrollable){
		this.scrollable = scrollable;
		hookListeners();
	}
	
	public TreeTable getTable() {
		// The table is the grandparent; a detached area yields null.
		return parent != null ? (TreeTable)(parent.parent) : null;
	}
	
	public ColumnHeadline addColumn(TreeColumn column){
		ColumnHeadline figure = null;
		add(figure = new ColumnHeadline(column));
		
		TreeTable table = getTable();
		// Images are only applied when the area already sits in a table whose factory is extended,
		// so columns added before attaching get none.
		if (table != null && table.templateFactory instanceof IExtendedCellTemplateFactory) 
			figure.background.setImages(((IExtendedCellTemplateFactory)table.templateFactory).getHeadlineImages());	
		
		return figure;
	}
	
	public boolean contains(TreeColumn column){
		Iterator<Figure> it = children.iterator();
		while (it.hasNext()){
			Figure child = it.next();
			if (child != null && ((ColumnHeadline)child).tc == column){
				// children.finished(it) is called whenever the loop leaves early.
				children.finished(it);
				return true;
			}
		}
		return false;
	}
	
	public List<TreeColumn> getColumns(){
		List<TreeColumn> columns = new ArrayList<TreeColumn>();
		for (Figure child:children){
			if (child == null)
				continue;
			columns.add(((ColumnHeadline)child).tc);
		}
		return columns;
	}
	
	public TreeColumn getFirstColumn(){
		ColumnHeadline first = (ColumnHeadline)children.getFirst();
		return first != null ? first.tc : null;
	}

	public TreeColumn getLastColumn(){
		ColumnHeadline last = (ColumnHeadline)children.getLast();
		return last != null ? last.tc : null;
	}
	
	public ColumnHeadline getColumnHeadline(TreeColumn column){
		Iterator<Figure> it = children.iterator();
		while (it.hasNext()){
			Figure child = it.next();
			if (child != null && ((ColumnHeadline)child).tc == column){
				children.finished(it);
				return (ColumnHeadline)child;
			}
		}
		return null;
	}
	
	@Override
	protected void layout() {
		// A null child ends the layout. Example: widths 80 and 120 place the columns at x 0 and x
		// 80.
		int x = 0;
		for (Figure child:children){
			if (child != null){
				child.setBounds(	x, 0, 
									((ColumnHeadline)child).getPreferredSize());
				x += child.bounds.width;
			} else 
				break;
		}
	}
	
	public int getPreferredFixedColumnWidth(){
		int width = 0;
		// When fully squeezed, the current cell widths are summed; otherwise the fix widths are.
		// Both loops stop at the first null child.
		if (isFullySqueezed()){
			for (Figure child:children){
				if (child == null)
					return width;
				width += ((ColumnHeadline)child).tc.getCellWidth();
			}
		} else {
			for (Figure child:children){
				if (child == null)
					break;
				width += ((ColumnHeadline)child).tc.getFixWidth();
			}
		}
		return width;
	}
	
	public int getPreferredHeight() {
		return IGeneralTableConstants.HL_HEIGHT;
	}
	
	public boolean hasAdaptingColumns(){
		Iterator<Figure> it = children.iterator();
		while (it.hasNext()){
			Figure child = it.next();
			if (child != null && ((ColumnHeadline)child).tc.isAdaptingColumn()){
				children.finished(it);
				return true;
			}
		}
		return false;
	}
	
	public List<ColumnHeadline> getAdaptingColumns() {
		List<ColumnHeadline> columns = new ArrayList<ColumnHeadline>();
		for (Figure figure:children){
			ColumnHeadline hl = (ColumnHeadline)figure;
			if (hl == null)
				continue;
			if (hl.tc.isAdaptingColumn())
				columns.add(hl);
		}
		return columns;
	}
	
	public boolean isFullySqueezed(){
		// are all available columns fully squeezed?
		boolean hasAdapting = false,
				isSqueezed = true;
		for (Figure child:children){
			if (child == null)
				continue;
			if (((ColumnHeadline)child).tc.isAdaptingColumn()){
				hasAdapting = true;
				isSqueezed &= ((ColumnHeadline)child).tc.additionalWidth == 2;
			}
		}
		// True only if at least one adapting column exists and every adapting column has
		// additionalWidth equal to 2.
		return hasAdapting && isSqueezed;
	}
	
	@Override
	public Figure getRespondingFigure(	Point loc, int eventType, 
    									Collection<Figure> ignoredFigures) {
		Point pt = adjustRespondingFigureLocation(loc);
		
		// Returns null outside the bounds and when no child is hit, so the area never responds on
		// its own behalf.
		if (!bounds.contains(pt))
			return null;

		childFigure = super.getRespondingFigure(loc, eventType, ignoredFigures);
		if (childFigure == this) 
			return null;
		
		// press, double click and drag events are handled by the area itself
		if (eventType == EventDispatcher.PRESSED||
				eventType == EventDispatcher.DRAGGED||
				eventType == EventDispatcher.RELEASED)
			return this;
		else 
			return childFigure;
	}
	
	private void hookListeners() {
		addMouseListener(new MouseListener(){

			@Override
			public void mousePressed(MouseEvent me) {
				TreeTable table = getTable();
				table.setActiveTable();
				
				startTime = me.time;
				start = me.getLocation();
				
				// When clearSpeedometer returns true, the press ends here: scrollMode keeps its
				// value and the child never sees the press.
				if (table.scrolledCells.moveHandler.clearSpeedometer())
					return;
					
				scrollMode = false;
				
				if (childFigure != null && childFigure.isShowing()){
					relativeToChildFigure(me);
					childFigure.handleMousePressed(me);
				}
			}

			@Override
			public boolean mouseDoubleClicked(MouseEvent me) {
				if (childFigure != null && childFigure.isShowing()){
					relativeToChildFigure(me);
					childFigure.handleMouseDoubleClicked(me);
					return true;
				} else 
					return false;
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				if (scrollMode) {
					// fling detection
					int dt = (int)(me.time - startTime);
					if (!getTable().scrolledCells.moveHandler.afterRun(dt))
						scrollMode = false;
				} else if (childFigure != null && childFigure.isShowing()){
					relativeToChildFigure(me);
					childFigure.getEventHandler().setMouseTarget(childFigure);
					me.target = childFigure;
					childFigure.handleMouseReleased(me);
				}
			}
			
			// Collects the chain from childFigure up to and including this area, stopping below a
			// figure that has no parent. It then reverses the chain so that the location is
			// translated from the outermost figure inward.
			private void relativeToChildFigure(MouseEvent me){
				Point loc = me.getLocation();
				Figure stepper = childFigure;
				List<Figure> parents = new ArrayList<Figure>();
				parents.add(stepper);
				do {
					stepper = stepper.parent;
					if (stepper.parent==null)
						break;
					parents.add(stepper);
				} while(stepper != HeadlineArea.this);
				Collections.reverse(parents);
				for (Figure fig : parents)
					fig.translateFromParent(loc);
				me.loc.setLocation(loc);
			}
			
			@Override
			public void mouseDragged(MouseEvent me) {
				if (start == null)
					return;

				// Example: a press at x 100 and a drag to x 130 after 200 gives dx 30 and dt 200.
				// Since dt is below 350, scroll mode starts if the horizontal scroller can scroll
				// by -30.
				int	dx = me.loc.x-start.x,
					dy = me.loc.y-start.y,
					dt = (int)(me.time - startTime);
				
				TreeTable table = getTable();
				// a quick drag that can scroll horizontally starts the scroll mode
				if (scrollMode || 	dt < 350 && scrollable &&
									table.scrolledArea.hori != null && table.scrolledArea.hori.canScroll(-dx) &&
									!isInResizeMode()){
					scrollMode = true;
					me.consume();
					
					if (!scrollable)
						dx = 0;
					
					// With ctrl held and scaling enabled, vertical motion changes the scale
					// instead of scrolling.
					if (me.ctrl && table.scalingEnabled)
						table.setScale(table.scrolledCells.moveHandler.changeScale(dy));
					else 
						table.scrolledCells.moveHandler.handleMouseDrag(dx, dy, dt);
					
					startTime = me.time;
					start = me.getLocation();
				} else if (childFigure != null && childFigure.isShowing()){
					relativeToChildFigure(me);
					childFigure.getEventHandler().setMouseTarget(childFigure);
					childFigure.handleMouseDragged(me);
				}
				table.repaint();
			}});
	}
	
	/**
	 * True as soon as any headline is resizing; this keeps a resize drag from turning into a
	 * scroll.
	 */
	private boolean isInResizeMode(){
		boolean is = false;
		for (Figure child : children){
			if (child == null)
				continue;
			is |= ((ColumnHeadline)child).isInResizeMode();
			if (is) 
				break;
		}
		return is;
	}

	@Override
	public IDropHandler getDropHandler() {
		return getTable().getDropHandler();
	}

	@Override
	public ActivityContext getDropContext() {
		return null;
	}

	@Override
	public void resetDNDState(boolean onDrop) {}

	@Override
	public int handleDrag(Point pt, ActivityContext sourceCtx) {
		TreeTable table = getTable();
		translateToParent(pt);
		table.scrolledHL.translateToParent(pt);
		table.scrolledArea.translateFromParent(pt);
		table.scrolledCells.translateFromParent(pt);
		return table.scrolledCells.handleDrag(pt, sourceCtx);
	}
}
