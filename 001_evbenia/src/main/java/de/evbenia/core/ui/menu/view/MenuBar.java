/*
 * Lays out PulldownMenus left to right in a single row and rebuilds them from the activities
 * returned by an attached controller. refresh reuses existing menus by position, appends new ones
 * and disposes surplus ones, then revalidates. Layout and size calculation ignore children that
 * are not PulldownMenus.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.control.IMenuBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link MenuBar} is a simple container Figure for {@link PulldownMenu}s.
 */
public class MenuBar extends Figure {

    public static final int TOP_MARGIN = 1;
    public static final int SPACING = 3;


    /**
     * The controller displaying this MenuBar.
     */
    public IMenuBarController controller;


    /**
     * Adds the given PulldownMenu to the menu bar.
     */
    public void addMenu(PulldownMenu menu) {
        add(menu);
    }


    @Override
    public void dispose() {
        // Child menus are disposed before the figure itself.
        for (PulldownMenu menu : getMenus()) menu.dispose();
        super.dispose();
    }


    @Override
    protected void layout() {

        int x = SPACING;

        for (Figure child : children) {

            if (child instanceof PulldownMenu) {
                PulldownMenu menu = (PulldownMenu) child;
                Dimension pSize = menu.getPreferredSize();
                menu.setBounds(x, TOP_MARGIN, pSize);
                // Each menu starts after the previous one plus SPACING; widths of 50 and 60 place
                // the menus at x 3 and 56.
                x += pSize.width + SPACING;
            }

        }

    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {

        Dimension size = new Dimension(SPACING, 0);

        for (Figure child : children) {

            if (child instanceof PulldownMenu) {
                PulldownMenu menu = (PulldownMenu) child;
                Dimension pSize = menu.getPreferredSize();
                // Mirrors layout, so for widths 50 and 60 the width is 3 + 53 + 63 = 119; the
                // height is the tallest menu plus TOP_MARGIN.
                size.width += pSize.width + SPACING;
                size.height = Math.max(size.height, pSize.height);
            }

        }

        size.height += TOP_MARGIN;
        return size;

    }


    /**
     * Updates this menu bar with the activities provided by the menu bar controller being associated with this
     * figure.
     */
    public synchronized void refresh() {

        // Without a controller, the bar keeps its current menus.
        if (controller == null) return;

        List<PulldownMenu> menus = getMenus();
        Activity fMenus[] = controller.getMenus();

        int i = 0, size = fMenus.length;
        PulldownMenu menu = null;

        for (; i < size; i++) {

            // Existing menus are reused by index, so only their text and sub-activities change.
            if (i < menus.size()) {
                menu = menus.get(i);
            } else {
                menus.add(menu = new PulldownMenu());
                add(menu);
            }

            menu.setMsg(fMenus[i].getMsg());
            menu.refresh(fMenus[i].getSubActivities());

        }

        // Menus beyond the controller's count are disposed and removed; three existing menus with
        // two activities drop the third.
        while (i < menus.size()) {

            PulldownMenu pulldown = menus.get(i++);
            pulldown.dispose();
            remove(pulldown);

        }

        revalidate();
    }

    private List<PulldownMenu> getMenus() {

        List<PulldownMenu> menus = new ArrayList<>();

        for (Figure child : children) {

            if (child instanceof PulldownMenu) {
                menus.add((PulldownMenu) child);
            }

        }

        return menus;
    }


}
