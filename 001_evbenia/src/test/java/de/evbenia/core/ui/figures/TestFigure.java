package de.evbenia.core.ui.figures;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.frames.MarginFrame;
import de.evbenia.core.ui.system.ui.Graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Children are inserted into and painted by their parent figure.
 */
public class TestFigure {

	/**
	 * A child added again at the end of its own parent moves there.
	 */
	@Test
	public void testAddChildAgainAtEnd() {
		Figure parent = new Figure();
		Figure first = new Figure(), second = new Figure();
		parent.add(first);
		parent.add(second);

		parent.add(2, first);

		assertEquals(2, parent.children.size());
		assertEquals(second, parent.children.get(0));
		assertEquals(first, parent.children.get(1));
	}

	/**
	 * Every child of a figure with a frame is painted inside the frame's margin, not only the
	 * first one.
	 */
	@Test
	public void testChildrenPaintInsideFrame() {
		Figure parent = new Figure();
		parent.setBounds(0, 0, 60, 30);
		parent.addFrame(new MarginFrame(new Insets(5)));
		Figure first = child(0, new RGB(255, 0, 0)), second = child(20, new RGB(0, 0, 255));
		parent.add(first);
		parent.add(second);

		BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D canvas = image.createGraphics();
		canvas.setClip(0, 0, 60, 30);
		parent.paint(new Graphics(canvas));
		canvas.dispose();

		assertEquals(0xff0000, image.getRGB(13, 13) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(33, 13) & 0xffffff);
	}

	/** An opaque 10x10 child at x, filled with color. */
	private static Figure child(int x, RGB color) {
		Figure child = new Figure();
		child.setBounds(x, 0, 10, 10);
		child.opaque = true;
		child.bgColor = color;
		return child;
	}
}
