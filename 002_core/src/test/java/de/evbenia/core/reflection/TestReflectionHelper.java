package de.evbenia.core.reflection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * <p>Tests {@link ReflectionHelper}.</p>
 * Reading and writing nested members by a dotted path, and their types.
 */
public class TestReflectionHelper {

	public static class Address {
		public String city;
	}

	/**
	 * address is reached through its bean property, the others through their fields.
	 */
	public static class Person {
		public int age;
		private Address address;
		public List<Address> addresses = new ArrayList<Address>();
		public List<String> names = new ArrayList<String>();
		public Map<String, Integer> scores;

		public Address getAddress() {
			return address;
		}

		public void setAddress(Address address) {
			this.address = address;
		}
	}

	private static Address address(String city) {
		Address address = new Address();
		address.city = city;
		return address;
	}

	/**
	 * Setting a nested path creates the missing object on the way, and the same path reads
	 * the value back; text for an int field is parsed.
	 */
	@Test
	public void testSetAndGetByPath() {
		Person person = new Person();
		assertTrue(ReflectionHelper.setValue("address.city", person, "Berlin"));
		assertEquals("Berlin", person.getAddress().city);
		assertEquals("Berlin", ReflectionHelper.getValue("address.city", person));
		assertNull(ReflectionHelper.getValue("missing.city", person));

		assertTrue(ReflectionHelper.setValue("age", person, "42"));
		assertEquals(42, person.age);
	}

	/**
	 * An index picks one list element, a path through a list collects the values of all
	 * elements, and setting an index beyond the end pads the list.
	 */
	@Test
	public void testListPaths() {
		Person person = new Person();
		person.addresses.add(address("Bonn"));
		person.addresses.add(address("Essen"));
		assertEquals("Essen", ReflectionHelper.getValue("addresses[1].city", person));
		assertEquals(Arrays.asList("Bonn", "Essen"), ReflectionHelper.getValue("addresses.city", person));

		assertTrue(ReflectionHelper.setValue("names[2]", person, "third"));
		assertEquals(Arrays.asList(null, null, "third"), person.names);
	}

	/**
	 * The type of a path is the element type of a list, the value type of a map, and the
	 * declared type of a nested member, also when asked on the class alone.
	 */
	@Test
	public void testTypes() {
		assertEquals(Address.class, ReflectionHelper.getReturnType("addresses", new Person()));
		assertEquals(String.class, ReflectionHelper.getReturnType("address.city", Person.class));
		assertEquals(Integer.class, ReflectionHelper.getReturnType("scores", Person.class));
		assertArrayEquals(new Type[] { String.class, Integer.class },
				ReflectionHelper.getParameterizedTypes("scores", Person.class));
		assertTrue(ReflectionHelper.hasAccessor("addresses[0]", Person.class));
		assertTrue(ReflectionHelper.hasAccessor("address", Person.class));
		assertFalse(ReflectionHelper.hasAccessor("missing", Person.class));
	}
}
