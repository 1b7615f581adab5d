package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.tabbedviews.process.IViewOpener;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Element for lines in explorer view.
 * 
 *
 */
public class ExplorerLineElement implements ITreeTableElement, IViewOpener {

	/** Data held in element. */
	public Object data;

	/** Command to be executed on double click handling. */
	public final CommandType openCommand;

	/** Is this element a section header? */
	public final boolean isSection;

	public List<ITreeTableElement> children = new ArrayList<>();

	/** Specially colored element? */
	public boolean personal;

	/** 
	 * Creates new explorer element.
	 */
	public ExplorerLineElement (Object data, CommandType openCommand, boolean isSection) {
		this.data = data;
		this.openCommand = openCommand;
		this.isSection = isSection;
	}

	public Object getData () {
		return data;
	}

	/**
	 * Handles double click action.
	 */
	public void openView () {
		// The element's data becomes the context for the open command.
		CommandDistributor.handleCommand(openCommand, new ActivityContext(getData()));
	}

	public boolean isOfType (Object type) {
		// Accepts every type.
		return true;
	}

	public boolean takeoverContent (ITreeTableElement element) {
		// True only for a different instance with equal data; no content is copied.
		if (equals(element) && this != element) {
			return true;
		}
		return false;
	}

	public boolean equals (Object obj) {
		if (obj != null && obj instanceof ExplorerLineElement) {
			// Equality rests only on data; two elements that both hold null data are equal.
			if ((data == null && ((ExplorerLineElement)obj).data == null) || (data != null && data.equals(((ExplorerLineElement)obj).data))) {
				return true;
			}
			return false;
		}
		return false;
	}

	public int hashCode () {
		return data != null ? data.hashCode() : 0;
	}

	public String toString () {
		return "element: "+data;
	}

}
