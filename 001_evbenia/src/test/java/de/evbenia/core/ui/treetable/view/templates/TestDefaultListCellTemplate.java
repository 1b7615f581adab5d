package de.evbenia.core.ui.treetable.view.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text of a list cell is placed by the cell's alignment within the template's bounds.
 */
public class TestDefaultListCellTemplate {

	/**
	 * Text is measured with FontManager.gc, which only a shown Shell sets; without it every text
	 * measures 0, so the layout is run against an image's Graphics here.
	 */
	@BeforeClass
	public static void setUpGraphics() {
		if (FontManager.gc == null)
			FontManager.gc = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
	}

	/** A right-aligned text moves right of the left margin by the width the text leaves free. */
	@Test
	public void testRightAlignment() {
		DefaultListCellTemplate<Object> template = new DefaultListCellTemplate<>(new TreeTable(), false);
		TreeCell cell = new TreeCell();
		cell.setText("abc");
		cell.setHAlignment(4);
		template.setCell(cell, new Rectangle(0, 0, 200, 20));
		int textWidth = template.text.bounds.width;
		assertTrue(textWidth > 0);
		assertEquals(template.margins.left + 200 - textWidth, template.text.bounds.x);
	}
}
