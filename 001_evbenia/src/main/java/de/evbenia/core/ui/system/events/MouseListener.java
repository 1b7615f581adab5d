package de.evbenia.core.ui.system.events;

/**
 * Listener for mouse events; all methods do nothing by default.
 *
 */
public class MouseListener {

  /**
   * Mouse pointer entered the Figure
   *
   * @param me
   */
  public void mouseEntered(final MouseEvent me) {
  }

  /**
   * MouseMotion Event (without Mouse Button pressed)
   *
   * @param me
   */
  public void mouseMoved(final MouseEvent me) {
  }

  /**
   * Mouse pointer has been resting inside the Figure. This is good for tips.
   *
   * @param me
   */
  public void mouseHover(final MouseEvent me) {
  }

  /**
   * Triggered directly after mouse button has been pressed.
   *
   * @param me
   */
  public void mousePressed(final MouseEvent me) {
  }

  /**
   * Triggered on a double click.
   *
   * @param me
   */
  public boolean mouseDoubleClicked(final MouseEvent me) {
	  // Every method is empty, so subclasses override only the events they need; this one alone
	  // returns a value, false by default.
	  return false;
  }

  /**
   * Triggered after mouse button has been pressed, and is moved while still
   * pressed
   *
   * @param me
   */
  public void mouseDragged(final MouseEvent me) {
  }

  /**
   * Triggered when the mouse wheel is rotated
   *
   * @param mw
   */
  public void mouseWheelRotated(final MouseWheelEvent mw) {
  }

  /**
   * Triggered after mouse button has been released.
   *
   * @param me
   */
  public void mouseReleased(final MouseEvent me) {
  }

  /**
   * Triggered after the mouse pointer leaves the Figure.
   *
   * @param me
   */
  public void mouseExited(final MouseEvent me) {
  }
}
