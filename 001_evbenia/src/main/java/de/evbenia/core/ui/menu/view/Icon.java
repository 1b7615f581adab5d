/*
 * Shows one activity as a square icon: its image sits over a background that switches between idle
 * (no image), hover and pressed, and releasing the mouse runs the activity. refresh(element) binds
 * the icon to an activity, registers a modify listener and rebuilds the images and the context
 * menu from the sub-activities. The mouse handlers and that listener move the icon between the
 * showIdle, showReleased and showPressed looks, which share the pressed and released flags and the
 * two image locations computed by layout. While the activity flashes, a background thread advances
 * flashIndex, and paintContent uses it as the alpha.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;

import java.util.ArrayList;
import java.util.List;

public class Icon extends FigureWithContextMenu {
	
	/**
	 * Imagefigure displayed as background:
	 * - idle (no image)
	 * - icon-hover-bg
	 * - icon-clicked-bg
	 */
	private SwitchableImageFigure bg = new SwitchableImageFigure(
			null, "icon-hover-bg", "icon-clicked-bg");

	/**
	 * Imagefigure displayed in the icon.
	 */
	protected final SwitchableImageFigure image = new SwitchableImageFigure();
	
	/**
	 * The activity represented by the icon.
	 */
	public Activity activity;

	/**
	 * Locations of the image in the default and in the pressed state
	 */
	private Point imgDfltLocation, imgPrssLocation; 
	
	/**
	 * position of the opening contextmenu
	 */
	public int contextPosition; 

	
	/**
	 * Listener registered on the current activity by hookListeners; refresh and dispose use it to
	 * unregister from that activity.
	 */
	private Activity.IModifyListener modifyListener; 
	/**
	 * current display state of the icon
	 */
	private boolean pressed, released;
	
	/**
	 * AnimationThread
	 */
	private Thread anim;

	/**
	 * whether the hover listener has been added
	 */
	private boolean hoverListenerAdded;
	
	/**
	 * creates the Icon with backgroundfigure and figure to show the image
	 */
	public Icon() {
		createContent();
	}

	/**
	 * init
	 */
	protected void createContent() {
		// bg is added before image, so it is the first child.
		add(bg); add(image);
	}

	@Override
	public II18nMsg getToolTip(MouseEvent me) {
		// Tooltips appear only for activities without sub-activities, and only while no context
		// menu is open; otherwise null.
		return activity != null && !activity.hasSubActivities() && !isContextMenuOpen() ? 
				activity.getToolTipKey() : null;
	}
	
	@Override
	public boolean isFocusEnabled() {
		return false;
	}
	
	protected IconMenu getPane() {
		// Icons placed in an IconSection get null here, so every step that works on the pane is
		// skipped for them.
		return (parent instanceof IconMenu) ? (IconMenu) parent : null;
	}
	
	/**
	 * sets the dimensions of the background
	 */
	@Override
	public void setBounds(final int x, final int y, final int w, final int h) {
		// The background always covers the whole icon, while layout sizes the image on its own.
		bg.setSize(w, h);
		super.setBounds(x, y, w, h);
	}

	/**
	 * Resizes the icon to a square fitting the image.
	 */
	public void adaptToImageSize() {
		Dimension pref = image.getPreferredSize();
		// Example: an image preferring 20x16 becomes 24x20, and the icon becomes the square 24x24.
		pref.expand(4,4);
		final int w = Math.max(pref.width, pref.height);
		setSize(w, w);
	}
	
	@Override
	protected void layout() {
		final Dimension size = bounds.getSize();
		Dimension pref = image.getPreferredSize();
		// An image larger than the icon is shrunk to the icon size minus 4; for example, an icon
		// of 24x24 with an image preferring 32x32 gives 20x20, centered at (2,2).
		if (!size.contains(pref)) {
			pref = size.getShrinked(4, 4);
		}
		// update the preferred size
		if (!pref.equals(image.bounds.getSize())) {
			image.setSize(pref);
		}
		final Dimension iSize = image.bounds.getSize();
		final Point loc = new Point((size.width - iSize.width) / 2, (size.height - iSize.height) / 2);
		
		setImageLocation(loc);
	}

	protected void setImageLocation(final Point loc) {
		imgDfltLocation = loc;
		// The pressed image is shifted 1 right and 2 down, so (2,2) becomes (3,4); a relayout
		// keeps the current pressed look.
		imgPrssLocation = loc.getTranslated(1, 2);
		image.setLocation(pressed ? imgPrssLocation : imgDfltLocation);		
	}
	
	@Override
	public Dimension getPreferredSize(final int wHint, final int hHint) {
		return ICON_SIZE.getCopy();
	}

	@Override
	protected void openContextMenu(final ContextMenu menu) {
		// Registering with the pane makes IconMenu.shouldClose keep the pane open while the cursor
		// is over this submenu, and lets pane.close() close it too.
		menu.setMenuPosition(contextPosition);
		if (getPane() != null) {
			getPane().registerSubMenu(menu);
		}
		super.openContextMenu(menu);
	}
	
	@Override
	public void contextMenuSelected() {
		if (getPane() != null) {
			getPane().close();
		}
	}
	
	public void refresh(final MenuElement element) {
		// switch to the new activity
		if (element != null && activity != element) {
			if (modifyListener != null) activity.removeModifiedListener(modifyListener);
			// carry over the selection state of the previous activity
			if (activity != null) ((Activity) element).selected = activity.selected;
			activity = (Activity) element;
			hookListeners();
		}
		// This step reads activity even when element is null, so an activity must already be
		// bound.
		super.refresh(activity.getSubActivities()); // do the contextmenu creation
		final List<String> names = new ArrayList<String>();
		if (activity.image != null) names.add(activity.image);
		if (activity.disabledImage != null) names.add(activity.disabledImage);
		// Index 0 is the normal image and index 1 the disabled one; the switch happens only when
		// both are present.
		image.setImages(names.toArray(new String [names.size()]));
		if (image.size() > 1) image.setActiveImage(activity.isEnabled() ? 0 : 1);
		if (activity.shallFlash()) {
			startAnimation();
		}
		revalidate();
	}

		
	@Override
	protected void doHandleMousePressed() {
		if (activity == null) return;
		// if property is a toggle state
		if (activity.toggle) {
			// if activity is selected, shows the button in the released state
			if (activity.isSelected()) {
				showReleased();
			} else {
				showPressed();
			}
			activity.toggleSelectionState();
		} else {
			showPressed();
		}
		super.doHandleMousePressed();
	}
	
	@Override
	protected void doHandleMouseReleased(final boolean shift, final boolean ctrl, final boolean alt) {
		final IconMenu pane = getPane();
		if (activity == null) return;
		// Only activities without sub-activities run; the pane's reference point is handed to the
		// activity, and the pane closes before the task runs.
		if (!activity.hasSubActivities()) {
			if (pane != null) {
				activity.reference = pane.rel;
				pane.close();
			}
			// Toggle icons keep the look chosen on press.
			if (!activity.toggle) {
				showReleased();
			}
			if (activity.isEnabled()) {
				ExecutionEngine.execute(new Task() {
					@Override
					public void execute() {
						Icon.this.activity.setState(shift, ctrl, alt);
						Icon.this.activity.run();
					}
				});
			}
		}		
	}
	
	@Override
	protected	void doHandleMouseEntered() {
		// A pressed toggle icon keeps its pressed look while hovered.
		if (activity == null || activity.toggle && pressed)
			return;

		if ( !activity.isSelected() && !isContextMenuOpen()) {
			showReleased();
		}
	}
	
	@Override
	protected	void doHandleMouseExit(final MouseEvent me) {
		if (activity != null && activity.hasSubActivities()) {
			// 700 ms later the cursor is checked: pt is converted to submenu coordinates and pt2
			// to pane coordinates; the submenu closes unless it is visible and contains the
			// cursor, and the pane closes only if the cursor is in neither.
			ExecutionEngine.schedule(new Task() {
				@Override
				public void execute() {
					try {
						final ContextMenu subMenu = Icon.this.getContextMenu();
						final Point pt = Icon.this.getRootPane().window.getEventHandler().getCurrentCursorPosition();
						final Point pt2 = new Point(pt);
						subMenu.translateToRelative(pt);
						final boolean subContains = !subMenu.isHidden() && subMenu.bounds.contains(pt);
						if (!subContains) subMenu.close();
						final IconMenu pane = Icon.this.getPane();
						if (pane != null) {
							pane.translateToRelative(pt2);
							if (!pane.bounds.contains(pt2) && !subContains) pane.close();
						}
					} catch (NullPointerException npe) { 
						
					} // just in case the gui is disposed
				}
			}, 700);
		}
		
		if (isContextMenuOpen() || activity == null || (activity.toggle && pressed) || 
			activity.isSelected()) {
			// Clearing released stops the modify listener from later restoring the hover look of a
			// toggle the cursor has left.
			if (activity != null && activity.toggle) released = false;
		} else {
			showIdle(me);
		}
		// The closing test compares me.reference with the pane itself and with Icon instances.
		if (getPane() != null && !isContextMenuOpen() && !(me.reference instanceof Icon) && getPane() != me.reference) {
			// close the pane unless the mouse moved to another icon or to the pane itself
			getPane().close();
		}
	}
	
	private void hookListeners() {
		// modified() does its work as a Task: a toggle shows pressed when selected, shows hover
		// when released and enabled, and shows idle otherwise; a disabled non-toggle shows hover
		// or idle; an enabled non-toggle keeps its look.
		if (activity != null) activity.addModifiedListener(modifyListener = new Activity.IModifyListener() {
			public void modified() {
				ExecutionEngine.execute(new Task() {
					public void execute() {
						activityModified();
						if (activity.toggle) {
							// update the displayed state of the toggle icon
							if (activity.isSelected()) {
								showPressed();
							} else if (released && activity.isEnabled()) {
								showReleased();
							} else {
								showIdle(null);
							}
						} else if (!activity.isEnabled()) {
							if (released) {
								showReleased();
							} else {
								showIdle(null);
							}
						}
						if (image.size() > 1) image.setActiveImage(activity.isEnabled() ? 0 : 1);
						if (activity.shallFlash()) {
							startAnimation();
						}
					}
				});
			}
			
			public void subActivitiesChanged() {
				// Rebuilds only the context menu, directly rather than through ExecutionEngine.
				Icon.super.refresh(activity.getSubActivities());
			}
		});
		// hookListeners runs again on each activity switch, but the hover listener is added only
		// once.
		if (!hoverListenerAdded) {
			hoverListenerAdded = true;
			addMouseHoverListener();
		}
	}
	
	protected void addMouseHoverListener() {
		addMouseListener(new MouseListener() {
			@Override
			public void mouseHover(final MouseEvent me) {
				// Hovering over an icon with sub-activities simulates a left-button press, which
				// opens the submenu without a click.
				if (activity.hasSubActivities()) {
					me.button = 1;
					handleMousePressed(me);
				} else {
					super.mouseHover(me);
				}
			}
		});
	}
	
	/**
	 * Hook for subclasses, called at the start of the modified task before the look is updated.
	 */
	protected void activityModified() {
	}

	@Override
	public void dispose() {
		if (activity != null && modifyListener != null) {
			activity.removeModifiedListener(modifyListener);
		}
		// A null activity also ends the flash loop, which tests activity != null.
		activity = null;
		super.dispose();
	}

	@Override
	protected void makeActive(final boolean active) {
		if (active) {
			showPressed();
		} else {
			showIdle(null);
		}
	}
	
	protected void showIdle(final MouseEvent me) {
		pressed = released = false;
		// Background indices follow the constructor order: 0 idle, 1 hover, 2 pressed.
		bg.setActiveImage(0);
		image.setLocation(imgDfltLocation);
	}
	
	protected void showReleased() {
		pressed = false;
		released = true;
		// The flags change even for a disabled activity, but the look changes only when it is
		// enabled.
		if (activity != null && activity.isEnabled()) {
			bg.setActiveImage(1);
			image.setLocation(imgDfltLocation);
		}
	}
	
	protected void showPressed() {
		// A disabled activity leaves both the look and the pressed flag unchanged.
		if (activity != null && activity.isEnabled()) {
			pressed = true;
			bg.setActiveImage(2);
			image.setLocation(imgPrssLocation);
		}
	}

	/**
	 * used for the animation
	 */
	private int flashIndex = 0;
	/**
	 * the mask for the flashing
	 */
	private int[] flashTransparency = new int[]{255, 200, 150, 100, 75, 100, 150, 200, 255};
	/**
	 * the delay of the flashing, ms per phase
	 */
	private long delay = 200;
	/**
	 * the total duration of the flashing, ms
	 */
	private long duration = 2000;

	/**
	 * Applies the current flash transparency while the activity is flashing.
	 */
	@Override
	protected void paintContent(final Graphics g) {
		if( activity != null && activity.shallFlash() ) {
			g.setAlpha(flashTransparency[flashIndex]);
		}
		super.paintContent(g);
	}
	
	/**
	 * starts the flashing animation
	 */
	private synchronized void startAnimation() {
		
		// The synchronized method together with this null check keeps a single flash thread per
		// icon.
		if ( anim == null) {
			anim = new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					while( activity != null && activity.shallFlash()) {

						try { Thread.sleep(delay); } 
						catch (final InterruptedException e) {}
						final long current = System.currentTimeMillis();
						if(current - start > duration) {
							start = System.currentTimeMillis();
							continue;
						}
						// index works out to elapsed/200: at 600 ms elapsed, velocity is 700 and
						// the index is 3, giving alpha 100; 2000 ms would give 10, which is
						// clamped to 8. After duration has passed, the cycle restarts without a
						// repaint.
						final long velocity = Math.max(1000 - (1000 * (current - start) / duration), 0);
						int index = (int) ((1000 - velocity) / 100);
						if (index < 0) index = 0;
						if (index >= flashTransparency.length) index = flashTransparency.length - 1;
						flashIndex = index;
						Icon.this.repaint();
					}
					// The flag is rechecked under the lock because a startAnimation call made
					// while the thread was leaving its loop still found anim set and returned.
					synchronized (Icon.this) {
						anim = null;
						if (activity != null && activity.shallFlash()) {
							startAnimation();
						}
					}
				}
			});
			anim.start();
		}
	}
}
