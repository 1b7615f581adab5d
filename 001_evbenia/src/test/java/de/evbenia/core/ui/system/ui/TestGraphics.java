package de.evbenia.core.ui.system.ui;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.constants.RGB;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The origin of a graphics moved by translate, with and without zoom, as the figures paint into
 * it.
 */
public class TestGraphics {

	/**
	 * Two translates by 1 at scale 1.5 move the origin by 3.0, the fraction carried only once.
	 */
	@Test
	public void testTranslateUnderZoom() {
		Graphics g = new Image(20, 20).getGraphics();
		g.scale(1.5);
		g.translate(1, 0);
		g.translate(1, 0);
		assertEquals(3.0, g.dx + g.fx, 0.0);
	}

	/**
	 * A point is drawn relative to the translated origin, like a line.
	 */
	@Test
	public void testDrawPointAfterTranslate() {
		Image image = new Image(20, 20);
		Graphics g = image.getGraphics();
		g.setForeground(RGB.BLACK);
		g.translate(5, 7);
		g.drawPoint(1, 1);
		BufferedImage img = (BufferedImage) image.getImpl();
		assertEquals(0xFF000000, img.getRGB(6, 8));
		assertEquals(0, img.getRGB(1, 1));
	}
}
