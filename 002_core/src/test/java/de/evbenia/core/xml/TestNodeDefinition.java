/*
 * Tests NodeDefinition as a schema builder and as the entry point for reading and writing XML.
 * Private state such as attributes, subNodes, field, clazz, depth, values, def and children is
 * read by name through ReflectionHelper.getValue, so renaming those fields breaks these tests
 * without a compile error. The tests cover adding attributes and sub nodes, parsing a Reader into
 * a Tag tree with loadTag, fillFieldValue, toString and toXML output format.
 */
package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.KeyValuePair;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class TestNodeDefinition {

	// line separator expected in the generated XML
	private final static String NL = "\r\n";
	
	/**
	 * With one argument, addAttribute uses the name as the field too. Two arguments set name and
	 * field separately, and three also take the alternating value/text array.
	 */
	@Test 
	public void testAddAttribute() {
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		root.addAttribute("test");
		// This is the live list, so later additions show up through the same reference. That is
		// why sizes 2 and 3 are asserted without reading it again.
		List<AttributeDefinition> attributes = (List<AttributeDefinition>) ReflectionHelper.getValue("attributes", root);
		Assert.assertEquals("attributes should have 1 entry", 1, attributes.size());
		Assert.assertEquals("attributes name should be test", "test", attributes.get(0).name);
		Assert.assertEquals("attributes field should be also test", "test", ReflectionHelper.getValue("field", attributes.get(0)));

		root.addAttribute("test2", "test3");
		Assert.assertEquals("attributes should have 2 entries now", 2, attributes.size());
		Assert.assertEquals("attributes name should be test2", "test2", attributes.get(1).name);
		Assert.assertEquals("attributes field should be test3", "test3", ReflectionHelper.getValue("field", attributes.get(1)));

		Object[] values = new Object[] {1, "element1", 2, "element2" };
		root.addAttribute("test4", "test5", values);
		
		Assert.assertEquals("attributes should have 3 entries now", 3, attributes.size());
		Assert.assertEquals("attributes name should be test2", "test4", attributes.get(2).name);
		Assert.assertEquals("attributes field should be test3", "test5", ReflectionHelper.getValue("field", attributes.get(2)));
		
		// The array {1, "element1", 2, "element2"} becomes KeyValuePair entries in input order,
		// each with the text as key and the object as value: "element1" to 1, "element2" to 2.
		List<KeyValuePair<Object>> result = (List<KeyValuePair<Object>>)ReflectionHelper.getValue("values", attributes.get(2));
		Assert.assertEquals("attributes should have 2 values", 2, result.size());
		Assert.assertEquals("first key should be element1", "element1", result.get(0).key);
		Assert.assertEquals("first value should be 1", (Integer)1, result.get(0).value);
		Assert.assertEquals("second key should be element2", "element2", result.get(1).key);
		Assert.assertEquals("second value should be 2", (Integer)2, result.get(1).value);
	}
	
	/**
	 * root has a class but no field, while a node added by name only has neither. depth counts
	 * nesting: children of root are 1, and a node added under el is 2.
	 */
	@Test 
	public void testAddNode() {
		
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		Assert.assertEquals("root name should be root", "root", root.name);
		Assert.assertEquals("root field should be null", null, ReflectionHelper.getValue("field", root));
		Assert.assertEquals("root clazz should be ClassForTest", ClassForTest.class, ReflectionHelper.getValue("clazz", root));

		root.addNode("test");
		
		List<NodeDefinition> subNodes = (List<NodeDefinition>) ReflectionHelper.getValue("subNodes", root);
		Assert.assertEquals("subNodes should have 1 entry", 1, subNodes.size());
		Assert.assertEquals("subNodes name should be test", "test", subNodes.get(0).name);
		Assert.assertEquals("subNodes field should be null", null, ReflectionHelper.getValue("field", subNodes.get(0)));
		Assert.assertEquals("subNodes clazz should be null", null, ReflectionHelper.getValue("clazz", subNodes.get(0)));
		Assert.assertEquals("subNodes depth should be 1", 1, ReflectionHelper.getValue("depth", subNodes.get(0)));
		
		// None of name, field, clazz or depth, as checked here, is changed by the boolean
		// argument.
		root.addNode("test1", true);		
		Assert.assertEquals("subNodes should have 2 entry", 2, subNodes.size());
		Assert.assertEquals("subNodes name should be test1", "test1", subNodes.get(1).name);
		Assert.assertEquals("subNodes field should be null", null, ReflectionHelper.getValue("field", subNodes.get(1)));
		Assert.assertEquals("subNodes clazz should be null", null, ReflectionHelper.getValue("clazz", subNodes.get(1)));
		Assert.assertEquals("subNodes depth should be 1", 1, ReflectionHelper.getValue("depth", subNodes.get(1)));

		// addNode returns the new definition, so sub nodes can be added on it in turn.
		NodeDefinition el = root.addNode("test2", "el");		
		Assert.assertEquals("subNodes should have 3 entry", 3, subNodes.size());
		Assert.assertEquals("subNodes name should be test2", "test2", subNodes.get(2).name);
		Assert.assertEquals("subNodes field should be el", "el", ReflectionHelper.getValue("field", subNodes.get(2)));
		Assert.assertEquals("subNodes clazz should be null", null, ReflectionHelper.getValue("clazz", subNodes.get(2)));
		Assert.assertEquals("subNodes depth should be 1", 1, ReflectionHelper.getValue("depth", subNodes.get(2)));

		el.addNode("test3", "el");		
		// subNodes is read again for el because each definition keeps its own list.
		subNodes = (List<NodeDefinition>) ReflectionHelper.getValue("subNodes", el);
		Assert.assertEquals("subNodes should have 1 entry", 1, subNodes.size());
		Assert.assertEquals("subNodes name should be test3", "test3", subNodes.get(0).name);
		Assert.assertEquals("subNodes field should be el", "el", ReflectionHelper.getValue("field", subNodes.get(0)));
		Assert.assertEquals("subNodes clazz should be null", null, ReflectionHelper.getValue("clazz", subNodes.get(0)));
		Assert.assertEquals("subNodes depth should be 2", 2, ReflectionHelper.getValue("depth", subNodes.get(0)));
	}
	
	/**
	 * Attributes come back in document order and keep their raw string values, so int holds "2",
	 * not 2.
	 */
	@Test 
	public void testLoadTag() {
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		root.addAttribute("name");
		root.addAttribute("int", "i");
		NodeDefinition el = root.addNode("el", "el");
		el.addAttribute("name");
		el.addAttribute("bool","b");
		
		// This tag is self-closing, so loadAttributes finds "/>" and never marks it open.
		// loadSubTags then returns at once, which leaves children empty.
		Reader reader = new StringReader("<root name=\"test1\" int=\"2\"/>");
		try {
			Tag tag = root.loadTag(reader);
			Assert.assertEquals("tag should have the root nodeDefinition", root, ReflectionHelper.getValue("def", tag));

			List<Attribute> attributes = (List<Attribute>) ReflectionHelper.getValue("attributes", tag);
			Assert.assertEquals("attributes should have 2 entries", 2, attributes.size());
			Assert.assertEquals("tag should have a name=test1", "test1", attributes.get(0).value);
			Assert.assertEquals("tag should have an i=2", "2", attributes.get(1).value);
			
			List<Tag> children = (List<Tag>) ReflectionHelper.getValue("children", tag);
			Assert.assertEquals("should have 0 children", 0, children.size());
			reader.close();
		} catch (IOException e) {
			Assert.fail(e.getMessage());
		}
		
		// The double space before name still parses, because the attribute pattern searches for
		// name="value" pairs and skips whitespace.
		reader = new StringReader("<root name=\"test1\" int=\"2\"><el  name=\"test2\"/></root>");
		try {
			Tag tag = root.loadTag(reader);
			Assert.assertEquals("tag should have the root nodeDefinition", root, ReflectionHelper.getValue("def", tag));

			List<Attribute> attributes = (List<Attribute>) ReflectionHelper.getValue("attributes", tag);
			Assert.assertEquals("attributes should have 2 entries", 2, attributes.size());
			Assert.assertEquals("tag should have a name=test1", "test1", attributes.get(0).value);
			Assert.assertEquals("tag should have an i=2", "2", attributes.get(1).value);
			
			List<Tag> children = (List<Tag>) ReflectionHelper.getValue("children", tag);
			Assert.assertEquals("should have 1 child", 1, children.size());
			// getValue also takes a dotted path such as "def.name" to reach a nested field.
			Assert.assertEquals("sub tag name should be el", "el", ReflectionHelper.getValue("def.name", children.get(0)));

			attributes = (List<Attribute>) ReflectionHelper.getValue("attributes", children.get(0));
			// el defines both name and bool, but the XML carries only name, so el gets a single
			// attribute.
			Assert.assertEquals("attributes should have 1 entry", 1, attributes.size());
			Assert.assertEquals("tag should have a name=test2", "test2", attributes.get(0).value);
			reader.close();
		} catch (IOException e) {
			Assert.fail(e.getMessage());
		}
	}
	
	/**
	 * A sub node mapped to "field" writes the given text into that field of the passed object. The
	 * node name "name" is not used as the field.
	 */
	@Test 
	public void testFillFieldValue() {
		
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		NodeDefinition el = root.addNode("name", "field");
		
		ClassForTest element = new ClassForTest("", 0);
		el.fillFieldValue(element, "test1");
		Assert.assertEquals("element.field should be test1", "test1", element.field);
	}

	@Test 
	public void testToString() {
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		Assert.assertEquals("element.field should be test1", "NodeDefinition(root)", root.toString());
	}	
	
	/**
	 * Per the expected text, attributes at default are left out: root's b, never set, and el's i,
	 * which is 0. Nesting adds two spaces of indent per level. A text node is written on one line
	 * as <name>test2</name>, and el opens and closes around its child.
	 */
	@Test 
	public void testToXml() {
		ClassForTest element = new ClassForTest("test", 1);
		element.el = new ClassForTest("test2", 0);
		element.el.b = true;
		
		NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
		root.addAttribute("field");
		root.addAttribute("int", "i");
		root.addAttribute("bool", "b");
		
		NodeDefinition el = root.addNode("el", "el");
		el.addNode("name", "field");
		el.addAttribute("int", "i");
		el.addAttribute("bool", "b");
		
		String xml = root.toXML(element);
		String expected = "<root field=\"test\" int=\"1\">"+NL+
						  "  <el bool=\"true\">"+NL+
						  "    <name>test2</name>"+NL+
						  "  </el>"+NL+
						  "</root>"+NL;  
		Assert.assertEquals("element should be converted to xml", expected, xml);
	}
}
