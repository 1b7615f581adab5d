/*
 * Checks how Text splits a string into paragraphs and sections, and how, after setSize and
 * resizeParagraphs, each paragraph is laid out into LineBounds whose Fragments carry the shown
 * text, an offset within the paragraph and a length. A test builds a Text and checks the paragraph
 * and section split first. It then lays the text out at width 150 and checks each fragment's text,
 * offset and length, and that its measured width lies above 0 and, in most tests, below 150.
 * Soft-wrap tests break lines at spaces; hard-break tests split paragraphs on \r, \n and \r\n.
 */
package de.evbenia.core.ui.text;

import de.evbenia.core.fonts.FontManager;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.BeforeClass;
import org.junit.Ignore;

public class TestSectionLayout
{

	/**
	 * Text is measured with FontManager.gc, which only a shown Shell sets; without it every text
	 * measures 0, so the layout is run against an image's Graphics here.
	 */
	@BeforeClass
	public static void setUpGraphics()
	{
		// The guard keeps a Graphics already stored in the static field, so a context set by other
		// code earlier in the same JVM is not replaced; a 1x1 image is enough to obtain a Graphics
		// to measure with.
		if (FontManager.gc == null)
			FontManager.gc = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
	}


	@Test
	public void testSimpleText()
	{
		// A short string with no break characters gives exactly one paragraph holding one section
		// with the whole string.
		Text text = new Text("abc",false);

		Assert.assertEquals(1,text.paragraphs.size());
		Paragraph para = text.paragraphs.get(0);

		Assert.assertEquals(1,para.sections.size());
		Section section = para.sections.get(0);

		Assert.assertEquals("abc", section.getText());

		// The size must be set before resizeParagraphs, which builds para.lines; the 150 here is
		// also the bound the width checks in the other tests compare against.
		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());
		LineBounds lines = para.lines.get(0);

		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);

		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(3,frag.getLength());
		// A positive width shows that measuring went through the Graphics set up in setUpGraphics;
		// per its comment, without that every text would measure 0.
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0);

		Assert.assertEquals("abc",frag.text);
	}

	@Test
	public void testSoftWrap()
	{
		// The second argument is true in every test that expects wrapping; at width 150 this
		// 27-character string is expected to break at its only space.
		Text text = new Text("abcdefghi jklmnopqrstuvwxyz",true);

		Assert.assertEquals(1,text.paragraphs.size());
		Paragraph para = text.paragraphs.get(0);

		Assert.assertEquals(1,para.sections.size());
		Section section = para.sections.get(0);

		Assert.assertEquals("abcdefghi jklmnopqrstuvwxyz", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(2,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		// The break space at index 9 belongs to neither fragment: the first covers indexes 0 to 8,
		// so the second starts at 10 and its 17 letters j to z run to the end at index 26.
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(9,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdefghi",frag.text);
		
		lines = para.lines.get(1);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(10,frag.offset);
		Assert.assertEquals(17,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("jklmnopqrstuvwxyz",frag.text);
	}

	@Test
	public void testMultipleSoftWrap1()
	{
		// Two spaces follow "abcdefghi", so this checks that a line break swallows every space at
		// the break and not just one.
		String txt="abcdefghi  jklmnopqrstuvwxyz 12345678923456789012";
		Text text = new Text(txt,true);

		Assert.assertEquals(1,text.paragraphs.size());
		Paragraph para = text.paragraphs.get(0);

		Assert.assertEquals(1,para.sections.size());
		Section section = para.sections.get(0);

		Assert.assertEquals(txt, section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(3,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		// Both spaces, at indexes 9 and 10, are dropped at the break, giving the next line offset
		// 11. Then 11 + 17 = 28 is the single space before the digits, so the third line starts at
		// 29 and holds all 20 digits up to index 48.
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(9,frag.getLength());
		Assert.assertEquals("abcdefghi",frag.text);
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		
		lines = para.lines.get(1);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(11,frag.offset);
		Assert.assertEquals(17,frag.getLength());
		Assert.assertEquals("jklmnopqrstuvwxyz",frag.text);
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		
		lines = para.lines.get(2);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(29,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		Assert.assertEquals("12345678923456789012",frag.text);
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
	}

	@Test
	public void testMultipleSoftWrapWithIntermediateSpaces()
	{
		// Mixes a non-ASCII letter and double spaces both at a break and inside a line. Only the
		// spaces at a break are removed; those inside a line stay in the fragment.
		String txt="abcdefghi sdfjkgäsdfg  jklmnopqrs  tuvwxyz 12345678923456789012";
		Text text = new Text(txt,true);

		Assert.assertEquals(1,text.paragraphs.size());
		Paragraph para = text.paragraphs.get(0);

		Assert.assertEquals(1,para.sections.size());
		Section section = para.sections.get(0);

		Assert.assertEquals(txt, section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(3,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		// The first line keeps two words and the single space between them: 9 + 1 + 11 = 21
		// characters, since "sdfjkgäsdfg" counts ä as one char.
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(21,frag.getLength());
		Assert.assertEquals("abcdefghi sdfjkgäsdfg",frag.text);
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		// Test offset computation
		
		lines = para.lines.get(1);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		// The two spaces at indexes 21 and 22 fall at the break, so the line starts at 23. Its 19
		// characters are 10 letters, the two inner spaces kept as they are, and 7 letters, ending
		// at index 41.
		Assert.assertEquals(23,frag.offset);
		Assert.assertEquals(19,frag.getLength());
		Assert.assertEquals("jklmnopqrs  tuvwxyz", frag.text);
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		
		lines = para.lines.get(2);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		// Index 42 is the single space at the last break, so the digits start at 43 and run 20
		// chars to the end of the 63-character string.
		Assert.assertEquals(43,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		Assert.assertEquals("12345678923456789012",frag.text);
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
	}

	@Ignore("Text does not shorten a single line with \"...\"; like testLongMultiText, this waits for that feature")
	@Test
	public void testLongSingleText()
	{
		// With the second argument false, the whole string is expected on one line even though it
		// does not fit in 150.
		String txt="abcdefghi sdfjkgäsdfg  jklmnopqrs";
		Text text = new Text(txt,false);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(1,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals(txt, section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		// The expected 29 is 26 characters of source text ("abcdefghi sdfjkgäsdfg  jkl" is 9 + 1 +
		// 11 + 2 + 3) plus the three dots, so in this expectation getLength counts the appended
		// "..." as well.
		Assert.assertEquals(29,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdefghi sdfjkgäsdfg  jkl...",frag.text);
	}

	public void testLongMultiText()
	{
		// The 26 letters have no space in them, so in this expectation the first line is cut short
		// with "..." instead of being broken at a space.
		String txt="abcdefghijklmnopqrstuvwxyz  123456789012345";
		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(1,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals(txt, section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(2,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		// The 25 expected is 22 letters a to v plus "..."; the second line's offset of 28 skips
		// all 26 letters and the two spaces after them.
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(25,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdefghijklmnopqrstuv...",frag.text);
		
		lines = para.lines.get(1);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(28,frag.offset);
		Assert.assertEquals(15,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("123456789012345",frag.text);
	}
	
	@Test
	public void testShortHardBreak1()
	{
		// A lone \r ends a paragraph. The break character belongs to neither section, so the first
		// holds only "abcdef".
		String txt="abcdef\rghijklmnopqrstuvwxyz";

		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(2,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals("abcdef", section.getText());

		Paragraph para2 = children.get(1);
		sections=para2.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);

		Assert.assertEquals("ghijklmnopqrstuvwxyz", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		// Each paragraph gets its own lines list, and fragment offsets restart at 0 in every
		// paragraph, as the second paragraph's fragment shows.
		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(6,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdef", frag.text);

		lines = para2.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("ghijklmnopqrstuvwxyz", frag.text);
	}

	@Test
	public void testShortHardBreak2()
	{
		// Same expectations as with \r, so a lone \n is an equal paragraph break.
		String txt="abcdef\nghijklmnopqrstuvwxyz";

		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(2,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals("abcdef", section.getText());

		Paragraph para2 = children.get(1);
		sections=para2.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);

		Assert.assertEquals("ghijklmnopqrstuvwxyz", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(6,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdef", frag.text);

		lines = para2.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("ghijklmnopqrstuvwxyz", frag.text);
	}

	@Test
	public void testShortHardBreak3()
	{
		// \r\n must count as one break: two paragraphs are expected, not three with an empty one
		// between.
		String txt="abcdef\r\nghijklmnopqrstuvwxyz";

		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(2,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals("abcdef", section.getText());

		Paragraph para2 = children.get(1);
		sections=para2.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);

		Assert.assertEquals("ghijklmnopqrstuvwxyz", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(6,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdef", frag.text);
     
		lines = para2.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("ghijklmnopqrstuvwxyz", frag.text);
	}

	@Test
	public void testShortHardBreak4()
	{
		// The space before the \n stays in the first section and in its fragment (length 7),
		// unlike spaces at a soft wrap, which are dropped.
		String txt="abcdef \nghijklmnopqrstuvwxyz";

		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(2,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals("abcdef ", section.getText());

		Paragraph para2 = children.get(1);
		sections=para2.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);

		Assert.assertEquals("ghijklmnopqrstuvwxyz", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(7,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdef ", frag.text);

		lines = para2.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(20,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("ghijklmnopqrstuvwxyz", frag.text);
	}

	@Test
	public void testTrailingHardBreaks()
	{
		// Each break at the end of inserted text starts a paragraph of its own, so the two blank
		// lines at the end are kept.
		Text text = new Text(null,true);
		// Text is built from null and then filled through insert, so insert is what splits on each
		// \n here. That gives "abc" and two empty paragraphs.
		text.insert("abc\n\n");

		Assert.assertEquals(3,text.paragraphs.size());
		// getText joins the paragraphs with Text.CRLF, whatever break was inserted, so three
		// paragraphs give two separators and each \n comes back as Text.CRLF.
		Assert.assertEquals("abc" + Text.CRLF + Text.CRLF, text.getText());
	}

	public void testLongHardBreak()
	{
		// Combines both kinds of break: \n and \r make three paragraphs, and the long middle
		// paragraph is expected to be cut and wrapped inside itself.
		String txt="abcdef \nghijklmnopqrstuvwxyzabcdefghijk 123456789012345\r000111";

		Text text = new Text(txt,true);

		List<Paragraph> children=text.paragraphs;
		Assert.assertEquals(3,children.size());
		Paragraph para = children.get(0);

		List<Section> sections=para.sections;
		Assert.assertEquals(1,sections.size());
		Section section = sections.get(0);

		Assert.assertEquals("abcdef ", section.getText());

		Paragraph para2 = children.get(1);
		sections=para2.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);
		Assert.assertEquals("ghijklmnopqrstuvwxyzabcdefghijk 123456789012345", section.getText());

		Paragraph para3 = children.get(2);
		sections=para3.sections;
		Assert.assertEquals(1,sections.size());
		section = sections.get(0);
		Assert.assertEquals("000111", section.getText());

		text.setSize(150, 100);
		text.resizeParagraphs();

		Assert.assertEquals(1,para.lines.size());

		LineBounds lines = para.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		Fragment frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		// As in testShortHardBreak4, the space before \n is kept, giving length 7.
		Assert.assertEquals(7,frag.getLength());
		int width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("abcdef ", frag.text);
     
		Assert.assertEquals(2,para2.lines.size());

		lines = para2.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		// The 25 expected is the 22 characters "ghijklmnopqrstuvwxyzab" plus "...".
		Assert.assertEquals(25,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("ghijklmnopqrstuvwxyzab...", frag.text);
		
		lines = para2.lines.get(1);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		// The offset of 32 is "ghijklmnopqrstuvwxyzabcdefghijk" (20 + 11 = 31 chars) plus the
		// break space, so the second line starts with the first digit.
		Assert.assertEquals(32,frag.offset);
		Assert.assertEquals(15,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("123456789012345", frag.text);
		
		// The \r before "000111" opens a third paragraph whose fragment offset starts again at 0.
		lines = para3.lines.get(0);
		Assert.assertEquals(1,lines.content.size());
		frag = lines.content.get(0);
		Assert.assertEquals(0,frag.offset);
		Assert.assertEquals(6,frag.getLength());
		width=frag.section.getTextWidth(frag.text);
		assertTrue(width>0 && width<150);
		Assert.assertEquals("000111", frag.text);
	}
}
