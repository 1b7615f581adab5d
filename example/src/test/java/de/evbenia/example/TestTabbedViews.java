package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * View tabs close and open, move by drag into another frame of the window or out into a
 * window of their own, and frames resize by dragging the border between them.
 */
public class TestTabbedViews {
	private static ExampleApplication.MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	/** Waits out the double-click period: the shell takes any second left press in it as a double click. */
	@Before
	public void settle() {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
	}

	/** Both views in one frame of the main window again, and no other window. */
	@After
	public void restore() {
		ExampleHarness.waitFor("views back in one frame", () -> window.getRootBlock().getFrames().size() == 1
				&& window.getAllViewTabs().size() == 2
				&& WindowsManager.getDefault().getWindowsInSequence().size() == 1);
	}

	/** The close image of a tab closes its view; the other tab becomes active. */
	@Test
	public void testCloseTab() throws Exception {
		List<Object> closed = new ArrayList<>();
		Notifier.addListener(new Listener(this, ViewTab.VIEW_CLOSED, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				closed.add(event.data);
			}
		});
		ViewTab text = tab(ExampleApplication.TEXT_VIEW), table = tab(ExampleApplication.TABLE_VIEW);
		try {
			ExampleHarness.clickSteady(text);
			Figure close = field(ViewTab.class, text, "closeImage");
			ExampleHarness.waitFor("text tab active", () -> text.isActive() && close.isShowing());
			ExampleHarness.clickSteady(close);
			ExampleHarness.waitFor("text tab closed", () -> window.getAllViewTabs().size() == 1);
			assertEquals(List.of(text.view), closed);
			assertTrue(table.isActive());
		} finally {
			Notifier.removeListener(this);
			if (window.getAllViewTabs().size() == 1)
				ViewWindowsManager.getDefault().addView(ExampleApplication.createView(ExampleApplication.TEXT_VIEW));
		}
	}

	/**
	 * A tab dropped on the right part of its frame gets a frame of its own beside it; the border
	 * between the frames resizes them; the tab dropped on the other tab pane joins it again.
	 */
	@Test
	public void testDragTabIntoOtherFrame() throws Exception {
		ViewTab text = tab(ExampleApplication.TEXT_VIEW), table = tab(ExampleApplication.TABLE_VIEW);
		ViewFrame frame = text.getFrame();
		ExampleHarness.drag(ExampleHarness.steady(text),
				ExampleHarness.onScreen(frame, frame.bounds.width - 20, frame.bounds.height / 2));
		ExampleHarness.waitFor("two frames side by side", () -> window.getRootBlock().getFrames().size() == 2
				&& frame(0).bounds.right() < frame(1).bounds.x && frame(1).bounds.width > 100);
		assertSame(table.getFrame(), frame(0));
		assertSame(text.getFrame(), frame(1));

		settle();
		ViewFrame left = frame(0);
		int width = left.bounds.width;
		Point border = ExampleHarness.onScreen(left, (left.bounds.width + frame(1).bounds.x - left.bounds.x) / 2,
				left.bounds.height / 2);
		ExampleHarness.moveTo(border);
		ExampleHarness.drag(border, new Point(border.x - 100, border.y));
		ExampleHarness.waitFor("left frame 100 narrower", () -> left.bounds.width == width - 100);

		settle();
		ExampleHarness.drag(ExampleHarness.steady(text),
				ExampleHarness.onScreen(table.getTabPane(), table.bounds.right() + 40, table.bounds.height / 2));
		ExampleHarness.waitFor("one frame", () -> window.getRootBlock().getFrames().size() == 1);
		assertSame(table.getFrame(), text.getFrame());
	}

	/**
	 * A tab dropped outside every window opens in a new window; dropped back on the main window
	 * it leaves that window, which closes.
	 */
	@Test
	public void testDragTabOutIntoNewWindow() throws Exception {
		ViewTab text = tab(ExampleApplication.TEXT_VIEW), table = tab(ExampleApplication.TABLE_VIEW);
		// the main window ends at x 1300; the last steps of the drag lie outside it
		dragAlong(ExampleHarness.steady(text), new Point(1250, 400), new Point(1350, 400), new Point(1380, 420));
		ExampleHarness.waitFor("new window", () -> WindowsManager.getDefault().getWindowsInSequence().size() == 2);
		WorkbenchWindow created = WindowsManager.getDefault().getWindowsInSequence().get(0);
		assertTrue(created instanceof ViewTabWindow);
		ExampleHarness.waitFor("new window shows the view", () -> created.isShowing()
				&& ((ViewTabWindow) created).getAllViewTabs().size() == 1);
		IViewArea moved = ((ViewTabWindow) created).getAllViewTabs().iterator().next().view;
		assertSame(text.view, moved);
		assertEquals(1, window.getAllViewTabs().size());
		assertFalse(window.getAllViewTabs().contains(text));

		// back: the window moves aside, and its tab is dropped on the tab pane of the main window
		created.setBounds(700, 500, 500, 350);
		ExampleHarness.waitFor("window aside", () -> created.getShell().getBounds().x == 700);
		ExampleHarness.pause(500);
		settle();
		ExampleHarness.drag(ExampleHarness.steady(moved.getTab()),
				ExampleHarness.onScreen(table.getTabPane(), table.bounds.right() + 40, table.bounds.height / 2));
		ExampleHarness.waitFor("new window closed", () -> created.isDisposed()
				&& WindowsManager.getDefault().getWindowsInSequence().size() == 1);
		assertTrue(window.getAllViewTabs().contains(moved.getTab()));
	}

	private static ViewTab tab(String key) {
		for (ViewTab tab : window.getAllViewTabs())
			if (key.equals(tab.view.getViewKey()))
				return tab;
		throw new AssertionError("no tab " + key);
	}

	private static ViewFrame frame(int index) {
		return window.getRootBlock().getFrames().get(index);
	}

	/** Drags with the left button from the start through the points, in small steps. */
	private static void dragAlong(Point from, Point... points) throws Exception {
		Robot robot = new Robot();
		ExampleHarness.moveTo(from);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Point last = from;
		for (Point to : points) {
			for (int i = 1; i <= 5; i++) {
				robot.mouseMove(last.x + (to.x - last.x) * i / 5, last.y + (to.y - last.y) * i / 5);
				ExampleHarness.pause(40);
			}
			last = to;
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		ExampleHarness.pause(300);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
