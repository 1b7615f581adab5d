package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.List;

/**
 * Adds a delete entry to the context menu and the reordering of list elements by drag and drop or
 * paste.
 */
public abstract class FlatDataConnectorWithActions<E> extends FlatDataConnector<E> implements IActivityProvider, ITableDropHandler, IImageNames {
	/** Cell text for the delete tool tip. */
	public II18nMsg DELETE_TOOLTIP = I18NKeys.delete;

	/**
	 * Empty constructor for the FlatDataConnectorWithActions.
	 */
	public FlatDataConnectorWithActions()	{
		super();
	}
	
	/**
	 * Constructor for parts of the functions.
	 * 
	 * @param title Title of the column of the table.
	 * @param field Name of the field.
	 */
	public FlatDataConnectorWithActions(List<E> elements, II18nMsg title, String field)	{
		super(elements, title, field);
	}


	protected void hiddenStateChanged(final E element) {
	
	}
	protected void doReportModified() {
		// reimplement in sub classes
	}
	protected void doReportMove(Object primaryElement, int oldPos, int newPos, boolean save) {
		doReportModified();
	}
	protected void dropOtherElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt, boolean copy, boolean link, int pos) {
		// implement in sub class if neccessary
	}
	
	protected Object copySourceElement(Object element, boolean copy) {
		return element;
	}
	
	/** 
	 * @return by default true, if there are elements. 
	 */
	public boolean hasEntries(ActivityContext context) {
		return !isEmpty();
	}
	/**
	 * This function can be overwritten, to suppress the context menu if specific elements is selected.
	 * @param element First selected element.
	 * @return If the context menu shall be returned.
	 */
	public boolean shallShowContextMenu(E element) {
		return true;
	}
	
	/**
	 * @return Menu entries for the connector
	 */
	@SuppressWarnings("unchecked")
	public MenuElementContainer getEntries(ActivityContext context) {
		E element = (E)context.primaryElement;
		MenuElementContainer menu = new MenuElementContainer();
		if (shallShowContextMenu(element)) {
			fillContextMenu(menu, context);
		}
		return menu;
	}
	/**
	 * Fills the context menu for the given element.
	 * May be overwritten to support other actions.
	 * @param menu The menu for all actions.
	 * @param context Context of the selected elements.
	 */
	protected void fillContextMenu(MenuElementContainer menu, ActivityContext context)	{
		menu.addElement(getDeleteActivity(context));
	}
	protected Activity getDeleteActivity(ActivityContext context) {
		//check if there is at least one element to delete
		boolean enable = false;
		// Delete is offered only if at least one selected element passes shallDelete. Otherwise
		// null is returned.
		for (Object element : context.getElements())	{
			enable |= shallDelete(element);
		}
		if (!enable) {
			return null;
		}
		Activity icon = new Activity(DELETE_TOOLTIP) {
			public void run() {
				// Context elements passing shallDelete are processed. Elements implementing IDataElement are only
				// hidden, the others are removed. Modification is reported once, after the loop.
				for (Object element : this.context.getElements())	{
					if (!FlatDataConnectorWithActions.this.shallDelete(element)) {
						continue;
					}
					if (element instanceof IDataElement) {
						((IDataElement) element).setHidden(true);
					} else {
						FlatDataConnectorWithActions.this.remove(element);
					}
					FlatDataConnectorWithActions.this.hiddenStateChanged((E)element);
				}
				FlatDataConnectorWithActions.this.doReportModified();
			}
		};
		icon.image = "delete_sm";
		icon.context = context;
		return icon;
	}
	protected boolean shallDelete(Object element) {
		return true;
	}
	/*	******************************************** ITableDropConnector */

	public boolean canBeDropped(ActivityContext sourceCtx) {
		// A drop is accepted only when the primary source element is an instance of the element
		// class of the internal list.
		if (sourceCtx.primaryElement != null
				&& ((Class<?>) ((ThreadsafeList<E>) getInternalList()).clazz).isInstance(sourceCtx.primaryElement)) {
			return true;
		}
		return false;
	}
	/**
	 * Enables the paste activity if the source is validated successfully.
	 * 
	 * @param sourceCtx Context of the source elements.
	 * @param targetCtx Context of the target element.
	 * @return If the activity shall be enabled;
	 */
	public boolean isInsertEnabled(ActivityContext sourceCtx, ActivityContext targetCtx) {
		// Enabled as soon as any source element is an instance of the target's runtime class.
		for (Object source : sourceCtx.getElements()) {
			Object target = targetCtx.primaryElement;
			if (target != null && target.getClass().isInstance(source)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Handles dropped elements, meaning to reposition them at the position of the target.
	 * @see de.evbenia.core.ui.dnd.IDropHandler#handleDropedElements(de.evbenia.core.activities.ActivityContext, de.evbenia.core.activities.ActivityContext, de.evbenia.core.graphics.Point, boolean, boolean, int)
	 */
	@SuppressWarnings("unchecked")
	public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt, boolean copy, boolean paste, int pos) {		
		Object target = targetCtx != null ? targetCtx.primaryElement : null;
		if (target == null) return;

		boolean dropOtherElements = false;
		boolean doReportMove = true;
		int dropPos = pos;
		List<E> internalList = getInternalList();
		for (Object source : sourceCtx.getElements()) {
			// Sources already listed are reordered. Others are added only when shallReorderOrAdd
			// allows it, and the rest go to dropOtherElements.
			boolean shall = shallReorderOrAdd(internalList, source, target);
			if (shall) {
				try {
					// An override typed to a concrete class throws ClassCastException for sources
					// of another type, and those sources are skipped.
					if (!shallReorder((E)source)) {
						continue;
					}
				}	catch (ClassCastException e) {
					continue;
				}
				// The old position is looked up on the object returned by copySourceElement, so a
				// fresh copy gives -1.
				source = copySourceElement(source, copy);
				int oldPos = internalList.indexOf(source);
				add((E)source, (E)target, pos != 2);
				// Each following source goes after the one just placed, since pos 4 means after,
				// which keeps the source order. Example: dropping [x,y] before t gives x,y,t.
				target = source;
				pos = 4;
				int newPos = internalList.indexOf(source);
				if (oldPos != newPos) {
					doReportMove(source, oldPos, newPos, doReportMove);
					// Only the first reported move gets save set to true.
					doReportMove = false;
				}
			} else {
				dropOtherElements = true;
			}
		}
		if (dropOtherElements) {
			dropOtherElements(sourceCtx, targetCtx, relPt, copy, paste, dropPos);
		}
	}

	protected boolean shallReorderOrAdd(List<E> internalList, Object source, Object target) {
		boolean shall = false;
		// A source from outside the list is accepted only when the target is listed and the
		// source's class is the target's class or a subclass of it.
		shall = internalList.contains(source);
		if (!shall) {
			shall = internalList.contains(target) &&
			target.getClass().isAssignableFrom(source.getClass());
		}
		return shall;
	}
	
	protected boolean shallReorder(E source) {
		return true;
	}
}
