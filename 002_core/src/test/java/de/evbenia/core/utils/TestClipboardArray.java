/*
 * Checks ClipboardArray.fill, which splits clipboard text into rows of cells, and then reads the
 * result back through getLines, cbWidth, getFirstText and toString. Cells are separated by tabs
 * and rows by CR LF or LF, and a line break at the end of the text closes the last row without
 * adding an empty one. A cell that opens with a quote may hold tabs and line breaks up to its
 * closing quote, and a doubled quote inside it stands for one quote. The two numbers passed to
 * fill cap the width and the height. Caps of -1, 0 or larger than the data all leave the 2 by 2
 * grid whole, while a width of 2 cuts longer rows to two cells.
 */
package de.evbenia.core.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Each test builds its own ClipboardArray, so no state passes between tests.
 */
public class TestClipboardArray {

    @Test
    public void testFillWithRegularConditions() {
        // Two rows of two cells, each ended by CR LF; the final CR LF must not yield a third,
        // empty row, so the expected count is 2.
        String text = "aaa\tbbb\r\nccc\tddd\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        // Caps equal to the data size, 2 by 2, keep every cell.
        cb.fill(text, 2, 2);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("ccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillWithBiggerSize() {
        String text = "aaa\tbbb\r\nccc\tddd\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        // Caps of 4 by 4 exceed the data, yet rows are not padded with empty cells to reach them:
        // each row keeps its 2 cells and there are still 2 rows.
        cb.fill(text, 4, 4);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("ccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillWith0Width() {
        String text = "aaa\tbbb\r\nccc\tddd\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        // A width of 0 is not taken as zero columns: all cells of both rows are kept.
        cb.fill(text, 0, 2);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("ccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillWith0Height() {
        String text = "aaa\tbbb\r\nccc\tddd\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        // Likewise a height of 0 keeps both rows.
        cb.fill(text, 2, 0);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("ccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillWithSmallerSize() {
        // Rows of three cells with a width cap of 2: the third cell of each row, ccc and fff, is
        // dropped, while both rows stay.
        String text = "aaa\tbbb\tccc\r\nddd\teee\tfff\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, 2, 2);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("ddd", line.get(0));
        assertEquals("eee", line.get(1));
    }

    @Test
    public void testFillUnequalSize() {
        String text = "aaa\tbbb\r\nddd\teee\tfff\r\n";
        ClipboardArray cb = new ClipboardArray();
        
        // -1 for both caps sets no limit, so rows of different length come back as they are.
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        
        line = lines.get(1);
        // The second row keeps its three cells and the first row is not padded to match it.
        assertEquals(3, line.size());
        assertEquals("ddd", line.get(0));
        assertEquals("eee", line.get(1));
        assertEquals("fff", line.get(2));
        
        // cbWidth holds the cell count of the widest row, here max(2, 3) = 3, not that of the
        // first row.
        assertEquals(3, cb.cbWidth);
    }

    @Test
    public void testFillSingleElement() {
        // Text without any tab or line break becomes one row of one cell.
        String text = "aaa";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(1, line.size());
        assertEquals("aaa", line.get(0));
        
        assertEquals(1, cb.cbWidth);
    }

    @Test
    public void testFillEmpty() {
        String text = "";
        ClipboardArray cb = new ClipboardArray();
        
        // Empty text yields no rows at all, not one row with one empty cell, and therefore a
        // cbWidth of 0.
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(0, lines.size());

        assertEquals(0, cb.cbWidth);
    }

    @Test
    public void testFillEmpty1() {
        // A lone line break, unlike empty text, closes one row that holds one empty cell, so
        // cbWidth is 1.
        String text = "\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(1, line.size());
        assertEquals("", line.get(0));
        
        assertEquals(1, cb.cbWidth);
    }

    @Test
    public void testFillEmpty2() {
        // Two quotes with nothing between them are kept as the literal text of the cell, quotes
        // included.
        String text = "\"\"";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(1, line.size());
        assertEquals("\"\"", line.get(0));
        
        assertEquals(1, cb.cbWidth);
    }

    @Test
    public void testToString() {
        // This text has no line break at its end.
        String text = "aaa\tbbb\r\nddd\teee\tfff";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        // toString writes every cell followed by a tab, the last cell of a row included, and puts
        // CR LF between rows but not after the last one; the shorter first row is not padded to
        // cbWidth 3.
        assertEquals("aaa\tbbb\t\r\nddd\teee\tfff\t", cb.toString());
    }

    @Test
    public void testFillFirstLineEmpty() {
        // A leading line break gives a first row with one empty cell before the row holding xx.
        String text = "\nxx\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(1, line.size());
        assertEquals("", line.get(0));
        
        line = lines.get(1);
        assertEquals(1, line.size());
        assertEquals("xx", line.get(0));
        
        assertEquals(1, cb.cbWidth);
    }

    @Test
    public void testFillFirstCellEmpty() {
        // A leading tab makes an empty first cell in front of xx.
        String text = "\txx\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("", line.get(0));
        assertEquals("xx", line.get(1));
        
        assertEquals(2, cb.cbWidth);
    }

    @Test
    public void testFillLastCellEmpty() {
        // A tab right before the line break makes an empty last cell, so the row has 2 cells, not
        // 1.
        String text = "xx\t\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("xx", line.get(0));
        assertEquals("", line.get(1));
        
        assertEquals(2, cb.cbWidth);
    }

    @Test
    public void testFillMiddleCellEmpty() {
        // Two tabs next to each other leave an empty cell between xx and yy.
        String text = "xx\t\tyy\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("xx", line.get(0));
        assertEquals("", line.get(1));
        assertEquals("yy", line.get(2));
        
        assertEquals(3, cb.cbWidth);
    }

    @Test
    public void testFillInlineBreakMid() {
        // The second cell opens with a quote, so the LF inside it belongs to the cell and does not
        // end the row; the enclosing quotes are stripped from the value.
        String text = "aaa\t\"bbb\nccc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\nccc", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillInlineTabMid() {
        // A tab inside quotes is part of the cell and does not start a new one.
        String text = "aaa\t\"bbb\tccc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\tccc", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillInlineTabStart() {
        // The quoted cell may be the first of its row; both inner tabs stay in its text.
        String text = "\"aaa\tbbb\tccc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa\tbbb\tccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillInlineTabEnd() {
        // The last cell of the first row is quoted and holds a LF; the LF after its closing quote
        // ends the row, and the next row is parsed as usual.
        String text = "aaa\tbbb\tccc\t\"dd\nd\"\nxx\tyy\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(4, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        assertEquals("ccc", line.get(2));
        assertEquals("dd\nd", line.get(3));

        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("xx", line.get(0));
        assertEquals("yy", line.get(1));
    }

    @Test
    public void testFillInlineTabEnd2() {
        // After the quoted cell ends the first row, a row made of a single tab yields two empty
        // cells, so three rows result.
        String text = "aaa\t\"bb\nb\"\n\t\nccc\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(3, lines.size());

        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bb\nb", line.get(1));

        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("", line.get(0));
        assertEquals("", line.get(1));

        line = lines.get(2);
        assertEquals(2, line.size());
        assertEquals("ccc", line.get(0));
        assertEquals("ddd", line.get(1));
    }

    @Test
    public void testFillInlineTabBreakMid() {
        // A quoted cell may hold both a tab and a line break at once.
        String text = "aaa\t\"bbb\tc\ncc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());

        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\tc\ncc", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillInlineQuoteMid() {
        // Inside the quoted cell, the single quote before c is kept as text rather than closing
        // the cell; the quote before the tab and ddd is the one that closes it.
        String text = "aaa\t\"bbb\t\"c\ncc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());

        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\t\"c\ncc", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillInlineBreakMid2Lines() {
        // A quoted cell spanning a line break must not shift the rows after it: eee and fff still
        // form the second row.
        String text = "aaa\t\"bbb\nccc\"\tddd\neee\tfff\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\nccc", line.get(1));
        assertEquals("ddd", line.get(2));

        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("eee", line.get(0));
        assertEquals("fff", line.get(1));
    }

    @Test
    public void testFillInlineBreakBoth2Lines() {
        // Quoted cells with line breaks in two consecutive rows are each kept whole, and each row
        // gets three cells.
        String text = "aaa\t\"bbb\nccc\"\tddd\neee\t\"fff\nggg\"\thhh\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\nccc", line.get(1));
        assertEquals("ddd", line.get(2));

        line = lines.get(1);
        assertEquals(3, line.size());
        assertEquals("eee", line.get(0));
        assertEquals("fff\nggg", line.get(1));
        assertEquals("hhh", line.get(2));
    }

    @Test
    public void testFillInlineTabStart2Lines() {
        // A quoted first cell with inner tabs is followed by a plain row, which checks that
        // parsing leaves the quoted state after the closing quote.
        String text = "\"aaa\tbbb\tccc\"\tddd\neee\tfff\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aaa\tbbb\tccc", line.get(0));
        assertEquals("ddd", line.get(1));

        line = lines.get(1);
        assertEquals(2, line.size());
        assertEquals("eee", line.get(0));
        assertEquals("fff", line.get(1));
    }

    @Test
    public void testFillInlineTabEnd2Lines() {
        // The quoted multi-line cell sits in the last row, right before the final line break.
        String text = "eee\tfff\naaa\tbbb\tccc\t\"dd\nd\"\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());

        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("eee", line.get(0));
        assertEquals("fff", line.get(1));

        line = lines.get(1);
        assertEquals(4, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb", line.get(1));
        assertEquals("ccc", line.get(2));
        assertEquals("dd\nd", line.get(3));
    }

    @Test
    public void testFillInline2Lines() {
        // The second row ends with a tab before its line break, which gives that row a third,
        // empty cell.
        String text = "aaa\t\"bbb\nccc\"\tddd\neee\tfff\t\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(2, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\nccc", line.get(1));
        assertEquals("ddd", line.get(2));

        line = lines.get(1);
        assertEquals(3, line.size());
        assertEquals("eee", line.get(0));
        assertEquals("fff", line.get(1));
        assertEquals("", line.get(2));
    }

    @Test
    public void testFillInlineQuoteAtEnd() {
        // Inside the quoted cell, the doubled quote after bbb becomes one quote in the value, and
        // the line break after it stays in the cell.
        String text = "aaa\t\"bbb\"\"\nccc\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("bbb\"\nccc", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillQuoteNoInline() {
        // A quote that does not open the cell is plain text, so the tab after it still separates
        // cells.
        String text = "aa\"a\tbbb\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(2, line.size());
        assertEquals("aa\"a", line.get(0));
        assertEquals("bbb", line.get(1));
    }

    @Test
    public void testFillQuoteAtBeginOfInline() {
        // The opening quote is followed by a doubled quote, so the value begins with one quote;
        // the doubled quote before the last c becomes one quote as well.
        String text = "aaa\t\"\"\"bbb\ncc\"\"c\"\tddd\n";
        ClipboardArray cb = new ClipboardArray();
        
        cb.fill(text, -1, -1);
        
        List<List<String>> lines = cb.getLines();
        assertEquals(1, lines.size());
        
        List<String> line = lines.get(0);
        assertEquals(3, line.size());
        assertEquals("aaa", line.get(0));
        assertEquals("\"bbb\ncc\"c", line.get(1));
        assertEquals("ddd", line.get(2));
    }

    @Test
    public void testFillDoubledQuoteBeforeClosingQuote() {
        // A doubled quote right before the closing quote becomes one quote at the end of the value.
        ClipboardArray cb = new ClipboardArray();
        cb.fill("\"say \"\"hi\"\"\"", -1, -1);
        // getFirstText returns the value of the only cell, without the enclosing quotes and with
        // each doubled quote reduced to one.
        assertEquals("say \"hi\"", cb.getFirstText());
        // fill runs again on the same object; row 0 then holds the cells of this second text, so
        // the row from the first fill does not stay ahead of it.
        cb.fill("\"b\"\"\"\tc", -1, -1);
        assertEquals(List.of("b\"", "c"), cb.getLines().get(0));
    }

    @Test
    public void testFillEmptyRowAfterCutRow() {
        // The first row is cut after two cells; the empty row after it stays a row of its own.
        String text = "aaa\tbbb\tccc\n\nddd\n";
        ClipboardArray cb = new ClipboardArray();

        // Only the width is capped; -1 leaves the height free.
        cb.fill(text, 2, -1);

        List<List<String>> lines = cb.getLines();
        assertEquals(3, lines.size());
        assertEquals(List.of("aaa", "bbb"), lines.get(0));
        // The empty line gives one empty cell, as a lone line break does.
        assertEquals(List.of(""), lines.get(1));
        assertEquals(List.of("ddd"), lines.get(2));
    }

}
