/*
 * Renders one popup-menu entry and drives its look from mouse and focus events. The listener added
 * in the constructor routes press, enter and exit to the doHandle methods, which pick a show
 * method; each show method sets the text foreground and the cell background, then repaints the
 * owning pane. Each call makes two checks: whether the element is enabled, where only an Activity
 * can be disabled, and whether it is the table's current focus cell, which overrides the idle and
 * entered looks with the marked colors. Selecting an enabled entry flips a toggle Activity and
 * asks the pane to accept it. If accepted, an IActivity gets the current modifier keys and is run.
 */
package de.evbenia.core.ui.menu.view.templates;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.IActivity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.templates.DefaultListCellTemplate;

/**
 * Standard cell template for popup menus.
 * Applies colors and supports selection in menus.
 */
public class ActivityCellTemplate extends DefaultListCellTemplate<MenuElement> {
    
    /** Related menu pane. */
    protected final PopupListFigure pane;
    
    /**
     * Instantiates a new ActivityCellTemplate cell template.
     * @param pane menu pane
     */
    public ActivityCellTemplate ( final PopupListFigure pane ) {
        // The pane's list is the table this template draws into.
        super(pane.list, false);
        this.pane = pane;
        // Listeners are hooked only after pane is assigned, because the handlers reach pane
        // through the show methods; a subclass override also runs from here, before that
        // subclass's own fields are set.
        hookTemplateListeners();
    }

    @Override
    public void setCell( final TreeCell cell, final Rectangle bounds ) {
        super.setCell(cell, bounds);
        // Each time the template is bound to a cell, its colors are reset to match the new
        // element's enabled and focus state.
        showIdle();
    }
    
    @Override
    public Figure getRespondingFigure( final Point loc, final int eventType ) {
        // Presses are claimed by the template itself, so its own mousePressed listener fires
        // rather than a child figure's; other event types use the base lookup.
        if ( eventType == EventDispatcher.PRESSED ) 
            return this;
        return super.getRespondingFigure(loc, eventType);
    }
    
    @Override
    public boolean isFocusEnabled() {
        return false;
    }
    
    /**
     * Registers mouse listeners.
     */
    protected void hookTemplateListeners() {
        addMouseListener(new MouseListener() {
            public void mousePressed ( final MouseEvent me ) {
                doHandleMousePressed();
            }
            public void mouseEntered ( final MouseEvent me ) {
                // A button value of 1 on entry is treated as a drag from another entry, so the
                // cell shows the pressed look instead of the hover look.
                doHandleMouseEntered(me.button == 1);
            }
            public void mouseExited ( final MouseEvent me ) {
                doHandleMouseExit();
            }
        });
    }
    
    /**
     * Handle mouse pressed on activity-cells.
     */
    protected void doHandleMousePressed() {
        showPressed();
    }
    
    /**
     * Handle mouse entered on activity-cells.
     */
    protected void doHandleMouseEntered( final boolean withDrag ) {
        if ( withDrag )
            showPressed();
        else
            showEntered();
    }
    
    /**
     * Handle mouse exit on activity-cells
     */
    protected void doHandleMouseExit() {
        showIdle();
    }
    
    /**
     * Applies the selection and triggers run method of activity.
     */
    @Override
    protected boolean applySelection() {
        MenuElement selected = getElement();
        // Disabled activities ignore selection entirely, yet the method still reports true.
        if ( isEnabled(selected) ) {
            // Toggle activities flip their state before the pane decides, so the flip happens even
            // when the pane then rejects the selection.
            if ( selected instanceof Activity )
                if ( ((Activity)selected).toggle )
                    ((Activity)selected).toggleSelectionState();
            if ( pane.applySelection(selected) ) {
                if ( selected instanceof IActivity ) {
                    // The inherited shift, ctrl and alt states are copied into the element before
                    // run, so the activity can see which modifier keys were held.
                    selected.setState(shift, ctrl, alt);
                    ((IActivity)selected).run();
                }
            }
        }
        // Returns true in every case, whether the entry was enabled or not.
        return true;
    }
    
    /**
     * No colors to apply.
     */
    @Override
    protected void layoutColors() {}
    
    @Override
    public void focusGained() {
        showEntered();
    }
    @Override
    public void focusLost() {
        showIdle();
    }
    
    /**
     * Shows idle appearance.
     */
    public void showIdle() {
        MenuElement activity = getElement();
        // The focus check comes first, so the focused entry keeps the marked look even when it
        // falls idle.
        if ( isSelected(activity) )
            showSelected();
        else {
            // Disabled entries use the disabled foreground and enabled ones the default, both on
            // the default background.
            text.fgColor = isEnabled(activity) ? DFLT_FG : DISABLED_FG;
            bgColor = DFLT_BG;
            pane.repaint();
        }
    }
    
    /**
     * Shows selection appearance.
     */
    private void showSelected() {
        text.fgColor = MARKED_FG;
        bgColor = MARKED_BG;
        pane.repaint();
    }
    
    /**
     * Shows entered appearance.
     */
    protected void showEntered() {
        MenuElement activity = getElement();
        // Disabled entries that are not focused get no change on hover and keep whatever colors
        // they had.
        if ( isSelected(activity) )
            showSelected();
        else if ( isEnabled(activity) ) {
            text.fgColor = DFLT_FG;
            bgColor = ENTERED_BG;
            pane.repaint();
        }
    }
    
    /**
     * Shows pressed appearance.
     */
    protected void showPressed() {
        // The pressed look is skipped for disabled entries and while the table is scrolling, so a
        // scroll gesture that starts on an entry does not flash it.
        if ( isEnabled(getElement()) && !table.isScrolling() ) {
            text.fgColor = PRESSED_FG;
            bgColor = PRESSED_BG;
            pane.repaint();
        }
    }
    
    /**
     * Checks if activity is enabled.
     * @param activity to check
     * @return true if enabled, false otherwise.
     */
    private boolean isEnabled ( final MenuElement activity ) {
        // Only Activity instances can be disabled; any other MenuElement, and null, counts as
        // enabled.
        if ( activity instanceof Activity && !((Activity)activity).isEnabled() )
            return false;
        else
            return true;
    }
    
    /**
     * Checks if activity is selected.
     * @param activity to check
     * @return true if selected, false otherwise
     */
    private boolean isSelected( final MenuElement activity ) {
        // The focus cell's line data is unwrapped with getData and compared with equals; with no
        // focus cell or no line data, no entry is selected.
        TreeCell focus = table.selectionManager.getFocusCell();
        if ( focus != null && focus.line.data != null && 
                focus.line.data.getData().equals(activity) )
            return true;
        return false;
    }
    
}
