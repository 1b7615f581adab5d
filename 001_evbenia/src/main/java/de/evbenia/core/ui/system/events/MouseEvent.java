package de.evbenia.core.ui.system.events;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ui.Shell;

/**
 * Mouse event carrying a location relative to the target Figure as well as
 * the location on screen.
 * <p>
 * ATTENTION: The fields of this class are mutable; changing or reusing an
 * instance that is still in use elsewhere can lead to unexpected results.
 * </p>
 *
 */
public class MouseEvent extends InputEvent {
  public final Shell shell;   // Shell the event originates from
  public final Point loc;     // Relative to the target Figure
  public final Point aloc;    // Location on screen
  public int button;
  public Figure target;
  public boolean consumed;
  public Figure reference;

  /**
   * Wraps an AWT MouseEvent
   *
   * @param me
   * @param shell Container
   */
  public MouseEvent(final java.awt.event.MouseEvent me, final Shell shell) {
    super(me);
    this.shell = shell;
    if(me!=null) {
      loc = new Point(me.getPoint());
      aloc = new Point(me.getLocationOnScreen());
      int mask = me.getModifiersEx();
      button = me.getButton();
      // Without a reported button, button 1 is taken from the mask before button 3; button 2 is
      // never derived this way.
      if(button==java.awt.event.MouseEvent.NOBUTTON) { // derive button from the modifier mask
        if((mask & java.awt.event.MouseEvent.BUTTON1_DOWN_MASK)!=0)
          button = java.awt.event.MouseEvent.BUTTON1;
        else if((mask & java.awt.event.MouseEvent.BUTTON3_DOWN_MASK)!=0)
          button = java.awt.event.MouseEvent.BUTTON3;
      }
    }
    else {                      // no source event
      // Both locations start at 0,0 and all modifiers stay false.
      loc = new Point();
      aloc = new Point();
    }
  }

  /**
   * Creates a copy of the given event.
   *
   * @param ref
   */
  public MouseEvent(final MouseEvent ref) {
    // ref must not be null. New Points keep the copy's locations apart from ref's; consumed is not
    // copied, so the copy starts unconsumed.
    super(ref);
    shell = ref.shell;
    loc = new Point(ref.loc);
    aloc = new Point(ref.aloc);
    button = ref.button;
    target = ref.target;
    reference = ref.reference;
  }

  /**
   * Creates empty Event, just at 0,0 and poiting to no special Figure
   *
   */
  public MouseEvent() {
    super((InputEvent)null);
    shell = null;
    loc = new Point();
    aloc = new Point();
  }

  /**
   * Get coordinates relative to Figure
   */
  public Point getLocation() {
    // A copy, so callers cannot move the event's own location.
    return loc.getCopy();
  }

  /**
   * Get coordinates on screen
   */
  public Point getLocationOnScreen() {
    return aloc.getCopy();
  }

  /**
   * Makes this MouseEvent relative to the given Figure and sets it as target.
   *
   * @param target
   * @return this event
   */
  public MouseEvent makeRelative(final Figure target) {
    // Only loc is handed over for translation; aloc stays on screen.
    target.translateToRelative(loc);
    this.target = target; // Let listeners know to whom this event has been send
    return this;
  }

  /**
   * Mark, that this event is consumed by a listener
   */
  public void consume() {
    consumed = true;
  }

  /**
   * Report String for Editor/Parser
   *
   * @return
   */
  public String getPosition() {
    // Screen location, e.g. "120,45".
    return aloc.x + "," + aloc.y;
  }

  /**
   * Set the location from a String as given by getPosition()
   */
  public void setPosition(final String txt) {
    // Both loc and aloc get the same value; a missing or non-numeric part becomes 0, so "7" gives
    // 7,0.
    String[] parts = txt.split(",");
    int x = 0, y = 0;
    try {
      x = Integer.parseInt(parts[0]);
    } catch(NumberFormatException nfe) {
    }
    try {
      if(parts.length>1)
        y = Integer.parseInt(parts[1]);
    } catch(NumberFormatException nfe) {
    }
    loc.setLocation(x,y);
    aloc.setLocation(x,y);
  }

  @Override
  public String toString() {
    // type must be a valid index into EventDispatcher.eventNames.
    return EventDispatcher.eventNames[type] + "("+loc.x+','+loc.y+") to Figure: " + target;
  }
}
