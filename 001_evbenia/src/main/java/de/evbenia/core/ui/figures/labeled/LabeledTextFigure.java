/*
 * Builds a labeled figure whose figure is a Text from createText, framed by a two-pixel beveled
 * border that this class paints itself. layout places the text inside the border and can grow the
 * whole figure when multiline text needs more room. The text's resize listener calls revalidate,
 * so layout runs again. A mouse press switches the text into edit mode and forwards the press, and
 * most other public methods delegate to the text.
 */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.IGeneralFigureConstants;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

/**
 * Implementation of the labeled text figure. The text field contains a static
 * label and an editable text.
 */
public class LabeledTextFigure extends LabeledAnyFigure implements IGeneralFigureConstants {

	private static final int TEXT_BORDER_WIDTH = 2;

	public final Text text;

	public boolean canEnlarge = true;

	/**
	 * Constructor for LabeledTextFigure
	 * 
	 * @param labelMsg
	 *            The label to display
	 */
	public LabeledTextFigure(II18nMsg labelMsg) {
		this(labelMsg, "", false);
	}

	public LabeledTextFigure(II18nMsg labelMsg, Object txt, boolean multiline) {
		// super gets no figure. setFigure then adds the Text from createText, so subclasses can
		// supply their own Text.
		super(labelMsg, null);
		setFigure(text = createText(txt, multiline));
		text.focusTraversable = true;
		figureBgColor = TEXT_BG_COLOR;
		text.bgColor = TEXT_BG_COLOR;
		hookListeners();
	}

	protected Text createText(Object text, boolean multiline) {
		return new Text(text, multiline);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(Object text) {
		this.text.setText(text);
	}

	public boolean isMultiline() {
		return text.multiline;
	}

	public void setPasswordStyle(boolean pw) {
		text.password = pw;
		text.revalidate();
		text.repaint();
	}

	/**
	 * Switches the text into default mode.
	 */
	public void setDefaultMode() {
		text.deflt = true;
	}

	public void setReadOnly() {
		text.readOnly = true;
	}

	// Only points inside the text area respond; in edit mode the text itself
	// resolves the responding figure.
	public Figure getRespondingFigure(Point loc, int eventType) {
		if (!bounds.contains(loc))
			return null;

		Point pt = new Point(loc);
		translateFromParent(pt);
		if (!text.bounds.contains(pt))
			return null;
		
		if (text.isInEditMode())
			return text.getRespondingFigure(pt, eventType);
		
		return this;
	}

	protected void layout() {
		Dimension labelSize = label.getPreferredSize();

		if (figureXOffset > 0)
			labelSize.width = Math.min(labelSize.width, figureXOffset
					- labelInsets.getWidth() - spacing);

		int width = figureXOffset > 0 ? figureXOffset : labelSize.width
				+ labelInsets.getWidth() + spacing;
		Rectangle textArea = bounds.getCopy();
		// The text sits 2 pixels right of the column start and 2 below the top, and ends 2 short
		// of the right edge, leaving room for the border.
		textArea.x = width + 2;
		textArea.y = 2;
		textArea.width -= textArea.x + 2;
		if (figureWidth > 0)
			textArea.width = Math.min(textArea.width, figureWidth);

		int height = text.getPreferredSize(textArea.width, -1).height;
		// Single-line text always takes its preferred height. Multiline text fills the bounds
		// minus the border, and with canEnlarge it grows to its preferred height: bounds height 30
		// and preferred 50 give max(26, 50) = 50.
		if (!text.multiline)
			textArea.height = height;
		else {
			if (canEnlarge)
				textArea.height = Math.max(textArea.height
						- (2 * TEXT_BORDER_WIDTH), height);
			else
				textArea.height -= 2 * TEXT_BORDER_WIDTH;
		}
		text.setBounds(textArea);

		label.setBounds(getAlignedLabelLocation(labelSize.width, width,
				labelSize.height, textArea.height + (2 * TEXT_BORDER_WIDTH)),
				labelSize);

		// The figure is resized when the text plus its border is taller than the bounds: 50 + 4 =
		// 54 > 30 sets the height to 54.
		if (canEnlarge && textArea.height + (2 * TEXT_BORDER_WIDTH) > bounds.height) {
			setSize(bounds.width, textArea.height + (2 * TEXT_BORDER_WIDTH));
		}
	}

	/**
	 * Hints are ignored. The width is the text width, at least figureWidth, plus the label column
	 * and 4 for the border. The height is the larger of the label height and the bordered text
	 * height.
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension lSize = label.getPreferredSize();
		Dimension tSize = text.getPreferredSize();
		tSize.width = Math.max(tSize.width, figureWidth);

		tSize.width += (figureXOffset > 0 ? figureXOffset : lSize.width
				+ labelInsets.getWidth() + spacing)
				+ (2 * TEXT_BORDER_WIDTH);

		tSize.height = Math.max(lSize.height, tSize.height
				+ (2 * TEXT_BORDER_WIDTH));
		return tSize;
	}

	protected Dimension getAdditionalFigureInsets() {
		return new Dimension(2 * TEXT_BORDER_WIDTH, 2 * TEXT_BORDER_WIDTH);
	}

	protected void paintBackground(Graphics g) {
		super.paintBackground(g);
		// Translating to this figure's origin lets the local bounds that layout gave the text be
		// filled in the right place.
		g.translate(bounds.x, bounds.y);
		g.setBackground(figureBgColor);
		g.fillRectangle(fig.bounds);
	}

	protected void paintForeground(Graphics g) {
		g.pushState();
		g.translate(bounds.x, bounds.y);

		Rectangle rect = text.bounds.getExpanded(TEXT_BORDER_WIDTH,
				TEXT_BORDER_WIDTH);

		int top = rect.y;
		int left = rect.x;
		int bottom = rect.bottom() - 1;
		int right = rect.right() - 1;
		g.setForeground(BOTTOM_OUTER_COLOR);
		g.drawLine(right, bottom, right, top);
		g.drawLine(right, bottom, left, bottom);
		g.setForeground(BOTTOM_INNER_COLOR);
		g.drawLine(right - 1, bottom - 1, right - 1, top + 1);
		g.drawLine(right - 1, bottom - 1, left + 1, bottom - 1);
		// Shortening right and bottom makes the top and left lines stop one pixel before the outer
		// right and bottom lines.
		right--;
		bottom--;
		g.setForeground(TOP_INNER_COLOR);
		g.drawLine(left, top, right, top);
		g.drawLine(left, top, left, bottom);
		g.setForeground(TOP_OUTER_COLOR);
		g.drawLine(left + 1, top + 1, right - 1, top + 1);
		g.drawLine(left + 1, top + 1, left + 1, bottom - 1);

		g.popState();
	}

	public boolean isInEditMode() {
		return text.isInEditMode();
	}
	
	public void addEditListener(EditListener listener) {
		text.addEditListener(listener);
	}

	public void removeEditListener(EditListener listener) {
		text.removeEditListener(listener);
	}

	public void addTextResizeListener(Text.IResizeListener listener) {
		text.addResizeListener(listener);
	}

	public void enableEdit() {
		text.setEditMode(true);
	}

	public void finishEdit() {
		text.applyEditorValue();
	}

	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			// The press location is made relative to the text before the fragment under it is
			// registered and the press is forwarded.
			public void mousePressed(MouseEvent me) {
				text.setEditMode(true);
				me.makeRelative(text);
				text.registerTargetFragment(me.getLocation());
				text.handleMousePressed(me);
			}
		});
		
		text.addResizeListener(new Text.IResizeListener() {
			// A change in text size runs layout again, which may grow this figure for multiline
			// text.
			public void resized(Dimension newSize) {
				revalidate();
			}
		});
	}

	public String toString() {
		// Password text is shown as *** so its content does not appear in the string.
		return super.toString() + "{"
				+ (text != null ? text.password ? "***" : text.getText() : "null") + "}";
	}

}
