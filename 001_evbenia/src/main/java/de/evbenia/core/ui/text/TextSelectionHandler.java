package de.evbenia.core.ui.text;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.Logger;

import java.util.List;

/**
 * This class handles the selection of sections, paragraphs or fragments in the Text widget.
 */
public class TextSelectionHandler {

    private final Text text;

    /** the fragment found by findTarget. */
    Fragment target;

    /** selection starting point. */
    Section startSection;

    /** end point of selection. */
    public Section current;

    int upDownPos;

    public TextSelectionHandler(final Text text) {
	this.text = text;
    }

    /**
     * Looks for the text fragment that contains the specified point and stores it in <var>target</var>. If there is no such fragment and
     * <var>exact</var> is true, target is null.
     * 
     * @param pt
     *            the point
     * @param exact
     *            indicates if exact calculation should be used or not
     */
    public void findTarget(final Point pt, final boolean exact) {
	// With no paragraphs, target keeps its previous value.
	if (text.paragraphs.isEmpty()) {
	    return;
	}
	if (exact) {
	    target = null;
	} else {
	    // Clamps y to 0 .. last paragraph bottom - 1, so points above or below the text hit the
	    // first or last line. This writes into the caller's Point.
	    if (pt.y < 0) {
		pt.y = 0;
	    } else {
		final int bottom = text.paragraphs.getLast().bounds.bottom() - 1;
		if (pt.y > bottom) {
		    pt.y = bottom;
		}
	    }
	}
	for (final Paragraph p : text.paragraphs) {
	    if (p == null) {
		continue;
	    }
	    if (pt.y >= p.bounds.y && p.bounds.bottom() >= pt.y) {
		int x = p.bounds.x;
		int y = p.bounds.y;
		for (final LineBounds line : p.lines) {
		    if (line == null) {
			continue;
		    }
		    if (y <= pt.y && pt.y <= y + line.height) {
			if (x <= pt.x) {
			    for (final Fragment frag : line.content) {
				if (frag == null) {
				    continue;
				}
				final int width = frag.width;
				// Fragment ranges are half-open, so x + width belongs to the next fragment.
				// mousePosition is the pixel distance into the fragment: x=40, width=30, pt.x=55
				// gives 15.
				if (x <= pt.x && pt.x < (x + width)) {
				    target = frag;
				    target.mousePosition = pt.x - x;
				    return;
				}
				x += width;
			    }
			}
			// Beside a matched line the nearest end fragment is used: the last one with
			// mousePosition -1, or the first with 0. Exact mode leaves target null instead.
			if (!exact) {
			    if (x <= pt.x) {
				target = line.content.getLast();
				if (target != null) {
				    target.mousePosition = -1;
				}
			    } else {
				target = line.content.getFirst();
				if (target != null) {
				    target.mousePosition = 0;
				}
			    }
			}
			// Stops at the first line covering y, even when no fragment was hit.
			return;
		    }
		    y += line.height;
		}
	    }
	}
    }

    public Section getFirstMarkedSection() {
	return text.isBefore(current, startSection) ? current : startSection;
    }

    /**
     * Stops selecting, removes all selections.
     * 
     * @param left
     *            cursor should be left of selected text if true, or right of selected text if false
     */
    public void clearSelection(final boolean left) {
	if (!text.isMarked()) {
	    return;
	}
	Section section = text.getFirstSection();
	Section newCurrent;
	if (startSection != null) {
	    if (left) {
		newCurrent = text.isBefore(current, startSection) ? current : startSection;
	    } else {
		newCurrent = text.isBefore(current, startSection) ? startSection : current;
	    }
	} else {
	    newCurrent = current;
	}
	while (section != null) {
	    if (section.isMarked()) {
		section.unmark(left);
	    }
	    section = text.getNext(section);
	}
	current = newCurrent;
	startSection = null;
	text.repaint();
    }

    /**
     * Removes old selection and selects to the given text position
     * 
     * @param s
     *            selection ends at this section
     */
    void changeSelection(final Section s) {
	// A null startSection means the anchor becomes current. When s lies on the other side of the
	// anchor, the old side is unselected up to the anchor before the new side is selected from it.
	if (text.isBefore(s, startSection)) {
	    // below start, go up
	    if (startSection == null) {
		startSection = current;
	    }
	    if (text.isBefore(current, startSection)) {
		// current selection below start, change
		if (text.isBefore(s, current)) {
		    // other direction
		    changeSelection(current, s, true);
		} else {
		    // same direction
		    changeSelection(current, s, false);
		}
	    } else {
		// clear below start, change up to target
		changeSelection(current, startSection, false);
		changeSelection(startSection, s, true);
	    }
	} else {
	    // above start, go down
	    if (startSection == null) {
		startSection = current;
	    }
	    if (text.isBefore(startSection, current)) {
		// current selection above start, change
		if (text.isBefore(current, s)) {
		    // other direction
		    changeSelection(current, s, true);
		} else {
		    // same direction
		    changeSelection(current, s, false);
		}
	    } else {
		// clear above start, change down to target
		changeSelection(current, startSection, false);
		changeSelection(startSection, s, true);
	    }
	}
    }

    /**
     * Selects or unselects the sections from s1 to s2.
     * 
     * @param s1
     *            first extreme of change interval
     * @param s2
     *            second extreme of change interval
     * @param select
     *            selection if true, unselection if false
     */
    private void changeSelection(Section s1, final Section s2, final boolean select) {
	// Walks from s1 towards s2 by getPrev or getNext, stopping at null when going forward. The
	// boundary section gets its selection flipped (!select), except when it is the anchor, whose
	// marking must stay.
	if (s1 == s2 || s1 == null || s2 == null) {
	    return;
	}
	if (text.isBefore(s2, s1)) {
	    if (select) {
		s1.setSelection(0, select);
	    } else {
		s1.unmark(true);
	    }
	    s1 = text.getPrev(s1);
	    while (s1 != s2) {
		if (select) {
		    s1.markAll(true);
		} else {
		    s1.unmark(true);
		}
		s1 = text.getPrev(s1);
	    }
	    if (s1 != startSection) {
		s1.setSelection(s1.end(), !select);
	    }
	} else {
	    if (select) {
		s1.setSelection(s1.end(), select);
	    } else {
		s1.unmark(false);
	    }
	    s1 = text.getNext(s1);
	    while (s1 != null && s1 != s2) {
		if (select) {
		    s1.markAll(false);
		} else {
		    s1.unmark(false);
		}
		s1 = text.getNext(s1);
	    }
	    if (s1 != null && s1 != startSection) {
		s1.setSelection(0, !select);
	    }
	}
    }

    /**
     * Selects or deselects the position <var>target</var>. After the method call, <var>current</var> is at <var>target</var>.
     * 
     * @param mark
     *            if true, start selection; if false, start unselection
     */
    void selectPosition(final boolean mark) {
	upDownPos = -1;
	if (target == null) {
	    return;
	}
	if (text.isMarked() && !mark) {
	    clearSelection(true);
	}
	if (mark) {
	    if (startSection == null) {
		startSection = current;
	    }
	    changeSelection(target.section);
	} else {
	    startSection = null;
	}
	current = target.section;
	current.setSelection(target.getCursorOffset(), mark);

	text.adaptOffset();
    }

    void selectWordAroundCursor() {
	if (target == null) {
	    return;
	}
	clearSelection(true);
	current = target.section;
	if (current == null || !current.isSectionFocused()) {
	    internalSelectWord(target.getCursorOffset());
	} else {
	    current.markAll(false);
	}
    }

    /**
     * Selects the word around the cursor unless text is already marked.
     */
    void selectWord() {
	if (text.isMarked()) {
	    return;
	}
	final int pos = current.caretEnd;
	internalSelectWord(pos);
    }

    /**
     * Selects the word around <var>pos</var>.
     * 
     * @param pos
     *            position to select word around
     */
    private void internalSelectWord(final int pos) {
	try {
	    current.selectWord(pos);
	} catch (final StringIndexOutOfBoundsException e) {
	    Logger.logInternalError(this, "Problem selecting word '" + text.getText() + "' at position " + pos, e);
	}
	Section section = current;
	// Extends the word across neighbouring sections of the same paragraph while no space sits at
	// the boundary. Going back moves startSection; going forward moves current.
	while (section != null && section.caret == 0) {
	    section = text.getPrev(section);
	    if (section == null || section.para != current.para || section.getText().charAt(section.end() - 1) == ' ') {
		break;
	    }
	    section.selectWord(section.end());
	    startSection = section;
	}
	section = current;
	while (section != null && section.caretEnd == section.end()) {
	    section = text.getNext(section);
	    if (section == null || section.para != current.para || section.getText().charAt(0) == ' ') {
		break;
	    }
	    section.selectWord(0);
	    if (startSection == null) {
		startSection = current;
	    }
	    current = section;
	}
	upDownPos = -1;
    }

    public void reverseSelection() {
	if (startSection != null && current != null) {
	    final Section temp = startSection;
	    startSection = current;
	    current = temp;
	}
	if (current != null) {
	    current.reverseSelection();
	}
	if (startSection != null) {
	    startSection.reverseSelection();
	}
    }

    public void selectAll() {
	Section s = text.getFirstSection();
	startSection = s;
	while (s != null) {
	    s.markAll(false);
	    final Section next = text.getNext(s);
	    if (next == null) {
		current = s;
	    }
	    s = next;
	}
    }

    /**
     * Returns the marked text range
     * 
     * @return array of the first and one-past-last marked character positions, counted from the start of the Text widget
     */
    public int[] getMarkedRange() {
	// Positions add up only the section text lengths before start and end. Ends that are never
	// reached stay 0.
	final int[] range = new int[2];
	Section start;
	Section end;
	if (startSection == null) {
	    start = current;
	    end = current;
	} else {
	    if (text.isBefore(startSection, current)) {
		start = startSection;
		end = current;
	    } else {
		start = current;
		end = startSection;
	    }
	}
	Section s = text.getFirstSection();
	int pos = 0;
	while (s != null) {
	    if (s == start) {
		range[0] = pos + s.getMarkerStart();
	    }
	    if (s == end) {
		range[1] = pos + s.getMarkerEnd();
		break;
	    }
	    pos += s.getText().length();
	    s = text.getNext(s);
	}
	return range;
    }

    /**
     * Sets the specified text range as marked.
     * 
     * @param range
     *            the first and one-past-last character position of the marked text in relation to the start of this Document
     */
    public void selectRange(final int[] range) {
	// Equal ends only place the caret. Reversed ends are swapped and a negative start becomes 0.
	// For example, with sections of lengths 5 and 4, {3,7} marks 3..5 in the first section and
	// 0..2 in the second.
	int start = range[0];
	int end = range[1];
	if (start == end) {
	    setOffset(start);
	    return;
	}
	if (start > end) {
	    final int temp = start;
	    start = end;
	    end = temp;
	}
	if (start < 0) {
	    start = 0;
	}
	startSection = null;
	Section s = text.getFirstSection();
	boolean started = false;
	int pos = start;
	while (s != null) {
	    if (pos < s.getText().length()) {
		s.caretEnd = pos;
		if (started) {
		    s.caret = 0;
		    current = s;
		    return;
		}
		s.caret = pos;
		started = true;
		pos = end;
		// An end equal to the section length stays in this section rather than moving on.
		if (pos <= s.getText().length()) {
		    current = s;
		    s.caretEnd = pos;
		    return;
		}
		s.caretEnd = s.end();
		startSection = s;
	    } else if (!started) {
		s.moveEnd(false);
	    } else {
		s.markAll(false);
	    }
	    // Rebases pos and end onto the next section. An end past all text leaves the last section
	    // as current.
	    pos -= s.getText().length();
	    end -= s.getText().length();
	    final Section n = text.getNext(s);
	    if (n == null) {
		current = s;
	    }
	    s = n;
	}
    }

    /**
     * Returns the current cursor placement.
     * 
     * @return the rectangle of one-pixel width describing the cursor placement
     */
    public Rectangle getCaretPlacement() {
	if (current != null) {
	    return current.getCaretPlacement(current.caretEnd);
	} else {
	    return null;
	}
    }

    /**
     * Returns the current cursor placement for proposal popup tip.
     * 
     * @return the rectangle of one-pixel width describing the cursor placement
     */
    public Rectangle getProposalCaretPlacement() {
	if (current != null) {
	    return current.getCaretPlacement(current.getProposalOffset());
	} else {
	    return null;
	}
    }

    /**
     * Returns the position of the cursor end position offset.
     * 
     * @return the offset
     */
    public int getOffset() {
	int pos = 0;
	if (current != null) {
	    boolean first = true;
	    for (final Paragraph p : text.paragraphs) {
		if (p == null) {
		    continue;
		}
		if (!first) {
		    // Adds one separator length between paragraphs and stops at the paragraph holding
		    // current. A current found in none gives 0.
		    pos += Text.CRLF.length();
		}
		pos += p.getOffset(current);
		if (p.sections.contains(current)) {
		    return pos;
		}
		first = false;
	    }
	    return 0;
	} else {
	    return 0;
	}
    }

    /**
     * Returns the position of the cursor start offset.
     * 
     * @return the offset
     */
    public int getStart() {
	int pos = 0;
	if (startSection != null) {
	    boolean first = true;
	    for (final Paragraph p : text.paragraphs) {
		if (p == null) {
		    continue;
		}
		if (!first) {
		    pos += Text.CRLF.length();
		}
		pos += p.getOffset(startSection);
		if (p.sections.contains(startSection)) {
		    return pos;
		}
		first = false;
	    }
	}
	return getOffset();
    }

    /**
     * Sets the cursor position
     * 
     * @param pos
     *            the cursor position
     */
    public void setOffset(int pos) {
	if (pos < 0) {
	    pos = 0;
	}
	clearSelection(true);
	startSection = null;
	boolean first = true;
	for (final Paragraph p : text.paragraphs) {
	    if (p == null) {
		continue;
	    }
	    if (!first) {
		pos -= Text.CRLF.length();
	    }
	    final Section s = p.setOffset(pos);
	    if (s != null) {
		current = s;
		return;
	    }
	    // Uses the same layout as getOffset. A position past the text puts the caret at the end of
	    // the last section.
	    pos -= p.getOffset(null);
	    first = false;
	}
	current = text.getLastSection();
	if (current != null) {
	    current.moveEnd(false);
	}
    }

    /**
     * Returns a section which contains the current selection.
     * 
     * @return current section.
     */
    Section getOrCreateCurrentSection() {
	final List<Paragraph> ps = text.paragraphs;
	Section s = current;
	if (s != null) {
	    for (final Paragraph p : ps) {
		for (final Section s2 : p.sections) {
		    if (s2 == s) {
			return s;
		    }
		}
	    }
	    // A current that is in no paragraph is dropped and replaced below.
	    System.out.println("current section is not in paragraphs");
	    s = null;
	}
	// Falls back to the last section of the last paragraph, creating a paragraph and section when
	// none exist.
	if (s == null) {
	    Paragraph p;
	    if (ps.isEmpty()) {
		p = text.newParagraph(null);
	    } else {
		p = ps.get(ps.size() - 1);
	    }
	    s = p.getLastSection();
	    if (s == null) {
		s = text.newSection(p);
		p.sections.add(s);
	    }
	    current = s;
	}
	return s;
    }

    // //////////////////////////////////////////////////////////// //
    // A R R O W L E F T / R I G H T
    // //////////////////////////////////////////////////////////// //

    public void arrowLeft(final boolean mark, final boolean word) {
	// With a mark and no shift, the arrow only collapses the selection, left to its start and
	// right to its end. The caret does not move further.
	if (text.isMarked() && !mark) {
	    clearSelection(true);
	} else {
	    if (word) {
		moveWordStart(mark);
		text.adaptOffset();
	    } else {
		moveLeft(mark);
	    }
	}
    }

    public void arrowRight(final boolean mark, final boolean word) {
	if (text.isMarked() && !mark) {
	    clearSelection(false);
	} else {
	    if (word) {
		moveWordEnd(mark);
		text.adaptOffset();
	    } else {
		moveRight(mark);
	    }
	}
    }

    private void moveLeft(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (!current.moveLeft(mark)) {
	    final Section s = text.getPrev(current);
	    if (s != null) {
		if (mark) {
		    changeSelection(s);
		} else {
		    current.caret = current.caretEnd;
		}
		// Crossing into the previous section lands at s.end() - 1, or at s.end() when
		// current.isFirstSection().
		s.setSelection(s.end() - (current.isFirstSection() ? 0 : 1), mark);
		current = s;
	    }
	}
	text.adaptOffset();
    }

    public void moveRight(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (!current.moveRight(mark)) {
	    final Section s = text.getNext(current);
	    if (s != null) {
		if (mark) {
		    if (startSection == null) {
			startSection = current;
		    }
		    changeSelection(s);
		} else {
		    current.caret = current.caretEnd;
		}
		s.setSelection(0 + (current.isLastSection() ? 0 : 1), mark);
		current = s;
	    }
	}
	text.adaptOffset();
    }

    void moveWordStart(final boolean mark) {
	int pos = current != null ? current.caretEnd : -1;
	while (current != null && !current.moveWordStart(mark)) {
	    if (current.isFirstSection()) {
		// At a first section, the search continues into the previous paragraph only when the caret
		// was at 0 and this is not the first paragraph.
		if (pos != 0 || text.paragraphs.getFirst() == current.para) {
		    break;
		}
	    }
	    moveLeft(mark);
	    current.moveRight(mark);
	    if (current.caretEnd == current.end() && current.isLastSection()) {
		break;
	    } else if (current.moveWordStart(mark)) {
		break;
	    } else if (current.isFirstSection()) {
		break;
	    }
	    pos = current.caretEnd;
	}
	text.adaptOffset();
    }

    void moveWordEnd(final boolean mark) {
	int pos = current != null ? current.caretEnd : -1;
	while (current != null && !current.moveWordEnd(mark)) {
	    if (current.isLastSection()) {
		if (pos != current.end() || text.paragraphs.getLast() == current.para) {
		    break;
		}
	    }
	    moveRight(mark);
	    current.moveLeft(mark);
	    if (current.caretEnd == 0 && current.isFirstSection()) {
		break;
	    } else if (current.moveWordEnd(mark)) {
		break;
	    } else if (current.isLastSection()) {
		break;
	    }
	    pos = current.caretEnd;
	}
	text.adaptOffset();
    }

    void moveLineStart(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (text.isMarked() && !mark) {
	    clearSelection(false);
	}
	Fragment frag = null;
	boolean active = false;

	// Scans the caret's line right to left from the caret fragment. Only the leftmost fragment
	// uses its own offset, so current ends in the section that starts the line.
	outer: for (final LineBounds line : current.para.lines) {
	    for (int i = line.content.size() - 1; i >= 0; i--) {
		frag = line.content.get(i);
		if (frag.section == current && frag.contains(current.caretEnd)) {
		    active = true;
		}
		if (active) {
		    current = frag.section;
		    if (i == 0) {
			current.setSelection(frag.offset, mark);
		    } else {
			current.movePos1(mark);
		    }
		}
	    }
	    if (active) {
		break outer;
	    }
	}
	text.adaptOffset();
    }

    void moveLineEnd(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (text.isMarked() && !mark) {
	    clearSelection(false);
	}
	Fragment frag = null;
	boolean active = false;
	outer: for (final LineBounds line : current.para.lines) {
	    for (int i = 0; i < line.content.size(); i++) {
		frag = line.content.get(i);
		if (frag.section == current && frag.contains(current.caretEnd)) {
		    active = true;
		}
		if (active) {
		    current = frag.section;
		    if (i == line.content.size() - 1) {
			current.setSelection(frag.offset + frag.getLength(), mark);
		    } else {
			current.moveEnd(mark);
		    }
		}
	    }
	    if (active) {
		break outer;
	    }
	}
	text.adaptOffset();
    }

    void movePos1(final boolean mark) {
	final Section s = text.getFirstSection();
	if (s == null) {
	    return;
	}
	if (mark) {
	    changeSelection(s);
	} else {
	    clearSelection(true);
	}
	s.setSelection(0, mark);
	current = s;
	text.adaptOffset();
    }

    void moveEnd(final boolean mark) {
	final Section s = text.getLastSection();
	if (s == null) {
	    return;
	}
	if (mark) {
	    changeSelection(s);
	} else {
	    clearSelection(false);
	}
	s.setSelection(s.end(), mark);
	current = s;
	text.adaptOffset();
    }

    void moveUp(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (text.isMarked() && !mark) {
	    clearSelection(text.isBefore(current, startSection));
	}
	final Rectangle rect = current.para.getCaretPlacement(current, current.caretEnd);
	final Point pt = rect.getLocation();
	// upDownPos is -1 when unset, so max() falls back to the caret's own x.
	pt.x = Math.max(upDownPos, pt.x);
	if (pt.y <= 0) {
	    return;
	}
	// One pixel above the caret's top reaches the previous line. Down uses the caret bottom + 1.
	pt.y--;
	findTarget(pt, true);
	// An exact miss, as on a shorter line, snaps to that line's nearest end.
	if (target == null) {
	    findTarget(pt, false);
	}
	selectPosition(mark);
	// Set after selectPosition, because selectPosition resets it to -1.
	if (upDownPos < 0) {
	    upDownPos = pt.x;
	}
	text.adaptOffset();
    }

    void moveDown(final boolean mark) {
	if (current == null) {
	    return;
	}
	if (text.isMarked() && !mark) {
	    clearSelection(text.isBefore(current, startSection));
	}
	final Rectangle rect = current.para.getCaretPlacement(current, current.caretEnd);
	final Point pt = rect.getLocation();
	pt.x = Math.max(upDownPos, pt.x);
	pt.y += rect.height + 1;
	findTarget(pt, true);
	if (target == null) {
	    final Paragraph p = text.paragraphs.getLast();
	    // Below the last paragraph the caret stays where it is.
	    if (pt.y >= p.bounds.bottom()) {
		return;
	    }
	    findTarget(pt, false);
	}
	selectPosition(mark);
	if (upDownPos < 0) {
	    upDownPos = pt.x;
	}
	text.adaptOffset();
    }

    /**
     * Returns true iff the cursor is at the start of a word in the Document.
     * 
     * @return true iff start of word
     */
    public boolean isAtWordStart() {
	// Only a space counts as a word separator.
	if (getOffset() == 0 || text.getText().charAt(getOffset() - 1) == ' ') {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns true iff the cursor is at the end of a word in the Document.
     * 
     * @return true iff end of word
     */
    public boolean isAtWordEnd() {
	if (getOffset() == text.getText().length() || text.getText().charAt(getOffset()) == ' ') {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Deletes the word left of the caret or the word beneath the caret or the selected text.
     * 
     * @param bs
     *            left of cursor if true, at cursor if false
     * @param mark
     *            selects the word around the cursor if true, uses the current selection if false
     */
    public void deleteWord(boolean bs, final boolean mark) {
	if (text.isMarked()) {
	    text.captureUndoRecord();
	    text.deleteSelection();
	} else {
	    if (mark) {
		// With mark, deletion always works on the word left of or around the caret.
		bs = true;
	    }
	    if (bs) {
		// Tested before the caret moves. At a word end, the spaces left of the word are deleted
		// too.
		final boolean deleteSpace = isAtWordEnd();
		if (mark) {
		    selectWord();
		} else {
		    moveWordStart(true);
		}
		if (deleteSpace) {
		    while (getOffset() != 0 && text.getText().charAt(getOffset() - 1) == ' ') {
			moveLeft(true);
		    }
		}
		// An undo record is taken only when something is marked.
		if (text.isMarked()) {
		    text.captureUndoRecord();
		}
		text.deleteSelection();
		int offset = getOffset();
		// remove spaces left at the start of the text or of a line
		while (offset == 0 || offset != text.getText().length()
			&& text.getText().charAt(offset - 1) == Text.CRLF.charAt(Text.CRLF.length() - 1)) {
		    if (offset < text.getText().length() && text.getText().charAt(offset) == ' ') {
			text.internalDeleteChar(false);
			continue;
		    }
		    break;
		}
	    } else {
		final boolean deleteSpace = isAtWordStart();
		moveWordEnd(true);
		if (deleteSpace) {
		    while (getOffset() != text.getText().length() && text.getText().charAt(getOffset()) == ' ') {
			moveRight(true);
		    }
		}
		if (text.isMarked()) {
		    text.captureUndoRecord();
		    text.deleteSelection();
		}
	    }
	}
	text.resizeParagraphs();
    }
}
