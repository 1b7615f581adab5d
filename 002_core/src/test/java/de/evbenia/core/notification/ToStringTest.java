/*
 * Prints instead of asserting: first the DIRECT listener's toString, then each public field of
 * EventFireClass found by reflection, whose value shows its createdBy label through
 * EventType.toString.
 */
package de.evbenia.core.notification;

import java.lang.reflect.Field;

import org.junit.Test;

public class ToStringTest {

	@Test
	public void testXXX() throws IllegalArgumentException, IllegalAccessException, SecurityException {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDirectListener();
		System.out.println(listener);
		Notifier.addListener(listener);
		System.out.println("========================================================");
		for(Field field : firer.getClass().getFields()) {
			System.out.println("field: " + field);
			System.out.println("class: " + field.getDeclaringClass());
			System.out.println("name: " + field.getName());
			// Both fields are static, so field.get ignores the firer instance passed in.
			System.out.println("content: " + field.get(firer));
		}
	}
}
