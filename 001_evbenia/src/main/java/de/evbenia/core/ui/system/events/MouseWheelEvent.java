/*
 * Mouse event that also holds a wheel click count given by the caller. The copy constructor keeps
 * that count together with the fields the base event copies.
 */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.system.ui.Shell;

/**
 * Class to collect clicks when mouse wheel rotated
 *
 */
public class MouseWheelEvent extends MouseEvent {
  public final int clicks;

  public MouseWheelEvent(final java.awt.event.MouseEvent me, final Shell shell, final int clicks) {
    super(me, shell);
    this.clicks = clicks;
  }

  public MouseWheelEvent(final MouseWheelEvent ref) {
    super(ref);
    this.clicks = ref.clicks;
  }

  @Override
  public String toString() {
    return "MouseWheelEvent("+loc.x+','+loc.y+") "+clicks+" clicks to Figure: " + target;
  }
}
