package de.evbenia.core.ui.treetable.control;

/**
 * <code>Element</code> is a simple element holding an integer value.
 */
public class Element implements ITreeTableElement {
	/** the data */
	Integer data;

	/**
	 * Creates a new <code>Element</code> from the given int value.
	 * 
	 * @param value
	 *            the value to use
	 */
	public Element(int value) {
		data = new Integer(value);
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public boolean isOfType(Object type) {
		// Accepts every type.
		return true;
	}

	@Override
	public String toString() {
		// E.g. value 7 gives "E7".
		return "E" + data;
	}

	@Override
	public boolean takeoverContent(ITreeTableElement element) {
		// Never takes over content.
		return false;
	}
}
