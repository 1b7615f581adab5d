/*
 * Turns key, focus and mouse events on a Text widget into caret moves, selection changes and
 * edits, through the selection handler that the constructor takes from the widget. Key presses
 * first reset the vertical column memory (except for up and down) and work out whether Shift
 * extends a selection. They then go to a Ctrl table or a plain table, each of which the widget's
 * extra-key hooks can pre-empt. Focus switches edit mode on and off, and mouse press, double click
 * and drag reposition or extend the selection.
 */
package de.evbenia.core.ui.text;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

public class TextEventHandler {

    private final Text text;

    private TextSelectionHandler selHandler;

    /** true if next click is the first mouse click since the acquisition of the focus. */
    protected boolean firstClickAfterFocus;

    /**
     * text.selHandler is read once here, so the widget must have created its selection handler
     * before this constructor runs.
     */
    public TextEventHandler(final Text text) {
	this.text = text;
	selHandler = text.selHandler;

	hookListeners();
    }

    private void hookListeners() {
	text.addKeyListener(new KeyListener() {
	    public void keyPressed(final KeyEvent ke) {
		if (!text.readOnly) {
		    text.deflt = false;
		}
		handleKeyPressed(ke);
	    }
	});

	// Gaining focus enters edit mode; losing it leaves edit mode only if the widget agrees, either
	// by applying the edited value or by just ending edit mode.
	text.addFocusListener(new FocusListener() {
	    public void focusGained(final FocusEvent fe) {
		text.setEditMode(true);
		firstClickAfterFocus = true;
	    }

	    public void focusLost(final FocusEvent fe) {
		if (text.closeEditModeOnFocusLost(fe)) {
		    if (text.applyOnFocusLost) {
			text.applyEditorValue();
		    } else {
			text.setEditMode(false);
		    }
		}
	    }
	});

	text.addMouseListener(new MouseListener() {
	    private Point doubleclickStart;

	    public void mousePressed(final MouseEvent me) {
		me.consume();

		if (!text.readOnly) {
		    text.deflt = false;
		}
		// The first click after focus keeps an existing mark; any later click, or a click on
		// unmarked text, moves the caret, extending the selection when Shift is held.
		if (!firstClickAfterFocus || !text.isMarked()) {
		    selHandler.selectPosition(me.shift);
		}
		firstClickAfterFocus = false;
		text.caretBlinking(true);
	    }

	    public boolean mouseDoubleClicked(final MouseEvent me) {
		doubleclickStart = me.getLocation();
		selHandler.selectWordAroundCursor();

		return true;
	    }

	    public void mouseDragged(final MouseEvent me) {
		if (selHandler.target == null) {
		    return;
		}
		final Point pt = me.getLocation();
		// The point is converted to the widget's coordinates and shifted by text.offset; with
		// exact set to false, findTarget clamps y into the paragraphs and picks the nearest
		// fragment.
		text.translateFromParent(pt);
		pt.x += text.offset;
		selHandler.findTarget(pt, false);
		// Dragging left of the double-click point reverses the word selection, so it grows
		// leftward; clearing doubleclickStart limits this to the first drag event.
		if (doubleclickStart != null && me.getLocation().x < doubleclickStart.x) {
		    selHandler.reverseSelection();
		}
		doubleclickStart = null;
		selHandler.selectPosition(true);
	    }

	    public void mouseReleased(final MouseEvent me) {
		doubleclickStart = null;
	    }
	});
    }

    private void handleKeyPressed(final KeyEvent ke) {
	// Up (38) and down (40) keep upDownPos so repeated vertical moves hold the same x column;
	// every other key forgets it.
	if (ke.code != 38 && ke.code != 40) {
	    selHandler.upDownPos = -1;
	}
	boolean mark = isMark(ke);
	// Ctrl without Alt uses the Ctrl table; otherwise handleExtraKeyPressedBefore returning true
	// skips both the table and the after-hook.
	if (ke.ctrl && !ke.alt) {
	    handleKeyPressedWithState(ke);
	} else {
	    // extra keys
	    if (!text.handleExtraKeyPressedBefore(ke)) {

		switch (ke.code) {
		case 37: // arrow left
		    selHandler.arrowLeft(mark, false);
		    break;
		case 39: // arrow right
		    selHandler.arrowRight(mark, false);
		    break;
		case 38: // arrow up
		    selHandler.moveUp(mark);
		    break;
		case 40: // arrow down
		    selHandler.moveDown(mark);
		    break;
		case 36: // home
		    selHandler.moveLineStart(mark);
		    break;
		case 35: // end
		    selHandler.moveLineEnd(mark);
		    break;
		case 33: // page up
		case 34: // page down
		    break;
		case 127: // delete
		    text.deleteChar(false);
		    break;
		case 8: // backspace
		    text.deleteChar(true);
		    break;
		case 27: // escape
		    text.cancelEditing();
		    break;
		case 10: // enter
		    text.handleEnter(ke.shift || ke.alt);
		    break;
		default:
		    // insert character
		    final char keyChar = ke.character;
		    // Codes below 32 are not inserted, so for example Tab (9) adds nothing.
		    if (keyChar > 31) { // don't insert control chars
			if (text.isInEditMode()) {
			    text.insert("" + keyChar);
			}
		    }
		}
		text.handleExtraKeyPressedAfter(ke);
	    }
	}
	// Any key that does not extend a selection drops the selection anchor.
	if (!mark) {
	    selHandler.startSection = null;
	}
	text.caretBlinking(true);
    }

    /**
     * Shift counts only together with arrow, Home or End keys; Shift+letter returns false.
     */
    private boolean isMark(final KeyEvent ke) {
	// if SHIFT pressed, we have a selection
	if (ke.shift && (ke.code == 37 || ke.code == 39 || ke.code == 38 || ke.code == 40
		|| ke.code == 36 || ke.code == 35)) {
	    return true;
	}
	return false;
    }

    private void handleKeyPressedWithState(final KeyEvent ke) {
	boolean mark = isMark(ke);
	if (ke.ctrl && !text.handleExtraKeyPressedWithCTRL(ke)) {
	    switch (ke.code) {
	    case 38: // arrow up
		selHandler.moveUp(mark);
		break;
	    case 40: // arrow down
		selHandler.moveDown(mark);
		break;
	    case 37: // arrow left
		selHandler.arrowLeft(mark, true);
		break;
	    case 39: // arrow right
		selHandler.arrowRight(mark, true);
		break;
	    case 36: // home
		// With Ctrl, Home and End jump to the first or last section of the whole text instead of
		// the line start or end.
		selHandler.movePos1(mark);
		break;
	    case 35: // end
		selHandler.moveEnd(mark);
		break;
	    case 127: // delete
		selHandler.deleteWord(false, mark);
		break;
	    case 8: // backspace
		selHandler.deleteWord(true, mark);
		break;
	    case 10: // enter
		text.handleEnter(true);
		break;
	    case 27: // escape
		text.cancelEditing();
		break;
	    case 88: // ctrl-x
		text.cut();
		break;
	    case 90: // ctrl-z
		text.undo();
		break;
	    case 89: // ctrl-y
		text.redo();
		break;
	    }
	}
    }
}
