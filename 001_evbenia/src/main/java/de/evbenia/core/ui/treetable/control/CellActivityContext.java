package de.evbenia.core.ui.treetable.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This <code>CellActivityContext</code> additionally allows for cells contexts for such operations that really are
 * active on fields.
 */
public class CellActivityContext extends LineActivityContext {
	/**
	 * The primary cell this context is based on. This is <code>null</code> for a plain collection of selected lines.
	 */
	public TreeCell primaryCell;

	/**
	 * The selected cells
	 */
	public List<TreeCell> selectedCells;

	/**
	 * Creates a <code>CellActivityContext</code> from the given cell and table.
	 *
	 * @param cell the active cell
	 * @param mgr  the table the cell belongs to
	 */
	public CellActivityContext(TreeCell cell, TableManager mgr) {
		super(cell != null ? cell.line : null, mgr);
		primaryCell = cell;
		if (cell != null && cell.data != null && cell.data.getData() != null) {
			// For collection data the first element becomes the primary element; an empty
			// collection throws inside the try and, like a null first element, leaves the primary
			// element as the superclass set it.
			if (cell.data.getData() instanceof Collection) {
				try {
					Object el = ((Collection<?>) cell.data.getData()).iterator().next();
					if (el != null) {
						primaryElement = el;
					}
				}
				catch (Exception e) {}
			}
			else {
				primaryElement = cell.data.getData();
			}
		}
	}

	/**
	 * checks if there is anything selected
	 *
	 * @return true if either the primary cell is not <code>null</code> or there is a list with selected cells
	 */
	public boolean hasSelectedCells() {
		if (primaryCell == null && (selectedCells == null || selectedCells.isEmpty()))
			return false;
		return true;
	}

	/**
	 * @return the first cell element
	 */
	public ICellElement getFirstCellElement() {
		// Explicitly selected cells take precedence over the primary cell.
		if (selectedCells != null && !selectedCells.isEmpty()) {
			return selectedCells.get(0).data;
		}
		return primaryCell != null ? primaryCell.data : null;
	}

	/**
	 * add the list of cells to the context
	 *
	 * @param cells the list in question
	 */
	public void addSelectedCells(List<TreeCell> cells) {
		// The given list itself is kept, replacing any earlier one; cells with null data are not
		// added to the context.
		selectedCells = cells;
		for (TreeCell cell : cells) {
			if (cell.data != null)
				add(cell.data);
		}
	}

	/**
	 * Adds the given cell to the context
	 * 
	 * @param cell to be added
	 */
	public void addCell(TreeCell cell) {
		if (selectedCells == null)
			selectedCells = new ArrayList<TreeCell>();
		// A cell already in the list is neither added again nor passed to add.
		if (!selectedCells.contains(cell)) {
			selectedCells.add(cell);
			add(cell.data);
		}
	}
}
