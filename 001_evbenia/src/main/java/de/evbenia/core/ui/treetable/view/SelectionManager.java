package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.control.CellActivityContext;
import de.evbenia.core.ui.treetable.control.IPasteHandlingDataConnector;
import de.evbenia.core.ui.treetable.control.ISetDataConnector;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TableManager;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class handles a TreeTable's selection. A cell can be selected by clicking on it. Clicking on a cell while pressing
 * <b>shift</b> creates a selection from the focus cell to the clicked cell. Clicking on a cell while pressing Ctrl
 * adds this cell to the selection.
 *
 *
 * The keyboard can be used to select by using <b>arrow keys</b>, <b>tab / shift+tab</b>, or holding down <b>shift</b> while using
 * arrow keys (to expand the selection).
 *
 *
 * @see TreeTable
 * @see TreeCell
 * @see TreeLine
 * @see TreeColumn
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class SelectionManager {

	/**
	 * Message which is send using the {@link Notifier} to inform listeners about changes in this selection manager.
	 */
	public final EventType FOCUSCELL_CHANGED = new EventType();

	private final ITreeTable table;
	private final TableManager mgr;
	
	/** The set of additional selected cells */
	public final Set<TreeCell> selectedCellsSet = new HashSet<>();
	/** The array of transient seelectes cells, organized as a two dimensional array being linearized here */
	public final List<TreeCell> selectedCellsArray = new ArrayList<>();

	// transient array related variables
	private int selectedCellsArrayWidth;

	// a boolean value, indicating that every line is selected
	private boolean allSelected;
	// the cell the current focus in the tree table is on
	private TreeCell focusCell;
	// the cell that was entered last, when going over it using the mouse pointer
	private transient TreeCell lastEnteredCell;
	// whether we are dragging
	private transient boolean dragging;
	
	/** Last time we finished editing */
	private long lastEdit = 0;

	public SelectionManager(ITreeTable table){
		this.table=table;
		mgr = table.getManager();
	}

	public void initialize() {
		hookListeners();
	}

	public void reset(){
		dragging = false;
		lastEnteredCell = null;
		allSelected = false;
	}

	public void handleSelection(TreeCell cell, MouseEvent me){
		allSelected = false;
		// Shift takes precedence over ctrl.
		if (me.shift) handleShiftClick(cell);
		else if (me.ctrl) handleCtrlClick(cell);
		else if (!dragging) handleCellClick(cell);
	}
	
	public void handleRMBSelection(TreeCell cell){
		// A right-click inside the current selection keeps it, so context actions apply to every
		// selected cell.
		if (!isSelected(cell)) handleCellClick(cell);
	}

	public TreeCell handleArrowKeyPressed(int direction, boolean mark){
		allSelected = false;
		// Moving from lastEnteredCell rather than from focus lets shift+arrow keep growing the
		// moving end of the rectangle.
		TreeCell cell = getNeighbor(lastEnteredCell != null ?
									lastEnteredCell : getFocusCell(), direction);
		if (cell != null){
			if (mark) handleShiftClick(cell);
			else handleCellClick(cell);
			table.scrollToVisible(cell, true);
		}
		return lastEnteredCell;
	}

	public void handleTab(boolean back){
		// Tab pressed within 100 ms of editFinished still counts as edit mode, so a Tab that has
		// just committed an editor jumps to the next editable cell.
		boolean editMode = System.currentTimeMillis() - lastEdit < 100;
		if (table.isEditing()){
			editMode = true;
			table.finishEditing();
		}
		TreeCell cell, start;
		ICellEditorTemplate template=null;

		if ((start = getFocusCell()) == null)
			// use first cell
			try{
				start = mgr.getFirstLine().
					getCell(mgr.columns.getFirst());
			}catch(Exception ex){/*ignore*/}
		if (start == null) return;

		cell=start;
		// get neighbor cell that's up for editing
		TreeCell next = getNeighbor(start, back ? 3 : 4);
		
		// In edit mode, cells without an editor template are skipped. The loop stops once it comes
		// back round to start, so a table with no editable cell cannot loop forever.
		while (next == null
			   || (editMode &&
				   (template=table.getEditorTemplate(next)) == null &&
				   next != start))
			if (next == null){
				TreeColumn firstColumn = back ?
					mgr.columns.getLast() :
					mgr.columns.getFirst();
						// At the row's edge, move one line up or down from the current line, then
						// jump to the first column (or the last column when going back).
						next = cell = getNeighbor(cell, back ? 1 : 2);
				if (next == null){
					// now move to first or last line: get first/last sibbling
					if (back){
						next = cell = mgr.getLastLine()
							.getLastChild(0).getCell(firstColumn);
					} else
						next = cell = mgr.getFirstLine().getCell(firstColumn);
				} else next = next.line.getCell(firstColumn);
			} else if (editMode && template == null)
				next = getNeighbor(next, back ? 3 : 4);
		
		// If the search ended on start, no other cell qualified and the selection stays as it is.
		if (next != start){
			handleCellClick(next);
			table.scrollToVisible(next, true);
			((Figure) table).repaint();
			// template is non-null only in edit mode when an editable cell was found, so the
			// editor reopens on that cell.
			if (template!=null) table.setEditMode();
		}
	}
	
	public void editFinished(){
		lastEdit = System.currentTimeMillis();
	}

	public TreeCell getLastEnteredCell(){
		return lastEnteredCell;
	}

	/** Returns the first cell, does not modify focus cell */
	public TreeCell getFirstCell(){
		// A missing first line or column yields null.
		try{
			return mgr.getFirstLine().getCell(mgr.columns.getFirst());
		}catch(NullPointerException npex){
			return null;
		}
	}

	public TreeCell getFocusCell(){
		// A focus cell that the manager no longer reports as active is dropped here. Callers then
		// see null instead of a stale cell.
		if (focusCell != null && mgr.isActive(focusCell)) return focusCell;
		focusCell = null;
		return null;
	}

	/**
	 * sets the focus cell and calls focusLost on the previous focusCell and focusGained on the new focus cell
	 * @param cell
	 */
	public synchronized void setFocusCell(TreeCell cell){
		// null is always accepted. An inactive cell, or the current focus cell, leaves focus
		// unchanged, yet listeners are still notified and the table repainted.
		if (cell == null
			|| (mgr.isActive(cell) && cell != focusCell)){
			TreeCell old = focusCell;
			focusCell = cell;
			// focusLost on the old cell runs before focusGained on the new one.
			if (old != null) old.focusLost();
			if (cell != null) cell.focusGained();
			// registerLastEnteredCell ignores null, so clearing focus keeps the last entered cell.
			registerLastEnteredCell(cell);
		}
		Notifier.notify(FOCUSCELL_CHANGED, focusCell);
		((Figure) table).repaint();
	}

	public void registerLastEnteredCell(TreeCell cell){
		if (cell != null) lastEnteredCell = cell;
	}

	/**
	 * sets focuscell and scrolls to visible
	 * @param cell the cell to be focused and displayed
	 * @param smoothScroll
	 */
	public void setFocusCellAndScrollToVisible(TreeCell cell,
											   boolean smoothScroll){
		if (cell == null){
			setFocusCell(null);
			return;
		}
		if (isSelected(cell)) setFocusCell(cell);
		else handleCellClick(cell);
		table.scrollToVisible(cell, smoothScroll);
	}

	/**
	 * If lastEnteredCell is set and its line is included in lines, focus that line.
	 * Else, focus the first of the lines.
	 * @param lines
	 */
	public void setFocus(List<TreeLine> lines){
		if (lastEnteredCell != null
			&& lines.contains(lastEnteredCell.line))
			setFocus(lastEnteredCell.line, true);
		else if (!lines.isEmpty()) setFocus(lines.get(0), true);
	}

	public TreeCell setFocus(TreeLine line, boolean smoothScroll){
		TreeCell cell = null;
		try{
			// When the line has no cell yet, its cells are refreshed and the lookup is retried.
			// Any NullPointerException on the way returns null.
			while (true){
				cell = lastEnteredCell != null
					? line.getCell(lastEnteredCell.getColumn())
					: null;
				if (cell == null)
					cell = line.getCell(mgr.columns.getFirst());
				if (cell != null){
					setFocusCellAndScrollToVisible(cell, smoothScroll);
					return cell;
				}
				// line does not have cells yet?
				mgr.refreshHandler.refreshCells(line);
			}
		}catch(NullPointerException ex){return null;}
	}

	/**
	 * replaces the selection: the first cell becomes the focus cell, the others are added to the selected cells set
	 * @param cells
	 */
	public void selectCells(List<TreeCell> cells){
		if (cells.isEmpty()) return;
		selectedCellsArray.clear();
		selectedCellsSet.clear();
		allSelected = false;
		// This removes the first element from the caller's list.
		setFocusCell(cells.remove(0));
		for (TreeCell cell:cells) addCellToSet(cell);
	}

	/**
	 * Convenience method to delete the text value within all selected cells.
	 */
	public void handleDeleteSelected(){
		if (mgr.connector instanceof ISetDataConnector){
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector)mgr.connector)
					.startDeleteTextTransaction();
			Message msg = Message
				.createInfoMessage(I18NKeys.cannotDelete);
			// Only non-empty cells are cleared. Their results are collected into one message, and
			// the paste-handling connector's transaction brackets all of them.
			for (TreeCell cell : getAllSelectedCells()){
				if (!cell.getText().equals("")){
					TreeColumn column = cell.getColumn();
					msg.add(((ISetDataConnector)mgr.connector).
							setValue(cell.line.data,column,""));
				}
			}
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector)mgr.connector)
					.finishDeleteTextTransaction();
			mgr.refresh();
			if (!msg.isEmpty()) Logger.showEditingProblems(msg);
		}
	}

	/*
	 * Main selection routines
	 * *************************************************************
	 */
	public void handleCellClick(TreeCell cell){
		selectedCellsArray.clear();
		selectedCellsArrayWidth = 0;
		selectedCellsSet.clear();
		setFocusCell(cell);
		lastEnteredCell = cell;
		updateSelectedLinesCount();
	}

	private void handleCtrlClick(TreeCell cell){
		// A ctrl-click turns a shift rectangle into set members, so the rectangle stays selected
		// alongside the new cell.
		if (!selectedCellsArray.isEmpty()){
			selectedCellsSet.addAll(selectedCellsArray);
			selectedCellsArray.clear();
			selectedCellsArrayWidth = 0;
		}
		TreeCell fCell = focusCell;
		// Ctrl-clicking the focus cell also clears focus. Otherwise the old focus cell joins the
		// set before focus moves, so it stays selected.
		if (isSelected(cell)){
			if (cell == fCell) setFocusCell(null);
			selectedCellsSet.remove(cell);
		}else{
			addCellToSet(fCell);
			addCellToSet(cell);
			setFocusCell(cell);
		}
		if (lastEnteredCell != cell)
			Notifier.notify(FOCUSCELL_CHANGED,fCell);
		lastEnteredCell = cell;
		updateSelectedLinesCount();
	}

	private void handleShiftClick(TreeCell cell){
		if (cell == null) return;
		TreeCell fCell = focusCell;
		if (fCell == null){
			selectedCellsArray.clear();
			selectedCellsSet.clear();
			setFocusCell(cell);
		}else{
			selectedCellsArray.clear();

			// get start and end cells
			TreeCell startCell = fCell;
			TreeCell endCell = cell;
			// Normalize the corners so the walk runs from top-left to bottom-right. Example: focus
			// at line 5, column 3, click at line 2, column 1. When isBefore and isAbove both hold,
			// start becomes line 2, column 1 and end becomes line 5, column 3.
			if (mgr.isBefore(cell, fCell)){
				startCell = fCell.line.getCell(cell.getColumn());
				endCell = cell.line.getCell(fCell.getColumn());
			}
			if (mgr.isAbove(cell, fCell)){
				startCell = cell.line.getCell(startCell.getColumn());
				endCell = fCell.line.getCell(endCell.getColumn());
			}
			// Focus is not moved by a shift-click. The focus cell stays the anchor and the
			// rectangle lives only in selectedCellsArray.
			if (startCell == null || endCell == null) return;

			TreeCell tempCell = startCell;
			TreeColumn startColumn = startCell.getColumn(),
				endColumn = endCell.getColumn();

			// iterate and add cells to array
			while (tempCell!=null) {

				// Width is recounted for every line, so after the walk it holds the length of the
				// last row. Rows are expected to have the same width.
				selectedCellsArrayWidth = 0;

				// process line by line
				while(tempCell!=null) {
					selectedCellsArray.add(tempCell);
					selectedCellsArrayWidth++;
					if (tempCell.getColumn() == endColumn) break;
					// next cell is right hand side neighbor
					tempCell = getNeighbor(tempCell, 4);
				}

				// Step down one line, then go back to the start column for the next row.
				if (tempCell != null && tempCell.line != endCell.line){
					// not done yet, next line
					// one to bottom, then back to start column
					tempCell = getNeighbor(tempCell, 2);
					if (tempCell != null) tempCell = tempCell.line.getCell(startColumn);
				} else break;
			}

			if (lastEnteredCell != cell)
				Notifier.notify(FOCUSCELL_CHANGED, fCell);
			lastEnteredCell = cell;
			updateSelectedLinesCount();
		}
	}

	public void handleMouseDrag(TreeCell cell, boolean shift){
		if (cell == null) return;
		// The first cell of a drag acts as a plain click unless shift is held. Later cells extend
		// the rectangle, and dragging suppresses plain clicks in handleSelection until reset.
		if (lastEnteredCell == null){
			if (!shift) handleCellClick(cell);
		}else if (!cell.equals(lastEnteredCell)){
			handleShiftClick(cell);
			dragging = true;
		}
		lastEnteredCell = cell;
	}

	public boolean isSelected(TreeCell cell){
		if (isFocusCell(cell) || isOtherSelected(cell)) return true;
		return false;
	}

	public boolean isFocusCell(TreeCell cell){
		if (cell != null && cell == focusCell) return true;
		return false;
	}

	public boolean isAllSelected(){
		return allSelected;
	}

	/**
	 * @return true, if alle cells are selected or some cell, the array of selected cells, or the focus cell is still set
	 */
	public boolean hasSelectedCells(){
		if (allSelected || focusCell != null ||
			!selectedCellsSet.isEmpty() || !selectedCellsArray.isEmpty())
			return true;
		return false;
	}

	public boolean isOtherSelected(TreeCell cell){
		if (allSelected
			|| selectedCellsSet.contains(cell)
			|| selectedCellsArray.contains(cell))
			return true;
		return false;
	}

	/**
	 * Returns <code>true</code> if the current cell exists and is on the same line as the focus cell
	 * @param cell
	 * @return <code>true</code> if the current cell exists and is on the same line
	 */
	public boolean isFocusLine(TreeCell cell){
		try{
			// A null cell or a null focus cell gives false.
			if (cell.line != focusCell.line) return false;
			return true;
		}catch(NullPointerException ex){return false;}
	}

	/*
	 * cell processing
	 * ***************************************************
	 */

	/**
	 * Creates a string to be put on the clipboard
	 * containing a row separated (\n), column (\t) separated
	 * version of the text value imported of all selected cells.
	 *
	 * Note that if a text contains {@link StringUtil#CRLF} or \t
	 * then this text is written into \" characters and quoting is
	 * applied.
	 *
	 * @return the string
	 */
	public String getSelectedText(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		int width = getSelectedArrayWidth();

		if (allSelected){
			for (TreeLine line : getAllSelectedLinesSorted()){
				for (TreeColumn column : mgr.columns.toArray()){
					// A line without cells gets them refreshed before its text is read.
					if (line.getCell(column)==null){
						System.out.println("cell null for "+line);
						mgr.refreshHandler.refreshCells(line);
					}
					String txt = line.getCell(column).getText();
					sb.append(txt);
					// The tab is written after every column except the last. In the all-selected
					// case, width equals the number of columns.
					if (++i < width) sb.append("\t");
				}
				sb.append("\n");
				i = 0;
			}
		}else if (!selectedCellsArray.isEmpty())
			while (true)
				try{
					for (TreeCell cell : selectedCellsArray){
						wrapText(sb,cell.getText());
						// Cells are laid out row by row with a tab between cells and a newline
						// after every width cells. Example: width 3 and cells a to f give
						// "a\tb\tc\nd\te\tf\n".
						sb.append(
							(++i >= width) ? "\n" : "\t");
						if (i >= width) i = 0;
					}
					break;
				}catch(ConcurrentModificationException ex){
					// the array was modified meanwhile, start over
					sb = new StringBuilder();
					i = 0;
				}
		else if (focusCell != null){
			String txt = focusCell.getText();
			wrapText(sb,txt);
		}
		return sb.toString();
	}

	private void wrapText(StringBuilder sb, String txt){
		if (!(txt.contains(StringUtil.CRLF)
			  || txt.contains("\t"))){
			sb.append(txt);
		}else{
			sb.append("\"");
			// Embedded quotes are doubled inside the surrounding quotes. Example: ab"c becomes
			// "ab""c".
			sb.append(txt.replaceAll("\\\"", "\\\"\\\""));
			sb.append("\"");
		}
	}

	public int getSelectedArrayWidth(){
		return allSelected ?
			mgr.columns.size() : selectedCellsArrayWidth;
	}

	public int getSelectedArrayHeight(){
		return allSelected ?
			mgr.statistics.visibleLines :
			selectedCellsArray.size() / Math.max(selectedCellsArrayWidth, 1);
	}

	public List<TreeCell> getAllSelectedCells(){
		List<TreeCell> result = new ArrayList<>();
		if (allSelected){
			for (TreeLine line : getAllSelectedLinesSorted())
				for (TreeColumn column : mgr.columns.toArray()){
					TreeCell cell = line.getCell(column);
					if (cell != null) result.add(cell);
				}
			return result;
		}
		// get transient selection and put them into result array
		while (true)
			try{
				// The result order is the rectangle cells row by row, then set members not already
				// present, then the focus cell inserted at index 0 if it is missing.
				result.clear();
				result.addAll(selectedCellsArray);
				// put the normal selection into the result as well
				for (TreeCell cell : selectedCellsSet){
					if (cell != null && !result.contains(cell)) result.add(cell);
				}
				break;
			}catch(ConcurrentModificationException|NoSuchElementException ex){
				continue;
			}
		TreeCell cell = focusCell;
		if (cell != null && !result.contains(cell)) result.add(0, cell);
		return result;
	}

	public Set<TreeLine> getAllSelectedLines(){
		Set<TreeLine> lines = new HashSet<>();
		// In the all-selected case this returns an empty set. Callers that need the lines use
		// getAllSelectedLinesSorted, which walks every line.
		if (allSelected) return lines;
		for (TreeCell cell : getAllSelectedCells()) lines.add(cell.line);
		return lines;
	}

	public List<TreeLine> getAllSelectedLinesSorted() {
		List<TreeLine> results = new ArrayList<>();
		Set<TreeLine> lines = !allSelected ?
			getAllSelectedLines() : Collections.emptySet();
		// check for availability of selected lines
		if (allSelected || !lines.isEmpty()){
			try{
				TreeLine line = mgr.getFirstLine();
				// Walking successors from the first line returns the lines in table order.
				while (line!=null){
					if (allSelected || lines.contains(line))
						results.add(line);
					line = line.getSuccessor();
				}
			}catch (OutOfMemoryError e){
				Logger.logInternalError(
					this, "in getAllSelectedLinesSorted()",
					null, new Object[0]);
			}
		}
		return results;
	}
	
	/**
	 * Returns the left-upper-most selected cell.
	 * @return TreeCell
	 */
	public TreeCell getLeftUpperCell(){
		if (allSelected){
			TreeLine line = mgr.getFirstLine();
			return line != null ? line.getCell(mgr.columns.getFirst()) : null;
		}
		else if(!selectedCellsArray.isEmpty())
			return selectedCellsArray.get(0);
		else
			return focusCell;				
	}

	/**
	 * Returns <code>true</code>, if only one cell is currently selected.
	 * @return true if only one cell is selected
	 */
	public boolean isSingleCellSelected(){
		if (!allSelected && getAllSelectedCells().size() == 1) return true;
		return false;
	}
	
	/**
	 * Returns <code>true</code>, if multiple cells are currently selected.
	 * @return true if multiple cells are selected
	 */
	public boolean areMultipleCellsSelected(){
		if (allSelected || selectedCellsArray.size() + selectedCellsSet.size() > 1)
			return true;
		return false;
	}

	/*
	 * special selection routines
	 * **************************************************
	 */
	public void selectAll(){
		allSelected = true;
		// The set and the array are left as they are. allSelected overrides them in
		// isOtherSelected and in the getters.
		mgr.statistics.selectedLines = mgr.statistics.visibleLines;
		Notifier.notify(FOCUSCELL_CHANGED, focusCell);
		Notifier.notify(mgr.STATISTICS_CHANGED);
		((Figure)table).repaint();
	}

	private void updateSelectedLinesCount(){
		mgr.statistics.selectedLines = getAllSelectedLines().size();
		Notifier.notify(mgr.STATISTICS_CHANGED);
	}

	/*
	 * element processing
	 * ***************************************************
	 */
	public List<ITreeTableElement> getSelectedElements(){
		List<ITreeTableElement> elements = new ArrayList<>();

		for (TreeLine line : getAllSelectedLinesSorted())
			try{
				ITreeTableElement element = line.data;
				if (!elements.contains(element)) elements.add(element);
			}catch(NullPointerException ex){/* ignore */}
		return elements;
	}

	public Object getFocusElement(){
		try{
			return focusCell.line.data.getData();
		}catch(NullPointerException npex){}
		return null;
	}

	/**
	 * adds the cell to the selectedCellsSet if it is not null
	 *
	 * @param cell
	 */
	private void addCellToSet(TreeCell cell){
		if (cell != null) selectedCellsSet.add(cell);
	}

	/**
	 * empty everything <br>
	 * (does not affect the visibility of the context menu)
	 */
	public void unselectAll(){
		setFocusCell(null);
		allSelected = false;
		selectedCellsArray.clear();
		selectedCellsSet.clear();
		updateSelectedLinesCount();
	}

	private void hookListeners(){
		mgr.refreshHandler.addRefreshListener(
			new RefreshHandler.IStructureChangeListener(){

				@Override
				public void lineCreated(TreeLine newLine){}

				@Override
				public void afterRefresh(boolean scrollToFocusCell){
					List<TreeCell> cells = getAllSelectedCells();
					Set<TreeLine> lines = mgr.getAllLines();
					for (TreeCell cell : cells){
						if (cell != null
							&& !lines.contains(cell.line)){
							// Cells whose lines are gone after a refresh are removed. Focus is
							// cleared directly, without calling focusLost or notifying listeners.
							if (cell == focusCell) focusCell = null;
							selectedCellsSet.remove(cell);
							selectedCellsArray.remove(cell);
						}
					}
					updateSelectedLinesCount();
				}

				@Override
				public void aboutToRefresh(boolean chacheFocus){}
			});
	}

	/*
	 * --- convenience routines ---
	 */
	/**
	 * @param cell
	 * @param direction
	 * <li>1 = up, 2 = down,
	 * <li>3 = left, 4 = right
	 * @return cell in respective direction, or null if there is none
	 */
	public TreeCell getNeighbor(TreeCell cell, int direction){
		if (cell == null) return null;
		TreeColumn col = cell.getColumn();
		switch (direction) {
		case 1:{
			TreeLine line = cell.line.getPredecessor();
			return line != null ? line.getCell(col) : null;
		}
		case 2:{
			TreeLine line = cell.line.getSuccessor();
			return line != null ? line.getCell(col) : null;
		}
		case 3: return cell.line.getCell(mgr.columns.getPrev(col));
		case 4: return cell.line.getCell(mgr.columns.getNext(col));
		default: return null;
		}
	}

	/**
	 * tries to move the focus cell in given direction
	 * @param direction the transfer value in {@link getNeighbor}
	 * @return true, if successful, else false
	 */
	public boolean moveFocusCell(int direction){
		TreeCell neighbor = getNeighbor(focusCell, direction);
		if (neighbor != null){
			setFocusCell(neighbor);
			table.scrollToVisible(focusCell, true);
		}
		return (neighbor != null);
	}

	/**
	 * selects the first cell in column of currently selected focus cell,
	 * or if none is selected in the first column,
	 * and scrolls to this cell
	 */
	public void selectFirst(){
		// TABLE CHECK
		if (mgr.getLinesCount() == 0) return;
		TreeLine firstLine = mgr.getFirstLine();
		if (firstLine == null) return;
		TreeCell fCell = focusCell;
		TreeColumn col = fCell != null
			? fCell.getColumn()
			: mgr.columns.getFirst();
		setFocusCell(firstLine.getCell(col));
		table.scrollToVisible(focusCell, true);
	}

	/**
	 * selects the last cell in column of currently selected focus cell,
	 * or if none is selected in the first column,
	 * and scrolls to this cell
	 */
	public void selectLast(){
		// TABLE CHECK
		if (mgr.getLinesCount() == 0) return;
		TreeCell fCell = focusCell;
		TreeColumn col = fCell != null
			? fCell.getColumn()
			: mgr.columns.getFirst();
		setFocusCell(
			mgr.getRootLine(mgr.getLinesCount()-1).getLastChild(0).getCell(col));
		table.scrollToVisible(focusCell, true);
	}

	/**
	 * Adds the cells of the given lines to the selected cells set,
	 * using the column of the focus cell, or the first column if there is no focus cell.
	 *
	 * @param lines the lines whose cells are added
	 */
	public void selectAdditionalElements(List<TreeLine> lines){
		// TABLE CHECK
		if (mgr.getLinesCount() == 0) return;

		TreeCell fCell = focusCell;
		TreeColumn col = fCell != null
			? fCell.getColumn()
			: mgr.columns.getFirst();

		// Process lines
		for (TreeLine line : lines){
			TreeCell cell = line.getCell(col);
			if (cell != null) selectedCellsSet.add(cell);
		}
	}

	/**
	 * prepares context for user events
	 * @param cell
	 * @return the generated context object
	 */
	public CellActivityContext getCellActivityContext(TreeCell cell){
		CellActivityContext ctx = new CellActivityContext(cell, mgr);
		if (!isAllSelected()){
			ctx.addSelectedCells(getAllSelectedCells());
			// The given cell is added only when a selection already exists.
			if (cell != null && ctx.hasSelectedCells()) ctx.addCell(cell);
		}
		if (isAllSelected()) ctx.addAllLines(getAllSelectedLinesSorted());
		else ctx.addSelectedLines(getAllSelectedLinesSorted());
		return ctx;
	}

}
