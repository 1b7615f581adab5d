package de.evbenia.core.ui.tabbedviews.process;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * The class <code>ViewWindowsManager</code> acts as a singleton which keeps
 * track of all view area windows/trays. It is used to always activate the
 * the newest view area or close it
 * 
 * <p> The class is used in relation with drag and drop.
 * 
 *
 */
public class ViewWindowsManager  {
	/**
	 * Set by the constructor and never cleared, so only one manager can exist per VM.
	 */
	private static ViewWindowsManager singleton;
	
	public IViewTabWindow mainWindow;
	private IViewTabWindow targetWindow;
	
	/**
	 * Recency order of tab windows, with the most recently active window at the end. Only the
	 * listeners in hookListeners update it.
	 */
	private final ThreadsafeList<IViewTabWindow> windowSequence = new ThreadsafeList<IViewTabWindow>() {};
	
	private WorkbenchWindow dndWindow;
	
	
	/**
	 * Creates a new singleton instance.
	 * @param mainWindow given {@link IViewTabWindow}
	 */
	public ViewWindowsManager(IViewTabWindow mainWindow) {
		// A second construction throws instead of replacing the instance, so the listeners below
		// are registered only once.
		if (singleton != null)
			throw new de.evbenia.core.utils.InternalError("try to create more than one ViewWindowsManager instances in one VM");
		
		singleton = this;
		this.mainWindow = mainWindow;
		
		hookListeners();
	}

	/**
	 * Returns the singleton instance of the ViewWindowsManager. If the instance has not been 
	 * created then an exception will be thrown.
	 * @return {@link #singleton}
	 */
	public static ViewWindowsManager getDefault()
	{
		if (singleton != null)
			return singleton;
		
		throw new de.evbenia.core.utils.InternalError("try to get ViewWindowsManager before it was created");
	}
	
	/**
	 * Returns all views which are currently shown in the application.
	 * @return {@link List}{@code <}{@link IViewArea}{@code >}
	 */
	public List<IViewArea> getAllViews() {
		List<IViewArea> list = new ArrayList<IViewArea>(); 
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (window instanceof IViewTabWindow) {
				for (ViewTab viewTab : ((IViewTabWindow) window).getAllViewTabs()) {
					list.add(viewTab.view);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Returns all view areas that show the given element.
	 * @param element given {@link Object} to be searched within the view trays
	 * @return {@link List}{@code <}{@link IViewArea}{@code >}
	 */
	public List<IViewArea> findWindowThatShows(Object element) {
		List<IViewArea> list = new ArrayList<IViewArea>();
		
		if (element == null)
			return list;
		
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (window instanceof IViewTabWindow) {
				for (ViewTab viewTab : ((IViewTabWindow) window).getAllViewTabs()) {
					if (viewTab.view.showsElement(element)) {
						list.add(viewTab.view);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Resets the drag an drop window and the view handlers of all windows
	 * that are instances of {@link IViewTabWindow}
	 */
	public void reset() {
		closeDragWindow();
		targetWindow = null;
		
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (window instanceof IViewTabWindow) {
				((IViewTabWindow) window).getViewHandler().reset();
			}
		}
	}
	
	/**
	 * Handles the drag process for the given {@link ViewTab}
	 * @param tab given {@link ViewTab}
	 * @param pt {@link Point}
	 */
	public void handleViewTabDrag(ViewTab tab, Point pt) {
		// Converts the tab-relative point to screen coordinates so it can be tested against shell
		// bounds.
		tab.translateToAbsolute(pt);
		pt.translate(tab.getWindow().getShellLocation());
		
		// Remembered so the previous window's drop feedback can be reset once the pointer leaves
		// it.
		IViewTabWindow lastWindow = targetWindow;
		targetWindow = null;
search:
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (!(window instanceof IViewTabWindow))
				continue;
			
			// Only the first window in sequence that contains the point is examined. If its
			// handler finds no drop target, targetWindow stays null and the floating drag window
			// is shown instead.
			if (window.getShellBounds().contains(pt)) {
				targetWindow = (IViewTabWindow) window;

				// The handler expects coordinates relative to that window's shell, so the shell
				// location is subtracted again.
				if (targetWindow.getViewHandler().findTarget(tab, pt.getTranslated(targetWindow.getShellLocation().negate())))
					closeDragWindow();
				else
					targetWindow = null;
				break search;
			}
		}
		
		// Clears stale drop feedback in a window the drag has just left.
		if (lastWindow != null && lastWindow != targetWindow)
			lastWindow.getViewHandler().reset();
		
		// No window accepted the drop, so the floating drag window follows the pointer.
		if (targetWindow == null)
			openDragWindow(tab, pt);
	}
	
	/**
	 * Handles view tab drag and drop release.
	 * @param tab {@link ViewTab}
	 */
	public void handleViewTabRelease(ViewTab tab) {
		WorkbenchWindow window = null;
		
		// A drag window is open only when the drop landed outside every target. A new secondary
		// window then takes the drag window's location and client size.
		if (dndWindow != null) {
			try {
				targetWindow = tab.getFrame().getBlock().getViewHandler().createSecondaryWindow(tab);
				window = (WorkbenchWindow) targetWindow;
				if (window != null) {
					window.setLocation(dndWindow.getShellLocation());
					window.setClientSize(dndWindow.bounds.getSize());
				}
				try {
					WindowsManager.getDefault().openShell((ViewTabWindow) targetWindow);
				} catch (CompositeProblemException e) {
					targetWindow = null;
					Logger.logError(e);
				}
			} catch (NullPointerException e) {
				targetWindow = null;
			}
		}
		
		if (targetWindow != null) {
			targetWindow.getViewHandler().moveView(tab);
		}
		
		// Every release ends with the drag window closed and the target cleared, whether or not
		// the move happened.
		reset();
	}

	/**
	 * Opens the drag window or moves it to the given position
	 * @param tab {@link ViewTab}
	 * @param pt {@link Point}
	 */
	private void openDragWindow(ViewTab tab, Point pt) {
		// The first call creates and opens the window. Later calls only move it to the point.
		if (dndWindow == null) {
			dndWindow = new DNDWindow(tab);
			dndWindow.setLocation(pt);
			dndWindow.open();
		}
		else {
			dndWindow.setLocation(pt);
		}
	}
	
	/**
	 * Closes the drag window
	 */
	private void closeDragWindow() {
		if (dndWindow != null) {
			dndWindow.close();
			dndWindow = null;
		}
	}
	
	/**
	 * Inner class for use within view tab drag, creates a specified
	 * frame block for the given {@link ViewTab}
	 *
	 */
	public class DNDWindow extends WorkbenchWindow {
		
		public ViewFrameBlock viewArea;
		private final ViewTab tab;

		/**
		 * Default constructor
		 * @param tab {@link ViewTab} - given tab for the drag
		 */
		public DNDWindow(ViewTab tab) {
			super(WindowsManager.getDefault().getTopWindow(), 32);
			this.tab = tab;			
		}

		/**
		 * Creates content of drag view, which is a frame block
		 * @see de.evbenia.core.ui.workbench.view.WorkbenchWindow#addContent()
		 */
		@Override
		protected void addContent() {
			// Builds a new frame block from the dragged tab's view handler. The wrapper paints the
			// original view, so the view itself is not added to this window.
			root.add(viewArea = this.tab.getFrame().getBlock().getViewHandler().createViewFrameBlock());
			
			ViewFrame frame = viewArea.createFrame();
			viewArea.add(frame);
			
			ViewWrapper wrapper = new ViewWrapper(this.tab.view);
			ViewTab tab = viewArea.getNewTab(wrapper, true);
			frame.addTab(tab);
			frame.add(wrapper);
		}
		
		/**
		 * Recalculates the the bounding dimension of the frame block
		 * @see de.evbenia.core.ui.workbench.view.WorkbenchWindow#layout()
		 */
		@Override
		protected void layout() {
			// Skipped until addContent has created viewArea.
			if (viewArea != null) {
				super.layout();
				// fill the whole client area
				Dimension size = root.bounds.getSize();
				viewArea.setBounds(0, 0, size.width, size.height);
			}
		}

		/**
		 * Returns the preferred size of the drag and drop window
		 * @param wHint width hint for the size
		 * @param hHint height hint for the size
		 * @see de.evbenia.core.ui.workbench.view.WorkbenchWindow#getPreferredClientSize(int, int)
		 */
		@Override
		public Dimension getPreferredClientSize(int wHint, int hHint) {
			// Example: view bounds 400x300, preferred 250x500, root pane height 600. Then diffW =
			// 150 and height = max(min(600, 525), 300) = 525. A frame 410 wide after insets gives
			// 260x525.
			int diffW = 0;
			int height = 0;
			if (tab.view instanceof AbstractViewArea) {
				Dimension pref = ((AbstractViewArea) tab.view).getPreferredSize();
				diffW =((AbstractViewArea) tab.view).bounds.width - pref.width;
				height = Math.max(Math.min(tab.getRootPane().bounds.height, pref.height + 25), ((AbstractViewArea) tab.view).bounds.height);
			}
			
			Dimension size = tab.getFrame().bounds.getExpanded(tab.getFrame().getBlock().FRAME_INSETS).getSize();
			if (diffW > 0)
				size.width -= diffW;
			if (height > 0)
				size.height = height;
			
			return size;
		}
	}
	
	/**
	 * Wrapper for {@link ViewTab} which extends {@link AbstractViewArea}        
	 */
	public class ViewWrapper extends AbstractViewArea {

		private final IViewArea view;
		
		/**
		 * Default constructor 
		 * @param view {@link IViewArea}
		 */
		public ViewWrapper(IViewArea view) {
			this.view = view;
		}

		/**
		 * Returns the title of the given view area
		 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#getTitle()
		 */
		@Override
		public II18nMsg getTitle() {
			return view.getTitle();
		}

		/**
		 * Returns {@link Object} representing view key
		 * @see de.evbenia.core.ui.tabbedviews.view.IViewArea#getViewKey()
		 */
		@Override
		public Object getViewKey() {
			return view.getViewKey();
		}

		/**
		 * Paints the drag and drop view wrapper
		 * @param graphics {@link Graphics} parameter
		 * @see de.evbenia.core.ui.figures.Figure#paint(de.evbenia.core.ui.system.ui.Graphics)
		 */
		@Override
		public void paint(Graphics graphics) {
			if (view instanceof AbstractViewArea)
				((AbstractViewArea) view).paint(graphics);
		}
	}

	/**
	 * Returns view from given {@link Object} view_key
	 * @param viewKey {@link Object} representing the key
	 * @return {@link ViewTab}
	 */
	private ViewTab getView(Object viewKey) {
		// Searches only windows recorded in windowSequence and returns the first tab whose key
		// equals viewKey. Returns null when nothing matches.
		for (IViewTabWindow window : windowSequence) {
			for (ViewTab viewTab : window.getAllViewTabs()) {
				try {
					if (viewTab.view.getViewKey().equals(viewKey))
						return viewTab;
				} catch (NullPointerException e) {
					// should not happen as the keys or the views should not be null.
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the active view tab of the most recently active {@link IViewTabWindow}
	 * @return {@link ViewTab}
	 */
	public ViewTab getOverallActiveTab() {
		// Walks from the end so the most recently active window wins. A window whose frame lookup
		// throws is skipped.
		for (int i=windowSequence.size()-1; i>=0; i--) {
			IViewTabWindow window = windowSequence.get(i);
			try {
				ViewTab tab = window.getViewHandler().getActiveFrame().getActiveTab();
				if (tab != null)
					return tab;
			} catch (Exception e) {
				// the window has no active frame
			}
		}
		return null;
	}
	
	/**
	 * Activates view tab specified by the given {@link Object} view_key
	 * @param viewKey {@link Object} representing view key
	 * @return {@link Boolean} responds true if activating the view succeeded
	 */
	public boolean activateView(Object viewKey) 
	{
		// return whether or not the view is opened
		ViewTab tab = getView(viewKey);
		if (tab != null)
			tab.setActive();
		return tab != null;
	}
	
	/**
	 * Handles adding {@link IViewArea} to the windows manager,
	 * adds view to the main window or target window depending
	 * on target window state.
	 * @param view {@link IViewArea} to be added to the manager
	 */
	public void addView(IViewArea view) {
		// During a drag the view goes to the current target window. Afterwards reset() clears that
		// target.
		if (targetWindow != null)
			targetWindow.addView(view);
		else
			mainWindow.addView(view);

		reset();
	}
	
	/**
	 * Closes the view specified by the given {@link Object} view_key
	 * @param viewKey {@link Object} representing view key
	 */
	public void closeActiveView(Object viewKey) {
		ViewTab tab = getView(viewKey);
		if (tab != null)
			tab.close();
	}

	/**
	 * Registers listeners for window activation, active tab changes and closed views.
	 */
	private void hookListeners() {
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			@Override
			public void handleEvent(Notifier.Notification notification) {
				repaintAllWindows();
			}	
		});
		
		// Remove then add moves the window to the end of the sequence. Windows that are not
		// showing are ignored.
		Notifier.addListener(new Listener(this, ViewTabPane.ACTIVE_TAB_CHANGED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				ViewTab tab = (ViewTab) event.data;
				IViewTabWindow window = (IViewTabWindow) tab.getWindow();
				if (window != null && ((Figure)window).isShowing()) {
					windowSequence.remove(window);
					windowSequence.add(window);
					// the most recently active window is kept at the end of the sequence
				}
			}
		});
		
		Notifier.addListener(new Listener(this, ViewTab.VIEW_CLOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				IViewArea view = (IViewArea) event.data;

				IViewTabWindow window = (IViewTabWindow) ((Figure)view).getWindow();
				if (window != null) {
					Set<ViewTab> tabs = window.getAllViewTabs();
					// The window leaves the recency sequence only when it holds exactly one tab as
					// this close is notified.
					if (tabs.size() == 1) 
						windowSequence.remove(window);
				}
			}
		});
	}

	/**
	 * Revalidates all view tabs and repaints all view tab windows of the {@link WindowsManager}.
	 */
	public void repaintAllWindows() {		
		// Runs on every window activation notification. A window whose root block is gone is
		// skipped.
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (window instanceof IViewTabWindow) {
				ViewFrameBlock rootBlock = ((IViewTabWindow) window).getRootBlock();
				try {
					for (ViewTab tab : rootBlock.getAllViewTabs()) {
						tab.revalidate();
					}
					window.repaint();
				} catch (NullPointerException e) {
					// when window is closed from another thread
				}	
			}
		}
	}
}
