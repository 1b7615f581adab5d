package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Showing simple gradients or plain square regions
 */
public class GradientFigure extends Figure {

    /**
     * RGBs (start & end)
     */
    public RGB start, end;

    /**
     * boolean vertical value
     */
    public boolean vertical;

    /**
     * border color
     */
    public RGB borderColor;

    /**
     * Creates a figure with default vertical gradient top to bottom
     */
    public GradientFigure() {
        vertical = true;
    }

    /**
     * Creates a figure painting a start >> end gradient
     *
     * @param start
     * @param end
     * @param vertical
     */
    public GradientFigure(RGB start, RGB end, boolean vertical) {
        this.vertical = vertical;
        this.start = start;
        this.end = end;
    }

    /**
     * Creates a figure painting simple area in color oneColor
     *
     * @param oneColor
     */
    public GradientFigure(RGB oneColor) {
        this.start = oneColor;
    }

    @Override
    public boolean mouseListenersEnabled() {
        return false;
    }


    /**
     * Adds a border line around the gradient
     *
     * @param rgb RGB
     */
    public void setBorderColor(RGB rgb) {
        this.borderColor = rgb;
    }

    @Override
    public void paintBackground(Graphics g) {

        // A null start leaves the foreground color to whatever the Graphics currently holds.
        Rectangle bnds = bounds.getCopy();

        g.setForeground(start);

        // end selects the mode. The single-color constructor leaves it null, so that figure fills
        // a plain rectangle with start as both foreground and background.
        if (end != null) {
            g.setBackground(end);
            g.fillGradient(bnds, vertical);
        } else {
            g.setBackground(start);
            g.fillRectangle(bnds);
        }

        // The border is drawn after the fill, so it stays on top of it.
        if (borderColor != null) {
            g.setForeground(borderColor);
            g.drawRectangle(bnds);
        }
    }
}
