package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.Clipboard;
import de.evbenia.core.ui.treetable.view.ITreeTable;
import de.evbenia.core.ui.treetable.view.SelectionManager;
import de.evbenia.core.utils.ClipboardArray;

import java.util.List;

/**
 * Handles pasting from text to tree column cells
 */
public class CopyPasteHandler {
	/** the tree table */
	private final ITreeTable table;

	/**
	 * Creates a <code>CopyPasteHandler</code> for the given table.
	 *
	 * @param table tree table
	 */
	public CopyPasteHandler(ITreeTable table) {
		this.table = table;
	}

	/**
	 * retrieves the clipboard content as array and pastes in all selected cells
	 */
	public void handlePaste() {
		// Only connectors that can set values accept a paste; otherwise nothing happens.
		if (!(table.getManager().connector instanceof ISetDataConnector) || !table.canAcceptPaste())
			return;
		Task task = new Task(I18NKeys.handlePaste, true) {
			@Override
			public void execute() {
				SelectionManager selectionManager = table.getSelectionManager();
				setMsg(I18NKeys.waitingForClipboard);
				String text = Clipboard.getDefault().stringFromClipboard();
				setMsg(I18NKeys.handlePaste);
				// A null clipboard is treated like an empty text.
				if (text == null)
					text = "";
				TreeCell focusCell = selectionManager.getLeftUpperCell();
				ClipboardArray cb = new ClipboardArray();
				int width = selectionManager.getSelectedArrayWidth(), height = selectionManager.getSelectedArrayHeight();
				cb.fill(text, width, height);
				// A single clipboard text goes into every marked cell, but when the whole table is
				// selected it is not pasted at all.
				if (cb.isSingleText()) {
					if (!selectionManager.isAllSelected()) {
						List<TreeCell> allMarkedCells = selectionManager.getAllSelectedCells();
						pasteSingleTextToAllMarkedCells(cb.getFirstText(), allMarkedCells);
					}
				}
				else {
					// Several texts are laid out from the upper left cell, e.g. two rows of three
					// texts starting at column 2 of line 5 fill columns 2 to 4 of line 5 and of
					// its successor.
					pasteToSingleSelection(cb, focusCell, this);
				}
			}
		};
		ExecutionEngine.execute(task);
	}

	/**
	 * Pastes into all selected cells (line + column) the single text.
	 *
	 * @param text the text to set
	 */
	private void pasteSingleTextToAllMarkedCells(String text, List<TreeCell> allMarkedCells) {
		Message problems = Message.createInfoMessage(I18NKeys.pasteProblems);
		TableManager mgr = table.getManager();
		try {
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector) mgr.connector).startPasteTextTransaction();
			for (TreeCell cell : allMarkedCells) {
				// The single text is trimmed, e.g. " 5 " becomes "5", while a multi-cell paste
				// passes each text unchanged.
				Message msg = ((ISetDataConnector) mgr.connector).setValue(cell.line.data, cell.getColumn(), text.trim());
				// Equal problems are reported only once.
				if (msg != null && !problems.contains(msg))
					problems.add(msg);
				mgr.connector.updateCellContent(cell.line.data, cell, cell.getColumn());
			}
		} finally {
			// Runs in finally, so problems are shown and the paste transaction is closed even if
			// setting a value throws.
			((Figure) table).repaint();
			if (!problems.isEmpty())
				Logger.showEditingProblems(problems);
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector) mgr.connector).finishPasteTextTransaction();
		}
	}

	/**
	 * Pastes the clipboard into the table at the focused cell of the single current selection.
	 *
	 * @param cb        the clipboard content
	 * @param focusCell the focus cell / start cell for pasting
	 * @param task      the running paste task
	 */
	private void pasteToSingleSelection(ClipboardArray cb, TreeCell focusCell, Task task) {
		// Without a focus cell in a column there is no start position, so nothing is pasted.
		if (focusCell == null || focusCell.getColumn() == null)
			return;
		Message problems = Message.createInfoMessage(I18NKeys.pasteProblems);
		TableManager mgr = table.getManager();
		try {
			List<List<String>> lines = cb.getLines();
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector) mgr.connector).handlePasting(lines, cb.cbWidth, focusCell, problems, task);
			else
				handlePasting(lines, focusCell, problems, task);
		} finally {
			((Figure) table).repaint();
			if (!problems.isEmpty())
				Logger.showEditingProblems(problems);
			if (mgr.connector instanceof IPasteHandlingDataConnector)
				((IPasteHandlingDataConnector) mgr.connector).finishPasteTextTransaction();
		}
	}

	/**
	 * Pastes the text lines into a single cell selection.
	 *
	 * @param lines     the text lines
	 * @param focusCell the start cell for pasting
	 * @param problems  collects the problems reported while setting the values
	 * @param task      the running paste task
	 */
	private void handlePasting(List<List<String>> lines, TreeCell focusCell, Message problems, Task task) {
		TableManager mgr = table.getManager();
		TreeColumn firstColumn = focusCell.getColumn();
		TreeColumn activeColumn = firstColumn;
		TreeLine activeLine = focusCell.line, lastLine = null;
		if (activeLine == null)
			return;
		// Nothing is pasted while the refresh handler is joining lines.
		if (mgr.refreshHandler == null || !mgr.refreshHandler.joiningLines) {
			ITreeTableElement element = null;
			boolean firstTime = true;
			for (int i = 0; i < lines.size(); i++) {
				List<String> line = lines.get(i);
				if (firstTime) {
					element = activeLine != null ? activeLine.data : null;
					firstTime = false;
				}
				else {
					// Each further clipboard row starts again at the first pasted column, one line
					// further down.
					activeColumn = firstColumn;
					if (activeLine != null) {
						lastLine = activeLine;
						activeLine = activeLine.getSuccessor();
					}
					if (activeLine != null) {
						element = activeLine.data;
					}
					else {
						// The focus line is never null here, so lastLine is set once the successor
						// runs out, and clipboard rows beyond the last table line are dropped.
						if (lastLine != null)
							return;
					}
				}
				for (String text : line) {
					// Texts beyond the last column are dropped.
					if (activeColumn == null || activeLine == null)
						break;
					Message msg = ((ISetDataConnector) mgr.connector).setPastedValue(element, activeColumn, text);
					if (msg != null && !problems.contains(msg))
						problems.add(msg);
					TreeCell activeCell = activeLine.getCell(activeColumn);
					if (activeCell != null)
						mgr.connector.updateCellContent(element, activeCell, activeColumn);
					((Figure) table).repaint();
					activeColumn = mgr.columns.getNext(activeColumn);
				}
			}
		}
	}
}
