package de.evbenia.core.ui.text;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.Clipboard;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class Text extends Figure {
	/**
	 * Default font color used for deflt text elements.
	 */
	private final static RGB DFLT_FG_COLOR = new RGB(150, 150, 150);
	private final static RGB CARET_COLOR = new RGB(0, 0, 0);

	/**
	 * Inner space offset around the textual content.
	 */
	public final static Insets TEXT_INSETS = new Insets(1, 3, 1, 4);
	
	private final static int CURSOR_OFFSET = 3;
	
	/**
	 * Visible width of the caret box.<p>
	 * Value: {@value}
	 */
	public final static int CARET_WIDTH = 2;

	/**
	 * Default line separator as defined by System.getProperty("line.separator").
	 */
	public final static String CRLF = System.getProperty("line.separator");

	private static Dimension EMPTY_SIZE;
	/**
	 * Static, so at most one Text is active across all instances.
	 */
	private static Text activeText; // the currently active text (only one a time)
	private static Text focusElement; // the component currently in focus (may be activated explicitly)

	/**
	 * Defines the blinking time for the caret in ms.<p>
	 * Value: {@value}
	 */
	private static final int CARET_DELAY = 500;

	private static boolean showCaret = true;
	private static Thread blinker; // the blinker representing focusElement


	public static final EventType ACTIVE_TEXT_CHANGED = new EventType();
	public final TextSelectionHandler selHandler;

	protected final ThreadsafeList<Paragraph> paragraphs = new ThreadsafeList<Paragraph>() { };
	public final List<EditListener> editListeners = new ArrayList<EditListener>(4);
	private Set<IResizeListener> resizeListeners;
 
	public RGB fgColor;							// color, if deflt == false
	public final boolean multiline;	// set false for single line input elements
	public boolean password;				// show input as passwords
	public boolean deflt;						// current text == default text 
	public boolean readOnly; 				// set true if entering mode is forbidden
	protected int offset; 					// horizontal offset/shift (single line mode)
	
	private boolean editApplied; 		// true if key/focus event applied edits
	public boolean applyIfOneLine; 	// true: apply edit on RETURN if one line
	public boolean applyOnFocusLost = true;

	/**
	 * Constructor allowing to define a std text component.
	 */
	public Text(Object text, boolean multiline) {
		this.multiline = multiline;
		this.selHandler = new TextSelectionHandler(this);

		// the event handler binds itself to this text element
		new TextEventHandler(this);

		// Blank or whitespace-only text leaves the element without content, and getEmptySize is
		// then used for its size.
		if (text != null && !text.toString().trim().isEmpty())
			setText(text);
	}

	/**
	 * Sets the text for the existing text element.<br>
	 * If null is passed, then an empty text element will be set. Any previous text will be cleared.
	 * 
	 * @param txt the text to set
	 */
	public void setText(Object txt) {
		String text = txt == null ? "" : txt.toString();
		// Identical non-empty text is not rebuilt; only the caret moves to the end, and only if
		// nothing is marked. An empty string always clears the content.
		if (text.length() > 0 && getText().equals(text)) {
			if (!isMarked())
				selHandler.moveEnd(false);
			return;
		}
		// The first paragraph is kept but emptied, and the other paragraphs are dropped.
		if (!paragraphs.isEmpty()) {
			paragraphs.setSize(1);
			Paragraph p = paragraphs.getFirst();
			p.sections.clear();
		}
		// The current section was just removed, so the caret reference is cleared before
		// inserting.
		selHandler.current = null;
		doInsert(text);
		resizeParagraphs();
	}

	/** 
	 * Returns the selected text or an empty string "".
	 * 
	 * @return string representing the selected text
	 */
	public String getSelection() {
		StringBuilder sb = new StringBuilder();
		Section section = getFirstSection();

		boolean started = false;
		for (; section != null; section = getNext(section)) {
			if (section.caret != section.caretEnd) {
				// A line separator is added only between selected parts, and only where the next
				// part begins a paragraph.
				if (started && section.isFirstSection())
					sb.append(CRLF);
				sb.append(section.getText().substring(
						section.getMarkerStart(), section.getMarkerEnd()));
				started = true;
			}
		}

		return sb.toString();
	}

	/** 
	 * Returns the text content of the text element.<br>
	 * The text is built from the sections of all paragraphs, separated by CRLF.
	 * 
	 * @return string representing the text
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();

		boolean first = true;
		for (Paragraph p : paragraphs) {
			// A null entry ends the iteration; the other paragraph loops follow the same rule.
			if (p == null)
				break;
			if (!first)
				sb.append(CRLF);

			for (Section s : p.sections) {
				if (s != null)
					sb.append(s.getText());
			}
			first = false;
		}

		return sb.toString();
	}

	/**
	 * Does nothing and return false, if this text is readOnly, or the new mode is the current one.<br>
	 * When switching on, this text element is activated, focused and the caret starts blinking.
	 * When switching off, the selection is cleared and the caret stops blinking.<br>
	 * In both cases ACTIVE_TEXT_CHANGED is notified.
	 * 
	 * @param on true if the edit mode should be set, otherwise false
	 * @return true if the edit mode of this text element have been changed, otherwise false
	 */
	public synchronized boolean setEditMode(boolean on) {
		if (readOnly || on == isInEditMode())
			return false;
		opaque = on; // tmp, because editing
		offset = 0;

		// Listeners are notified before activeText changes. On switching on, this is not yet the
		// active text; on switching off, it still is.
		Notifier.notify(ACTIVE_TEXT_CHANGED, on ? this : null);
		if (on) {
			editApplied = false;
			setAsActiveText();
			requestFocus();
			// Must follow setAsActiveText: caretBlinking only starts the blinker if isInEditMode
			// is already true.
			caretBlinking(true);
		} else {
			selHandler.clearSelection(true);
			// Stopping the blinker first and clearing activeText afterwards lets the blinker
			// thread see the mode change and exit on its next loop.
			caretBlinking(false);
			activeText = null;
		}
		
		return true;
	}

	/**
	 * Sets the current text element as the active one.<p>
	 * Please note: to enter the edit mode see the setEditMode method.
	 */
	public void setAsActiveText() {
		activeText = this;
	}

	/**
	 * Checks if the current text element is in edit mode.
	 * 
	 * @return true, if in edit mode otherwise false
	 */
	public boolean isInEditMode() {
			return activeText == this;
	}

	/**
	 * Returns the current text input element being in edit mode. There can only be one at a given time.<br>
	 * If no text element is in edit mode, null will be returned.
	 * 
	 * @return the current active text element (editor)
	 */
	public static Text getActiveText() {
		return activeText;
	}

	/**
	 * Selects the position as determined as last mouse position by the selection handler.<br>
	 * If the selectMode is true, then the last click/position is used as begin selection 
	 * point (mouse button pressed variation).<br>
	 * Otherwise the last position is the end of the selection.
	 * 
	 * @param selectMode if true the current position is the begin of the selection
	 */
	public void selectPosition(boolean selectMode) {
		selHandler.selectPosition(selectMode);
	}

	/**
	 * Returns the color to be used for the elements internal data.<br>
	 * If deflt is set, then the static DFLT_FG_COLOR will be returnded.
	 * 
	 * @return the color of the text
	 * @see #DFLT_FG_COLOR
	 */
	public RGB getFgColor() {
		return deflt ? DFLT_FG_COLOR : fgColor;
	}

	/**
	 * Used by the graphics pipeline (internal, system, default).
	 * 
	 * @param loc
	 * @param eventType
	 * @return the figure responding, null if undefined
	 */
	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		Point pt = new Point(loc);

		if (!bounds.contains(pt))
			return null;

		// event types 4 and 9 do not update the target fragment
		if (eventType != EventDispatcher.MOVED
				&& eventType != EventDispatcher.HOVERED) {
			registerTargetFragment(pt);
		}

		return this;
	}

	/**
	 * Used internal only. Do not use, unless you want to create an extension.
	 *
	 */
	public void registerTargetFragment(Point pt) {
		translateFromParent(pt);
		// Converts to content coordinates: x becomes x - left inset + offset - CURSOR_OFFSET, so a
		// horizontal scroll offset of 20 moves the hit point 20 pixels further into the text.
		pt.x -= TEXT_INSETS.left - offset + CURSOR_OFFSET;
		pt.y -= TEXT_INSETS.top;

		selHandler.findTarget(pt, false);
	}

	/**
	 * Used internal only
	 * 
	 * @param pt
	 * @return the new selected section if any
	 */
	public Section findSection(Point pt) {
		selHandler.findTarget(pt, true);
		return selHandler.target != null ? selHandler.target.section : null;
	}

	/**
	 * Methods called by external system; used internal.
	 * 
	 * @param x left corner of the bounds this text element
	 * @param y top corner
	 * @param width of the text
	 * @param height oh the text
	 * @see Figure
	 */
	public void setBounds(int x, int y, int width, int height) {
		Dimension oldSize = bounds.getSize();

		if (x == bounds.x && y == bounds.y && width == bounds.width
				&& height == bounds.height)
			return;

		super.setBounds(x, y, width, height);

		if (!bounds.getSize().equals(oldSize)) {
			resizeParagraphs();
		}
	}

	/**
	 * Methods called by external system; used internal.
	 * See hints.
	 * 
	 * @param wHint for the preferred size
	 * @param hHint for the preferred size
	 * @return dimension the preferred size
	 * 
	 * @see #getPreferredSize()
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		// A negative width hint means unbounded.
		if (wHint < 0)
			wHint = Integer.MAX_VALUE;
		wHint -= TEXT_INSETS.getWidth();

		Dimension size = new Dimension();
		if (!paragraphs.isEmpty()) {
			for (Paragraph p : paragraphs) {
				if (p == null)
					break;
				Dimension pSize = p.getPreferredSize(wHint);
				size.width = Math.max(size.width, pSize.width);
				size.height += pSize.height;
			}
		} else {
			// use standard size
			size.setSize(getEmptySize());
		}
		size.expand(TEXT_INSETS);

		if (!multiline && wHint > 0) {
			size.width = Math.min(size.width, wHint);
		}
		if (hHint > 0) {
			size.height = Math.min(size.height, hHint);
		}

		return size;
	}

	/**
	 * Returns the size for an empty text element.<br>
	 * It is used to represent any empty text element and to set a (cached) text element to empty.
	 * 
	 * @return the cached size of an empty text element
	 */
	public static Dimension getEmptySize() {
		// Cached once for all instances from the default font at the time of the first call.
		if (EMPTY_SIZE == null) {
			EMPTY_SIZE = new Dimension(CARET_WIDTH, FontManager
					.getDefaultFont().getLineHeight());
		}

		return EMPTY_SIZE;
	}

	/**
	 * Paint all paragraphs, shifted by the insets and the horizontal offset.
	 * 
	 * @param g
	 */
	protected void paintContent(Graphics g) {
		if (paragraphs.isEmpty())
			return;

		g.translate(bounds.x + TEXT_INSETS.left - offset, bounds.y
				+ TEXT_INSETS.top);
		g.pushState();

		// Restoring after each paragraph resets to the translated state pushed above, so a
		// paragraph's drawing state does not affect the next one.
		for (Paragraph p : paragraphs) {
			if (p == null)
				break;
			p.paintFigure(g);
			g.restoreState();
		}
		g.popState();

		g.restoreState();
	}

	/**
	 * Paints the caret, if in edit mode and nothing is selected.
	 * 
	 * @param g graphics to be used
	 */
	@Override
	protected void paintForeground(Graphics g) {
		if (isInEditMode() && showCaret) {
			if (!isMarked()) {
				Rectangle p = selHandler.getCaretPlacement();
				if (p == null)
					p = new Rectangle(0, 0, CARET_WIDTH, 15);

				p.translate(bounds.x - offset + TEXT_INSETS.left, bounds.y + TEXT_INSETS.top);
				g.pushState();
				g.setBackground(CARET_COLOR);
				g.fillRectangle(p);
				g.popState();
			}
		}
	}

	public void addEditListener(EditListener listener) {
		if (listener != null && !editListeners.contains(listener))
			editListeners.add(listener);
	}

	public void removeEditListener(EditListener listener) {
		editListeners.remove(listener);
	}

	/**
	 * Notifies the edit listeners in order until one of them refuses to apply.
	 * 
	 * @return true if all listeners accepted the value, otherwise false
	 */
	protected boolean fireApplyEditorValue() {
		// Iterates over a copy, so listeners may add or remove themselves while being notified.
		List<EditListener> listeners = new ArrayList<>();
		listeners.addAll(editListeners);

		boolean doit = true;
		// Notification stops at the first listener that refuses; later listeners are not called.
		for (Iterator<EditListener> it = listeners.iterator(); doit && it.hasNext();) {
			doit = it.next().applyEditorValue();
		}
		return doit;
	}

	protected void fireCancelEditing() {
		List<EditListener> listeners = new ArrayList<>();
		listeners.addAll(editListeners);

		for (EditListener el : listeners) {
			el.cancelEditing();
		}
	}

	/**
	 * Overwrite this method if you want to modify the default behaviour.<br>
	 * You should call super() within your implementation for close and apply edit mode.<br>
	 * By default this method always return true.
	 * 
	 * @param e focus event
	 * @return  true if the lost focus results in a close (edit mode)
	 * @see Text
	 */
	public boolean closeEditModeOnFocusLost(FocusEvent e) {
		return true;
	}

	/**
	 * Applies the edited value asynchronously. If all registered edit listeners accept
	 * the value, the undo history is cleared and the edit mode is finished.
	 * Does nothing, if readOnly or already applied.
	 */
	public synchronized void applyEditorValue() {
		if (readOnly || editApplied)
			return;
		// Set before the asynchronous task is queued, so repeated triggers (Enter followed by
		// focus loss) queue a single task. It is reset only on refusal, so a later apply can
		// retry.
		editApplied = true;
	
		ExecutionEngine.execute(new Task() {
			@Override
			public void execute() {
				if (fireApplyEditorValue()) {
					clearUndo();
					setEditMode(false);
				} else {
					editApplied = false;
				}
			}
		});		
	}

	/**
	 * Cancels the editing: notifies the edit listeners (if in edit mode),
	 * clears the undo history and finishes the edit mode.
	 * Does nothing, if readOnly or already applied.
	 */
	public void cancelEditing() {
		// Shares the editApplied flag with applyEditorValue, so a cancel after an apply has
		// started does nothing until edit mode is entered again.
		if (readOnly || editApplied)
			return;
		editApplied = true;
	
		if (isInEditMode())
			fireCancelEditing();
		clearUndo();
		setEditMode(false);
	}

	/**
	 * Overwrite this method to add processing for other keys (unicode > 255 or less).<br>
	 * Return false to invoke default behaviour.
	 * 
	 * @param ke KeyEvent to be handled
	 * @return true if event handing should be stopped otherwise false; false ist default
	 * @see #handleKeyPressed(KeyEvent)
	 */
	protected boolean handleExtraKeyPressedBefore(KeyEvent ke) {
		return false;
	}

	/**
	 * Overwrite this method to add processing for other keys (unicode > 255).
	 * 
	 * @param ke KeyEvent to be handled
	 * @see #handleKeyPressed(KeyEvent)
	 */
	protected void handleExtraKeyPressedAfter(KeyEvent ke) {
		;
	}

	/**
	 * Overwrite this method to add processing for extra keys with CTRL-style set.<br>
	 * Return false to invoke default behaviour.
	 * 
	 * @param ke KeyEvent to be handled
	 * @return true if event handing should be stopped otherwise false; false ist default
	 * @see #handleKeyPressed(KeyEvent)
	 */
	protected boolean handleExtraKeyPressedWithCTRL(KeyEvent ke) {
		return false;
	}

	/**
	 * Used internal only.
	 * 
	 * @hint internal
	 */
	protected void handleEnter(boolean ctrl) {
		if (!isInEditMode()) {
			return;
		}

		// Applies instead of breaking the line when single-line, when CTRL is held and there is
		// more than one paragraph, or when applyIfOneLine is set, CTRL is not held and there is
		// exactly one paragraph.
		if (!multiline 
				|| (ctrl && paragraphs.size() != 1) 
				|| (!ctrl && applyIfOneLine && paragraphs.size() == 1)) {
			applyEditorValue();
			return;
		}

		if (isMarked())
			deleteChar(true); // delete selection
		insertNewLine();

		resizeParagraphs();
	}

	/**
	 * Used internal only.
	 * 
	 * @return the current section after the line break
	 * @hint internal
	 */
	protected Section insertNewLine() {
		if (selHandler.current != null) {
			// (re)move parts from current section * to newP)
			Section current = selHandler.getOrCreateCurrentSection();
			// Text right of the caret is taken out of the current section and carried into the new
			// paragraph.
			String transfer = current.removeRightText();

			// create new paragraph?
			Paragraph newP = newParagraph(current.para);
			// A new section is created only if text was carried or the caret is in the last
			// section. Otherwise the new paragraph starts with the sections moved below.
			if (!transfer.isEmpty() || current.isLastSection()) {
				// simpliy move section to new paragraph (of newly inserted
				// para), if we read zero lenght, except, if cursor is after last caret position
				Section newS = newSection(newP);
				newS.copyFormat(current);
				newP.sections.add(newS);
				newS.setText(transfer);
			}

			// move all sections behind curr pos to new paragraph
			Paragraph oldP = current.para;
			for (Iterator<Section> it = oldP.sections.listIterator(current.getIndex() + 1); it.hasNext();) {
				Section toMove = it.next();
				if (toMove != null) {
					oldP.sections.remove(toMove);
					newP.sections.add(toMove);
					toMove.para = newP;
				}
			}

			selHandler.current = newP.getFirstSection();
		} else {
			selHandler.getOrCreateCurrentSection();
		}
		return selHandler.current;
	}

	/**
	 * Inserts the given input at the current caret position.<p> 
	 * Subsequent call of <code>resizeParagraphs</code>.
	 * 
	 * @param input text to be inserted
	 */
	public void insert(String input) {
		if (input == null || readOnly) return;
		
		if (isInEditMode() && !"".equals(input))
			captureUndoRecord();

		if (isMarked())
			deleteSelection();

		doInsert(input);
		resizeParagraphs();
	}

	protected void doInsert(String input) {
		Section orig = selHandler.getOrCreateCurrentSection();
		Section current = orig;
		// Sections that refuse text changes are skipped. If none accepts text, a new section is
		// appended to the last paragraph with the original section's format.
		while (current != null && !current.canChangeText()) {
			current = getNext(current); // search next text sensible section
		}
		if (current == null) {
			// append a new section to the last paragraph
			Paragraph p = getLastParagraph();
			p.sections.add(current = newSection(p));
			if (orig != null) {
				// copy style settings from the original section
				current.copyFormat(orig);
			}
		}

		// split into paragraphs and sections
		String[] parts = input.split("\\r\\n|" + CRLF + "|\\r|\\n");
		if (parts.length > 0) {
			// A leading break yields an empty first part. Nothing is inserted for it; the loop
			// below starts the new line.
			if (parts[0].length() == 0) {
				; // ignore, is CRLF
			} else
				current.insert(parts[0]);
		}

		for (int i = 1; i < parts.length; i++) {
			if (multiline) {
				current = insertNewLine();
			} else {
				// In single-line mode each line break becomes a space, so "a\nb" is inserted as "a
				// b", and a trailing break is dropped.
				current.insert(" ");
			}
			current.insert(parts[i]);
		}

		// CRLF at end of input
		int breaks = input.split("\\r\\n|" + CRLF + "|\\r|\\n", -1).length;
		for (int i = Math.max(parts.length, 1); multiline && i < breaks; i++) {
			current = insertNewLine();
		}

		selHandler.current = current;
	}

	/**
	 * Deletes chars left (backspace) or right (delete key) from caret.
	 * 
	 * @param bs true if Backspace, false if DEL
	 */
	public void deleteChar(boolean bs) {
		if (!isInEditMode() || readOnly) return;

		captureUndoRecord();
		internalDeleteChar(bs);
		resizeParagraphs();
		adaptOffset();
		repaint();
	}

	/**
	 * Internal deleting mechanism. It deletes a single char following the common DEL/BS rules using the current cursor position.
	 * 
	 * @param bs
	 * @see Text#deleteChar(boolean)
	 */
	protected void internalDeleteChar(boolean bs) {
		Section current = selHandler.current;
		if (current == null)
			return;

		Section nextS;
		boolean join = false;
		if (isMarked()) {
			deleteSelection();
		} else {
			// Backspace at caret 0 of a paragraph's first section joins with the previous
			// paragraph. In any other section, the caret moves to the end of the previous section
			// and the deletion is retried there.
			if (current.caret == 0 && bs) {
				if (current.isFirstSection()) {
					// join new paragraph with previous one
					current = joinSections(getPrev(current), current, true);
				} else {
					// find last section of previous para
					selHandler.current = getPrev(current);
					if (selHandler.current != null)
						selHandler.current.moveEnd(false);
					internalDeleteChar(bs);
					current = selHandler.current;
				}
			} else if (current.caret == current.end() && !bs) {
				nextS = getNext(current);
				if (nextS != null) {
					join = current.para != nextS.para;
					selHandler.current = nextS;
					selHandler.current.movePos1(false);
					// Passing the paragraph-change flag as bs turns DEL at a paragraph end into a
					// backspace at caret 0 of the next paragraph's first section, which joins the
					// two paragraphs.
					internalDeleteChar(join);
				}
			} else {
				current.deleteChar(bs);
				// An emptied section is merged with its neighbours on both sides.
				if (current.isEmpty()) {
					// join sections
					current = joinSections(
							current.para.getPrev(current), current,
							current.para.getNext(current), true);
				}
			}

			selHandler.current = current;
		}
	}

	private Section joinSections(Section prev, Section curr, Section next, boolean join) {
		return joinSections(joinSections(prev, curr, join), next, join);
	}

	/**
	 * Joins sections with equal format from the same paragraph, or across
	 * paragraphs if acrossParagraphs is set to true. Empty sections are always joined.
	 * If acrossParagraphs is set and the sections belong to different paragraphs,
	 * the paragraphs are merged as well.
	 * If prev is null, next will be returned.
	 * 
	 * @param prev
	 * @param next
	 * @param acrossParagraphs true to join across paragraphs
	 * @return the resulting section after joining both elements
	 */
	protected Section joinSections(Section prev, Section next, boolean acrossParagraphs) {
		Section current = prev;
		Section other = next;
		
		if (prev == null)
			current = next;

		if (prev != null && next != null) {
			Paragraph prevP = prev.para;
			Paragraph nextP = next.para;

			// Sections merge if they have equal format and share a paragraph (or acrossParagraphs is set), or
			// if either is empty.
			if ((prev.hasEqualFormat(next) && (acrossParagraphs || prevP == nextP))
					|| prev.isEmpty() || next.isEmpty()) {

				// If prev is empty, next survives with the caret at its start. Otherwise prev
				// survives with the caret at its end, and the other section is removed.
				if (prev.isEmpty()) {
					next.movePos1(false);
					current = next;
					other = prev;
				} else {
					prev.moveEnd(false);
				}
				current.setText(prev.getText() + next.getText());

				other.para.sections.remove(other);
			} else {
				current = next;
			}

			// Across paragraphs, the rest of nextP is moved into prevP and nextP is dropped, even
			// if the two sections could not be merged.
			if (acrossParagraphs && prevP != nextP) {
				paragraphs.remove(nextP);
				for (Section s : nextP.sections) {
					if (s != null) {
						prevP.sections.add(s);
						s.para = prevP;
					}
				}
			}
		}

		return current;
	}

	protected void deleteSelection() {
		if (!isInEditMode() || readOnly) return;

		Section section = getFirstSection();

		boolean join = true;
		boolean started = false;
		Section prev = null;
		Section next = null;
		Section first = null;
		Section last = null;
		// Walks to the first marked section, deletes the marked part of each section in that
		// contiguous run, and stops at the first unmarked section after it. The gap lies between
		// the first and the last section of the run that are not removed.
		for ( ;section != null; section = next) {
			next = getNext(section);

			if (section.isMarked()) {
				if (!started)
					prev = getPrev(section);
				// A wholly marked first line is emptied, not removed with its paragraph: the line
				// break before it is not part of the selection.
				if (!started && section.para.sections.size() == 1
						&& section.getMarkerEnd() - section.getMarkerStart() == section.end())
					section.setText("");
				else
					section.deleteSelection();
				if (section.para.sections.contains(section)) {
					if (first == null)
						first = section;
					last = section;
				}
				started = true;
			} else if (started) {
				break;
			}
		}
		// Joins the kept sections at both ends of the gap. If none was kept, joins the section
		// before the run with the one where the walk stopped, which is null if the run reached the
		// end.
		if (first != null)
			section = first == last ? first : joinSections(first, last, join);
		else
			section = joinSections(prev, section, join);
		selHandler.current = section;
		selHandler.startSection = null;
		selHandler.getOrCreateCurrentSection();
	}

	public void addResizeListener(IResizeListener listener) {
		if (resizeListeners == null)
			resizeListeners = new HashSet<IResizeListener>();
		resizeListeners.add(listener);
	}

	public void removeResizeListener(IResizeListener listener) {
		if (resizeListeners != null)
			resizeListeners.remove(listener);
	}

	/**
	 * Called whenever the actual bounds of this text element change. The paragraphs (resize), origins (set location) and
	 * line width are adapted.
	 */
	public void resizeParagraphs() {
		Dimension oldSize = bounds.getSize();
		int width = 0;
		int y = 0;

		for (Paragraph p : paragraphs) {
			if (p == null)
				break;
			p.resize();
			width = Math.max(width, p.bounds.width);
			p.bounds.setLocation(0, y);
			y += p.bounds.height;
		}

		Dimension newSize = new Dimension(width, y).getExpanded(TEXT_INSETS);
		// Listeners are told only when the new size no longer fits the old bounds, that is on
		// growth, not on shrinking. On a concurrent change, the remaining listeners are skipped.
		if (resizeListeners != null && !resizeListeners.isEmpty() && !oldSize.contains(newSize)) {
			try {
				for (Iterator<IResizeListener> it = resizeListeners.iterator(); it.hasNext();) {
					it.next().resized(newSize);
				}
			} catch (ConcurrentModificationException cme) {
				// ignored: listeners changed during notification
			}
		}

		adaptOffset();
		repaint();
	}

	protected int getNumberOfSections() {
		int count = 0;
		for (Paragraph p : paragraphs) {
			count += p.sections.size();
		}
		return count;
	}

	/**
	 * Creates a new section for the given paragraph.
	 * 
	 * @return the new section
	 */
	protected Section newSection(Paragraph p) {
		return new Section(p);
	}

	protected Section getFirstSection() {
		try {
			return paragraphs.get(0).getFirstSection();
		} catch (NullPointerException e) {
			return null;
		}
	}

	Section getLastSection() {
		try {
			return getLastParagraph().getLastSection();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * @return null if s is first section
	 */
	public Section getPrev(Section s) {
		if (s == null)
			return null;
		Section result = s.para.getPrev(s);
		if (result != null)
			return result;
		Paragraph prevP = s.para.getPrev();
		return prevP != null ? prevP.getLastSection() : null;
	}

	/**
	 * @return null if s is last section
	 */
	public Section getNext(Section s) {
		if (s == null)
			return null;
		Section result = s.para.getNext(s);
		if (result != null)
			return result;
		Paragraph nextP = s.para.getNext();
		return nextP != null ? nextP.getFirstSection() : null;
	}

	/**
	 * Creates a new paragraph for this text element.
	 * The new paragraph is added after the reference paragraph.
	 * If no reference is set (otherwise null) the paragraph is added at the end.
	 * 
	 * @return the new paragraph
	 */
	protected Paragraph newParagraph(Paragraph reference) {
		Paragraph paragraph = new Paragraph(this);

		if (reference == null) {
			paragraphs.add(paragraph);
		} else {
			paragraphs.add(paragraphs.indexOf(reference) + 1, paragraph);
		}

		return paragraph;
	}

	private Paragraph getLastParagraph() {
		return !paragraphs.isEmpty() ? paragraphs.get(paragraphs.size() - 1) : null;
	}

	public boolean isMarked() {
		for (Paragraph p : paragraphs) {
			for (Section s : p.sections) {
				if (s != null && s.isMarked())
					return true;
			}
		}
		return false;
	}

	/**
	 * True if second is null or the same section. Otherwise walks forward from first and gives
	 * false when the end is reached.
	 */
	boolean isBefore(Section first, Section second) {
		if (second == null)
			return true;
		if (first == second)
			return true;

		Section last = first;
		while (true) {
			if (last == null)
				return false;

			last = getNext(last);
			if (last == second)
				return true;
		}
	}

	/**
	 * Splits marked sections s1 .. sn into disjunct parts.
	 * 
	 * @return a list of all (disjunct) marked disjunct sections
	 * @see Text#splitSection(Section, boolean)
	 */
	protected List<Section> separateMarkedSections() {
		List<Section> marked = new ArrayList<Section>();
		if (!isMarked())
			return marked;

		Section actual = selHandler.getFirstMarkedSection();
		if (actual == null)
			return marked;

		// Split at the marker start; part [1] is marked from its start. The loop collects the
		// sections whose marking reaches their end.
		actual = splitSection(actual, true)[1]; // section to mark full length
		while (actual != null && actual.isEndMarked()) {
			marked.add(actual);
			actual = getNext(actual);
		}

		// last part of selection (to end of this section)
		if (actual != null && !actual.isEndMarked())
			actual = splitSection(actual, false)[0];
		if (actual != null)
			marked.add(actual);

		return marked;
	}

	/**
	 * Splits the given section into two sections at the marker start or end. If the selection point is at one of the boundaries of the
	 * section, a reference on the section will be returned.
	 * 
	 * @param section
	 *            to be splitted
	 * @param begin
	 *            true == marker start position, false == marker end
	 */
	protected Section[] splitSection(Section section, boolean begin) {
		Section[] result = new Section[2];

		if (!section.isMarked()) {
			return result;
		}

		int start = section.getMarkerStart();
		int end = section.getMarkerEnd();
		int pos = begin ? start : end;
		String text = section.getText();
		String before = text.substring(0, pos);
		String after = text.substring(pos);
		// Makes end relative to the second part: for "abcdef" marked 2..5 and split at the start,
		// before is "ab", after is "cdef", and end becomes 3, so "cde" stays marked.
		end -= before.length();

		// No split happens at a section boundary; only one array slot is filled and the other
		// stays null.
		if (before.isEmpty()) {
			result[1] = section;
			return result;
		} else if (after.isEmpty()) {
			result[0] = section;
			return result;
		}

		section.setText(before);
		if (begin) {
			section.setSelection(pos, false);
		}

		Section second = newSection(section.para);
		section.para.sections.add(section.getIndex() + 1, second);
		second.copyFormat(section);
		second.setText(after);
		if (begin)
			selHandler.startSection = section;
		else
			selHandler.current = second;
		second.setSelection(end, begin);

		result[0] = section;
		result[1] = second;
		return result;
	}

	/*
	 * ------- Undo ------------------------------------------------------
	 */

	/**
	 * Notification when the size of the text has been changed.<p>
	 * Can be used to adapt surrounding ui component to the new size.
	 *
	 */
	public interface IResizeListener {
		public void resized(Dimension size);
	}

	/**
	 * Stores content and position information for a previous input message.
	 *
	 */
	public class UndoRecord {
		public String text;
		public int pos;
		public UndoRecord(String text, int pos) {
			this.text = text;
			this.pos = pos;
		}
	};

	/**
	 * Delay in ms within which edits are merged into a single UndoRecord.
	 */
	public final static long UNDO_DELAY = 500L;

	private Stack<UndoRecord> undoList = new Stack<UndoRecord>();
	private Stack<UndoRecord> redoList = new Stack<UndoRecord>();
	private long lastEdit;

	public void captureUndoRecord() {
		String text = getText();
		long time = System.currentTimeMillis();

		// A record is pushed only if more than UNDO_DELAY ms passed since the previous call and
		// the text differs from the top record. lastEdit is updated on every call, so keystrokes
		// 200 ms apart form one undo step until a pause longer than 500 ms.
		if (time > lastEdit + UNDO_DELAY && (undoList.isEmpty() || !undoList.peek().text.equals(text))) {
			// save action in short periods as single undo/redo step
			undoList.push(new UndoRecord(text, selHandler.getOffset()));
		}
		lastEdit = time;
	}

	/**
	 * Undo the last operation, if undoList is not empty.
	 */
	protected void undo() {
		if (!undoList.isEmpty()) {
			// The current state goes onto the redo stack before the popped record replaces it, so
			// redo can return to it.
			redoList.push(new UndoRecord(getText(), selHandler.getOffset()));
			updateUndoRecord(undoList.pop());
		}
	}

	/**
	 * Redo the last operation, if redoList is not empty.
	 */
	protected void redo() {
		if (!redoList.isEmpty()) {
			undoList.push(new UndoRecord(getText(), selHandler.getOffset()));
			updateUndoRecord(redoList.pop());
		}
	}

	protected void updateUndoRecord(UndoRecord r) {
		// Records hold plain text and a caret offset only, so the content is rebuilt from that
		// text with a fresh current section.
		paragraphs.clear();
		selHandler.current = null;
		doInsert(r.text); // create paras and do direct insert
		selHandler.setOffset(r.pos);
		resizeParagraphs(); // resize and adjust offset
		adaptOffset();
		repaint();
	}

	private void clearUndo() {
		undoList.clear();
		redoList.clear();
	}

	/*
	 * ------- Blinking ------------------------------------------------------
	 * Caret
	 */

	/**
	 * Worker task, started when setEditMode(true).
	 * Shut down after editing (see caretBlinking).
	 */
	protected static Runnable blinkTask = new Runnable() {
		@Override
		public void run() {
			while (true) {
				// One lock and one thread serve all Text instances. The thread ends, and clears
				// blinker, as soon as focusElement is null or has left edit mode.
				synchronized (blinkTask) {
					if (focusElement == null 
							|| !focusElement.isInEditMode()) {
						blinker = null;
						break;
					} else {
						if (!focusElement.isMarked()) {
							// While something is marked the caret state is frozen, matching
							// paintForeground, which draws no caret then.
							showCaret = !showCaret;
							focusElement.repaint();
						}
					}
				}

				try {
					Thread.sleep(CARET_DELAY);
				} catch (InterruptedException e) { ; }
			}
		}
	};

	/**
	 * Initializes and starts/stops the blinker thread
	 * showing the carret after a certain amount of time
	 * 
	 * @param start info if blinker start or stop
	 */
	protected void caretBlinking(boolean start) {
		boolean active = start && isInEditMode();
		synchronized (blinkTask) {
			// Reset to hidden, so the first toggle after start or interrupt shows the caret
			// immediately.
			showCaret = false;
			if (active) {
				focusElement = this;
				if (blinker == null) {
					blinker = new Thread(blinkTask);
					// A daemon thread does not keep the JVM alive after the UI ends.
					blinker.setDaemon(true);
					blinker.start();
				} else {
					blinker.interrupt();
				}
			} else {
				focusElement = null;
			}
		}

		repaint();
		setCursor(active ? Cursor.TEXT: null);
	}

	/*
	 * ------------- Cut/Copy/Paste --------------------------------
	 */

	/**
	 * Cuts the selected text and adds it to the clipboard.
	 */
	protected void cut() {
		// Copying is done even for read-only text; the deletion only happens in edit mode.
		copy();

		if (!isInEditMode() || readOnly || !isMarked()) return;
		deleteChar(true);
	}

	/**
	 * Adds the selected text to the clipboard; do nothing, if nothing is selected.
	 */
	public void copy() {
		String text = getSelection();
		if (text != null && !"".equals(text.trim())) {
			Clipboard.getDefault().toClipboard(text);
		}
	}

	/**
	 * Inserts the content of the clipboard to the text.<p>
	 * The clipboard content is inserted only if it is a string.
	 * 
	 * @param ke keyEvent which invoked the call
	 * @see #handleKeyPressed(KeyEvent)
	 */
	public void paste(KeyEvent ke) {
		if (!isInEditMode() || readOnly) return;

		Object t = Clipboard.getDefault().stringFromClipboard();
		if (t instanceof String) {
			insert((String) t);
		}
		handleKeyPressed(ke);
	}

	/*
	 * ------- Internal utils -----------------------------------------------
	 */

	/**
	 * Adapt visible offset for single line text elements.<br>
	 * Keeps the caret visible relative to the current width of the text.
	 */
	protected void adaptOffset() {
		if (!multiline) {
			// Example: width 100, text extent 120, caret at 115 gives offset 15. When the caret
			// moves to 10, offset becomes 10. When the extent drops to 90, offset becomes max(0,
			// 90 - 100) = 0.
			int width = bounds.width - TEXT_INSETS.getWidth();

			Rectangle caretPlacement = selHandler.getCaretPlacement();
			if (caretPlacement == null) {
				offset = 0;
			} else {
				int caret = caretPlacement.x;
				int extend = getPreferredSize().width - TEXT_INSETS.getWidth();

				// reposition ? calculate e distance 0 < e < width
				if (caret > offset + width) {
					offset = Math.max(0, caret - width);
				}
				if (caret < offset) {
					offset = Math.max(0, caret);
				}

				if (extend - offset < width) {
					offset = Math.max(0, extend - width);
				}
			}
		}
	}

	public String toString() {
		return password ? "PW{***}" : "Text{" + getText() + "}";
	}
}
