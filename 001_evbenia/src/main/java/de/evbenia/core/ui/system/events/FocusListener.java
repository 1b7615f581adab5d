package de.evbenia.core.ui.system.events;

/**
 * Listener for focus changes; both methods do nothing by default.
 *
 */
public class FocusListener {
  /**
   * Override only what is needed; both defaults ignore the event.
   */
  public void focusGained(final FocusEvent fe) {}
  public void focusLost(final FocusEvent fe) {}
}
