/*
 * A vertically scrolling view port around a multiline Text, framed like a text field and with
 * adapted scroll bars. The text's adaptOffset hook calls makeCursorVisible, which scrolls the
 * caret back into the client area. The text's size is set from three places: its own resize
 * listener, a figure move listener that runs whenever the coordinate system changes, and
 * scrollbarVisibilityChanged. Each of them allows for the width of the vertical scroll bar. A
 * mouse press places the caret and turns on edit mode; wheel events are answered by the port
 * itself and scroll ten units per click.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.viewport.ViewPort;

/**
 * This class is a scrollable view port intended for multiline text display.
 */
public class TextViewPortFigure extends ViewPort {

	// --------------------------------------------------------
	// Attributes
	// --------------------------------------------------------

	/**
	 * The underlying text.
	 */
	public final Text text;
	
	/** the min width */
	public int minWidth = 2;
	

	// --------------------------------------------------------
	// Constructors / Initialization
	// --------------------------------------------------------

	
	public TextViewPortFigure(Object txt) {
		super(false, true);
		// text is assigned before init and the hook methods run, because they read it.
		add(text = createText(txt));
		init();
		hookFigureMoveListener();
		hookListeners();
	}

	protected void init() {
		bgColor = IGeneralFigureConstants.TEXT_BG_COLOR;
		opaque = true;
		addFrame(new TextFieldFrame());
		ImageAdapter.adaptScrollbars(this);
	}

	protected Text createText(Object text) {
		// Overriding adaptOffset redirects the text's caret adjustments into scrolling of this
		// port.
		Text fig = new Text(text, true) {
			protected void adaptOffset() {
				TextViewPortFigure.this.makeCursorVisible();
			}
		};
		return fig;
	}

	
	// --------------------------------------------------------
	// Accessor Methods
	// --------------------------------------------------------
	
	
	public String getText() {
		return text.getText();
	}
	
	public void setText(Object text) {
		// Moves the text back to the origin so new content starts unscrolled.
		this.text.setLocation(new Point());
		this.text.setText(text);
	}
	
	public void setPasswordStyle(boolean pw) {
		text.password = pw;
	}
	
	public void setDefaultMode() {
		text.deflt = true;
	}
	
	
	// --------------------------------------------------------
	// GUI-Methods
	// --------------------------------------------------------
	
	/**
	 * Closes a gap below the text when it is scrolled up.
	 */
	@Override
	protected void layout() {
		Rectangle bnds = getClientArea();
		// Example: the client bottom is 100, the text bottom is 80 and text.bounds.y is -30 after
		// a deletion; the port scrolls by 20 so the text bottom meets the client bottom again.
		int gap = bnds.bottom() - text.bounds.bottom();
		if (text.bounds.y < 0 && gap > 0) {
			scroll(0, gap, true);
		}
		super.layout();
	}
	
	public Figure getRespondingFigure(Point loc, int eventType) {
		if (!bounds.contains(loc)) {
			return null;
		}
		Point pt = new Point(loc);
		translateFromParent(pt);
		
		// is an insets assigned?
		Rectangle clientArea = getClientArea();
		if (!clientArea.contains(pt)) {
			return null;
		}
		// events of type 7 are always handled by the view port itself
		if (eventType == EventDispatcher.WHEEL) return this;
		
		// Outside edit mode the port itself takes the event, so the mouse press below can switch
		// editing on.
		pt.translate(clientArea.x, clientArea.y);
		if (text.isInEditMode()) {
			return text.getRespondingFigure(pt, eventType);
		} else {
			return this;
		}
	}
	
	protected void  hookListeners() {
		addMouseListener(new MouseListener() {
			@Override
			public void mousePressed(MouseEvent me) {
				// Converts the event location in place into this figure's coordinates before it is
				// passed to the text.
				translateFromParent(me.loc);
				text.registerTargetFragment(me.getLocation());
				text.handleMousePressed(me);
				text.setEditMode(true);
			}

			@Override
			public void mouseWheelRotated(MouseWheelEvent me) {
				// Example: 3 clicks scroll by -30.
				scroll(0, -10 * me.clicks);
			}
		});
		text.focusTraversable = true;
		text.addResizeListener(new Text.IResizeListener() {
			@Override
			public void resized(Dimension newSize) {
				Dimension size = bounds.getSize();
				if (vert.isShowing()) {
					size.width -= vert.thickness;
				}
				// The union keeps the text at least as wide and tall as the port's usable area,
				// minus the scroll bar when it is visible.
				size.union(newSize);
				text.setSize(size);
			}
		});
	}
	
	// --------------------------------------------------------
	// Interaction Methods
	// --------------------------------------------------------
	
	/**
	 * Fits the text size to the view port whenever the coordinate system changes.
	 */
	private void hookFigureMoveListener() {
		// The new listener is registered before fListener is added back.
		removeFigureMoveListener(fListener);
		addFigureMoveListener(new FigureMoveListener() {
			@Override
			public void coordinateSystemChanged(Figure source) {
				Dimension size = bounds.getSize();
				Dimension pSize = text.getPreferredSize();
				// Example: with a 200x100 port and a preferred size of 150x300, the width becomes
				// 200 minus the bar thickness and the height is recomputed for that width.
				// Otherwise the text fills at least the port height.
				if (pSize.width > size.width || pSize.height > size.height) {
					size.width -= vert.thickness;
					size.height = text.getPreferredSize(size.width, -1).height;
				} else {
					size.height = Math.max(size.height, pSize.height);
				}
				text.setSize(size);
			}
		});
		addFigureMoveListener(fListener);
	}
	
	@Override
	protected void scrollbarVisibilityChanged(boolean isVert) {
		if (isVert) {
			// vertical scroll bar changed: reset the vertical offset and fit the width
			content.setLocation(content.bounds.x, 0);
			Dimension size = text.bounds.getSize();
			// The text width follows the client area, which changes with the bar's visibility.
			size.width = getClientArea().width;
			text.setSize(size);
		}
	}
	
	private void makeCursorVisible() {
		// text is null while the constructor is still creating it; nothing is done while scrolling
		// is set.
		if (text == null || scrolling) {
			return;
		}
		Rectangle rect = text.selHandler.getCaretPlacement();
		if (rect != null && isShowing()) {
			Rectangle bnds = getClientArea();
			// Puts the caret rectangle into the port's coordinates so it can be compared with the
			// client area.
			text.translateToParent(rect);
			if (!bnds.contains(rect)) {
				/* scroll the caret back into the client area */
				if (rect.y < 0) {
					// Example: a caret at y -12 scrolls the content 12 down.
					scroll(0, -rect.y, true);
				} else if (rect.bottom() > bnds.bottom()) {
					// Example: a caret bottom at 130 with a client bottom at 100 scrolls by -30.
					scroll(0, bnds.bottom() - rect.bottom(), true);
				}
			}
		}
	}

	
	@Override
	public String toString() {
		// Password text is masked in the debug string.
		return new StringBuilder(String.valueOf(super.toString())).append("{").append(text.password ? "***" : text.getText()).append("}").toString();
	}

}
