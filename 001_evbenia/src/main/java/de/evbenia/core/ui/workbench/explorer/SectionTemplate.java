/*
 * Draws a section header line with a stretched background, an open/closed toggle image and a bold
 * label, plus a translucent overlay when selected. layout keeps the toggle image in step with the
 * line's expand state and forces childless sections to stay expanded. Releases reach the toggle
 * image only through findMouseReleaseTarget, and a left-button release there toggles the line
 * through the table manager.
 */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.BaseCellTemplateFigure;

/** 
 * Template for section header lines in explorer.
 * 
 */
public class SectionTemplate extends BaseCellTemplateFigure implements IImageNames {
	
	private CompositeImageFigure bgImage;
	
	private SwitchableImageFigure expandImage;
		
	private Label text;
	
	/**
	 * Font and colour are applied once, on the first layout that has a cell.
	 */
	boolean initialized;
	
	public SectionTemplate (TreeTable table) {
		super(table);
		add(bgImage = new CompositeImageFigure());
		bgImage.setImages("explorer_section_middle", "explorer_section_middle","explorer_section_right");
		add(expandImage = new SwitchableImageFigure("explorer_section_expand_open","explorer_section_expand_closed"));
		add(text = new Label());
		hookListeners();
	}
	
	protected void layout () {
		int width = bounds.width;   
		// Layout can run before a cell is bound; nothing is placed then.
		if (text != null && cell != null && cell.line != null) {
			if (!initialized) {
				text.setFont(FontManager.getDefaultBoldFont());
				text.fgColor = EXPLORER_SECTION_TEXT_COLOR;
				initialized = true;
			}
			bgImage.setSize(bounds.getSize());
			if (!cell.line.hasChildren()) {
				// A section without children is kept expanded, so its toggle shows the open image.
				cell.line.setExpanded(true);
			}
			expandImage.setLocation(new Point(0,4));
			expandImage.setActiveImage(cell.line.isExpanded() ? 0 : 1);
			text.setText(cell.getText());
			// The 54 pixels cover the 27-pixel text indent plus the same margin on the right,
			// matching getRequiredWidth; a 200-wide header passes a width hint of 146.
			width -= 54;
			Dimension lSize = text.getPreferredSize(width,-1);
			// Headers narrower than 54 pixels get a zero-width label.
			if (width < 0)
				lSize.width = 0;
			text.setBounds(27,14,lSize);	
		}
	}

	protected void paintForeground (Graphics g) {
		if (table.selectionManager.isSelected(cell)) {
			g.setBackground(EXPLORER_ENTRY_FOCUS_BG1);
			// The overlay uses alpha 40 and starts 5 pixels down, leaving the top strip uncovered.
			g.setAlpha(40);
			Rectangle bnds = bounds.getCopy();
			bnds.y += 5;
			bnds.height -= 5;
			g.fillRectangle(bnds);
		}
	}

	public int getRequiredWidth () {
		return text.getPreferredSize().width+54;
	}

	public int getRequiredHeight () {
		return 33;
	}	
	
	private void hookListeners () {
		expandImage.addMouseListener(new MouseListener() {
			public void mouseReleased (MouseEvent me) {
				// Only button 1 toggles.
				if (me.button == 1) {
					TreeLine line = cell.line;
					table.mgr.toggleExpandState(line);
					// The image is updated at once rather than waiting for the next layout.
					expandImage.setActiveImage(line.isExpanded() ? 0 : 1);
				}
			}
		});
	}

	public Figure findMouseReleaseTarget (Point pt) {
		Point loc = pt.getCopy();
		translateFromParent(loc);
		// Releases outside the toggle image return null and are not handled by this header.
		return expandImage.bounds.contains(loc) ? expandImage : null;
	}
	
	public Figure findMouseDoubleClickTarget (Point pt) {
		// The header takes double clicks only when it cannot be dragged.
		return canDrag() ? null : this;
	}
	
}
