package de.evbenia.core.ui.menu.control;

import de.evbenia.core.activities.MenuElementContainer;

/**
 * Control interface for the {@link de.evbenia.core.ui.menu.view.IconBarFigure}.
 * A specific implementation is used to obtain the actual elements shown in the
 * iconbar.
 */
public interface IIconBarController
{
  /**
   * Get the menu elements contained in the iconbar.
   * @return elements held by the current iconbar
   */
  public MenuElementContainer[] getIconbars();
}
