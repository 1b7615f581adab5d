package de.evbenia.core.ui.text;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * A section is a part of text within a paragraph with common formatting information. A section object exists for every
 * piece, that is formatted differently than the rest. A paragraph is made of consecutive sections.
 */
public class Section {

  /**
   * Creates a section belonging to the given paragraph.
   * @param para The paragraph containing this section.
   */
  public Section(Paragraph para) {
    this.para = para;
  }

  /**
   * Optional background color to be used when rendering the section.
   */
  public RGB bgColor;

  /**
   * Optional foreground color to be used when rendering the section.
   */
  public RGB fgColor;

  /**
   * The anchor of the selection; caretEnd is the moving end of the selection.
   */
  public int caret;
  public int caretEnd;

  /**
   * The paragraph containing this section element.
   */
  public Paragraph para;

  /**
   * Returns the foreground color assigned to this section.
   * @return The foreground color assigned to this section.
   */
  public RGB getFgColor() {
    return fgColor != null ? fgColor : para.text.getFgColor();
  }

  /**
   * Returns the font used to display this section when rendering or when sizes are calculated.
   * @return The font used to display this section when rendering or when sizes are calculated.
   */
  public Font getFont() {
    // Every section uses the default font, so layout never varies by section here.
    return FontManager.getDefaultFont();
  }

  /**
   * Returns true if this section has the exact same format as the one passed as a parameter.
   * @param other The section to compare with.
   * @return True, if both sections have the same format.
   */
  public boolean hasEqualFormat(Section other) {
    // Every pair of sections counts as equally formatted.
    return true;
  }

  /**
   * Copies the format from some other section.
   * @param other The section to copy the format from.
   */
  public void copyFormat(Section other) {
  }

  /**
   * Indicates that the caret is over this section.
   * @return True, if the caret is over this section, otherwise false.
   */
  public boolean isSectionFocused() {
    return false;
  }

  /**
   * Retuns the start index of a word at pos when advancing to the left.
   * @param pos The position to start from.
   * @param includeLeadingSpaces True, if spaces before the word are included.
   * @return The start index of the word.
   */
  protected int getWordStart(int pos, boolean includeLeadingSpaces) {
    // Example: "ab  cd" at pos 6 gives 4, or 2 when leading spaces are included. When the section
    // is the paragraph's last and pos is at its end, trailing spaces are skipped first. So "foo  "
    // at pos 5 gives 0.
    if (pos > txt.length()) pos = txt.length();
    boolean includeTrailingSpaces = pos == txt.length() && para.getNext(this) == null;
    if (includeTrailingSpaces) {
      while (pos > 0 && pos <= txt.length() && txt.charAt(pos - 1) == ' ') {
        pos--;
      }
    }
    // lastIndexOf returns -1 when there is no space, so the result is at least 0.
    pos = txt.substring(0, pos).lastIndexOf(" ") + 1;
    if (includeLeadingSpaces) {
      while (pos > 0 && pos <= txt.length() && txt.charAt(pos - 1) == ' ') {
        pos--;
      }
    }
    if (pos < 0) pos = 0;
    return pos;
  }

  /**
   * Retuns the end index of a word at pos when advancing to the right.
   * @param pos The position to start from.
   * @param includeTrailingSpaces True, if spaces after the word are included.
   * @return The end index of the word.
   */
  protected int getWordEnd(int pos, boolean includeTrailingSpaces) {
    // Example: "ab  cd" at pos 0 gives 2, or 4 when trailing spaces are included. At pos 0 of the
    // paragraph's first section, leading spaces are skipped first.
    if (pos < 0) pos = 0;
    boolean includeLeadingSpaces = pos == 0 && para.getPrev(this) == null;
    if (includeLeadingSpaces) {
      while (pos >= 0 && pos < txt.length() && txt.charAt(pos) == ' ') {
        pos++;
      }
    }
    pos = txt.indexOf(" ", pos);
    if (includeTrailingSpaces) {
      while (pos >= 0 && pos < txt.length() && txt.charAt(pos) == ' ') {
        pos++;
      }
    }
    // With no further space the word runs to the end of the text.
    if (pos < 0) pos = txt.length();
    return pos;
  }
  
  /**
   * The size of the text within the this element.
   * @return The size of the text within the this element.
   */
  public int end() {
    return txt.length();
  }

  /**
   * Removes the text right of the caret and returns this tail as a string. The selection end is limited to the caret.
   * @return The text contained by the section right of the caret.
   */
  public String removeRightText() {
    // The tail is cut at the anchor (caret), not at the moving end. setText then clamps both
    // carets to the new length.
    String result = txt.substring(caret);
    setText(txt.substring(0, caret));
    if (caretEnd > caret) caretEnd = caret;
    return result;
  }

  /**
   * Returns the moving end of the selection.
   * @return The end index of the marked area. Important to determine text cursor position to be considered for focusing
   * on mark, but can be also another information if required.
   */
  public int getOffset() {
    return caretEnd;
  }

  /**
   * The offset where the proposal popup should be opened. Typically for commands, this is the start of the last segment
   * p. ex.: "set [ABCD<..cursor..> while for possible controls this should be the start of the section containing the
   * control.
   * @return The end index of the marked area. Important to determine where to open a proposal popup.
   */
  public int getProposalOffset() {
    return getOffset();
  }

  /**
   * Text of the section.
   * @return Text of the section.
   */
  public String getText() {
    return txt;
  }

  public boolean isEmpty() {
    return txt.isEmpty();
  }


  /**
   * Text of a section.
   * @param s Sets the text for this section. The caretStart and caretEnd of a section are adjusted, if the new length
   * of the section is smaller than the old one.
   */
  public void setText(String s) {
    if (s == null) s = "";
    // Unchanged text leaves the carets untouched.
    if (s.equals(txt)) return;
    txt = s;
    if (caret > s.length()) caret = s.length();
    if (caretEnd > s.length()) caretEnd = s.length();
  }

  /**
   * Text of this section is changeable, per default.
   * @return True if the section allows a text change, otherwise False.
   */
  public boolean canChangeText() {
    return true;
  }

  /**
   * Inserts text at caret position.
   * @param input The text to insert.
   */
  public void insert(String input) {
    // Inserts at the anchor and ignores any selection. Both ends then sit after the inserted text.
    // Example: "abc" with caret 1, inserting "XY", gives "aXYbc" with caret 3.
    setText(txt.substring(0, caret) + input + txt.substring(caret));
    // setText runs first, so its clamping checks the carets against the new text before they move.
    caretEnd = (caret += input.length());
  }

  /**
   * Deletes a single character at caret position.
   * @param bs True, if the character before the caret is deleted (backspace), otherwise the one after it.
   */
  public void deleteChar(boolean bs) {
    // Backspace moves the caret back first, so the character to its left is removed. In both
    // branches the anchor stays put and caretEnd collapses onto it.
    if (caret > 0 && bs) {
      caret--;
      setText(txt.substring(0, caret) + txt.substring(caret + 1));
      caretEnd = caret;
    }
    else if (caret < txt.length() && !bs) {
      // Deleting the last character appends "" instead of reading past the end.
      setText(txt.substring(0, caret) + (caret < txt.length() - 1 ? txt.substring(caret + 1) : ""));
      caretEnd = caret;
    }
  }

  /**
   * Removes the currently selected text.
   */
  public void deleteSelection() {
    // A fully selected section is removed as a whole only if the text still has other sections,
    // and its paragraph goes too once it is empty. Otherwise only the selected characters are cut.
    if (getMarkerStart() == 0 && getMarkerEnd() == end() && para.text.getNumberOfSections() > 1) {
      para.sections.remove(this);
      if (para.sections.isEmpty()) para.text.paragraphs.remove(para); // remove the paragraph if empty.
    }
    else {
      setText(txt.substring(0, getMarkerStart()) + txt.substring(getMarkerEnd()));
      // getMarkerStart still returns the old start after setText, because the shortened text is
      // never shorter than that start.
      caret = getMarkerStart();
      caretEnd = caret;
    }
  }

  /**
   * Swaps the anchor and the moving end of the selection.
   */
  public void reverseSelection() {
    int temp = caretEnd;
    caretEnd = caret;
    caret = temp;
  }

  /**
   * Indicates whether there is a marked area or not.
   * @return True, if there is a text area marked or token selected, otherwise false.
   */
  public boolean isMarked() {
    return caret != caretEnd ? true : false;
  }

  /**
   * The section (text) is now marked from the beginning to the end-
   */
  public void mark() {
    caret = 0;
    caretEnd = txt.length();
  }

  /**
   * Indicates whether the selection reaches the end of the text within the section.
   * @return True, if there is a selection until the end of the text, otherwise false.
   */
  public boolean isEndMarked() {
    // The selection may run in either direction, so either end may sit at the section end.
    return isMarked() && (caret == end() || caretEnd == end()) ? true : false;
  }

  /**
   * Places the caret at the end of the text without a selection.
   */
  public void markEnd() {
    caret = caretEnd = txt.length();
  }

  /**
   * Returns the start of the marked text area.
   * @return The marked area's beginning.
   */
  public int getMarkerStart() {
    return Math.min(caret, caretEnd);
  }

  /**
   * Returns the end of the marked text area.
   * @return The marked area's end.
   */
  public int getMarkerEnd() {
    return Math.max(caret, caretEnd);
  }

  /**
   * Selects the word at the given position.
   * @param pos The cursor is placed at the next word boundary, normally the blank character.
   */
  public void selectWord(int pos) {
    caret = getWordStart(pos, false);
    caretEnd = getWordEnd(pos, false);
    para.text.repaint();
  }

  /**
   * Selects the whole text. If reverse == true, from the last character to the beginning.
   * @param reverse The cursor placed at the end of the line, otherwise it is placed at the beginning.
   */
  public void markAll(boolean reverse) {
    // Reverse puts the anchor at the end and the moving end at 0.
    caret = reverse ? end() : 0;
    caretEnd = reverse ? 0 : end();
    para.text.repaint();
  }

  /**
   * Stops the selection process of the text.
   * @param left True, if it should stop at the selection's left border.
   */
  public void unmark(boolean left) {
    // Collapses the selection onto one of its edges, whichever direction it was made in.
    if (left)
      caretEnd = caret = getMarkerStart();
    else
      caretEnd = caret = getMarkerEnd();
    para.text.repaint();
  }

  /**
   * Moves the caret to the beginning of the section.
   * @param mark True, if it should be marked before the cursor up to the beginning of the line and the borders should
   * not move.
   */
  public void movePos1(boolean mark) {
    caretEnd = 0;
    if (!mark) caret = caretEnd;
    para.text.repaint();
  }

  /**
   * Moves the caret to the end of the section.
   * @param mark True, if it should be marked after the cursor to the end of the line and the borders should not move.
   */
  public void moveEnd(boolean mark) {
    caretEnd = end();
    if (!mark) caret = caretEnd;
    para.text.repaint();
  }

  /**
   * Moves the caret to the start of the word on the left.
   * @param mark True, if it should adjust the caretEnd and the selection should be set.
   * @return True, if it has reached the word boundary on the left. False, if it has reached the line's beginning.
   */
  public boolean moveWordStart(boolean mark) {
    // When marking, spaces left of caretEnd are skipped first, so repeated calls extend over whole
    // words. Without marking, the spaces before the word are included. Returning false means the
    // section start was reached.
    while (mark && caretEnd > 0 && caretEnd < txt.length() && txt.charAt(caretEnd - 1) == ' ')
      caretEnd--;
    caretEnd = getWordStart(caretEnd, !mark);
    if (!mark) caret = caretEnd;
    para.text.repaint();
    if (caretEnd > 0) return true;
    return false;
  }

  /**
   * Moves the caret to the end of the word on the right.
   * @param mark True, if it should adjusted the caretEnd and the selection should be set. False, if it shouldn't.
   * @return True, if it has reached the word boundary on the right. False, if it has reached the line's end.
   */
  public boolean moveWordEnd(boolean mark) {
    // When marking, spaces right of caretEnd are skipped first. Returning false means the section
    // end was reached.
    while (mark && caretEnd > 0 && caretEnd < txt.length() && txt.charAt(caretEnd) == ' ')
      caretEnd++;
    caretEnd = getWordEnd(caretEnd, !mark);
    if (!mark) caret = caretEnd;
    para.text.repaint();
    if (caretEnd < end()) return true;
    return false;
  }

  /**
   * Moves the caret one character to the left.
   * @param mark True, if it should adjust the caretEnd and should be marked, otherwise false.
   * @return True, if the caret was moved, otherwise false.
   */
  public boolean moveLeft(boolean mark) {
    if (caretEnd > 0) {
      // Text.CRLF is skipped as one step, so the caret never lands inside it.
      int pos = txt.substring(0, caretEnd).endsWith(Text.CRLF) ? Text.CRLF.length() : 1;
      setSelection(caretEnd - pos, mark);
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Moves the caret one character to the right.
   * @param mark True, if it should adjust the caretEnd and should be marked, otherwise false.
   * @return True, if the caret was moved, otherwise false.
   */
  public boolean moveRight(boolean mark) {
    if (caretEnd < end()) {
      int pos = txt.substring(caretEnd).startsWith(Text.CRLF) ? Text.CRLF.length() : 1;
      setSelection(caretEnd + pos, mark);
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Sets the selection explicitly.
   * @param pos The new caret positions.
   * @param mark True, if the cursor marks and the caretEnd should be adjusted, otherwise false.
   */
  public void setSelection(int pos, boolean mark) {
    // Positions outside the text are ignored, and so is a section detached from a paragraph or
    // text, because repaint needs para.text.
    if (pos < 0 || pos > end() || para == null || para.text == null) return;
    caretEnd = pos;
    if (!mark) caret = caretEnd;
    para.text.repaint();
  }

  /**
   * Returns the index of this section within the paragraph.
   * @return The index of this section within the paragraph.
   */
  public int getIndex() {
    return para.sections.indexOf(this);
  }

  /**
   * Returns true, if this is the first section in the paragraph.
   * @return True, if this section is the first one.
   */
  public boolean isFirstSection() {
    return para.getFirstSection() == this ? true : false;
  }

  /**
   * Returns true, if this is the last section in the paragraph.
   * @return True, if this section is the last one.
   */
  public boolean isLastSection() {
    return para.getLastSection() == this ? true : false;
  }

  /**
   * Extracts the part of the text that fits into the remaining width of the current line and sets it to the fragment.
   * Only multiline texts are wrapped.
   * @param frag The fragment text will be set to this.
   * @param txt The text whose part will be returned.
   * @param remainingWidth The width still available on the current line.
   * @return The number of extracted characters or zero if impossible to extract lengthOfOneLine>maxLength.
   */
  int extractOneLine(Fragment frag, String txt, int remainingWidth) {
    // Only multiline text wraps. Otherwise the whole text is taken even when it is wider than the
    // space left. A remaining width of zero or less returns 0 with no fragment text, meaning
    // nothing fits.
    int totalWidth = getTextWidth(txt);
    if (para != null && para.text != null && para.text.multiline && totalWidth > remainingWidth) {
      return remainingWidth <= 0 ? 0 : getFittingText(frag, txt, remainingWidth, true);
    }
    else {
      frag.text = txt;
      frag.width = totalWidth;
      return txt.length();
    }
  }

  /**
   * Returns a fitting string of the size from remainingWidth to this frag.
   * @param frag The fragment to which the obtained part should be set.
   * @param text The text whose part will be returned.
   * @param remainingWidth The maximum width of the extracted text. If there is a space or tab inside the text, the
   * text is cut off there.
   * @param firstTime True, if this is the first call of the method, otherwise false.
   * @return The number of characters consumed, including the break characters left out of the fragment.
   */
  protected int getFittingText(Fragment frag, String text, int remainingWidth, boolean firstTime) {
    // The first pass cuts at the last space, or at the last tab if there is no space. It retries
    // on shorter prefixes until one fits. The whole run of break characters is consumed but left
    // out of the fragment. Example: with room for "one two", "one two  three" gives "one two" and
    // returns 9.
    int pos = text.lastIndexOf(" "); // check for a space
    if (pos < 0) {
      pos = text.lastIndexOf("\t"); // check for a tab
    }
    String txt = "";
    int width = 0;
    // This pass is for text with no usable break. Characters are dropped from the end until the
    // rest fits. pos follows the length of txt and ends at 0 if nothing fits.
    if (!firstTime) { // if it is called again, the string is cut off character-wise.
      txt = text;
      pos = txt.length();
      while (!txt.isEmpty() && (width = getTextWidth(txt)) > remainingWidth) {
        txt = txt.substring(0, pos-- - 1);
      }
    }
    if (pos > 0) {
      int end = pos; // the fragment ends before the run of break characters
      while (firstTime && end > 0 && text.charAt(end - 1) == text.charAt(pos)) end--;
      txt = text.substring(0, end);
      width = getTextWidth(txt);
      // The prefix is still too wide, so the search moves to an earlier break.
      if (width > remainingWidth) return getFittingText(frag, txt, remainingWidth, true);
      if (firstTime) pos++; // consume the space or tab
    }
    else if (firstTime) {
      return getFittingText(frag, text, remainingWidth, false);
    }
    // An empty result leaves frag.text null, which layoutSection treats as nothing fitted.
    if (!txt.isEmpty()) {
      frag.text = txt;
      frag.width = width;
    }
    return Math.max(pos, 0);
  }

  /**
   * Returns the width of a string text.
   * @param text The text whose width will be calculated.
   * @return Returns the width of the text in a virtual scale.
   */
  public int getTextWidth(String text) {
    double scale = para.text.getScale();
    // The width is measured with the scaled font, then divided by the scale and rounded up so it
    // is never undercounted. Example: scale 2 and a scaled width of 21 give 11.
    return (int)Math.ceil(getFont().getScaledFont(scale).getTextWidth(text) / scale);
  }

  /**
   * Returns the height of a line, containing this section.
   * @return The height of a line that contains this section.
   */
  public int getLineHeight() {
    return getFont().getLineHeight();
  }

  /**
   * Returns the height of the baseline of a line that contains this section.
   * @return The height of the baseline from the top of the section element.
   */
  public int getBaseline() {
    return getFont().getBaseline();
  }

  /**
   * Paints an underline for the section; does nothing by default.
   * @param g The current graphics context.
   * @param bnds The bounds of the painted fragment.
   */
  public void paintUnderline(Graphics g, Rectangle bnds) {
  }

  /**
   * Returns the area as a rectangle for the caret placement at the position in the section. Section and offset have to
   * fit together.
   * @param offset The sections offset.
   * @return The position of the caret.
   */
  public Rectangle getCaretPlacement(int offset) {
    return para != null ? para.getCaretPlacement(this, offset) : null;
  }

  /**
   * Outputs the section's content to the current graphics environment.
   * @param g The current graphics context.
   * @param frag The fragment to be drawn at graphics context.
   * @param bnds The boundaries are set as a rectangle.
   */
  public void paint(Graphics g, Fragment frag, Rectangle bnds) {
    g.setForeground(getFgColor());
    g.setFont(getFont());
    g.drawText(frag.text, bnds.x, bnds.y + frag.heightOffset);
    paintUnderline(g, bnds);
  }

  /**
   * Paints the selected part of the fragment inverted.
   * @param g The current graphics context.
   * @param frag The fragment to be drawn at graphics context.
   * @param bnds The bounds of the fragment.
   */
  public void paintSelection(Graphics g, Fragment frag, Rectangle bnds) {
    g.setBackground(RGB.BLACK);
    g.setForeground(RGB.WHITE);
    int start = getMarkerStart();
    int end = getMarkerEnd();
    // Marker positions count from the start of the section, like frag.offset. A selection entirely
    // outside the fragment paints nothing, and a partial one is clipped to the fragment's edges.
    if (start > frag.getEndOffset() || end < frag.offset) return;
    int startWidth = 0;
    if (frag.contains(start)) {
      startWidth = getTextWidth(frag.text.substring(0, start - frag.offset));
    }
    else {
      start = frag.offset;
    }
    int endWidth;
    if (frag.contains(end)) {
      endWidth = getTextWidth(frag.text.substring(0, end - frag.offset));
    }
    else {
      endWidth = frag.width;
      end = frag.getEndOffset();
    }
    String txt = frag.text.substring(start - frag.offset, end - frag.offset);
    Point p1 = new Point(bnds.x + startWidth, bnds.y);
    Point p2 = new Point(bnds.x + endWidth, bnds.bottom());
    Rectangle rect = new Rectangle(p1, p2);
    g.fillRectangle(rect);
    // Only the text is shifted down by the baseline offset, as in paint. The filled rectangle
    // spans the full row.
    p1.y += frag.heightOffset;
    g.drawText(txt, p1);
  }

  /**
   * The output format is set as a string.
   * @return The assigned text as a string.
   */
  public String toString() {
    return txt;
  }

  private String txt = "";
}
