package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Listener that is told when the coordinate system of a reference Figure has
 * changed.
 *
 */
public interface IFigureMoveListener {

  /**
   * Called when the coordinate system of the given reference has changed.
   *
   * @param reference
   */
  public void coordinateSystemChanged(final Figure reference);
}
