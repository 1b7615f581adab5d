/*
 * Holds the tabs of one view frame as figure children, tracks the active tab, and lays the tabs
 * out in one row with an arrow icon whose menu lists every tab. setActiveTab keeps an activation
 * history in activeList with the most recent tab last. removeTab falls back on that history, and
 * layout uses it to pick which hidden tabs come back first and which visible tabs are hidden
 * first. layout fits the row into the pane by growing tabs toward preferred width, shrinking them
 * toward minimum width and hiding them. The pane is also its own drop handler and opens views
 * dropped from tree lines.
 */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.tabbedviews.process.IViewOpener;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.treetable.control.LineActivityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ViewTabPane extends Figure implements IViewMoveTarget, IDropTarget, IImageNames, IDropHandler {

	/**
	 * Extra left margin reserved before the first tab. It is subtracted from the usable width and
	 * added to the first tab's x position.
	 */
	protected int LEFT_EXTRA_SPACE = 0;
	public static final EventType ACTIVE_TAB_CHANGED = new EventType();
	protected CompositeImageFigure bg;
	private StandaloneIcon allOpenViewsIcon;
	/**
	 * Activation history: setActiveTab moves a tab to the end, so the first element is the least
	 * recently activated tab. Temporary tabs never enter it.
	 */
	private Vector<ViewTab> activeList = new Vector<ViewTab>();

	/**
	 * May hold a temporary tab that is not in activeList. Set to null when removeTab leaves
	 * activeList empty.
	 */
	protected ViewTab active;
	
	public ViewTabPane() {
		createContent();
	}

	public ViewFrame getFrame() {
		return (ViewFrame) parent;
	}

	public boolean acceptsTab(ViewTab tab) {
		return true;
	}

	/**
	 * Builds a new list on each call in child order, skipping the background and icon figures, so
	 * callers may sort it without reordering the pane.
	 */
	public List<ViewTab> getTabs() {
		List<ViewTab> l = new ArrayList<ViewTab>();
		for (Figure f : children)
			if (f instanceof ViewTab)
				l.add((ViewTab) f);
		return l;
	}
	
	public int getTabCount() {
		return getTabs().size();
	}
	
	public ViewTab getActiveTab() {
		return active;
	}
	
	protected void createContent() {
		add(bg = new CompositeImageFigure());
		add(allOpenViewsIcon = new StandaloneIcon("icon-arrow", null));
		// The provider rebuilds its entries from getTabs each time it is queried, so the menu
		// reflects the tabs present at that moment.
		allOpenViewsIcon.activity.setSubActivityProvider(getAllTabsList());
		allOpenViewsIcon.setVisible(false);
		bg.setImages("viewPane_left", "viewPane_middle", "viewPane_right");
	}
	
	@Override
	protected void layout() {
		bg.setSize(bounds.getSize());
		ViewTab activeTab = active;
		Dimension allOpenIconSize = VIEW_TABPANE_ALL_TAB_ICON_SIZE;

		// Usable width is the pane width minus a 10-pixel margin, the left extra space and the
		// icon; a 400-wide pane with no extra space and a 20-wide icon gives 370.
		int width = bounds.width - 10 - LEFT_EXTRA_SPACE- allOpenIconSize.width;
		int prefTotalWidth = 0;
		int prefMinTotalWidth = 0;
		int actualTabWidth = 0;
		List<ViewTab> tabs = getTabs();

		// The active tab is always shown
		if (activeTab != null)
			activeTab.setVisible(true);
		// Prepare tabs for collapsing width
		for (ViewTab tab : tabs) {
			// prefTotalWidth sums preferred widths. prefMinTotalWidth sums minimum widths, except
			// that the active tab counts at preferred width because it is never shrunk. Tabs with
			// empty bounds and the active tab start at preferred size; others keep their last
			// width, which is summed in actualTabWidth.
			if (tab.visible == true) {
				Dimension pSize = tab.getPreferredSize();
				prefTotalWidth += pSize.width;
				prefMinTotalWidth += tab == activeTab ? pSize.width : tab
						.getMinWidth();
				if (tab.bounds.isEmpty() || activeTab == tab)
					tab.setSize(pSize);
				actualTabWidth += tab.bounds.width;
			} 
		}
		// Widest preferred width first. Only the local list is ordered; the expand pass walks it
		// backwards (narrowest first) and the shrink passes walk it forwards.
		Collections.sort(tabs, new Comparator<ViewTab>() {
			public int compare(ViewTab o1, ViewTab o2) {
				int w1 = o1.getPreferredSize().width;
				int w2 = o2.getPreferredSize().width;
				return w2 - w1;
			}
		});
		// Expand
		ViewTab tab;

		// Grows visible non-active tabs toward preferred width while there is room, capping each
		// step at the free space. Tabs wider than preferred are set back to preferred, which frees
		// space for the next ones.
		for (ListIterator<ViewTab> it = tabs.listIterator(tabs.size()); actualTabWidth < width
				&& it.hasPrevious();) {
			tab = it.previous();
			if (tab == activeTab || tab.visible == false)
				continue;
			Dimension pref = tab.getPreferredSize();
			int diff = pref.width - tab.bounds.width;
			if (diff > 0) {
				if (width - actualTabWidth - diff < 0)
					diff = width - actualTabWidth;
				tab.setSize(tab.bounds.width + diff, tab.bounds.height);
				actualTabWidth += diff;
			} else if (diff < 0) {				
				tab.setSize(pref);
				actualTabWidth += diff;
			}
		}
		
		// Show hidden tabs:
		List<ViewTab> activeOrder = new ArrayList<ViewTab>();
		activeOrder.addAll(activeList);
		boolean hasInvisible = false;
		// Re-shows hidden tabs, most recently activated first, while the minimum total still fits.
		// Each gets its preferred width, or the free space when short of room, but never less than
		// its minimum. A tab whose minimum exceeds the free space stays hidden and turns on the
		// icon.
		for (ListIterator<ViewTab> it = activeOrder.listIterator(activeOrder.size()); prefMinTotalWidth < width
				&& it.hasPrevious();) {
			tab = it.previous();
			if (tab.visible == false) {
				
				int remainingFree = width - prefMinTotalWidth;
				Dimension prefSize = tab.getPreferredSize();
				Dimension size = prefSize.getCopy();
				if (remainingFree < size.width)
					size.width = Math.max(remainingFree, tab.getMinWidth());
				if (remainingFree >= size.width) {
					prefMinTotalWidth += size.width;
					prefTotalWidth += prefSize.width;
					tab.setVisible(true);
					tab.setSize(size);
				} else hasInvisible = true;
			}
		}
		// Shrink
		boolean hasShrinked= prefTotalWidth > width;
		// Shrinks non-active tabs, widest preferred first, toward their minimum until the overflow
		// is covered. Example: width 400 and prefTotalWidth 500 give 100 over; a tab with
		// preferred 150 and minimum 60 drops to 60 (total 410), the next with preferred 120 drops
		// by the remaining 10 to 110 (total 400), and later tabs keep their preferred width.
		if (hasShrinked)
			for (Iterator<ViewTab> it = tabs.iterator(); it.hasNext();) {
				tab = it.next();
				if (tab == activeTab)
					continue;
				Dimension size = tab.getPreferredSize();
				if (tab.visible == true) {
					int minWidth = tab.getMinWidth();
					int diff = size.width - minWidth;
					if (diff > 0) {
						if (diff > prefTotalWidth - width){
							size.width -= prefTotalWidth - width;
							prefTotalWidth = width;}
						else {
							size.width = minWidth;
							prefTotalWidth -= diff;}
					}
					tab.setSize(size);
				}				
			}
		// If the row still overflows, tabs are hidden starting with the least recently activated,
		// never the active one, and their current widths are subtracted.
		for (Iterator<ViewTab> it = activeOrder.iterator(); prefTotalWidth > width
				&& it.hasNext();) {
			tab = it.next();
			if (tab == activeTab)
				continue;
			if (tab.visible == true) {
				prefTotalWidth -= tab.bounds.width;
				tab.setVisible(false);
				hasInvisible = true;
			}
		}

		// Last resort: trims the first visible tab in widest-first order by the remaining
		// overflow, but not below its minimum width, so the row can still exceed width.
		if (prefTotalWidth > width) {
			ViewTab firstVisible = null;
			for (Iterator<ViewTab> it = tabs.iterator(); it.hasNext();) {
				tab = it.next();
				if (tab.visible == true) {
					firstVisible = tab;
					break;
				}
			}
			if (firstVisible != null) {
				Dimension size = firstVisible.getPreferredSize().shrink(prefTotalWidth - width, 0);

				int minWidth = firstVisible.getMinWidth();
				if (size.width < minWidth)
					size.width = minWidth;
				firstVisible.setSize(size);
			}
		}
		int pos = LEFT_EXTRA_SPACE + 5;		
		// Positions follow child order, not the sorted order. Once a tab's right edge passes
		// width, the tabs after it are not repositioned.
		tabs = getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			tab = tabs.get(i);
			if (tab.visible == true) {
				tab.setLocation(new Point(pos, 0));				
				pos += tab.bounds.width;
				if (pos > width)
					break;
			}
		}
		// The icon sits at the right edge, 8 pixels from the top, only while some tab is shrunk or
		// hidden.
		allOpenViewsIcon.setVisible(hasShrinked || hasInvisible);
		if (hasShrinked || hasInvisible) {
			allOpenViewsIcon.setBounds(bounds.width - allOpenIconSize.width, 8,
					allOpenIconSize);
		}
	}

	// Manage tabs
	public void addTab(ViewTab tab, int index) {
		// A tab coming from another frame is removed from that frame before it is added here.
		if (!getTabs().contains(tab))
			if (tab.getFrame() != null)
				tab.getFrame().removeTab(tab);
		ViewFrame frame = getFrame();
		
		if (frame.fixedWidth) {
			if (frame.bounds.width < ((Figure) tab.view).getPreferredSize().width)
				frame.setShare(0.0);
		}
		
		add(index, tab);
		putOnTop(allOpenViewsIcon);
		tab.setActive();
		
	}

	/**
	 * Tabs of other panes are ignored. After a removal, the most recently activated remaining tab
	 * becomes active without activating the shell.
	 */
	public void removeTab(ViewTab tab) {
		if (!getTabs().contains(tab))
			return;
		tab.view.viewRemoved();
		activeList.remove(tab);
		remove(tab);
		if (!activeList.isEmpty())
			setActiveTab(activeList.get(activeList.size() - 1), false);
		else
			active = null;
	}

	public void setActiveTab(ViewTab tab, boolean activateShell) {

		// Temporary tabs become active without joining the history, notifying listeners or
		// revalidating.
		if (tab.temp) {
			active = tab;			
			return;
		}

		// Re-activating the current tab only notifies. Its view is shown and was activated when
		// it was added, so a press into it does not activate (and refresh) it again.
		if (tab.isActiveWindowTab() && active == tab) {
			Notifier.notify(ACTIVE_TAB_CHANGED, tab);
			return;
		}
		active = tab;
		// Removing and then adding moves the tab to the end of the history, so no tab appears
		// twice.
		activeList.remove(tab);
		activeList.add(tab);		
		Notifier.notify(ACTIVE_TAB_CHANGED, tab);
		// With activateShell the whole frame is activated; otherwise the frame only adds the
		// active view figure.
		if (activateShell)
			getFrame().setActive();
		else getFrame().addActiveViewFigure();		
		revalidate();
	}

	private IActivityProvider getAllTabsList() {
		return new IActivityProvider() {
			public MenuElementContainer getEntries(ActivityContext context) {
				MenuElementContainer tabs = new MenuElementContainer();
				for (ViewTab tab : getTabs()) {
					// Entries follow child order. Each carries its tab as the context's primary
					// element, which run reads back to activate that tab with its shell and
					// repaint.
					Activity entry = new Activity(new I18NWrapper(tab.getText())) {
						public void run() {
							setActiveTab((ViewTab) this.context.primaryElement, true);
							revalidateAndPaint();
						}
					};
					entry.context = new ActivityContext(tab);
					tabs.addElement(entry);
				}
				return tabs;
			}
		};

	}

	@Override
	public int handleDrag(Point pt, ActivityContext ctx) {
		// Drags reach the window manager only when the active tab's view accepts the dragged
		// element; the result is always 0.
		if (active != null && active.view.accepts(ctx.primaryElement))
			ViewWindowsManager.getDefault().handleViewTabDrag(
					active, pt);		
		return 0;
	}

	@Override
	public void resetDNDState(boolean onDrop) {
		((IViewTabWindow) getWindow()).getViewHandler().reset();

	}

	@Override
	public IDropHandler getDropHandler() {
		return this;
	}

	@Override
	public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx,
			Point relPt, boolean copy, boolean link, int pos) {
		// Only tree lines whose data is an IViewOpener are handled. The current tab is
		// re-activated with its shell, and the block's fixed-width check is switched off, before
		// openView runs.
		if (!(sourceCtx instanceof LineActivityContext))
			return;
		if (!(((LineActivityContext) sourceCtx).primaryLine.data instanceof IViewOpener))
			return;
		if (active != null)
			setActiveTab(active, true);
		getFrame().getBlock().dontCheckFixWidth = true;
		((IViewOpener) ((LineActivityContext) sourceCtx).primaryLine.data).openView();		
	}
}
