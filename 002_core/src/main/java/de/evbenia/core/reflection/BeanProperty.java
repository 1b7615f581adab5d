package de.evbenia.core.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * A JavaBeans property: its getter and, if it is writable, its setter.
 */
public class BeanProperty {

	private final Method getter;
	private final Method setter;

	BeanProperty(Method getter, Method setter) {
		this.getter = getter;
		this.setter = setter;
	}

	/**
	 * @param object the bean
	 * @return the value returned by the getter
	 * @throws IllegalAccessException if the getter is not accessible
	 * @throws InvocationTargetException if the getter throws
	 */
	public Object get(Object object) throws IllegalAccessException, InvocationTargetException {
		return getter.invoke(object);
	}

	/**
	 * @param object the bean
	 * @param value the value passed to the setter
	 * @throws UnsupportedOperationException if the property has no setter
	 * @throws IllegalAccessException if the setter is not accessible
	 * @throws InvocationTargetException if the setter throws
	 */
	public void set(Object object, Object value) throws IllegalAccessException, InvocationTargetException {
		if (setter == null)
			throw new UnsupportedOperationException("read-only property " + getter.getName());
		setter.invoke(object, value);
	}

	/**
	 * @return the generic type, e.g. List&lt;Foo&gt; rather than List, so callers can read the
	 *         element type
	 */
	public Type getType() {
		return getter.getGenericReturnType();
	}
}
