package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ShellEvents;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

/**
 * The ShellConnector is connector between the {@link WorkbenchWindow}, which contains the
 * complete content, and the {@link Shell}.<br>
 * The ShellConnector creates a new <code>Shell</code> and then links that to an event
 * dispatcher (which is the {@link EventDispatcher}), after that a {@link GraphicsPainter} is
 * set.<br>
 * Also the logic of the workbench window itself is handled in this class.<br>
 * An {@link WorkbenchWindow} can be <em>maximized</em>, <em>visible</em>, <em>active</em>
 * or a <em>parent</em> of another workbench window. <br>
 * To keep stable user interface,
 * the displayed size of a <code>WorkbenchWindow</code> is recommended by the ShellConnector.
 * @see WorkbenchWindow
 * @see WindowsManager
 * @see GraphicsPainter
 * @see EventDispatcher
 */
public class ShellConnector {

	/** reference to the parent/owner/creator of the <code>WorkbenchWindow</code> */
	private ShellConnector parent;

	/** reference to the "wrapped" <code>WorkbenchWindow</code> */
	private final WorkbenchWindow window;

	/** the shell displaying the workbench window */
	public Shell shell;

	/** class responsible for repainting the JComponent of the underlying engine*/
	public GraphicsPainter graphicsPainter;

	/** responsible for passing all events to the JComponent of the underlying engine*/
	public EventDispatcher dispatcher;

	/** shell shared by all windows without a parent */
	private static Shell mainShell;

	/** flag to determine maximized state of window (def false)*/
	public boolean maximized = false;

	/** bounds of window when it is not maximized (for restoring)*/
	public Rectangle normalBounds;


	/**
	 * Constructor of a <code>ShellConnector</code> instance. It must be set which
	 * workbench windows opens the connector ("parent"),<br>
	 * as well as the workbench window itself.
	 * @param parent A workbench window containing the connector.
	 * @param window The workbench window.
	 * @see WorkbenchWindow
	 */
	public ShellConnector(ShellConnector parent, WorkbenchWindow window) {
		this.parent = parent;
		this.window = window;
	}


	/**
	 * Test if a parent window has been set.
	 * @return <tt>true</tt> if the window has been set,<br>
	 * otherwise <tt>false</tt>.
	 */
	public boolean hasParent(){
		if(parent != null)
			return true;
		else
			return false;
	}


	/**
	 * Test if a connector is the parent of the current connector.
	 * @param parent The connector, which shall be tested.
	 * @return <tt>true</tt> if it is a parent, otherwise <tt>false</tt>.
	 */
	public boolean isParent(ShellConnector parent){
		// Compares identity, so isParent(null) is true for a connector without a parent.
		if(this.parent == parent)
			return true;
		else
			return false;
	}


	/**
	 * @return A workbench window stored as the parent.
	 */
	public WorkbenchWindow getParentWindow(){
		return parent != null ? parent.window : null;
	}


	/**
	 * Set the parent of the current connector.
	 * @param parent The new parent connector.
	 */
	public void setParentWindow(ShellConnector parent){
		this.parent = parent;
	}


	/**
	 * Activate the window, if the window is not visible, it will
	 * not be made visible/activated.
	 */
	public void activate(){
		if(isVisible()){
			window.setVisible(true);
			shell.forceActive();
		}
	}


	/**
	 * Reopens a visible workbench window under the given parent,
	 * together with its child windows.
	 * @param parent The parent window.
	 */
	public void reopen(ShellConnector parent){
		if(isVisible()){
			this.parent = parent;

			// The old shell is kept so it can be closed last, after this window and its children
			// have been opened on new shells.
			Shell oldShell = shell;
			// Requires a prior open(), because it uses the painter and dispatcher created there.
			// This call also marks the window invisible and wakes waiting threads.
			dispose();

			// Passing true makes open() build a new shell even though the window was visible, and
			// reuse the stored shell bounds.
			open(true);
			window.repaint();

			for (WorkbenchWindow child : WindowsManager.getDefault().getChildWindows(window))
				child.reopen(window);

			oldShell.close();
		}
	}


	/**
	 * Close the related {@link Shell} component. If the shell is already closed/disposed,
	 * nothing happens.
	 */
	public void close(){
		if(!isDisposed()){
			dispose();
			shell.close();
		}
	}


	/**
	 * Disposes painter and dispatcher, marks the window invisible
	 * and wakes up threads waiting on this connector.
	 */
	private void dispose(){
		// Requires a prior open(); every caller first checks that the shell is live.
		graphicsPainter.dispose();
		// Must run before the shell is closed, since the dispatcher is detached from this shell.
		dispatcher.dispose(window, shell);
		window.visible = false;

		// Wakes a repaint of the shell that waits for the event thread to paint.
		synchronized (shell) {
			shell.notifyAll();
		}
	}


	/**
	 * Open the workbench window, displayed in a <code>Shell</code>
	 * instance. If the window is already visible and not reopening,
	 * it is only activated and refreshed.
	 * @param reopening If this flag is set to <tt>true</tt>,
	 * it is assumed that the reopening is in progress, then the other parts
	 * of the window will be initialized.
	 */
	synchronized public void open(boolean reopening) {

		// Visible and not reopening: no new shell is made, the window is only shown, refreshed and
		// brought to front.
		if (this.isVisible() && !reopening) {
			window.setVisible(true);

			window.refresh();
			shell.forceActive();
		} else {
			// We want a new Shell on top of its related parent.
			if (parent != null) {
				// A dead parent shell yields null here, so the main shell becomes the owner below.
				shell = (parent.shell != null && !parent.shell.isDisposed()) ? new Shell(parent.shell) : null;
			} else if (mainShell == null || mainShell.isDisposed() || (reopening && mainShell == shell)) {
				mainShell = new Shell();
				shell = mainShell;
			} else {
				shell = null;
			}

			// Otherwise the shell is owned by the main shell.
			if (shell == null) {
				shell = new Shell(mainShell);
			}

			// GraphicsPainter
			graphicsPainter = new GraphicsPainter();
			graphicsPainter.setWindow(window, shell);
			shell.setConnector(this);

			// Mouse & Keyboard
			dispatcher = EventDispatcher.getDefault();
			dispatcher.setWindow(window, shell);

			// Content and bounds are set only for a shell not yet shown. On reopening the previous
			// bounds are kept rather than the preferred size.
			if (!shell.isVisible()) {
				window.createContent();
				final Rectangle targetBounds = reopening ? window.getShellBounds() : resize(window.getPreferredSize());
				window.setBounds(targetBounds);

				window.setVisible(true);
			}
		}
	}


	/**
	 * Revalidate the workbench window.
	 */
	public void revalidate(){
		window.invalidateTree();
		window.revalidate();
		window.repaint();
	}


	/**
	 * Set the recommended size of the workbench window.
	 * @param size The recommended size, that the window
	 * like to have.
	 * @see WorkbenchWindow
	 */
	public void fit(Dimension size){
		window.setBounds(resize(size));
	}


	private Rectangle resize(Dimension size){

		Rectangle targetBounds = getTargetBounds();

		// Keeps the current position and takes only the requested size.
		if(!size.equals(targetBounds.getSize()))
			targetBounds.setSize(size);

		// ANALYSE MONITOR CONFIGURATION
		List<Rectangle> screens = new ArrayList<Rectangle>();

		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		for (GraphicsDevice device : ge.getScreenDevices()) {
			for (GraphicsConfiguration configuration : device.getConfigurations())
				screens.add(new Rectangle(configuration.getBounds()));
		}
		// With no screen information the size is returned without placement.
		if (screens.isEmpty()) {
			return targetBounds;
		}

		Rectangle parentBounds = (parent != null
									   ? parent.getTargetBounds()
								       : WindowsManager.getDefault().mainWindow.getShellBounds());

		// style bit 4: center the window on its parent when it lies outside of it
		if(targetBounds.isAtOrigin() || ((window.shellStyle & 4) != 0 && parentBounds.getIntersection(targetBounds).isEmpty())){
			targetBounds.center(parentBounds);
		}

		// The monitor is the one holding the window's center, else the one with the largest
		// overlap, else the first screen.
		Rectangle monitor = null;
		for (Rectangle screen : screens) {
			if (screen.contains(targetBounds.getCenter())){
				monitor = screen;
				break;
			}
		}

		if (monitor == null) {
			int index = 0;
			int max = 0;
			for (int i = 0 ; i < screens.size() ; i++) {
				Rectangle screen = screens.get(i);
				Rectangle intersection = screen.getIntersection(targetBounds);
				int area = intersection.width * intersection.height;
				if (area > max) {
					index = i;
					max = area;
				}
			}
			monitor = screens.get(index);
		}
		if (monitor == null) {
			monitor = screens.get(0);
		}

		Dimension oldSize = targetBounds.getSize();
		fitIntoMonitor(targetBounds, monitor);
		Dimension newSize = targetBounds.getSize();

		// When fitting shrank an axis, the window is asked for its preferred size with that axis
		// fixed; -1 leaves the other axis free.
		if (!newSize.equals(oldSize)) {
			int wHint = newSize.width != oldSize.width ? newSize.width : -1;
			int hHint = newSize.height != oldSize.height ? newSize.height : -1;
			targetBounds.setSize(window.getPreferredSize(wHint, hHint));
		}

		return targetBounds;
	}


	/**
	 * Mutates bnds in place. Example: x=0, width 1200 on a monitor x=0, width 1000: shifted to
	 * x=-210, then x=10, width 980, right edge 990.
	 */
	private void fitIntoMonitor(Rectangle bnds, Rectangle monitor){
		// Moves and, if needed, shrinks the bounds so they lie inside the monitor,
		// keeping a margin of 10 pixels to the edges.
		if(bnds.x < monitor.x){
			bnds.x = monitor.x + 10;
			if(bnds.right() > monitor.right()){
				bnds.width -= bnds.right() - monitor.right() + 10;
			}
		} else {
			int right = bnds.right();
			if(right > monitor.right())
				bnds.translate(monitor.right() - right - 10, 0);
			if(bnds.x < monitor.x){
				bnds.width -= monitor.x - bnds.x + 10;
				bnds.x = monitor.x + 10;
			}
		}

		if(bnds.y < monitor.y){
			bnds.y = monitor.y + 10;

			if(bnds.bottom() > monitor.bottom()){
				bnds.height -= bnds.bottom() - monitor.bottom() + 10;
			}
		} else {
			int bottom = bnds.bottom();
			if(bottom > monitor.bottom())
				bnds.translate(0, monitor.bottom() - bottom - 10);

			if(bnds.y < monitor.y){
				bnds.height -= monitor.y - bnds.y + 10;
				bnds.y = monitor.y + 10;
			}
		}
	}


	/**
	 * Set the bounds of {@link Shell} component.
	 * @param bounds New bounds of {@link Shell}.
	 */
	public void setShellBounds(Rectangle bounds){
		if(!isDisposed()){
			shell.setBounds(bounds);
			// Only non-maximized bounds are kept, so restoring returns to the last normal shape.
			if(!maximized)
				normalBounds = bounds.getCopy();
		}
	}


	/**
	 * Tests if the <code>ShellConnector</code> and the
	 * related window is visible.
	 * @return True if window is visible, otherwise false.
	 */
	public boolean isVisible(){
		if(!isDisposed() && shell.isVisible())
			return true;
		else
			return false;
	}


	/**
	 * Tests if shell component is null or disposed.
	 * @return <tt>true</tt> if shell component is disposed or null.
	 * Otherwise many operations can not be done.
	 */
	public boolean isDisposed(){
		if(shell == null || shell.isDisposed())
			return true;
		else
			return false;
	}


	/**
	 * Adds a title to the <code>ShellConnector</code> and thus to
	 * the underlying {@link Shell}.<br>
	 * Does nothing if the shell is closed,
	 * otherwise the title will be set.
	 * @param title The title to be set.
	 */
	public void setTitle(String title){
		if(!isDisposed())
			shell.setText(title);
	}


	/**
	 * Minimize the {@link Shell} component, if that is already
	 * minimized set it to it's initial shape. Does nothing if
	 * the shell is already closed.
	 */
	public void switchMinimizedState(){
		if(!isDisposed())
			shell.setMinimized(!shell.getMinimized());
	}


	/**
	 * Maximize the associated {@link Shell}. When already maximized,
	 * restore the shape, as it looked like before maximizing.
	 */
	public void switchMaximizedState(){
		if(!isDisposed()){
			maximized = !maximized;

			if(maximized){
				// Saves the current bounds; the window then fills the whole screen that holds
				// their center.
				normalBounds = getTargetBounds();
				window.setBounds(Shell.getScreenBounds(normalBounds.getCenter()));
			} else {
				// normalBounds is fitted in place into that screen, shrunk by 15.
				Rectangle screen = Shell.getScreenBounds(normalBounds.getCenter()).shrink((15));
				fitIntoMonitor(normalBounds, screen);
				window.setBounds(normalBounds);
			}
			revalidate();
		}
	}


	/**
	 * Un-maximizes the shell when it is dragged, placing the restored
	 * bounds horizontally centered on the given position.
	 * @param x The x-position when the button was released to
	 * determine the side where the shell shall locate.
	 */
	public void unMaximizeByDrag(int x){
		if(!isDisposed()){
			maximized = false;

			Rectangle bnds = normalBounds.getCopy();
			// Centers the restored width on x. Example: width 800 and x=500 give x=100.
			bnds.x = x - bnds.width/2;
			bnds.y = 0;

			// The window's current bounds act as the monitor that the restored bounds are clamped
			// into.
			Rectangle targetBounds = getTargetBounds();
			if(bnds.x < targetBounds.x)
				bnds.x = targetBounds.x;
			if(bnds.right() > targetBounds.right())
				bnds.x = targetBounds.right() - bnds.width;

			fitIntoMonitor(bnds, targetBounds);
			window.setBounds(bnds);
		}
	}


	/**
	 * Repaint the {@link WorkbenchWindow} with this method.
	 * @param g The graphics to paint on.
	 */
	public void doPaint(Graphics g){
		window.paint(g);
	}


	/**
	 * Process incoming {@link ShellEvents}, which are dispatched by the
	 * {@link EventDispatcher}. It considers the {@link ShellEvents#Activated},
	 * {@link ShellEvents#Deactivated}, {@link ShellEvents#Closed},
	 * and {@link ShellEvents#Deiconified} events right now.
	 * @param event The {@link ShellEvents} which should be processed.
	 * @see EventDispatcher
	 */
	public void processWindowEvent(ShellEvents event){
		switch (event){
			case Activated:	WindowsManager.getDefault().shellActivated(window);				break;
			case Deactivated: WindowsManager.getDefault().shellDeactivated(window);			break;
			case Closed: WindowsManager.getDefault().closeShell(window);					break;
			case Deiconified:
				if(!maximized) {
					// normalBounds stays null until bounds were set or the window was maximized.
					// Any exception leaves the bounds unchanged.
					try {
						Rectangle screen = Shell.getScreenBounds(normalBounds.getCenter()).shrink((15));
						fitIntoMonitor(normalBounds, screen);
						window.setBounds(normalBounds);
					} catch (Exception e){};
				} break;
			default: break;
		}
	}


	/**
	 * @return The bounds of the underlying {@link Shell} component.<br>
	 * The workbench window bounds will be fetched.
	 */
	public Rectangle getTargetBounds(){
		return window.getShellBounds();
	}
}
