package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.KeyValuePair;

import java.util.ArrayList;

/**
 * Definition of an XML attribute, e.g. day in:
 * <pre> &lt;Day day="NAME"/&gt;</pre>
 * It binds the attribute name to a field path of the element, optionally through a mapping
 * between XML texts and field values.
 */
public class AttributeDefinition extends XMLElementDefinition {

	/** The attribute name in the XML. */
	public final String name;

	/**
	 * @param name the attribute name
	 * @param field field path relative to the element
	 */
	public AttributeDefinition(String name, String field) {
		super();
		this.name = name;
		this.field = field;
	}

	/**
	 * @param name the attribute name
	 * @param field field path relative to the element
	 * @param values value, text, value, text and so on; each value is written as the text after it
	 */
	public AttributeDefinition(String name, String field, Object[] values) {
		this(name, field);
		if (values != null) {
			this.values = new ArrayList<>();
			// Same pairing as NodeDefinition.setValues: {1, "one", 2, "two"} gives ("one", 1) and
			// ("two", 2).
			for (int i = 0; i < values.length; i++) {
				final Object value = values[i++];
				this.values.add(new KeyValuePair<Object>(values[i].toString(), value));
			}
		}
	}

	/**
	 * A String, Number or Boolean element, such as a map key, is itself the value. Otherwise the
	 * value is read from the field, and a field holding its default (null, false or 0) gives no
	 * output, as does a missing field.
	 * 
	 * @param element the element to read the value of
	 * @return " name=\"value\"" with the value escaped (or mapped to its text), or ""
	 */
	public String toXML(Object element) {
		final Object value;
		if (element instanceof String || element instanceof Number || element instanceof Boolean) {
			value = element;
		} else {
			value = ReflectionHelper.getValue(field, element);
			if (value == null || Boolean.FALSE.equals(value)
					|| value instanceof Number && ((Number) value).doubleValue() == 0)
				return "";
		}

		return " " + name + "=\"" + writeValue(unmapValue(value)) + "\"";
	}

	/**
	 * The text of the first pair whose value equals value; unmatched values pass through
	 * unchanged. Reverses {@link #mapValue(Object)}.
	 */
	private Object unmapValue(Object value) {
		if (values != null) {
			for (KeyValuePair<Object> pair : values) {
				if (value.equals(pair.value))
					return pair.key;
			}
		}
		return value;
	}

	/**
	 * @param value a value to write into an attribute
	 * @return the escaped text of value, "" for null
	 */
	public static String writeValue(Object value) {
		return value == null ? "" : XMLEncrypter.escape(String.valueOf(value));
	}

	/**
	 * @param name the attribute name found in the XML
	 * @param value the raw attribute text
	 * @return an attribute holding the unescaped text ("" for null), or null if name is not the
	 *         name of this definition
	 */
	public Attribute loadAttribute(String name, String value) {
		if (!this.name.equals(name))
			return null;
		return new Attribute(this, name, value == null ? "" : XMLEncrypter.unEscape(value));
	}

	/**
	 * @param name the attribute name found in the XML
	 * @param value the raw attribute text
	 * @return an attribute without definition, for attributes no definition accepts
	 */
	public static Attribute create(String name, String value) {
		return new Attribute(null, name, value == null ? "" : XMLEncrypter.unEscape(value));
	}
}
