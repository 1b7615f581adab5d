/*
 * Shows a menu entry that opens a nested context menu instead of running an activity. Hovering
 * over or pressing the entry opens the nested menu beside the cell, using one ContextMenu created
 * on first use and shared by every instance through a static field. Leaving the entry schedules a
 * check 700 ms later that closes the nested menu unless the cursor is then inside it. Selection
 * does nothing here, and the pressed look is replaced by the entered look. The context-menu
 * callbacks close the whole pane on a choice and clear the focus cell when the nested menu closes.
 */
package de.evbenia.core.ui.menu.view.templates;

import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.menu.view.ContextMenu;
import de.evbenia.core.ui.menu.view.IFigureWithContextMenu;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

/**
 * Sub-menu template to illustrate sub-menus in popup menus.
 */
public class SubMenuCellTemplate extends ActivityCellTemplate implements IFigureWithContextMenu {

    private final MenuElementContainer activitiesList;
    /**
     * Static, so one nested menu serves all sub-menu entries, and isContextMenuOpen checks that
     * shared instance rather than one per cell.
     */
    private static ContextMenu menu;
    
    /**
     * Constructs a SubmenuCellTemplate.
     * @param popup Menu pane to which this template is connected.
     * @param activity Related activity.
     */
    public SubMenuCellTemplate ( final PopupListFigure popup, 
            final MenuElementContainer activity ) {
        super(popup);
        activitiesList = activity;
    }
    
    @Override
    public Insets getContextMenuCellMargins() {
        return new Insets(5, 10, 4, 20);
    }
    
    private ContextMenu getContextMenu() {
        if ( menu == null )
            menu = new ContextMenu();
        return menu;
    }
    
    private void openContextMenu() {
        // Nothing opens for a null or empty container, or while the shared nested menu is already
        // showing, so repeated hover and press events do not reopen it.
        if ( activitiesList != null && !activitiesList.isEmpty()  && !isContextMenuOpen() ) {
            // The anchor is the cell's right edge shifted up by one cell height, then converted to
            // root coordinates; a cell at (0,40) sized 120x20 gives (120,20) before conversion.
            Point loc = bounds.getLocation().translate(bounds.width, -bounds.height);
            table.translateToRoot(loc);
            ContextMenu menu = getContextMenu();
            pane.registerSubMenu(menu);
            menu.refWidth = 1;
            menu.open(this, activitiesList, new Rectangle(loc, bounds.getSize()));
        }
    }
    
    private boolean isContextMenuOpen() {
        if ( menu != null && !menu.isHidden() )
            return true;
        return false;
    }
    
    public void contextMenuEntered() {
        showEntered();
    }
    
    public void contextMenuSelected() {
        // Choosing an item in the nested menu closes the whole popup pane.
        pane.close();
    }
    
    public void contextMenuClosed() {
        // The focus cell is cleared first so isSelected returns false, letting showIdle drop the
        // marked look when the nested menu closes.
        table.selectionManager.setFocusCell(null);
        showIdle();
    }
    
    @Override
    protected void hookTemplateListeners() {
        super.hookTemplateListeners();
        addMouseListener(new MouseListener() {
            @Override
            public void mouseHover(final MouseEvent me) {
                // Hovering opens the nested menu without a click.
                openContextMenu();
            }
        });
    }

    @Override
    protected void doHandleMousePressed() {
        // Pressing opens the nested menu and keeps the entered look instead of showing the pressed
        // look.
        showEntered();
        openContextMenu();
    }

    @Override
    protected void doHandleMouseEntered( final boolean withDrag ) {
        showEntered();
    }

    @Override
    protected void doHandleMouseExit() {
        // The delayed check is scheduled only when there is content that could have been shown.
        if ( activitiesList != null && !activitiesList.isEmpty() )
            ExecutionEngine.schedule(new Task() {
                public void execute() {
                    // After 700 ms the current cursor position is converted to the nested menu's
                    // coordinates. If the cursor lies outside that menu, the menu closes; if it
                    // lies inside, the entry gets its hover look back. Any NullPointerException in
                    // this check is caught and ignored.
                    try {
                        ContextMenu subMenu = getContextMenu();
                        Point pt = getRootPane().window.getEventHandler().getCurrentCursorPosition();
                        subMenu.translateToRelative(pt);
                        if ( !subMenu.bounds.contains(pt) )
                            subMenu.close();
                        else
                            showEntered();
                    } catch ( NullPointerException ex ) {}
                }
            }, 700L);
        // The idle look is applied at once; the scheduled task may restore the entered look later.
        super.doHandleMouseExit();
    }
    
    @Override
    protected boolean applySelection() {
        // Sub-menu entries are never run; returning true without the base logic skips both the
        // toggle and the pane's applySelection.
        return true;
    }
    
    @Override
    protected void showPressed() {
        showEntered();
    }
    
}
