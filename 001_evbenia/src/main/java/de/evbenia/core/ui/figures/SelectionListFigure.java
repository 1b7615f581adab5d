package de.evbenia.core.ui.figures;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A selection list figure showing the selected label. A click on this object opens a list with all the
 * items wherein you may select an entry by name.
 */
public class SelectionListFigure extends Figure {
	
	/** The label showing the current selection, receives the mouse events **/
	private final Label text;
	
	/** List of possible labelKeys to select from **/
	public List<II18nMsg> labelKeys = new ArrayList<II18nMsg>();
	
	/** The popup listing the selectable labels **/
	private PopupListFigure popup;
	
	/** Edit listeners to react to user actions **/
	private final List<EditListener> editListeners = new ArrayList<EditListener>(4);
	
	/** Preferred size covering the extents of all labels **/
	private Dimension pSize;
	
	
	/**
	 * Creates a selection list using a {@link Label} (or a {@link HyperlinkFigure}) and a {@link PopupListFigure}.
	 * @param withLink whether the selection is shown as a hyperlink
	 */
	public SelectionListFigure(boolean withLink) {
		// The label is assigned inside add() because createContent and hookListeners both reach
		// it, so it must exist before either runs.
		add(text = withLink ? new HyperlinkFigure(null) :  new Label());
		text.focusTraversable = true;
		createContent();
		hookListeners();
	}
	
	/**
	 * Sets the background color and opaque property of the {@link SelectionListFigure}. Moreover, it creates a {@link PopupListFigure}
	 * for this object.
	 * @return void
	 */
	protected void createContent() {
		bgColor = RGB.WHITE;
		opaque = true;
		popup = new PopupListFigure() {
			@Override
			public boolean applySelection(MenuElement startElement) {
				boolean done = super.applySelection(startElement);
				if (done) {
					II18nMsg originalMsg = SelectionListFigure.this.getMsg(), msg = startElement.getMsg();
					if ((originalMsg == null && msg != null) || (originalMsg != null && !originalMsg.equals(msg))) {
						SelectionListFigure.this.setSelectedText(msg);
					}
					close();
				}
				return done;
			}
		};
	}
	
	/**
	 * Returns the message key of the figures text.
	 * @return a II18nMsg.
	 */
	public II18nMsg getMsg() {
		return text.msg;
	}
	
	/**
	 * Sets the message key of the figures text.
	 * @param msg - the message key to show.
	 * @return void
	 */
	public void setMsg(II18nMsg msg) {
		text.setMsg(msg);
	}
	
	/**
	 * Sets the orientation of the menu element in the popupfigure of this {@link SelectionListFigure}.
	 * @param direction
	 * @return void
	 */
	public void setPopupDirection(int direction) {
		popup.direction = direction;
	}
	
	/**
	 * Sets the {@link SelectionListFigure} labels through an array 
	 * @param labelKeys
	 * @return void
	 */
	public void setLabels(II18nMsg[] labelKeys) {
		setLabels(Arrays.asList(labelKeys));
	}

	/**
	 * Sets the {@link SelectionListFigure} labels through a list of localized keys and the figures
	 * preferred size. Afterwards, it selects the first option as default selection if none is selected.
	 * @param labelKeys
	 * @return void
	 */
	public void setLabels(List<? extends II18nMsg> labelKeys) {
		// Locked on labelKeys so getPreferredSize never reads pSize while it is being rebuilt.
		synchronized (this.labelKeys) {
			this.labelKeys.clear();
			this.labelKeys.addAll(labelKeys);
			// Grows to cover every label's extent in the label's scaled font. Labels of 40x12 and
			// 55x10 give a size covering 55x12.
			pSize = new Dimension();
			for (II18nMsg label : labelKeys) {
				String txt = I18NMessages.getMessage(label);
				pSize.union(text.getFont().getScaledFont(text.getScale()).getTextExtent(txt));
			}
		}
		//take the first label as selected one if none is selected yet
		if (getMsg() == null && !labelKeys.isEmpty()) {
			text.setMsg(labelKeys.get(0));
		}
		revalidateAndPaint();
	}
	
	/**
	 * Sets the selected (II18nMsg) Text of the {@link SelectionListFigure} and applies the changes.
	 * @param key
	 * @return void
	 */
	void setSelectedText(II18nMsg key) {
		// Unlike setMsg this notifies the edit listeners. A listener's refusal does not undo the
		// key already set here.
		text.setMsg(key);
		fireApplyEditorValue();
	}
	
	/**
	 * Returns the position of the selected item in the list of label keys
	 * @return the position of the selected figure <code>int</code>
	 */
	public int getIndex() {
		// Returns -1 when nothing is selected or the shown key is not in the list.
		return labelKeys.indexOf(text.msg);
	}
	
	/**
	 * Selects the label key at the given position; invalid positions are ignored.
	 * @param index
	 * @return void
	 */
	public void setIndex(int index) {
		try {
			// An out-of-range index throws and is swallowed, leaving the selection as it was. Edit
			// listeners are not notified.
			setMsg(labelKeys.get(index));
		} catch (Exception ex) { }
	}
	
	/**
	 * (Re-)Sets the bounds of the {@link Label} object of this figure.
	 * @return void
	 */
	@Override
	protected void layout() {
		text.setBounds(getClientArea());
	}
	
	/**
	 * Calculates and returns the preferred size of the figure: the extent of all labels united with the
	 * preferred size of the shown label, expanded by the insets and limited by the hints.
	 * @param wHint
	 * @param hHint
	 * @return The preferred Dimension object of this figure.
	 */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Both the figure's own insets and the fixed text insets are added around the text size.
		Dimension insets = new Dimension(getInsets().getWidth() + Text.TEXT_INSETS.getWidth(), getInsets().getHeight() + Text.TEXT_INSETS.getHeight());
		Dimension size;
		synchronized (labelKeys) {
			size = pSize != null ? pSize.getCopy() : new Dimension();
			// Union with the shown label so a key set by setMsg that is missing from the list
			// still fits.
			size.union(text.getPreferredSize());
			size.expand(insets);
			
			// A negative hint means unconstrained. With wHint 50 and a computed width of 80, the
			// width is limited to 50.
			size.intersect(new Dimension(wHint >= 0 ? wHint : Integer.MAX_VALUE, hHint >= 0 ? hHint : Integer.MAX_VALUE));
		}
		return size;
	}
	
	/**
	 * Opens the popup listing all labels, the current one being marked. 
	 * @return void
	 */
	private void startEditing() {
			// Without labels no popup is opened.
			if (labelKeys.isEmpty()) {
				return;
			}
			// The popup opens over the figure, one pixel inside its insets, in root coordinates.
			Point pt = bounds.getLocation().translate(getInsets().left - 1, getInsets().top - 1);
			translateToRoot(pt);
			MenuElementContainer elements = new MenuElementContainer();
			for (int i = 0; i < labelKeys.size(); i++) {
				II18nMsg label = labelKeys.get(i);
				MenuElement activity = new MenuElement(label);
				elements.addElement(activity);
				// If equal keys occur twice, the last match becomes the reference index.
				if (text.msg != null && text.msg.equals(label)) {
					elements.refIndex = i;
				}
			}
			popup.open(this, elements, bounds.getCopy().setLocation(pt));
			
	}
	
	/**
	 * Creates a {@link MouseListener} at the {@link SelectionListFigure}'s label.
	 * In detail, it implements {@link MouseListener#mouseReleased(MouseEvent)} to open the popup of the figure
	 * and consumes the {@link MouseEvent}.
	 * @return void
	 */
	protected void hookListeners() {
		text.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				startEditing();
				// Consumed so the release is not handled again after opening the popup.
				me.consume();
			}
		});
	}

	/**
	 * Adds a given {@link EditListener} to the {@link SelectionListFigure#editListeners}.
	 * @param listener
	 * @return void
	 */
	public void addEditListener(EditListener listener) {
		// The same listener is never registered twice.
		if (!editListeners.contains(listener)) {
			editListeners.add(listener);
		}
	}
	
	/**
	 * Removes a given {@link EditListener} from the {@link SelectionListFigure#editListeners}.
	 * @param listener
	 * @return void
	 */
	public void removeEditListener(EditListener listener) {
		editListeners.remove(listener);
	}
	
	/**
	 * Notifies the edit listeners until one of them refuses.
	 * @return whether all notified listeners accepted the value
	 */
	private boolean fireApplyEditorValue() {
		boolean doit = true;
		// Stops at the first listener returning false. Later listeners are not called, and the
		// result is false.
		for (Iterator<EditListener> it = editListeners.iterator(); doit && it.hasNext();) {
			doit = it.next().applyEditorValue();
		}
		return doit;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("SelectionListFigure{").append(text.getText()).append("}").toString();
	}
}
