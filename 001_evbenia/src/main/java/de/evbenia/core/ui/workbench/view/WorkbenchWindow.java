package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.PositionConstants;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.FeedbackImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.GraphicsPainter;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.system.ui.ShellConnector;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;

/**
 * Class implements a window for rendering a UI without all the usual
 * window decorations in Windows style (title bar, border, size handlers
 * etc.).
 */
public class WorkbenchWindow extends Figure implements IImageNames {
		
	// definitions for the shell style bits
	public static final int SHOW_TITLE = 0b0010_0000; 
	public static final int ENABLE_RESIZE = 0b0001_0000;
	public static final int SHOW_MIN_ICON = 0b1000_0000; 
	public static final int SHOW_MAX_ICON = 0b0100_0000_0000; 
	public static final int SHOW_CLOSE_ICON = 0b0100_0000;
	public static final int CENTER_OVER_PARENT = 0b0100;
	
	// defaults
	public static final int DIALOG_TRIM_NOT_CENTERING = SHOW_CLOSE_ICON | SHOW_TITLE;
	public static final int DIALOG_TRIM = SHOW_CLOSE_ICON | SHOW_TITLE | CENTER_OVER_PARENT; 
	public static final int SHELL_TRIM = SHOW_MIN_ICON | SHOW_MAX_ICON | SHOW_CLOSE_ICON | SHOW_TITLE | ENABLE_RESIZE;
	public static final int NO_TRIM = 0;
	private static int keyCounter = 0;

	/** True when running on Mac */
	protected static boolean isMac = System.getProperty("os.name").startsWith("Mac");
	
	/** The shell styles defined in constructor: Resize, minimize, maximise, close */
	public final int shellStyle;
	
	/** The entity that connects this shell with an operating system window */
	protected final ShellConnector shellConnector;
	
	/** The base insets */
	protected Insets insets = new Insets(34, 8, 8, 8);
	
	/** The key that identifies this window */
	private WindowKey key;
	
	/** The bounds that the shell should get if it is open. 
	 * Thus it is only a target. Layouting happen before shell is resized.*/
	private Rectangle targetBounds = new Rectangle();
	
	/** Frame images */
	protected Figure frameLeft, frameTop, frameRight, frameBottom;
	protected Figure frameTl, frameTr, frameBl, frameBr;
	/** Shell title bar */
	protected Figure titleBar;
	private ImageFigure titleIcon;
	private Label titleText;
	protected FeedbackImageFigure closeIcon;
	private FeedbackImageFigure maxIcon;
	private FeedbackImageFigure minIcon;
	
	/** The root that draws the seperator between explorer pane and main area */
	protected RootPane root;
	protected int explorerWidth = 200;
	protected int mainAreaHeightOffset;
	public ExplorerPane explorerPane;
	
	/** Label information */
	private II18nMsg title;
	
	/** True as long as the content of this window has not been created */
	public boolean firstTime = true;
	
	
	public WorkbenchWindow(int style) {
		this(null, style);
	}
	
	public WorkbenchWindow(WorkbenchWindow parent, int style) {
		shellStyle = style;
		shellConnector = new ShellConnector(parent != null ? parent.shellConnector : null, this);
		visible = false;
	}
	
	public Shell getShell() {
		return shellConnector.shell;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		targetBounds = new Rectangle(x, y, width, height);
		// The figure itself always sits at 0,0. The real screen position is kept only in
		// targetBounds and handed to the shell, even when the shell is disposed.
		super.setBounds(0, 0, width, height);
		if (shellConnector != null && !shellConnector.isDisposed()) {
			shellConnector.setShellBounds(targetBounds);
			shellConnector.revalidate();
		}
	}

	protected void fit(Dimension size) {
		shellConnector.fit(size);
	}

	public void setSize(int w, int h) {
		Rectangle bounds = getShellBounds();
		// An unchanged size returns early to avoid a revalidate. The location is kept.
		if (bounds.width == w && bounds.height == h)
			return;
		
		bounds.width = w;
		bounds.height = h;
		setBounds(bounds);
	}

	public void setClientSize(Dimension size) {
		// For example, a 600 x 392 client area becomes a 616 x 434 window with the default insets.
		setSize(size.expand(insets));
	}
	
	protected Rectangle getClientArea() {
		return bounds.getShrinked(insets);
	}

	public Rectangle getShellBounds() {
		return targetBounds.getCopy();
	}
	
	public Rectangle getNormalShellBounds() {
		return shellConnector.normalBounds != null ? shellConnector.normalBounds.getCopy() : getShellBounds();
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		wHint -= insets.getWidth();
		hHint -= insets.getHeight();
		return getPreferredClientSize(wHint, hHint).expand(insets);
	}

	public Dimension getPreferredClientSize(int wHint, int hHint) {
		// The hints are ignored. The current target size minus the insets is returned.
		return targetBounds.getSize().shrink(insets);
	}
	
	public Point getShellLocation() {
		return targetBounds.getLocation();
	}
	
	public void setTitle(II18nMsg msg) {
		this.title = msg;
		internalRefreshLabels();
		revalidateAndPaint();
	}
	
	/**
	 * Returns true when the parent of this window is also a WorkbenchWindow.
	 * Usually Dialog- or SubShells can have a parent Window.
	 */
	public boolean hasParentWindow() {
		return shellConnector.hasParent(); 
	}
	
	/**
	 * Returns true when the given WorkbenchWindow is set as parent window.
	 * 
	 * @param parent The given WorkbenchWindow that might be the parent window of this one.
	 * @return false when the given window is null.
	 */
	public boolean isParentWindow(WorkbenchWindow parent) {
		// A null parent yields false.
		if (parent != null && shellConnector.isParent(parent.shellConnector))
			return true;
		return false;
	}
	
	/**
	 * Sets the parent window of this window. Can also remove the current parent when
	 * null is set as argument.
	 * 
	 * @param parent The parent window or null to remove parent.
	 */
	public void setParentWindow(WorkbenchWindow parent) {
		shellConnector.setParentWindow(parent != null ? parent.shellConnector : null);
	}
	
	public void setExplorerWidth(int width) {
		// explorerWidth keeps only positive values.
		if (width > 0)
			explorerWidth = width;
		if (explorerPane != null)
			explorerPane.setExplorerWidth(width);
	}
	
	protected void addContent() {
		//overwrite with real content
	}
	
	public void refresh() {
		refreshLabels();
		Notifier.addListener(labelListener);
	}
	
	Listener labelListener = new Listener(this, I18NMessages.LANGUAGE_CHANGED) {
		public void handleEvent(Notifier.Notification notification) {
			refreshLabels();
		}
	};
	
	public void refreshLabels() {
		internalRefreshLabels();
		super.refreshLabels();
	}
	
	private void internalRefreshLabels() {
		if (titleText != null) {
			String text = I18NMessages.getMessage(title);
			titleText.setText(text);
			shellConnector.setTitle(text);
		}
	}

	public void open() {
		shellConnector.open(false);
	}
	
	public void activate() {
		shellConnector.activate();
	}
		
	public boolean closeWithNotify() {
		if (canClose()) {
			aboutToClose();
			// The listener is removed before closing so language changes no longer touch this
			// window.
			Notifier.removeListener(labelListener);
			return WindowsManager.getDefault().closeShell(this);
		}
		return false;
	}
	
	/**
	 * Called immediately before shell is closed by {@link #closeWithNotify()} or {@link #close()}.
	 */
	protected void aboutToClose() {
		//hook for subclasses
	}

	protected boolean canClose() {
		return true;
	}
	
	public void close() {
		if (canClose()) {
			aboutToClose();
			Notifier.removeListener(labelListener);
			WindowsManager.getDefault().doCloseWindow(this);
		}
	}
	
	public void doClose() {
		// A null root means createContent never ran, and nothing is closed then.
		if (shellConnector != null && root != null) {
			root.closePopups(null);
			shellConnector.close();
		}
	}

	public void dispose() {
		Notifier.removeListener(this);
		// Resetting firstTime makes the next createContent build the content again.
		firstTime = true;
		super.dispose();
	}

	public void reopen(WorkbenchWindow parent) {
		shellConnector.reopen(parent.shellConnector);
	}
	
	public boolean isDisposed() {
		// A missing connector counts as disposed.
		if (shellConnector == null || shellConnector.isDisposed())
			return true;
		return false;
	}
	
	public void createContent() {
		
		// Content already exists, so a later call only refreshes the labels and registers the
		// language listener.
		if (!firstTime) { 
			refresh();
			return; 
		}
		
		//frame
		initFrameImages();
		if (shellStyle != NO_TRIM) {			
			// In frameImages, indices 0-3 are the top, right, bottom and left sides, and 4-7 are
			// the corners: top-left, top-right, bottom-right, bottom-left.
			add(frameTl = frameImages[4]);
			add(frameTop = frameImages[0]);
			add(frameTr = frameImages[5]);
			add(frameRight = frameImages[1]);
			add(frameBr = frameImages[6]);
			add(frameBottom = frameImages[2]);
			add(frameBl = frameImages[7]);
			add(frameLeft = frameImages[3]);
			
			//title
			if ((shellStyle & SHOW_TITLE) != 0) {
				add(titleBar = new GradientFigure(
					WORKBENCHWINDOW_TITLE_BG_START_COLOR, 
					WORKBENCHWINDOW_TITLE_BG_END_COLOR, true));
				add(titleIcon = new ImageFigure("jcmr_icon_16x16"));
				add(titleText = new Label());
				titleText.setFont(WORKBENCHWINDOW_TITLE_FONT);
				titleText.fgColor = WORKBENCHWINDOW_TITLE_TEXT_COLOR;
				
				if ((shellStyle & SHOW_CLOSE_ICON) != 0) {
					add(closeIcon = new FeedbackImageFigure(
						"close_idle", "close_hover", "close_pressed",
						I18NKeys.close));
				}
				if ((shellStyle & SHOW_MAX_ICON) != 0) {
					add(maxIcon = new FeedbackImageFigure(
						"maximize_idle", "maximize_hover", "maximize_pressed",
						I18NKeys.maximise));
				}
				if ((shellStyle & SHOW_MIN_ICON) != 0) {
					add(minIcon = new FeedbackImageFigure(
						"minimize_idle", "minimize_hover", "minimize_pressed",
						I18NKeys.minimise));
				}
			}
			
			else {
				// Top inset 34 is the 8 pixel frame plus the 26 pixel title bar. Without a title
				// only the frame remains, so it becomes 8. It is set directly, so a repeated run keeps 8.
				insets.top = 8;
			}
			
		} else {
			// With no trim the root fills the whole window, and no frame figures exist for
			// layoutFrame to place.
			insets = new Insets();
		}
		
		add(root = new RootPane(this));
		setTitle(title);
		addContent();
		refresh();
		hookListeners();
		firstTime = false;
	}
	
	protected Figure[] frameImages;
	
	protected void initFrameImages() {
		frameImages = new Figure[] {
			new ImageFigure("frame-top"), 
			new ImageFigure("frame-right"), 
			new ImageFigure("frame-bottom"), 
			new ImageFigure("frame-left"), 
			new ImageFigure("corner-top-left"), 
			new ImageFigure("corner-top-right"), 
			new ImageFigure("corner-bottom-right"), 
			new ImageFigure("corner-bottom-left")
		};
	}

	protected void layout() {
		if (root == null)
			return;
		
		/*
		 * The root fills the clientarea. Thus its bounds depend upon that of
		 * the figure and that of the insets. The contents of the root (i.e., 
		 * explorer pane) are based on the root's own coordinates, not those of
		 * this figure. Therefore the explorer pane may not move during
		 * layouting. Hence x and y must be set to 0! 
		 */ 
		Rectangle bnds = new Rectangle(bounds);
		bnds.x = 0;
		bnds.y = 0;
		root.setBounds(bnds.shrink(insets));
		layoutFrame();
	}
	
	protected void layoutFrame() {
		Point loc = new Point();
		int width = root.bounds.width; 
		// The side frames span the title bar and the root. A 616 x 434 window gives a 600 x 392
		// root, so height is 418 and the bottom corners sit at y 426.
		int height = root.bounds.height + insets.top - 8;
		
		if (shellStyle != NO_TRIM) {
			frameTl.setBounds(0, 0, 8, 8);
			frameTr.setBounds(width + 8, 0, 8, 8);
			frameBl.setBounds(0, height + 8, 8, 8);
			frameBr.setBounds(width + 8, height + 8, 8, 8);
			frameTop.setBounds(8, 0, width, 8);
			frameLeft.setBounds(0, 8, 8, height);
			frameBottom.setBounds(8, height + 8, width, 8);
			frameRight.setBounds(width + 8, 8, 8, height);
			
			if ((shellStyle & SHOW_TITLE) != 0) {
				titleBar.setBounds(8, 8, width, 26);
				loc.setLocation(titleBar.bounds.getLocation());
				if (isMac)
					titleIcon.setVisible(false);
				else {
					// This centres the icon vertically in the 26 pixel bar, and the left gap is
					// twice that. A 16 pixel icon gets margin 5 and sits at offset (10, 5).
					int margin = (26 - titleIcon.bounds.height) / 2;
					titleIcon.setLocation(loc.getTranslated(2 * margin, margin));
				}
				
				if (closeIcon != null) {
					if (isMac)
						closeIcon.setLocation(loc.getTranslated(5, 0));
					else
						closeIcon.setLocation(loc.getTranslated(titleBar.bounds.width - 30, 0));
				}
				if (minIcon != null) {
					if (isMac)
						minIcon.setLocation(loc.getTranslated(30, 0));
					else
						minIcon.setLocation(loc.getTranslated(titleBar.bounds.width - 80, 0));
				}
				if (maxIcon != null) {
					if (isMac)
						maxIcon.setLocation(loc.getTranslated(55, 0));
					else
						maxIcon.setLocation(loc.getTranslated(titleBar.bounds.width - 55, 0));
				}
				Dimension nSize = titleText.getPreferredSize();
				Point nLoc = loc.getTranslated(isMac ? 95 : 35, (26 - nSize.height) / 2);
				titleText.setBounds(nLoc, nSize);
			}
		}
		
		if (explorerPane != null) {
			Dimension eSize = explorerPane.bounds.getSize();
			// Here the explorer gets the full root height. layoutExplorerPane later reduces it by
			// mainAreaHeightOffset.
			eSize.height = root.bounds.height; 
			explorerPane.setSize(eSize);
		}
	}

	
	/**
	 * Returns the bounds for the actual workbench main area. Also places the explorer
	 * pane to the workbench's left side an resizes its height based on the root's
	 * bounds and {@link #mainAreaHeightOffset}.
	 * 
	 * @return The bounds for the main area.
	 */
	protected Rectangle layoutExplorerPane() {
		Dimension size = root.bounds.getSize();
		
		//explorer pane can be null. Then just return all what is left.
		if (explorerPane == null)
			return new Rectangle(new Point(), size);
		
		// The explorer and the main area both start at mainAreaHeightOffset. A 600 x 392 root with
		// offset 40 and an expanded 200 wide explorer gives explorer (0,40,200,352) and main
		// (200,40,400,352).
		size.height -= mainAreaHeightOffset;
		Dimension eSize = explorerPane.bounds.getSize();
		eSize.height = size.height;
		Rectangle eBnds = new Rectangle(0, mainAreaHeightOffset, eSize);
		explorerPane.setBounds(eBnds);
		
		/*
		 * If explorer pane is open (expanded) and also visible (!moveIn) then
		 * we need to reduce the width of the main area by explorer's width.
		 */
		boolean squeezeForExplorer = isSqueezeForExplorer();
		if (squeezeForExplorer)
			size.width -= eSize.width;
		
		//return the rest of the workbench
		return new Rectangle(squeezeForExplorer ? eSize.width : 0, mainAreaHeightOffset, size);
	}
	
	protected boolean isSqueezeForExplorer() {
		if (explorerPane != null && explorerPane.expander.expanded && !explorerPane.isMoveIn())
			return true;
		return false;
	}
	
	protected int getPreferredTitleBarWidth() {
		int width = 0;
		if ((shellStyle & SHOW_TITLE) != 0) {
			// 35 is the text offset and 8 the right frame. The leftmost button decides the extra
			// width, so min (80) wins over max (55) and close (30).
			width += 35 + titleText.getPreferredSize().width + 8;
			if (minIcon != null)
				width += 80;
			else if (maxIcon != null)
				width += 55;
			else if (closeIcon != null)
				width += 30;
		}
		return width;
	}
	
	public boolean isInTitleBarButtonArea(Point loc) {
		Rectangle area = getTitleBarButtonArea();
		if (area != null && area.contains(loc))
			return true;
		return false;
	}
	
	protected Rectangle getTitleBarButtonArea() {
		Rectangle area = null;
		if (closeIcon != null)
			area = closeIcon.bounds.getCopy();
		if (minIcon != null) {
			if (area == null)
				area = minIcon.bounds.getCopy();
			else
				area.union(minIcon.bounds);
		}
		if (maxIcon != null) {
			if (area == null)
				area = maxIcon.bounds.getCopy();
			else
				area.union(maxIcon.bounds);
		}
		return area;
	}

	protected void paintForeground(Graphics g) {
		if ((shellStyle & SHOW_TITLE) != 0) {
			// y 34 is the bottom of the title bar (8 + 26). Two one-pixel lines are drawn at y 34
			// and 35, ending just inside the right frame.
			Point p1 = new Point(8, 34);
			Point p2 = new Point(bounds.width - 8 - 1, p1.y);
			g.setLineWidth(1);
			g.setForeground(WORKBENCHWINDOW_TITLE_LINE_COLOR1);
			g.drawLine(p1, p2);
			p1.translate(0, 1);
			p2.translate(0, 1);
			g.setForeground(WORKBENCHWINDOW_TITLE_LINE_COLOR2);
			g.drawLine(p1, p2);
		}
	}
	
	public boolean isVisible() {
		if (shellConnector != null && shellConnector.isVisible())
			return true;
		return false;
	}

	public boolean isShowing() {
		if (visible && isVisible())
			return true;
		return false;
	}
	
	public void setVisible(boolean vis) {
		// The update runs when either the figure flag or the shell visibility differs, so both are
		// brought back in line.
		if (visible != vis || isVisible() != vis) {
			shellConnector.shell.setVisible(vis);
			super.setVisible(vis);
		}
	}

	public RootPane getRootPane() {
		return root;
	}

	public WindowKey getKey() {
		if (key == null)
			key = new WindowKey(getClass().getSimpleName() + "_" + keyCounter++);
		return key;
	} 
	
	public String toString() {
		return getKey() != null ? getKey().toString() : "noKey";
	}
	
	private boolean isWaiting;

	public void setCursor(Cursor cursor) {
		// isWaiting is remembered so mouseMoved can restore the wait cursor once the pointer
		// leaves a resize edge.
		isWaiting = cursor == Cursor.WAIT;
		super.setCursor(cursor);
	}
	
	public Figure getRespondingFigure(Point loc, int eventType) {
		if (explorerPane != null && bounds.contains(loc))
			explorerPane.hide(new Point(loc));
		Figure fig = super.getRespondingFigure(loc, eventType);
		
		//close popups on click
		if (eventType == EventDispatcher.PRESSED)
			closePopups(loc);
		//release the tooltip on tooltip events
		if (eventType == EventDispatcher.WHEEL) {
			TooltipPopupFigure toolTipFigure = getToolTipFigure();
			if (toolTipFigure != null)
				toolTipFigure.release();
		}
		return fig;
	}

	public void closePopups(Point loc) {
		
		/*
		 * RootPane#closePopups() closes all popups that do not contain the given
		 * point as location.
		 * However we must also make sure that a MainWindow's popups are closed when it is
		 * itself not the MainWindow. Otherwise popups would never get removed by the given
		 * location when for example KepAlive window opens an explorer pane.
		 */
		root.closePopups(loc);
		WorkbenchMainWindow main = WindowsManager.getDefault().mainWindow;
		// The main window's popups are closed regardless of location whenever another window
		// receives the click.
		if (this != main)
			main.root.closePopups(null);
	}
	
	private int position;
	private Point start;
	
	public boolean resizing;
	
	protected void hookListeners() {
		if (minIcon != null) {
			minIcon.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					if (shellConnector != null)
						shellConnector.switchMinimizedState();
				}
			});
		}
		if (maxIcon != null) {
			maxIcon.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					if (shellConnector != null)
						shellConnector.switchMaximizedState();
				}
			});
		}
		if (closeIcon != null)
			closeIcon.addMouseListener(new MouseListener() {
				// This flag stops repeated releases from queuing several close tasks. The finally
				// block clears it even when closing is vetoed or fails, so the button works again.
				private boolean closing;
				public void mouseReleased(MouseEvent me) {
					if (closing) return;
					closing = true;
					ExecutionEngine.execute(new Task(){
						public void execute() {
							try {
								closeWithNotify();
							} finally {
								closing = false;
							}
						}
					});
				}
			});
		if (titleBar != null) {
			titleBar.addMouseListener(new MouseListener() {
				public void mousePressed(MouseEvent me) {
					if (me.button == 1) {
						// start is shared with the resize listener. Only the left button begins a
						// move.
						start = me.getLocationOnScreen();
						me.consume();
					}
				}
				public void mouseReleased(MouseEvent me) {
					start = null;
				}
				public boolean mouseDoubleClicked(MouseEvent me) {
					if (shellConnector != null && maxIcon != null)
						shellConnector.switchMaximizedState();
					return true;
				}
				public void mouseDragged(MouseEvent me) {
					if (start == null)
						return;
					
					Point pos = me.getLocationOnScreen();
					// The bounds are read after un-maximizing, so the move starts from whatever
					// bounds the un-maximize left.
					if (shellConnector.maximized)
						shellConnector.unMaximizeByDrag(pos.x);
					
					Rectangle bnds = getShellBounds();
					// Screen coordinates are used because the window moves under the pointer.
					// Resetting start after each step makes every drag event apply only its own
					// delta.
					Dimension diff = pos.getDifference(start);
					if (diff.width != 0 || diff.height != 0) {
						bnds.translate(diff);
						setBounds(bnds);
						start = pos;
					}
				}
			});
		}
		if ((shellStyle & ENABLE_RESIZE) != 0) {
			addMouseListener(new MouseListener(){
				public void mousePressed(MouseEvent me) {
					
					/*
					 * When figure was once activated (i.e., figure was displayed) then
					 * cursor is not null. Otherwise not.
					 */
					if (cursor == null)
						return;
					if (me.button == 1) {
						start = me.getLocation();
						me.consume();
					}
				}
				public void mouseReleased(MouseEvent me) {
					start = null;
					position = 0;
					resizing = false;
				}
				public void mouseMoved(MouseEvent me) {
					Point loc = me.getLocation();
					// Shrinking by the 8 pixel frame leaves the frame band outside the rectangle,
					// so only points on the frame get edge bits. Corners combine two bits, e.g. 9
					// = north | west and 20 = south | east.
					position = bounds.getCopy().shrink(8, 8).getPosition(loc);
					Cursor cursor = null;
					// position bits: 1 = north, 4 = south, 8 = west, 16 = east
					switch (position) {
					case PositionConstants.NORTH_WEST: cursor = Cursor.SIZENW; break;
					case PositionConstants.NORTH: cursor = Cursor.SIZEN; break;
					case PositionConstants.NORTH_EAST: cursor = Cursor.SIZENE; break;
					case PositionConstants.WEST: cursor = Cursor.SIZEW; break;
					case PositionConstants.EAST: cursor = Cursor.SIZEE; break;
					case PositionConstants.SOUTH_WEST: cursor = Cursor.SIZESW; break;
					case PositionConstants.SOUTH: cursor = Cursor.SIZES; break;
					case PositionConstants.SOUTH_EAST: cursor = Cursor.SIZESE; break;
					}
					if (cursor == null && isWaiting)
						cursor = Cursor.WAIT;
					
					//bypasses the override so that isWaiting stays unchanged
					WorkbenchWindow.super.setCursor(cursor);
				}
				public void mouseExited(MouseEvent me) {
					WorkbenchWindow.super.setCursor(null);
					resizing = false;
				}
				public void mouseDragged(MouseEvent me) {
					if (start == null)
						return;
					
					/*
					 * When figure was once activated (i.e., figure was displayed) then
					 * cursor is not null. Otherwise not. When cursor is null then this
					 * figure has not been activated and thus cannot be dragged.
					 */
					if (cursor == null)
						return;
					
					resizing = true;
					int dx = 0, dy = 0, dw = 0, dh = 0;
					Rectangle rect = getShellBounds();
					// These are the minimum shell sizes, 100 x 50, written as the most negative
					// allowed change. A 300 wide shell gives -200, so dw is never allowed below
					// -200.
					int minWDiff = 100 - rect.width;
					int minHDiff = 50 - rect.height;
					Point pos = me.getLocation();
					Dimension diff = pos.getDifference(start);
					// north edge
					if ((position & 1) == 1) {
						dy = diff.height;
						// Like the west edge, the north edge stops where the height reaches 50.
						if (rect.y + dy > rect.y - minHDiff)
							dy = -minHDiff;
						dh = -dy;
					}
					// west edge
					if ((position & 8) == 8) {
						dx = diff.width;
						// The west edge may move right only until the width reaches 100. With
						// width 300, minWDiff is -200, so a drag of +250 is clamped to dx = 200
						// and dw = -200, leaving width 100 and the right edge in place.
						if (rect.x + dx > rect.x - minWDiff)
							dx = -minWDiff;
						dw = -dx;
					}
					// east edge
					if ((position & 16) == 16) {
						// Only the east and south edges advance start. For north and west the
						// shell origin moves with the pointer, so the window-relative location
						// stays near start, while here the origin stays put and the pointer runs
						// ahead.
						dw = diff.width;
						start.x = pos.x; 
					}
					// south edge
					if ((position & 4) == 4) {
						dh = diff.height;
						start.y = pos.y;
					}
					
					rect.x += dx;
					rect.y += dy;
					// The width and height are clamped only after all edges are handled, so every
					// edge combination respects the 100 x 50 minimum.
					if (dw < minWDiff) dw = minWDiff;
					rect.width += dw;
					if (dh < minHDiff) dh = minHDiff;
					rect.height += dh;
					if (dx != 0 || dy != 0 || dw != 0 || dh != 0) {
						
						//when maximized then unmaximize when resizing
						if (shellConnector.maximized)
							shellConnector.maximized = false;
						
						setBounds(rect);
					}				
				}
			});
		}
	}

	public GraphicsPainter getGraphicsPainter() {
		return shellConnector != null ? shellConnector.graphicsPainter : null;
	}

	public EventDispatcher getEventHandler() {
		return shellConnector != null ? shellConnector.dispatcher : null;
	}
}
