/*
 * Tests that a NodeDefinition tree maps XML text onto ClassForTest objects through Tag. Most cases
 * build a definition, parse a string with loadTag, then either call evaluate and check the
 * resulting fields or query the parsed tree with getContent, getAttribute, getChild and
 * getChildren. Several tests reuse one definition across cases, so nodes and attributes added for
 * one case stay in force for every later case in that method.
 */
package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Each test builds its own NodeDefinition tree, so tests share no state apart from the NL
 * constant.
 */
public class TestTag {

  /**
   * CR LF line breaks, so the text between tags in testGetContent holds carriage returns as well
   * as line feeds.
   */
  private static final String NL = "\r\n";

  /**
   * Cases run in order on one growing definition. A failure ends the method, because Assert.fail
   * throws.
   */
  @Test
  public void testEvaluate() {
    // Standard
    NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
    // The two-argument form maps an XML attribute name to a differently named field. The test
    // reads i through getI() rather than the field.
    root.addAttribute("name", "field");
    root.addAttribute("int", "i");
    // The one-argument form uses the same name for the attribute and the field, so l="100" is
    // expected to land in element.l.
    root.addAttribute("l");

    // addNode returns the child definition, so el is configured separately. The test expects the
    // evaluated child to be stored in element.el.
    NodeDefinition el = root.addNode("el", "el");
    el.addAttribute("field");
    el.addAttribute("bool", "b");

    // First case: a self-closing root with attributes only, so el stays unused.
    Reader reader = new StringReader("<root name=\"test1\" int=\"2\" l=\"100\"/>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "test1", element.field);
      Assert.assertEquals("int ", 2, element.getI());
      Assert.assertEquals("l ", 100, element.l);
    } catch (Exception e) {
      // Any parse or evaluation exception becomes a test failure carrying its message.
      Assert.fail(e.getMessage());
    }

    // Sub tag
    reader = new StringReader("<root name=\"test1\" int=\"2\"><el field=\"test2\" bool=\"true\"/></root>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "test1", element.field);
      Assert.assertEquals("int ", 2, element.getI());
      Assert.assertNotNull("element.el should not be null", element.el);
      Assert.assertEquals("field ", "test2", element.el.field);
      Assert.assertEquals("bool ", true, element.el.b);
      // No nested el appears in the input, and none is defined yet, so this level must stay null.
      Assert.assertNull("element.el.el should be null", element.el.el);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }

    // Sub tag -> 2 nested levels
    NodeDefinition el1 = el.addNode("el", "el");
    // The test expects content test1 to be stored as e1, the entry before it in the array.
    NodeDefinition fld = el1.addNode("field", "field", new String[] { "e1", "test1", "e2", "test2" });
    reader = new StringReader("<root><el><el><field>test1</field></el></el></root>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "e1", element.el.el.field);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }

    // Sub tag with Content
    fld.addAttribute("bool", "b");
    reader = new StringReader("<root><el><el><field bool=\"true\">test1</field></el></el></root>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "e1", element.el.el.field);
      Assert.assertEquals("bool ", true, element.el.el.b);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }

    // Sub sub tag with Content
    el1.addNode("int", "i");
    reader = new StringReader("<root><el><el><int>2</int></el></el></root>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", 2, element.el.el.getI());
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }
    
    // Tag only with Content (bool)
    root = new NodeDefinition("root", ClassForTest.class, "b");
    reader = new StringReader("<root>true</root>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("bool ", true, element.b);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }
    
  }

  /**
   * Checks conversion for each primitive field type at large positive values, negative values and
   * zero.
   */
  @Test
  public void testEvaluatePrimitives() {
    // Standard
    NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
    root.addAttribute("name", "field");
    // Each one-argument mapping targets a field with a different primitive type: int, short, long,
    // float, double and byte.
    root.addAttribute("i");
    root.addAttribute("s");
    root.addAttribute("l");
    root.addAttribute("f");
    root.addAttribute("d");
    root.addAttribute("by");
    
    // The values for i, s and l are one below Integer.MAX_VALUE, Short.MAX_VALUE and
    // Long.MAX_VALUE. The value for by fits in a byte.
    Reader reader = new StringReader("<root name=\"test1\" i=\"2147483646\"" +
    		" s=\"32766\" l=\"9223372036854775806\" f=\"3.4028235E5\" d=\"1.7976931348623157E50\" by=\"109\"/>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "test1", element.field);
      Assert.assertEquals("int ", 2147483646, element.getI());
      Assert.assertEquals("s ", 32766, element.s);
      Assert.assertEquals("l ", 9223372036854775806l, element.l);
      Assert.assertEquals("f ", 3.4028235E5f, element.f);
      Assert.assertEquals("d ", 1.7976931348623156E50, element.d);
      Assert.assertEquals("by ", 109, element.by);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }
    
    // Standard, negative
    reader = new StringReader("<root name=\"testNegative\" i=\"-2147483646\"" +
        " s=\"-32766\" l=\"-9223372036854775806\" f=\"-3.4028235E5\" d=\"-1.7976931348623157E50\" by=\"-109\"/>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "testNegative", element.field);
      Assert.assertEquals("int ", -2147483646, element.getI());
      Assert.assertEquals("s ", -32766, element.s);
      Assert.assertEquals("l ", -9223372036854775806l, element.l);
      Assert.assertEquals("f ", -3.4028235E5f, element.f);
      Assert.assertEquals("d ", -1.7976931348623156E50, element.d);
      Assert.assertEquals("by ", -109, element.by);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }
    
    // Standard, 0
    reader = new StringReader("<root name=\"testNull\" i=\"0\"" +
        " s=\"0\" l=\"0\" f=\"0\" d=\"0\" by=\"0\"/>");
    try {
      Tag tag = root.loadTag(reader);
      // Evaluate Tag
      ClassForTest element = (ClassForTest) tag.evaluate();
      // Test values
      Assert.assertEquals("field ", "testNull", element.field);
      Assert.assertEquals("int ", 0, element.getI());
      Assert.assertEquals("s ", 0, element.s);
      Assert.assertEquals("l ", 0, element.l);
      Assert.assertEquals("f ", 0f, element.f);
      Assert.assertEquals("d ", 0d, element.d);
      Assert.assertEquals("by ", 0, element.by);
    } catch (Exception e) {
      Assert.fail(e.getMessage());
    }
  }
  
  /**
   * Checks path queries on a parsed tree. The root has no class and every node maps to "children",
   * so nothing is evaluated here.
   */
  @Test
  public void testGetContent() {
    // setup
    NodeDefinition multistatus = new NodeDefinition("multistatus", (Class<?>) null);
    // Response, href, propstat, prop and the three property nodes are defined so that the whole
    // sample is kept in the tree.
    NodeDefinition response = multistatus.addNode("response", "children");
    response.addNode("href", "children");
    NodeDefinition propstat = response.addNode("propstat", "children");
    NodeDefinition prop = propstat.addNode("prop", "children");
    prop.addNode("creationdate", "children");
    prop.addNode("getlastmodified", "children");
    prop.addNode("getcontentlength", "children");
    
    Reader reader = new StringReader("<multistatus>" + NL +
      "  <response>" + NL +
      "    <href>fileeeeeeeeeeeeee</href>" + NL +
      "    <propstat>" + NL +
      "      <prop>" + NL +
      "        <creationdate></creationdate>" + NL +
      "        <getlastmodified></getlastmodified>" + NL +
      "        <getcontentlength>2134</getcontentlength>" + NL +
      "      </prop>" + NL +
      "    </propstat>" + NL +
      "  </response>" + NL +
      "  <response>" + NL +
      "    <href>filee</href>" + NL +
      "    <propstat>" + NL +
      "      <prop>" + NL +
      "        <creationdate></creationdate>" + NL +
      "        <getlastmodified></getlastmodified>" + NL +
      "        <getcontentlength>123</getcontentlength>" + NL +
      "      </prop>" + NL +
      "    </propstat>" + NL +
      "  </response>" + NL +
      "  <response>" + NL +
      "    <href>fileeeeeeeeeeeeee</href>" + NL +
      "    <propstat>" + NL +
      "      <prop>" + NL +
      "        <creationdate></creationdate>" + NL +
      "        <getlastmodified></getlastmodified>" + NL +
      "        <getcontentlength>59867</getcontentlength>" + NL +
      "      </prop>" + NL +
      "    </propstat>" + NL +
      "  </response>" + NL +
      "</multistatus>" + NL);
    
    try {
      Tag xml = multistatus.loadTag(reader);
      // The bracket condition filters responses by their href content. The first and third
      // responses (href fileeeeeeeeeeeeee) must pass, and the second (href filee) must not.
      List<String> content = xml.getContent("multistatus/response[href<\"fileeeeeeeeeeeeee\"]/propstat/prop/getcontentlength");
      // Two matches are expected, in document order: 2134, then 59867.
      Assert.assertEquals("size of content ", 2, content.size());
      Assert.assertEquals("content length ", "2134", content.get(0));
      Assert.assertEquals("content length ", "59867", content.get(1));
    } catch (IOException e) {
      Assert.fail(e.getMessage());
    }
  }
  
  /**
   * Calls loadAttributes directly on a Tag built from the definition, without loadTag.
   */
  @Test
  public void testLoadAttributes_GetAttribute() {
    // setup
    NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
    root.addAttribute("name", "field");
    // test
    Tag tag = new Tag(root);
    // Index 5 is the length of "<root", so parsing starts at the space before the first attribute.
    // The int attribute is not defined here, and only name is checked.
    tag.loadAttributes("<root name=\"test1\" int=\"2\"/>", 5);
    // verify
    Assert.assertEquals("attribute value should be test1", "test1", tag.getAttribute("name").value);
  }
  
  /**
   * Calls loadSubTags directly, with a reader positioned after the root's opening tag.
   */
  @Test
  public void testLoadSubTags_GetChild_GetChildren() {
    // setup
    NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
    NodeDefinition el = root.addNode("el", "el");
    el.addAttribute("name");
    // test
    Tag tag = new Tag(root);
    // The text starts at the first child and ends with the root's closing tag, as it would after
    // loadTag had consumed "<root>".
    Reader reader = new StringReader("<el name=\"test1\"/><el name=\"test2\"/></root>");
    try {
      // set open to true
      ReflectionHelper.setValue("open", tag, true);
      tag.loadSubTags(reader);
      List<Tag> children = tag.getChildren("el");
      Assert.assertEquals("tag children size ", 2, children.size());
      Assert.assertEquals("1st subtag attr name ", "test1", children.get(0).getAttribute("name").value);
      Assert.assertEquals("2nd subtag attr name ", "test2", children.get(1).getAttribute("name").value);
      // verify first found tag of el
      Tag child = tag.getChild("el");
      Assert.assertEquals("subtag attr name ", "test1", child.getAttribute("name").value);
    } catch (IOException e) {
      Assert.fail(e.getMessage());
    }
    
  }

  /**
   * Regression case for detecting the closing tag. The name "item" is chosen so that "</subitem>"
   * ends with it.
   */
  @Test
  public void testLoadSubTagsAfterUnknownChildWithSameNameEnding() throws IOException {
    NodeDefinition root = new NodeDefinition("item", ClassForTest.class);
    NodeDefinition el = root.addNode("el", "el");
    el.addAttribute("name");
    // The unknown child is dropped; its closing tag ends with the parent's name but does not
    // close the parent, so the following el is still loaded.
    Reader reader = new StringReader("<item><subitem>x</subitem><el name=\"test1\"/></item>");
    Tag tag = root.loadTag(reader);
    // A count of 0 would mean loading stopped at "</subitem>" and never reached el.
    Assert.assertEquals("tag children size ", 1, tag.getChildren("el").size());
    Assert.assertEquals("subtag attr name ", "test1", tag.getChild("el").getAttribute("name").value);
  }

}
