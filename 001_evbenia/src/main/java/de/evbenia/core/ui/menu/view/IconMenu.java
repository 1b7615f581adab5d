package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.activities.Separator;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.utils.ListSortedMap;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A popup menu showing activities as rows of {@link Icon}s.
 * Separators start a new row.
 */
public class IconMenu extends PopupFigure implements IImageNames, IActionMenu {

	/**
	 * The background image, a {@link ImageFigure}.
	 */
	private ImageFigure bg;
	
	/**
	 * The figure owning the menu.
	 */
	private final Figure owner;
	
	/**
	 * The reference point handed to activities run from the menu.
	 */
	Point rel;
	
	/**
	 * The offset to open the menu.
	 */
	private Dimension offset;
	
	/**
	 * The actions currently shown in this menu.
	 */
	private MenuElementContainer activityList;

	/**
	 * The icons organized in their rows.
	 */
	public List<ListSortedMap<MenuElement,Icon>> activityRows = new ArrayList<ListSortedMap<MenuElement,Icon>>();
	/**
	 * The currently opened sub menus.
	 */
	private Set<ContextMenu> subMenus = new HashSet<ContextMenu>();
	/**
	 * All created cached submenus.
	 */
	private Set<ContextMenu> menuCache = new HashSet<ContextMenu>();
	
	/**
	 * Just initalizes the menu.
	 * @param owner The {@link Figure} the menu is belonging to.
	 */
	public IconMenu(final Figure owner) {
		this.owner = owner;
		// The menu is drawn without a border.
		borderTransparency = new int[0];
		borderWidth = 0;
		add(bg = new ImageFigure("view-contextmenu-bg"));
		hookListeners();
	}
	
	/**
	 * Direct Icon creator, no icon from {@link Activity} is used.
	 * @return The created and initalized {@link Icon}.
	 */
	private Icon newIcon() {
		final Icon icon = new Icon();
		icon.contextPosition = 16;
		return icon;
	}

	@Override
	public boolean hasActions() {
		for (final Figure child : children) {
			if (child instanceof Icon) return true;
		}
		return false;
	}
	
	/**
	 * Removes all icons from the children.
	 * @return List of all removed icons
	 */
	private List<Icon> getIcons() {
		// Besides collecting the icons, this detaches them. refresh re-adds the reused icons and
		// disposes the rest.
		final List<Icon> icons = new ArrayList<Icon>();
		for (final Figure child : children) {
			if (child instanceof Icon) {
				icons.add((Icon) child);
				remove(child);
			}
		}
		return icons;
	}
	
	@Override
	protected void layout() {
		int x0, y = 4;
		// A single icon is placed at (2, 4) without margins, matching its ICON_SIZE preferred
		// size.
		if(activityRows.size() == 1 && activityRows.get(0).size() == 1) {
			x0 = 2;
		} else {
			x0 = ICON_MENU_MARGINS.left;
			y = ICON_MENU_MARGINS.top;
		}

		// layout all icons
		final int y0 = y;
		while(true) {
			Icon icon;
			try {
				y = y0;
				for (final ListSortedMap<MenuElement,Icon> row : activityRows) {
					int x = x0;
					for (final MenuElement activity : row.keyList()) {
						icon = row.get(activity);
						icon.setBounds(x, y, ICON_SIZE);
						x += ICON_SIZE.width + 5;
					}
					y += ICON_SIZE.height + 5;
				}
				break;
			} catch (final ConcurrentModificationException cme) {
			} // the rows were modified meanwhile, retry
		}
		bg.setSize(bounds.getSize());
	}	
	
	@Override
	public Dimension getPreferredSize(final int wHint, final int hHint) {
		// a single icon is shown without margins
		if(activityRows.size() == 1 && activityRows.get(0).size() == 1) {
			return ICON_SIZE.getCopy();
		}
		final Dimension size = new Dimension();
		for (final ListSortedMap<MenuElement,Icon> row : activityRows) {
			// Example: three icons 24 wide give 3 * 24 + 2 * 5 = 82.
			size.width = Math.max(size.width, (row.size() * ICON_SIZE.width) + ((row.size()-1) * 5));
		}
		size.width += ICON_MENU_MARGINS.getWidth();
		size.height = getHeight();
		return size;
	}
	
	/**
	 * Returns the height of the menu based on the contained rows and
	 * the {@link de.evbenia.core.ui.IImageNames#ICON_SIZE} of the icons
	 * @return int height
	 */
	private int getHeight() {
		// With no rows the gap term is -5.
		return ICON_MENU_MARGINS.getHeight() + (activityRows.size() * ICON_SIZE.height) + ((activityRows.size() - 1) * 5);
	}

	/**
	 * Uses alfa blending for painting the content.
	 */
	@Override
	public void paint(final Graphics g) {
		g.setAlpha(alpha[index]);
		super.paint(g);
		// Resets the alpha so later figures are not faded.
		g.setAlpha(255);
	}

	/**
	 * Does paint nothing.
	 */
	@Override
	protected void paintForeground(final Graphics g) {}

	/**
	 * Opens the IconMenu relative to <code>loc</code> with reference to 
	 * <code>rel</code>
	 */
	@Override
	public void open(final Point loc, final Point rel) {
		this.rel = rel;
		final Dimension size = getPreferredSize().expand(5,10);
		// With several rows, the expanded height exceeds getHeight() by 10. That gives an offset
		// of (-2, -3 - ICON_SIZE.height). The offset is reused to map presses back to the owner.
		offset = new Dimension(-2, 2 - ICON_SIZE.height - ((size.height - getHeight()) / 2)); 
		loc.translate(offset);
		final Rectangle rect = new Rectangle(loc, size);
		fitIntoPane(rect);
		setBounds(rect);
		startAnimation();
	}
	
	@Override
	public boolean shouldClose(final Point loc) {
		Point pt = new Point(loc);
		translateToRelative(pt);
		// The menu stays open while the point lies in the menu or in any registered sub menu.
		if (bounds.contains(pt)) return false;
		for (final PopupListFigure sub : subMenus) {
			pt = new Point(loc);
			sub.translateToRelative(pt);
			if (sub.bounds.contains(pt)) return false;
		}
		return true;
	}
	
	@Override
	public void close() {
		final Iterator<ContextMenu> it = subMenus.iterator();
		while(it.hasNext()) {
			final ContextMenu sub = it.next();
			// Each sub menu is removed through the iterator before it is closed.
			it.remove();
			sub.close();
		}
		super.close();
	}
	
	public void hide(final Point loc) {
		if (loc == null || !bounds.contains(loc)) {
			close();
		}
	}
	
	public void registerSubMenu(final ContextMenu menu) {
		subMenus.add(menu);
		// The cache outlives closing, so refresh can reattach a sub menu whose activity list is
		// the same object.
		menuCache.add(menu);
	}
	
	@Override
	public RootPane getRootPane() {
		return owner.getRootPane();
	}
	
	@Override
	public void setActions(final MenuElementContainer entries) {
		activityList = entries != null ? entries : null;
	}
	
	@Override
	public void refresh() {
		// Icons are reused when they show the same activity or own a cached sub menu; the rest are
		// disposed. A separator starts a new row only after a non-empty row, so rows are never
		// empty unless all elements are separators.
		final List<Icon> icons = getIcons();
		activityRows.clear();
		ListSortedMap<MenuElement,Icon> activityLine = null;
		MenuElement [] activities = null;
		if(activityList != null) activities = activityList.getElements();
		if (activities != null) {
			// update the contained activities
			for (final MenuElement activity : activities) {
				if (activityLine == null) {
					activityRows.add(activityLine = new ListSortedMap<MenuElement,Icon>());
				}
				if(activity instanceof Separator) {
					if (!activityLine.isEmpty()) {
						activityLine = null;
					}
				} else {
					Icon icon = null;
					for (Iterator<Icon> it = icons.iterator(); it.hasNext(); ) {
						Icon candidate = it.next();
						if (candidate.activity == activity) {
							icon = candidate;
							it.remove();
							break;
						} else if (activity instanceof Activity && candidate.activity != null &&
								candidate.activity.hasSubActivities()) {
							for(final ContextMenu menu : menuCache) {
								if (menu.activityList == ((Activity) activity).getSubActivities()) {
									icon = candidate;
									icon.menu = menu;
									it.remove();
									break;
								}
							}
							if (icon != null) {
								break;
							}
						}
					} 
					if (icon == null) {
						icon = newIcon();
					}
					add(icon);
					activityLine.put(activity, icon);
					icon.refresh(activity);
				}
			}
		}
		// dispose all icons
		for(final Icon icon : icons) {
			icon.dispose();
		}
		revalidate();
	}
	
	@Override
	public void dispose() {
		activityList = null;
		activityRows.clear();
		for(final Icon icon : getIcons()) {
			icon.dispose();
		}
		subMenus .clear();
		menuCache .clear();
		super.dispose();
	}
	
	/**
	 * Hook all listeners required for the iconmenu
	 */
	private void hookListeners() {
		addMouseListener(new MouseListener() {
			@Override
			public void mousePressed(final MouseEvent me) {
				// A left press is mapped back through offset and rel into the owner's coordinates
				// and forwarded. consumed is reset so the event keeps propagating.
				if (me.button == 1) {
					final Point loc = me.getLocation();
					translateFromParent(loc);
					loc.translate(offset).translate(rel);
					me.loc.setLocation(loc);
					getEventHandler().setMouseTarget(owner);
					owner.handleMousePressed(me);
					me.consumed = false;
				}
			}
			
			@Override
			public void mouseExited(final MouseEvent me) {
				// The menu is not hidden while an icon's sub menu is open.
				for (final Figure fig : children) {
					if (fig instanceof Icon && ((Icon) fig).isContextMenuOpen()) {
						return;
					}
				}
				final Point loc = me.getLocation();
				hide(loc);
			}
				
		});
	}

	/**
	 * AnimationElement for the icon menu.
	 */
	private Animation animation = new Animation();
	/**
	 * The transparency value of each index.
	 */
	private int[] alpha = new int[]{3, 35, 70, 120, 150, 170, 200, 225, 240, 255};
	/**
	 * The used index.
	 */
	int index = 0;
	
	/**
	 * Starting the animation using the configured duration.
	 */
	private void startAnimation() {
		index = 0;
		animAction.delay = 0;
		animAction.duration  = 500;
		animation.start(animAction);
	}
	
	/**
	 * The animation action to do transparency.
	 */
	Action animAction = new Action() {
		@Override
		public boolean step(final long velocity, final long time) {
			// Velocity runs from 1000 down to 0, giving index 0 to 9 over 500 ms. Example:
			// velocity 430 gives index 5 and alpha 170. Returning false at 0 ends the animation.
			index = (int) ((1000 - velocity) / 100);
			if (index > 9) index = 9;
			if (index < 0) index = 0;
			repaint();
			return velocity > 0;
		}
		@Override
		public void finished() {
		}
	};
}
