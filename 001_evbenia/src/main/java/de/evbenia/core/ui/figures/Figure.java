package de.evbenia.core.ui.figures;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.graphics.Translatable;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.frames.BaseFrame;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.menu.view.IActionMenu;
import de.evbenia.core.ui.menu.view.IconMenu;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.FocusManager;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.GraphicsPainter;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * Base element of the graphical tree.
 * <br><br>
 * A figure manages its bounds, its children and frames, and handles layout, painting and
 * event dispatching for its subtree.
 */
public class Figure {

    public MenuElementContainer menuEntries; //Elements of the context menu

    public IActionMenu contextMenu; //Real instance of the context menu

    protected Point contextMenuOpenPosition;

    public II18nMsg tooltip;

    // Listeners

    public final List<MouseListener> mouseListeners = new ThreadsafeList<MouseListener>(2) {};

    private final List<FocusListener> focusListeners = new ThreadsafeList<FocusListener>(2) {};

    private final List<KeyListener> keyListeners = new ThreadsafeList<KeyListener>(2) {};

    private final List<IFigureMoveListener> coordinateListeners = new ThreadsafeList<IFigureMoveListener>(2) {};

    // Rendering variables

    // parent figure, null if not attached
    public Figure parent;

    /**
     * All child figures in painting order.
     */
    public final ThreadsafeList<Figure> children = new ThreadsafeList<Figure>(2) {};

    public Object data;

    /** Rectangle relative to parent's bounds */
    public Rectangle bounds = new Rectangle();

    protected int borderWidth; /** if > 0 the extended bounds are expanded by this width */

    public Cursor cursor;

    /**
     * Guarded by the children monitor together with validating.
     */
    public boolean valid; /** true, if the figure has been validated since the last invalidation **/

    public boolean validating;

    public boolean opaque;

    public RGB bgColor;

    public boolean visible = true;

    public boolean focusTraversable;

    public boolean stretching;

    public boolean grabbing;

    public GridData layoutData;

    /**
     * Lists all frames that are inserted into this one.
     */
    protected final List<BaseFrame> frames = new ThreadsafeList<BaseFrame>(2) {};

    /**
     * Returns the EventDispatcher of the window owning the root pane.
     *
     * @return the EventDispatcher or <code>null</code> if not attached to a root pane
     */
    public EventDispatcher getEventHandler() {
        RootPane pane = getRootPane();
        return pane != null ? pane.window.getEventHandler() : null;
    }

    /**
     * Returns the GraphicsPainter of the window owning the root pane.
     *
     * @return the GraphicsPainter or <code>null</code> if not attached to a root pane
     */
    public GraphicsPainter getGraphicsPainter() {
        RootPane pane = getRootPane();
        return pane != null ? pane.window.getGraphicsPainter() : null;
    }

    /**
     * Get the resulting cursor for this frame by inspecting the inheritance path
     *
     * @return cursor
     */
    public Cursor getCursor() {
        // A figure without its own cursor inherits from its parent. At the top of the chain the
        // caught NullPointerException yields null.
        try {
            if (cursor == null)
                return parent.getCursor(); // recursion
        } catch (NullPointerException e) {
        }
        return cursor;
    }

    /**
     * Sets a cursor for this frame
     *
     * @param cursor
     *                the new cursor
     */
    public void setCursor(Cursor cursor) {
        if (this.cursor == cursor)
            return;
        this.cursor = cursor;
        EventDispatcher handler = getEventHandler();
        // Only an attached figure notifies the dispatcher, and only when the cursor actually
        // changed.
        if (handler != null)
            handler.cursorChanged(this);
    }

    /*
     * Refreshes the labels of all children recursively.
     */
    public void refreshLabels() {
        for (Figure child : children) {
            // A null entry ends the iteration. The same rule holds for all child, frame and
            // listener loops in this class.
            if (child == null)
                break;
            child.refreshLabels();
        }
    }

    public int indexOf(){
        // Returns -1 for a detached figure.
        try {
            return parent.children.indexOf(this);
        } catch (NullPointerException npe){
            return -1;
        }
    }

    public void add(Figure figure) {
        add(-1, figure);
    }

    /**
     * Add the specified figure to the interior of this figure at the given index.
     * If the index is -1 then the figure is appended to the interior.
     *
     * @param index
     *            if different than -1 this is the preferred insert position
     * @param figure
     *            the figure to be added
     */
    public void add(int index, Figure figure) {
        if (figure == null)
            return;
        // Valid indices are -1 (append) through size(). An index equal to size() also appends.
        if (index < -1 || index > children.size()) {
            StringBuilder b = new StringBuilder();
            b.append("Index ").append(index).append(" does not exist");
            throw new IndexOutOfBoundsException(b.toString());
        }

        // check for cycles
        for (Figure f = this; f != null; f = f.parent) {
            if (figure == f)
                throw new IllegalArgumentException("Figure being added introduces cycle");
        }

        // remove this frame if already added somewhere else
        try {
            // Detaches from the old parent, which revalidates and repaints it. A figure without a
            // parent throws the caught NullPointerException and stays as it is.
            figure.parent.remove(figure);
        } catch (NullPointerException e) {
        }

        if (index == -1 || index > children.size())
            children.add(figure);
        else
            children.add(index, figure);
        figure.parent = this;

        revalidate();
        // Runs after parent is set, because repaint finds the painter through the parent chain.
        // Before that, it would reach no painter and do nothing.
        figure.repaint();
    }

    // Adds a figure that already has a parent without revalidating
    public void addQuick(int index, Figure figure) {

        // A figure that already has a parent is inserted without touching its parent field or its
        // old parent's list, and without revalidation. This pairs with removeQuick, which leaves
        // parent set.
        if (figure.parent == null) {
            // not yet inserted into a frame sequence, so probably a new frame
            add(index, figure);
        } else if (!children.contains(figure)) {
            children.add(index, figure);
            figure.repaint();
        }
    }

    public void putOnTop(Figure figure) {
        // Moving to the end makes the figure paint last and hit-test first. For an existing child
        // this path neither revalidates nor repaints.
        if (children.remove(figure))
            children.add(figure);
        else
            add(-1, figure);
    }

    public void addFrame(BaseFrame frame) {
        frames.add(frame);
    }

    public void removeFrame(BaseFrame frame) {
        frames.remove(frame);
    }

    public void remove(Figure figure) {
        remove(figure, false);
    }

    /**
     * Remove the specified figure from this one's interior.
     * If the figure is not contained nothing happens.
     * Unless the removal is temporary a revalidation is requested.
     *
     * @param figure
     *            the figure to remove
     * @param temp
     *            <code>true</code> if the figure is only temporary removed
     */
    public void remove(Figure figure, boolean temp) {
        if (!children.remove(figure))
            return;
        // Captured and converted to absolute coordinates before parent is cleared, because
        // translateToAbsolute walks the parent chain.
        Rectangle oldBnds = getBoundsToPaint(figure);
        figure.translateToAbsolute(oldBnds);
        figure.parent = null;
        if (!temp)
            revalidate();
        // Erases the vacated area, in absolute coordinates, through this figure's painter.
        repaint(null, oldBnds);
    }

    /**
     * Calls remove for all currently contained frames.
     */
    public void removeAll() {
        if (children.isEmpty())
            return;

        // Each removal is marked temporary so the tree is revalidated only once afterwards.
        for (Figure fig : children) {
            if (fig == null)
                break;
            remove(fig, true); // temporary removed
        }
        revalidate(); /* revalidate once for all removals */
    }

    // Removes the figure without repainting or revalidating
    public void removeQuick(Figure figure) {

        children.remove(figure);
    }

    /**
     * Checks if the frame and all its parents are visible.
     *
     * @return the showing state
     */
    public boolean isShowing() {
        // A figure without a parent counts as not showing unless a subclass overrides this.
        try {
            if (visible && parent.isShowing())
                return true;
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Sets the visibility state.
     * A non-visible frame doesn't receive any events and isn't painted.
     *
     * @param vis
     *            the show state
     */
    public void setVisible(boolean vis) {
        if (visible == vis)
            return;
        // Erases with the current bounds before the state changes, then revalidates and repaints.
        erase();
        visible = vis;
        revalidateAndPaint();
    }

    /**
     * Invalidates this figure and calls invalidateTree() for all children.
     */
    public void invalidateTree() {
        invalidate();
        for (Figure fig : children) {
            if (fig == null)
                break;
            fig.invalidateTree();
        }
    }

    /**
     * Marks the frame as invalid.
     */
    public void invalidate() {
        valid = false;
    }

    /**
     * Invalidates this frame and all parents up to the topmost figure.
     * Finally a revalidation request is sent to the GraphicsPainter.
     */
    public void revalidate() {
        invalidate();
        try {
            // Only the topmost figure contacts the painter. Every figure on the way up is marked
            // invalid.
            if (parent == null) {
                GraphicsPainter handler = getGraphicsPainter();
                if (handler != null)
                    handler.invalidate();
            } else {
                parent.revalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    public void revalidateAndPaint() {
        revalidateAndPaintUpwards(this, getBoundsAsSeenByParent());
    }

    /**
     * rect stays in the originating figure's parent coordinates while the request climbs up. The
     * dirty region is registered for that figure.
     */
    private void revalidateAndPaintUpwards(Figure figure, Rectangle rect) {
        invalidate();
        try {
            if (parent == null) {
                GraphicsPainter handler = getGraphicsPainter();
                if (handler != null)
                    handler.addDirtyRegion(figure, rect, null);
            } else {
                parent.revalidateAndPaintUpwards(figure, rect);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Waits for a running validation, then invalidates and validates the whole subtree
     * and repaints this figure.
     */
    public void revalidateLocal() {

        // Waits until no validation is running. An interrupt is swallowed and the wait goes on.
        synchronized (children) {
            while (validating) {
                try {
                    children.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        invalidateTree();

        validate();

        repaint();
    }

    /**
     * Top-down layout traversal.
     */
    public void validate() {
        boolean owner = false;
        try{
            // valid and validating are read and written under the children monitor.
            // revalidateLocal waits on the same monitor.
            synchronized (children) {
                while (validating) {
                    try {
                        children.wait();
                    } catch (InterruptedException e) {
                    }
                }

                if (valid)
                    return;

                validating = true;
                owner = true;

                // Set before layout() so that an invalidate() during layout leaves the figure invalid
                // for the next pass. In that case the finally block wakes only one waiter.
                valid = true;
            }

            // validate this frame
            layout();

            // validate all children
            for (Figure fig : children) {
                if (fig == null)
                    break;
                fig.validate();
            }
        } finally {
            
        // notify waiting threads
            synchronized (children) {
                // Runs for the validating thread even if layout or a child throws, so waiting
                // threads are released.
                if (owner) {
                    validating = false;
                    if (valid)
                        children.notifyAll();
                    else
                        children.notify();
                }
            }
        }
    }

    /**
     * This method arranges all children in this frame. Does nothing by default.
     */
    protected void layout() {}

    /**
     * Return the preferred frame dimension without size hints.
     *
     * @return the preferred frame size
     */
    public final Dimension getPreferredSize() {

        return getPreferredSize(-1, -1);
    }

    /**
     * Returns the current size, limited by the given non-negative hints.
     *
     * @param wHint
     *            the proposed width (-1 means no hint)
     * @param hHint
     *            the proposed height (-1 means no hint)
     * @return the preferred frame size
     * @see #getPreferredSize()
     */
    public Dimension getPreferredSize(int wHint, int hHint) {

        Dimension size = bounds.getSize();

        // Example: current size 100x50 with hints (80, -1) gives 80x50. A hint of -1 leaves that
        // side unlimited.
        size.intersect(new Dimension(wHint >= 0 ? wHint : Integer.MAX_VALUE, hHint >= 0 ? hHint
                : Integer.MAX_VALUE));
        return size;
    }

    /**
     * Returns the preferred size, enlarged to at least the given hints.
     *
     * @param wHint
     *            the proposed width (-1 means no hint)
     * @param hHint
     *            the proposed height (-1 means no hint)
     * @return the preferred frame size
     */
    public Dimension getPreferredMinimalSize(int wHint, int hHint) {

        // Example: current size 100x50 with hints (120, 30) is first limited to 100x30, then
        // raised to 120x30. Hints of -1 never enlarge.
        Dimension size = getPreferredSize(wHint, hHint);
        size.width = Math.max(size.width, wHint);
        size.height = Math.max(size.height, hHint);
        return size;
    }

    /**
     * Returns the client area bounds without decoration (e.g. borders).
     *
     * @return the computed inset area
     */
    protected Rectangle getClientArea() {
        // Works on a copy in local coordinates, so the origin is always (0,0) before the insets
        // are removed.
        Rectangle rect = bounds.getCopy();
        rect.x = 0;
        rect.y = 0;
        rect.shrink(getInsets());
        return rect;
    }

    /**
     * Returns the computed decoration (frame) inset of this frame.
     *
     * @return the computed inset area
     */
    public Insets getInsets() {
        Insets insets = new Insets();
        // Insets of all frames are summed. A null entry ends the sum.
        for (BaseFrame frame : frames) {
            if (frame == null)
                break;
            insets.add(frame.getInsets());
        }
        return insets;
    }

    /**
     * Enables or disables painting at the GraphicsPainter.
     *
     * @param enable
     *            <code>true</code>, if painting should be enabled
     * @see GraphicsPainter
     */
    protected void enablePaint(boolean enable) {
        try {
            getGraphicsPainter().enablePaint(enable);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Marks the entire frame to be painted.
     */
    public void repaint() {

        repaint(getBoundsAsSeenByParent(), null);
    }

    /**
     * Marks the rectangle to be painted.
     *
     * @param rect
     *            the rectangle that needs to be repainted. Coordinate system is relative to parent.
     * @param erase
     *            the rectangle that has to be erased before repainting, in absolute coordinates.
     */
    protected final void repaint(Rectangle rect, Rectangle erase) {

        try {
            getGraphicsPainter().addDirtyRegion(this, rect, erase);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Erases this frame.
     */
    public void erase() {

        Figure parent = this.parent;
        if (parent != null) {
            Rectangle r = getBoundsAsSeenByParent();
            // An empty rectangle is passed on untranslated as the erase area.
            if (!r.isEmpty())
                translateToAbsolute(r);
            parent.repaint(null, r);
        }
    }

    /**
     * Paints this frame including the background, the contents and the foreground.
     *
     * @param g
     *            the graphics context
     * @see #paintBackground(Graphics)
     * @see #paintContent(Graphics)
     * @see #paintForeground(Graphics)
     */
    public void paint(Graphics g)
    {
        // The state pushed here is restored right after the background. That way a background
        // colour set for this figure does not reach the content or foreground.
        try {
            // save current graphics properties
            g.pushState();

            if (bgColor != null)
                g.setBackground(bgColor);

            paintBackground(g);

            g.restoreState();

            paintContent(g);

            paintForeground(g);
        } finally {
            // In finally so the graphics stack stays balanced even if a paint step throws.
            g.popState();
        }
    }

    /**
     * Paints above the content. Does nothing by default.
     *
     * @param g
     *            the painting graphic
     */
    protected void paintForeground(Graphics g) {}

    /**
     * Paints below the content; fills the bounds if opaque and a background color is set.
     *
     * @param g
     *            the painting graphic
     */
    protected void paintBackground(Graphics g) {
        if (opaque && bgColor != null)
            g.fillRectangle(bounds);
    }

    /**
     * Paints the visible frames and the visible children that intersect the clip.
     *
     * @param g
     *            the painting graphics
     * @see #paintForeground(Graphics)
     */
    protected void paintContent(Graphics g) {
        if (children.isEmpty() && frames.isEmpty())
            return;

        boolean insetPushed = false;
        try {
            // move to the children's coordinate system
            g.translate(getPaintLocation());
            // This state is in the children's coordinate system. Each child clip below is undone
            // by restoreState back to it.
            g.pushState();

            // paint all frames that belong to this figure
            if (!frames.isEmpty()) {
                Rectangle bnds = bounds.getCopy();
                bnds.x = 0;
                bnds.y = 0;

                // Frames are painted outermost first. Each one gets the area left inside the
                // insets of the frames before it.
                for (BaseFrame frame : frames) {
                    if (frame != null && frame.visible) {
                        frame.setBounds(bnds);
                        frame.paint(g);
                        // Example: bounds 200x100 with one frame of inset 5 on every side leaves
                        // (5,5,190,90) for the next frame and for the children.
                        bnds.shrink(frame.getInsets());
                    }
                }
                // continue inside the frame insets

                g.restoreState();
                // Children are laid out relative to the inner edge of all frame insets.
                g.translate(bnds.x, bnds.y);
                g.pushState();
                insetPushed = true;
            }

            // paint all children
            for (Figure child : children) {
                if (child != null && child.visible) {

                    Rectangle eBnds = getBoundsToPaint(child);
                    // Children outside the current clip are skipped. A painted child is clipped to
                    // its own paint bounds.
                    if (eBnds.intersects(g.getClip())) {
                        g.clipRect(eBnds);
                        child.paint(g);
                        g.restoreState();
                    }
                }
            }
        } finally {
            // restore graphics state
            if (insetPushed)
                g.popState();
            g.popState();
            g.restoreState();
        }
    }

    /**
     * Return children's paint location. May be overridden by subclasses.
     * This happens if subfigures are separately translated vs the default location.
     *
     * @return the paint location of it's contents
     */
    protected Point getPaintLocation() {

        return bounds.getLocation();
    }

    /**
     * Return children's bounds to paint.
     *
     * @param child
     *            the targeted child figure
     * @return the child's bounds as seen by this figure
     */
    protected Rectangle getBoundsToPaint(Figure child) {

        return child.getBoundsAsSeenByParent();
    }

    /**
     * Return the bounds of this figure relative to parent's coordinate system.
     *
     * @return bounds of this frame relative to parent frame
     */
    public Rectangle getBoundsAsSeenByParent() {

        return getExtendedBounds();
    }

    /**
     * Returns the root pane by asking the parent.
     *
     * @return the root pane or <code>null</code> if not attached
     */
    public RootPane getRootPane() {
        try {
            return parent.getRootPane();
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * Returns the workbench window of the root pane.
     *
     * @return the workbench window or <code>null</code>
     */
    public WorkbenchWindow getWindow() {
        RootPane root = getRootPane();
        return root != null ? root.window : null;
    }

    /**
     * move bnds so that it fits inside of the root pane.
     *
     * @param bnds
     *            the bnds to move
     * @return whether bnds was changed
     */
    public boolean fitIntoPane(Rectangle bnds) {
        RootPane pane = getRootPane();
        boolean changed = false;
        if (pane != null) {
            Rectangle pBnds = pane.bounds;
            if (!pBnds.getSize().contains(bnds.getSize()))
                pBnds = pBnds.getShrinked(0, (int) (pane.bounds.height * 0.02));

            return bnds.fitInto(pBnds);
        }
        return changed;
    }

    /**
     * Returns a copy of the bounds, expanded by the border width.
     *
     * @return the bounds, expanded by this figure's border width
     */
    public Rectangle getExtendedBounds() {

        // Example: bounds (10,10,50,20) with borderWidth 2 give (8,8,54,24).
        return borderWidth > 0 ? bounds.getExpanded(borderWidth, borderWidth) : bounds.getCopy();
    }

    /**
     * Sets the figure's location.
     *
     * @param p
     *            the new location; <code>null</code> equals top left
     */
    public void setLocation(Point p) {
        if (p == null)
            setLocation(0, 0);
        else
            setLocation(p.x, p.y);
    }

    /**
     * Sets the frame's location.
     *
     * @param x
     *            the horizontal location
     * @param y
     *            the vertical location
     */
    public void setLocation(int x, int y) {
        if (bounds.getLocation().equals(x, y))
            return;
        Rectangle r = bounds.getCopy();
        r.setLocation(x, y);
        setBounds(r);
    }

    /**
     * Sets the size of the frame.
     *
     * @param d
     *            the new size
     */
    public final void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

    /**
     * Sets the size of the frame.
     *
     * @param w
     *            the width
     * @param h
     *            the height
     */
    public void setSize(int w, int h) {
        if (bounds.width == w && bounds.height == h)
            return;
        Rectangle r = bounds.getCopy();
        r.setSize(w, h);
        setBounds(r);
    }

    /**
     * Returns current bounds assigned to the frame.
     *
     * @return the bounds
     */
    public Rectangle getBounds() {

        return bounds;
    }

    /**
     * Returns current scale factor.
     *
     * @return the parent's scale factor,
     *         <code>1.0 </code> without parent.
     */
    public double getScale() {
        // Without a parent or an overriding ancestor the scale is 1.0.
        return parent != null ? parent.getScale() : 1.0;
    }

    /**
     * Sets the bounds of the frame. All effects (validation, event firing) are canceled
     * if the old and the new values are identical
     *
     * @param rect
     *            the new bounds
     */
    public void setBounds(Rectangle rect) {

        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Sets the bounds of the frame. All effects (validation, event firing) are canceled
     * if the old and the new values are identical
     *
     * @param loc
     *            the new location.
     * @param size
     *            the new size
     * @see #setBounds(int, int, int, int)
     */
    public void setBounds(Point loc, Dimension size) {

        setBounds(loc.x, loc.y, size.width, size.height);
    }

    /**
     * Sets the bounds of the frame. All effects (validation, event firing) are canceled
     * if the old and the new values are identical
     *
     * @param x
     *            the new upper left corner x
     * @param y
     *            the new upper left corner y
     * @param size
     *            the new size
     * @see #setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, Dimension size) {

        setBounds(x, y, size.width, size.height);
    }

    /**
     * Sets the bounds of the frame. All effects (validation, event firing) are canceled if the old
     * values and the supposed values are pairwise identical.
     *
     * @param x
     *            the new upper-left horizontal coordinate
     * @param y
     *            the new upper-left vertical coordinate
     * @param width
     *            the new width
     * @param height
     *            the new height
     */
    public void setBounds(int x, int y, int width, int height) {
        // The old paint bounds are taken in absolute coordinates before moving, so the vacated
        // area can be erased. They are null for a detached figure.
        int ox = bounds.x;
        int oy = bounds.y;

        // check if the bounds has really changed
        boolean resize = width != bounds.width || height != bounds.height;
        boolean translate = x != ox || y != oy;
        if (!translate && !resize)
            return;// nothing to do

        // get the paint bounds
        Rectangle oldBnds = parent != null ? parent.getBoundsToPaint(this) : null;

        // convert to absolute coordinates
        translateToAbsolute(oldBnds);

        // translate to the new location
        if (translate) {
            int dx = x - ox;
            int dy = y - oy;
            primTranslate(dx, dy);
        }

        // set the new size
        bounds.width = width;
        bounds.height = height;

        // A pure move keeps the layout valid. Only a size change invalidates, and only this
        // figure, not its parents.
        if (resize)
            invalidate(); // needs re-validation
        // Fires on resize as well as on move.
        fireFigureMoved();

        // repaint relative to parent's coordinate system
        repaint(getBoundsAsSeenByParent(), oldBnds);
    }

    /**
     * Translate this frame's location relative to the parent's one.
     *
     * @param x
     *            the distance along the x axis
     * @param y
     *            the distance along the y axis
     */
    public final void translate(int x, int y) {
        // Erases the old area first. A translate neither repaints the new area nor invalidates.
        erase();
        primTranslate(x, y);
        fireFigureMoved();
    }

    /**
     * Translate this frame's location relative to the parent's one.
     *
     * @param dx
     *            the distance along the x axis
     * @param dy
     *            the distance along the y axis
     */
    private void primTranslate(int dx, int dy) {

        bounds.x += dx;
        bounds.y += dy;
    }

    /**
     * Fires the figure's moved event.
     */
    protected void fireFigureMoved() {
        for (IFigureMoveListener listener : coordinateListeners) {
            if (listener == null)
                break;
            listener.coordinateSystemChanged(this);
        }
    }

    /**
     * translate from the parent's coordinate system into this figure's one
     *
     * @param t
     *            the translatable object
     */
    public void translateFromParent(Translatable t) {

        t.performTranslate(-bounds.x, -bounds.y);
    }

    /**
     * translate point from local coordinate system to a parent frame
     *
     * @param t
     *            the translatable object
     */
    public void translateToParent(Translatable t) {

        t.performTranslate(bounds.x, bounds.y);
    }

    /**
     * Translate the given object from the parent's coordinate system to the absolute coordinate
     * system.
     *
     * @param t
     *            the translatable object (point, rectangle, other object)
     * @return the <code>t</code> argument
     */
    public final Translatable translateToAbsolute(Translatable t) {

        // t starts in this figure's parent coordinates, and every ancestor's offset is added,
        // including the topmost one. Example: parent at (10,5), grandparent at (3,3) with no
        // parent; point (1,1) becomes (14,9).
        try {
            parent.translateToParent(t);
            parent.translateToAbsolute(t);
        } catch (NullPointerException e) {
        }
        return t;
    }

    /**
     * Translate the coordinate system so that the point is given relative to this frame's parent.
     *
     * @param t
     *            the translatable object (point, rectangle, other object)
     */
    public final void translateToRelative(Translatable t) {

        // Inverse of translateToAbsolute. Ancestors are undone outermost first.
        try {
            parent.translateToRelative(t);
            parent.translateFromParent(t);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Translate the coordinate system so that the point is given relative to this figure's root
     * container.
     *
     * @param t
     *            the translatable object (point, rectangle, other object).
     */
    public void translateToRoot(Translatable t) {

        if (t == null || this instanceof RootPane)
            return;

        Figure prnt = parent;

        // The root pane's own offset is not applied, so the result is relative to the root pane. t
        // is expected in this figure's parent coordinates.
        while (prnt != null && !(prnt instanceof RootPane)) {
            prnt.translateToParent(t);
            prnt = prnt.parent;
        }

        // Reached only when no RootPane was found among the ancestors.
        if (prnt == null) {
            Figure root = getRootPane();
            Rectangle bnds = root != null ? root.bounds : new Rectangle();
            t.performTranslate(-bnds.x, -bnds.y);
        }
    }

    /**
     * Adds the given listener to the internal list. If already exists, nothing happens.
     *
     * @param listener
     *            the listener to add
     */
    public void addFigureMoveListener(IFigureMoveListener listener) {
        if (!coordinateListeners.contains(listener))
            coordinateListeners.add(listener);
    }

    /**
     * Removes the frame move listener from the internal list.
     *
     * @param listener the listener to remove
     * @see #addFigureMoveListener(IFigureMoveListener)
     */
    public void removeFigureMoveListener(IFigureMoveListener listener) {

        coordinateListeners.remove(listener);
    }

    /**
     * Adds the given listener to the internal list.<br>
     * If already exists, nothing happens.
     *
     * @param listener the listener to add
     */
    public void addFocusListener(FocusListener listener) {

        if (!focusListeners.contains(listener))
            focusListeners.add(listener);
    }

    /**
     * Removes the focus listener from the internal list.
     *
     * @param listener the listener to remove
     * @see #addFocusListener(FocusListener)
     */
    public void removeFocusListener(FocusListener listener) {

        focusListeners.remove(listener);
    }

    /**
     * Fires the focus gain event to every registered listener. This method should be overridden to
     * break the event propagation.
     *
     * @param fe the focus gain event
     */
    public void handleFocusGained(FocusEvent fe) {

        for (FocusListener listener : focusListeners) {
            if (listener == null)
                break;

            listener.focusGained(fe);
        }
    }

    /**
     * Fires the focus lost event to every registered listener.
     *
     * @param fe the focus lost event
     */
    public void handleFocusLost(FocusEvent fe) {

        for (FocusListener listener : focusListeners) {
            if (listener == null)
                break;

            listener.focusLost(fe);
        }
    }

    /**
     * Requests the focus from the FocusManager if focus is enabled.
     *
     * @see FocusManager
     * @see FocusEvent
     * @see FocusListener
     */
    public void requestFocus() {
        if (isFocusEnabled())
            FocusManager.getDefault().setFocus(this);
    }

    /**
     * Returns whether this figure accepts the focus.
     *
     * @return the capability
     */
    public boolean isFocusEnabled() {
        return true;
    }

    /**
     * Returns the figure that can be traversed using keyboard keys (e.g. TAB, SHIFT-TAB) or
     * <code>null</code> if no such figure
     * is available.
     *
     * @return the inner figure or <code>null</code>
     */
    public Figure getInnerTraverseTarget() {

        return null;
    }

    /**
     * Adds the given listener to the internal list.<br>
     * If already exists, nothing happens.
     *
     * @param listener the listener to add
     */
    public void addKeyListener(KeyListener listener) {

        if (!keyListeners.contains(listener))
            keyListeners.add(listener);
    }

    /**
     * Removes the key listener from the internal list.
     *
     * @param listener the listener to remove
     * @see #addKeyListener(KeyListener)
     */
    public void removeKeyListener(KeyListener listener) {

        keyListeners.remove(listener);
    }

    /**
     * Fires the key pressed event to every registered listener. This method should be overridden to
     * break the event propagation.
     *
     * @param ke the key pressed event
     */
    public void handleKeyPressed(KeyEvent ke) {

        for (KeyListener listener : keyListeners) {
            if (listener == null)
                break;

            listener.keyPressed(ke);
        }
    }

    /**
     * Adds the given listener to the internal list. If already exists, nothing happens.
     *
     * @param listener the listener to add
     */
    public void addMouseListener(MouseListener listener) {

        if (!mouseListeners.contains(listener))
            mouseListeners.add(listener);
    }

    /**
     * Removes the mouse listener from the internal list.
     *
     * @param listener the listener to remove
     * @see #addMouseListener(MouseListener)
     */
    public void removeMouseListener(MouseListener listener) {

        mouseListeners.remove(listener);
    }

    /**
     * Fires the mouse pressed event to every registered listener. This method should be overridden
     * to break the event propagation.
     *
     * @param me the mouse pressed event
     */
    public void handleMousePressed(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            // Once a listener consumes the event, the remaining listeners are skipped.
            if (me.consumed)
                continue;
            listener.mousePressed(me);
        }
    }

    /**
     * Fires the mouse enter event to every registered listener. This method should be overridden to
     * break the event propagation.
     *
     * @param me the mouse enter event
     */
    public void handleMouseEntered(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseEntered(me);
        }
    }

    /**
     * Fires the mouse move event to every registered listener. This method should be overridden to
     * break the event propagation.
     *
     * @param me the mouse move event
     */
    public void handleMouseMoved(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseMoved(me);
        }
    }

    /**
     * Fires the mouse dragged event to every registered listener. This method should be overridden
     * to break the event propagation.
     *
     * @param me the mouse dragged event
     */
    public void handleMouseDragged(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseDragged(me);
        }
    }

    /**
     * Fires the mouse wheel rotation event to every registered listener. This method should be
     * overridden to break the event propagation.
     *
     * @param me the mouse wheel rotation event
     */
    public void handleMouseWheelRotated(MouseWheelEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseWheelRotated(me);
        }
    }

    /**
     * Fires the mouse hover event to every registered listener and opens the tooltip, if any.
     *
     * @param me the mouse hover event
     */
    public void handleMouseHover(MouseEvent me) {
        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me != null && !me.consumed)
                listener.mouseHover(me);
        }
        // The tooltip opens only if no listener consumed the hover. A null event is tolerated.
        if (me != null && !me.consumed) {
            II18nMsg key = getToolTip(me);
            if (key != null)
                openToolTipMenu(key, me.getLocation(), this);
        }
    }

    /**
     * Fires the mouse double clicked event to every registered listener. This method should be
     * overridden to break the event propagation.
     *
     * @param me the mouse double clicked event
     */
    public void handleMouseDoubleClicked(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;

            // A listener returning false for a double click gets a press and a release instead.
            if (!listener.mouseDoubleClicked(me)) {
                // no handler.. try mouse down/ mouse up
                listener.mousePressed(me);
                listener.mouseReleased(me);
            }
        }
    }

    /**
     * Fires the mouse released event to every registered listener. This method should be overridden
     * to break the event propagation.
     *
     * @param me the mouse released event
     */
    public void handleMouseReleased(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseReleased(me);
        }
    }

    /**
     * Fires the mouse exit event to every registered listener. This method should be overridden to
     * break the event propagation.
     *
     * @param me the event to fire
     */
    public void handleMouseExited(MouseEvent me) {

        for (MouseListener listener : mouseListeners) {
            if (listener == null)
                break;

            if (me.consumed)
                continue;
            listener.mouseExited(me);
        }
    }

    /**
     * Returns the figure (deeply) that responds to the given event type at the given location.
     * Returning <code>null</code> indicates that no figure could be found.
     *
     * @param loc the location to return the figure
     * @param eventType the event type
     * @return the figure at that location
     */
    public Figure getRespondingFigure(Point loc, int eventType) {

        // The cast selects the Collection overload. Passing null there means nothing is ignored,
        // whereas the Figure overload would wrap null in a list.
        return getRespondingFigure(loc, eventType, (Collection<Figure>) null);
    }

    /**
     * Returns the figure (deeply) that responds to the given event type at the given location,
     * skipping the given figure among the children's results.
     * Returning <code>null</code> indicates that no figure could be found.
     *
     * @param loc the location to return the figure
     * @param eventType the event type
     * @param ignore the figure to ignore
     * @return the figure at that location
     */
    public Figure getRespondingFigure(Point loc, int eventType, Figure ignore){

        List<Figure> ignoredFigures = new ArrayList<>();

        // A null ignore becomes a one-element list holding null. Targets are never null, so this
        // behaves as if nothing were ignored.
        ignoredFigures.add(ignore);

        return getRespondingFigure(loc, eventType, ignoredFigures);
    }

    // Returns a responding child, or this figure if it handles the event type itself
    public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignore)
    {
        // Only the bounds check uses the adjusted point. Subclasses may shift it, for example for
        // scrolled content.
        Point pt = adjustRespondingFigureLocation(loc);

        if (!bounds.contains(pt))
            return null;

        // Passes loc, not pt. The child search translates from the parent's coordinate system
        // itself.
        Figure fig = getRespondingChildFigure(loc, eventType, ignore);

        // A child hit always wins. Otherwise this figure answers when the event type is 17, or
        // when it has any mouse listener. Type 9 needs a tooltip and type 1 needs context entries.
        // In every other case the result is null, so the caller keeps searching siblings further
        // down.
        return fig != null ? fig
                : (eventType == EventDispatcher.NO_MOUSEEVENT
                    || !mouseListeners.isEmpty()
                    || (eventType == EventDispatcher.HOVERED && hasToolTip())
                        || (eventType == EventDispatcher.PRESSED && hasContextEntries())
                            ? this : null);
    }

    /**
     * Adjusts the location before the bounds check. Returns the location unchanged by default.
     *
     * @param loc a position in the parent's coordinate system
     * @return the position to check against the bounds
     */
    protected Point adjustRespondingFigureLocation(Point loc) {

        return loc;
    }

    /**
     * Returns the uppermost responding child figure at the given location.
     *
     * @param loc a position in the parent's coordinate system
     * @return the uppermost responding figure at the specified location or <code>null</code>
     *            if no figure can be found at the specified position
     */
    protected Figure getRespondingChildFigure(Point loc, int eventType,
            Collection<Figure> ignore) {

        Point pt = new Point(loc);
        translateFromParent(pt);

        // Walks backwards because the last child is painted last and so lies on top. Hit testing
        // must find the uppermost figure first.
        ListIterator<Figure> it = children.rearwardsIterator();
        while (it.hasPrevious()) {
            Figure fig = it.previous();
            if (fig != null && fig.visible) {
                // The recursive call uses the overload without an ignore list. Ignored figures are
                // filtered only as targets returned at this level. When a child's result is
                // ignored, the search moves on to the next sibling rather than to that child's
                // other candidates.
                Figure target = fig.getRespondingFigure(pt, eventType);
                if (target != null && (ignore == null || !ignore.contains(target))) {
                    // Hands the iterator back to children before leaving the loop early. Keep this
                    // call on any new early exit from the iteration.
                    children.finished(it);
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Returns whether mouse listeners are enabled.
     *
     * @return always <code>true</code> by default
     */
    public boolean mouseListenersEnabled() {
        return true;
    }

    /**
     * Returns the tooltip message for the given event.
     *
     * @param me the mouse event requesting a tooltip
     * @return a tooltip for this frame
     */
    public II18nMsg getToolTip(MouseEvent me) {
        return tooltip;
    }

    /**
     * get tooltip capability. <code> return tooltip != null ? true : false; </code>
     *
     * @return tooltip capability.
     * */
    protected boolean hasToolTip() {
        if (tooltip != null)
            return true;
        else
            return false;
    }

    /**
     * Returns the drop target at the given position.
     *
     * @param pt
     *            the drop position
     * @param sourceCtx
     *            the context of the dragged source
     * @return this figure if it is an IDropTarget, otherwise <code>null</code>
     */
    public IDropTarget getDropTarget(Point pt, ActivityContext sourceCtx) {
        return (this instanceof IDropTarget ? (IDropTarget) this : null);
    }

    /**
     * Returns whether context menu entries are available.
     *
     * @return <code>true</code> if there are menu entries
     */
    public boolean hasContextEntries() {

        return menuEntries != null && !menuEntries.isEmpty() ? true : false;
    }

    /*
     * Opens the icon menu for button 3, otherwise closes an existing one.
     */
    public void handleIconMenuOpening(Point loc, int button) {

        if (button == 3)
            openIconMenu(loc, false);
        else if (contextMenu != null)
            contextMenu.close();
    }

    /**
     * check if the contextMenu isShowing,
     * query the dedicated entries
     * show only applicable entries
     * open contextMenu.
     *
     * @param pos the location in this figure's parent coordinate system
     */
    public void openIconMenu(Point pos, boolean hover) {
        if (contextMenu != null && contextMenu.isShowing())
            return;
        // Creates the menu if needed, so contextMenu is non-null from here on.
        aboutToShowIconMenu();
        contextMenu.refresh();

        if (contextMenu.hasActions()) {
            // Kept in this figure's parent coordinates. Only the copy below is converted to root
            // coordinates.
            contextMenuOpenPosition = pos;

            // convert to root coordinates
            Point loc = pos.getCopy();
            // Converts a copy so that the stored open position keeps its original coordinate
            // system.
            translateToRoot(loc);
            RootPane pane = getRootPane();
            if (pane != null)
                pane.add((Figure)contextMenu);

            contextMenu.open(loc, pos);
        }
    }

    /**
     * Opens the tooltip popup of the root pane for the given message
     * */
    public void openToolTipMenu(II18nMsg key, Point pos, Figure target) {
        RootPane root = getRootPane();
        if (key != null && root != null) {
            // Modifies the given point in place.
            translateToRoot(pos);
            pos.translate(-20,15);
            root.getOrCreateToolTipFigure().open(key, pos, target);
        }
    }

    /* ************************************************************************ */
    /* ******************************** MENU ********************************** */
    /* ************************************************************************ */
    /**
     * Called when the contextMenu hooked to this figure will be shown soon.
     */
    protected void aboutToShowIconMenu() {
        if (contextMenu == null)
            contextMenu = new IconMenu(this);
        contextMenu.setActions(menuEntries);
    }

    /**
     * Returns the tooltip popup of the root pane.
     *
     * @return the tooltip popup or <code>null</code> if not attached
     */
    public TooltipPopupFigure getToolTipFigure()
    {
        TooltipPopupFigure result = null;
        RootPane root = getRootPane();
        if (root != null)
            result = root.getToolTipFigure();
        return result;
    }

    /** Releases the context menu and removes all children. */
    public void dispose() {
        menuEntries = null;
        if (contextMenu != null)
            contextMenu.dispose();
        contextMenu = null;
        // Removes the children temporarily, then revalidates once.
        removeAll();
    }
}
