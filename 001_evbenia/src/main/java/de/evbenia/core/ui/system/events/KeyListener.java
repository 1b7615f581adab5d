package de.evbenia.core.ui.system.events;

/**
 * Listener for key presses; does nothing by default.
 *
 */
public class KeyListener {

  /**
   * Override to react to keys; the default ignores them.
   */
  public void keyPressed(final KeyEvent ke) {
  }
}
