/*
 * Turns an AWT input or focus event into plain fields: the event time, shift, ctrl and alt flags
 * read from the extended modifier mask, and a type index naming the event. The copy constructor
 * keeps time, type and the flags, and getKeys and setKeys convert the flags to text such as
 * "SHIFT|CTRL" and back.
 */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.system.EventDispatcher;

/**
 * Generalized InputEvent
 *
 */
public class InputEvent {

  /**
   * These values match the AWT extended modifier masks, with CMD equal to the meta mask.
   */
  public static final int SHIFT   = 64;
  public static final int ALT     = 512;
  public static final int CMD     = 256;
  public static final int CTRL    = 128;

  public static final int BUTTON1 = 1024;
  public static final int BUTTON2 = 2048;
  public static final int BUTTON3 = 4096;

  public long time;

  public boolean shift;
  public boolean ctrl;
  public boolean alt;

  public int type;     // index into EventDispatcher.eventNames

  public InputEvent(final java.awt.event.InputEvent event) {
    if(event != null) {
      time = event.getWhen();
      int mask = event.getModifiersEx();
      shift = (mask & SHIFT)==SHIFT;
      // A set meta bit also counts as ctrl, so both keys set the same flag.
      ctrl = (mask & CTRL)==CTRL || (mask & CMD)==CMD;
      alt = (mask & ALT)==ALT;
    }
  }

  public InputEvent(final java.awt.event.FocusEvent fe) {
    if(fe != null) {
      time = System.currentTimeMillis();
    }
  }

  public InputEvent(final InputEvent ref) {
    if(ref != null) {
      time = ref.time;
      type = ref.type;
      copyButtons(ref);
    }
  }

  /**
   * Returns true only if some flag changed; equal flags leave this event untouched and return
   * false.
   */
  public boolean copyButtons(final InputEvent o) {
    if(shift==o.shift && ctrl==o.ctrl && alt==o.alt)
      return false;
    shift = o.shift;
    ctrl = o.ctrl;
    alt = o.alt;
    return true;
  }

  public String getKeys() {
    StringBuilder sb = new StringBuilder();
    if(shift)
      sb.append("SHIFT");
    if(ctrl) {
      if(sb.length()!=0) sb.append("|");
      sb.append("CTRL");
    }
    if(alt) {
      if(sb.length()!=0) sb.append("|");
      sb.append("ALT");
    }
    return sb.toString();
  }

  /**
   * Matches substrings, so "CTRL|ALT" sets ctrl and alt and clears shift.
   */
  public void setKeys(final String txt) {
    shift = txt.contains("SHIFT");
    ctrl = txt.contains("CTRL");
    alt = txt.contains("ALT");
  }

  public String getTypeName() {
    return EventDispatcher.eventNames[type];
  }
}
