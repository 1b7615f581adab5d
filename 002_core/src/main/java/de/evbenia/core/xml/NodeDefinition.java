package de.evbenia.core.xml;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.KeyValuePair;
import de.evbenia.core.utils.ListSortedMap;
import de.evbenia.core.utils.MapOfLists;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Element node definition, e.g. Day:
 * <pre> &lt;Day day="NAME"&gt;....&lt;/Day&gt;</pre>
 * Node definitions may have attribute, sub node definitions etc.
 *
 */
public class NodeDefinition extends XMLElementDefinition {

	/**
	 * Line break used in all generated XML, so output always has CRLF line endings.
	 */
	public static final String NEWLINE = "\r\n";
	
	/**
	 * String used to indent new lines in generate XML documents to beautify them.
	 */
	private static final String INDENT = "  ";
	
	/**
	 * Simple matcher used to find first tag instances in a line of XML.
	 */
	private static final Pattern tagPattern = Pattern.compile("<([^ />]+)");

	public final String name;
	/** Alternative node name. */
	public String name2;
	public Class<?> clazz;
	public Class<?> keyClass;
	public Class<?> valueClass;

	/** Node is read-only and not exported. */
	private boolean loadOnly;

	private List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
	public AttributeDefinition valueAttribute;

	private final List<NodeDefinition> subNodes = new ArrayList<NodeDefinition>();
	public NodeDefinition keyNode;

	/** Level below the root: 0 for the root, 1 for its sub nodes, 2 for theirs. */
	private int depth;
	
	/**
	 * Output state: true while the tag opened by startNode has no '>' yet. endNode then closes it
	 * as "/>"; any child content first appends the missing '>'.
	 */
	private boolean tagIsEmpty;
	private String iterationField;
	
	/**
	 * Class name mapping for object creation during XML load. Maps the tag name to a type
	 * specified in the xml tag attribute "class".
	 */
	private Map<String, Map<String, Class<?>>> classMappings = new HashMap<String, Map<String, Class<?>>>();
	
	/**
	 * Root node constructor.
	 * 
	 * @param name tag name
	 * @param clazz root type
	 */
	public NodeDefinition(String name, Class<?> clazz) {
		// Leaving the field null while a class is set makes this node count as root (see isRoot).
		super();
		this.name = name;
		this.clazz = clazz;
		this.field = null; // root node has no field
	}

	/**
	 * Class and field specific field initialization (compare {@link XMLElementDefinition#field})
	 * for this node in an XML file. 
	 * 
	 * @param name tag name
	 * @param clazz tag element type
	 * @param field path to Java class field (parent context)
	 */
	public NodeDefinition(String name, Class<?> clazz, String field) {
		super();
		this.name = name;
		this.clazz = clazz;
		this.field = field;
		
	}

	/**
	 * Tag definition with only a tag name (top element).
	 * 
	 * @param name tag name
	 */
	public NodeDefinition(String name) {
		super();
		this.name = name;
		this.clazz = null;
		this.field = null;
	}

	/**
	 * Without a class this node is never root, even if the field is null.
	 */
	public NodeDefinition(String name, String field) {
		super();
		this.name = name;
		this.field = field;
		this.clazz = null;
	}

	/**
	 * A node is the root node, if a class but no field was set.
	 * 
	 * @return true if this node has a class and no field
	 */
	private boolean isRoot() {
		if (clazz != null && field == null) // will be initialized as root element
			return true;
		
		return false;
	}

	/**
	 * 
	 * @param name the required sub node (tag) name
	 * @return the desired node, if found in {@link #subNodes}, or null
	 */
	public NodeDefinition getNode(String name) {
		if (name != null) {
			for (NodeDefinition node : subNodes) {
				// The first sub node matching either the main or the alternative name wins.
				if (name.equals(node.name) || name.equals(node.name2))
					return node;
			}
		}
		
		return null;
	}
	
	/**
	 * Tag node definition for a single, primitive, value (e.g. <Tag>value</Tag>).
	 * 
	 * @param name the tag name
	 * @return a new node for the tag
	 */
	public NodeDefinition addNode(String name) {
		return addNode(name, false);
	}
	
	/**
	 * A load-only node is still matched when reading, but the writers skip it.
	 */
	public NodeDefinition addNode(String name, boolean loadOnly) {
		final NodeDefinition node = new NodeDefinition(name);
		node.loadOnly = loadOnly;
		node.depth = depth + 1;
		subNodes.add(node);
		return node;
	}
	
	public void addNode(NodeDefinition node) {
		node.depth = depth + 1;
		subNodes.add(node);
	}
	
	/**
	 * Node creation (tag node with single, primitive attribute value).
	 * 
	 * @param name the node name
	 * @param field field path (from parent)
	 * @return a new node (tag)
	 */
	public NodeDefinition addNode(String name, String field) {
		 return addNode(name, field, (Object[]) null);
	}

	public NodeDefinition addNode(String name, String attrib, String field) {
		// The node is typed String and its attribute uses the same field path as the node.
		final NodeDefinition node = new NodeDefinition(name, String.class, field);
		addNode(node);
		node.addAttribute(attrib, field); // attribute on the new node
		return node;
	}

	/**
	 * Node creation with value strings.
	 * 
	 * @param name the node name
	 * @param field field path (from parent).<br>
	 * Subnode specification will be created as nested NodeDefinitions. Example:
	 * <pre> getPersons().getLocation();</pre>
	 * allows a node specification as
	 * <pre> addNode("Persons.Location");.</pre>
	 * @param valueList sequential list of values in key/value tupels
	 * @return a new node (tag)
	 */
	public NodeDefinition addNode(String name, String field, Object[] valueList) {
		return addNode(this, name, field, valueList);
	}
	
	@SuppressWarnings("unchecked")
	public NodeDefinition addKeyNode(String name, Object ... valueList) {
		// Replaces any earlier key node. Once set, loadTag matches child tags only against it and
		// ignores the sub nodes.
		keyNode = new NodeDefinition(name);
		keyNode.depth = depth + 1;
		
		if (valueList != null)
			setValues(keyNode, valueList);
		
		return keyNode;
	}

	
	@SuppressWarnings("unchecked")
	private NodeDefinition addNode(NodeDefinition node, String name, String field, Object[] valueList) {
		// A dotted name builds a chain. For "Persons.Location", "Persons" is reused by main name
		// (not name2) or created without a field, and only "Location" gets the field and the
		// values.
		final String[] split = name.split("\\.");
		for (int i = 0; i < split.length; i++) {
			final String segment = split[i];
			
			NodeDefinition subNode = null;
			for (NodeDefinition candidate : node.subNodes) {
				if (candidate.name.equals(segment)) {
					subNode = candidate;
					break;
				}
			}
			
			if (subNode == null) {
				subNode = new NodeDefinition(segment, (i == split.length - 1) ? field : null);
				subNode.depth = node.depth + 1;
				node.subNodes.add(subNode);
			}
			
			node = subNode;
		}

		// parse values
		if (valueList != null) {
			setValues(node, valueList);
		}
		
		return node;
	}

	@SuppressWarnings("unchecked")
	private void setValues(NodeDefinition node, Object[] valueList) {
		node.values = new ArrayList<>();
		
		// The array holds value, key, value, key and so on; the extra i++ consumes two entries per
		// pass. {1, "one", 2, "two"} gives ("one", 1) and ("two", 2). An odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < valueList.length; i++) {
			final Object value = valueList[i++]; // real value
			final String key = valueList[i].toString();
			node.values.add(new KeyValuePair<Object>(key, value));
		}
	}

	
	public void makeIterative(String field) {
		iterationField = field;
	}

	/**
	 * Registering the same value again for one name replaces the earlier class.
	 */
	public void addClassMapping(String name, String value, Class<?> clazz) {
		Map<String, Class<?>> map = classMappings.get(name);
		if (map == null) {
			classMappings.put(name, map = new HashMap<String, Class<?>>());
		}
		
		map.put(value, clazz);
	}
	
	public Map<String, Class<?>> getClassMapping(String name) {
		return classMappings.get(name);
	}
	
	/**
	 * Attribute that acts like a primitive value (not a tag).
	 * 
	 * @param name the attribute name
	 * @return a new attribute definition
	 */
	public AttributeDefinition addAttribute(String name) {
		return addAttribute(name, name);
	}

	public AttributeDefinition addAttribute(int i, String name) {
		final AttributeDefinition def = new AttributeDefinition(name, name);
		// Attribute order is output order. An index outside 0..size throws
		// IndexOutOfBoundsException.
		attributes.add(i, def);
		return def;
	}

	/**
	 * General attribute definition. Field path is relative to this node.
	 *  
	 * @param name the attribute name
	 * @param field relative field path
	 * @return a new attribute definition
	 */
	public AttributeDefinition addAttribute(String name, String field) {
		final AttributeDefinition def = new AttributeDefinition(name, field);
		attributes.add(def);
		return def;
	}

	public void addAttribute(AttributeDefinition def) {
		attributes.add(def);
	}

	/**
	 * Attribute definition with key/value pairs.
	 * 
	 * @param name the attribute name
	 * @param field attribute value path (in parent context)
	 * @param values the corresponding attribute values
	 * @return a new attribute definition with contained labels
	 */
	@SuppressWarnings("unchecked")
	public AttributeDefinition addAttribute(String name, String field, Object[] values) {
		final AttributeDefinition def = new AttributeDefinition(name, field, values);
		attributes.add(def);
		return def;
	}

	/**
	 * Top element generation for XML.
	 * 
	 * @param element the object to generate XML of
	 * @return its XML text representation
	 */
	public String toXML(Object element) {
		return toXML(element, 0);
	}

	/**
	 * Top element generation for XML.
	 * 
	 * @param element the object to generate XML of
	 * @return its XML text representation
	 */
	public String toXML(Object element, int depth) {
		return toXML(element, null, depth);
	}

	/**
	 * XML node generation.
	 * 
	 * @param element the current element
	 * @param itField iteration field (alternative field definition), that should be used instead of {@link XMLElementDefinition#field}
	 * @param depth current depth in the XML hierarchy
	 * @return an XML string or null if the element does not exist
	 */
	public String toXML(Object element, String itField, int depth) {
		// write root node
		if (isRoot() && (element == null || !clazz.isAssignableFrom(element.getClass())))
			return null;
		
		if (valueClass != null && !valueClass.isAssignableFrom(element.getClass())) // value type specified, but does not match
			return null;

		final StringBuilder sb = new StringBuilder();

		// An iteration field takes precedence over the node's own field.
		if (itField != null) { // this node has its own (iteration) field
			element = ReflectionHelper.getValue(itField, element);
		} else if (field != null) // is null, if root node
			element = ReflectionHelper.getValue(field, element);
		
		if (element == null) // field value is null
			return null;
		
		// arrays/List
		if (element instanceof Collection) { 
			// no attributes, just members
			for (Object member : (Collection) element) {
				writeNode(member, sb, depth);
			}
		} else if (element instanceof MapOfLists) { // special handler for map of lists (for XML)
			writeList((MapOfLists) element, sb, depth);
		} else if (element instanceof ListSortedMap) {
			writeMap((ListSortedMap) element, sb, depth);
		} else if (element.getClass().isArray()) {
			// Only reference arrays work here; a primitive array fails this cast with
			// ClassCastException.
			for (Object member : ((Object[]) element))
				writeNode(member, sb, depth);
		} else if (element instanceof String) {
			writeText((String) element, sb, depth);
		} else if (element instanceof Number) { // just plain numbers
			writeNumber((Number) element, sb, depth);
		} else if (element instanceof Boolean) { // just plain booleans
			writeBoolean((Boolean) element, sb, depth);
		} else {
			writeNode(element, sb, depth);
		}
		
		// Root output ends with a line break indented to the root depth.
		if (isRoot())
			newLine(sb, depth);
		
		return sb.toString();
	}


	
	@SuppressWarnings("unchecked")
	private void writeList(MapOfLists<?, ?> mList, final StringBuilder sb, int depth) {
		// Writes one element per key; its attributes are computed from the key and its sub nodes
		// from each list member.
		for (Object key : mList.keyList()) {
			final List<?> elements = mList.getElements(key);
			
			startNode(sb, depth);
			
			// write attributes
			for (AttributeDefinition attribute : attributes)
				sb.append(attribute.toXML(key));
			
			for (Object member : elements) {
				for (NodeDefinition node : subNodes) {
					if (node.loadOnly) {
						continue;
					}
					{
					final String text = node.toXML(member, depth + 1);
					if (text != null && !"".equals(text)) {
						if (tagIsEmpty)
							sb.append('>');
						sb.append(text);
						tagIsEmpty = false;
					}}
				}
			}
			
			endNode(sb, depth);
		}
	}

	private void writeMap(ListSortedMap<?, ?> mList, final StringBuilder sb, int depth) {
		final List<?> keyList = mList.keyList();
		
		if (keyList.isEmpty())
			return;
		
		// The first value decides the layout: if it is a ListSortedMap, every value is cast to
		// one. Empty sub maps and null or blank values are skipped.
		if (mList.get(keyList.get(0)) instanceof ListSortedMap) {
			for (Object key : keyList) {
				final ListSortedMap<?, ?> subMap = (ListSortedMap<?, ?>) mList.get(key);
				
				if (subMap.isEmpty())
					continue;
				
				startNode(sb, depth);
				
				// write attributes
				for (AttributeDefinition attribute : attributes)
					sb.append(attribute.toXML(key));
				
				
				for (Object subKey : subMap.keyList()) {
					final Object value = subMap.get(subKey);
					
					
					if (value == null || "".equals(value.toString().trim()))
						continue;
					
					sb.append(" " + adaptKey(subKey.toString()) + "=\"");
					sb.append(AttributeDefinition.writeValue(value));
					sb.append("\"");
				}
				
				endNode(sb, depth);
			}
		} else {
			// Flat map: writes a single element with one attribute per key, including null values.
			startNode(sb, depth);
			// write attributes
			for (Object key : keyList) {
				final Object value = mList.get(key);
				sb.append(" " + adaptKey(key.toString()) + "=\"");
				sb.append(AttributeDefinition.writeValue(value));
				sb.append("\"");
			}
			endNode(sb, depth);
		}
	}

	/**
	 * Prevent non-letter keys from destroying the XML structure by only allowing
	 * letters.
	 * @param key the element tag name
	 * @return key without non-letter characters
	 */
	public static String adaptKey(String key) {
		// Keeps only Unicode identifier characters, e.g. "first name!" becomes "firstname". A null
		// key gives an empty string.
		final StringBuilder sb = new StringBuilder();
		if (key != null) {
			for (char c : key.toCharArray()) {
				if (Character.isUnicodeIdentifierPart(c))
					sb.append(c);
			}
		}
		return sb.toString();
	}

	private void writeNode(Object element, final StringBuilder sb, int depth) {
		// Without attributes or sub nodes, the element's toString() becomes the text content.
		if (element != null && attributes.isEmpty() && subNodes.isEmpty()) {
			// just simple element (node without relevant attributes/subnodes)
			writeText(element.toString(), sb, depth);
			return;
		}
		
		startNode(sb, depth);
		
		// write attributes
		for (AttributeDefinition attribute : attributes) {
			final String xml = attribute.toXML(element);
			try {
				sb.append(xml);
			} catch (IndexOutOfBoundsException e) {
				// On failure a marker is written and logged, so the rest of the document is still
				// produced.
				sb.append("SUSPECT_ATTRIB");
				Logger.logInternalError(this, "Problem writing XML file attribute: " + xml, null);
			}
		}
			
		for (NodeDefinition node : subNodes) {
			if (node.loadOnly) {
				continue;
			}
			final String text = node.toXML(element, depth + 1);
			
			if (text != null && !"".equals(text)) {
				if (tagIsEmpty)
					sb.append('>');
				try {
					sb.append(text);
				} catch (ArrayIndexOutOfBoundsException e) {
					Logger.logInternalError(this, "Cannot write subnode text to XML\n" + text, e);
					sb.append("SUSPECT_SUBNODE");
				}
				tagIsEmpty = false;
			}
		}
		
		// iteration field
		if (iterationField != null) {
			final boolean openTag = tagIsEmpty;
			final String text = toXML(element, iterationField, depth + 1);
			if (text != null && !"".equals(text)) {
				if (openTag)
					sb.append('>');
				sb.append(text);
				tagIsEmpty = false;
			}
		}

		
		endNode(sb, depth);
	}



	private void writeText(String text, final StringBuilder sb, int depth) {
		// Null or blank text writes nothing at all, not even an empty tag.
		if (text != null && !"".equals(text.trim())) {
			startNode(sb, depth);
			sb.append('>').append(XMLEncrypter.escape(text)).append("</" + name + '>');
		}
	}



	private void writeNumber(Number number, final StringBuilder sb, int depth) {
		// Only an Integer zero is omitted. Long 0 or 0.0 is not equal to Integer 0 and is still
		// written.
		if (new Integer(0).equals(number))
			return;
		
		startNode(sb, depth);
		sb.append('>').append(number).append("</" + name + '>');
	}
	private void writeBoolean(boolean b, final StringBuilder sb, int depth) {
		// False is never written, so a missing tag has to load as false.
		if (b == false) 
			return;
		
		startNode(sb, depth);
		sb.append('>').append(b).append("</" + name + '>');
	}



	private void startNode(final StringBuilder sb, int depth) {
		if (!isRoot())
			newLine(sb, depth);
		
		sb.append('<').append(name);
		
		// Set after newLine, because newLine clears the flag.
		tagIsEmpty = true;
	}

	private void endNode(final StringBuilder sb, int depth) {
		if (tagIsEmpty) {
			sb.append("/>");
		} else {
			newLine(sb, depth);
			sb.append("</" + name + '>');
		}
	}		

	private void newLine(final StringBuilder sb, int depth) {
		// Example: depth 2 appends CRLF followed by four spaces.
		sb.append(NEWLINE);
		for (int i = 0; i < depth; i++)
			sb.append(INDENT);
		tagIsEmpty = false;
	}
	
	public Tag loadTag(Reader reader) throws IOException {
		// Reads the first tag. Returns null if its name matches neither name of this node;
		// otherwise child tags are read from the same reader.
		final String line = XMLMemento.readTag(reader);
		final Tag tag = loadTag(line, true);
		if (tag != null) {
			tag.loadSubTags(reader);
		}
		return tag;
	}

	Tag loadTag(String line, boolean root) {
		Tag tag = null;
		int pos = 0;
		final Matcher tagMatcher = tagPattern.matcher(line);
		if (tagMatcher.find()) {
			// NOTE this allows tags names with a prefix like <ns:TagName ...
			String name = tagMatcher.group(1);
			// A namespace prefix is dropped, so "<ns:Day ..." matches "Day". pos is then reused as
			// the offset where attribute parsing starts.
			pos = name.indexOf(':');
			if (pos >= 0)
				name = name.substring(pos + 1);
			pos = tagMatcher.end();
			
			NodeDefinition def = null;
			
			if (root) {
				if (name == null || !(name.equals(this.name) || name.equals(name2))) {// top node
					return null;
				} else {
					def = this;
				}
			} else {
				if (keyNode == null) {
					for (NodeDefinition test : subNodes) {
						if (name.equals(test.name) || name.equals(test.name2)) {
							def = test;
							break;
						}
					}
				} else {
					if (name.equals(keyNode.name) || name.equals(keyNode.name2))
						def = keyNode;
				}
				
				// An iterative node also accepts its own tag name as a child, which allows nested
				// repeats.
				if (def == null) {
					if (iterationField != null) {
						if (name.equals(this.name) || name.equals(this.name2))
							def = this;
					}
				}
			}
			
			
			if (def == null) {
				return null;
			} else {
				tag = new Tag(def);
				tag.loadAttributes(line, pos);
			}
		}

		return tag;
	}
	
	Attribute loadAttribute(String name, String value) {
		for (AttributeDefinition definition : attributes) {
			final Attribute attr = definition.loadAttribute(name, value);
			// The first attribute definition that accepts the name wins; null if none does.
			if (attr != null)
				return attr;
		}
		return null;
	}

	
	/**
	 * Creates the Java object for this node and sets it into the parent.
	 * 
	 * @see #createChildInstance(Class, Object, String)
	 */
	Object createInstance(Object parent) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		Object element = null;
		// With a class, a new object is created and stored into the parent field unless the class
		// is a primitive type. Without a class, the type comes from the field's return type in the
		// parent, falling back to the iteration field.
		if (clazz != null) {
			element = createRootInstance(clazz);
			if (field != null && parent != null && !isPrimitiveType(clazz)) { // plain type
				ReflectionHelper.setValue(field, parent, element); // set root into (other) node
			}
		} else {
			Type type = null;
			String childField = field;
			
			if (field != null)
				type = ReflectionHelper.getReturnType(field, parent); 
			
			if (type == null && iterationField != null) {
				type = ReflectionHelper.getReturnType(iterationField, parent);
				if (type != null)
					childField = iterationField;
			}
			
			if (type != null) {
				// getReturnType gives the value type of a Map member, but the tag stands for the map
				// itself, whose entries Tag.evaluateToMap fills in.
				final Type declared = ReflectionHelper.getListElementType(childField, parent);
				if (declared instanceof ParameterizedType && Map.class.isAssignableFrom((Class<?>) ((ParameterizedType) declared).getRawType()))
					type = ((ParameterizedType) declared).getRawType();
				if (isPrimitiveType(type)) {
					// A primitive target creates no object.
					return null;
				} else {
					element = createChildInstance((Class) type, parent, childField);
				}
			}
		}
		// Every created element passes through adapt, so subclasses can replace it.
		return adapt(element);
	}
	
	/**
	 * Create instance of main Java object element based on main object type.
	 * 
	 * @param clazz the object type or null for default type specified in the node definition
	 * @return an object of the specified type
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	protected Object createRootInstance(Class<?> clazz) throws InstantiationException, IllegalAccessException {
		if (clazz == null) // no sub-type specified?
			clazz = this.clazz; // default
		// Needs an accessible no-argument constructor.
		return clazz.newInstance();
	}

	public Object createChildInstance(Class<?> clazz, Object parent, String field) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		Object element = null;
		// A member class whose enclosing type matches the parent is built with the parent as the
		// constructor argument. Otherwise a public no-argument constructor is used. getConstructor
		// finds only public constructors and throws NoSuchMethodException if none fits.
		if (clazz.isMemberClass() && parent != null && clazz.getEnclosingClass().isAssignableFrom(parent.getClass())) {
			element = clazz.getConstructor(clazz.getEnclosingClass()).newInstance(parent);
		} else {
			element = clazz.getConstructor().newInstance();
		}
		
		ReflectionHelper.setValue(field, parent, element);
		return element;
	}

	protected Object createChildInstance(Tag tag, Object parent) {
		// Hook for subclasses; this class always returns null.
		return null;
	}

	/**
	 * Handler to allow external class adaption.
	 * Should under normal circumstances return <i>element</i>.
	 * 
	 * @param element created element
	 * @return element, or modified one instead
	 */
	protected Object adapt(Object element) {
		return element;
	}

	@Override
	public String toString() {
		return "NodeDefinition(" + name + ")";
	}
}
