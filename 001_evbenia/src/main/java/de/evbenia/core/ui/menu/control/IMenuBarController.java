package de.evbenia.core.ui.menu.control;

import de.evbenia.core.activities.Activity;

/**
 * Control interface for the {@link de.evbenia.core.ui.menu.view.MenuBarFigure}.
 * A specific implementation is used to obtain the actual menu elements shown in
 * the menubar.
 */
public interface IMenuBarController
{
  /**
   * Get the {@link de.evbenia.core.activities.Activity}s representing the menus
   * of this menubar.
   * @return list of {@link de.evbenia.core.activities.Activity}
   */
  public Activity[] getMenus();

}
