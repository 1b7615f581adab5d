package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * ResizeTracker  basically handles the resizing from a mouse view uses ITrackedFigure
 * <p>
 *
 */
public class ResizeTracker extends MouseListener {

    /**
     * Move specifier, start start point, sBnds figure size before moving
     */
    public boolean move;
    private Point start;
    private Rectangle sBnds;

    /**
     * positions specifier for 9 related areas of objects
     */
    private int position = 0;

    /**
     * object pointer
     */
    private final Figure figure;

    /**
     * specifier how small the object can be
     */
    public int minWidth = 100;
    public int minHeight = 50;

    /**
     * margin at the borders used to detect the resize areas
     */
    public int margin = 8;

    /**
     * diagonal is only acting on diagonal sides, moveOnly overrides position to set move at 0 (MIDDLE)
     */
    public boolean diagonal, moveOnly;

    /**
     * resizing is set while the mouse is pressed, dontFit skips fitting the bounds into the pane
     */
    public boolean resizing, dontFit;

    /**
     * Ctor for ResizeTracker
     *
     * @param figure Figure Object
     */
    public ResizeTracker(Figure figure) {
        this.figure = figure;
        figure.addMouseListener(this);
    }

    /**
     * dispose method which removes the Listener from the figures
     */
    public void dispose() {
        figure.removeMouseListener(this);
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // A press does nothing unless checkPosition marked a move or set a resize cursor. Presses
        // with ctrl held are left to other listeners.
        if ((!move && figure.cursor == null) || me.ctrl) {
            return;
        }
        if (me.button == 1) {
            figure.requestFocus();
            // start and sBnds are the reference for the whole drag. Each drag step is computed
            // from them, not from the previous step, so rounding does not accumulate.
            start = me.getLocation();
            sBnds = figure.bounds.getCopy();
            me.consume();
            resizing = true;
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (start != null && (move || figure.cursor != null) && !me.ctrl) {
            Rectangle bnds = figure.bounds;
            // Size change since the press. Together with the position change, it forms the delta
            // rectangle passed to ITrackedFigure.
            Dimension sDelta = bnds.getSize().getShrinked(sBnds.getSize());
            if (figure instanceof ITrackedFigure) {
                ((ITrackedFigure) figure).handleResized(new Rectangle(
                        new Point(bnds.x - sBnds.x, bnds.y - sBnds.y), sDelta));
            }
            resizing = false;
        }
        // Cleared on every release, so the next press depends on a fresh checkPosition.
        start = null;
        position = 0;
        move = false;
    }

    /**
     * checks on which part of the Object the mouse hovert
     *
     * @param loc Point object
     */
    public void checkPosition(Point loc) {
        // position is a bit set: 1 top, 4 bottom, 8 left, 16 right, 0 inside. Corners combine two
        // bits, so 9 is top-left and 20 is bottom-right. Points within margin of an edge report
        // that edge.
        position = figure.bounds.getShrinked(margin, margin).getPosition(loc);
        move = false;

        Cursor cursor = null;

        // This returns before setCursor, so the current cursor is kept.
        if (moveOnly) {
            // only move location here, no resizing.
            move = position == 0;
            return;
        } else {
            switch (position) {
                case 0: // middle
                    move = true;
                    break;

                case 9: // top left
                    cursor = Cursor.SIZENW;
                    break;

                case 12: // bottom left
                    cursor = Cursor.SIZESW;
                    break;

                case 17: // top right
                    cursor = Cursor.SIZENE;
                    break;

                case 20: // bottom right
                    cursor = Cursor.SIZESE;
                    break;
            }

            if (!diagonal) {
                switch (position) {
                    case 1: // top
                        cursor = Cursor.SIZEN;
                        break;

                    case 8: // left
                        cursor = Cursor.SIZEW;
                        break;

                    case 16: // right
                        cursor = Cursor.SIZEE;
                        break;

                    case 4: // bottom
                        cursor = Cursor.SIZES;
                        break;
                }
            } else if (cursor == null) {
                position = 0;
                move = true;
            }
        }

        figure.setCursor(cursor);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (start == null || (!move && figure.cursor == null) || me.ctrl) {
            return;
        }

        int dx = 0, dy = 0, dw = 0, dh = 0;
        Rectangle rect = sBnds.getCopy();
        Point pos = me.getLocation();
        Dimension diff = pos.getDifference(start);

        if (move) {
            dx = diff.width;
            dy = diff.height;
        }
        // top
        if ((position & 1) == 1) {
            dy = diff.height;
            dy = rect.y + dy > rect.y + rect.height - minHeight ? rect.height - minHeight : dy;
            dh = -diff.height;
        }
        // left
        if ((position & 8) == 8) {
            dx = diff.width;
            // The shift is capped at rect.width - minWidth, so the right edge stays fixed at
            // minimum width. With width 300, minWidth 100 and a 250 drag, dx becomes 200 and the
            // width becomes 100.
            dx = rect.x + dx > rect.x + rect.width - minWidth ? rect.width - minWidth : dx;
            dw = -diff.width;
        }
        // right
        if ((position & 16) == 16) {
            dw = diff.width;
        }
        // bottom
        if ((position & 4) == 4) {
            dh = diff.height;
        }

        rect.x += dx;
        rect.y += dy;

        // Width never drops below minWidth. From 300 with a minimum of 100, dw cannot go below
        // -200.
        if (dw < minWidth - rect.width) {
            dw = minWidth - rect.width;
        }
        rect.width += dw;

        // The same floor applies to height with minHeight.
        if (dh < minHeight - rect.height) {
            dh = minHeight - rect.height;
        }
        rect.height += dh;

        // When nothing changed, the bounds update and relayout are skipped.
        if (dx != 0 || dy != 0 || dw != 0 || dh != 0) {
            if (!dontFit) {
                // fitIntoPane may adjust rect before it is applied. dontFit skips that step.
                figure.fitIntoPane(rect);
            }
            figure.setBounds(rect);
            if (figure instanceof ITrackedFigure) {
                ((ITrackedFigure) figure).mouseDragged(pos);
            }
            figure.invalidateTree();
            figure.revalidate();
        }
    }

}
