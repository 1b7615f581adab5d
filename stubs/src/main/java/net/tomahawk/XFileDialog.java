package net.tomahawk;

import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the native Windows file dialog XFileDialog, which is not in this repository. This
 * version never uses native methods: it shows a Swing {@link JFileChooser} on the event dispatch
 * thread. One instance serves one dialog; the setters take effect when it is opened.
 */
public class XFileDialog {
	/**owner of the dialog*/
	private final Window parent;
	/**filters in the order they were added*/
	private final List<ExtensionFilter> filters = new ArrayList<>();
	/**title, null for the look and feel's default*/
	private String title;
	/**start directory, after a successful open the directory of the chosen file*/
	private String directory;
	/**preselected file*/
	private File selectedFile;
	/**chooser while it is shown (only accessed on the event dispatch thread)*/
	private JFileChooser chooser;
	/**set by close(): the dialog is not shown (any more)*/
	private volatile boolean closed;

	/**
	 * Creates a dialog.
	 *
	 * @param parent Window that owns the dialog.
	 * @param useJava Whether the Java instead of the native implementation is required; this
	 *        stand-in always is the Java implementation.
	 */
	public XFileDialog(Window parent, boolean useJava) {
		this.parent = parent;
	}

	/**
	 * Sets the title of the dialog.
	 *
	 * @param title Title text.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the file shown as selected when the dialog opens.
	 *
	 * @param file Preselected file.
	 */
	public void setSelectedFile(File file) {
		selectedFile = file;
	}

	/**
	 * Sets the directory shown when the dialog opens.
	 *
	 * @param directory Start directory.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Returns the directory of the chosen file after a dialog was closed with a choice, else the
	 * start directory.
	 *
	 * @return Absolute directory or {@code null}.
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Whether the native dialog is used; if so, filters are set with {@link #setFilters(String)},
	 * else with {@link #addFilter(String, String)}.
	 *
	 * @return Always {@code false}.
	 */
	public boolean usesNativeMethods() {
		return false;
	}

	/**
	 * Adds a filter for one extension.
	 *
	 * @param description Description of the filter.
	 * @param extension Extension without "*." (e.g. "csv"); one containing "*" accepts all files.
	 */
	public void addFilter(String description, String extension) {
		List<String> extensions = new ArrayList<>();
		extensions.add(extension);
		filters.add(new ExtensionFilter(description, extensions));
	}

	/**
	 * Adds filters given in the native form, e.g. "Images| *.png; *.jpg|": description and
	 * patterns alternate, separated by "|", the patterns are separated by ";".
	 *
	 * @param spec Filter specification.
	 */
	public void setFilters(String spec) {
		String[] parts = spec.split("\\|");
		for (int i = 0; i + 1 < parts.length; i += 2) {
			List<String> extensions = new ArrayList<>();
			for (String pattern : parts[i + 1].split(";")) {
				String ext = pattern.trim();
				if (ext.startsWith("*.")) {
					ext = ext.substring(2);
				}
				if (!ext.isEmpty()) {
					extensions.add(ext);
				}
			}
			if (!extensions.isEmpty()) {
				filters.add(new ExtensionFilter(parts[i].trim(), extensions));
			}
		}
	}

	/**
	 * Shows a modal dialog to choose an existing file.
	 *
	 * @return Name of the chosen file relative to {@link #getDirectory()}, or {@code null} if
	 *         the dialog was cancelled or closed.
	 */
	public String openLoadDialog() {
		return openFileDialog(false);
	}

	/**
	 * Shows a modal dialog to choose a file to save to.
	 *
	 * @return Name of the chosen file relative to {@link #getDirectory()}, or {@code null} if
	 *         the dialog was cancelled or closed.
	 */
	public String openSaveDialog() {
		return openFileDialog(true);
	}

	/**
	 * Shows a modal dialog to choose a folder.
	 *
	 * @return Absolute path of the chosen folder, or {@code null} if the dialog was cancelled or
	 *         closed.
	 */
	public String getFolder() {
		File folder = onDispatchThread(() -> {
			JFileChooser fc = createChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			return show(fc, false);
		});
		return folder != null ? folder.getAbsolutePath() : null;
	}

	/**
	 * Closes the dialog; a blocked open call returns {@code null}. May be called from any thread.
	 */
	public void close() {
		closed = true;
		SwingUtilities.invokeLater(() -> {
			if (chooser != null) {
				chooser.cancelSelection();
			}
		});
	}

	/**
	 * Shows a file dialog and remembers the directory of the chosen file.
	 */
	private String openFileDialog(boolean save) {
		File file = onDispatchThread(() -> {
			JFileChooser fc = createChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (!filters.isEmpty()) {
				fc.setAcceptAllFileFilterUsed(false);
				for (ExtensionFilter filter : filters) {
					fc.addChoosableFileFilter(filter);
				}
				fc.setFileFilter(filters.get(0));
			}
			if (selectedFile != null) {
				fc.setSelectedFile(selectedFile);
			}
			return show(fc, save);
		});
		if (file == null) {
			return null;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			directory = dir.getPath();
		}
		return file.getName();
	}

	/**
	 * Creates a chooser with title and start directory.
	 */
	private JFileChooser createChooser() {
		JFileChooser fc = new JFileChooser();
		if (title != null && !title.isEmpty()) {
			fc.setDialogTitle(title);
		}
		if (directory != null) {
			fc.setCurrentDirectory(new File(directory));
		}
		return fc;
	}

	/**
	 * Shows the chooser modally unless the dialog has been closed; must run on the event dispatch
	 * thread.
	 *
	 * @return Chosen file or {@code null}.
	 */
	private File show(JFileChooser fc, boolean save) {
		if (closed) {
			return null;
		}
		chooser = fc;
		try {
			int result = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
			return result == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
		}
		catch (HeadlessException e) {
			// no display: nothing can be chosen
			return null;
		}
		finally {
			chooser = null;
		}
	}

	/**
	 * Runs a task on the event dispatch thread and waits for its result.
	 */
	private File onDispatchThread(Callable<File> task) {
		if (SwingUtilities.isEventDispatchThread()) {
			return call(task);
		}
		File[] result = new File[1];
		try {
			SwingUtilities.invokeAndWait(() -> result[0] = call(task));
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			close();
			return null;
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
		return result[0];
	}

	/**
	 * Calls a task that throws no checked exception.
	 */
	private static File call(Callable<File> task) {
		try {
			return task.call();
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Accepts directories and the files with one of the given extensions (case-insensitive); an
	 * extension containing "*" accepts all files.
	 */
	private static class ExtensionFilter extends FileFilter {
		/**text shown in the chooser*/
		private final String description;
		/**lower-case extensions without dot*/
		private final List<String> extensions = new ArrayList<>();
		/**whether all files are accepted*/
		private boolean all;

		ExtensionFilter(String description, List<String> extensions) {
			StringBuilder patterns = new StringBuilder();
			for (String ext : extensions) {
				if (ext.contains("*")) {
					all = true;
				}
				this.extensions.add(ext.toLowerCase(Locale.ROOT));
				patterns.append(patterns.length() > 0 ? "; *." : "*.").append(ext);
			}
			this.description = description + " (" + patterns + ")";
		}

		@Override
		public boolean accept(File file) {
			if (all || file.isDirectory()) {
				return true;
			}
			String name = file.getName().toLowerCase(Locale.ROOT);
			for (String ext : extensions) {
				if (name.endsWith("." + ext)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}
