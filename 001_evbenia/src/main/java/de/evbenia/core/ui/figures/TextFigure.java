package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a Figure objects intended for normal text display.
 */
public class TextFigure extends Figure {

	// --------------------------------------------------------
	// Attributes
	// --------------------------------------------------------

	/**
	 * The underlying text.
	 */
	protected final Text text;
	
	/** the min width */
	public int minWidth = 2;
	
	/** the min height. Can be used to match a panel size */
	public int minHeight = 0;
	
	/** all the resize listeners */
	private Set<Text.IResizeListener> resizeListeners;
	
	/** if we are during validation we do not want to revalidate again */
	private boolean validating;

	
	// --------------------------------------------------------
	// Constructors / Initialization
	// --------------------------------------------------------

	
	public TextFigure(Object txt, boolean multiline) {
		// The text must be added before init and hookListeners, which both use it.
		add(text = createText(txt, multiline));
		init();
		hookListeners();
	}

	protected void init() {
		bgColor = IGeneralFigureConstants.TEXT_BG_COLOR;
		opaque = true;
		addFrame(new TextFieldFrame());
	}

	/**
	 * May be overridden to create different text object constructs.
	 * @param text
	 * @param multiline
	 * @return
	 */
	protected Text createText(Object text, boolean multiline) {
		return new Text(text, multiline);
	}

	
	// --------------------------------------------------------
	// Accessor Methods
	// --------------------------------------------------------
	
	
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
	}
	
	public void setDefaultMode(boolean deflt) {
		text.deflt = deflt;
	}
	
	public void setApplyOnFocusLost(boolean doit) {
		text.applyOnFocusLost = doit;
	}
	
	public void validate() {
		// While set, resize notifications from the text trigger no resize or revalidate.
		validating = true;
		super.validate();
		validating = false;
	}
	
	// --------------------------------------------------------
	// GUI-Methods
	// --------------------------------------------------------
	
	@Override
	protected void layout() {
		text.setBounds(getClientArea());
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		int iWidth = getInsets().getWidth();
		int iHeight = getInsets().getHeight();
		// -1 means unconstrained; other hints are reduced by the insets. wHint 100 with insets 4
		// gives 96.
		if (wHint != -1) wHint -= iWidth;
		if (hHint != -1) hHint -= iHeight;
		Dimension tSize = text.getPreferredSize(wHint, hHint);
		// A hint below the insets ends below -1 here, e.g. 2 - 4 = -2.
		if (wHint < -1) { 
			// a width hint below the insets keeps the text width minimal
			tSize.width = Text.TEXT_INSETS.getWidth(); 
		}
		// minWidth and minHeight include the insets, so only the remainder is required from the
		// text.
		tSize.width = Math.max(tSize.width, minWidth - iWidth);
		tSize.height = Math.max(tSize.height, minHeight - iHeight);
		tSize.expand(iWidth, iHeight);
		return tSize;
	}
	
	/**
	 * If single line, then we know the exact height.
	 */
	@Override
	public void setBounds(Rectangle rect) {
		if (!isMultiline()) {
			// Single-line height is forced to the text height plus insets, and the caller's
			// rectangle is changed in place.
			rect.height = text.getPreferredSize().height + getInsets().getHeight();
		}
		super.setBounds(rect);
	}
	
	public Figure getRespondingFigure(Point loc, int eventType) {
		if (!bounds.contains(loc)) {
			return null;
		}
		Point pt = new Point(loc);
		translateFromParent(pt);
		
		// is an insets assigned?
		Rectangle clientArea = getClientArea();
		// Points on the insets hit nothing.
		if (!clientArea.contains(pt)) {
			return null;
		}
		
		pt.translate(clientArea.x, clientArea.y);
		// Only an editing text takes events itself; otherwise this figure does, so its
		// mousePressed listener can place the cursor.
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
				setCursorToMouseLocation(me);
			}
		});
		text.focusTraversable = true;
		text.addResizeListener(new Text.IResizeListener() {
			@Override
			public void resized(Dimension newSize) {
				// Skipped during validate to avoid revalidating from within validation.
				if (!validating) {
					Dimension size = bounds.getSize();
					// Size only grows: union of the current size with the preferred size at the
					// current width.
					size.union(getPreferredSize(size.width, -1));
					if (bounds.width != size.width || bounds.height != size.height) {
						setSize(size);
						if (resizeListeners != null) {
							try {
								for (Text.IResizeListener listener : resizeListeners) {
									listener.resized(size);
								}
							} catch (ConcurrentModificationException ex) {
								// listeners changed during notification, ignore
							}
						}
						revalidate();
					}
				}
			}
		});
	}

	// --------------------------------------------------------
	// Interaction Methods
	// --------------------------------------------------------
	
	public boolean isInEditMode() {
		return text.isInEditMode();
	}
	
	public void setCursorToMouseLocation(MouseEvent me) {
		// Presses are ignored while the text is not showing.
		if (!text.isShowing()) {
			return;
		}
		// Changes the event's location in place to this figure's coordinates.
		translateFromParent(me.loc);
		text.registerTargetFragment(me.getLocation());
		text.handleMousePressed(me);
		text.requestFocus();
		Cursor.moveCursor(me.loc, text);
	}
	
	// ---------------------------------------------
	// Listeners
	// ---------------------------------------------
	
	public void addEditListener(EditListener listener) {
		addEditListener(true, listener);
	}
	
	/**
	 * Adds the edit listener to the text.
	 * @param alsoFocusListener currently not evaluated
	 * @param listener
	 */
	public void addEditListener(boolean alsoFocusListener, EditListener listener) {
		text.addEditListener(listener);
	}
	
	public void removeEditListener(EditListener listener) {
		text.removeEditListener(listener);
	}
	
	public void addFocusListener(FocusListener listener) {
		text.addFocusListener(listener);
	}
	
	public void removeFocusListener(FocusListener listener) {
		text.removeFocusListener(listener);
	}
	
	/**
	 * Useful to know if a layout is necessary.
	 */
	public void addResizeListener(Text.IResizeListener listener) {
		if (resizeListeners == null) {
			// Created on first use; a HashSet ignores duplicates and has no defined notification
			// order.
			resizeListeners = new HashSet<Text.IResizeListener>();
		}
		resizeListeners.add(listener);
	}
	
	/**
	 * Removes the specified resize listener.
	 * @param listener
	 */
	public void removeResizeListener(Text.IResizeListener listener) {
		if (resizeListeners != null) {
			resizeListeners.remove(listener);
		}
	}
	
	public void addKeyListener(KeyListener listener) {
		text.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		text.removeKeyListener(listener);
	}
	
	/**
	 * Enables the editor mode.
	 */
	public void enableEdit() {
		text.setEditMode(true);
	}
	
	public void finishEdit() {
		text.applyEditorValue();
	}
	
	/**
	 * Selects the whole text.
	 */
	public void selectAll() {
		text.selHandler.selectAll();
	}
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(super.toString())).append("{").append(text.password ? "***" : text.getText()).append("}").toString();
	}

}
