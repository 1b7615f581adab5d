package de.evbenia.core.ui.system.ui;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ShellEvents;
import de.evbenia.core.ui.system.events.InputEvent;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import javax.print.attribute.standard.DialogOwner;

/**
 * EVBENIA and a given platform UI. Different swt functions are mirrored to
 * prevent application specific UI platform calls using swt. All system calls
 * have to be performed before.
 */
public class Shell {
	static {
		// This block runs before the field declaration below. That field must keep no initializer,
		// or its initializer would overwrite the value set here.
		Integer interval = null;
		try {
			interval = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
		} catch (Throwable e) {
		}
		// Fall back to 500 ms when the toolkit has no such property or cannot be queried.
		DOUBLECLICK_PERIOD = (interval != null) ? interval.intValue() : 500;
	}

	/**
	 * DoubleclickPeriod (in ms)
	 */
	public static int DOUBLECLICK_PERIOD;

	/**
	 * AWT Shell implementation
	 */
	public Window gui;

	/**
	 * Shell-Connector: Graphics that will be painted on this shell. <b>ONLY</b> renew this image using {@link #repaint(Rectangle)} using {@link ShellConnector}
	 */
	private Image shellImage;

	/**
	 * Flag for resizing
	 */
	private boolean isSizeChanged;

	/**
	 * Flag for repainting
	 */
	private boolean repainted;

	/**
	 * New Image instance used internally, created on resize
	 */
	private Image newShellImage;

	/**
	 * ShellConnector Reference to allow AWT-event-handling
	 */
	private ShellConnector connector;

	/**
	 * EventDispatcher to queue events
	 */
	private EventDispatcher dispatcher;

	/**
	 * Owner
	 */
	private final Shell owner;

	/**
	 * Key dispatcher registered globally for this shell
	 */
	private KeyEventDispatcher keyDispatcher;

	/* GUI Stuff */

	/**
	 * Implementation of UI-Frame
	 */
	public class Frame extends JFrame {

		private JPanel imgPanel;

		public Frame() {
			Container pane = getContentPane();
			pane.setLayout(null);
			pane.add(imgPanel = new JPanel() {
				@Override
				public void paint(java.awt.Graphics gc) {
					// A pending resize means shellImage still has the old size, so drawing is
					// skipped until repaint() swaps in the new image.
					if ((shellImage != null) && (!isSizeChanged)) {
						gc.drawImage(shellImage.getImpl(), 0, 0, null);
					}

					// Always signal, even when nothing was drawn, so the wait loop in repaint()
					// ends.
					synchronized (Shell.this) {
						repainted = true;
						Shell.this.notifyAll();
					}
				}
			});
		}

		@Override
		public void doLayout() {
			java.awt.Dimension size = getContentPane().getSize();
			imgPanel.setBounds(0, 0, size.width, size.height);
			super.doLayout();
		}
	}

	/**
	 * Implementation of UI-Dialog
	 */
	public class Dialog extends JDialog {

		private JPanel imgPanel;

		public Dialog() {
			// A Dialog is only created when owner is non-null, and it is parented to the owner's
			// window.
			super(owner.gui, java.awt.Dialog.ModalityType.MODELESS);
			Container pane = getContentPane();
			pane.setLayout(null);
			pane.add(imgPanel = new JPanel() {
				@Override
				public void paint(java.awt.Graphics gc) {
					if ((shellImage != null) && (!isSizeChanged)) {
						gc.drawImage(shellImage.getImpl(), 0, 0, null);
					}

					synchronized (Shell.this) {
						repainted = true;
						Shell.this.notifyAll();
					}
				}
			});
		}

		@Override
		public void doLayout() {
			Container pane = getContentPane();
			java.awt.Dimension size = pane.getSize();
			imgPanel.setBounds(0, 0, size.width, size.height);
			super.doLayout();
		}
	}

	/**
	 * Constructor.
	 */
	public Shell() {
		this(null);
	}

	/**
	 * Constructor perform initialisation of the shell.
	 */
	public Shell(Shell owner_) {
		owner = owner_;
		initialize();
	}

	/**
	 * Initialize the gui.
	 */
	private void initialize() {
		// Forces the first repaint() to allocate shellImage at the connector's target size.
		isSizeChanged = true;
		if (gui == null) {
			gui = (owner != null) ? new Dialog() : new Frame();
			if (gui instanceof Frame) {
				((Frame) gui).setUndecorated(true);
			} else {
				((Dialog) gui).setUndecorated(true);
			}
			gui.setFocusTraversalKeysEnabled(false); /* Allow ALL keys to be transfered */
			List<java.awt.Image> icons = new ArrayList<>();
			icons.add(ImageProvider.getImage("evbenia_16").getImpl());
			icons.add(ImageProvider.getImage("evbenia_32").getImpl());
			icons.add(ImageProvider.getImage("evbenia_48").getImpl());
			icons.add(ImageProvider.getImage("evbenia_64").getImpl());
			icons.add(ImageProvider.getImage("evbenia_128").getImpl());
			gui.setIconImages(icons);
			hookGUIListeners();
		}
		// The first shell provides the shared font Graphics. The window is shown briefly because
		// AWT hands out no Graphics for a window that is not displayable. Threads waiting on
		// FontManager.class are woken once the Graphics is set.
		if (FontManager.gc == null) {
			synchronized (FontManager.class) {
				gui.setVisible(true);
				FontManager.gc = gui.getGraphics();
				FontManager.class.notifyAll();
			}
			gui.setVisible(false);
		}
	}

	/**
	 * Method that is to be called when closing the shell.
	 */
	public void close() {
		if (keyDispatcher != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
			keyDispatcher = null;
		}
		if (gui != null) {
			gui.dispose();
		}
		gui = null;
		// Wakes a repaint() that may be waiting, so it does not sit out its timeouts on a disposed
		// window.
		synchronized (this) {
			repainted = true;
			notifyAll();
		}
	}

	/**
	 * Method to test if the shell is disposed.
	 * 
	 * @return TRUE: the shell is disposed and can not be modified anymore.
	 */
	public boolean isDisposed() {
		if (gui == null) {
			return true;
		}
		return false;
	}

	/**
	 * Method to test if the shell gui is showing.
	 * 
	 * @return TRUE: the gui is visible for the user
	 */
	public boolean isVisible() {
		return ((gui != null) && (gui.isShowing()));
	}

	/**
	 * Setter of visibility for this shell.
	 * 
	 * @param visible
	 *            visibility: TRUE = make shell visible
	 */
	public void setVisible(boolean visible) {
		if (gui != null) {
			gui.setVisible(visible);
			if (!gui.isFocused()) {
				/* minimize and restore to bring the shell to front */
				setMinimized(true);
				// Minimizing only has an effect on a Frame, so a Dialog is not brought to front
				// this way.
				setMinimized(false);
			}
		}
	}

	/**
	 * Method to make the shell visible.
	 */
	public void forceActive() {
		setVisible(true);
	}

	/**
	 * Setter of text of shell (if shell is an Frame).
	 * 
	 * @param title_
	 *            title
	 */
	public void setText(String title_) {
		if (gui instanceof Frame) {
			((Frame) gui).setTitle(title_);
		} else if (gui != null) {
			((Dialog) gui).setTitle(title_);
		}
	}

	/**
	 * Setter of cursor of this shell.
	 * 
	 * @param cursor
	 *            the new cursor (or null)
	 */
	public void setCursor(Cursor cursor) {
		if (gui != null) {
			gui.setCursor((cursor != null) ? cursor.getImpl() : null);
		}
	}

	/**
	 * Method get the dialog owner of a shell (for print dialogs).
	 * 
	 * @return {@link DialogOwner}
	 */
	public DialogOwner getDialogOwner() {
		if (owner == null) {
			// Only the root shell has no owner, and the root is always a Frame, so nested dialogs
			// resolve to that root Frame.
			return new DialogOwner((Frame) gui);
		}
		return owner.getDialogOwner();
	}

	/**
	 * Getter of minimized flag (if shell is an Frame).
	 * 
	 * @return FALSE: not minimized or not allowed
	 */
	public boolean getMinimized() {
		if ((gui instanceof Frame) && (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.ICONIFIED))) {
			return ((((Frame) gui).getExtendedState() & Frame.ICONIFIED) != 0);
		}

		return false;
	}

	/**
	 * Setter of minimized flag (if shell is an Frame).
	 * 
	 * @param b
	 *            new minimized flag
	 */
	public void setMinimized(boolean b) {
		// Setting NORMAL also clears any maximized state.
		if ((gui instanceof Frame) && (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.ICONIFIED))) {
			((Frame) gui).setExtendedState(b ? Frame.ICONIFIED : Frame.NORMAL);
		}
	}

	/**
	 * Getter of bounds of this shell.
	 * 
	 * @return bounds
	 */
	public Rectangle getBounds() {
		return (gui != null) ? new Rectangle(gui.getBounds()) : new Rectangle();
	}

	/**
	 * Setter of bounds of this shell.
	 * 
	 * @param rect
	 *            bounds to be setted
	 */
	public void setBounds(Rectangle rect) {
		if (gui != null) {
			Rectangle imgBounds = (shellImage != null) ? shellImage.getBounds() : null;
			// A pure move keeps the image. Any size difference makes the next repaint() allocate a
			// new image.
			if ((imgBounds == null) || (imgBounds.width != rect.width) || (imgBounds.height != rect.height)) {
				isSizeChanged = true;
			}

			gui.setBounds(rect.toAWT());
		}
	}

	/**
	 * Getter of location of this shell.
	 * 
	 * @return position
	 */
	public Point getLocation() {
		return getBounds().getLocation();
	}

	/**
	 * Getter of size of this shell.
	 * 
	 * @return size
	 */
	public Dimension getSize() {
		return getBounds().getSize();
	}

	/**
	 * Method to get the bounds of the screen where the shell with given center
	 * lies on.
	 * 
	 * @param center
	 *            reference center of the shell we have to calculate bounds
	 *            for.
	 * @return screen bounds
	 */
	public static Rectangle getScreenBounds(Point center) {
		if (center == null) {
			// A null center is treated as the origin.
			center = new Point();
		}
		Rectangle primBounds = new Rectangle(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		List<Rectangle> screens = new ArrayList<>();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		for (GraphicsDevice gd : ge.getScreenDevices()) {
			for (GraphicsConfiguration gc : gd.getConfigurations()) {
				screens.add(new Rectangle(gc.getBounds()));
			}
		}
		if (!screens.isEmpty()) {
			for (Rectangle bnds : screens) {
				// Only the x coordinate selects the screen. For example, with screens spanning x
				// 0..1919 and 1920..3839, a center x of 2000 picks the second. If that screen
				// contains the usable primary area (the area without taskbars), that smaller area
				// is returned instead.
				if ((bnds.x <= center.x) && (center.x < (bnds.x + bnds.width))) {
					if (bnds.contains(primBounds)) {
						return primBounds;
					}
					return bnds;
				}
			}
			return primBounds;
		}
		return primBounds;
	}

	/**
	 * Method to perform a repaint if one was requested by its graphics
	 * 
	 * @param rect
	 *            dirty part of graphics
	 */
	public void repaint(Rectangle rect) {
		if (connector != null) {
			try {
				boolean done = false;
				Image image = this.shellImage;
				// The flag is read and cleared before painting. A resize that arrives during
				// doPaint sets it again, and the next call handles it.
				boolean changed = this.isSizeChanged;
				this.isSizeChanged = false;
				if (changed) {
					Rectangle bnds = connector.getTargetBounds();
					if (bnds.isEmpty()) {
						return;
					}
					// A resized shell gets a fresh opaque image of the target size, and the whole
					// image counts as dirty.
					image = this.newShellImage = new Image(new BufferedImage(bnds.width, bnds.height, BufferedImage.TYPE_INT_RGB));
					rect = this.newShellImage.getBounds();
				} else if (this.shellImage == null) {
					return;
				} else {
					// Outside a resize, painting is limited to the part of the dirty area that
					// lies inside the current image.
					rect.intersect(new Rectangle(new Point(), this.shellImage.getSize()));
					if (rect.isEmpty()) {
						return;
					}
				}
				Graphics g = image.getGraphics();
				g.setClip(rect);

				connector.doPaint(g);

				// The new image replaces shellImage only after it is fully painted, so the panel
				// never shows it half drawn.
				if (changed) {
					this.shellImage = this.newShellImage;
				}
				/* repainting loop */
				Window window = this.gui;
				// If another resize came in during doPaint, showing this image is skipped.
				if (!this.isSizeChanged && (window != null)) {
					window.revalidate();
					synchronized (this) {
						repainted = false;
						int count = 0;
						while (!done) {
							// This allows at most 4 repaint requests with 200 ms waits each, about
							// 800 ms in total. count takes the values 0 to 3 before the check at
							// count 4 breaks.
							if ((repainted) || (count++ > 3)) {
								break;
							}
							window.repaint(rect.x, rect.y, rect.width, rect.height);
							try {
								if (!repainted) {
									// wait releases the shell's monitor, which lets paint() on
									// the event thread set repainted.
									wait(200);
								}
								done = repainted;
							} catch (InterruptedException e) {
							}
						}
					}
				}
			} catch (NullPointerException e) {
				Logger.logInternalError(this, "Problem during repaint:", e);
			}
		}
	}

	/**
	 * Setter of connector for this shell. $Ref: Shell~Constructor$
	 * 
	 * @param connector_
	 *            connector to be registered
	 */
	public void setConnector(ShellConnector connector_) {
		this.connector = connector_;
	}

	/**
	 * Setter of dispatcher for this shell. $Ref: Shell~Constructor$
	 * 
	 * @param dispatcher_
	 *            dispatcher to be registered
	 */
	public void setEventDispatcher(EventDispatcher dispatcher_) {
		this.dispatcher = dispatcher_;
	}

	/**
	 * Method hook this shell gui listeners for the {@link EventDispatcher}.
	 */
	private void hookGUIListeners() {
		gui.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				if (connector != null) {
					connector.processWindowEvent(ShellEvents.Activated);
				}
			}

			@Override
			public void windowActivated(WindowEvent e) {
				if (connector != null) {
					connector.processWindowEvent(ShellEvents.Activated);
				}
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				// not yet implemented
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				if (connector != null) {
					connector.processWindowEvent(ShellEvents.Deiconified);
				}
			}

			@Override
			public void windowIconified(WindowEvent e) {
				if (connector != null) {
					connector.processWindowEvent(ShellEvents.Deactivated);
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				if (connector != null) {
					connector.processWindowEvent(ShellEvents.Closed);
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// not yet implemented
			}

		});

		gui.addMouseListener(new MouseListener() {
			// The first left press arms this flag, and a timer clears it after DOUBLECLICK_PERIOD.
			// A second left press while it is armed is queued only as a double click (3), not also
			// as a press (1).
			private boolean isAlreadyOneClick;

			private int armCount;

			@Override
			public void mouseClicked(MouseEvent me) {
			}

			@Override
			public void mousePressed(MouseEvent me) {
				final de.evbenia.core.ui.system.events.MouseEvent event = new de.evbenia.core.ui.system.events.MouseEvent(me, Shell.this);
				if (isAlreadyOneClick && (event.button == MouseEvent.BUTTON1)) { /* We got a LEFT DOUBLECLICK */
					dispatcher.queueEvent(event, EventDispatcher.DOUBLECLICKED);
					isAlreadyOneClick = false;
				} else {
					if (event.button == MouseEvent.BUTTON1) {
						this.isAlreadyOneClick = true;
						final int armed = ++this.armCount;
						// This timer thread is not a daemon, and it cancels itself after its
						// single run.
						final Timer t = new Timer("doubleclickTimer", false);
						t.schedule(new TimerTask() {
							@Override
							public void run() {
								/* timer is only valid till this timer finishes */
								if (armed == armCount) {
									isAlreadyOneClick = false;
								}
								t.cancel();
							}
						}, DOUBLECLICK_PERIOD);
					}
					if (!isDisposed()) {
						dispatcher.queueEvent(event, EventDispatcher.PRESSED);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				if (!isDisposed()) {
					dispatcher.queueEvent(new de.evbenia.core.ui.system.events.MouseEvent(me, Shell.this), EventDispatcher.RELEASED);
				}
			}

			@Override
			public void mouseEntered(MouseEvent me) {
				return;
			}

			@Override
			public void mouseExited(MouseEvent me) {
				if (!isDisposed()) {
					dispatcher.queueEvent(new de.evbenia.core.ui.system.events.MouseEvent(me, Shell.this), EventDispatcher.EXITED);
				}
			}

		});

		gui.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent me) {
				if (!isDisposed()) {
					dispatcher.queueEvent(new de.evbenia.core.ui.system.events.MouseEvent(me, Shell.this), EventDispatcher.MOVED);
				}
			}

			@Override
			public void mouseDragged(MouseEvent me) {
				if (!isDisposed()) {
					dispatcher.queueEvent(new de.evbenia.core.ui.system.events.MouseEvent(me, Shell.this), EventDispatcher.DRAGGED);
				}
			}
		});

		gui.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent mwe) {
				dispatcher.queueEvent(new de.evbenia.core.ui.system.events.MouseWheelEvent(mwe, Shell.this, mwe.getWheelRotation()), EventDispatcher.WHEEL);
			}

		});

		gui.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent fe) {
				// Focus gained is reported only while the window is visible.
				if ((gui != null) && (gui.isVisible())) {
					dispatcher.queueEvent(new InputEvent(fe), EventDispatcher.FOCUS_GAINED);
				}
			}

			@Override
			public void focusLost(FocusEvent fe) {
				dispatcher.queueEvent(new InputEvent(fe), EventDispatcher.FOCUS_LOST);
			}

		});

		// The dispatcher is registered globally, so it sees key events for every window. Keys of
		// windows that are no shells (e.g. a Swing file chooser) are left to AWT. For the shells,
		// returning true stops AWT from delivering presses and releases any further. KEY_TYPED
		// events are left alone.
		KeyboardFocusManager keyManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		keyManager.addKeyEventDispatcher(keyDispatcher = new KeyEventDispatcher() {

			@Override
			public boolean dispatchKeyEvent(KeyEvent ke) {
				Window window = ke.getComponent() instanceof Window ? (Window) ke.getComponent()
						: SwingUtilities.getWindowAncestor(ke.getComponent());
				if ((window == null) || (window != gui)) {
					return false;
				}
				switch (ke.getID()) {
				case KeyEvent.KEY_PRESSED:
					keyPressed(ke);
					return true;
				case KeyEvent.KEY_RELEASED:
					keyReleased(ke);
					return true;
				default:
					return false;
				}
			}

		});
		gui.requestFocusInWindow();
	}

	/**
	 * Method do perform a key pressed <b>only</b> if this shell is not marked
	 * as disposed.
	 * 
	 * @param ke
	 *            key pressed event
	 */
	private void keyPressed(KeyEvent ke) {
		if (this.isDisposed()) {
			return;
		}
		int keyCode = ke.getKeyCode();
		int mask = ke.getModifiersEx();
		int character = ke.getKeyChar();
		// Meta counts as Ctrl, so Command shortcuts act like Control ones.
		boolean ctrl = (((mask & java.awt.event.InputEvent.CTRL_DOWN_MASK) == java.awt.event.InputEvent.CTRL_DOWN_MASK) || ((mask & java.awt.event.InputEvent.META_DOWN_MASK) == java.awt.event.InputEvent.META_DOWN_MASK));
		switch (keyCode) {
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_END:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_F1:
		case KeyEvent.VK_F2:
		case KeyEvent.VK_F3:
		case KeyEvent.VK_F4:
		case KeyEvent.VK_F5:
		case KeyEvent.VK_F6:
		case KeyEvent.VK_F7:
		case KeyEvent.VK_F8:
		case KeyEvent.VK_F9:
		case KeyEvent.VK_F10:
		case KeyEvent.VK_F11:
		case KeyEvent.VK_F12:
		case KeyEvent.VK_DELETE:
		case KeyEvent.VK_INSERT:
			this.dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) 0, keyCode), EventDispatcher.KEY_PRESSED);
			break;

		case KeyEvent.VK_TAB:
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
			this.dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) 0, character), EventDispatcher.KEY_PRESSED);
			break;
		/* Filter pure modifier clicks */
		case KeyEvent.VK_SHIFT:
		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_ALT:
		case KeyEvent.VK_META:
			this.dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) 0, keyCode), EventDispatcher.CTRL_PRESSED);
			break;
		default:
			// Ctrl with a letter delivers a control character from 0x01 to 0x1A. Adding 0x40 maps
			// it back, so Ctrl+A gives 0x01 + 0x40 = 0x41 'A'. The result is sent as both char and
			// code. 0x1B (Escape) is excluded.
			if (ctrl && character > 0x00 && character < 0x1B) {
				character += 0x40;
				this.dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) character, character), EventDispatcher.KEY_PRESSED);
			} else if (character != KeyEvent.CHAR_UNDEFINED) {
				this.dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) character, keyCode), EventDispatcher.KEY_PRESSED);
			}
		}
	}

	/**
	 * Method do perform a key released <b>only</b> if this shell is not marked
	 * as disposed.
	 * 
	 * @param ke
	 *            key released event
	 */
	private void keyReleased(KeyEvent ke) {
		if (this.isDisposed()) {
			return;
		}
		int keyCode = ke.getKeyCode();
		// Only modifier releases are reported. All other releases are dropped.
		switch (keyCode) {
		/* Filter pure modifier clicks */
		case KeyEvent.VK_SHIFT:
		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_ALT:
		case KeyEvent.VK_META:
			dispatcher.queueEvent(new de.evbenia.core.ui.system.events.KeyEvent(ke, (char) 0, keyCode), EventDispatcher.KEY_RELEASED);
			break;
		default:
			break;
		}
	}
}
