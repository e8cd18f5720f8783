package com.ericsson.cm.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map that many threads share, wrapped around the map that holds the entries: each call on the
 * wrapper is synchronized on it. keySet, values and entrySet are the wrapped map's own views, so
 * removing through them removes from the map; a concurrent map keeps them safe to walk while
 * others change it.
 */
public class MapWrap<K, V> implements Map<K, V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, V> myMap;

	public MapWrap(Map<K, V> aMap) {
		myMap = aMap;
	}

	/**
	 * @return the wrapped map itself
	 */
	public Map<K, V> getMap() {
		return myMap;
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

	public Set<K> keySet() {
		return myMap.keySet();
	}

	public Collection<V> values() {
		return myMap.values();
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return myMap.entrySet();
	}

	@Override
	public synchronized String toString() {
		return myMap.toString();
	}
}
