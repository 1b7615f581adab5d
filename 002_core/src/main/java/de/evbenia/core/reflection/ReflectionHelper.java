package de.evbenia.core.reflection;

import de.evbenia.core.logging.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Supports reflective operations with a simple dotted path into a
 * nested object structure. Makes use of {@link FieldDictionary} and
 * {@link PropertyDictionary} to cache results of the Java reflection
 * API for faster processing.</p>
 *
 */
public class ReflectionHelper {

    /**
     * Cached storage for class information related to fields.
     */
    protected FieldDictionary fieldDictionary;

    /**
     * Cached storage for class information related to properties.
     */
    protected PropertyDictionary propertyDictionary;

    /**
     * Singleton instance of the reflection helper.
     */
    private static ReflectionHelper singleton = new ReflectionHelper();

    /**
     * Instantiates all required helpers that serve as caches.
     */
    private ReflectionHelper() {
        // Built once at class load. All static calls share these caches.
        fieldDictionary = new FieldDictionary();
        propertyDictionary = new PropertyDictionary();
    }

    /**
     * Returns true if a method or field or index accessor
     * exists without taking into account an argument type.
     */
    public static boolean hasAccessor(String name, Object object) {
        return hasAccessor(name, object, null);
    }

    /**
     * Returns true if a method
     * or field or index accessor exists taking into account a specific
     * value as argument.
     */
    public static boolean hasAccessor(String name, Object object, Object value) {
        // A null object gives false. A Class argument is inspected directly, without an instance.
        Class<?> clazz = getClass(object);
        if (clazz == null) {
            return false;
        }
        // For "a[3]" only field a is checked. The index itself is not validated. True when a is an
        // array or a List.
        int bracketStart = name.indexOf('[');
        if (bracketStart >= 0) {
            Field f = singleton.getField(name.substring(0, bracketStart), clazz);
            if (f == null) {
                return false;
            }
            // if it's an array, we claim to have the index accessor
            if (f.getType().isArray()) {
                return true;
            }
            // Lists are the only Collection type that allows indexed
            // access
            return List.class.isAssignableFrom(f.getType());
        }
        else if (singleton.getMethod(name, clazz, value) == null
                && singleton.getProperty(name, clazz) == null
                && singleton.getField(name, clazz) == null) {
            // None of method, property or field matched. A non-null value needs a one-argument
            // method whose parameter is exactly the value's runtime class.
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns class from object or directly the class if a class is
     * provided.
     */
    @SuppressWarnings("unchecked")
    private static Class<?> getClass(Object object) {
        // A Class is taken as the type itself, so static types can be inspected without an
        // instance.
        return object != null ? ((object instanceof Class) ? (Class<?>) object : (Class<?>) object.getClass()) : null;
    }

    /**
     * Returns type of an object referenced by a (nested) name
     * (e.g. a.b.c). This method will invoke
     * {@link #getDotPartitionedReturnType} to retrieve the type at
     * each level and descend the object structure accordingly.
     *
     * @param name the field name
     * @param object the object to be introspected
     * @return the field type
     */
    public static Type getReturnType(String name, Object object) {
        // shortcut for null
        if (name == null) {
            return null;
        }

        // retrieve type from object
        int pos1 = 0, pos2;
        // One segment per pass. For "a.b.c": "a", then "b", then "c", where pos2 is -1 and ends
        // the loop. pos1 stays 0 because the consumed prefix is cut off name.
        Object o = object;
        do {
            String singleName;
            if ((pos2 = name.indexOf('.')) >= 0) {
                singleName = name.substring(pos1, pos2);
                name = name.substring(pos2 + 1);
            }
            else {
                singleName = name;
            }
            // the next level might actually be a collection or array, so the
            // partition method can handle this
            o = getDotPartitionedReturnType(singleName, o);
            if (o == null) {
                return null;
            }
            object = o;
        }
        while (pos2 >= 0);
        return (Type) o;
    }

    /**
     * Tries to first extract a method's return type, then a property
     * type and finally the field type for a field with the name. For a
     * {@link java.lang.reflect.ParameterizedType} of a map or collection
     * the value or element type is returned, for an array class the
     * component type.
     *
     * @param name
     *            name of the field to retrieve
     * @param object
     *            the object containing the field
     * @return the field or null if it didn't exist
     */
    private static Object getDotPartitionedReturnType(String name, Object object) {
        // extract type from object
        Class<?> clazz = getClass(object);
        if (clazz == null) {
            return null;
        }
        Type result = null;
        // Method first, then property, then field. A no-argument method named exactly like the
        // segment wins over a field of the same name.
        Method method = singleton.getMethod(name, clazz, null);
        if (method != null) {
            result = method.getGenericReturnType();
        }
        else {
            BeanProperty prop = singleton.getProperty(name, clazz);
            if (prop != null) {
                result = prop.getType();
            }
            else {
                Field field = singleton.getField(name, clazz);
                if (field != null) {
                    result = field.getGenericType();
                }
            }
        }

        // check if we have a parameterized type based on generics,
        // e.g., HashMap<K, V> or arrays
        if (result instanceof ParameterizedType) {
            Type[] typeParams = ((ParameterizedType) result).getActualTypeArguments();
            result = ((ParameterizedType) result).getRawType();
            // Map<String, Integer> gives Integer and List<Foo> gives Foo. Other parameterized
            // types give their raw class.
            if (Map.class.isAssignableFrom((Class<?>) result)) { // K,V: HashMap, TreeMap, Hashtable
                return typeParams[1];
            }
            if (Collection.class.isAssignableFrom((Class<?>) result)) {
                return typeParams[0];
            }
            return result;
        }
        // if we don't have a parameterized type, this might still be a
        // class definition for an array type
        if (result instanceof Class<?> && ((Class<?>) result).isArray()) {
            // Foo[] gives Foo, so a path can continue into array elements.
            return ((Class<?>) result).getComponentType();
        }
        return result;
    }

    /**
     * Returns the actual type arguments of an object referenced by a
     * named field. This method will try to retrieve the field via method,
     * property and field (in this order).
     *
     * @param name the field name
     * @param object the object to be introspected
     * @return the type arguments, null if the type is not parameterized
     */
    public static Type[] getParameterizedTypes(String name, Object object) {
        // Map<String, Integer> gives [String, Integer]. Returns null for a non-generic type or
        // when no member matches.
        Class<?> clazz = getClass(object);
        if (clazz == null) {
            return null;
        }
        Type result = null;
        Method method = singleton.getMethod(name, clazz, null);
        if (method != null) {
            result = method.getGenericReturnType();
        }
        else {
            BeanProperty prop = singleton.getProperty(name, clazz);
            if (prop != null) {
                result = prop.getType();
            }
            else {
                Field field = singleton.getField(name, clazz);
                if (field != null) {
                    result = field.getGenericType();
                }
            }
        }

        if (result instanceof ParameterizedType) {
            return ((ParameterizedType) result).getActualTypeArguments();
        }

        return null;
    }

    /**
     * Looks up the generic parameterized java type of a given property.
     * Returns null if no value can be found for the field.
     *
     * @param name name of field to retrieve
     * @param object object to search in
     * @return parameterized type
     */
    public static Type getListElementType(String name, Object object) {
        // No property lookup here. Returns the member's full generic type, e.g. List<Foo> itself.
        Class<?> clazz = getClass(object);
        if (clazz == null) {
            return null;
        }
        Method method = singleton.getMethod(name, clazz, null);
        if (method != null) {
            return method.getGenericReturnType();
        }
        Field field = singleton.getField(name, clazz);
        if (field != null) {
            return field.getGenericType();
        }

        return null;
    }

    /**
     * Retrieves an object value from a (nested) name as a composite
     * of element.property1.property2 etc. The signature for this requires
     * an object to start from since the first name should be a method
     * or a field and not a class (static access).
     *
     * @param name the field name
     * @param object the object to be introspected
     * @return the field value
     */
    public static Object getValue(String name, Object object) {

        // recognize the "this" expression
        if ("this".equals(name)) {
            // The root is returned unchanged, even when null.
            return object;
        }

        // retrieve value from object
        int pos1 = 0, pos2;
        // name must be non-null past this point. Segments are cut off the front exactly as in
        // getReturnType.
        Object o = object;
        do {
            String singleName;
            if ((pos2 = name.indexOf('.')) >= 0) {
                singleName = name.substring(pos1, pos2);
                name = name.substring(pos2 + 1);
            }
            else {
                singleName = name;
            }
            // the next level might actually be a collection or array, so the
            // partition method can handle this
            o = getDotPartitionedValue(singleName, object);
            // A missing member and a null value both end the walk with null.
            if (o == null) {
                return null;
            }
            object = o;
        }
        while (pos2 >= 0);
        return o;
    }

    /**
     * Looks up a java field by an input path, e.g.,
     * parent.child.property1.property2 etc. The returned result might
     * either be a single object or a list of objects.
     *
     * @param name name of field to retrieve
     * @param object object to search in
     * @return objects found by the name
     */
    private static Object getDotPartitionedValue(String name, Object object) {


        // analyze the field name, check if an index must be treated
        int pos1 = name.indexOf('[');
        String index = null;
        String singleName = name;
        // "items[2]" gives name "items" and index "2". A leading '[' or a missing ']' leaves the
        // segment unindexed.
        if (pos1 > 0) {
            int pos2 = name.indexOf(']');
            if (pos2 > pos1) {
                index = name.substring(pos1 + 1, pos2);
                singleName = name.substring(0, pos1);
            }
        }

        // now evaluate the field for an object or list of objects
        if (object instanceof Collection) {
            // The segment is applied to each element. Nulls are dropped and collection results are
            // flattened. One result is unwrapped; none gives an empty list, not null.
            List<Object> results = new ArrayList<Object>();
            for (Iterator<?> it = ((Collection<?>) object).iterator(); it.hasNext();) {
                Object o = getIndexedValue(it.next(), singleName, index);
                if (o != null) {
                    if (o instanceof Collection<?>) {
                        results.addAll((Collection<?>) o);
                    }
                    else {
                        results.add(o);
                    }
                }
            }
            if (results.size() == 1) {
                return results.get(0);
            }
            return results;
        }
        // or simply return a single object
        else {
            return getIndexedValue(object, singleName, index);
        }
    }

    /**
     * Looks up an indexed value, e.g., if a list or map is
     * supported.
     * TODO: Currently supports only one-dimensional indexes.
     *
     * @param object the object to be looked up
     * @param singleName the name of the field/method
     * @param index the index, a name, arrayIndex index, etc.
     * @return the resolved object
     */
    private static Object getIndexedValue(Object object, String singleName, String index) {
        Object result = getSingleValue(singleName, object);
        if (index != null) {
            // The index text is used as the key, so "m[1]" looks up the String "1".
            if (result instanceof Map) {
                return ((Map<?, ?>) result).get(index);
            }
            if (result != null && result.getClass().isArray()) {
                int iIndex = new Integer(index);
                try {
                    return Array.get(result, iIndex);
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                    return null;
                }
            }
            if (result instanceof List) {
                // Parsed as a decimal int. Non-numeric text throws NumberFormatException to the
                // caller. Any out-of-range index yields null.
                int iIndex = new Integer(index);
                Object element = null;

                // tolerate index out of bounds, e.g. for empty lists
                try {
                    element = ((List<?>) result).get(iIndex);
                }
                catch (IndexOutOfBoundsException ex) {
                    // ignore
                }

                return element;
            }
        }
        return result;
    }

    /**
     * Looks up a single object by name and potential index. Does
     * not take into account the root object.
     *
     * @param name the object name
     * @param object the root object
     * @return the single object
     */
    private static Object getSingleValue(String name, Object object) {
        // Method, then property, then field. A null from one source, whether missing or a real
        // null value, moves on to the next.
        Object result = object;
        // retrieve value by method
        result = singleton.getValueByMethod(name, object);
        // if no success, try property and field access
        if (result == null) {
            result = singleton.getValueByProperty(name, object);
        }
        if (result == null) {
            result = singleton.getValueByField(name, object);
        }
        return result;
    }

    /**
     * Sets an object value from a (nested) name as a composite
     * of element.property1.property2 etc. The signature for this requires
     * an object to start from since the first name should be a method
     * or a field and not a class (static access) only.
     *
     * @param name the field name
     * @param object the object to be introspected
     * @return true if successful, false otherwise
     */
    public static boolean setValue(String name, Object object, Object value) {
        // Intermediate segments are only read or created. Just the last one is written.
        if (object == null)
            return false;

        int pos1 = 0, pos2;
        Object o = object;
        do {
            // must be either a field or method
            if ((pos2 = name.indexOf('.')) < 0) {
                return setDotPartitionedValue(name, o, value);
            }

            String singleName = name.substring(pos1, pos2);
            name = name.substring(pos2 + 1);
            // A missing intermediate is built from its declared type's public no-argument
            // constructor and stored before descending. A null or non-Class type fails inside the
            // try and returns false.
            Object intermediate = getSingleValue(singleName, o);

            // now the next level down might not have been yet created
            if (intermediate == null) {
                // retrieve the type via reflection and create it
                Type type = getReturnType(singleName, o);
                try {
                    intermediate = ((Class<?>) type).getConstructor().newInstance();
                    // now register this new object
                    setDotPartitionedValue(singleName, o, intermediate);
                }
                catch (Exception ex) {
                    return false;
                }
            }
            o = intermediate;
        }
        while (true);
    }

    /**
     * Sets the value of a single named member, trying method, property
     * and field (in this order).
     *
     * @param name name of member to set
     * @param object object to set the value on
     * @param value value to set
     * @return boolean indicates if successfully set
     */
    private static boolean setDotPartitionedValue(String name, Object object, Object value) {
        // Method, then property, then field. The first that succeeds wins.
        if (singleton.setValueByMethod(name, object, value)) {
            return true;
        }
        else if (singleton.setValueByProperty(name, object, value)) {
            return true;
        }
        else if (singleton.setValueByField(name, object, value)) {
            return true;
        }
        return false;
    }

    /**
     * Invokes a method using reflection. This method is convenience method
     * to help with invoking a method defined on a generic interface with
     * a generic parameter and return type.
     *
     * @param methodName name of method to invoke
     * @param object the object to have the method invoked
     * @param pClass the class of the parameter
     * @param pValue the value of the parameter
     * @return true of method was found and invoked, false otherwise
     */
    public static boolean invokeMethod(String methodName, Object object, Class<?> pClass, Object pValue) {
        // Wraps the single parameter in one-element arrays.
        return invokeMethod(methodName, object, new Class<?>[]{ pClass }, new Object[]{ pValue });
    }

    /**
     * Invokes a method using reflection. This method is a general
     * version for invoking methods with any number of input parameters.
     *
     * @param methodName name of method to invoke
     * @param object the object to have the method invoked
     * @param pClasses the classes of the parameters
     * @param pValues the values of the parameters
     * @return true of method was found and invoked, false otherwise
     */
    public static boolean invokeMethod(String methodName, Object object, Class<?>[] pClasses, Object[] pValues) {

        Method m = null;
        try {
            // Public methods only, inherited ones included. Parameter classes must match the
            // declared types exactly.
            m = object.getClass().getMethod(methodName, pClasses);
        }
        catch (Exception ex) {
            // dont report anything
            return false;
        }
        try {
            // Any failure gives false, including an exception thrown by the invoked method.
            m.invoke(object, pValues);
        }
        catch (Exception ex) {
            // dont report anything here
            return false;
        }

        return true;
    }

    /**
     * Obtains value for field object by accessing the appropriate method.
     *
     * @param methodName name of method to invoke
     * @param object the object to be queried for
     * @return object value, null if no value could be found
     */
    private Object getValueByMethod(String methodName, Object object) {
        try {
            // Absent and null-returning or void methods look alike: both give null.
            return getMethod(methodName, object.getClass(), null).invoke(object, (Object[]) null);
        }
        catch (Exception e) {
            // nothing to do
        }
        return null;
    }

    /**
     * Sets value for field object by accessing the appropriate method.
     *
     * @param methodName name of method to invoke
     * @param object object to set the value for
     * @param value value to set
     * @return boolean flag to indicate success
     */
    private boolean setValueByMethod(String methodName, Object object, Object value) {
        try {
            getMethod(methodName, object.getClass(), value).invoke(object, value);
            return true;
        }
        catch (Exception e) {
            // nothing to do
        }
        return false;
    }

    /**
     * Obtains value for property object by accessing the appropriate method.
     *
     * @param propertyName name of property to invoke
     * @param object the object to be queried for
     * @return property value
     */
    private Object getValueByProperty(String propertyName, Object object) {
        try {
            // A missing property or a failing read gives null.
            return getProperty(propertyName, object.getClass()).get(object);
        }
        catch (Exception e) {
            // nothing to do
        }
        return null;
    }

    /**
     * Sets value for property object by accessing the appropriate method.
     *
     * @param propertyName name of property to invoke
     * @param object object to set the value for
     * @param value value to set
     * @return boolean flag to indicate success
     */
    private boolean setValueByProperty(String propertyName, Object object, Object value) {
        try {
            BeanProperty property = getProperty(propertyName, object.getClass());
            property.set(object, value);
            return true;
        }
        catch (Exception e) {
            // nothing to do
        }
        return false;
    }

    /**
     * Obtains value for field object by accessing the appropriate field.
     *
     * @param name name of field to invoke
     * @param object the object to be queried for
     * @return field value
     */
    private Object getValueByField(String name, Object object) {
        Field f = null;
        try {
            int bracketStart = name.indexOf('[');
            if (bracketStart >= 0) {
                // For "a[2]" field a is read and element 2 is taken from an Object[] or List.
                // Errors are logged and give null.
                int pos = new Integer(name.substring(bracketStart + 1, name.indexOf(']')));
                Object list = getValueByField(name.substring(0, bracketStart), object);
                if (list instanceof Object[]) {
                    return ((Object[]) list)[pos];
                }
                else if (list instanceof List<?>) {
                    return ((List<?>) list).get(pos);
                }
            }
            f = getField(name, object.getClass());
            return f != null ? f.get(object) : null;
        }
        catch (Exception e) {
            Logger.logInternalError(this, "Problem getting value for field " + name + " on element " + object, e);
        }
        return null;
    }

    /**
     * Sets value for field object by accessing the appropriate field.
     *
     * @param name name of field to invoke
     * @param object object to set the value for
     * @param value value to set
     * @return boolean flag to indicate success
     */
    private boolean setValueByField(String name, Object object, Object value) {
        Field f = null;
        try {
            int bracketStart = name.indexOf('[');
            if (bracketStart >= 0) {
                // A List is padded by adaptList before set. An array is not grown, and an
                // out-of-range index lands in the fallback below.
                int pos = new Integer(name.substring(bracketStart + 1, name.indexOf(']')));
                Object list = getValueByField(name.substring(0, bracketStart), object);
                if (list instanceof Object[]) {
                    ((Object[]) list)[pos] = value;
                }
                else if (list instanceof List<?>) {
                    adaptList((List<?>) list, pos);
                    @SuppressWarnings("unchecked")
                    List<Object> lp = (List<Object>) list;
                    lp.set(pos, value);
                }
                else {
                    return false;
                }
            }
            else {
                f = getField(name, object.getClass());
                // A missing field gives null here, which throws and moves to the fallback.
                f.set(object, value);
            }
            return true;
        }
        catch (Exception e) {
            // ignore, the method might allow a collection
            // now notice we need to take a detour here and inspect the
            // result field, which might be a List that we could add the value
            // to directly
            Object list = getValueByField(name, object);
            // Fallback 1: the current value of a List field gets value appended.
            if (list instanceof List) {
                try {
                    ((List<Object>) list).add(value);
                    return true;
                }
                catch (Exception ee) {
                    // ignore
                }
            }
            else if (list instanceof Integer && f != null) {
                // Fallback 2: when the current value is an Integer, value is parsed, so "42" can
                // be stored in an int field.
                try {
                    f.set(object, Integer.parseInt(value.toString()));
                    return true;
                }
                catch (Exception ee) {
                    return false;
                }
            }
        }
        return false;
    }

    private void adaptList(List<?> list, int index) {
        // Pads with nulls until index is valid. Size 2 and index 4 add three nulls, giving size 5.
        // A fixed-size list throws, which the caller catches.
        int actSize = list.size();
        if (index + 1 <= actSize) {
            return;
        }
        else {
            for (int i = actSize; i <= index; i++) {
                list.add(null);
            }
        }
    }

    private Method getMethod(String name, Class<?> clazz, Object value) {
        try {
            // A null value means a no-argument lookup, used for getters.
            if (value == null) {
                return clazz.getMethod(name, (Class<?>[]) null);
            }
            else {
                // The exact runtime class is used, so a setter declared with int does not match an
                // Integer value.
                return clazz.getMethod(name, new Class<?>[]{ value.getClass() });
            }
        }
        catch (Exception ex) {
            // dont report anything
            return null;
        }
    }

    private BeanProperty getProperty(String name, Class<?> clazz) {
        try {
            // Any lookup failure is turned into null, meaning not found.
            return singleton.propertyDictionary.property(clazz, name);
        }
        catch (Exception ex) {
            // dont report anything
            return null;
        }
    }

    private Field getField(String name, Class<?> clazz) {
        try {
            return singleton.fieldDictionary.field(clazz, name, null);
        }
        catch (Exception ex) {
            // don't report anything
            return null;
        }
    }

}
