package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Point;

/**
 * Interface for popup menus to access and control the visibility of the menu.
 */
public interface IActionMenu
{
  /**
   * If this action menu is showing, this operation will return true.
   * @return true if this menu is displayed
   */
  public boolean isShowing();

  /**
   * Set the actions.
   * @param elements the menu elements to show
   */
  public void setActions(MenuElementContainer elements);

  /**
   * Internal controls might need to recalculate the menu if the state changed.
   */
  public void refresh();
  /**
   * If this menu contains menu elements the return value if {@code true}. An
   * empty menu contains no elements.
   * @return {@code true} if a menu is specified
   */
  public boolean hasActions();

  /**
   * Display the menu at the specified location. The offset allows to provide
   * an additional vertical offset.
   * @param location location on screen
   * @param offset additional (vertical) offset
   */
  public void open(Point location, Point offset);
  /**Close this menu.*/
  public void close();

  /**
   * Disposes all internal resources. Should be invoked if removing this menu
   * or the control who owns it.
   */
  public void dispose();
}
