package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Empty implementation of IFigureMoveListener.
 *
 */
public class FigureMoveListener implements IFigureMoveListener {
  /**
   * Adapter: override coordinateSystemChanged only where needed; the default ignores changes.
   */
  public FigureMoveListener() {}

  /**
   * Called when the coordinate system of the given reference has changed.
   *
   * @param reference
   */
  @Override
  public void coordinateSystemChanged(final Figure reference) {}
}
