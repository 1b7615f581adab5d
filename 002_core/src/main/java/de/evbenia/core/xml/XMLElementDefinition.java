package de.evbenia.core.xml;

import de.evbenia.core.reflection.ReflectionHelper;
import de.evbenia.core.utils.KeyValuePair;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public class XMLElementDefinition {

    public static final String TRUE = "true";

    protected List<KeyValuePair<Object>> values;
    protected String field;
    public Object defaultValue;

    /**
     * A type that is no Class, such as a parameterized List, is none. Each check asks whether
     * type accepts the given class, so supertypes such as Object or Number also count.
     */
    public static boolean isPrimitiveType(Type type) {
        return type.equals(String.class) || type instanceof Class && (((Class<?>) type).isAssignableFrom(boolean.class)
                || ((Class<?>) type).isAssignableFrom(Boolean.class)
                || ((Class<?>) type).isAssignableFrom(int.class)
                || ((Class<?>) type).isAssignableFrom(Integer.class)
                || ((Class<?>) type).isAssignableFrom(short.class)
                || ((Class<?>) type).isAssignableFrom(Short.class)
                || ((Class<?>) type).isAssignableFrom(long.class)
                || ((Class<?>) type).isAssignableFrom(Long.class)
                || ((Class<?>) type).isAssignableFrom(float.class)
                || ((Class<?>) type).isAssignableFrom(Float.class)
                || ((Class<?>) type).isAssignableFrom(double.class)
                || ((Class<?>) type).isAssignableFrom(Double.class)
                || ((Class<?>) type).isAssignableFrom(byte.class)
                || ((Class<?>) type).isAssignableFrom(Byte.class));
    }

    /**
     * The mapped value replaces the raw one before any conversion; a field whose type is not a
     * plain Class, such as a generic type, is left unchanged.
     */
    public void fillFieldValue(Object element, Object value) {
        value = mapValue(value);
        Type type = ReflectionHelper.getReturnType(field, element);
        if (type == null || !(type instanceof Class)) {
            return;
        }
        String text = value instanceof String ? (String) value : null;
        // A null value takes defaultValue as it is, without conversion; only String values go
        // through adaptText, so a mapping to a non-String is stored directly.
        if (value == null && defaultValue != null) {
            value = defaultValue;
        } else if (text != null) {
            value = adaptText(type, text);
        }
        ReflectionHelper.setValue(field, element, value);
    }

    public static Object adaptText(Type type, String text) {
        Object value;
        // a "true" text becomes true; for a boolean target any other text becomes false, otherwise
        // it falls through to the remaining types
        if ((((Class<?>) type).isAssignableFrom(boolean.class) || ((Class<?>) type).isAssignableFrom(Boolean.class))
                && TRUE.equals(text.toLowerCase())) {
            value = true;
        } else if (type == boolean.class || type == Boolean.class) {
            value = false;
        } else if ("char".equals(type.toString())) {
            try {
                value = text.charAt(0);
            } catch (Exception e) {
                // A failure stores a zero of the target type, except for a type wider than int
                // (see below); an empty text gives 0 here.
                value = (char) 0;
            }
        } else if (((Class<?>) type).isAssignableFrom(int.class) || ((Class<?>) type).isAssignableFrom(Integer.class)) {
            try {
                // parseInt does not trim, so " 5" gives 0, while the float and double parsers
                // ignore surrounding whitespace.
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // an int target takes 0; a wider one such as Object keeps the text, and Number
                // takes it as a double
                value = type == int.class || type == Integer.class ? 0
                        : ((Class<?>) type).isInstance(text) ? text : adaptText(double.class, text);
            }
        } else if (((Class<?>) type).isAssignableFrom(short.class) || ((Class<?>) type).isAssignableFrom(Short.class)) {
            try {
                value = Short.parseShort(text);
            } catch (NumberFormatException e) {
                // Overflow also lands here, e.g. "70000" for a short yields 0.
                value = (short) 0;
            }
        } else if (((Class<?>) type).isAssignableFrom(long.class) || ((Class<?>) type).isAssignableFrom(Long.class)) {
            try {
                value = Long.parseLong(text);
            } catch (NumberFormatException e) {
                value = 0L;
            }
        } else if (((Class<?>) type).isAssignableFrom(float.class) || ((Class<?>) type).isAssignableFrom(Float.class)) {
            try {
                value = Float.parseFloat(text);
            } catch (NumberFormatException e) {
                value = 0f;
            }
        } else if (((Class<?>) type).isAssignableFrom(double.class) || ((Class<?>) type).isAssignableFrom(Double.class)) {
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                value = 0d;
            }
        } else if (((Class<?>) type).isAssignableFrom(byte.class) || ((Class<?>) type).isAssignableFrom(Byte.class)) {
            try {
                value = Byte.parseByte(text);
            } catch (NumberFormatException e) {
                value = (byte) 0;
            }
        } else {
            value = text;
        }
        return value;
    }

    /**
     * The first pair whose key equals the value wins; unmatched values pass through unchanged.
     */
    protected Object mapValue(Object key) {
        if (values != null) {
            for (KeyValuePair<Object> pair : values) {
                if (pair.key.equals(key)) {
                    return pair.value;
                }
            }
        }
        return key;
    }
}
