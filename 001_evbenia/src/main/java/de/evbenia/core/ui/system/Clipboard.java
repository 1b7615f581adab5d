package de.evbenia.core.ui.system;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Singleton that copies text to and from the system clipboard. Without a display (headless VM)
 * a clipboard inside this VM is used instead.
 */
public class Clipboard {

	/**
	 * How often a busy clipboard is tried, and the milliseconds between the attempts.
	 */
	private static final int ATTEMPTS = 10, RETRY_DELAY = 50;
	private static Clipboard singleton;

	/**
	 * The system clipboard, or a clipboard of this VM if there is none.
	 */
	private final java.awt.datatransfer.Clipboard clipboard;

	private Clipboard() {
		java.awt.datatransfer.Clipboard system = null;
		if (!GraphicsEnvironment.isHeadless()) {
			try {
				system = Toolkit.getDefaultToolkit().getSystemClipboard();
			}
			catch (HeadlessException e) {
				// no display: the clipboard of this VM is used
			}
		}
		clipboard = system != null ? system : new java.awt.datatransfer.Clipboard("local");
	}

	/**
	 * Returns the sole instance.
	 * 
	 * @return the clipboard.
	 */
	public static synchronized Clipboard getDefault() {
		if (singleton == null)
			singleton = new Clipboard();
		return singleton;
	}

	/**
	 * Puts the text into the clipboard; does nothing for {@code null} or if the clipboard stays
	 * busy.
	 * 
	 * @param text the text to copy.
	 */
	public synchronized void toClipboard(String text) {
		if (text == null)
			return;
		StringSelection selection = new StringSelection(text);
		for (int i = 0; i < ATTEMPTS; i++) {
			try {
				clipboard.setContents(selection, selection);
				return;
			}
			catch (IllegalStateException e) {
				// the clipboard is busy (used by another application)
				if (!waitForRetry())
					return;
			}
		}
	}

	/**
	 * Returns the text in the clipboard.
	 * 
	 * @return the text, or {@code null} if the clipboard holds no text or cannot be read.
	 */
	public synchronized String stringFromClipboard() {
		for (int i = 0; i < ATTEMPTS; i++) {
			try {
				return (String) clipboard.getData(DataFlavor.stringFlavor);
			}
			catch (IllegalStateException e) {
				// the clipboard is busy (used by another application)
				if (!waitForRetry())
					return null;
			}
			catch (UnsupportedFlavorException | IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Waits before the next attempt.
	 * 
	 * @return false, if the thread was interrupted.
	 */
	private static boolean waitForRetry() {
		try {
			Thread.sleep(RETRY_DELAY);
			return true;
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
