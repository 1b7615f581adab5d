package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.system.ui.DirectoryDialog;
import de.evbenia.core.ui.system.ui.FileDialog;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file and directory dialogs hand on to the stand-in for the native dialog, a Swing
 * file chooser over the example's window, which the user drives with the keyboard.
 */
public class TestFileDialogs {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		ExampleHarness.start();
	}

	/** Cancels a chooser that a failing test left open, so that the other tests can go on. */
	@After
	public void cancelChooser() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					((JFileChooser) ((JDialog) w).getContentPane().getComponent(0)).cancelSelection();
		});
	}

	/**
	 * A save dialog with a preset name appends the missing extension and remembers the
	 * folder; the next open dialog starts there, and a typed name plus Enter returns that file;
	 * Escape returns null.
	 */
	@Test
	public void testSaveAndOpenFile() throws Exception {
		File dir = temp.newFolder("files");
		File data = new File(dir, "data.csv");
		assertTrue(data.createNewFile());
		FileDialog dialog = FileDialog.getDefault();
		dialog.setFileName(new File(dir, "report").getPath());
		dialog.setTitle(new I18NWrapper("Save report"));
		CompletableFuture<String> saved = call(() -> dialog.open("csv", new I18NWrapper("Tables"), true));
		JFileChooser chooser = chooser("Save report");
		assertEquals(null, FileDialog.getDefault());
		type("", KeyEvent.VK_ENTER);
		assertEquals(new File(dir, "report.csv").getCanonicalPath(), saved.get(10, TimeUnit.SECONDS));
		assertTrue(!chooser.isShowing());

		CompletableFuture<String> opened = call(() -> FileDialog.getDefault().open("csv", new I18NWrapper("Tables"), false));
		chooser = chooser(null);
		assertEquals(dir.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		type("data.csv", KeyEvent.VK_ENTER);
		assertEquals(data.getCanonicalPath(), opened.get(10, TimeUnit.SECONDS));

		CompletableFuture<String> canceled = call(() -> FileDialog.getDefault().open("csv", new I18NWrapper("Tables"), false));
		chooser(null);
		type("", KeyEvent.VK_ESCAPE);
		assertNull(canceled.get(10, TimeUnit.SECONDS));
	}

	/**
	 * The directory dialog returns the folder whose path is typed, and null on Escape.
	 */
	@Test
	public void testChooseDirectory() throws Exception {
		File dir = temp.newFolder("chosen");
		DirectoryDialog dialog = DirectoryDialog.getDefault();
		dialog.setTitle(new I18NWrapper("Folder"));
		CompletableFuture<String> chosen = call(dialog::open);
		chooser("Folder");
		type(dir.getPath(), KeyEvent.VK_ENTER);
		assertEquals(dir.getCanonicalPath(), chosen.get(10, TimeUnit.SECONDS));

		CompletableFuture<String> canceled = call(dialog::open);
		chooser(null);
		type("", KeyEvent.VK_ESCAPE);
		assertNull(canceled.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Types lower-case letters, digits, dots and slashes, then presses the key. The harness waits
	 * for an idle event queue after each key, which the chooser's blinking caret delays by
	 * seconds, so the keys are given here with a short delay each.
	 */
	private static void type(String text, int key) throws Exception {
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		for (char c : text.toCharArray()) {
			robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
			robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
		}
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	/** Runs the blocking call on another thread. */
	private static CompletableFuture<String> call(Callable<String> open) {
		CompletableFuture<String> result = new CompletableFuture<>();
		new Thread(() -> {
			try {
				result.complete(open.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		}).start();
		return result;
	}

	/** Waits for the shown file chooser (with the title, if given) and for its input focus. */
	private static JFileChooser chooser(String title) {
		JFileChooser[] found = new JFileChooser[1];
		waitFor("file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isFocused()
						&& ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser
						&& (title == null || title.equals(((JDialog) w).getTitle())))
					found[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
			return found[0] != null;
		});
		assertNotNull(found[0]);
		ExampleHarness.pause(300);
		return found[0];
	}
}
