package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * For each view space where views can be docked an object of the class
 * <code>ViewFrame</code> is created. Each frame has a certain share
 * (horizontal layout in a block) or ratio (vertical in a block) of its
 * containing <code>ViewFrameBlock</code>. Usually it contains one or more
 * views in an own notebook. In the end all views can be placed in this
 * frame.
 */
public class ViewFrame extends Figure implements IViewMoveTarget, IViewContainer, IImageNames
{
	/**
	 * Fraction of the containing block. Setting it through setShare clears fixedWidth.
	 */
	public double share;
	public boolean fixedWidth;
	
	/**
	 * Creates a new view frame.
	 */
	public ViewFrame() {
		createContent();
	}
	/**
	 * @return current view frame block
	 */
	public ViewFrameBlock getBlock() {
		// Casts the parent. This is null before the frame is added and fails if the parent is not
		// a ViewFrameBlock.
		return (ViewFrameBlock) parent;
	}
	
	/**
	 * @return current view frame tab pane
	 */
	public ViewTabPane getTabPane() {
		for (Iterator<Figure> iterator = children.iterator(); iterator.hasNext();) {
			Figure child = iterator.next();
			if (child instanceof ViewTabPane) {
				// Any early exit from a loop over children hands the iterator back through
				// children.finished. Keep that pairing in new loops.
				children.finished(iterator);
				return (ViewTabPane) child;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewMoveTarget#acceptsTab(de.evbenia.core.ui.tabbedviews.view.ViewTab)
	 */
	@Override
	public boolean acceptsTab(ViewTab tab) {
		return true;
	}
	
	/**
	 * @return all views that are added
	 */
	public List<ViewTab> getAllViewTabs() {
		// Unlike getActiveTab, this throws when there is no tab pane.
		return getTabPane().getTabs();
	}
	
	/**
	 * @return the active view tab
	 */
	public ViewTab getActiveTab() {
		ViewTabPane tabPane = getTabPane();
		return tabPane != null ? tabPane.getActiveTab() : null;
	}
	
	/**
	 * @return the view count integer value
	 */
	public int getViewCount() {
		return getTabPane().getTabCount();
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewContainer#getShare()
	 */
	@Override
	public double getShare() {
		return share;
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.tabbedviews.view.IViewContainer#setShare(double)
	 */
	@Override
	public void setShare(double share) {
		this.share = share;
		fixedWidth = false;
	}
	
	/**
	 * Creates the view tab pane
	 */
	private void createContent() {
		add(createViewTabPane());
	}
	
	/**
	 * @return creates and returns an object of the class <code>ViewTabPane</code>
	 */
	protected ViewTabPane createViewTabPane() {
		return new ViewTabPane();
	}

	/**
	 * Adds the active view figure to the view areas
	 */
	public void addActiveViewFigure() {
		IViewArea activeView = null;
		// With no tab pane or no active tab there is nothing to show, so the method returns.
		try {
			activeView = getTabPane().getActiveTab().view;
		} catch (NullPointerException e) {
			return;
		}
		for (Figure next : children) {
			// Only the active view stays a child. Others are deactivated before removal so their
			// popups are stored.
			if (next instanceof IViewArea && next != activeView) {
				((IViewArea) next).deactivated();
				remove(next);
			}
		}
		// activated() runs only when the view is newly added, so repeated calls do not trigger it
		// again.
		if (!children.contains(activeView)) {
			add((Figure)activeView);
			activeView.activated();
		}
	}

	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.figures.Figure#validate()
	 */
	@Override
	public void validate() {
		ViewTabPane tabPane = getTabPane();
		if (tabPane == null)
			return;
		
		ViewTab activeTab = tabPane.getActiveTab();
		// Without an active tab there is no view to lay out, so validation stops here.
		if (activeTab == null)
			return;
		
		super.validate();
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.figures.Figure#layout()
	 */
	@Override
	protected void layout() {
		ViewTabPane tabPane = getTabPane();
		if (tabPane == null)
			return;
		
		// top component
		Dimension size = bounds.getSize();
		// The tab pane takes a 32 pixel strip on top and the active view gets the rest. A 400x300
		// frame gives a 400x32 pane and a 400x268 view at y = 32.
		tabPane.setSize(new Dimension(size.width, 32));
		
		ViewTab activeTab = tabPane.getActiveTab();
		// A new frame that its block has not placed yet leaves the view its size: the block
		// measures the new frame by that size.
		if (activeTab != null && !bounds.isEmpty()) {
			IViewArea activeView = activeTab.view;
			// the rest rectangle is used for the active view
			size.height -= 32;
			((Figure)activeView).setBounds(0, 32, size);
		}
	}

	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.figures.Figure#getPreferredSize(int, int)
	 */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size;
		ViewTab activeTab = getTabPane().getActiveTab();
		// An empty frame reports 0x32, just the tab strip.
		if (activeTab != null)
			size = ((Figure) activeTab.view).getPreferredSize(wHint, hHint);
		else
			size = new Dimension();
		
		// top component
		size.height += 32;
		return size;
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.figures.Figure#paintForeground(de.evbenia.core.ui.system.ui.Graphics)
	 */
	@Override
	protected void paintForeground(Graphics g) {
		ViewTab activeTab = getActiveTab();
		// The border colour and shadow depend on the active tab being active across multiple
		// windows.
		boolean isMultiActive = activeTab != null && activeTab.isActiveMultipleWindowTab();
		for(Iterator<Figure> iterator = children.iterator(); iterator.hasNext();){
			Figure child = iterator.next();
			
			if (child instanceof IViewArea) {
				Rectangle bnds = child.bounds;
				RGB color = isMultiActive ? VIEW_FRAME_ACTIVE_BORDER_COLOR : VIEW_FRAME_NORMAL_BORDER_COLOR;
				g.pushState();
				g.translate(bounds.getLocation());
				
				g.setForeground(color);
				int[] alpha = isMultiActive ? VIEW_FRAME_ACTIVE_BORDER_SHADOW : VIEW_FRAME_NORMAL_BORDER_SHADOW;
				// Each alpha entry draws a ring one pixel further in, on the left, right and
				// bottom sides only. Only the first view child is framed.
				for (int i=0; i<alpha.length; i++) {
					// draw left- ,right- and bottom-line
					g.setAlpha(alpha[i]);
					g.drawLine(bnds.x + i, bnds.y, bnds.x + i, bnds.bottom() - 1 - i);
					g.drawLine(bnds.right() - 1 - i, bnds.y, bnds.right() - 1 - i, bnds.bottom() - 1 - i);
					g.drawLine(bnds.x + i + 1, bnds.bottom() - 1 - i, bnds.right() - 1 - i, bnds.bottom() - 1 - i);
				}
				
				g.popState();
				children.finished(iterator);
				return;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.evbenia.core.ui.figures.Figure#getRespondingFigure(de.evbenia.core.graphics.Point, int)
	 */
	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		Point pt = new Point(loc);
		
		Figure figure = super.getRespondingFigure(pt, eventType);
		
		// For event type 1, a hit inside the frame that is not the active tab makes this frame
		// active, unless its tab is the overall active one already: activating it again would
		// refresh the view while the press is being handled.
		if (eventType == EventDispatcher.PRESSED) {
			ViewTab tab = getActiveTab();
			if (tab != figure && bounds.contains(loc) && tab != ViewWindowsManager.getDefault().getOverallActiveTab())
				setActive();
		}
		return figure;
	}
	
	/**
	 * Adds the view area to the tab folder
	 * @param view the viewarea to be added
	 */
	public void addView(IViewArea view) {
		addTab(getBlock().getNewTab(view, false));
	}
	
	/**
	 * Adds the tab.
	 * @param tab the tab to be added
	 */
	public void addTab(ViewTab tab) {
		getTabPane().addTab(tab, -1);
	}
	
	/**
	 * Removes the given tab from the tab pane. 
	 * @param tab the tab to be removed
	 */
	public void removeTab(ViewTab tab) {
		getTabPane().removeTab(tab);
		// When the last tab is removed, the frame removes itself from its block. A block that is
		// already gone is tolerated.
		if (getViewCount() == 0) {
			try {
				getBlock().removeFrame(this);
			} catch (NullPointerException e) {
				// may happen when the window itself is closed
			}
		}
		else
			revalidate();
	}
	 
	/**
	 * Sets the active tab pane and adds the active view figure
	 */
	public void setActive() { 
		// The active view is attached first. The view handler is told about the frame only while
		// the frame is in a root pane.
		addActiveViewFigure();
		
		RootPane rootPane = getRootPane();
		try {
			ViewHandler viewHandler = getBlock().getViewHandler();
			if (rootPane != null && viewHandler != null)
				viewHandler.setActiveFrame(this);
		}
		catch (NullPointerException e) {
			// may happen when the window itself is closed
		}		
	}
	@Override
	public String toString() {
		ViewTab tab = getActiveTab();
		return new StringBuilder("Frame:").append(tab != null ? tab.getText() : "no content").toString();
	}
}
