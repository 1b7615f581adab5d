package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.RootPane;

/**
 * Class to represent an item managed by a {@link ViewTabPane}. Each item has a title, and a body
 * part and can represent an instance of {@link IViewArea} in the UI.
 */
public class ViewTab extends Figure implements IViewMoveTarget, IImageNames {

    /** event type to indicate that a view is closed */
    public static final EventType VIEW_CLOSED = new EventType();

    /**
     * Shared by all tabs and set lazily by init on the first layout or size query.
     */
    protected static Font activeFont, inactiveFont;

    protected CompositeImageFigure bg, primBg;
    protected SwitchableImageFigure closeImage;

    /** the corresponding view */
    public final IViewArea view;
    protected Label text;

    protected int rightMargin = 30;

    /** {@code true} if this is a temporary tab, {@code false} otherwise */
    public final boolean temp;

    /**
     * Constructs an instance.
     *
     * @param view corresponding view
     * @param temp {@code true} if this is a temporary tab, {@code false} otherwise
     */
    public ViewTab(IViewArea view, boolean temp) {
        this.view = view;
        this.temp = temp;
        // Only permanent tabs register with the view, so a temporary tab never replaces the view's
        // own tab.
        if (!temp) view.setTab(this);
        createContent();
        hookListeners();
    }

    /**
     * Returns the {@link ViewFrame} in which this tab is located.
     *
     * @return the {@link ViewFrame} in which this tab is located
     */
    public ViewFrame getFrame() {
        // A tab outside any pane gives null here.
        try {
            return getTabPane().getFrame();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Returns the {@link ViewTabPane} that supervises this tab.
     *
     * @return the {@link ViewTabPane} that supervises this tab
     */
    public ViewTabPane getTabPane() {
        // The parent must be a ViewTabPane or null; any other parent fails the cast.
        return (ViewTabPane)parent;
    }

    /**
     * Returns {@code true} if a specific ViewTab can be dropped here.
     *
     * @return  {@code true} if a specific ViewTab can be dropped here, {@code false} otherwise
     */
    @Override
    public boolean acceptsTab(ViewTab tab) {
        return true;
    }

    /**
     * Query method for the figures title.
     *
     * @return the figures title
     */
    public String getText() {
        return text.getText();
    }

    /**
     * This hook method allows to restrict the acceptance of specified {@link ViewTab} instances
     * in ViewFrames, e.g. for distributing them properly. The default implementation always
     * returns {@code true}.
     *
     * @return {@code true} if this viewTab will accept the given handler
     */
    public boolean acceptsHandler(ViewHandler viewPositioningHandler) {
        return true;
    }

    /**
     * Creates the real content of this view tab.
     */
    protected void createContent() {
        add(bg = new CompositeImageFigure());
        bg.setImages("activeTab_left", "activeTab_middle", "activeTab_right");
        add(primBg = new CompositeImageFigure());
        primBg.setImages("active_primary_tab_left", "active_primary_tab_middle", "active_primary_tab_right");
        add(text = new Label(view.getTitle()));
        add(closeImage = new SwitchableImageFigure("activeTab_close_normal", "activeTab_close_hover"));
    }

    /**
     * Layouts this figure.
     */
    @Override
    protected void layout() {
        init();
        Dimension size = bounds.getSize();
        // Active tabs raise the text to 8 px above the bottom and the close icon to y 2. Inactive
        // tabs use 6 px and y 4.
        if (isActive()) {
            text.setFont(activeFont);
            text.fgColor = VIEW_TAB_ACTIVE_TEXT_COLOR;

            Dimension tSize = text.getPreferredSize();
            // The text starts at x 10 and leaves rightMargin free. With the default 30, the label
            // is 40 px narrower than the tab.
            text.setBounds(10, size.height-8-tSize.height, size.getShrinked(10+rightMargin, 0));
            // The primary background is shown only for the active tab of the active window when
            // frames are split. Inactive tabs show no background.
            if (primBg!=null&&isActiveMultipleWindowTab()) {
                primBg.setVisible(true);
                primBg.setSize(size);
                bg.setVisible(false);
            } else {
                bg.setVisible(true);
                bg.setSize(size);
                if (primBg!=null) primBg.setVisible(false);
            }
            // The icon sits 30 px from the right edge, inside the default rightMargin.
            if (closeImage!=null) closeImage.setLocation(new Point(size.width-30, 2));
        } else {
            text.setFont(inactiveFont);
            text.fgColor = VIEW_TAB_INACTIVE_TEXT_COLOR;

            Dimension tSize = text.getPreferredSize();
            text.setBounds(10,size.height-6-tSize.height,size.getShrinked(10+rightMargin, 0));
            if (primBg!=null) primBg.setVisible(false);
            bg.setVisible(false);
            if (closeImage!=null) closeImage.setLocation(new Point(size.width-30, 4));
        }
    }

    /**
     * Initialisation of (static) data.
     */
    protected void init() {
        // Both fonts are set together, so testing one suffices.
        if (activeFont==null) {
            inactiveFont = FontManager.getDefaultFont();
            activeFont = FontManager.getDefaultBoldFont();
        }
    }

    /**
     * Returns the desired size for this figure.
     *
     * @param  wHint horizontal size hint
     * @param hHint vertical size hint
     * @return the desired size for this figure
     */
    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        init();
        // The font is set before measuring because active and inactive tabs use different fonts.
        text.setFont(isActive() ? activeFont : inactiveFont);
        Dimension size = text.getPreferredSize().getCopy();
        // The height is always 32, whatever the hints. A text 60 px wide gives 100 x 32 with the
        // default margin.
        size.width += 10+rightMargin;
        size.height = 32;
        return size;
    }

    /**
     * @return the minimal width for this figure
     */
    public int getMinWidth() {
        // 50 with the default rightMargin of 30.
        return 20+rightMargin;
    }

    /**
     * Registers {@link MouseListener} instances on the supervised figures.
     */
    protected void hookListeners() {
        addMouseListener(new MouseListener() {

            private Point loc;

            @Override
            public void mousePressed(MouseEvent me) {
                // The press location is kept so the delayed task can tell whether the cursor has
                // moved since.
                translateToAbsolute(loc = me.getLocation());
                ViewWindowsManager.getDefault().reset();
                setActive();
                me.consume();
                revalidate();

                ExecutionEngine.schedule(new Task() {

                    @Override
                    public void execute() {
                        // The explorer follows the tab only if, after the delay of 700, the cursor
                        // is still exactly at the press point. A press that turned into a drag
                        // leaves the selection alone.
                        if (EventDispatcher.getDefault().getCurrentCursorPosition().equals(loc))
                            WindowsManager.getDefault().mainWindow.explorerPane.select(view.getViewKey());
                    }

                }, 700);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                ViewWindowsManager.getDefault().handleViewTabRelease(ViewTab.this);
            }

            @Override
            public boolean mouseDoubleClicked(MouseEvent me) {
                // Without a window or explorer pane there is nothing to toggle; the click still
                // counts as handled.
                try {
                    getWindow().explorerPane.expander.expandCollapse();
                } catch (NullPointerException e) {

                }
                return true;
            }

            @Override
            public void mouseDragged(MouseEvent me) {
                Point pt = me.getLocation();
                ViewWindowsManager.getDefault().handleViewTabDrag(ViewTab.this,pt);
            }
        });

        if (closeImage!=null) closeImage.addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent me) {
                close();
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                closeImage.setActiveImage(1);
                // The one-pixel shift is undone on exit, so enter and exit must stay paired or the
                // icon drifts until the next layout.
                closeImage.setLocation(closeImage.bounds.getLocation().translate(-1, -1));
                closeImage.repaint();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                closeImage.setActiveImage(0);
                closeImage.setLocation(closeImage.bounds.getLocation().translate(1, 1));
                closeImage.repaint();
            }
        });
    }

    /**
     * To be called on title changes of the represented {@link IViewArea} instance.
     */
    public void titleChanged() {
        if (text!=null) text.setMsg(view.getTitle());
    }

    /**
     * Closes this tab and corresponding view.
     */
    public void close() {
        ExecutionEngine.execute(new Task() {

            @Override
            public void execute() {
                // The view can veto closing. Otherwise popups close first, then the view is told,
                // then VIEW_CLOSED goes out, and the tab is removed last.
                if (!view.canClose()) return;
                closeAllPopups();
                view.closed();
                Notifier.notify(VIEW_CLOSED, view);
                try {
                    // A tab no longer inside a frame has nothing to remove.
                    getFrame().removeTab(ViewTab.this);
                } catch (NullPointerException e) {

                }
            }
        });
    }

    /**
     * Returns {@code true} if this tab is the active one in its {@link ViewTabPane}.
     *
     * @return {@code true} if this tab is the active one in its {@link ViewTabPane}, {@code false} otherwise
     */
    public boolean isActive() {
        try {
            // A tab outside any pane is never active.
            if (getTabPane().getActiveTab()==this) return true;
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Returns {@code true} if this tab is the active one in its supervising window.
     *
     * @return  {@code true} if this tab is the active one in its supervising window, {@code false} otherwise
     */
    public boolean isActiveWindowTab() {
        try {
            // Any failure counts as not active, including a window that is not an IViewTabWindow.
            if (isActive()&&((IViewTabWindow)getWindow()).getViewHandler().getActiveFrame()==getFrame())
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Returns {@code true} if this tab is the active one in its supervising window,
     * there are multiples frames in this window and it is a primary tab.
     *
     * @return {@code true} if this tab is the active one in its supervising window, {@code false} otherwise
     */
    public boolean isActiveMultipleWindowTab() {
        // Temporary tabs never get the primary background. The window must also be the active one
        // and its active frame's block must be split.
        if (primBg!=null&&!temp&&isActiveWindowTab()&&WindowsManager.getDefault().activeWindow==getWindow()&&
                ((IViewTabWindow)getWindow()).getViewHandler().getActiveFrame().getBlock().hasMultiplesFrames())
            return true;
        return false;
    }

    /**
     * Sets this figure as the active one in its {@link ViewTabPane}.
     */
    public void setActive() {
        ViewTabPane pane = getTabPane();
        if (pane!=null) pane.setActiveTab(this, true);
    }

    /**
     * Closes all active popups that are view-dependent and owned by this figure.
     */
    public void closeAllPopups() {
        RootPane root = getRootPane();
        if (root!=null) {
            // Only showing, view-dependent popups among the root pane's children are closed.
            for (Figure fig : root.children)
                if (fig instanceof PopupFigure &&fig.isShowing()&&((PopupFigure)fig).isViewDependent) {
                    ((PopupFigure)fig).close();
                }
        }
    }
}
