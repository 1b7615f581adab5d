package de.evbenia.core.ui.system;

/**
 * enum to indicate command within the system event queue.
 *
 */
public enum ShellEvents {
  /**
   * Commands placed on the system event queue of a shell.
   */
  Paint,
  Activated,
  Deactivated,
  Closed,
  Deiconified
}
