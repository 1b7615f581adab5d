/*
 * Draws a one-pixel horizontal separator line between popup menu entries, sized from the shared
 * list-cell margins. Mouse release and double-click lookups find no target on it.
 */
package de.evbenia.core.ui.menu.view.templates;

import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.BaseCellTemplateFigure;
import de.evbenia.core.ui.treetable.view.templates.DefaultListCellTemplate;

/**
 * Separator template to illustrate a separation line between entries in the popup menu.
 */
public class SeparatorTemplate extends BaseCellTemplateFigure {
    
    /** The margins. */
    public Insets margins = DefaultListCellTemplate.MARGINS;

    /**
     * Instantiates a new separator template.
     * @param table to which the template is connected.
     */
    public SeparatorTemplate ( final TreeTable table ) {
        super(table);
    }

    @Override
    public int getRequiredWidth() {
        return margins.getWidth();
    }
    
    @Override
    public int getRequiredHeight() {
        // The height is the vertical margins plus one pixel for the line itself.
        return margins.getHeight() + 1;
    }
    
    @Override
    public Figure findMouseReleaseTarget( final Point pt ) {
        return null;
    }

    @Override
    public Figure findMouseDoubleClickTarget( final Point pt ) {
        return null;
    }

    @Override
    public void paint( final Graphics g ) {
        // The whole cell is filled first, so the strips around the line match the background of
        // ordinary entries.
        g.setBackground(DefaultListCellTemplate.DFLT_BG);
        g.fillRectangle(bounds);
        g.setForeground(DefaultListCellTemplate.SEPARATOR_COLOR);
        g.setLineWidth(1);
        // The line starts at the left and top margins inside the bounds, and its length is the
        // width less both horizontal margins; for width 100 with left 10 and right 20 it runs from
        // x+10 to x+80.
        Point pt1 = bounds.getLocation().translate(margins.left, margins.top + 0);
        Point pt2 = new Point(pt1).translate(bounds.width - margins.getWidth(), 0);
        g.drawLine(pt1, pt2);
    }

}
