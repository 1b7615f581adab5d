/*
 * Tests loading and marshalling through small anonymous XMLMemento subclasses over ClassForTest.
 * Loading is checked both in the objects built and in the Tag tree kept in rootTag; marshalling is
 * checked against exact text, indented two spaces per level with CRLF line ends. The cases cover
 * dotted node paths, which add one tag per segment, lists as repeated tags, maps as attributes,
 * and maps of maps as repeated tags with a key attribute. The last tests round-trip objects
 * through saveState, marshal and stream loading.
 */
package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.ListSortedMap;
import de.evbenia.core.utils.SortedMapOfLists;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * <code>Testcase for {@link XMLMemento}</code>.
 */
public class TestXMLMemento {

    /**
     * Line end used in every expected text, the same CRLF that ends XML_HEADER.
     */
    private static final String NL = "\r\n";

    @Test
    public void testLoadAndInstantiate() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // The dotted path puts getcontentlength two tags below root, inside propstat and
                // prop, and maps its text to field i.
                root.addNode("propstat.prop.getcontentlength", "i");
                root.addNode("propstat.prop.creationdate", "b");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        Reader reader = new StringReader("<root><propstat><prop><getcontentlength>1324</getcontentlength>"
                + "<creationdate>TRUE</creationdate></prop></propstat></root>");
        // The Reader overload is used here, so no encoding is read from a declaration.
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(reader);
        Tag tag = memento.rootTag;
        // Each children step goes one tag level down: root, then propstat, then prop, whose first
        // and second children are the two leaf tags.
        Assert.assertEquals("tag.text ", "1324", ReflectionHelper.getValue("children.children.children[0].text", tag));
        Assert.assertEquals("tag.text ", "TRUE", ReflectionHelper.getValue("children.children.children[1].text", tag));
        Assert.assertEquals("int ", 1324L, element.getI());
        // The text "TRUE" in capitals must still load as true.
        Assert.assertEquals("bool ", true, element.b);
        reader.close();
    }

    @Test
    public void testLoadAndInstantiateWithEncoding() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                root.addAttribute("attrib", "field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        // Only ASCII appears in the text, so getBytes() gives the same bytes under any
        // ASCII-compatible default charset; the characters come from the numeric references.
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><root attrib=\"&apos;&#xE4;&#xF6;&#xFC;&#xDF;"
                + "&#xA7;&#xBD;&#xB2;&#x20AC;&#x221A;&#x2211;\"/>";
        ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
        // A ByteArrayInputStream is used without copying, and the ISO-8859-1 name in the
        // declaration is picked up before the rest is read.
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(is);
        // Each character reference in the attribute must come back as its character in field.
        Assert.assertEquals("'äöüß§½²€√∑", element.field);
        is.close();
    }

    @Test
    public void testMarshal() {
        ClassForTest element = new ClassForTest("test", 1);
        element.b = true;
        element.l = 100L;
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                root.addNode("propstat.prop.getcontentlength", "l");
                root.addNode("propstat.prop.creationdate", "b");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        String xml = memento.marshal(element);
        // No otherHeader is given, so the root tag follows XML_HEADER directly; field i is not
        // mapped and must not appear.
        String expected = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <propstat>" + NL
                + "    <prop>" + NL
                + "      <getcontentlength>100</getcontentlength>" + NL
                + "      <creationdate>true</creationdate>" + NL
                + "    </prop>" + NL
                + "  </propstat>" + NL
                + "</root>" + NL;
        Assert.assertEquals("element should be converted to xml ", expected, xml);
    }

    @Test
    public void testLoadToList() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // Every member tag adds one element to the list field members, in document order.
                NodeDefinition mem = root.addNode("member", "members");
                mem.addAttribute("field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        Reader reader = new StringReader("<root><member field=\"test1\"/><member field=\"test2\"/>"
                + "<member field=\"test3\"/></root>");
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(reader);
        Tag tag = memento.rootTag;
        // Following children.attributes.value across the three member tags gives one value per
        // tag, in document order.
        Assert.assertTrue("attributes values ",
                Arrays.equals(new Object[] { "test1", "test2", "test3" },
                        ((List) ReflectionHelper.getValue("children.attributes.value", tag)).toArray()));

        Assert.assertEquals("size ", 3L, element.getMembers().size());
        Assert.assertEquals("field0 ", "test1", element.getMembers().get(0).field);
        Assert.assertEquals("field1 ", "test2", element.getMembers().get(1).field);
        Assert.assertEquals("field2 ", "test3", element.getMembers().get(2).field);
        reader.close();
    }

    @Test
    public void testMarshalFromList() {
        ClassForTest element = new ClassForTest("test", 1);
        element.addMember(new ClassForTest("test1", 0));
        element.addMember(new ClassForTest("test2", 0));
        element.addMember(new ClassForTest("test3", 0));
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                NodeDefinition mem = root.addNode("member", "members");
                mem.addAttribute("field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        String xml = memento.marshal(element);
        String expected = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <member field=\"test1\"/>" + NL
                + "  <member field=\"test2\"/>" + NL
                + "  <member field=\"test3\"/>" + NL
                + "</root>" + NL;
        Assert.assertEquals("element should be converted to xml ", expected, xml);
    }

    @Test
    public void testLoadSubClassToList() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                NodeDefinition mem = root.addNode("subClass.member", "members");
                mem.addAttribute("field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        Reader reader = new StringReader("<root>" + NL
                + "  <subClass>" + NL
                + "    <member field=\"test1\"/>" + NL
                + "    <member field=\"test2\"/>" + NL
                + "    <member field=\"test3\"/>" + NL
                + "  </subClass>" + NL
                + "</root>");
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(reader);
        Tag tag = memento.rootTag;
        // The wrapper subClass is a tag level of its own, so the path passes through it to reach
        // the same values as without the wrapper.
        Assert.assertTrue(
                Arrays.equals(new Object[] { "test1", "test2", "test3" },
                        ((List) ReflectionHelper.getValue("children.children.attributes.value", tag)).toArray()));

        Assert.assertEquals(3L, element.getMembers().size());
        Assert.assertEquals("test1", element.getMembers().get(0).field);
        Assert.assertEquals("test2", element.getMembers().get(1).field);
        Assert.assertEquals("test3", element.getMembers().get(2).field);
        reader.close();
    }

    @Test
    public void testMarshalSubClassFromList() {
        ClassForTest element = new ClassForTest("test", 1);
        element.addMember(new ClassForTest("test0", 0));
        // A member whose field is null must be written with no field attribute at all, as the bare
        // member tag in the expected text shows.
        element.addMember(new ClassForTest(null, 1));
        element.addMember(new ClassForTest("test2", 3));
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                NodeDefinition mem = root.addNode("subClass.member", "members");
                mem.addAttribute("field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        String xml = memento.marshal(element);
        String expected = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <subClass>" + NL
                + "    <member field=\"test0\"/>" + NL
                + "    <member/>" + NL
                + "    <member field=\"test2\"/>" + NL
                + "  </subClass>" + NL
                + "</root>" + NL;
        Assert.assertEquals("element should be converted to xml ", expected, xml);
    }

    @Test
    public void testLoadToMap() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // Tag mapp maps to field map, so each attribute of the tag becomes one map entry.
                root.addNode("mapp", "map");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        // The declaration at the start goes to the Reader overload as plain text and must not
        // hinder loading.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<root>" + NL
                + "  <mapp key0=\"value0\" key1=\"value1\"/>" + NL
                + "</root>" + NL;
        Reader reader = new StringReader(xml);
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(reader);
        Assert.assertEquals(2, element.map.size());
        // keyList keeps the order of the attributes in the text: key0, then key1.
        String key = element.map.keyList().get(0);
        Assert.assertEquals("key0", key);
        Assert.assertEquals("value0", element.map.get(key));
        key = element.map.keyList().get(1);
        Assert.assertEquals("key1", key);
        Assert.assertEquals("value1", element.map.get(key));
        reader.close();
    }

    @Test
    public void testMarshalFromMap() {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                root.addNode("mapp", "map");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        ClassForTest element = new ClassForTest();
        element.map.put("key0", "value0");
        element.map.put("key1", "value1");
        String expected = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <mapp key0=\"value0\" key1=\"value1\"/>" + NL
                + "</root>" + NL;
        String xml = memento.marshal(element);
        Assert.assertEquals(expected, xml);
    }

    @Test
    public void testLoadToMapOfMap() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                NodeDefinition outer = root.addNode("chapter", "mapOfMap");
                // The name attribute supplies each outer key; the remaining attributes of the same
                // tag fill the inner map.
                outer.addAttribute("name");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };

        String xml = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <chapter name=\"chapter0\" key0=\"value00\" key1=\"value01\"/>" + NL
                + "  <chapter name=\"chapter1\" key0=\"value10\" key1=\"value11\"/>" + NL
                + "</root>" + NL;
        Reader reader = new StringReader(xml);
        ClassForTest element = (ClassForTest) memento.loadAndInstantiate(reader);
        // Two chapter tags give two outer entries, each inner map holding two entries.
        Assert.assertEquals(2, element.mapOfMap.size());
        String outerKey = element.mapOfMap.keyList().get(0);
        Assert.assertEquals("chapter0", outerKey);
        ListSortedMap<String, String> inner = element.mapOfMap.get(outerKey);
        Assert.assertEquals(2, inner.size());
        String key = inner.keyList().get(0);
        Assert.assertEquals("key0", key);
        Assert.assertEquals("value00", inner.get(key));
        key = inner.keyList().get(1);
        Assert.assertEquals("key1", key);
        Assert.assertEquals("value01", inner.get(key));

        outerKey = element.mapOfMap.keyList().get(1);
        Assert.assertEquals("chapter1", outerKey);
        inner = element.mapOfMap.get(outerKey);
        Assert.assertEquals(2, inner.size());
        key = inner.keyList().get(0);
        Assert.assertEquals("key0", key);
        Assert.assertEquals("value10", inner.get(key));
        key = inner.keyList().get(1);
        Assert.assertEquals("key1", key);
        Assert.assertEquals("value11", inner.get(key));
        reader.close();
    }

    @Test
    public void testMarshalFromMapOfMap() {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                NodeDefinition outer = root.addNode("chapter", "mapOfMap");
                outer.addAttribute("name");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        ClassForTest element = new ClassForTest();
        ListSortedMap<String, String> inner = new ListSortedMap<>();
        inner.put("key0", "value00");
        // The keys key-1 here and key 1 below must be written as key1, as the expected text shows.
        inner.put("key-1", "value01");
        element.mapOfMap.put("chapter0", inner);
        inner = new ListSortedMap<>();
        inner.put("key0", "value10");
        inner.put("key 1", "value11");
        element.mapOfMap.put("chapter1", inner);
        inner = new ListSortedMap<>();
        // An empty inner map must produce no chapter tag at all, so chapter2 is absent from the
        // expected text.
        element.mapOfMap.put("chapter2", inner);
        String expected = XMLMemento.XML_HEADER
                + "<root>" + NL
                + "  <chapter name=\"chapter0\" key0=\"value00\" key1=\"value01\"/>" + NL
                + "  <chapter name=\"chapter1\" key0=\"value10\" key1=\"value11\"/>" + NL
                + "</root>" + NL;
        String xml = memento.marshal(element);
        Assert.assertEquals(expected, xml);
    }

    @Test
    public void testList() {
        ClassForTest base = new ClassForTest();
        // The second type argument of mapOfMap, the value type, must itself be parameterized with
        // a Map as raw type.
        Type[] types = ReflectionHelper.getParameterizedTypes("mapOfMap", base);
        Assert.assertTrue(types[1] instanceof ParameterizedType);
        Type type = ((ParameterizedType) types[1]).getRawType();
        Assert.assertTrue(Map.class.isAssignableFrom((Class) type));
        // SortedMapOfLists must count as a Map.
        Object element = new SortedMapOfLists<>();
        Assert.assertTrue(element instanceof Map);
    }

    /**
     * An object graph saved to a stream loads back equal, text with markup characters and
     * non-ASCII letters included.
     */
    @Test
    public void testSaveAndLoadBack() throws IOException {
        XMLMemento memento = createMemento();
        // The text holds <, &, quotes and non-ASCII letters, which must be escaped on save and
        // come back unchanged.
        ClassForTest element = new ClassForTest("<a & \"b\" + 50% \u00e4\u20ac>", 7);
        element.b = true;
        element.el = new ClassForTest("nested", 0);
        element.addMember(new ClassForTest("first", 0));
        element.addMember(new ClassForTest("second", 0));

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // saveState closes out, but ByteArrayOutputStream still hands out its bytes after closing.
        memento.saveState(element, out);
        // A ByteArrayInputStream is passed, so the bytes are not copied before the encoding is
        // read.
        ClassForTest loaded = (ClassForTest) memento.loadAndInstantiate(new ByteArrayInputStream(out.toByteArray()));

        Assert.assertEquals(element.field, loaded.field);
        // Attribute int maps to field i, so 7 must survive the round trip.
        Assert.assertEquals(7, loaded.getI());
        Assert.assertTrue(loaded.b);
        // The nested el object is rebuilt from its own tag with its own field attribute.
        Assert.assertEquals("nested", loaded.el.field);
        Assert.assertEquals(2, loaded.getMembers().size());
        Assert.assertEquals("second", loaded.getMembers().get(1).field);
    }

    /**
     * Values of a type wider than int, those of a map of objects and a number, load back as they
     * were saved.
     */
    @Test
    public void testSaveAndLoadBackWiderTypes() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // Attribute number is stored straight on root, while the entries of objectMap
                // become attributes of a values tag.
                root.addAttribute("number");
                root.addNode("values", "objectMap");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        ClassForTest element = new ClassForTest();
        element.number = 2.5;
        element.objectMap.put("name", "Anna");
        element.objectMap.put("count", 12);

        // The round trip stays in memory: marshal gives a String, which is read back through a
        // StringReader.
        ClassForTest loaded = (ClassForTest) memento.loadAndInstantiate(new StringReader(memento.marshal(element)));

        // The text "2.5" must come back as the number 2.5, not as its text.
        Assert.assertEquals(2.5, loaded.number);
        Assert.assertEquals("Anna", loaded.objectMap.get("name"));
        // The count must load as the Integer 12, while the name stays a String.
        Assert.assertEquals(12, loaded.objectMap.get("count"));
    }

    /**
     * A map whose values are lists, with the list class given on the node of the entries'
     * children, loads each entry with a list, and the rest of the document.
     */
    @Test
    public void testLoadMapWithListValues() throws IOException {
        XMLMemento memento = new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // Attribute field precedes the map entry in the text and must still be set after
                // the map is loaded.
                root.addAttribute("field");
                NodeDefinition entry = root.addNode("entry", "listMap");
                entry.addAttribute("key");
                // valueClass on the item node gives the class of each map value, here ArrayList.
                entry.addNode("item").valueClass = ArrayList.class;
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
        ClassForTest loaded = (ClassForTest) memento.loadAndInstantiate(new StringReader(
                "<root field=\"a\"><entry key=\"k\"><item>x</item></entry></root>"));

        Assert.assertEquals("a", loaded.field);
        // Entry k gets an ArrayList as its value.
        Assert.assertTrue(loaded.listMap.get("k") instanceof ArrayList);
    }

    /**
     * A stream whose available() counts only part of the content, here the first half, still
     * loads whole.
     */
    @Test
    public void testLoadFromStreamAvailableInParts() throws IOException {
        XMLMemento memento = createMemento();
        ClassForTest element = new ClassForTest("root", 0);
        element.addMember(new ClassForTest("first", 0));
        element.addMember(new ClassForTest("second", 0));
        byte[] bytes = memento.marshal(element).getBytes("UTF-8");
        // Splits the bytes in two parts, e.g. 101 bytes give parts of 50 and 51.
        int half = bytes.length / 2;

        // A SequenceInputStream is not a ByteArrayInputStream, so it is copied until read returns
        // -1, which takes in both parts, not only the first.
        ClassForTest loaded = (ClassForTest) memento.loadAndInstantiate(new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, half), new ByteArrayInputStream(bytes, half, bytes.length - half)));

        Assert.assertEquals("root", loaded.field);
        Assert.assertEquals(2, loaded.getMembers().size());
        // The second member, which lies in the later part of the bytes, must still load.
        Assert.assertEquals("second", loaded.getMembers().get(1).field);
    }

    /** A memento of ClassForTest with its field, int, flag, el and members. */
    private static XMLMemento createMemento() {
        return new XMLMemento() {
            @Override
            protected NodeDefinition init() {
                NodeDefinition root = new NodeDefinition("root", ClassForTest.class);
                // field becomes an attribute under its own name, while the attribute int maps to
                // field i.
                root.addAttribute("field");
                root.addAttribute("int", "i");
                // Tag flag holds the boolean b as text; tag el holds a nested object with its own
                // field attribute; each member tag adds one element to members.
                root.addNode("flag", "b");
                root.addNode("el", "el").addAttribute("field");
                root.addNode("member", "members").addAttribute("field");
                return root;
            }

            @Override
            protected void afterLoad(Tag rootTag, Object root) {
            }
        };
    }
}
