package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.MapOfLists;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a definition of a sub tag for an element. Different
 * from the {@link NodeDefinition} class this class is instantiated during
 * evaluation of a XML structure.
 */
public class Tag {

	/**
	 * Only name="value" with double quotes and no blanks around '=' is recognised; the value ends
	 * at the first closing quote.
	 */
	private static final Pattern attributePattern = Pattern.compile("([^\\s=]+)=\\\"(.*?)\\\"");

	/**
	 * Matches a path filter such as item[key="a"]: group 1 is the tag name, group 2 the child
	 * name, group 3 '=' (equal text) or '<' (text ends with), group 4 the value.
	 */
	private static final Pattern filterPattern = Pattern.compile("([^/\\[\\]@>]+)\\[([^=<]+)(=|<)\"(.+?)\"");

	private final NodeDefinition def;
	private boolean open;
	private final List<Attribute> attributes = new ArrayList<>();
	private Attribute valueAttribute;
	private final List<Tag> children = new ArrayList<>();
	private final List<Tag> keyChildren = new ArrayList<>();
	private String text = "";
	
	public Class<?> clazz;
	public Object element;

	/**
	 * Creates a new tag definition.
	 * 
	 * @param def
	 *            Definition of the tag, i.e. name and attributes.
	 */
	public Tag(NodeDefinition def) {
		this.def = def;
	}

	/**
	 * Takes a reader which should start in the open tag moves it to the
	 * corresponding closing tag.
	 * 
	 * @param reader
	 *            Reader from which XML should be extracted.
	 * @throws IOException
	 */
	public void loadSubTags(Reader reader) throws IOException {
		// A self-closing tag has no content, so the reader is left where it is.
		if (!open)
			return;
		String line = null;
		while (!isEndTag(line = XMLMemento.readTag(reader))) {
			Tag subTag = def.loadTag(line, false);
			// Tags without a definition are dropped.
			if (subTag == null) {
				continue;
			}
			if (subTag.def == def.keyNode) {
				keyChildren.add(subTag);
			} else {
				children.add(subTag);
			}
			// The recursive call consumes the whole subtree, so the next read returns a sibling or
			// this tag's end tag.
			subTag.loadSubTags(reader);
		}
	}

	/**
	 * Takes the passed line and pattern and sets all attributes.
	 * 
	 * @param line
	 *            Line which should be read and interpreted.
	 * @param pos
	 *            Position at which the XML has an opening tag, i.e. <tag ...
	 */
	public void loadAttributes(String line, int pos) {
		Matcher attribMatcher = attributePattern.matcher(line);
		// pos moves past each match, so attributes are read left to right and the list keeps
		// document order.
		while (attribMatcher.find(pos)) {
			String aName = attribMatcher.group(1);
			String aValue = attribMatcher.group(2);
			pos = attribMatcher.end();

			// The value attribute is kept apart and is never part of attributes or found by
			// getAttribute.
			if (def.valueAttribute != null && def.valueAttribute.name.equals(aName)) {
				valueAttribute = def.valueAttribute.loadAttribute(aName, aValue);
			} else {
				Attribute attr = def.loadAttribute(aName, aValue);
				if (attr != null) {
					attributes.add(attr);
					Map<String, Class<?>> map = def.getClassMapping(aName);
					if (map != null) {
						// The attribute value selects the concrete class that evaluate
						// instantiates.
						clazz = map.get(aValue);
					}
				} else {
					attributes.add(AttributeDefinition.create(aName, aValue));
				}
			}
		}
		// Open only when no "/>" follows the last attribute; loadSubTags depends on this flag.
		if (line.indexOf("/>", pos) < 0) { // not a one liner
			open = true;
		}
	}

	private boolean isEndTag(String line) throws EOFException {
		// An empty read means the input ended before the closing tag.
		if ("".equals(line.trim())) {
			throw new EOFException("no closing tag found for " + def.name);
		}
		int pos = line.indexOf("<");
		// Text in front of a tag becomes this tag's content; a later chunk overwrites an earlier
		// one.
		if (pos > 0) {
			text = XMLEncrypter.unEscape(line.substring(0, pos).trim());
			line = line.substring(pos);
		}
		// Either name or name2 is accepted as the closing tag, also with a prefix like </ns:name>.
		if (line.contains("</")
				&& (line.contains("</" + def.name + ">") || line.contains("</" + def.name2 + ">")
						|| line.contains(":" + def.name + ">") || line.contains(":" + def.name2 + ">"))) {
			return true;
		}
		return false;
	}

	/**
	 * Creates an instance of a Java class which is represented by this tag
	 * (element tag, not array tag, which is simply a container for other tags).
	 * 
	 * @return An instance of the Java class represented by this tag.
	 */
	public Object evaluate() {
		return evaluate(null);
	}

	private Object evaluate(Object parent) {
		element = def.createChildInstance(this, parent);
		if (element == null) {
			try {
				element = clazz != null ? def.createChildInstance(clazz, parent, def.field)
						: def.createInstance(parent);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// Without an instance of its own, or with a primitive one, the tag's values go into the
		// parent; a root tag then yields null.
		if (element == null || XMLElementDefinition.isPrimitiveType(element.getClass())) {
			if (parent == null) {
				return null;
			}
			element = parent;
		}
		if (element instanceof Map) {
			evaluateToMap(parent, (Map) element);
		} else {
			evaluateElement(element);
		}
		return element;
	}

	private void evaluateToMap(Object parent, Map element) {
		// types[0] is the key type and types[1] the value type.
		Type[] types = ReflectionHelper.getParameterizedTypes(def.field, parent);
		if (def.keyClass != null) {
			types[0] = def.keyClass;
		}

		Object key = null;

		boolean explicit = true;
		// Leading attributes without a definition are raw key/value entries; explicit stays true
		// only if there are none of them.
		for (Attribute attrib : attributes) {
			if (attrib.def != null) {
				break;
			}
			explicit = false;
			element.put(XMLElementDefinition.adaptText(types[0], attrib.key),
					XMLElementDefinition.adaptText(types[1], attrib.value));
		}

		if (explicit) {
			try {
				if (!XMLElementDefinition.isPrimitiveType(types[0])) {
					key = ((Class) types[0]).getConstructor().newInstance(); // create key instance
					for (Attribute attribute : attributes) { // fill fields/values of key
						attribute.fillFieldValue(key);
					}
				} else {
					// A primitive key is the first attribute's value; with no attributes get(0)
					// throws and the catch returns with nothing added.
					key = XMLElementDefinition.adaptText(types[0], attributes.get(0).value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (types[1] instanceof ParameterizedType
					&& Map.class.isAssignableFrom((Class) ((ParameterizedType) types[1]).getRawType())) {
				// Drops the key attribute so the rest fill the inner map; this changes the tag, so
				// evaluating it twice gives a different result.
				attributes.remove(0);
				Class innerClass = (Class) ((ParameterizedType) types[1]).getRawType();
				Type[] innerTypes = ((ParameterizedType) types[1]).getActualTypeArguments();
				try {
					Map inner = (Map) innerClass.getConstructor().newInstance();
					element.put(key, inner);

					for (Attribute attrib : attributes) {
						if (attrib.def != null) {
							break;
						}
						explicit = false;
						inner.put(XMLElementDefinition.adaptText(innerTypes[0], attrib.key),
								XMLElementDefinition.adaptText(innerTypes[1], attrib.value));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else {
				// A key with no children still gets an entry: null, or getList(key) for a
				// MapOfLists.
				if (children.isEmpty()) {
					if (element instanceof MapOfLists) {
						((MapOfLists) element).getList(key);
					} else {
						element.put(key, null);
					}
				} else {
					Object value = null;
					if (!XMLElementDefinition.isPrimitiveType(types[1])) {
						for (Tag child : children) {
							// The override stays in types[1] for all following children too.
							if (child.def.valueClass != null) { // overridden value
																// type
								types[1] = child.def.valueClass;
							}
							try {
								value = ((Class) types[1]).getConstructor().newInstance();
							} catch (Exception e) {
								return;
							}
							if (element instanceof MapOfLists) {
								((MapOfLists) element).addElement(key, value);
							} else {
								element.put(key, value);
							}
							if (value instanceof Map) {
								child.evaluateToMap(parent, (Map) value);
							} else {
								child.evaluateElement(value);
							}
						}
						return;
					}
					// A primitive value comes from the value attribute, which must have been read.
					value = XMLElementDefinition.adaptText(types[1], valueAttribute.value);
					if (element instanceof MapOfLists) {
						((MapOfLists) element).addElement(key, value);
					} else {
						element.put(key, value);
					}
				}
			}
		}
	}

	private void evaluateElement(Object element) {
		if (!"".equals(text.trim())) {
			def.fillFieldValue(element, text);
		}
		for (Attribute attribute : attributes) {
			attribute.fillFieldValue(element);
		}

		boolean map = false;
		Object next = null;

		for (Tag child : children) {
			// Once one child yields a Map, every later child becomes an entry of that map instead
			// of being evaluated on its own.
			if (map) {
				child.evaluateToMap(element, (Map) next);
			} else {
				next = child.evaluate(element);
				if (next instanceof Map) {
					map = true;
				}
			}
		}
	}

	/**
	 * First child which has the passed name.
	 * 
	 * @param name
	 *            Name of the child nodeDefinition which should be returned.
	 * @return The child tag, or null if there is none.
	 */
	public Tag getChild(String name) {
		// Only children are searched, never key children.
		for (Tag child : children) {
			if (child.def.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Returns the children with the passed name.
	 * 
	 * @param name
	 *            The names of the child nodeDefinition which should be returned.
	 * @return The child nodeDefinitions.
	 */
	public List<Tag> getChildren(String name) {
		List<Tag> result = new ArrayList<>();
		for (Tag child : children) {
			if (child.def.name.equals(name)) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Returns an attribute with the passed name.
	 * 
	 * @param name
	 *            Name of the attribute.
	 * @return The attribute, or null if there is none.
	 */
	public Attribute getAttribute(String name) {
		for (Attribute attr : attributes) {
			// Only attributes with a definition can be found.
			if (attr.def != null && attr.def.name.equals(name)) {
				return attr;
			}
		}
		return null;
	}

	/**
	 * Returns a list of contents of a node, which is given by the passed path,
	 * separated by "/".
	 * 
	 * @param path
	 *            String expression which leads to the element.
	 * @return Text value of the element if the tag contains only text.
	 */
	public List<String> getContent(String path) {
		List<String> result = new ArrayList<>();
		int slash = path.indexOf("/");
		if (slash >= 0) {
			String segment = path.substring(0, slash);

			// Example: item[key="a"]/val on tag item with a key child whose text is "a" returns
			// the text of each val child.
			Matcher matcher = filterPattern.matcher(path);
			if (segment.contains("[") && matcher.find()) {
				if (def.name.equals(matcher.group(1))) {
					String fName = matcher.group(2);
					String sign = matcher.group(3);
					String fValue = matcher.group(4);
					// The next slash is looked for after ']' so a '/' inside the filter value is
					// not taken as a separator.
					slash = path.indexOf("/", path.indexOf("]"));

					boolean ok = false;
					for (Tag child : children) {
						if (child.def.name.equals(fName)) {
							if ("=".equals(sign) && child.text.equals(fValue)
									|| "<".equals(sign) && child.text.endsWith(fValue)) {
								ok = true;
								break;
							}
						}
					}
					if (!ok) {
						return result;
					}
				} else {
					return result;
				}
			} else {
				if (!def.name.equals(segment)) {
					return result;
				}
			}
			for (Tag child : children) {
				result.addAll(child.getContent(path.substring(slash + 1)));
			}
		} else {
			Matcher matcher = filterPattern.matcher(path);
			// A filter in the last segment never matches, so only a plain name returns text.
			if (!matcher.find() && def.name.equals(path)) {
				result.add(text);
			}
		}
		return result;
	}

}
