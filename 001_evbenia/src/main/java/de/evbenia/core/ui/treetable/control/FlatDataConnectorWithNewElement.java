package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;

import java.util.List;

/**
 * Adds a trailing placeholder row for a new element. It is created lazily and becomes a real
 * element once it is used.
 */
public abstract class FlatDataConnectorWithNewElement<E> extends FlatDataConnectorWithActions<E> {
	/** Cell text for a newly created element. */
	public II18nMsg NEW_CELL_TEXT = I18NKeys.newLine;
	
	/** Holds the new element. */
	protected E newElement;
	/** Used as additional length in the get elements function. */
	protected int additionalLength;

	/**
	 * Empty constructor for the FlatDataConnectorWithNewElement.
	 */
	public FlatDataConnectorWithNewElement()	{
		super();
	}
	
	/**
	 * Constructor for parts of the functions.
	 * @param title Title of the column of the table.
	 * @param field Name of the field.
	 */
	public FlatDataConnectorWithNewElement(List<E> elements, II18nMsg title, String field)	{
		super(elements, title, field);
	}
	
	@SuppressWarnings("unchecked")
	public synchronized E[] getElements() {
		// Reserves the last array slot for the placeholder.
		additionalLength = 1;
		Object[] result = super.getElements();
		// check additional elements
		if (getAdditionalLength() != 0) {
			// A new placeholder is created when none exists or when the current one already
			// appears among the listed elements. Comparison is by identity.
			boolean doNewElement = newElement == null;
			if (newElement != null) {
				for (E element : (E[])result)	{
					if (element == newElement) {
						doNewElement = true;
						break;
					}
				}
			}
			if (doNewElement) {
				newElement = createNewElement();
			}
			result[result.length - 1] = newElement;
		}
		return (E[])result;
	}
	public synchronized E[] getElementsWithoutNew() {
		// The additional length set here stays in effect until the next getElements call.
		additionalLength = 0;
		return super.getElements();
		
	}
	
	@Override
	public synchronized void add(E object, E ref, boolean after) {
		List<E> internalList = getInternalList();
		if (object == null || (object == ref) && internalList.contains(object)) {
			return;
		}
		internalList.remove(object);
		int pos = internalList.indexOf(ref);
		if (pos < 0) {
			// A ref that is the placeholder row inserts the object at the end of the list, just
			// above the placeholder row.
			if (isNew(ref)) {
				pos = internalList.size();
				after = false;
			}
		}
		if (pos < 0) {
			if (after) {
				internalList.add(object);
			}	else {
				internalList.add(0, object);
			}
		}	else {
			internalList.add(pos + (after ? 1 : 0), object);
		}
	}
	
	@Override
	protected int getAdditionalLength() {
		return additionalLength;
	}
	
	/**
	 * @param data An element to be used in a table entry.
	 * @return If the element is the new element.
	 */
	public boolean isNew(E data) {
		if (newElement == data) {
			return true;
		}
		return false;
	}
	/** @return (abstract) new element to be added at the end of the list. */
	protected abstract E createNewElement();
	
	public boolean shallShowContextMenu(E element)	{
		return !isNew(element);
	}

	public synchronized void clear() {
		super.clear();
		// The next getElements call creates a new placeholder.
		newElement = null;
	}

	/*	************************************************ IDataConnector */

	@SuppressWarnings("unchecked")
	public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
		E data = (E)element.getData();
		// Flags the line when its data is the placeholder itself, compared by identity.
		cell.line.isNewLine = data == newElement;
		doUpdateCellContent(data, cell, column);
	}
	
	public String getNewLineText() {
		return I18NMessages.getMessage(NEW_CELL_TEXT);
	}

	@Override
	protected boolean shallDelete(Object element) {
		return element != newElement;
	}

	@Override
	protected boolean shallReorder(E source) {
		return source != newElement;
	}
	
	
}
