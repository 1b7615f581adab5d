/*
 * Draws one explorer data line with an optional image and the cell text, coloured by selection
 * state and by the line's personal flag. Layout and required width use the same geometry: the text
 * starts at x 25, or after the image plus a 5-pixel gap, and 50 pixels of width are kept free. A
 * double click updates the selection first. When this cell then holds focus and no other cell is
 * selected, the click opens the line's view and asks the explorer to hide.
 */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.tabbedviews.process.IViewOpener;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;

/** 
 * Template for data lines in explorer.
 * 
 */
public class EntryTemplate extends DefaultTextCellTemplate {

	private ImageFigure image;

	private final ExplorerPane explorer;

	public EntryTemplate (TreeTable table, ExplorerPane explorer) {
		super(table);
		this.explorer = explorer;
		// Data lines show no inherited expand control.
		expand.visible = false;
		hookListeners();
	}

	/**
	 * Show a given image in the line.
	 * @param name image name
	 */
	public void setImage (String name) {
		add(image = new ImageFigure(name));
	}

	protected void layout () {
		layoutDynamicContent();
	}

	public void layoutDynamicContent () {
		setCellText();
		int left = 25;
		Dimension lSize = psize.getCopy();
		// With an image 16 wide the offset is 21, so the text starts at x 46; in a 200-wide cell
		// its width is capped at 200-50-21 = 129.
		int offset = image != null ? (image.bounds.width+5) : 0;
		left += offset;
		lSize.width = Math.min(lSize.width, bounds.width-50-offset);
		if (image != null)
			image.setLocation(25,6);
		text.setBounds(left,6,lSize);				
		// The cast expects every line's data to be an ExplorerLineElement; the focus colour wins
		// over the personal colour.
		text.fgColor = table.selectionManager.isFocusLine(cell) ? EXPLORER_ENTRY_FOCUS_FG : 
			(((ExplorerLineElement) cell.line.data).personal ? EXPLORER_ENTRY_PERSONAL_FG : EXPLORER_ENTRY_FG);
	}

	public int getRequiredWidth () {
		setCellText();
		// Mirrors layoutDynamicContent, so a column this wide gives the text its full preferred
		// width.
		return psize.width+50+(image != null ? image.bounds.width+5 : 0);	
	}

	public int getRequiredHeight () {
		return 24;
	}


	protected void paintBackground (Graphics g) {
		// The focus line gets a gradient between two focus colours; other selected lines and plain
		// lines get a flat fill.
		if (table.selectionManager.isFocusLine(cell)) {
			g.setForeground(EXPLORER_ENTRY_FOCUS_BG1);
			g.setBackground(EXPLORER_ENTRY_FOCUS_BG2);
			g.fillGradient(bounds,true);
		}
		else {
			RGB bgColor = table.selectionManager.isOtherSelected(cell) ? EXPLORER_ENTRY_2FOCUS_BG : EXPLORER_ENTRY_BG;	
			g.setBackground(bgColor);
			g.fillRectangle(bounds);
		}
	}

	public Figure findMouseDoubleClickTarget (Point pt) {
		// Returning this lets the whole row, not a child figure, receive double clicks.
		return this;
	}

	private void hookListeners () {
		addMouseListener(new MouseListener() {
			public boolean mouseDoubleClicked (MouseEvent me) {
				// Selection is updated before the check, so the same click that focuses the line
				// can open it.
				table.selectionManager.handleSelection(cell,me);
				if (table.selectionManager.isFocusCell(cell) && !table.selectionManager.isOtherSelected(cell)) {
					IViewOpener opener = (IViewOpener)cell.line.data;
					opener.openView();
					// A null location makes hide collapse whenever collapse-on-next-select is set.
					explorer.hide(null);
				}
				return true;
			}
		});	
	}

}
