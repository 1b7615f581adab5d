package de.evbenia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.view.IconBar;
import de.evbenia.core.ui.menu.view.MenuBar;
import de.evbenia.core.ui.system.ui.Shell;
import de.evbenia.core.ui.system.ui.ShellConnector;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window draws frame, title bar, menu bar, icon bar, explorer and status line;
 * it moves, resizes, maximises and minimises by mouse, and its close ends the program.
 */
public class TestMainWindow {
	private static ExampleApplication.MainWindow window;
	private static Rectangle startBounds;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
		startBounds = window.getShellBounds();
	}

	@After
	public void restore() throws Exception {
		((Frame) window.getShell().gui).setExtendedState(Frame.NORMAL);
		((ShellConnector) field(WorkbenchWindow.class, "shellConnector")).maximized = false;
		place(startBounds);
	}

	/** Title bar on top, then menu bar, icon bar, views and status line; explorer on the left. */
	@Test
	public void testPartsLaidOut() throws Exception {
		Figure title = field(WorkbenchWindow.class, "titleBar");
		Figure menu = child(MenuBar.class), icons = child(IconBar.class);
		Figure views = window.getMainArea(), status = window.getStatuslineArea();
		for (Figure f : new Figure[] { title, menu, icons, views, status, window.explorerPane })
			assertTrue(f + " shown", f.isShowing() && !f.bounds.isEmpty());
		assertTrue(ExampleHarness.onScreen(title, 0, title.bounds.height).y <= ExampleHarness.onScreen(menu, 0, 0).y);
		assertTrue(menu.bounds.bottom() <= icons.bounds.y);
		assertTrue(icons.bounds.bottom() <= views.bounds.y);
		assertTrue(views.bounds.bottom() <= status.bounds.y);
		assertTrue(window.explorerPane.bounds.right() <= views.bounds.x);
	}

	/**
	 * Dragging the title bar moves the window; dragging an edge resizes it, and an edge dragged
	 * past the least size (100 x 50) leaves the opposite edge in place.
	 */
	@Test
	public void testMoveAndResize() throws Exception {
		Figure title = field(WorkbenchWindow.class, "titleBar");
		ExampleHarness.drag(ExampleHarness.onScreen(title, 300, 10), ExampleHarness.onScreen(title, 250, 40));
		awaitBounds(new Rectangle(startBounds.x - 50, startBounds.y + 30, startBounds.width, startBounds.height));

		place(new Rectangle(300, 300, 600, 400));
		Figure right = field(WorkbenchWindow.class, "frameRight");
		ExampleHarness.drag(ExampleHarness.onScreen(right, 4, 100), ExampleHarness.onScreen(right, 44, 100));
		awaitBounds(new Rectangle(300, 300, 640, 400));

		place(new Rectangle(300, 300, 600, 400));
		Figure left = field(WorkbenchWindow.class, "frameLeft");
		ExampleHarness.drag(ExampleHarness.onScreen(left, 4, 100), ExampleHarness.onScreen(left, 704, 100));
		awaitBounds(new Rectangle(800, 300, 100, 400));

		place(new Rectangle(300, 300, 600, 400));
		Figure top = field(WorkbenchWindow.class, "frameTop");
		ExampleHarness.drag(ExampleHarness.onScreen(top, 200, 4), ExampleHarness.onScreen(top, 200, 504));
		awaitBounds(new Rectangle(300, 650, 600, 50));
	}

	/**
	 * The maximise icon fills the screen and restores the bounds; a double click on the title
	 * bar maximises, and a drag on it restores the size; the minimise icon iconifies the frame.
	 */
	@Test
	public void testMaximiseAndMinimise() throws Exception {
		Figure max = field(WorkbenchWindow.class, "maxIcon"), title = field(WorkbenchWindow.class, "titleBar");
		Rectangle screen = Shell.getScreenBounds(startBounds.getCenter());
		ExampleHarness.click(max);
		awaitBounds(screen);
		settle();
		ExampleHarness.click(max);
		awaitBounds(startBounds);

		settle();
		ExampleHarness.click(ExampleHarness.onScreen(title, 300, 10), 1, 2);
		awaitBounds(screen);
		ExampleHarness.drag(ExampleHarness.onScreen(title, 600, 10), ExampleHarness.onScreen(title, 600, 60));
		ExampleHarness.waitFor("restored size", () -> window.getShellBounds().getSize().equals(startBounds.getSize()));

		settle();
		ExampleHarness.click(field(WorkbenchWindow.class, "minIcon"));
		ExampleHarness.waitFor("iconified", () -> window.getShell().getMinimized());
	}

	/** The close icon of the main window ends the program (in a JVM of its own). */
	@Test
	public void testCloseEndsProgram() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				CloseMainWindow.class.getName()).inheritIO().start();
		try {
			assertTrue("program ended", p.waitFor(90, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	/** Sets the bounds and waits until the frame is laid out for them. */
	private static void place(Rectangle bounds) throws Exception {
		window.setBounds(bounds);
		Figure right = field(WorkbenchWindow.class, "frameRight");
		ExampleHarness.waitFor("placed", () -> window.getShell().getBounds().equals(bounds)
				&& right.bounds.x == bounds.width - 8);
		ExampleHarness.pause(300);
	}

	/** Waits out the double-click period: the shell takes any second left press in it as a double click. */
	@Before
	public void settle() {
		ExampleHarness.pause(Shell.DOUBLECLICK_PERIOD + 50);
	}

	private void awaitBounds(Rectangle expected) {
		ExampleHarness.waitFor("bounds " + expected, () -> expected.equals(window.getShellBounds())
				&& expected.equals(window.getShell().getBounds()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(window);
	}

	private static Figure child(Class<?> type) {
		for (Figure f : window.getRootPane().children)
			if (type.isInstance(f))
				return f;
		throw new AssertionError("no " + type.getSimpleName());
	}
}
