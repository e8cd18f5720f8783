package cmg.stdapp.diameter.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements a Map with a default value
 * 
 * @param <K>
 *            the type of keys
 * @param <V>
 *            the type of values
 */
class HashMapWithDefaultValue<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 878841635661347128L;
	
	/**
	 * Default value
	 */
	private V m_defaultValue;

	/**
	 * Constructs an empty <tt>HashMap</tt> with the default initial capacity
	 * (16) and the default load factor (0.75) and default values.
	 */
	public HashMapWithDefaultValue() {
		// A null literal cannot be an int, so this calls the V constructor. With a null default,
		// get() behaves like HashMap.get.
		this(null);
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and the default load factor (0.75) and default values.
	 * 
	 * @param initialCapacity
	 *            the initial capacity.
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative.
	 */
	public HashMapWithDefaultValue(int initialCapacity) {
		// Resolves to the (V, int) constructor with no default value.
		this(null, initialCapacity);
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and load factor and default values.
	 * 
	 * @param initialCapacity
	 *            the initial capacity
	 * @param loadFactor
	 *            the load factor
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative or the load factor is
	 *             nonpositive.
	 */
	public HashMapWithDefaultValue(int initialCapacity, float loadFactor) {
		this(null, initialCapacity, loadFactor);
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the default initial capacity
	 * (16) and the default load factor (0.75) and default value.
	 * 
	 * @param defaultValue
	 *            the default value to be returned if no value is found when
	 *            calling get()
	 */
	public HashMapWithDefaultValue(V defaultValue) {
		m_defaultValue = defaultValue;
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and the default load factor (0.75) and default value.
	 * 
	 * @param defaultValue
	 *            the default value to be returned if no value is found when
	 *            calling get()
	 * @param initialCapacity
	 *            the initial capacity.
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative.
	 */
	public HashMapWithDefaultValue(V defaultValue, int initialCapacity) {
		super(initialCapacity);
		m_defaultValue = defaultValue;
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and load factor and default values.
	 * 
	 * @param defaultValue
	 *            the default value to be returned if no value is found when
	 *            calling get()
	 * @param initialCapacity
	 *            the initial capacity
	 * @param loadFactor
	 *            the load factor
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative or the load factor is
	 *             nonpositive.
	 */
	public HashMapWithDefaultValue(V defaultValue, int initialCapacity,
			float loadFactor) {
		super(initialCapacity, loadFactor);
		m_defaultValue = defaultValue;
	}

	/**
	 * Constructs a new <tt>HashMap</tt> with the same mappings as the specified
	 * <tt>Map</tt>. The <tt>HashMap</tt> is created with default load factor
	 * (0.75) and an initial capacity sufficient to hold the mappings in the
	 * specified <tt>Map</tt> and with default value.
	 * 
	 * @param defaultValue
	 *            the default value to be returned if no value is found
	 * @param m
	 *            the map whose mappings are to be placed in this map.
	 * @throws NullPointerException
	 *             if the specified map is null.
	 */
	public HashMapWithDefaultValue(V defaultValue, Map<K, V> m) {
		super(m);
		m_defaultValue = defaultValue;
	}

	/**
	 * Returns the value to which the specified key is mapped, or the default
	 * value if this map contains no mapping for the key or maps it to null.
	 * 
	 * @param key
	 *            key whose associated value is to be returned, or the default
	 *            value if contains no mapping for the key.
	 */
	public V get(Object key) {
		V value = super.get(key);
		// A key explicitly mapped to null also yields the default.
		if (value == null) {
			return m_defaultValue;
		}
		return value;
	}

	/**
	 * Return the default value of this map.
	 * 
	 * @return the default value.
	 */
	public V getDefaultValue() {
		return m_defaultValue;
	}

	/**
	 * Set the default value of this map.
	 * 
	 * @param defaultValue
	 *            the new default value to be returned if no value is found for
	 *            certain key in the map
	 * @return previous default value of this map.
	 */
	public V setDefaultValue(V defaultValue) {
		// The previous default is returned so callers can detect a second assignment, as
		// buildNodeMap does for <AVP_Any>.
		V oldDefaultValue = m_defaultValue;
		m_defaultValue = defaultValue;
		return oldDefaultValue;
	}

}
