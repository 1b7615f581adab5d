/*
 * Icon that adds a small arrow figure in the bottom-right corner of its image. A press on the
 * arrow opens the inherited context menu. A press elsewhere on an enabled icon responds as the
 * icon itself, and on release it closes any open pane and menu and runs the activity on an
 * ExecutionEngine task. The arrow is visible only while the activity is enabled. The base class's
 * hover-click and context-menu behavior are switched off, so only the arrow opens the submenu.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * An extension of {@link Icon} having a second clickable area of the same size where an arrow indicates there is an additional
 * submenu of the activity in question.
 */
public class IconWithArrow extends Icon {

    private ImageFigure arrowArea;


    /**
     * Creates a new arrow icon.
     */
    public IconWithArrow() {
        // hookListeners needs arrowArea to exist already, since arrowArea is created in
        // createContent.
        hookListeners();
    }

    @Override
    protected void createContent() {
        super.createContent();
        add(arrowArea = new ImageFigure("icon-arrow"));
        arrowArea.setCursor(Cursor.HAND);
        arrowArea.setVisible(false);
    }

    @Override
    protected void activityModified() {
        arrowArea.setVisible(activity.isEnabled());
    }

    @Override
    protected void layout() {

        super.layout();
        // Puts the arrow's bottom-right corner on the image's bottom-right corner; e.g. an image
        // bottom-right of (32,32) and a 10x10 arrow give location (22,22).
        Point loc = image.bounds.getBottomRight().translate(arrowArea.bounds.getSize().negate());
        arrowArea.setLocation(loc);
    }

    @Override
    public Figure getRespondingFigure(Point loc, int eventType) {

        if (!bounds.contains(loc)) return null;
        if (activity.isEnabled() && eventType == EventDispatcher.PRESSED) {

            // Child bounds are relative to this figure, so the point is shifted by the figure's
            // origin; with bounds.x 100, a loc.x of 125 becomes 25.
            Point pt = new Point(loc).translate(-bounds.x, -bounds.y);
            if (arrowArea.bounds.contains(pt)) return arrowArea;
            else return this;
        }

        return super.getRespondingFigure(loc, eventType);
    }

    @Override
    protected void openContextMenu() {
        //we don't want a context menu here
    }

    @Override
    protected void doHandleMouseReleased(boolean shift, boolean ctrl, boolean alt) {

        if (activity.isEnabled()) {

            if (getPane() != null) getPane().close();
            if (menu != null) menu.close();

            // Toggle activities keep their pressed look.
            if (!activity.toggle) showReleased();

            ExecutionEngine.execute(new Task() {
                @Override
                public void execute() {
                    activity.run();
                }
            });

        }

    }

    private void hookListeners() {

        arrowArea.addMouseListener(new MouseListener() {

            @Override
            public void mousePressed(MouseEvent me) {
                me.consume();

                if (activity.isEnabled()) {
                    // Calls the base implementation directly, because this class's own override is
                    // empty.
                    IconWithArrow.super.openContextMenu();
                }
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                showReleased();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                // Leaving the arrow to move into the icon itself keeps the highlight.
                if (me.reference != IconWithArrow.this) showIdle(me);
            }

            @Override
            public void mouseHover(MouseEvent me) {
                //make the hover click do a context menu for keyboard control
                mousePressed(me);
            }

        });
    }

    @Override
    protected void addMouseHoverListener() {
        //we don't need the default hover click behavior here!
    }

}
