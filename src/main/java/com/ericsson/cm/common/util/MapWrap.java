package com.ericsson.cm.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map that many threads share: every call is synchronized on the wrapper, and keySet, values
 * and entrySet return copies, so that a caller can walk them while others change the map.
 */
public class MapWrap<K, V> implements Map<K, V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, V> myMap;

	public MapWrap(Map<K, V> aMap) {
		myMap = aMap;
	}

	public synchronized int size() {
		return myMap.size();
	}

	public synchronized boolean isEmpty() {
		return myMap.isEmpty();
	}

	public synchronized boolean containsKey(Object aKey) {
		return myMap.containsKey(aKey);
	}

	public synchronized boolean containsValue(Object aValue) {
		return myMap.containsValue(aValue);
	}

	public synchronized V get(Object aKey) {
		return myMap.get(aKey);
	}

	public synchronized V put(K aKey, V aValue) {
		return myMap.put(aKey, aValue);
	}

	public synchronized V remove(Object aKey) {
		return myMap.remove(aKey);
	}

	public synchronized void putAll(Map<? extends K, ? extends V> aMap) {
		myMap.putAll(aMap);
	}

	public synchronized void clear() {
		myMap.clear();
	}

	public synchronized Set<K> keySet() {
		return new LinkedHashSet<K>(myMap.keySet());
	}

	public synchronized Collection<V> values() {
		return new ArrayList<V>(myMap.values());
	}

	public synchronized Set<Map.Entry<K, V>> entrySet() {
		Set<Map.Entry<K, V>> theEntries = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, V> theEntry : myMap.entrySet()) {
			theEntries.add(new java.util.AbstractMap.SimpleImmutableEntry<K, V>(theEntry));
		}
		return theEntries;
	}

	@Override
	public synchronized String toString() {
		return myMap.toString();
	}
}
