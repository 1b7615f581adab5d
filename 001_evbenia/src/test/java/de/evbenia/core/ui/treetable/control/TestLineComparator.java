package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Sorting a column A-Z and Z-A: numbers are compared by value, texts as texts, and a column that
 * mixes both keeps one consistent order.
 */
public class TestLineComparator {

	/** A column with numbers, a text starting with digits and an empty cell. */
	@Test
	public void testMixedNumbersAndTexts() {
		TreeColumn column = new TreeColumn(-1);
		LineComparator comp = new LineComparator();
		comp.sortColumn = column;
		List<TreeLine> lines = new ArrayList<TreeLine>();
		for (String text : new String[] { "1abc", "9", "10", "" }) {
			TreeLine line = new TreeLine(null);
			TreeCell cell = new TreeCell();
			cell.setText(text);
			line.addCell(column, cell);
			lines.add(line);
		}

		comp.dir = SortHandler.SORT_AZ;
		Collections.sort(lines, comp);
		assertEquals(Arrays.asList("", "9", "10", "1abc"), texts(lines, column));

		comp.dir = SortHandler.SORT_ZA;
		Collections.sort(lines, comp);
		assertEquals(Arrays.asList("1abc", "10", "9", ""), texts(lines, column));
	}

	/** The texts of the lines in the given column. */
	private static List<String> texts(List<TreeLine> lines, TreeColumn column) {
		List<String> texts = new ArrayList<String>();
		for (TreeLine line : lines) {
			texts.add(line.getCell(column).getText());
		}
		return texts;
	}
}
