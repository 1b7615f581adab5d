package de.evbenia.core.reflection;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds fields by name, including private and inherited ones, and caches them per class.
 */
public class FieldDictionary {

	private final Map<Class<?>, Map<String, Field>> cache = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	/**
	 * @param cls the class to search, then its superclasses
	 * @param name the field name
	 * @param definedIn the only class to search, or null to search cls and all its superclasses
	 * @return the field, already made accessible, or null if there is none
	 */
	public Field field(Class<?> cls, String name, Class<?> definedIn) {
		final Map<String, Field> fields = cache.computeIfAbsent(cls, c -> new ConcurrentHashMap<String, Field>());
		final String key = definedIn == null ? name : definedIn.getName() + '.' + name;
		Field field = fields.get(key);
		if (field == null) {
			for (Class<?> c = definedIn != null ? definedIn : cls; c != null && field == null; c = c.getSuperclass()) {
				for (Field candidate : c.getDeclaredFields()) {
					if (candidate.getName().equals(name)) {
						field = candidate;
						break;
					}
				}
				if (definedIn != null)
					break;
			}
			if (field == null)
				return null;
			field.setAccessible(true);
			fields.put(key, field);
		}
		return field;
	}
}
