package de.evbenia.runtime.bundle;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the evbenia runtime's bundle, which is not in this repository. A bundle has a
 * symbolic name, a time stamp and optional child bundles; its entries are looked up on the class
 * path.
 */
public class Bundle {
	/**symbolic name, e.g. "de.evbenia.core"*/
	private final String symbolicName;
	/**time stamp of the bundle build*/
	private final int timeStamp;
	/**bundles known to this one*/
	private final Bundle[] children;

	/**
	 * Creates a bundle.
	 *
	 * @param symbolicName Symbolic name of the bundle.
	 * @param timeStamp Time stamp of the bundle build.
	 * @param children Further bundles of the runtime, returned by {@link #getBundles()}.
	 */
	public Bundle(String symbolicName, int timeStamp, Bundle... children) {
		this.symbolicName = symbolicName;
		this.timeStamp = timeStamp;
		this.children = children.clone();
	}

	/**
	 * Returns the bundles of the runtime: this bundle followed by its child bundles.
	 *
	 * @return New array, never empty.
	 */
	public Bundle[] getBundles() {
		Bundle[] bundles = new Bundle[children.length + 1];
		bundles[0] = this;
		System.arraycopy(children, 0, bundles, 1, children.length);
		return bundles;
	}

	/**
	 * Returns the time stamp of the bundle build.
	 *
	 * @return Time stamp given at construction.
	 */
	public int getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Returns the symbolic name of the bundle.
	 *
	 * @return Name given at construction.
	 */
	public String getSymbolicName() {
		return symbolicName;
	}

	/**
	 * Lists the class path entries below a path (directories and jars, recursively) whose file
	 * name matches a pattern. The names are class-path-relative without a leading slash, e.g.
	 * "images/icons/open.png", so each can be opened with
	 * {@code getResourceAsStream("/" + name)}. An entry found in several class path roots is listed
	 * once.
	 *
	 * @param path Directory to search, e.g. "/images/"; leading and trailing slashes are optional.
	 * @param pattern File name pattern; "*" stands for any characters, "?" for one character, e.g.
	 *        "*.png".
	 * @return Mutable list of entry names, empty if nothing matches.
	 */
	public List<String> findEntries(String path, String pattern) {
		String dir = path;
		while (dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		if (!dir.isEmpty() && !dir.endsWith("/")) {
			dir += "/";
		}
		Pattern namePattern = toRegex(pattern);
		Set<String> entries = new LinkedHashSet<>();
		try {
			Enumeration<URL> roots = getClassLoader().getResources(dir);
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if ("file".equals(url.getProtocol())) {
					addDirectoryEntries(url, dir, namePattern, entries);
				}
				else if ("jar".equals(url.getProtocol())) {
					addJarEntries(url, dir, namePattern, entries);
				}
			}
		}
		catch (IOException e) {
			// the class path cannot be read: the entries found so far are returned
		}
		return new ArrayList<>(entries);
	}

	@Override
	public String toString() {
		return symbolicName + " (" + timeStamp + ")";
	}

	/**
	 * The context class loader if set, else the loader of this class.
	 */
	private static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Bundle.class.getClassLoader();
		}
		return loader != null ? loader : ClassLoader.getSystemClassLoader();
	}

	/**
	 * Converts a file name pattern with "*" and "?" to a regular expression.
	 */
	private static Pattern toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			}
			else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		return Pattern.compile(regex.toString());
	}

	/**
	 * Adds the matching files below a directory of the class path.
	 */
	private static void addDirectoryEntries(URL url, String dir, Pattern namePattern, Set<String> entries)
			throws IOException {
		Path root;
		try {
			root = Paths.get(url.toURI());
		}
		catch (URISyntaxException | IllegalArgumentException e) {
			return;
		}
		List<String> found = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			files.filter(Files::isRegularFile)
					.filter(file -> namePattern.matcher(file.getFileName().toString()).matches())
					.forEach(file -> {
						StringBuilder name = new StringBuilder(dir);
						Path relative = root.relativize(file);
						for (int i = 0; i < relative.getNameCount(); i++) {
							if (i > 0) {
								name.append('/');
							}
							name.append(relative.getName(i));
						}
						found.add(name.toString());
					});
		}
		Collections.sort(found);
		entries.addAll(found);
	}

	/**
	 * Adds the matching entries below a directory of a jar on the class path.
	 */
	private static void addJarEntries(URL url, String dir, Pattern namePattern, Set<String> entries)
			throws IOException {
		URLConnection connection = url.openConnection();
		if (!(connection instanceof JarURLConnection)) {
			return;
		}
		// without caches the jar file is opened for this call alone and may be closed
		connection.setUseCaches(false);
		List<String> found = new ArrayList<>();
		try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
			Enumeration<JarEntry> jarEntries = jar.entries();
			while (jarEntries.hasMoreElements()) {
				JarEntry entry = jarEntries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || !name.startsWith(dir)) {
					continue;
				}
				String fileName = name.substring(name.lastIndexOf('/') + 1);
				if (namePattern.matcher(fileName).matches()) {
					found.add(name);
				}
			}
		}
		Collections.sort(found);
		entries.addAll(found);
	}
}
