package de.evbenia.core.ui.figures;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Image;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A figure is resized by dragging its edges.
 */
public class TestResizeTracker {

	/** The toolkit's images under their base names, which the resize cursors are made of. */
	@BeforeClass
	public static void setUp() throws Exception {
		for (File file : new File(ImageProvider.class.getResource("/images/").toURI()).listFiles())
			ImageProvider.set(file.getName().replaceFirst("\\.[^.]*$", ""), new Image(file.getPath()));
	}

	/**
	 * The top edge dragged down past the minimum height stops there and keeps the bottom edge in
	 * place.
	 */
	@Test
	public void testTopEdgeStopsAtMinimumHeight() {
		Figure figure = new Figure();
		figure.setBounds(0, 0, 300, 200);
		ResizeTracker tracker = new ResizeTracker(figure);

		tracker.checkPosition(new Point(150, 2));
		tracker.mousePressed(event(150, 2));
		tracker.mouseDragged(event(150, 202));

		assertEquals(new Rectangle(0, 150, 300, 50), figure.bounds);
	}

	/** A first-button event at x,y. */
	private static MouseEvent event(int x, int y) {
		MouseEvent me = new MouseEvent();
		me.loc.setLocation(x, y);
		me.button = 1;
		return me;
	}
}
