package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.ThreadsafeList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Flat list of elements shown as root rows of a tree table. Rows never have children, and each row
 * wraps one element of the internal list.
 */
public class FlatDataConnector<E extends Object> implements IDataConnector	{
	
	/**
	 * Internal list of the connector.
	 * This list can safely be access in an iterator without synchronization points
	 */
	private final ThreadsafeList<E> elements;
	
	/** List of the connectors elements. */
	protected final List<ITreeTableElement> tElements = new ArrayList<ITreeTableElement>();

	/** Title of the column */
	public II18nMsg title;
	/** Name of the field. */
	public String field;
	
	/** Alignment of the texts. */
	public int hAlign = 1;
	/** Alignment of the texts. */
	public int vAlign = 8;
	
	/** Cache for TreeTableElements. */
	private Map<E,ITreeTableElement> cache = new HashMap<E,ITreeTableElement>();
	
	/**
	 * Constructor reading the generic type of the sub class.
	 */
	@SuppressWarnings("unchecked")
	public FlatDataConnector()	{
		// Reads the first type argument of the direct superclass, so the element class is known to
		// the ThreadsafeList. A plain instantiation without a subclass body has Object as its
		// superclass and is rejected.
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new de.evbenia.core.utils.InternalError("FlatDataConnector must be created as a sub class, e.g. new FlatDataConnector<XXX>() {}");
		}
		Type clazz = ((ParameterizedType)superclass).getActualTypeArguments()[0];//get class of generic type E
		elements = new ThreadsafeList<E>((Class<E>)clazz);
	}
	/**
	 * Constructor for parts of the functions.
	 * @param title Title of the column of the table.
	 * @param field Name of the field.
	 */
	public FlatDataConnector(List<E> elements, II18nMsg title, String field)	{
		// Runs the type-reading constructor first, so the internal list exists before elements are
		// copied into it. A null list leaves the connector empty.
		this();
		if (elements != null) {
			this.elements.addAll(elements);
		}
		this.title = title;
		this.field = field;
	}
	/**
	 * @return Internal list of the data connector.
	 */
	public List<E> getInternalList() {
		return elements;
	}

	@SuppressWarnings("unchecked")
	public synchronized E[] getAllElements()	{
		return elements.toArray();
	}
	/**
	 * @return All elements, to be overwritten in sub classes if additional
	 * elements shall be shown in the table.
	 */
	@SuppressWarnings("unchecked")
	public synchronized E[] getElementsCopy(int capacity) {
		return elements.getCopy(capacity);
	}
	

	/**
	 * Return converted! list.
	 * @return The list of the root elements.
	 */
	public List<ITreeTableElement> getRootElements()	{
		// The same list instance is cleared and refilled on every call, so a list returned earlier
		// changes with the next call.
		tElements.clear();
		for (E e : getElements()) {
			tElements.add(getTreeTableElement(e));
		}
		return tElements;
	}
	/**
	 * @return A TreeTableElement for an element in the list.
	 * May override in subclasses.
	 */
	public ITreeTableElement getTreeTableElement(E data) {
		// The cache is keyed by equals/hashCode of the data, so equal data objects share one row
		// element. Entries are dropped only by remove, setElements, clear, add(E) and add(int, E).
		ITreeTableElement element = cache.get(data);
		if (element == null) {
			cache.put(data, element = new TreeTableElement<E>(data));
		}
		return element;
	}

	/* IDataConnector Interface */
	
	public List<ITreeTableElement> getChildren(ITreeTableElement element) {
		// Flat list: null is returned instead of an empty list.
		return null;
	}

	@SuppressWarnings("unchecked")
	public boolean isLineElement(ITreeTableElement line, Object element) {
		Object data = line.getData();
		if (data != null && data.equals(element)) {
			return true;
		}
		return false;
	}
	
	public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
		E data = (E)element.getData();
		doUpdateCellContent(data, cell, column);
	}
	/**
	 * Function to update the content of the cell.
	 * @param cell Cell to set the content.
	 * May override in other data connectors.
	 */
	protected void doUpdateCellContent(E data, TreeCell cell, TreeColumn column) {
		// A set field name is read by reflection and converted to text. Without one, toString of the
		// data is shown, or an empty text for null data.
		cell.setText(this.field != null  ? Objects.toString(ReflectionHelper.getValue(this.field, data), null) :
				data != null ? data.toString() : "");
		cell.setHAlignment(hAlign);
		cell.setVAlignment(vAlign);
	}
	
	public String getNewLineText() {
		return "";
	}
	
	private ArrayList<TreeColumn> columns;
	
	protected void clearColumns() {
		columns = null;
	}
	
	public List<TreeColumn> getColumns() {
		// Columns are built once on first request. clearColumns forces a rebuild on the next call.
		if (columns == null) {
			columns = new ArrayList<TreeColumn>();
			setColumns(columns);
		}
		return columns;
	}
	
	protected void setColumns(List<TreeColumn> columns) {
		TreeColumn column = getColumn();
		if (column != null) {
			columns.add(column);
		}
	}
	
	public TreeColumn column;
	
	protected TreeColumn getColumn() {
		if (column == null) {
			// Built once from the title at first request, so later title changes do not reach an
			// existing column.
			column = new TreeColumn(title, -1);
		}
		return column;
	}

	/**
	 * Sets the elements from a given collection.
	 * @param list Elements to be set.
	 */
	public synchronized void setElements(List<? extends E> list) {
		// Null entries are skipped. The cache is cleared so row elements are rebuilt for the new
		// data.
		List<E> internalList = getInternalList();
		internalList.clear();
		cache.clear();
		for (Object o : list) {
			if (o != null) {
				internalList.add((E)o);
			}
		}
	}

	/**
	 * Adds a new objects to the list.
	 * @param object Object to be added.
	 */
	public synchronized void add(E object) {
		if (object != null) {
			List<E> internalList = getInternalList();
			// Removing first moves an element that is already listed to the end instead of adding
			// it twice.
			internalList.remove(object);
			cache.remove(object);
			internalList.add(object);
		}
	}
	/**
	 * Adds a new objects to the list.
	 * @param object Object to be added.
	 */
	public synchronized void add(int index, E object) {
		if (object != null) {
			List<E> internalList = getInternalList();
			// The index applies to the list after removal. Example: [a,b,c] with add(2,a) gives
			// [b,c] and then [b,c,a].
			internalList.remove(object);
			cache.remove(object);
			internalList.add(index, object);
		}
	}
	
	/**
	 * Adds a new objects to the list, if it is not already contained.
	 * @param object Object to be added.
	 * @return True if the element was added, meaning if the element was not in the list.
	 */
	public synchronized boolean addIfNew(E object) {
		boolean added = false;
		if (object != null) {
			List<E> internalList = getInternalList();
			added = !internalList.contains(object);
			if (added) {
				internalList.add(object);
			}
		}
		return added;
	}
	/**
	 * Adds all elements of the parameter.
	 * @param object Element to be added.
	 * @param ref Reference element for the position.
	 * @param after If the element shall be added before or after the reference.
	 */
	public synchronized void add(E object, E ref, boolean after) {
		List<E> internalList = getInternalList();
		// Placing an element relative to itself changes nothing. An unknown ref puts the object at
		// the end when after is set, otherwise at the start.
		if (object == null || (object == ref && internalList.contains(object))) {
			return;
		}
		internalList.remove(object);
		int pos = internalList.indexOf(ref);
		if (pos < 0) {
			if (after) {
				internalList.add(object);
			}	else {
				internalList.add(0, object);
			}
		}	else {
			// pos is taken after the object was removed, so it always refers to the current
			// position of ref.
			internalList.add(pos + (after ? 1 : 0), object);
		}
	}

	/**
	 * Removes an element from the list.
	 * @param data Element to be removed.
	 * @return True if the element was found and removed.
	 */
	public synchronized boolean remove(Object data) {
		// The cache entry is dropped only when the element was actually in the list.
		boolean found = getInternalList().remove(data);
		if (found) {
			cache.remove(data);
		}
		return found;
	}

	/**
	 * Removes an element from the list.
	 * @param i Index of the element to be removed.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void remove(int i) {
		E data = getInternalList().remove(i);
		if (data != null) {
			cache.remove(data);
		}
	}
	/**
	 * @return The list of elements.
	 */
	@SuppressWarnings("unchecked")
	public synchronized E[] getElements() {
		List<E> visibles = new ArrayList<E>();
		List<E> internalList = getInternalList();
		// Hidden filtering applies only when the first element implements IDataElement. Every
		// element is then cast to IDataElement.
		if (!internalList.isEmpty() && internalList.get(0) instanceof IDataElement) {
			for (E element : internalList) {
				if (!((IDataElement) element).isHidden()) {
					visibles.add(element);
				}
			}
		} else {
			visibles.addAll(internalList);
		}
		// get copy
		int length = visibles.size() + getAdditionalLength();
		Object[] result = getElementsCopy(length);
		
		int i = 0;
		for (E element : visibles) {
			// Copying stops when the array from getElementsCopy is shorter than the visible list.
			try {
				result[i++] = element;
			}	catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
		}
		return (E[])result;
	}
	
	/**
	 * @return Additional length for the construction of the copy of the elements.
	 */
	protected int getAdditionalLength() {
		return 0;
	}
	
	public E getCurrent() {
		return null;
	}
	
	/**
	 * @return First element of the list.
	 */
	public synchronized E getFirstElement() {
		List<E> internalList = getInternalList();
		return internalList.isEmpty() ? null : internalList.get(0);
	}
	/**
	 * @return Size of the list.
	 */
	public synchronized int size() {
		return getInternalList().size();
	}
	
	public synchronized int visibleSize() {
		List<E> internalList = getInternalList();
		// Same rule as getElements: hidden elements are counted out only when the first element
		// implements IDataElement.
		if (internalList.isEmpty() || !(internalList.get(0) instanceof IDataElement)) {
			return internalList.size();
		}
		int size = 0;
		for (E element : internalList) {
			if (!((IDataElement) element).isHidden()) {
				++size;
			}
		}
		return size;
	}
	/**
	 * @return True if the collection is empty.
	 */
	public synchronized boolean isEmpty() {
		List<E> internalList = getInternalList();
		// A list whose elements are all hidden counts as empty.
		if (internalList.isEmpty() || !(internalList.get(0) instanceof IDataElement)) {
			return internalList.isEmpty();
		}
		for (E element : internalList) {
			if (!((IDataElement) element).isHidden()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param element Entity to be searched for.
	 * @return Position of the element, -1 if not found.
	 */
	public synchronized int indexOf(E element) {
		return getInternalList().indexOf(element);
	}

	/**
	 * @return True if the collection contains the element.
	 */
	public synchronized boolean contains(E object) {
		return getInternalList().contains(object);
	}
	
	/**
	 * Clears the list.
	 */
	public synchronized void clear() {
		getInternalList().clear();
		cache.clear();
	}
	/**
	 * Implementation of a TreeTableElement. May be used in sub classes.
	 *
	 * @param <F> Generic data type.
	 */
	public class TreeTableElement<F> implements ITreeTableElement	{
		
		/** Object of the element. */
		public F data;
		
		/**
		 * Constructor setting all fields of the element. 
		 * @param data Object of the element.
		 */
		public TreeTableElement(F data) {
			super();
			this.data = data;
		}
		/** @return Object of the element. */
		public F getData() {
			return data;
		}

		/**
		 * @param type Class of the values.
		 * @return If the type fits.
		 */
		public boolean isOfType(Object type) {
			return true;
		}
		/**
		 * Updates current element with the new data.
		 * @param element Element for the new data.
		 * @return True if the data was successfully updated.
		 */
		public boolean takeoverContent(ITreeTableElement element) {
			// Returns true only for a different row element with equal data. No content is copied.
			if (equals(element) && this != element) {
				return true;
			}
			return false;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof TreeTableElement) {
				TreeTableElement<F> o = (TreeTableElement<F>)obj;
				return (data == null && o.data == null) || 
				(data != null && data.equals(o.data));
			}
			return super.equals(obj);
		}
		
	    @Override
		public int hashCode() {
	        return data == null ? 0 : data.hashCode();
	    }
    
		@Override
		public String toString() {
			return new StringBuilder("TTE: ").append(data != null ? data.toString() : null).toString();
		}

	}

}
