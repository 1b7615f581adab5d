package de.evbenia.core.reflection;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds JavaBeans properties (getX or isX, optionally setX) by name and caches them per class.
 */
public class PropertyDictionary {

	private final Map<Class<?>, Map<String, BeanProperty>> cache = new ConcurrentHashMap<Class<?>, Map<String, BeanProperty>>();

	/**
	 * @param cls the bean class
	 * @param name the property name, e.g. "i" for getI/setI
	 * @return the readable property, or null if cls has none of that name
	 * @throws IntrospectionException if cls cannot be introspected
	 */
	public BeanProperty property(Class<?> cls, String name) throws IntrospectionException {
		Map<String, BeanProperty> properties = cache.get(cls);
		if (properties == null) {
			properties = new HashMap<String, BeanProperty>();
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
				if (descriptor.getReadMethod() != null) {
					properties.put(descriptor.getName(),
							new BeanProperty(descriptor.getReadMethod(), descriptor.getWriteMethod()));
				}
			}
			cache.put(cls, properties);
		}
		return properties.get(name);
	}
}
