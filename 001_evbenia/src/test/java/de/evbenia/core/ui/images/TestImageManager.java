package de.evbenia.core.ui.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.Activator;
import de.evbenia.core.logging.Logger;
import de.evbenia.runtime.bundle.Bundle;

import java.io.File;

import org.junit.Test;

/**
 * The activator takes the newest bundle time stamp into the build id, and the image manager
 * loads every image of the toolkit's images folder from the class path, under its base name.
 */
public class TestImageManager {

	@Test
	public void testStartLoadsEveryImage() throws Exception {
		new Activator().start(new Bundle("de.evbenia.ui", 42, new Bundle("de.evbenia.core", 7)));
		assertEquals("R-42", Logger.BUILD_ID);
		new ImageManager().start();

		File[] files = new File(ImageManager.class.getResource("/images/").toURI()).listFiles();
		assertTrue(files.length > 90);
		for (File file : files) {
			String name = file.getName();
			assertNotNull(name, ImageProvider.getImage(name.substring(0, name.lastIndexOf('.'))));
		}
	}
}
