package de.evbenia.core.ui.text.managed;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.text.managed.IChangeListener;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.text.managed.ITextManager;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.TextFigure;

/**Text figure hosting a managed text.
 */
public class ManagedTextFigure extends TextFigure implements IDropTarget {

	/**Default constructor.
	 * @param multiline Multi-line flag.
	 */
	public ManagedTextFigure(boolean multiline) {
		// The content comes from the manager, so the figure starts with empty text.
		super("", multiline);
	}

	/*--- implementation of interface IDropTarget -------------------------------------------------*/
	
	public int handleDrag(Point pt, ActivityContext sourceCtx) {
		// Always returns 0 for any drag.
		return 0;
	}

	public void resetDNDState(boolean onDrop) {
	}
	
	public ActivityContext getDropContext() {
		return new ActivityContext(this);
	}
	
	/**Provide an own handler for droping elements.
	 */
	public IDropHandler getDropHandler() {
		return new IDropHandler() {
			public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt, boolean copy, boolean link, int pos) {
				// The caret is first moved to the drop point. The section found there supplies the
				// partition and caret; with no section these are null and 0.
				text.selHandler.findTarget(relPt, false);
				text.selectPosition(false);
				RuleSection section = (RuleSection)text.selHandler.current;
				IPartition p = section!=null ? section.partition : null;
				int caret = section!=null ? section.caret : 0;
				getManagedText().mgr.handleDropedElements(sourceCtx, p, caret, copy, link, pos);
				// refresh(true) rebuilds the display from the text the manager changed during the
				// drop.
				getManagedText().refresh(true);
			}
		};
	}
	
	/*--- own methods coming ----------------------------------------------------------------------*/
	
	protected ManagedText createText(Object text, boolean multiline) {
		// The text argument is ignored, since content comes from the manager.
		return new ManagedText(multiline);
	}

	/**Getter of inner managed text.
	 * @return The text.
	 */
	public ManagedText getManagedText() {
		return (ManagedText) text;
	}

	/**Assign the given manager.
	 * @param mgr The text manager.
	 */
	public void setManager(ITextManager mgr) {
		getManagedText().setManager(mgr);
	}

	/**Add an edit change listener.
	 * @param listener The change listener.
	 */
	public void addEditListener(IChangeListener listener) {
		// A manager must be set before a listener is added.
		getManagedText().mgr.addListener(listener);
	}
	
	/**Refresh the managed text before finishing the edit.
	 */
	@Override
	public void finishEdit() {
		// Sections are rebuilt from the manager's text before the base class finishes editing.
		getManagedText().refresh(false);
		super.finishEdit();
	}
	
}
