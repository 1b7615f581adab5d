package de.evbenia.core.ui.system;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.InputEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventDispatcher {

  /**defines the delay time for hovering in milliseconds */
  public static final int HOVER_DELAY = 700;

  /* defines several types of events */
  /** unspecified event type*/
  public static final int UNSPECIFIED = 0;
  /** Event type for an pressed mouse */
  public static final int PRESSED = 1;
  /** Event type for a released mouse */
  public static final int RELEASED = 2;
  /** Event type for doubleclicked */
  public static final int DOUBLECLICKED = 3;
  /** Event type moved mouse (no triggered button */
  public static final int MOVED = 4;
  /** Event type for dragging  with mouse */
  public static final int DRAGGED = 5;
  /** Event type for Dropped event */
  public static final int DROPPED = 6;
  /** Event type for rotated mouse wheel */
  public static final int WHEEL = 7;
  /** Event type for Drag and Droped */
  public static final int DND = 8;
  /** Event type for mouse hovering without button */
  public static final int HOVERED = 9;
  /** Event type for mouse exit on a figure */
  public static final int EXITED = 10;
  /** Event type for Key Pressed */
  public static final int KEY_PRESSED = 12;
  /** Event type for Key Control Pressed*/
  public static final int CTRL_PRESSED = 13;
  /** Event type for Key Released */
  public static final int KEY_RELEASED = 14;
  /** Event type for Focus Gain */
  public static final int FOCUS_GAINED = 15;

  /** Event type for Focus Lost */
  public static final int FOCUS_LOST = 16;
  /** Event types for no mouse event */
  public static final int NO_MOUSEEVENT = 17;
  /** Event type for speech bubble */
  public static final int BUBBLE_EVENT = 18;
  /** array containing the name of available types */
  public static final String[] eventNames =
      new String[] { "UNSPECIFIED", "PRESSED", "RELEASED", "DOUBLECLICKED", "MOVED", "DRAGGED",
          "DROPPED", "WHEEL", "DND", "HOVERED", "EXITED", "ENTERED", "KEY_PRESSED",
          "CTRL_PRESSED", "KEY_RELEASED", "FOCUS_GAINED", "FOCUS_LOST", "NO_MOUSEEVENT", "SPEECH_BUBBLE"};

  /** singleton */
  private static EventDispatcher singleton;

  /**
   * drag and drop mode: drag events with the left button are passed to the DNDHandler
   * and the release of the button drops
   */
  public static boolean dndMode;

  /**
   * only events occurred on this workbench are transmitted. This mechanism is
   * used for modal mode.
   */
  public static Object restrictTo;
  /** Timer for mouse hovering realizing */
  private HoverTimer hoverTimer = new HoverTimer();
  private Map<Shell, WorkbenchWindow> windows = new ConcurrentHashMap<>();
  /** currently selected figure */
  private Figure mouseTarget;
  /** currently received event */
  private MouseEvent currentEvent;
  /** currently activated position */
  private final Point currentPos = new Point();

  private Cursor cursor;

  private int button;

  private boolean started; // checks if thread is running

  private boolean disposed; // check if EventDispatcher is disposed

  private boolean captured; // mouse leaved a figure which currently
  // catched().

  private boolean doubleClicked; // something is double clicked and not yet released.

  private boolean keyPressed; // used for hovering: if any key is pressed hovering is not
  // started.

  private int runnersCounter; // number of event runners created so far.

  private EventDispatcher() {
  }

  public static synchronized EventDispatcher getDefault() {
    if (singleton == null)
      singleton = new EventDispatcher();

    return singleton;
  }

  private WorkbenchWindow getWindow(final Shell shell) {
    return windows.get(shell);
  }



  /**
   * Maps the window to the shell and registers this dispatcher at the shell.
   */

  public void setWindow(final WorkbenchWindow window, final Shell shell) {
    windows.put(shell, window);
    shell.setEventDispatcher(this);
  }


  /**
   * remove the mapping from this EventDispatcher. The dispatcher is disposed when no window is left.
   */

  public void dispose(final WorkbenchWindow window, final Shell shell) {
    if(shell != null){
      FocusManager.getDefault().dispose(window);
      windows.remove(shell);
    }

    // The dispatcher is disposed only when the last window has been removed. A null shell removes
    // nothing and just checks this.
    if(windows.isEmpty()){
      synchronized(this){
        started = false;
        disposed = true;
        singleton = null;
        this.notifyAll();
      }
      final EventRunner r = runner;
      if(r != null)
        synchronized(r.fifo){
          r.fifo.notifyAll();
        }
      hoverTimer.interrupt();
    }
  }


  /**
   * Replaced on buffer overrun. The HoverTimer and cursorMoved lock the fifo of whichever runner
   * is current.
   */
  EventRunner runner = null;


  /**
   * Queues the event with the given type; the dispatcher thread is started with the first event.
   */

  public synchronized void queueEvent(final InputEvent e, final int type) {
    // After dispose every event is dropped. getDefault then creates a fresh dispatcher.
    if (disposed)
      return;

    e.type = type;

    // restrict to only one workbench window in modal mode.

    final Object restriction = restrictTo;
    // In modal mode only mouse events from other windows are discarded. Key and focus events
    // always pass.
    if (restriction != null) {
      if (e instanceof MouseEvent) {
        if (getWindow(((MouseEvent) e).shell) != restriction)
          return;
      }
    }


    // The first event starts the dispatcher thread. Later events go to the current runner, which
    // an overrun may have replaced.
    if (!started) {
      started = true;
      runner = new EventRunner(runnersCounter++);
      runner.addEvent(e);
      new Thread(runner, runner.toString()).start();
    } else 
      runner.addEvent(e);
  }

  // single event dispatcher thread.
  class EventRunner implements Runnable {
    public boolean doit = true;
    public final int counter;

    /**
     * Ring buffer of 256 slots. inPointer is the next write and outPointer the next read.
     * startover is true while inPointer has wrapped but outPointer has not, so inPointer being
     * below outPointer still means events are pending.
     */
    private InputEvent[] fifo = new InputEvent[256];
    private int inPointer = 0;
    private int outPointer = 0;
    private boolean startover = false;

    public EventRunner(final int counter) {
      this.counter = counter;
    }

    private void addEvent(final InputEvent e) {
      synchronized (fifo) {
        fifo[inPointer++] = e;
        if (inPointer == fifo.length) {
          inPointer = 0;
          startover = true;
        }

        // when the buffer is overrun, the old runner stops and the pending events are given to a new one.
        if (inPointer == outPointer && startover) {
          System.out.println("eingeholt; " + EventDispatcher.this.runner
              + " schl\u00E4ft!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
          EventDispatcher.this.runner.doit = false;
          final EventRunner r = new EventRunner(runnersCounter++);
          new Thread(r, r.toString()).start();
          for (int i = outPointer + 1; i < fifo.length; i++) {
            r.addEvent(fifo[i]);
            fifo[i] = null;
          }
          for (int i = 0; i < inPointer; i++) {
            r.addEvent(fifo[i]);
            fifo[i] = null;
          }
          EventDispatcher.this.runner = r;
        }

        fifo.notifyAll();
      }
    }

    @Override
    public String toString() {
      return "EventDispatcher_" + counter;
    }

    @Override
    public void run() {
      while (started && doit) {
        try {
          // startover covers the wrapped case, where pending events lie at outPointer and beyond
          // although outPointer is not below inPointer.
          if (outPointer < inPointer || startover) {
            InputEvent i = fifo[outPointer];
            if (i != null) {
              try {

                switch (i.type) {
                  case PRESSED:
                    mouseDown((MouseEvent) i);
                    break;
                  case RELEASED:
                    mouseUp((MouseEvent) i);
                    break;
                  case DOUBLECLICKED:
                    mouseDoubleClick((MouseEvent) i);
                    break;
                  case DRAGGED:
                    mouseDrag((MouseEvent) i);
                    break;
                  case MOVED:
                    mouseMove((MouseEvent) i);
                    break;
                  case WHEEL:
                    mouseWheelRotated((MouseWheelEvent) i);
                    break;
                  case EXITED:
                    mouseExit((MouseEvent) i);
                    break;
                  case KEY_PRESSED:
                    eventAdded(i, KEY_PRESSED);
                    FocusManager.getDefault().keyPressed((KeyEvent) i);
                    break;
                  
                  case KEY_RELEASED:
                    KeyEvent ke = (KeyEvent) i;
                    if(ke.character == '\0'){
                        MouseEvent me;
                        me = currentEvent;
                        // Was mouse is dragged, then set current event again,
                        // so that on mouse move modifying buttons can be retested.
                        keyPressed = true; // give hovering an opportunity
                        // Only for keys without a character. The last drag event is sent again
                        // when copyButtons returns true, so the dragged figure sees the changed
                        // modifiers.
                        if (me != null && me.type == DRAGGED && me.copyButtons(i)) {
                          me.consumed = false; // give the figure a chance
                          eventAdded(me, DRAGGED); // send an additional DRAG event from existent mouse event.
                          mouseTarget.handleMouseDragged(me);
                          captured = captured | me.consumed; // capture if one DRAG event was consumed.
                        }
                    }
                    break;
                  case CTRL_PRESSED:
                      if (currentEvent != null && currentEvent.type == DRAGGED) {
                        final MouseEvent me = currentEvent;
                        // Was mouse is dragged, then set current event again,
                        // so that on mouse move modifying buttons can be retested.
                        keyPressed = true; // give hovering an opportunity
                        if (me.copyButtons(i)) {
                          me.consumed = false; // give the figure a chance
                          eventAdded(me, DRAGGED); // send an additional DRAG event from existent mouse event.
                          mouseTarget.handleMouseDragged(me); 
                          captured = captured | me.consumed; // capture if one DRAG event was consumed.
                        }
                      }
                  break;
                    
                  case FOCUS_GAINED:
                   
                    eventAdded(i, FOCUS_GAINED);
                    
                    FocusManager.getDefault().focusGained();
                    break;
                  case FOCUS_LOST:
                   
                    eventAdded(i, FOCUS_LOST);
                    FocusManager.getDefault().focusLost();
                    break;
                }



              } catch (final Exception e) {
                Logger.logInternalError(EventDispatcher.this, "Error during " + eventNames[i.type],
                    e);
              } finally {
                // Runs even when the handler threw. It drops a target that is gone or no longer
                // showing.
                if (i instanceof MouseEvent) // does not receive other events.
                  release();
              }
              // Queued mouse events keep no figure references after dispatch.
              if (i instanceof MouseEvent) {
                ((MouseEvent) i).target = null;
                ((MouseEvent) i).reference = null;
              }
            }
            // read one event.
            fifo[outPointer++] = null;
            // inversion.
            if (outPointer == fifo.length) {
              outPointer = 0;
              startover = false;
            }
          }
        } catch (final Throwable e) {
          Logger.logInternalError(EventDispatcher.this, "Error in event execution framework", e);
        }
        synchronized (fifo) {
          fifo.notifyAll();
          if (outPointer == inPointer) {
            try {
              fifo.wait();
            } catch (final InterruptedException e) {
            }
          }
        }
        // The hover event is dispatched here, on this thread, after the buffer has drained or the
        // HoverTimer has woken the wait.
        hoverTimer.doHover(); // hovering is added if inpointer is raised by queueEvent at the end.
      }
    }
  }

  // *************************************** DISPATCH SOURCES ***************************************

  private void mouseDown(final MouseEvent e) {
    receive(e, PRESSED);
    button = e.button;
    if (mouseTarget != null) {
      if (mouseTarget.mouseListenersEnabled())
        FocusManager.getDefault().setFocus(mouseTarget);

      MouseEvent event = currentEvent;

      if (event != null) {
        mouseTarget.handleMousePressed(event);

        if (mouseTarget != event.target)
          captured = true;
          // This assignment runs in every case. captured is set only when the target differs from
          // event.target.
          mouseTarget = event.target;
        if (mouseTarget != null && (mouseTarget.hasContextEntries())) {
          mouseTarget.handleIconMenuOpening(event.getLocation(), e.button);
        }

        captured = captured || event.consumed; // catch the figure, if the event was consumed.
      }
    }
  }

  private void mouseMove(final MouseEvent e) {
    receive(e, MOVED);
    if (mouseTarget != null) {
      MouseEvent event = currentEvent;
      if (event != null) {
        // Clearing the button allows the hover check, which requires button 0 outside DND mode.
        button = event.button = 0; // move event has no pressed button
        mouseTarget.handleMouseMoved(event);
      }
    }
  }

  private void mouseDrag(final MouseEvent e) {
    // only in dnd mode with the left mouse button pressed the drag is passed to the DNDHandler.
    if (dndMode && button == 1) {
      receive(e, DND);
      // DNDHandler receives the pointer position shifted by the shell location.
      final Point pt = currentPos.getTranslated(e.shell.getLocation());

      DNDHandler.getDefault().handleDrag(pt);
    } else {
      if (e.button != 0) { // no not drag if no button is pressed
        receive(e, DRAGGED);
        if (mouseTarget != null){
          MouseEvent event = currentEvent;
          if (event != null) {
            // Drag events report the button recorded at the press, not the one in the raw event.
            event.button = button; // drag event keeps the button pressed at the start
            mouseTarget.handleMouseDragged(event);
            captured = captured || event.consumed; // catch the figure, if the event was consumed.
          }
        }
      }
    } 
  }

  private void mouseWheelRotated (final MouseWheelEvent e) {
    receive(e, WHEEL);
    if(mouseTarget != null){
      final MouseEvent event = currentEvent;
      if(event != null)
        mouseTarget.handleMouseWheelRotated((MouseWheelEvent)event);
    }
  }

  private void mouseUp(final MouseEvent e) {
    receive(e, RELEASED);
    try{
      if (!doubleClicked){
        if(dndMode){
          eventAdded(e, DROPPED);
          DNDHandler.getDefault().handleDrop(e.ctrl, e.alt);
        } else if(mouseTarget != null){
          final MouseEvent event = currentEvent;
          if(event != null)
            mouseTarget.handleMouseReleased(event);
        }
      }
      // dndMode is static, so clearing it ends DND mode for every window.
      doubleClicked = dndMode = false;
      button = 0;
    } finally {
      // In finally, so a throwing handler cannot leave the figure captured.
      releaseCapture(); // the drag event can be released now.
    }
    e.loc.setLocation(currentPos); // re-adjust the original translation.
    // This must come after the capture is released, so the figure under the pointer at the release
    // position becomes the target.
    receive(e, UNSPECIFIED); // re-evaluate the target at the release position without notifying listeners.
  }

  private void mouseExit(final MouseEvent e){
    // A captured figure keeps receiving events after the pointer leaves the window, so it gets no
    // exit here.
    if(!captured){
      if(mouseTarget != null){
        MouseEvent event = currentEvent;
        if(event != null){
          // the mouse was still on a figure and now the window tells us it has left the window.
          event = e.makeRelative(mouseTarget);
          event.button = button;
          eventAdded(event, EXITED);
          mouseTarget.handleMouseExited(event);
        	releaseCapture();
          mouseTarget = null; // the old mouse target has been left.
        }
      }
    }
  }

  private void mouseDoubleClick(final MouseEvent e) {
    receive(e,DOUBLECLICKED);
    doubleClicked = true;
    button = e.button;
    if(mouseTarget != null){
      final MouseEvent event = currentEvent;
      if(event != null){
        mouseTarget.handleMouseDoubleClicked(event);
      }
    }
  }


  // *************************************** DISPATCH PROCESSING ***************************************

  public int getButton(){
  	return button;
  }


  /**
   * The current position of the cursor. Notice, this might be different from the current event
   * position which is always the matching figure position if the figure catched and the cursor has
   * left its bounds.
   */
  public Point getCurrentCursorPosition(){
  	return new Point(currentPos);
  }


  /**
   * sets a new target and calls updateCursor
   */
  public void setMouseTarget(final Figure target){
  	mouseTarget = target;
  	updateCursor();
  }

  /** releases the capture of the current mouse target */
  public void releaseCapture(){
  	captured = false;
  }

  /**
   *
   * @param e the received mouse event
   * @param type event type; HOVERED does not reset the hover timer, 0 is not passed to the listeners
   */
  private void receive(final MouseEvent e, final int type){
    // Hovering.
    currentPos.setLocation(e.getLocation());
    MouseEvent event = null;

    // While captured, the target is not recomputed. Every event stays relative to the captured
    // figure, even outside its bounds.
    if(captured){
      if(mouseTarget != null)
        event = e.makeRelative(mouseTarget);
    } else{

      // identify the target
      final WorkbenchWindow win = getWindow(e.shell);

      if(win == null){
        mouseTarget = null;
        return;
      }

      final Figure target = win.getRespondingFigure(e.loc.getCopy(), type);

      if(target == mouseTarget){
        if(mouseTarget != null)
          event = e.makeRelative(mouseTarget);
      } else{
        // The old figure is exited before the new one is entered. Each receives the other as
        // reference. Listeners hear EXITED only when the pointer leaves all figures.
        final Figure old = mouseTarget;
        if(old != null){
          event = e.makeRelative(old); // use the old event
          event.reference = target;
          // A buttonless move while a button is still held is reported with the held button, so
          // exit and enter see a drag.
          if((e.button == 0) && (button != 0))
            event.button = button; // send the drag to exited

          if(target == null) // exit all figures the window
            eventAdded(event, EXITED);

          old.handleMouseExited(event);
        }

        final Figure oldTarget = mouseTarget;
        setMouseTarget(target);

        e.loc.setLocation(currentPos); // up-dated location of the mouse !
        if(target != null){
          event = e.makeRelative(target);
          event.reference = oldTarget;
          if((e.button == 0) && (button != 0))
            event.button = button; // send the drag to exited :old
          target.handleMouseEntered(event);
        } else
          event = null;
      }
    }
    if(type != HOVERED)
      hoverTimer.reset();
    updateCursor();
    currentEvent = event;
    if(event != null){
      // Type 0 re-targets silently. A release in DND mode or after a double click is not announced
      // here, because mouseUp reports DROPPED or nothing instead.
      if((type != UNSPECIFIED) && !((type == RELEASED) && (dndMode || doubleClicked)))
        eventAdded(event,type);
    }
  }

  private void release(){
  	// A target that is still showing is kept across events. Otherwise target, current event and
  	// capture are cleared together.
  	if((mouseTarget == null) || !mouseTarget.isShowing()){
  		mouseTarget = null;

  		currentEvent = null;
  		captured = false;
  	}
  }

  public void cursorChanged(final Figure f){
    setCursor(f.getWindow(),f.getCursor());
  }

  /**
   * Sets the cursor of the current mouse target if it differs from the current cursor.
   */
  private void updateCursor(){
    final Cursor temp = mouseTarget != null  ? mouseTarget.getCursor() : null;
    // Nothing is set without a target. null counts as a cursor value, so switching between null
    // and a cursor also triggers setCursor.
    if(mouseTarget != null && (temp != null || cursor != null) && (temp == null || cursor == null || !temp.equals(cursor)))
      setCursor(mouseTarget.getWindow(),temp);
  }

  private void setCursor(final WorkbenchWindow window, final Cursor c){
    cursor = c;
    final Shell shell = getShell(window);
    if(shell != null && !shell.isDisposed())
      shell.setCursor(cursor);

  }

  private Shell getShell(final WorkbenchWindow window){
    while(true)
      try{
        // windows is a concurrent map shared between threads. The scan repeats until it
        // completes without a concurrent change.
        for(final Map.Entry<Shell, WorkbenchWindow> e : windows.entrySet())
          if(e.getValue() == window)
            return e.getKey();
        return null;
      } catch(final ConcurrentModificationException exc){
        // ignore !
      }

  }

  public void cursorMoved(final Point loc){
    // Every queued mouse event is shifted by the difference between loc and currentPos. This must
    // be called before currentPos is updated.
    synchronized(runner.fifo){  // refactor the events, not yet handled.
      final Dimension diff = loc.getDifference(currentPos);
      for(int i = 0; i < runner.fifo.length; i++){
        final InputEvent e = runner.fifo[i];
        if(e instanceof MouseEvent){
          final MouseEvent m = (MouseEvent)e;
          m.loc.translate(diff);
          m.aloc.translate(diff);
        }
      }
    }
  }

  public void moveCursor(final Dimension offset){
    final Point loc = getCurrentCursorPosition().translate(offset);
    // The order matters: the difference is taken against the old currentPos.
    cursorMoved(loc);
    currentPos.setLocation(loc);
    // Requires a mouse target. The screen position is the window-relative position offset by the
    // shell location.
    loc.translate(mouseTarget.getWindow().getShellLocation());
    Cursor.moveCursor(loc.x, loc.y);
  }

  // ****************************** MOUSE HOVERING *********************************
  // thread waiting for HOVER_DELAY ms and receiving a mouse_event class while the mouse target has not been changed.
  private class HoverTimer extends Thread{
  	private long start;
  	private Figure refFigure;
  	public MouseEvent hoverEvent;

    public HoverTimer(){
    	super("HoverTimer");
    }

    public void run(){
      long delay = HOVER_DELAY;
      while(!disposed){
        try{
          // while not reset by new event reset or while the thread is not terminated
          while(!disposed){
            refFigure = mouseTarget;
            try{
              sleep(delay);
            } catch(final InterruptedException exc){
            }

            // The variable delay is reused for the time elapsed since the last reset(). Example:
            // reset() at 500 ms into a 700 ms sleep interrupts it with roughly 0 ms elapsed, so
            // the timer sleeps another 700 ms. A hover is therefore never issued sooner than
            // HOVER_DELAY after the last non-hover event.
            delay = System.currentTimeMillis()-start;
            if(delay < HOVER_DELAY){
              delay = HOVER_DELAY-delay;
              continue;
            }

            final MouseEvent event = currentEvent;
            // Hovering needs an unchanged target for the whole delay, no key event, and either no
            // button or DND mode.
            if(!keyPressed && event != null && mouseTarget != null && refFigure == mouseTarget && (button == 0 || dndMode)
                /* basically only for hovering until the mouse is dragged. Drag events should
                 * keep the button code.
                 * Moving must be re-initialized after a drag with pressed button.
                 * during drag event the first HOVER_EVENT redefines the handler anyway.
                 * the second HOVER EVENT will send the drop event if a button is pressed
                 * the third HOVER EVENT is not active since the button code is internally set to
                 * 0. Thereafter the hovered event will be send.
                 */ ){

            	// The hover works on a copy, so currentEvent is untouched. Its location is the
            	// latest pointer position.
            	final MouseEvent hoverEvent = new MouseEvent(event);
              hoverEvent.loc.setLocation(currentPos);
              this.hoverEvent = hoverEvent;
              // The dispatcher thread may be waiting on an empty buffer. Waking it lets doHover
              // run on that thread, serialised with the other events.
              synchronized(runner.fifo){
                runner.fifo.notifyAll();
              }
            }
            synchronized(this){
              try{
                // keyPressed is cleared after every hover check, so a key event suppresses only
                // the check that ends the current delay.
                keyPressed = false; // no key was pressed for this new hovering.
                refFigure = null;
                if(!disposed)
                  wait();

              } catch(final InterruptedException e){
              }
              delay = HOVER_DELAY;
            }
          }
        } catch(final Exception e){
          Logger.logInternalError(this,"Problem during hover event execution",e);
        }
      }
    }

    public void doHover(){
    if(hoverEvent != null){
      try{
        // HOVERED does not reset the timer, so a hover cannot restart its own delay.
        receive(hoverEvent,HOVERED);
        if(mouseTarget != null)
          mouseTarget.handleMouseHover(hoverEvent);
        hoverEvent = null;
      } finally{
        release();            
      }
    }
  }

    public void reset(){
      start = System.currentTimeMillis();
      // A new delay starts: only a key event during it suppresses its hover, not one from before.
      keyPressed = false;
      // The timer thread starts lazily on the first reset. Afterwards an interrupt restarts its
      // delay.
      if(getState() == State.NEW)
        try{
          start();
        } catch(final IllegalThreadStateException e){
          // was started from a concurrent thread, ok
        }
      else
        interrupt();
    }
  }


  // ********************************************** EVENT LISTENER ***************************+
  private volatile Set<IEventListener> eventListeners;

  public interface IEventListener {
    void eventAdded(InputEvent e,int type);
  }

  public synchronized void addEventListener(final IEventListener l){
    if(eventListeners == null)
      eventListeners = new CopyOnWriteArraySet<>();

    eventListeners.add(l);
  }

  public void removeEventListener(final IEventListener l){
    if(eventListeners != null)
      eventListeners.remove(l);
  }

  private void eventAdded(final InputEvent e, final int type){
    if(eventListeners != null){
      // The listener set may change while it is iterated. The iteration works on a snapshot, so
      // each listener receives the event once.
      while(true)
        try{
          for(final IEventListener l : eventListeners)
            l.eventAdded(e,type);
          break;
        } catch(final ConcurrentModificationException exc){
          // ignore !
        }
      }
  }
}
