/*
 * A paragraph section backed by an IPartition: its text is taken from the partition and written
 * back on insert, while focus, proposal offset and error state come from it, an error being drawn
 * as a red zigzag underline. Word boundaries skip one enclosing double quote. While the partition
 * reports the section focused, word moves jump to the section's start or end and report whether
 * the neighbouring section has non-blank text.
 */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.Paragraph;
import de.evbenia.core.ui.text.Section;

public class RuleSection extends Section {

	private static final RGB SQUIGGLE_COLOR = new RGB(255,0,0);
	
	/**
	 * May be null; every method except insert checks for that.
	 */
	public IPartition partition;
	
	public RuleSection(Paragraph p) {
		super(p);
	}
	
	@Override
	public boolean isSectionFocused() {
		if (partition != null && partition.isSectionFocused()) {
			return true;
		}
		return false;
	}
	
	@Override
	protected int getWordStart (int pos,boolean includeLeadingSpaces) {
		// After the superclass result, a quote at that position is skipped; for the text "abc" in
		// quotes a result of 0 becomes 1.
		pos = super.getWordStart(pos, includeLeadingSpaces);
		
		String txt = getText();
		if (!includeLeadingSpaces && !txt.isEmpty() &&
			txt.charAt(pos) == '\"') {
			pos++;
		}
		return pos;
	}
	
	@Override
	protected int getWordEnd (int pos,boolean includeLeadingSpaces) {
		// A quote just before the end is excluded; for the text "abc" in quotes a result of 5
		// becomes 4.
		pos = super.getWordEnd(pos, includeLeadingSpaces);
		
		String txt = getText();
		if (!includeLeadingSpaces && pos > 0 && !txt.isEmpty() &&
			txt.charAt(pos-1) == '\"') {
			pos--;
		}
		return pos;
	}
	
	@Override
	public boolean moveWordStart(boolean mark) {
		// Returns true only when the caret end was not already at 0 and the previous section has
		// non-blank text; with mark set, only caretEnd moves.
		if (!isSectionFocused()) {
			return super.moveWordStart(mark);
		}
		int old = caretEnd;
		caretEnd = 0;
		if (!mark) {
			caret = caretEnd;
		}
		para.text.repaint();
		Section prev = para.text.getPrev(this);
		if (old != 0 && prev != null && !prev.getText().trim().isEmpty()) {
			return true;
		} 
		return false;
	}
	
	@Override
	public boolean moveWordEnd(boolean mark) {
		// Returns true only when the caret end was not already at end() and the next section has
		// non-blank text.
		if (!isSectionFocused()) {
			return super.moveWordEnd(mark);
		}
		int old = caretEnd;
		caretEnd = end();
		if (!mark) {
			caret = caretEnd;
		}
		para.text.repaint();
		Section next = para.text.getNext(this);
		if (old != end() && next != null && !next.getText().trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	@Override
	public int getProposalOffset() {
		// Without a partition the offset is 0.
		return partition != null ? partition.getProposalOffset(caretEnd) : 0;
	}
	
	public void setPartition (IPartition p) {
		partition = p;
		// NL partitions leave the section's text unchanged.
		if (p != null && !p.isNLPartition()) {
			setText(p.getText());
		}
	}
	
	 @Override
	 public void insert (String input) {
		 super.insert(input);
		 // Every insert writes the full section text back to the partition.
		 partition.setText(getText());
	 }
	 
	@Override
	 public void paintUnderline (Graphics g,Rectangle bnds) {
		if (partition != null && partition.getError() != null) {
			int[] polyline = computePolyline(bnds.getBottomLeft(), bnds.getBottomRight());
			g.setLineWidth(0);
			g.setLineStyle(0);
			g.setForeground(SQUIGGLE_COLOR);
			g.drawPolyline(polyline);
		}
	 }
	 
	 // zigzag line along the bottom edge, one peak every WIDTH pixels
	 private int[] computePolyline (Point left, Point right) {
		 int WIDTH = 4;
		 int HEIGHT = 2;
		 
		 // Example: a width of 10 gives 2 peaks and 10 ints, the points L,L+2,L+4,L+6 alternating
		 // bottom and top, then L+8 at the bottom. A width of 3 still gets one peak; a width of 1
		 // gets none.
		 int peaks = (right.x - left.x) / WIDTH;
		 if (peaks == 0 && right.x - left.x > WIDTH/2) peaks = 1;
		 
		 int leftX = left.x;
		 
		 int length = (2 * peaks + 1) * 2;
		 // Widths of -4 or less give a negative length and so no points.
		 if (length < 0) return new int[0];
		 int[] coordinates = new int[length];
		 
		 // Bottom is one pixel above the edge and top HEIGHT pixels above that.
		 int top = left.y - HEIGHT - 1;
		 int bottom = left.y - 1;
	
		 for (int i = 0 ; i < peaks ; i++) {
			 int index = i * 2 * 2;
			 
			 coordinates[index] = leftX + i * 2 *(WIDTH / 2);
			 coordinates[index + 1] = bottom;
			 coordinates[index + 2] = coordinates[index] + WIDTH / 2;
			 coordinates[index + 3] = top;
		 }
	
		 // The closing point stops at the end of the last peak, never past right.x-1 and never
		 // below 0.
		 coordinates[length - 2] = Math.min(Math.max(0, right.x - 1), left.x + peaks * WIDTH);
		 coordinates[length - 1] = bottom;
	
		 return coordinates;
	 }
	 
	@Override
	public String toString () {
		return partition != null ? partition.toString() : "NO_PARTITION";
	}
}
