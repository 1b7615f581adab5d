/*
 * Tests AttributeDefinition in both directions. toXML renders a field of a ClassForTest object as
 * a name="value" fragment that starts with a space. loadAttribute turns an XML name/value pair
 * into an Attribute, whose fillFieldValue then writes into the object. The definition's own
 * fillFieldValue writes raw text directly. Each test changes one shared object step by step, so
 * later assertions depend on earlier field changes.
 */
package de.evbenia.core.xml;

import junit.framework.Assert;

import org.junit.Test;

public class TestAttributeDefinition {
	
	/**
	 * An empty result means the attribute is left out. That happens when the field does not exist
	 * or still holds its default, as field1, b, i and el do here before they are set.
	 */
	@Test 
	public void testToXML() {
		ClassForTest test = new ClassForTest("test1", 0);

		AttributeDefinition tdef = new AttributeDefinition("tdef", "field");
		String xml = tdef.toXML(test);		
		Assert.assertEquals("text should be the xml representation", " tdef=\"test1\"" , xml);

		
		tdef = new AttributeDefinition("tdef", "field1");
		xml = tdef.toXML(test);		
		Assert.assertEquals("text should be empty because field1 does not exist", "" , xml);

		tdef = new AttributeDefinition("tdef", "b");
		xml = tdef.toXML(test);		
		Assert.assertEquals("text should be empty because b has the default value", "" , xml);


		tdef = new AttributeDefinition("tdef", "i");
		xml = tdef.toXML(test);		
		Assert.assertEquals("text should be empty because i has the default value", "" , xml);

		tdef = new AttributeDefinition("tdef", "el");
		xml = tdef.toXML(test);
		Assert.assertEquals("text should be empty because i has the default value", "" , xml);

		// After i changes from 0 to 5, a new definition on i renders " tdef=\"5\"". The default
		// check looks at the object's current value.
		test.setI(5);
		tdef = new AttributeDefinition("tdef", "i");
		xml = tdef.toXML(test);		
		Assert.assertEquals("text should be the xml representation", " tdef=\"5\"", xml);

		test.b = true;
		tdef = new AttributeDefinition("tdef", "b");
		xml = tdef.toXML(test);		
		Assert.assertEquals("text should be the xml representation", " tdef=\"true\"", xml);
		
		ClassForTest el1 = new ClassForTest("el1", 0);
		ClassForTest el2 = new ClassForTest("el2", 0);
		// The array alternates object and XML text, so el1 pairs with "element1" and el2 with
		// "element2".
		AttributeDefinition vdef = new AttributeDefinition("vdef", "el",
				new Object[] { el1, "element1", el2, "element2" });
		
		// el is still unset, so nothing is written even though a mapping is defined.
		xml = vdef.toXML(test);		
		Assert.assertEquals("text should be empty because i has the default value", "", xml);
		
		// With el set to el2, toXML writes el2's paired text "element2", not anything taken from
		// el2's own fields.
		test.el = el2;
		xml = vdef.toXML(test);		
		Assert.assertEquals("text should be the mapped xml representation", " vdef=\"element2\"", xml);
	}
	
	/**
	 * Each Attribute keeps the raw XML text, which isValue checks, and converts it only when
	 * fillFieldValue writes it into the target.
	 */
	@Test 
	public void testLoadAttribute() {
		AttributeDefinition tdef = new AttributeDefinition("tdef", "field");
		AttributeDefinition idef = new AttributeDefinition("idef", "i");
		AttributeDefinition bdef = new AttributeDefinition("bdef", "b");
		
		ClassForTest test = new ClassForTest("test1", 0);
		Attribute att = tdef.loadAttribute("tdef", "test");
		Assert.assertTrue("text should be set in attribute", att.isValue("test"));
		att.fillFieldValue(test);
		Assert.assertEquals("text should be set in element", "test", test.field);

		// A null value is kept as "", and filling then sets field to "" rather than null. The
		// definition-level test below differs on this.
		att = tdef.loadAttribute("tdef", null);
		Assert.assertTrue("text should be set in attribute", att.isValue(""));
		att.fillFieldValue(test);
		Assert.assertEquals("text should be set in element", "", test.field);
		
		att = idef.loadAttribute("idef", "2");
		Assert.assertTrue("integer should be set in attribute", att.isValue("2"));
		att.fillFieldValue(test);
		Assert.assertEquals("text should be set in element", 2, test.getI());

		// "True", with a capital letter, still yields boolean true.
		att = bdef.loadAttribute("bdef", "True");
		Assert.assertTrue("boolean should be set in attribute", att.isValue("True"));
		att.fillFieldValue(test);
		Assert.assertEquals("text should be set in element", true, test.b);
		
		ClassForTest el1 = new ClassForTest("el1", 0);
		ClassForTest el2 = new ClassForTest("el2", 0);
		AttributeDefinition vdef = new AttributeDefinition("vdef", "el",
				new Object[] { el1, "element1", el2, "element2" });

		att = vdef.loadAttribute("vdef", "element2");
		Assert.assertTrue("xml rep should be set in attribute", att.isValue("element2"));
		att.fillFieldValue(test);
		Assert.assertEquals("element 2 should be set as it maps to the text", el2, test.el);
		
		// Mapping also works for an int field: 1 and 2 are boxed in the array, and "element2"
		// resolves back to 2.
		int i1 = 1;
		int i2 = 2;
		vdef = new AttributeDefinition("idef", "i", new Object[] { i1, "element1", i2, "element2" });

		att = vdef.loadAttribute("idef", "element2");
		Assert.assertTrue("xml rep should be set in attribute", att.isValue("element2"));
		att.fillFieldValue(test);
		Assert.assertEquals("element 2 should be set as it maps to the text", i2, test.getI());

	}
	
	/**
	 * Writes text straight into the object without an Attribute in between. The message says i is
	 * reached through its getter/setter.
	 */
	@Test 
	public void testFillFieldValue() {
		AttributeDefinition tdef = new AttributeDefinition("tdef", "field");
		AttributeDefinition idef = new AttributeDefinition("idef", "i");
		AttributeDefinition bdef = new AttributeDefinition("bdef", "b");
		
		ClassForTest test = new ClassForTest("test1", 0);
		
		tdef.fillFieldValue(test, "test");
		Assert.assertEquals("text should be set in element", "test", test.field);

		// Here null reaches the field unchanged, unlike Attribute loading, which turns null into
		// "".
		tdef.fillFieldValue(test, null);
		Assert.assertEquals("text should be set in element", null, test.field);
		
		idef.fillFieldValue(test, "2");
		Assert.assertEquals("integer should be set in element with getter/setter", 2, test.getI() );

		bdef.fillFieldValue(test, "True");
		Assert.assertEquals("boolean should be set in element", true, test.b );
		
		

	}
	
}
