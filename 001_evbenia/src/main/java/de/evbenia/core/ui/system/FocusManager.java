package de.evbenia.core.ui.system;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.undo.RedoHandler;
import de.evbenia.core.undo.UndoHandler;

import java.util.Stack;

/**
 * <p>
 * Singleton that keeps track of the current focus owner and the order of the
 * active windows, and handles focus traversal.
 * </p>
 * <p>
 * All attempts to focus are directed onto this FocusManager.
 * </p>
 *
 */
public class FocusManager {

  /**
   * Milliseconds after a focus loss after which a new focus gain also chooses a first focus owner
   * if there is none.
   */
  private static final int FOCUS_DELAY = 300;
  private static FocusManager singleton;

  /**
   * Windows ordered by last focus, most recent on top; getActiveWindow() peeks it and returns null
   * when the stack is empty.
   */
  private Stack<WorkbenchWindow> windows = new Stack<>();

  private FocusManager () {
  }

  public static synchronized FocusManager getDefault() {
    if(singleton==null)
      singleton = new FocusManager();
    return singleton;
  }

  private WorkbenchWindow getActiveWindow() {
    return !windows.isEmpty() ? windows.peek() : null;
  }

  private void setActiveWindow(final WorkbenchWindow window) {
    // Removing before pushing keeps each window in the stack once while moving it to the top.
    if(window!=getActiveWindow()) {
      windows.remove(window);
      windows.push(window);
    }
  }

  /**
   * Inform FocusManager that a WorkbenchWindow has been closed and should not
   * capture any focus any longer
   *
   * @param window
   */
  public void dispose(final Figure window) {
    this.windows.remove(window);
  }

  /**
   * Current active focus owner
   */
  private Figure focusOwner;

  private long[] lostTime = new long[1];
  private boolean focusLost;
  private boolean traversing;

  /**
   * Notification that the first focusOwner should be set, if any.
   */
  public void focusGained() {
    // Every regain stops the scheduled clear; one more than FOCUS_DELAY after the last loss also
    // picks the first focusable Figure of the active window if nobody owns focus.
    focusLost = false;
    if(System.currentTimeMillis()-lostTime[0] > FOCUS_DELAY) {
      if(focusOwner == null)
        setFocus(getNextFocusableFigure(null));
    }
  }

  /**
   * Notification of focus lost for editor, such that FocusManager does not
   * assume keyboard control any longer.
   */
  public void focusLost() {
    lostTime[0] = System.currentTimeMillis();
    focusLost = true;
    // The focus owner is cleared 450 ms later unless focusGained() has reset focusLost in the
    // meantime.
    ExecutionEngine.schedule(new Task() {
      @Override
      public void execute() {
        if(focusLost)
          setFocus(null);
      }
    }, 450);
  }

  /**
   * Notification about key event from underlaying engine
   *
   * @param ke
   */
  public void keyPressed(final KeyEvent ke) {
    // After traversal the TAB event is still handled below, now by the new focus owner.
    if(ke.code==9) { // TAB key
      if(ke.shift)
        traversPrevious();
      else
        traversNext();
    }
    // pass the key to a bound command or to the focus owner
    if(focusOwner != null) {
      String key = (ke.character + "").toUpperCase();
      // Codes 112 to 120 become "F1" to "F9", e.g. 112 gives "F1".
      if(112<=ke.code && ke.code<=120)
        key = "F" + (ke.code-112+1);
      // Modifiers come first in a fixed order, e.g. Ctrl+Shift+S gives "CTRL SHFT S".
      key = (ke.ctrl ? "CTRL " : "") + (ke.shift ? "SHFT " : "") + key;
      CommandType command = CommandDistributor.getCommandForKey(key);
      // Undo and redo keys stay with a Text owner so it can handle them itself.
      if(command != null && !(focusOwner instanceof Text && (command == UndoHandler.COMMAND || command == RedoHandler.COMMAND))) {
        try {
          // A command that throws InternalError falls through to the focus owner.
          CommandDistributor.handleCommand(command, new ActivityContext(ke));
          return;
        } catch(InternalError e) {
          // proceed
        }
      }
      focusOwner.handleKeyPressed(ke);
    }
  }

  /**
   * Traverse focusOwner, to nextNode, if any.
   */
  public void traversNext() {
    // Focus handlers called from setFocus may traverse again; the flag turns such nested calls
    // into no-ops.
    if(traversing) return; // guard against re-entrant traversal
    traversing = true;
    Figure nextFigure = getNextFocusableFigure(focusOwner);
    // At the end of the tree, traversal wraps to the first focusable Figure of the active window.
    if(nextFigure==null) {
      nextFigure = getNextFocusableFigure(null);
    }
    if(nextFigure != null)     // something to traverse to
      setFocus(nextFigure);
    traversing = false;
  }

  /**
   * Traverse focusOwner, if any.
   */
  public void traversPrevious() {
    if(traversing) return; // guard against re-entrant traversal
    traversing = true;
    // Without a focus owner there is no previous Figure, so Shift+TAB does nothing.
    Figure nextFigure = getPreviousFocusableFigure(focusOwner);
    if(nextFigure != null)     // something to traverse to
      setFocus(nextFigure);
    traversing = false;
  }

  /**
   * Set new focus owner and notify the old and the new owner. Target may be
   * null to clear the focus, otherwise it must have isFocusEnabled() set to
   * true.
   *
   * @param fig
   */
  public void setFocus(final Figure fig) {
    // Setting the current owner again, or a Figure with focus disabled, changes nothing and sends
    // no events.
    if(fig == focusOwner || (fig != null && !fig.isFocusEnabled()))
      return;
    FocusEvent fe = new FocusEvent(focusOwner, fig);
    Figure oldOwner = focusOwner;
    // The owner is switched before the handlers run, so both see the new owner through
    // getFocusOwner().
    focusOwner = fig;
    if(oldOwner != null)
      oldOwner.handleFocusLost(fe);
    if(focusOwner!=null) {
      focusOwner.handleFocusGained(fe);
      try {
        // A Figure without root pane or window leaves the window order as it is.
        setActiveWindow(focusOwner.getRootPane().window);
      } catch(NullPointerException npe) {
        // do nothing
      }
    }
  }

  /**
   * Remove focus from the given Figure
   *
   * @param fig
   */
  public void removeFocus(final Figure fig) {
    if(focusOwner == fig)
      setFocus(null);
  }

  public Figure getFocusOwner() {
    return focusOwner;
  }

  /**
   * Get the next topmost Figure, that should get focus
   *
   * @param prevFocus
   * @return
   */
  private Figure getNextFocusableFigure(final Figure prevFocus) {
    // is there an inner focus Target at all
    if(prevFocus != null) {
      // A Figure may name an inner target, which is then preferred over tree order.
      Figure nextFocus = prevFocus.getInnerTraverseTarget();
      if(nextFocus != null)
        return nextFocus;
    }
    // otherwise: try to leave
    boolean found = false;
    // Tree order is depth first: first child, then right sibling, then the right sibling of the
    // nearest ancestor that has one; reaching the root yields null.
    Figure nextFocus = prevFocus;
    if(prevFocus == null) {     // traversing the whole Tree
      WorkbenchWindow window = getActiveWindow();
      if(window==null)
        return null;
      // With no start Figure, the search begins at the first child of the active window.
      nextFocus = window.children.getFirst();
      if(isFocusEligible(nextFocus))
        return nextFocus;
    }
    if(nextFocus == null)
      return null;
    int siblingPos = nextFocus.indexOf();
    while(!found) {
      if(nextFocus == null)     // no node to traverse to
        return null;
      Figure parent = nextFocus.parent;
      if(parent == null)        // no neighbor to traverse to
        return null;
      if(!nextFocus.children.isEmpty()) {   // has natural child?
        nextFocus = nextFocus.children.getFirst();
        siblingPos = 0;
        if(isFocusEligible(nextFocus))
          found = true;
      }
      else if(siblingPos < parent.children.size()-1) {  // has neighbors on right side
        nextFocus = parent.children.get(++siblingPos);
        if(isFocusEligible(nextFocus))
          found = true;
      }
      else {                    // search parent's neighbors that right of children
        boolean untraversedSiblingFound = false;        // root is no sibling
        while(!untraversedSiblingFound && nextFocus!=null) {
          Figure p = nextFocus.parent;
          Figure gp = p.parent;
          if(gp!=null) {        // anything there on right side
            int parentSiblingCount = gp.children.size();
            int parentIndex = gp.children.indexOf(p);
            if(parentIndex < parentSiblingCount-1) {
              nextFocus = p.parent.children.get(parentIndex+1);
              siblingPos = parentIndex+1; // will start to search among new parent's child right of siblingPos
              untraversedSiblingFound = true;
              if(isFocusEligible(nextFocus))
                found = true;
              continue;
            }
            else {              // continue with next upper parent
              nextFocus = p;
              continue;
            }
          }
          else {
            nextFocus = null;   // has no parent: no traversal target
            untraversedSiblingFound = true;
            found = true;
          }
        }
      }
    }
    return nextFocus;
  }

  /**
   * Find the previous Figure before prevFocus that may get focus.
   *
   * @param prevFocus
   * @return
   */
  private Figure getPreviousFocusableFigure(final Figure prevFocus) {
    if(prevFocus == null)
      return null;
    // is there an inner focus Target at all
    Figure nextFocus = prevFocus.getInnerTraverseTarget();
    if(nextFocus != null)
      return nextFocus;
    // otherwise: try to leave
    boolean found = false;
    // Reverse tree order: the deepest last descendant of the left sibling, otherwise the parent; a
    // parent without its own parent ends the search with null.
    nextFocus = prevFocus;
    while(!found) {
      if(nextFocus == null)
        return null;
      Figure parent = nextFocus.parent;
      if(parent == null)
        return null;
      int siblingPos = nextFocus.indexOf();
      if(siblingPos==0)         // node is first among siblings
        nextFocus = parent;
      else {                    // descent to lowest right child
        Figure child = parent.children.get(siblingPos-1);
        while(child!=null) {
          if(child.children.isEmpty())
            break;
          else
            child = child.children.getLast();
        }
        if(isFocusEligible(child)) {
          found = true;
          nextFocus = child;
          continue;
        }
        if(nextFocus.equals(child)) {  // nextFocusCandidate has been checked
          if(isFocusEligible(nextFocus))
            found = true;
        }
        else
          nextFocus = child;
        continue;
      }
      if(isFocusEligible(nextFocus))
        found = true;
    }
    return nextFocus;
  }

  /**
   * Check if the given Figure is focus traversable and showing, and therefore
   * might hold keyboard focus.
   *
   * @param fig
   * @return
   */
  private boolean isFocusEligible(final Figure fig) {
    // Null is never eligible.
    if(fig!=null && fig.focusTraversable && fig.isShowing())
      return true;
    else
      return false;
  }
}
