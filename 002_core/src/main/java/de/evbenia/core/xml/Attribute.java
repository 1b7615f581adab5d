package de.evbenia.core.xml;

/**
 * One attribute as read from an XML tag. The text is kept raw (unescaped, but not converted);
 * conversion happens only when it is filled into a field.
 */
public class Attribute {

	/** The definition that accepted the attribute, or null for an undeclared attribute. */
	public final AttributeDefinition def;

	/** The attribute name as written in the XML. */
	public final String key;

	/** The unescaped attribute text, never null. */
	public final String value;

	Attribute(AttributeDefinition def, String key, String value) {
		this.def = def;
		this.key = key;
		this.value = value;
	}

	/**
	 * @return true if the attribute text equals s
	 */
	public boolean isValue(String s) {
		return value.equals(s);
	}

	/**
	 * Writes the text into the field of element that the definition names. Does nothing for an
	 * undeclared attribute.
	 */
	public void fillFieldValue(Object element) {
		if (def != null)
			def.fillFieldValue(element, value);
	}
}
