package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

/**
 * This class represents an editor that is displayed as a popup.<BR>
 * <B>note:</B> Overwrite {@link #createText()} to show a different Text
 * or to specify additional logic!!
 *
 */
public class EditorPopupWithText extends PopupFigure {

	// ---------------------------------------------------------------
	//  Instance Variables
	// ---------------------------------------------------------------

	protected ResizeTracker resizeTracker;
	/**
	 * Created in the constructor via createText, before subclass field initializers run.
	 */
	protected Text text;
	
	/** Lower bound for the resize tracker's minimum size, if set.*/
	protected Dimension minSize;

	/**
	 * Multiline-mode.*/
	protected boolean multiline;
	
	//  Constructor
	// ---------------------------------------------------------------

	/**
	 * Constructs an editor popup.
	 *
	 * @param multiline whether the editor-text is multiline
	 */
	public EditorPopupWithText(boolean multiline) {
		// Must be set before createText, which reads it.
		this.multiline = multiline;
		add(text = createText());
		// The listener fields are initialized before this constructor body, so they are non-null
		// here.
		text.addEditListener(editListener);
		text.addResizeListener(resizeListener);

		resizeTracker = new ResizeTracker(this);
	}

	// ---------------------------------------------------------------
	//  Overwriteable
	// ---------------------------------------------------------------

	/**
	 * This creates the editor-text.<BR>
	 * <B>Is invoked in the constructor.</B>
	 * 
	 * @return a text
	 */
	protected Text createText() {
		return new Text("", multiline) {
			@Override
			public boolean closeEditModeOnFocusLost(FocusEvent fe) {
				return fe.gainer != EditorPopupWithText.this;
			}
			
			@Override
			public Figure getInnerTraverseTarget() {
				return EditorPopupWithText.this.owner;
			}
		};
	}
	
	// ---------------------------------------------------------------
	//  API
	// ---------------------------------------------------------------
	
	/**
	 * Retrieves the text.
	 *
	 * @return the string
	 */
	public String getText() {
		return text.getText();
	}

	// ---------------------------------------------------------------
	//  Overridings
	// ---------------------------------------------------------------

	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		// The tracker gets the adjusted location, while child lookup still uses the original one.
		Point pt = adjustRespondingFigureLocation(loc);
		resizeTracker.checkPosition(pt);
		return super.getRespondingFigure(loc, eventType);
	}

	/**
	 * Is the editor-text in edit-mode?
	 * @return true or false
	 */
	public boolean isInEditMode() {
		return text.isInEditMode();
	}

	// ---------------------------------------------------------------
	//  Listeners
	// ---------------------------------------------------------------

	private EditListener editListener = new EditListener() {
		@Override
		public boolean applyEditorValue() {
			return handleApplyEditorValue();
		}
		@Override
		public void cancelEditing() {
			handleCancel();
		}			
	};

	private Text.IResizeListener resizeListener = new Text.IResizeListener() {
		@Override
		public void resized(Dimension newSize) {
			Dimension size = getPreferredSize();
			Rectangle bnds = bounds.getCopy().setSize(size);
			// A true result means the bounds had to change. The preferred height is then
			// recomputed for the constrained width, and the union keeps it from shrinking below
			// those bounds.
			if(fitIntoPane(bnds)) {
				//the space is insufficient; we need to revalidate again
				size = getPreferredSize(bnds.width,-1).union(bnds.getSize());
				bnds.setSize(size);
			}
			setBounds(bnds);
			revalidate();
			// The user cannot resize below the content size. minSize can only raise these
			// minimums.
			resizeTracker.minWidth = minSize == null ? size.width : Math.max(minSize.width, size.width);
			resizeTracker.minHeight = minSize == null ? size.height : Math.max(minSize.height, size.height);
		}			
	};

	public void addEditListener(EditListener listener) {
		text.addEditListener(listener);
	}
	
	public void removeEditListener(EditListener listener) {
		text.removeEditListener(listener);
	}

	protected void showEditingProblems(CompositeProblemException e) {
		Logger.logError(e);
	}
		
	protected boolean handleApplyEditorValue() {
		text.applyEditorValue();
		close();
		return true;
	}
		
	/**
	 * Handle stop editing without saving.
	 */
	protected void handleCancel() {
		close();
	}

	/**
	 * Applies the editor value unless the focus moved to this popup.
	 * 
	 * @param fe the focus event
	 */
	protected void handleTextFocusLost(FocusEvent fe) {
		// Mirrors closeEditModeOnFocusLost: focus moving onto the popup does not commit.
		if (fe.gainer != this)
			text.applyEditorValue();
	}
}
