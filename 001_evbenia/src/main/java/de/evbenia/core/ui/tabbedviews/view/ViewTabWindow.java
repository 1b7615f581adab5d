/*
 * A workbench window that stacks a ViewFrameBlock for tabbed views above a status line and owns
 * the ViewHandler for it. addContent builds both areas and then the handler, which the layout and
 * the activation listener depend on. Closing the window first closes every view tab. When the
 * window manager reports this window as activated, the view in the active frame's active tab is
 * activated.
 */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.Set;

public class ViewTabWindow extends WorkbenchWindow implements
		IViewTabWindow {

	/**
	 * Shared counter; each window takes the next value, so keys read ViewTabWindow0,
	 * ViewTabWindow1 and so on.
	 */
	private static int INDEX = 0;
	
	private final WindowKey KEY = new WindowKey("ViewTabWindow"+INDEX++);
	
	public ViewHandler viewHandler;
	
	public ViewFrameBlock viewArea;

	public final StatuslineArea statuslineArea = new StatuslineArea();

	public ViewTabWindow() {
		super(getWindowStyle());
	}

	public ViewTabWindow(WorkbenchWindow parent) {
		super(parent, getWindowStyle());
	}

	private static int getWindowStyle() {
		return 112;
	}

	@Override
	public WindowKey getKey() {
		return KEY;
	}

	public ViewHandler getViewHandler() {
		return viewHandler;
	}

	public StatuslineArea getStatuslineArea() {
		return statuslineArea;
	}

	@Override
	protected void addContent() {
		root.add(viewArea = new ViewFrameBlock());
		root.add(statuslineArea);
		viewHandler = new ViewHandler(this);
		viewHandler.prepareDropInNewWindow(viewArea);
	}

	@Override
	public void doClose() {
		for (ViewTab tab : getAllViewTabs())
			tab.close();
		super.doClose();
	}

	@Override
	public ViewFrameBlock getRootBlock() {
		return viewArea;
	}

	@Override
	protected void layout() {
		// Layout is skipped while root or viewArea is still null, for instance before addContent
		// has created the view area.
		if (root == null || viewArea == null)
			return;
		super.layout();
		// Example: a 600-high root with a 20-high status line gives a 580-high view area at y 0
		// and the status line at y 580.
		Dimension size = root.bounds.getSize();
		int sHeight = statuslineArea.getPreferredSize().height;
		size.height -= sHeight;
		viewArea.setBounds(0, 0, size.width, size.height);
		statuslineArea.setBounds(0, size.height, size.width, sHeight);
	}

	@Override
	protected void hookListeners() {
		super.hookListeners();
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (ViewTabWindow.this == event.data) {
					// Any NullPointerException, including one from a missing active frame or tab,
					// is swallowed, so activation is simply skipped.
					try {
						viewHandler.getActiveFrame().getActiveTab().view
								.activated();
					} catch (NullPointerException e) {
					}
				}
			}
		});
	}

	@Override
	public void addView(IViewArea view) {		
		viewArea.addView(view);
	}

	@Override
	public Set<ViewTab> getAllViewTabs() {
		return viewArea.getAllViewTabs();
	}
}
