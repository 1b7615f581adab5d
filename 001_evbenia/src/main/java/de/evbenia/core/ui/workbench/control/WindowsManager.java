package de.evbenia.core.ui.workbench.control;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.notification.Event;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.workbench.view.ITopDialog;
import de.evbenia.core.ui.workbench.view.WorkbenchMainWindow;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages workbench windows. When opening windows with this manager windows keep a
 * logical sequence. For instance, when active windows changes all former windows
 * would reopen: last one being in front, first one in the back.
 * 
 */
public class WindowsManager {
	
	/** Event type for closing windows.  */
	public final static EventType CLOSED = new EventType();
	/** Event type for activating windows. */
	public final static EventType WINDOW_ACTIVATED = new EventType();
	
	/** Single instance of manager */
	private static WindowsManager singleton;

	/** Maps window keys to instances. */
    private final Map<WindowKey,WorkbenchWindow> windows;
    
    /** Holds all open dialogs. */
    private final ThreadsafeList<WorkbenchWindow> dialogs;
    
    /** Holds all open top dialogs  */
    private final ThreadsafeList<WorkbenchWindow> topDialogs;
    
    /** Holds all opened windows in their logical order. */
    private final ThreadsafeList<WorkbenchWindow> windowSequence;
    
    /** Holds all opened dialogs in their logical order. */
    private final ThreadsafeList<WorkbenchWindow> dialogSequence;            
   
    /** The main window if it is open */
    public WorkbenchMainWindow mainWindow;
    
    /** The currently active window (if any) */
    public WorkbenchWindow activeWindow;
    
    /**
     * Sole constructor hiding the singleton from clients.
     */
    private WindowsManager() {
    	windows = new HashMap<WindowKey, WorkbenchWindow>();
    	dialogs = new ThreadsafeList<WorkbenchWindow>() {};
    	topDialogs = new ThreadsafeList<WorkbenchWindow>() {};
    	windowSequence = new ThreadsafeList<WorkbenchWindow>() {};
    	dialogSequence = new ThreadsafeList<WorkbenchWindow>() {};
    }
    
    /**
     * Returns the singleton.
     * @return A windows manager instance.
     */
    public synchronized static WindowsManager getDefault(){
        // Synchronization ensures the instance is created at most once across threads.
        if(singleton == null){
            singleton = new WindowsManager();
        }
        return singleton;
    }
	
	
	/**
	 * Opens the main window, if it is set.
	 * @throws CompositeProblemException Main window could not be opened.
	 */
	public void openMainWindow() throws CompositeProblemException {
		if (mainWindow != null) {
			openShell(mainWindow);
			
			// revalidate and repaint the main window after a delay
            ExecutionEngine.schedule(new Task() {
                
                @Override
                public void execute() {
                    mainWindow.revalidate();
                    mainWindow.repaint();
                }
            }, 1000);
		}
	}
    
    /**
     * Creates a shell from the provided window and opens it.
     * @param window The window to open
     * @throws CompositeProblemException Problem opening the shell. 
     */
    public void openShell(WorkbenchWindow window) throws CompositeProblemException{
        if(window == null){
            throw new de.evbenia.core.utils.InternalError("Cannot open: No window provided.");
        }

        // add window to registry
    	this.registerWindow(window);
    	
    	// open window
    	try {
	        window.open();
    	} catch (Exception e) {
    		// unregister, if opening fails
    		window.doClose();
        	// disposeWindow also clears activeWindow.
        	this.disposeWindow(window);
        	
        	// re-throw exception
        	throw new CompositeProblemException(this, new I18NMessage(I18NKeys.cannotOpenWindow, 
        															  window.getClass().getSimpleName()), 
						        			  true, e);
    	}
    }
    
    /**
     * Opens the sub window with the provided one set as parent window. If the window's parent
     * has already been set, parent is overriden with {@code parent}.
     * @param window Subwindow to open
     * @param parent Parent of subwindow
     * @throws CompositeProblemException The sub window could not be opened
     */
    public void openSubWindow(WorkbenchWindow window, WorkbenchWindow parent) throws CompositeProblemException {
    	
    	// set parent and open
    	window.setParentWindow(parent != null && !parent.isDisposed() ? parent : mainWindow);
    	openShell(window);
    }
    
    /**
     * Opens the dialog. If the dialog's parent is already set, this parent remains. If there is no
     * parent window set, it will be set to the newest open window.
     * @param dialog Dialog to open.
     * @throws CompositeProblemException The dialog could not be opened.
     */
    public void openDialog(WorkbenchWindow dialog) throws CompositeProblemException {
    	
    	// set parent window of dialog, if parent is not set yet
    	if (!dialog.hasParentWindow()) {
    		if (dialog instanceof ITopDialog) {
    			// Top dialogs sit above the newest dialog; normal dialogs sit above the newest
    			// non-dialog window.
    			dialog.setParentWindow(getTopTopWindow());
    		}else {
    			dialog.setParentWindow(getTopWindow());
    		}
    		
    	}
    	// An open dialog that is only brought to front is registered already.
    	if (dialog instanceof ITopDialog) {
    		if (!topDialogs.contains(dialog))
    			registerTopDialog(dialog);
    	} else if (!dialogs.contains(dialog)) {
    		registerDialog(dialog);
    	}
    	
    	// open
    	openShell(dialog);
    }
 
    /**
     * Fires an event on the notifier to check, if a given window can be closed, and closes it
     * together with its child windows if so.
     * @param window The window to close
     * @return Could the window be closed?
     */
    public boolean closeShell(WorkbenchWindow window) {

    	// ask notifier for approval on closing
    	Event evt = Notifier.notify(CLOSED, window);
    	
    	// close logical if event was accepted
    	if (evt.doit) {
    		doCloseWindow(window);
    	}

    	return evt.doit;
    }
    
    /**
     * Closes the provided window and preserves the order of the other (opened) windows.
     * @param window The window to close
     */
    public void doCloseWindow(WorkbenchWindow window) {
    	
    	// do nothing on already disposed window
    	if (window.isDisposed()) {
    		return;
    	}
    	
    	// remove from lists of valid windows
    	windowSequence.remove(window);
    	dialogSequence.remove(window);
    	// The active window is cleared even if a different window was active.
    	activeWindow = null; 
    	
    	// close children
    	Iterator<WorkbenchWindow> iter = windowSequence.iterator();
    	while (iter.hasNext()) {
    		WorkbenchWindow win = iter.next();
			if (win != null &&
					win.isParentWindow(window)) {
				iter.remove();
				win.close();
			}
		}
    	
    	// get topmost window in the "normal" hierarchy
    	WorkbenchWindow top = !windowSequence.isEmpty() ? windowSequence.getLast() : null;
    	top = top != null ? top : mainWindow;
    	
    	// When no dialog is closed reopen all dialogs (in right order)
    	if (!dialogs.contains(window) && !topDialogs.contains(window)) {
    		
    		// reopen dialogs other than the top dialog
    		for (WorkbenchWindow dialog : dialogs) {
    			if (dialog != null &&
    					dialog.isParentWindow(window)) {
					dialog.reopen(top);
    			}
			}
    		
    		// reopen top dialogs
    		if (dialogs.isEmpty()) {
				for (WorkbenchWindow dialog : topDialogs) {
	    			if (dialog != null &&
	    					dialog.isParentWindow(window)) {
						dialog.reopen(top);
	    			}
				}
    		}
		}
    	
    	/* 
    	 * The current state is either "only other windows were closed" or "the
    	 * top dialog has been closed", whereas many bottom dialogs could be topmost.
    	 */
    	
    	// only bottom dialogs could be topmost
    	if (dialogs.contains(window)) {
    		WorkbenchWindow top_dialog = !dialogSequence.isEmpty() ? dialogSequence.getLast() : null;
    				   top_dialog  = top_dialog != null ? top_dialog : top;
    				   
	   		// reopen remaining top dialogs in the right order
    		for (WorkbenchWindow dialog : topDialogs) {
    			if (dialog != null &&
    					dialog.isParentWindow(window)) {
    				dialog.reopen(top_dialog);
    			}
    		}
    	}
    	
    	// dialog needs to be removed from list (in any case)
    	dialogs.remove(window);
    	topDialogs.remove(window);
    	
    	// final closing work
    	window.setParentWindow(null);
    	window.doClose();
    }

    /**
     * Returns the specified window.
     * @param key Key of the window
     * @return The registered window or {@code null}
     */
    public WorkbenchWindow getWindow(WindowKey key){
        return windows.get(key);
    }
    
    /**
     * Registers a window.
     * @param window The window to register
     */
    public void registerWindow(WorkbenchWindow window){
        // A null window is ignored; a window with an already registered key replaces the earlier
        // one.
        if(window != null){
            windows.put(window.getKey(),window);
        }
    }
    
    /**
     * Removes a window from the internal data structure.
     * @param window The window to remove
     */
    public void disposeWindow(WorkbenchWindow window){
        // window must not be null. The active window is cleared in any case.
        windows.remove(window.getKey());
        activeWindow = null;
    }
    
    /**
     * Registers a modal dialog.
     * @param dialog The dialog to register
     */
    private void registerDialog(WorkbenchWindow dialog){
        if(dialog != null){
        	// New dialogs go to the front, so findWindow checks the most recently registered
        	// dialog first.
        	dialogs.add(0, dialog);
        }
    }
    
    /**
     * Registers a top-level modal dialog.
     * @param dialog The dialog to register
     */
    private void registerTopDialog(WorkbenchWindow dialog){
    	if(dialog != null){
    		topDialogs.add(0, dialog);
        }
    }
    
    /**
     * Returns a workbenchWindow with the provided point lying inside.
     * @param pt The point to look up
     * @return A workbenchWindow or null, if there is none.
     */
    public WorkbenchWindow findWindow(Point pt) {
		
    	// find in top dialogs
		for (WorkbenchWindow window : topDialogs) {
			if (window == null) {
				break;
			}
			if (window.getShellBounds().contains(pt)) {
				return window;
			}
		}
		
		// find in other dialogs
		for (WorkbenchWindow window : dialogs) {
			if (window == null) {
				break;
			}
			if (window.getShellBounds().contains(pt)) {
				return window;
			}
		}

    	// find in other windows (starting from back/top)
    	for (int i = windowSequence.size()-1; i >= 0; i--) {
			WorkbenchWindow window = windowSequence.get(i);

			if (window != null &&
					window.getShellBounds().contains(pt)) {
				return window;
			}
		}
    	
    	// finally, check main window
    	if (mainWindow.getShellBounds().contains(pt)) {
			return mainWindow;
		}
    	
    	// there was nothing found at the given point
    	return null;
	}
    
    /**
	 * Returns the top-most window in the hierarchy; dialogs are excluded.
	 * @return The top-most window outside the dialogs.
	 */
	public WorkbenchWindow getTopWindow(){
		return windowSequence.isEmpty() ? mainWindow : windowSequence.getLast();
	}
	
	/**
	 * Returns the top-most window in the hierarchy; including dialogs.
	 * @return The top-most window including dialogs.
	 */
	public WorkbenchWindow getTopTopWindow(){
		// The newest activated dialog wins, then the newest window, then the main window, which
		// may be null.
		return (windowSequence.isEmpty() && dialogSequence.isEmpty()) ? mainWindow : 
												dialogSequence.isEmpty() ? windowSequence.getLast() : dialogSequence.getLast();
	}

	/**
	 * Returns a list of all windows in their sequential order inside the list.
	 * The window at position 0 is the top-most window, the main window comes last. 
	 * @return All windows in sequential order.
	 */
	public List<WorkbenchWindow> getWindowsInSequence(){
		 List<WorkbenchWindow> wins = new ArrayList<WorkbenchWindow>();
		 
		 // find windows other than the main window
		 for (int i = windowSequence.size()-1; i >= 0; i--) {
			WorkbenchWindow window = windowSequence.get(i);
			if (window != null) {
				wins.add(window);
			}
		 }
		 
		 // add main window
		 wins.add(mainWindow);
		 
		 // return in sequential order
		 return wins;
	}
	
	/**
	 * Returns a list of all opened windows including dialogs in their sequential order inside the list.
	 * The window at position 0 is the top-most window, the main window comes last. 
	 * @return All windows including dialogs in sequential order.
	 */
	public List<WorkbenchWindow> getAllWindowsInSequence() {
		 List<WorkbenchWindow> wins = new ArrayList<WorkbenchWindow>();
		 
		 // find top dialogs
		 for (WorkbenchWindow window : topDialogs) {
			if (window != null) {
				wins.add(window);
			}
		}
		 
		 // find normal dialogs
		 for (WorkbenchWindow window : dialogs) {
			if (window != null) {
				wins.add(window);
			}
		}
		 
		 // find windows other than the main window
		 for (int i = windowSequence.size()-1; i >= 0; i--) {
			WorkbenchWindow window = windowSequence.get(i);
			if (window != null) {
				wins.add(window);
			}
		 }
		 
		 // add main window
		 wins.add(mainWindow);
		 
		 // return in sequential order
		 return wins;
	}
	
	/**
	 * Returns a list of all child windows of a given window.
	 * @param parent The window to find all children for.
	 * @return A list of all child window.
	 */
	public List<WorkbenchWindow> getChildWindows(WorkbenchWindow parent) {
		List<WorkbenchWindow> children = new ArrayList<WorkbenchWindow>();
		
		// find top dialog children
		for (WorkbenchWindow act : topDialogs) {
			if (act != null &&
					act.isParentWindow(parent)) {
				children.add(act);
			}
		}
		
		// find dialog children
		for (WorkbenchWindow act : dialogSequence) {
			if (act != null &&
					act.isParentWindow(parent)) {
				children.add(act);
			}
		}
		
		// find child windows
		for (WorkbenchWindow act : windowSequence) {
			if (act != null &&
					act.isParentWindow(parent)) {
				children.add(act);
			}
		}
		
		// return result
		return children;
	}
    
    /**
     * Registers the activated window for reopening it, if the currently active
     * window is a different one, and repaints all windows.
     * @param window The activated window
     */
    public synchronized void shellActivated(WorkbenchWindow window) {
    	
    	// ignore missing or disposed windows
    	if (window == null || window.isDisposed()) {
    		return;
    	}
    	
    	// only handle a change of the active window
    	if (this.activeWindow != window) {
	    	this.activeWindow = window;
	    	
	    	// modal dialogs behave like normal windows
	    	if (dialogs.contains(window) && window != dialogSequence.getLast()) {
	    		dialogSequence.remove(window);
	    		dialogSequence.add(window);
	    		
	    		// reopen top dialogs
	    		for (WorkbenchWindow dialog : topDialogs) {
					if (dialog != null) {
						dialog.reopen(window);
					}
				}
	    	}
	    	
	    	// handle logical window relations
	    	if (window != mainWindow && 
	    		window.getKey() != DNDHandler.KEY &&
	    		!dialogs.contains(window) && 
	    		!topDialogs.contains(window) && 
	    		window != getTopWindow()) {
	    		
	    		// The end of windowSequence is the topmost window. All activated dialogs are then
	    		// reopened over it, not only its own children.
	    		windowSequence.remove(window);
	    		windowSequence.add(window);
	    		
	    		// reopen dialogs
	    		for (WorkbenchWindow dialog : dialogSequence) {
					if (dialog != null) {
						dialog.reopen(window);
					}
				}
	    	}
	    	
	    	// top dialogs behave absolutely normal
	    	if (topDialogs.contains(window)) {
	    		// An activated top dialog moves to the front of topDialogs, where the top-most one is.
	    		topDialogs.remove(window);
	    		topDialogs.add(0, window);
	    	}    
    		
    		// notify finally
	        Notifier.notify(WindowsManager.WINDOW_ACTIVATED, window);
    	}
    	
    	// repaint all windows
    	for (WorkbenchWindow act : topDialogs) {
			if (act != null) {
				act.repaint();
			}
		}
    	for (WorkbenchWindow act : dialogs) {
    		if (act != null) {
    			act.repaint();
    		}
    	}
    	for (WorkbenchWindow win : windowSequence) {
			if (win != null) {
				win.repaint();
			}
		}
        // mainWindow must be set here, or this throws.
        mainWindow.repaint();   
    }

    /**
     * {@code window} is no longer active in a meaningful context.
     * @param window The deactivated window
     */
    public synchronized void shellDeactivated(WorkbenchWindow window) {
    	// Windows enter windowSequence only through shellActivated and keep their place in the
    	// sequence while deactivated.
    	activeWindow = null;
    }
}
