package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.TextEditorPopup;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;

import java.util.List;

/**
 * The {@link FreeTextEditorTemplate} is a {@link ICellEditorTemplate} that
 * provides a {@link TextEditorPopup}.
 * 
 *
 */
public class FreeTextEditorTemplate extends TextEditorPopup implements
		ICellEditorTemplate {

	protected Figure parent;
	protected TreeCell cell;
	protected RefreshHandler refreshHandler;
	protected boolean editing;
	
	/**
	 * Create a new {@link FreeTextEditorTemplate}
	 */
	public FreeTextEditorTemplate() {
		this(false);
	}

	/**
	 * Create a new {@link FreeTextEditorTemplate}
	 */
	public FreeTextEditorTemplate(boolean multiline) {
		super(multiline);
	}

	/**
	 * Define the parent, to which the popup is related
	 * 
	 * @param parent
	 *            The parent figure.
	 */
	public void setParent(Figure parent) {
		this.parent = parent;
	}

	/**
	 * The cell, for which the editor is defined.
	 * 
	 * @return The cell to edit
	 */
	@Override
	public TreeCell getCell() {
		return cell;
	}

	/**
	 * Set the cell for which the editor template gets activated.
	 * 
	 * @param cell
	 *            The related cell.
	 * @param bounds
	 *            The bounds of the cell, which is important to fit all elements
	 *            within.
	 */
	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		this.cell = cell;
		if (cell != null && bounds != null) {
			if (cell.getColumn().showExpandState) {
				adaptBoundIndent(cell, bounds);
			}

			// The cell bounds become the smallest size the popup and its resize tracker allow.
			minSize = bounds.getSize();
			setBounds(bounds);
			resizeTracker.minWidth = bounds.width;
			resizeTracker.minHeight = bounds.height;
		}
	}
	
	/**
	 * Adapt the bounds in consideration of the possible indentation of the
	 * cell.
	 * 
	 * @param cell
	 *            The corresponding cell.
	 * @param bounds
	 *            The originally computed bounds.
	 */
	protected void adaptBoundIndent(TreeCell cell, Rectangle bounds) {
		// Moves the editor past the tree indent and expand icon, 14 per level plus 20. Level 2
		// gives 48. Width shrinks by the same amount, so the right edge stays put.
		int indent = 14 * cell.line.getLevel() + 20;
		bounds.x += indent;
		bounds.width -= indent;
	}

	/**
	 * Get a scale factor that shall be applied on the popup and all its
	 * contents. This might be useful in case of zoomed elements.
	 * 
	 * @return The scale factor.
	 */
	@Override
	public double getScale() {
		// Scale is kept at 1 or more, so a zoomed-out parent never shrinks the editor.
		double scale = parent != null ? parent.getScale() : 1;
		return scale > 1 ? scale : 1;
	}

	/**
	 * Create a new text figure.
	 * 
	 * @return The newly created text handled by this editor.
	 */
	@Override
	protected Text createText() {
		Text newText = new Text("", multiline);
		newText.applyIfOneLine = true;
		return newText;
	}

	/**
	 * Begin the text editor by providing the cell text.
	 * @param me The triggering mouse event.
	 * @param refreshHandler The handler that receives the edited value.
	 */
	@Override
	public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
		// Uses the bounds and cell from setCell, which must have been called with a non-null cell
		// first.
		super.startEditing(parent, getTextToEdit(), bounds, me);
		this.editing = true;
		this.refreshHandler = refreshHandler;
	}
	
	@Override
	public boolean finishEditing() {
		return handleApplyEditorValue();
	}
	
	/**
	 * Get the text of the editor as a single string.
	 * @return The text to be edited.
	 */
	protected String getTextToEdit() {
		return cell.getText();
	}

	/**
	 * Edit the text for the given key events.
	 * 
	 * @param kes
	 *            The key events for editing the text.
	 */
	@Override
	public void insert(List<KeyEvent> kes) {
		// key codes 113 (F2) and 10 (Enter) are not inserted as text
		KeyEvent ke = kes.remove(0);
		// The list must not be empty, and its first event is removed from the caller's list. The
		// first key replaces the existing text unless it is F2.
		if (ke.code!=113) {
			text.selHandler.selectAll();
		}
		
		if (ke.code!=10 && ke.code!=113) {
			text.handleKeyPressed(ke);
		}
		
		// Enter and F2 are never typed into the text.
		for (KeyEvent other : kes) {
			if(other.code!=10 && other.code!=113) {
				text.handleKeyPressed(other);
			}
		}
	}

	/**
	 * Cleanup and remove the current text editor.
	 */
	@Override
	public void cleanup() {
		close();
	}

	/**
	 * Apply the current value.
	 */
	@Override
	protected boolean handleApplyEditorValue() {
		if (editing) {
			// Cleared before the handler call, so a second apply, for example from finishEditing,
			// reports the value only once.
			editing = false;
			refreshHandler.applyEditorTextValue(this, text.getText().trim());
		}
		return true;
	}

	/**
	 * Cancel the editor.
	 */
	@Override
	protected void handleCancel() {
		editing = false;
		refreshHandler.cancelEditing(this);
	}
}
