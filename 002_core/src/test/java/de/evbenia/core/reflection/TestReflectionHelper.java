package de.evbenia.core.reflection;

/**
 * <p>Tests {@link ReflectionHelper}.</p>
 *
 */
public class TestReflectionHelper {

}
