package de.evbenia.core.ui.text;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.utils.ThreadsafeList;

/**
 * The paragraph contains a sequence of sections. If more than one sections are contained in the paragraph, then the
 * text may have different graphical appearance. This can be seen between the different sections while rendering.
 * Adjoining sections which have the same appearance information are treated as a single section, as the appearance can
 * always be seen as a diagram on a canvas.<br>
 * <br>
 * Examples are 'bold' or 'underlined' sections. Further appearance information is possible as well, it is just not
 * available in the current implementation, as most simple applications don't require that level of detail.
 */
public class Paragraph {

  /**
   * The text this paragraph belongs to.
   */
  public final Text text;

  /**
   * The sections of this paragraph.
   */
  public final ThreadsafeList<Section> sections = new ThreadsafeList<Section>() {};

  /**
   * The alignment of the paragraph. If it differs from the alignment of the text owning the paragraph, it may require
   * rendering for lines within this paragraph. This is an important information for the re-calculation of the layout of
   * all paragraphs.
   */
  private int alignment;

  /**
   * The bounds of the paragraph.
   */
  Rectangle bounds = new Rectangle();

  /**
   * The lines the sections are laid out into.
   */
  ThreadsafeList<LineBounds> lines = new ThreadsafeList<LineBounds>() {};

  /**
   * Creates an instance of paragraph.
   * @param text The text owning this paragraph.
   */
  public Paragraph(Text text) {
    this.text = text;
  }

  /**
   * The first attached section object to the paragraph.
   * @return The first attached section object to the paragraph or null if no section object is attached.
   */
  public Section getFirstSection() {
    return sections.getFirst();
  }

  public Section getLastSection() {
    return sections.getLast();
  }

  /**
   * Clears the sections.
   */
  public void clear() {
    sections.clear();
  }

  /**
   * Returns the paragraph element before the current one.
   * @return The previous paragraph relative to this paragraph.
   */
  public Paragraph getPrev() {
    return text.paragraphs.getPrev(this);
  }

  /**
   * Returns the paragraph after the current paragraph.
   * @return The next paragraph element relative to the instance ofthis paragraph element.
   */
  public Paragraph getNext() {
    return text.paragraphs.getNext(this);
  }

  /**
   * Uses the section's own paragraph. The first section makes the index -1, whose
   * IndexOutOfBoundsException turns into null.
   */
  public Section getPrev(Section s) {
    try {
      return s.para.sections.get(s.para.sections.indexOf(s) - 1);
    }
    catch (IndexOutOfBoundsException e) {
      return null;
    }
  }

  /**
   * The last section reads one past the end, which throws and turns into null.
   */
  public Section getNext(Section s) {
    try {
      return s.para.sections.get(s.para.sections.indexOf(s) + 1);
    }
    catch (IndexOutOfBoundsException e) {
      return null;
    }
  }

  /**
   * The result is the summed length of the sections before the target, plus the target's caretEnd.
   * Example: sections "ab" and "cde", target the second one with caretEnd 1, gives 3. A target not
   * in the list gives the total length.
   */
  public int getOffset(Section target) {
    int pos = 0;
    for (Section s : sections) {
      if (s == target) return pos + s.caretEnd;
      pos += s.getText().length();
    }
    return pos;
  }

  /**
   * A position on a section boundary goes to the end of the earlier section. Example: with "ab"
   * and "cde", pos 2 selects the first section at 2 and pos 3 selects the second at 1. A position
   * past the end changes nothing and returns null.
   */
  public Section setOffset(int pos) {
    for (Section s : sections) {
      if (pos <= s.getText().length()) {
        s.setSelection(pos, false);
        return s;
      }
      pos -= s.getText().length();
    }
    return null;
  }

  /**
   * Returns the horizontal aligment of this paragraph, which is equal to the text alignment if no local alignment is
   * set.
   * @return Returns the horizontal alignment of this paragraph, evtl. the one of the text if no special one is set.
   * @see Paragraph#getLocalHorizontalAlignment() to get the paragraph's original, perhaps unset alignment.
   */
  public int getHorizontalAligment() {
    // An unset alignment (0) reports 1.
    return alignment != 0 ? alignment : 1;
  }

  /**
   * Allows to set the horizontal text alignment.
   * @param value The new alignment.
   */
  public void setHorizontalAligment(int value) {
    // An unchanged value skips the relayout of all paragraphs.
    if (value == alignment) return;
    alignment = value;
    text.resizeParagraphs();
  }

  /**
   * This returns the local horizontal aligment of the paragraph, which may be unset (0).
   * @return Returns the horizontal aligment of this paragraph, evtl. zero.
   * @see Paragraph#getHorizontalAligment() to get the paragraph's horizontal aligment or the one of its text.
   */
  public int getLocalHorizontalAlignment() {
    return alignment;
  }

  /**
   * Lays out the sections for the given width and returns the resulting size.
   * @param wHint The available width.
   * @return The preferred size, or the empty size if no lines were laid out.
   */
  public Dimension getPreferredSize(int wHint) {
    layoutSections(wHint);
    int width = 0;
    int height = 0;
    if (!lines.isEmpty()) {
      for (LineBounds line : lines) {
        if (line == null) continue;
        width = Math.max(width, line.getWidth());
        height += line.height;
      }
      return new Dimension(width, height);
    }
    else {
      return Text.getEmptySize();
    }
  }

  /**
   * Lays out the sections within the text bounds and updates the bounds of this paragraph.
   */
  void resize() {
    Rectangle bnds = text.bounds.getShrinked(Text.TEXT_INSETS);
    layoutSections(bnds.width);
    int width = 0;
    int height = 0;
    for (LineBounds line : lines) {
      if (line == null) break;
      line.x = 0;
      // The width is capped to the available width and line.x is reset, so any alignment offset is
      // rebuilt here.
      width = Math.min(Math.max(width, line.getWidth()), bnds.width);
      height += line.height;
    }
    // An empty paragraph keeps a width of 2, the same width as the caret rectangle.
    if (width == 0) width = 2;
    bounds.setSize(width, height);
  }

  /**
   * Lines are rebuilt from scratch on every layout. Synchronization keeps two layouts of this
   * paragraph from mixing lines.
   */
  private synchronized void layoutSections(int width) {
    lines.clear();
    for (Section s : sections)
      layoutSection(s, width);
  }

  private void layoutSection(Section section, int width) {
    // A width of zero or less lays out nothing for the section.
    if (section == null || width <= 0) return;
    String txt = section.getText();
    // Password mode lays out one asterisk per character, so offsets and lengths still match the
    // real text.
    String segment = text.password ? createPWString(txt) : txt;
    int recommendedWidth = width;
    LineBounds current;
    // Continues on the last existing line, so consecutive sections flow on the same line.
    if (lines.isEmpty()) {
      current = new LineBounds();
      lines.add(current);
    }
    else {
      current = lines.get(lines.size() - 1);
    }
    int offset = 0;
    int nextStartPos = 0;
    int lineFeedPos = 0;
    Fragment frag = null;
    boolean tooSmall = false;
    do {
      if (frag == null || nextStartPos >= 0) frag = new Fragment(section);
      frag.offset = offset;
      // first eliminate any new line characters from the segment text. this would appear in single line text controls.
      lineFeedPos = findFirstDelimeter(segment);
      // Only the text before the first line break is offered, so a break always ends the fragment.
      nextStartPos = section.extractOneLine(frag, lineFeedPos == Integer.MAX_VALUE ? segment : segment.substring(0,
          lineFeedPos), recommendedWidth - current.getWidth());
      if (frag.text != null) {
        current.add(frag);
        if (nextStartPos == segment.length() || nextStartPos == 0) break;
      }
      else if (tooSmall) {
        frag.text = segment;
        frag.width = 0;
        current.add(frag);
        break;
      }
      // cr and lf jump behind one line break, otherwise the line delimeter is one character. Unfortunately there is a
      // slight chance that the \r\n is split and creates two empty lines.
      if (nextStartPos < segment.length() && segment.charAt(nextStartPos) == '\r') {
        nextStartPos++;
        if (nextStartPos < segment.length() && segment.charAt(nextStartPos) == '\n') nextStartPos++;
      }
      else if (nextStartPos < segment.length() && segment.charAt(nextStartPos) == '\n') {
        nextStartPos++;
      }
      segment = segment.substring(nextStartPos);
      // The offset also counts the skipped line-break characters, so fragment offsets keep
      // indexing the real section text.
      offset += nextStartPos;
      // Records a pass that made no progress. The next pass decides from it whether to give up.
      tooSmall = nextStartPos == 0;
      // A new line is opened only while text remains, so the last line stays open and the next
      // section continues on it.
      if (offset < txt.length()) {
        current = new LineBounds();
        lines.add(current);
      }
    }
    while (offset < txt.length());
  }

  /**
   * Returns the index of the first new line character (\n, \r) in the supplied text. Otherwise Integer.MAX_VALUE is
   * returned.
   * @param txt The text to search for new line characters.
   * @return The index of the new line character, or Integer.MAX_VALUE if there is none.
   */
  private int findFirstDelimeter(String txt) {
    // A CR LF pair yields the index of the CR, because it comes first.
    int macNL = txt.indexOf('\r');
    int unixNL = txt.indexOf('\n');
    if (macNL == -1) macNL = Integer.MAX_VALUE;
    if (unixNL == -1) unixNL = Integer.MAX_VALUE;
    return Math.min(macNL, unixNL);
  }

  /**
   * Paints all lines of this paragraph, including backgrounds and selections.
   * @param g The current graphics context.
   */
  void paintFigure(Graphics g) {
    g.translate(bounds.x, bounds.y);
    int y = 0;
    for (LineBounds line : lines) {
      if (line == null) break;
      int x = line.x;
      // Each row is painted one pixel shorter than the line, and y advances by the full line
      // height.
      int height = line.height - 1;
      for (Fragment frag : line.content.toArray()) {
        g.pushState();
        int width = frag.width;
        Rectangle bnds = new Rectangle(x, y, width, height);
        if (frag.section.bgColor != null) {
          g.setBackground(frag.section.bgColor);
          g.fillRectangle(bnds);
        }
        frag.section.paint(g, frag, bnds);
        // The selection is painted over the normal text, and only in edit mode.
        if (text.isInEditMode() && frag.section.isMarked()) frag.section.paintSelection(g, frag, bnds);
        g.popState();
        x += frag.width;
      }
      y += line.height;
    }
  }

  /**
   * Returns the area as a rectangle for the caret placement at the position in the section. Section and offset have to
   * fit together.
   * @param section The section containing the caret.
   * @param offset The caret offset within the section.
   * @return The caret rectangle.
   */
  Rectangle getCaretPlacement(Section section, int offset) {
    // The offset is clamped to the range 0 to section.end().
    if (offset < 0) offset = 0;
    if (offset > section.end()) offset = section.end();
    int y = 0;
    Rectangle caret = new Rectangle(0, 0, 2, 0);
    lineLoop: for (LineBounds line : lines) {
      if (line == null) break;
      caret.height = line.height - 1;
      int x = 0;
      for (Fragment frag : line.content) {
        // Skipped fragments still add their width to x. With inclusive bounds the first matching
        // fragment wins, so a boundary offset lands at the end of the earlier line.
        if (frag.section != section || frag.offset > offset || offset > frag.getEndOffset()) {
          x += frag.width;
          continue;
        }
        caret.x = section.getTextWidth(frag.text.substring(0, offset - frag.offset));
        caret.x += x + bounds.x;
        caret.y += y + bounds.y;
        break lineLoop;
      }
      y += line.height;
    }
    // Moves the caret one pixel left, but never below 0. With no matching fragment the caret stays
    // at 0,0 with the last line's height.
    if (caret.x > 0) caret.x--;
    return caret;
  }

  private String createPWString(String txt) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < txt.length(); i++) {
      sb.append('*');
    }
    return sb.toString();
  }

}
