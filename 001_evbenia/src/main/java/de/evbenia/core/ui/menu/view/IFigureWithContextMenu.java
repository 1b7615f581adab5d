package de.evbenia.core.ui.menu.view;

import de.evbenia.core.graphics.Insets;

/**
 * Callback interface for figures using a context menu. With a context menu
 * assigned, a uset can perform actions in this figure using these hooks.
 */
public interface IFigureWithContextMenu
{
  /**Use this time in ms to keep a menu open.*/
  public final static long KEEP_MENU_OPEN_TIME = 700;

  /**Invoked when the mouse enters or hovers over the context menu.*/
  public void contextMenuEntered();
  /**Invoked when a context menu is closed*/
  public void contextMenuClosed();
  /**
   * Invoked when a menu item of the context menu gets activated. This does
   * not mean that an action is performed but that the context menu is no longer
   * visible due to the selection of a menu item.
   */
  public void contextMenuSelected();

  /**
   * Margins applied to every context menu cell, separators included. Returning null keeps each
   * template's own margins, as FigureWithContextMenu does.
   */
  public Insets getContextMenuCellMargins();
}
