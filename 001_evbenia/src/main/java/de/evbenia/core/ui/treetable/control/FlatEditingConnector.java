package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Message;

import java.util.List;

/** 
 * Connector with the ability to edit to set the values of the fields.
 * Needs an override for doSetValue.
 * 
 * This connector also contains the IDropHandler interface, to react in the specific ways 
 * if elements are dragged and dropped or pasted from the clip board.
 */
public abstract class FlatEditingConnector<E> extends FlatDataConnectorWithNewElement<E> implements ISetDataConnector	{

	/**
	 * Empty constructor for the FlatEditingConnector.
	 */
	public FlatEditingConnector()	{
		super();
	}
	/** Constructor for parts of the functions. */
	public FlatEditingConnector(List<E> elements, II18nMsg title, String field) {
		super(elements, title, field);
	}

	/*	******************************************** ISetDataConnector */

	public boolean checkEditAllowance(TreeCell treeCell) {
		return true;
	}

	@SuppressWarnings("unchecked")
	public Message setValue(ITreeTableElement element, TreeColumn column, String text) {
		// The placeholder is integrated into the list before the value is set. Clearing newElement
		// afterwards makes the next getElements create a fresh one, and the list change is
		// reported like a deletion or a move, so that the table shows the new placeholder.
		E data = checkAndIntegrateNewElement(element);
		doSetValue(data, column, text);
		if (data == newElement) {
			newElement = null;
			doReportModified();
		}
		return  null;	//we have not more info message if data was successfully saved
	}
	/**
	 * Adds the new element to the list at the position of its line, if the given element holds it.
	 * @param element Tree table element of the line.
	 * @return Data of the element.
	 */	
	@SuppressWarnings("unchecked")
	private E checkAndIntegrateNewElement(ITreeTableElement element) {
		E data = (E)element.getData();
		if (data == newElement) {
			// Called before the element is inserted into the list.
			newElementUsed(newElement);
			// The row position in the last getRootElements result is used as the list index.
			int index = tElements.indexOf(element);
			add(index, newElement);
			data = newElement;
		}
		return data;
	}
	protected void newElementUsed(E data) {
		// called if the new element has changed to an element which is used
	}
	
	/**
	 * Function to set the edit text to an element in the list.
	 * Subclasses shall call conversion functions in their elements.
	 * @param data Element of the line the text shall be set to.
	 * @param column Column on which the text shall be set.
	 * @param text Text to be set.
	 */
	protected abstract void doSetValue(E data, TreeColumn column, String text);
	
	/**
	 * Creates  a new element in the list if the current element is the new element of the list and handles dropped elements
	 */
	public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt, boolean copy, boolean paste, int pos) {
		if (targetCtx instanceof LineActivityContext) {
			ITreeTableElement element = ((LineActivityContext)targetCtx).getFirstLineElement();
			if (element != null) {
				List<Object> sources = sourceCtx.getElements();
				if (!sources.isEmpty()) {
					// On the placeholder row, a source of another class first turns the
					// placeholder into a listed element, so the drop has a target in the list.
					if (element.getData() != null && !element.getData().getClass().isInstance(sources.get(0))) {
						checkAndIntegrateNewElement(element);
					}
				}
			}
		}
		super.handleDropedElements(sourceCtx, targetCtx, relPt, copy, paste, pos);
	}

}
