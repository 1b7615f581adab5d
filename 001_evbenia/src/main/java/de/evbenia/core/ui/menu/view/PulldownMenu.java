/*
 * Top-level menu title in a MenuBar, drawn as a label over a switchable background that changes
 * image and text color when active. All instances share a static set of their context menus.
 * Opening one menu hides the others, and a menu opens at once while any of them is showing.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a top-level menu displayed within {@link MenuBar}.
 */
public class PulldownMenu extends FigureWithContextMenu {

    public static final int HEIGHT = 24;
    private static final int TEXT_MARGIN = 6;


    private static final RGB normalFg = new RGB(0x33, 0x33, 0x33), activeFg = new RGB(0xFF, 0xFF, 0xFF);
    /**
     * Shared by every PulldownMenu; entries are added in getContextMenu and removed in dispose.
     */
    private static Set<ContextMenu> popups = new HashSet<>();
    private SwitchableImageFigure bg;
    private Label name;


    /**
     * Creates a new pulldown menu instance.
     */
    public PulldownMenu() {
        createContent();
    }

    private void createContent() {

        add(bg = new SwitchableImageFigure(new String[] {null, "pulldown_active"}));
        add(name = new Label());
        name.fgColor = normalFg;
    }

    @Override
    public Insets getContextMenuCellMargins() {
        return new Insets(5, 10, 4, 20);
    }

    @Override
    protected ContextMenu getContextMenu() {
        menu = super.getContextMenu();
        popups.add(menu);
        return menu;
    }

    @Override
    protected void openContextMenu() {

        // Hides every other registered popup, restarting the iteration whenever the set changes
        // while it is being traversed.
        for (; ; ) {
            try {
                for (PopupFigure popup : popups) if (popup != menu) popup.hide();
                break;
            } catch (ConcurrentModificationException e) {
            }
        }

        super.openContextMenu();
    }

    @Override
    protected boolean shallOpenImmediately(ContextMenu menu) {

        for (; ; ) {
            try {
                // Returns true as soon as any registered popup, including this menu's own, is
                // showing; a concurrent change restarts the check.
                for (PopupFigure popup : popups) if (popup.isShowing()) return true;
                return false;
            } catch (ConcurrentModificationException e) {
            }
        }
    }

    @Override
    public void dispose() {
        popups.remove(menu);
        super.dispose();
    }

    @Override
    public boolean isFocusEnabled() {
        return false;
    }

    @Override
    protected void layout() {

        Dimension size = getPreferredSize();
        setSize(size);
        bg.setSize(size);
        Dimension nSize = name.getPreferredSize();
        // Centers the label vertically within HEIGHT; a 14-pixel label gets y = (24 - 14) / 2 = 5.
        Point nLoc = new Point(TEXT_MARGIN, (HEIGHT - nSize.height) / 2);
        name.setBounds(nLoc, nSize);
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {

        Dimension nSize = name.getPreferredSize().getCopy();
        nSize.width += 2 * TEXT_MARGIN;
        // Width is the label plus TEXT_MARGIN on each side; height follows the background and
        // falls back to HEIGHT while the background still has zero height.
        nSize.height = bg.bounds.height;
        if (nSize.height == 0) nSize.height = HEIGHT;
        return nSize;
    }

    @Override
    protected void makeActive(boolean active) {

        // Index 1 selects the "pulldown_active" image, and index 0 selects the entry with no image
        // name.
        bg.setActiveImage(active ? 1 : 0);
        name.fgColor = active ? activeFg : normalFg;
        layout();

        repaint();
    }


    /**
     * Sets the message being displayed by this menu.
     */
    public void setMsg(II18nMsg msg) {
        name.setMsg(msg);
    }


}
