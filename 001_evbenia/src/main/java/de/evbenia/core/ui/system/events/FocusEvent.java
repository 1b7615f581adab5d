package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Event sent when the focus moves from one Figure to another. It holds the
 * Figure that lost the focus and the Figure that gained it.
 *
 */
public class FocusEvent {
  /**
   * Either side may be null: loser without previous owner, gainer when clearing.
   */
  public Figure loser;
  public Figure gainer;

  public FocusEvent(final Figure loser, final Figure gainer) {
    this.loser = loser;
    this.gainer = gainer;
  }
}
