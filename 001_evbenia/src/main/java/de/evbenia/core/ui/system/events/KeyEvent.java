package de.evbenia.core.ui.system.events;

/**
 * Enhanced delivery for key related information
 *
 */
public class KeyEvent extends InputEvent {

  public char character;
  /**
   * Used by FocusManager for TAB and function keys.
   */
  public int code;    // key code, also for keys without a character such as arrows or F1

  public KeyEvent(final java.awt.event.KeyEvent ke, final char character, final int code) {
    super(ke);
    this.character = character;
    this.code = code;
  }

  /**
   * A null ref leaves character 0 and code 0.
   */
  public KeyEvent(final KeyEvent ref) {
    super(ref);
    if(ref != null) {
      this.character = ref.character;
      this.code = ref.code;
    }
  }

  @Override
  public String toString() {
    // Character 0 means no printable key, so the code is shown instead.
    return "KeyEvent: " + (ctrl? "CTRL " : "") + (alt? "ALT " : "") + (shift? "SHIFT " : "") + (character==0? (" code:" + code) : character);
  }
}
