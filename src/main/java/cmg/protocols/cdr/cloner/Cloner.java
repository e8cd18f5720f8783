/*
 * Deep-copies object graphs by reflection through a single shared instance from getCloner.
 * deepClone starts a fresh identity map per call; cloneInternal returns String, the wrapper types,
 * Class and enum constants as they are, copies HashMap, ArrayList and arrays element by element,
 * and otherwise creates a new instance with the no-argument constructor and copies each non-static
 * field, inherited ones included, recursively. Each original is registered in the identity map
 * before its contents are cloned, so an object reached twice is cloned once and cycles terminate.
 * Field lists per class are cached across calls.
 */
package cmg.protocols.cdr.cloner;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection based deep cloner.
 */
public class Cloner {

    /**
     * Types returned without copying; filled once in the constructor and only read afterwards.
     */
    private Set<Class<?>> ignoredClasses = new HashSet<Class<?>>();

    // Algorithm creates and clones lots of same class. It is more efficient
    // to cache this list and reuse in next object cloning.
    private ConcurrentHashMap<Class<?>, List<Field>> fieldsCache = new ConcurrentHashMap<Class<?>, List<Field>>();

    /**
     * The one instance, created when the class is initialized.
     */
    private static Cloner cloner = new Cloner();

    // Immutable types are shared, not cloned
    private Cloner() {
        ignoredClasses.add(String.class);
        ignoredClasses.add(Integer.class);
        ignoredClasses.add(Long.class);
        ignoredClasses.add(Boolean.class);
        ignoredClasses.add(Class.class);
        ignoredClasses.add(Byte.class);
        ignoredClasses.add(Double.class);
        ignoredClasses.add(Float.class);
        ignoredClasses.add(Short.class);
        ignoredClasses.add(Character.class);
    }

    public static Cloner getCloner() {
        return cloner;
    }

    /**
     * Any HashMap subclass comes back as a plain HashMap and any ArrayList subclass as a plain
     * ArrayList; an array comes back as an array of its own type. Null means the object is not a
     * supported collection.
     */
    protected Object cloneCollection(Object o, Map<Object, Object> clonedObjects) throws IllegalAccessException {
        // Other collection types, such as LinkedList or TreeMap, yield null here and are then
        // cloned by cloneInternal as ordinary objects, field by field.
        if (o instanceof HashMap<?, ?>) {
            return cloneHashMap(o, clonedObjects);
        } else if (o instanceof ArrayList<?>) {
            return cloneList(o, clonedObjects);
        } else if (o.getClass().isArray()) {
            return cloneArray(o, clonedObjects);
        } else {
            return null;
        }
    }

    /**
     * Reflection failures are rethrown as the unchecked CloningException.
     */
    protected <T> T newInstance(Class<T> c) {
        try {
            return c.newInstance();
        } catch (InstantiationException e) {
            throw new CloningException(e);
        } catch (IllegalAccessException e) {
            throw new CloningException(e);
        }
    }

    /**
     * Clones "deeply" the given object and its transitive object graph. Every cloned class needs an accessible
     * no-argument constructor.
     *
     * @param o
     * @return
     */
    public <T> T deepClone(final T o) {
        if (o == null) {
            return null;
        }
        // A new identity map per call, so separate deepClone calls share no clones, and objects
        // that are equal but distinct are cloned separately.
        Map<Object, Object> clonedObjects = new IdentityHashMap<Object, Object>(16);
        try {
            return cloneInternal(o, clonedObjects);
        } catch (IllegalAccessException e) {
            throw new CloningException(e);
        }
    }

    protected <T> T cloneInternal(T currentObject, Map<Object, Object> clonedObjects) throws IllegalAccessException {
        if (currentObject == null) {
            return null;
        }

        // A reference to this Cloner is not copied; the clone gets null in its place.
        if (currentObject == this) {
            return null;
        }

        // Treat object as T then!
        @SuppressWarnings("unchecked")
		Class<T> clz = (Class<T>) currentObject.getClass();
        // The match is on the exact class. Primitive fields reach here boxed, e.g. an int field
        // read as an Integer, and come back unchanged, so field.set unboxes the same value.
        if (ignoredClasses.contains(clz) || currentObject instanceof Enum<?>) {
            // There should not be cloned Strings, nor enum constants!
            return currentObject;
        }

        // Returning the earlier clone keeps shared references shared: if two fields point at one
        // list, both cloned fields point at one cloned list.
        if (clonedObjects.containsKey(currentObject)) {
            @SuppressWarnings("unchecked")
            T alreadyCloned = (T) clonedObjects.get(currentObject);
            return alreadyCloned;
        }

        // Handles HashMaps, ArrayLists and arrays, other collections are NOT supported
        Object clonedCollection = cloneCollection(currentObject, clonedObjects);
        if (clonedCollection != null) {
            clonedObjects.put(currentObject, clonedCollection);
            @SuppressWarnings("unchecked")
            T retVal = (T) clonedCollection;
            return retVal;
        }

        T newInstance = newInstance(clz);

        // registered before the fields are cloned so that cycles resolve
        if (clonedObjects != null) {
            clonedObjects.put(currentObject, newInstance);
        }

        // Fields of the class itself come first, then those of each superclass up to Object.
        List<Field> fields = allFields(clz);
        for (Field field : fields) {

            if (Modifier.isStatic(field.getModifiers())) {
                // static are not cloned
                continue;
            }

            Object fieldObject = field.get(currentObject);

            Object fieldObjectClone = fieldObject;
            if (clonedObjects != null) {
                // Each field value goes through the same map, so nested objects follow the same
                // rules.
                fieldObjectClone = cloneInternal(fieldObject, clonedObjects);
            }

            // The field was made accessible in allFields, which is why private fields can be set
            // here.
            field.set(newInstance, fieldObjectClone);
        }

        return newInstance;
    }

    private void addAll(List<Field> fieldList, Field[] fields) {
        for (Field field : fields) {
            field.setAccessible(true);
            fieldList.add(field);
        }
    }

    private List<Field> allFields(Class<?> clazz) {
        // Two threads may build the list for one class at once; putIfAbsent keeps the first stored
        // list, and each thread uses the list it built, which holds the same fields.
        List<Field> fieldList = fieldsCache.get(clazz);

        if (fieldList == null) {
            fieldList = new LinkedList<Field>();
            Field[] fields = clazz.getDeclaredFields();
            addAll(fieldList, fields);

            Class<?> sc = clazz;
            // Walks up the superclasses until Object, whose fields are not copied.
            while ((sc = sc.getSuperclass()) != Object.class && sc != null) {
                addAll(fieldList, sc.getDeclaredFields());
            }

            fieldsCache.putIfAbsent(clazz, fieldList);
        }

        return fieldList;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object cloneList(Object object, Map<Object, Object> clonedObjects) throws IllegalAccessException {
        List list = (List) object;
        List clonedList = new ArrayList();
        // Registered before the elements are cloned, so an element that refers back to this list
        // gets the clone.
        clonedObjects.put(object, clonedList);
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            clonedList.add(cloneInternal(element, clonedObjects));
        }
        return clonedList;
    }

    private Object cloneArray(Object array, Map<Object, Object> clonedObjects) throws IllegalAccessException {
        int length = Array.getLength(array);
        // The array keeps its component type, so an int[] clones to an int[]; each element is
        // boxed by Array.get and passed through cloneInternal.
        Object clonedArray = Array.newInstance(array.getClass().getComponentType(), length);
        clonedObjects.put(array, clonedArray);
        for (int i = 0; i < length; i++) {
            Array.set(clonedArray, i, cloneInternal(Array.get(array, i), clonedObjects));
        }
        return clonedArray;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object cloneHashMap(Object object, Map<Object, Object> clonedObjects) throws IllegalAccessException {
        HashMap map = (HashMap) object;
        HashMap clonedMap = new HashMap();
        clonedObjects.put(object, clonedMap);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values are both cloned, and entries are hashed into the new map by their
            // cloned keys.
            clonedMap.put(cloneInternal(entry.getKey(), clonedObjects), cloneInternal(entry.getValue(), clonedObjects));
        }
        return clonedMap;
    }
}
