package de.evbenia.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

/**
 * Collects some helper methods to read, write and copy data and to
 * handle file paths and file names.
 */
public class FileUtil {

	private static final String SEPARATOR = "/";
	/**
	 * This is a regular expression matching one backslash, for use with replaceAll.
	 */
	private static final String BACKSLASH = "\\\\";
	private static final String DOT = ".";

	/**
	 * Read bytes sequentially from the given Stream and convert those
	 * into a String. Control-whitespace, like carriage return, line
	 * feed, etc. characters is still included in the stream (i.e. not
	 * removed). The stream is closed afterwards.
	 *
	 * @param stream
	 *            the stream to read from
	 * @return all characters read from the Stream
	 * @throws IOException
	 */
	public static String read(InputStream stream) throws IOException {
		String result;
		try {
			result = readKeepOpen(stream, -1);
		} finally {
			stream.close();
		}
		return result;
	}

		/**
		 * Reads until end of stream, or until at least count chars have been read; a count of zero
		 * or less reads everything. Reading happens in 4096-char chunks, so a count of 10 can
		 * still return up to 4096 chars. Uses the platform default charset and leaves the stream
		 * open.
		 */
		public static String readKeepOpen(InputStream stream, int count) throws IOException {
		Reader reader = new InputStreamReader(stream);

		StringBuffer result = new StringBuffer();
		int size = 4096;
		char[] chars = new char[size];
		int len;
		while ((len = reader.read(chars)) != -1) {
			result.append(chars, 0, len);
			if (count <= 0)
				continue;
			count -= len;
			if (count <= 0)
				break;
		}

		return result.toString();
	}


	/**
	 * <p>
	 * Write the String <code> text </code> unchanged into the given
	 * <code>Writer</code>.
	 * </p>
	 * <p>
	 * The writer is closed afterwards.
	 * </p>
	 *
	 * @param writer
	 *            Writer to write to
	 * @param text
	 *            String to write
	 * @throws IOException
	 *             if writing fails
	 */
	public static void write(Writer writer, String text) throws IOException {
		if (writer == null) {
			throw new IllegalArgumentException("Writer must not be null!");
		}

		StringReader reader = new StringReader(text);

		copyData(writer, reader);
	}

	/**
	 * Both reader and writer are closed once copying completes.
	 */
	public static void copyData(Writer writer, Reader reader) throws IOException {
		if (writer == null) {
			throw new IllegalArgumentException("Writer must not be null!");
		}

		char[] buffer = new char[4096];
		int len;
		while ((len = reader.read(buffer)) != -1) {
			writer.write(buffer, 0, len);
		}

		reader.close();
		writer.close();

	}

	/**
	 * Copy data from stream to the given output stream.
	 *
	 * @param out
	 * @param in
	 * @throws IOException
	 */
	public static void copyData(OutputStream out, InputStream in) throws IOException {
		// Unlike the Writer variant, this method closes neither stream.
		if (in == null || out == null)
			throw new IllegalArgumentException("Streams must not be null!");

		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Extracts the last segment of the given path.
	 *
	 * @param path
	 * @return last path segment
	 */
	public static String lastPathSegment(String path) {
		// One trailing slash is ignored: "a/b/" gives "b". Backslashes count as separators.
		if (path == null) return "";
		path = normalize(path);
		if (path.endsWith(SEPARATOR)) {
			path = path.substring(0, path.length() - 1);
		}
		int pos = path.lastIndexOf(SEPARATOR);
		return pos < 0 ? path : path.substring(pos + 1);
	}

	/**
	 * Extracts everything before the last path segment, including a slash at the
	 * end of the path - if any.
	 * Note: This is the whole leading part of "path", not only the last directory name!
	 *
	 * @param path
	 * @return directory (empty String if the given path is relative)
	 */
	public static String getDirectory(String path) {
		// "a\\b\\c.txt" gives "a/b/"; a path ending in a slash is returned whole.
		if (path == null) return "";
		path = normalize(path);
		int pos = path.lastIndexOf(SEPARATOR);
		return pos < 0 ? "" : path.substring(0, pos + 1);
	}

	/**
	 * Extracts the file name (without directory) from the path.
	 *
	 * @param path
	 * @return file name with extension
	 */
	public static String getFileNameWithExtension(String path) {
		// Unlike lastPathSegment, a path ending in a slash gives "".
		if (path == null) return "";
		path = normalize(path);
		int pos = path.lastIndexOf(SEPARATOR);
		return pos < 0 ? path : path.substring(pos + 1);
	}

	/**
	 * Extracts the file name (without directory) from the path without extension.
	 *
	 * @param path
	 * @return file name without extension
	 */
	public static String getFileName(String path) {
		if (path == null) return "";
		path = normalize(path);
		int pos = path.lastIndexOf(SEPARATOR);
		path = pos < 0 ? path : path.substring(pos + 1);
		pos = path.lastIndexOf(DOT);
		// A dot at index 0 does not start an extension: ".profile" stays ".profile", while
		// "a.tar.gz" gives "a.tar".
		return pos <= 0 ? path : path.substring(0, pos);
	}

	/**
	 * Extracts the extension from the given path.
	 * A dot is not part of the extension but does not equal an extension.
	 *
	 * @param path
	 * @return extension (without a dot)
	 */
	public static String getExtension(String path) {
		if (path == null) return "";
		path = normalize(path);
		int pos = path.lastIndexOf(SEPARATOR);
		path = pos < 0 ? path : path.substring(pos + 1);
		pos = path.lastIndexOf(DOT);
		// ".profile" gives "" and "a.tar.gz" gives "gz".
		return pos <= 0 ? "" : path.substring(pos + 1);
	}

	/**
	 * Replaces backslashes with slashes.
	 * @param path
	 * @return normalized path
	 */
	public static String normalize(String path) {
		return path.replaceAll(BACKSLASH, SEPARATOR);
	}

	/**
	 * Appends the suffix to the prefix and handles slashes consistently.
	 * Example: prefix="test" and suffix="test2.java" results in "test/test2.java" while
	 *          prefix="test/" and suffix="/test2.java" results in "test/test2.java"
	 * @param prefix prefix
	 * @param suffix suffix
	 * @return combined path
	 */
	public static String appendPath(String prefix, String suffix) {
		// A null or empty prefix returns the suffix unchanged. When both sides have a slash, only
		// one is removed.
		if (prefix == null || prefix.length() == 0)
			return suffix != null ? suffix : "";
		if (suffix == null)
			return prefix;

		if (prefix.endsWith(SEPARATOR)) {
			if (suffix.startsWith(SEPARATOR))
				return prefix + suffix.substring(SEPARATOR.length());
			else
				return prefix + suffix;
		} else {
			if (suffix.startsWith(SEPARATOR))
				return prefix + suffix;
			else
				return prefix + SEPARATOR + suffix;
		}
	}

	/**
	 * Appends an extension to the given path. If parameter extension does not
	 * include a dot in front ot it, a dot will be added. If the extension
	 * already ends the path nothing is done.
	 *
	 * @param path
	 *            path without extension
	 * @param extension
	 *            extension with or without dot at the beginning
	 * @return path with extension
	 */
	public static String appendExtension(String path, String extension) {
		if (path == null || path.length() == 0) return "";
		if (extension == null) return path;

		if (!extension.startsWith(DOT))
			extension = DOT + extension;

		// appendExtension("a.txt", "txt") returns "a.txt" unchanged.
		return path + (path.endsWith(extension) ? "" : extension);
	}

	/**
	 * Converts a java package name to a path
	 * @param packageName package to convert
	 * @return path representing the package
	 */
	public static String packageToPath(String packageName) {
		return packageName != null ? packageName.replaceAll("\\.", SEPARATOR) : "";
	}

	/**
	 * Converts backslashes to slashes in path and makes sure that it starts with a slash.
	 * @param path path to convert
	 * @return normalized path
	 */
	public static String normalizePath(String path) {
		if (path == null)
			return SEPARATOR;
		// "a\\b" becomes "/a/b".
		path = path.replaceAll(BACKSLASH, SEPARATOR);
		return path != null ? (path.startsWith(SEPARATOR) ? path : SEPARATOR + path) : SEPARATOR;
	}


	/**
	 * Test, whether the given string is a valid file string, containing no characters, like space, that are formally allowed, but in user interface are quite suspect.
	 *
	 * @param name
	 * @return true if string contains no suspect characters
	 */
	public static boolean checkSuspectChars(String name) {
		// A null name gives false, because adaptName returns "" for it.
		return adaptName(name).equals(name);
	}

	/**
	 * Removes some characters, which may be in a term, but
	 * should not occur in a file name, even if they are allowed,
	 * like space, colon etc.
	 *
	 * After adapting also {@link #checkSuspectChars(String)} returns true,
	 * however apart from filtering suspect characters it drops all characters above 0x80.
	 *
	 * @param s old name
	 * @return new name guaranteed free of weird characters
	 */
	public static String adaptName(String s) {
		StringBuilder t = new StringBuilder();

		if (s != null) {
			for (char c : s.toCharArray()) {
				switch (c) {
				case ' ':
				case ',':
				case ':':
				case '"':
				case '/':
				case '\\':
				case '?':
				case '|':
				case '*':
				case '<':
				case '>':
				case '\t':
					break;
				default:
					// 0x80 itself is kept; only higher chars are dropped.
					if (c > 0x80)
						break;
					t.append(c);
				}
			}
		}
		return t.toString();
	}

	/**
	 * Same as {@link #adaptName(String)} but keeps characters above 0x80.
	 * @return new name without suspect characters
	 */
	public static String adaptName2(String s) {
		StringBuilder t = new StringBuilder();

		if (s != null) {
			for (char c : s.toCharArray()) {
				switch (c) {
				case ' ':
				case ',':
				case ':':
				case '"':
				case '/':
				case '\\':
				case '?':
				case '|':
				case '*':
				case '<':
				case '>':
				case '\t':
					break;
				default:
					t.append(c);
				}
			}
		}
		return t.toString();
	}

	/**
	 * Deletes a directory recursively.
	 * @param dir Directory to delete
	 * @return <code>true</code> if all files and the directory have been deleted successfully
	 */
	public static boolean deleteDir(File dir) {
	    // Deletion is depth-first and stops at the first failure, leaving the remaining entries in
	    // place.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        if (children == null) {
	            return false;
	        }
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}

	/**
	 * Creates all directories from a given path if they don't exist.
	 * @param path file path
	 * @return the respective directory
	 */
	public static File mkdirs(String path) {
		// Only the directory part is created, so "a/b/c" creates "a/b". The File is returned even
		// if creation failed.
		File file = new File(getDirectory(path));
		file.mkdirs();
		return file;
	}
}
