/*
 * Tests word-wise caret movement, word selection and a few editing keys on the text model. Each
 * test builds a Text, adds Paragraphs through newParagraph, and appends Sections to each
 * paragraph's sections list by hand before setting their strings. It then drives text.selHandler,
 * which holds the caret offset and, after selectWord, the first (startSection) and last (current)
 * section of the selection. The class setup installs a Graphics in the static FontManager.gc
 * before any test runs, so widths can be measured.
 */
package de.evbenia.core.ui.text;

import de.evbenia.core.fonts.FontManager;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.BeforeClass;

/**
 * Test case for various text marking use cases.
 *
 */
public class TestTextMarking {

	/**
	 * Text is measured with FontManager.gc, which only a shown Shell sets; without it every text
	 * measures 0, so the layout is run against an image's Graphics here.
	 */
	@BeforeClass
	public static void setUpGraphics()
	{
		// The null check keeps a Graphics that is already installed, since the static field is
		// shared by every test in the same JVM.
		if (FontManager.gc == null)
			FontManager.gc = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
	}


	/**
	 * A named constant makes each space in the concatenated strings easy to count.
	 */
	private static final String SPACE = " ";

	@Test
	public void testGetWordStart() {
		Text text = new Text(null, false);
		Paragraph para = text.newParagraph(null);
		Section section = new Section(para);
		para.sections.add(section);
		section.setText("abc def");
		// In "abc def", offset 6 is the 'f' of "def", so without the flag the word starts at 4;
		// with the flag the start also takes in the space before it, giving 3.
		assertEquals(4, section.getWordStart(6, false));
		assertEquals(3, section.getWordStart(6, true));
		// In "abc de  f " the spaces sit at 3, 6, 7 and 9 and the 'f' at 8; from 8 or the end (10)
		// the flagged start backs over both spaces to 6.
		section.setText("abc de" + SPACE + SPACE + "f" + SPACE);
		assertEquals(4, section.getWordStart(6, false));
		assertEquals(3, section.getWordStart(6, true));
		assertEquals(7, section.getWordStart(7, false));
		assertEquals(6, section.getWordStart(7, true));
		assertEquals(8, section.getWordStart(8, false));
		assertEquals(6, section.getWordStart(8, true));
		assertEquals(8, section.getWordStart(10, false));
		assertEquals(6, section.getWordStart(10, true));
	}

	@Test
	public void testMoveWordStartOneParagraphWithManySections() {
		Text text = new Text(null, false);
		Paragraph para = text.newParagraph(null);
		Section section1 = new Section(para);
		para.sections.add(section1);
		section1.setText("abc" + SPACE + "def");
		Section section2 = new Section(para);
		para.sections.add(section2);
		section2.setText("ghi");
		Section section3 = new Section(para);
		para.sections.add(section3);
		section3.setText("jkl" + SPACE + "mno");

		// The sections join to "abc defghijkl mno" (length 17) with no gaps, so "defghijkl" counts
		// as one word across three sections; from 12 the start lands on 3, the space before it.
		text.selHandler.setOffset(11 + 1);
		text.selHandler.moveWordStart(false);
		assertEquals(4 - 1, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(0, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(0, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(4, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		// From 4 the end skips the whole joined word and its space, landing on 14, the start of
		// "mno".
		assertEquals(14, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(17, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(17, text.selHandler.getOffset());
	}

	@Test
	public void testMoveWordStartManyParagraphsWithManySections() {
		Text text = new Text(null, false);
		Paragraph para1 = text.newParagraph(null);
		Section section1 = new Section(para1);
		para1.sections.add(section1);
		section1.setText("abc" + SPACE + "def");
		Paragraph para2 = text.newParagraph(null);
		Section section2 = new Section(para2);
		para2.sections.add(section2);
		section2.setText("ghi");
		Paragraph para3 = text.newParagraph(null);
		Section section3 = new Section(para3);
		para3.sections.add(section3);
		section3.setText("jkl" + SPACE + "mno");
		// 21 is 17 characters of section text plus 4, so each of the two paragraph breaks counts
		// as two characters: "abc def" is 0-6, a break 7-8, "ghi" 9-11, a break 12-13, "jkl mno"
		// 14-20.
		assertEquals(21, text.getText().length());

		text.selHandler.setOffset(16);
		text.selHandler.moveWordStart(false);
		// Each paragraph break is its own stop, so from 16 the caret steps 14, 12, 9, 7, 3, 0
		// rather than skipping from one paragraph into the next word.
		assertEquals(14, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(12, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(9, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(7, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(3, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(0, text.selHandler.getOffset());
		text.selHandler.moveWordStart(false);
		assertEquals(0, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(4, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(7, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(9, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(12, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(14, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(18, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(21, text.selHandler.getOffset());
		text.selHandler.moveWordEnd(false);
		assertEquals(21, text.selHandler.getOffset());
	}

	@Test
	public void testSelectWordThatSpansMultipleSections() {
		Text text = new Text(null, false);
		Paragraph para = text.newParagraph(null);
		Section section1 = new Section(para);
		para.sections.add(section1);
		section1.setText("abc def");
		Section section2 = new Section(para);
		para.sections.add(section2);
		section2.setText("ghi");
		Section section3 = new Section(para);
		para.sections.add(section3);
		section3.setText("jkl mno");
		// Offset 9 is the 'i' of "ghi"; selectWord grows the selection through the adjacent
		// sections, recording section1 as startSection and section3 as current.
		text.selHandler.setOffset(9);
		text.selHandler.selectWord();
		assertEquals("defghijkl", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section3);
	}

	@Test
	public void testSelectWordThatSpansAWholeSection() {
		Text text = new Text(null, false);
		Paragraph para = text.newParagraph(null);
		Section section1 = new Section(para);
		para.sections.add(section1);
		section1.setText("abc def" + SPACE);
		Section section2 = new Section(para);
		para.sections.add(section2);
		section2.setText("ghi");
		Section section3 = new Section(para);
		para.sections.add(section3);
		section3.setText("jkl mno");
		// The trailing space of section1 ends the word there, so the selection at 10 starts at the
		// beginning of section2.
		text.selHandler.setOffset(10);
		text.selHandler.selectWord();
		assertEquals("ghijkl", text.getSelection());
		assertTrue(text.selHandler.startSection == section2);
		assertTrue(text.selHandler.current == section3);

		section1.setText("abc def");
		section3.setText(SPACE + "jkl");
		// With " jkl" in section3, offset 10 is that leading space, and the word to its left,
		// "defghi", is selected.
		text.selHandler.setOffset(10);
		text.selHandler.selectWord();
		assertEquals("defghi", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section2);

		section2.setText("b bbb b");
		// In "abc defb bbb b jkl", offset 10 lies inside "bbb", which stays within section2, so
		// startSection is left null.
		text.selHandler.setOffset(10);
		text.selHandler.selectWord();
		assertEquals("bbb", text.getSelection());
		assertTrue(text.selHandler.startSection == null); // Just the single section
		assertTrue(text.selHandler.current == section2);

		text.selHandler.setOffset(8);
		text.selHandler.selectWord();
		assertEquals("defb", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section2);

		text.selHandler.setOffset(9);
		text.selHandler.selectWord();
		assertEquals("bbb", text.getSelection());
		assertTrue(text.selHandler.startSection == null);
		assertTrue(text.selHandler.current == section2);

		section3.setText("jkl" + SPACE);
		// Offset 18 is the end of the text; the selected word "bjkl" keeps the trailing space
		// after it.
		text.selHandler.setOffset(18);
		text.selHandler.selectWord();
		assertEquals("bjkl" + SPACE, text.getSelection());
		assertTrue(text.selHandler.startSection == section2);
		assertTrue(text.selHandler.current == section3);

		section1.setText(SPACE + "abc");
		text.selHandler.setOffset(0);
		text.selHandler.selectWord();
		// With section1 " abc", offset 0 sits on the leading space, so that space is selected with
		// "abcb"; from 1 it is not.
		assertEquals(SPACE + "abcb", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section2);
		text.selHandler.setOffset(1);
		text.selHandler.selectWord();
		assertEquals("abcb", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section2);

		section1.setText("abc def");
		section2.setText("ghi");
		section3.setText("jkl");
		Section section4 = new Section(para);
		para.sections.add(section4);
		section4.setText("mno pqr");
		// "def", "ghi", "jkl" and "mno" sit at 4-15 with no spaces between, so 11 and 8 both
		// select the same word across four sections.
		text.selHandler.setOffset(11);
		text.selHandler.selectWord();
		assertEquals("defghijklmno", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section4);

		text.selHandler.setOffset(8);
		text.selHandler.selectWord();
		assertEquals("defghijklmno", text.getSelection());
		assertTrue(text.selHandler.startSection == section1);
		assertTrue(text.selHandler.current == section4);
	}

	/** Ctrl+End and Ctrl+Home without Shift end the selection, which typing would replace. */
	@Test
	public void testMoveEndAndPos1EndSelection() {
		Text text = new Text("one" + Text.CRLF + "two", true);
		text.selHandler.selectAll();
		text.selHandler.moveEnd(false);
		// Both calls run after selectAll, so the empty selection comes from the move itself.
		assertEquals("", text.getSelection());
		text.selHandler.selectAll();
		text.selHandler.movePos1(false);
		assertEquals("", text.getSelection());
	}

	/** End on the second line of a wrapped paragraph puts the caret at the end of that line. */
	@Test
	public void testMoveLineEndOnWrappedLine() {
		// In a 150 wide box the text wraps after "abcdefghi"; the second line runs from 10 to 27.
		Text text = new Text("abcdefghi jklmnopqrstuvwxyz", true);
		// The paragraphs are laid out after setSize, so the wrap uses the 150 width before the
		// caret moves.
		text.setSize(150, 100);
		text.resizeParagraphs();
		// Offset 12 is the 'l' on the wrapped second line.
		text.selHandler.setOffset(12);
		text.selHandler.moveLineEnd(false);
		assertEquals(27, text.selHandler.getOffset());
	}

	/** Cut with nothing marked copies nothing and deletes nothing. */
	@Test
	public void testCutWithoutSelectionKeepsText() {
		Text text = new Text("abc", false);
		text.setAsActiveText();
		// The caret is at the end of "abc" and nothing is marked before cut runs.
		text.selHandler.setOffset(3);
		text.cut();
		assertEquals("abc", text.getText());
	}

}
