package de.evbenia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File and path helpers of {@link FileUtil}.
 */
public class TestFileUtil {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A file written into newly made directories reads back unchanged, and the directory
	 * tree is deleted again.
	 */
	@Test
	public void testWriteReadAndDirectories() throws Exception {
		String path = temp.getRoot().getPath() + "/x/y/data.txt";
		File dir = FileUtil.mkdirs(path);
		assertTrue(dir.isDirectory());
		File file = new File(dir, FileUtil.getFileNameWithExtension(path));
		String text = "line 1\r\nline 2\n";
		FileUtil.write(new FileWriter(file), text);
		assertEquals(text, FileUtil.read(new FileInputStream(file)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copyData(out, new ByteArrayInputStream(text.getBytes()));
		assertEquals(text, out.toString());

		File top = new File(temp.getRoot(), "x");
		assertTrue(FileUtil.deleteDir(top));
		assertFalse(top.exists());
	}

	/**
	 * Paths with backslashes, trailing slashes, leading dots and several dots are split
	 * into directory, name and extension; paths and extensions are joined with one separator.
	 */
	@Test
	public void testPathParts() {
		assertEquals("c", FileUtil.lastPathSegment("a\\b\\c/"));
		assertEquals("a/b/", FileUtil.getDirectory("a\\b\\c.txt"));
		assertEquals("a.tar", FileUtil.getFileName("dir/a.tar.gz"));
		assertEquals("gz", FileUtil.getExtension("dir/a.tar.gz"));
		assertEquals(".profile", FileUtil.getFileName("dir/.profile"));
		assertEquals("", FileUtil.getExtension("dir/.profile"));
		assertEquals("a/b", FileUtil.appendPath("a/", "/b"));
		assertEquals("a/b", FileUtil.appendPath("a", "b"));
		assertEquals("a.txt", FileUtil.appendExtension("a.txt", "txt"));
		assertEquals("a.txt", FileUtil.appendExtension("a", ".txt"));
		assertEquals("/a/b", FileUtil.normalizePath("a\\b"));
	}

	/**
	 * Characters that are suspect in file names are dropped, non-ASCII ones only by
	 * adaptName.
	 */
	@Test
	public void testSuspectChars() {
		assertEquals("myfile1.txt", FileUtil.adaptName("my file:1\u00e9.txt"));
		assertEquals("myfile1\u00e9.txt", FileUtil.adaptName2("my file:1\u00e9.txt"));
		assertTrue(FileUtil.checkSuspectChars("file-1.txt"));
		assertFalse(FileUtil.checkSuspectChars("a<b"));
	}
}
