package de.evbenia.core.ui.text;

import de.evbenia.core.fonts.Font;

/**
 * A Fragment represents a set of consecutive characters of one section which are placed on the same line.
 */
public class Fragment {

  /**
   * Creates a new Fragment object, set the variable section to the value passed as parameter section.
   * @param section Parameter section from the constructor call.
   */
  public Fragment(Section section) {
    this.section = section;
  }

  /**
   * The length of the fragment in characters.
   * @return The length of the fragment in characters.
   */
  int getLength() {
    // Null text counts as length zero, so offsets stay usable before extractOneLine has set the
    // text.
    return text != null ? text.length() : 0;
  }

  /**
   * Returns the offset which corresponds to the mouse click position within the fragment.
   * @return The offset of the cursor.
   */
  public int getCursorOffset() {
    double scale = section.para.text.getScale();
    Font font = section.getFont();
    // A negative mousePosition puts the cursor after the last character. Zero, or no font, gives
    // the fragment start. Otherwise the virtual x is multiplied by the scale before the font maps
    // it to a character index.
    int xOffset = mousePosition < 0 ? getLength() : mousePosition == 0 || font == null ? 0 : font.getScaledFont(scale)
        .getCharPosition(text, (int)Math.ceil(mousePosition * scale), false);
    return offset + xOffset;
  }

  /**
   * The last index within this fragment.
   * @return The offset plus the length of the fragment.
   */
  int getEndOffset() {
    return offset + getLength();
  }

  /**
   * Checks if the textpos lies within this fragment, i. e. it is between offset and getEndOffset().
   * Allows positions equal to getEndOffset().<br>
   * <br>
   * Example: txt = "hello"; offset = 3; length = 5; contains(7)=true; contains(20)=false;
   * @param textpos The position to check.
   * @return True, if the position lies within this fragment.
   */
  boolean contains(int textpos) {
    // Both ends are inclusive, so a position on a fragment boundary matches both adjoining
    // fragments of a section.
    return offset <= textpos && textpos <= getEndOffset();
  }

  /**
   * Outputs the string representation of the fragment.
   * @return The string representation of the fragment.
   */
  public String toString() {
    return "Frag:'" + text + "'";
  }

  final Section section;
  public int heightOffset;
  public String text;
  int offset;
  int mousePosition;
  public int width;
}
