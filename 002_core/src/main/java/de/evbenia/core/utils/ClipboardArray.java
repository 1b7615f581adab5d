/*
 * Parses clipboard text into a grid of rows of cell strings, split on a separator character (tab
 * unless changed), and handles double-quoted cells; toString turns the grid back into text. Each
 * fill first clears the grid and cbWidth, then walks the text one line and one cell at a time. The
 * separator set by the four-argument fill stays in TAB, so later fill and toString calls also use
 * it. The query methods read whatever grid the last fill produced.
 */
package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.List;

public class ClipboardArray {

	/**
	 * Cell separator; once the four-argument fill changes it, the new value stays for all later
	 * calls on this instance.
	 */
	private char TAB = '\t';
	private List<List<String>> lines = new ArrayList<List<String>>();
	
	/**
	 * Number of cells in the widest row from the last fill; reset to 0 at the start of each fill.
	 */
	public int cbWidth;

	public ClipboardArray() {
	}

	public void fill(String text, int width, int height, char sep) {
		TAB = sep;
		fill(text, width, height);
	}

	/**
	 * A negative width or height means no limit on cells per row or on rows. StringUtil.CRLF and
	 * lone "\r" are turned into "\n" before parsing. Empty text leaves the grid empty.
	 */
	public void fill(String text, int width, int height) {
		lines.clear();
		cbWidth = 0;
		if (text.isEmpty())
			return;

		text = text.replaceAll(StringUtil.CRLF, "\n");
		text = text.replaceAll("\r", "\n");

		int lineStart = 0;
		int pos = 0;
		int nl = 0;
		int tab = 0;
		int cellStart = 0;
		String cell = "";
		do {
			// A line that starts right at a newline gets nl = lineStart, so an empty row yields
			// one empty cell. For "\nx" the first row is [""].
			if (text.indexOf('\n', lineStart) == lineStart)
				nl = lineStart;
			else
				nl = text.indexOf('\n', lineStart + 1);
			if (nl < 0)
				nl = text.length();
			List<String> line = new ArrayList<String>();
			
			cellStart = lineStart;
			
			do {
				int contentStart;
				int quoteIndex;
				
				// In a quoted cell, doubled quotes collapse to one and newlines inside the quotes
				// stay in the cell as "\n".
				if (!text.isEmpty() && text.charAt(cellStart) == '"') {
					contentStart = cellStart + 1;
					pos = contentStart;
					doQuoting: do {
						quoteIndex = text.indexOf('"', pos);

						// This handles a quote right after the opening one that is not doubled:
						// the opening quote is taken back into the cell. For the text "" the cell
						// is the two quote characters.
						if (quoteIndex == contentStart && (text.length() == pos + 1 || text.charAt(pos+1) != '"')) {
							contentStart--;
							quoteIndex++;
							pos = quoteIndex;
							break doQuoting;
						}
						if (quoteIndex < 0) {
							quoteIndex = text.length();
							pos = quoteIndex;
							break doQuoting;
						};
						if (quoteIndex == text.length()-1) {
							pos = quoteIndex+1;
							break doQuoting;
						}
						// A closing quote followed by the separator ends the cell, and the parser
						// moves on to the next cell.
						if (text.charAt(quoteIndex+1) == TAB) {
							tab = quoteIndex + 1;
							pos = tab;
							break doQuoting;
						}
						if (quoteIndex < text.length()-1 && "\n".equals(text.substring(quoteIndex+1, quoteIndex+2))) {
							tab = quoteIndex + 1;
							pos = tab;
							nl = tab;
							break doQuoting;
						};
						// A doubled quote is collapsed by cutting the second quote out of text
						// itself, so every later index refers to the shortened string.
						if (text.charAt(quoteIndex+1) == '"') {
							text = text.substring(0, quoteIndex+1) + text.substring(quoteIndex+2);
						} 
						pos = quoteIndex + 1;
					} while (true);

					cell = text.substring(contentStart, quoteIndex);
					// nl and tab are found again from the closing quote, because a quoted cell can
					// contain newlines that the line search did not see.
					nl = text.indexOf('\n', pos);
					if (nl < 0) nl = text.length();
					tab = text.indexOf(TAB, quoteIndex);
					if (tab < 0 || tab > nl) tab = nl;
					pos = tab + 1;
				} else {
					tab = text.indexOf(TAB, cellStart);
					if (tab < 0 || tab > nl)
						tab = nl;
					cell = text.substring(cellStart, tab);
					pos = tab + 1;
				}

				line.add(cell);
				// When width cells have been collected, the rest of that line is skipped. With
				// width 2, "a\tb\tc" gives [a, b].
				if (tab == nl || width >= 0 && width == line.size())
					break;
				else
					cellStart = tab + 1;

			} while (cellStart < text.length());

			lines.add(line);
			cbWidth = Math.max(line.size(), cbWidth);

			// Stops when the newline is the last character, so "a\tb\n" gives one row and not a
			// second, empty one.
			if (cellStart >= text.length() || nl == text.length() || nl == text.length()-1)
				return;

			if (height >= 0 && height == lines.size())
				return;

			lineStart = nl + 1;

		} while (true);

	}


	/**
	 * True for an empty grid or a grid of exactly one cell.
	 */
	public boolean isSingleText() {
		if (!lines.isEmpty() && (lines.size() != 1 || lines.get(0).size() != 1))
			return false;
		return true;
	}

	public String getFirstText() {
		if (lines.isEmpty() || lines.get(0).isEmpty())
			return "";
		return lines.get(0).get(0);
	}

	public List<List<String>> getLines() {
		return lines;
	}

	public boolean isEmpty() {
		return lines.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Every cell is followed by the separator, including the last one, and rows are joined by
		// StringUtil.CRLF, so [[a,b]] gives "a\tb\t". Quotes are not added back.
		for (List<String> line : lines) {
			if (sb.length() != 0)
				sb.append(StringUtil.CRLF);
			for (String cell : line)
				sb.append(cell).append(TAB);
		}

		return sb.toString();
	}



}
