package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace;

import java.io.Serializable;

/**
 * One change of a traced map event: a parameter put or removed, and its value.
 */
public class MapEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MapEventTrace.Type myType;

	private final String myKey;

	private final Object myValue;

	public MapEntry(MapEventTrace.Type aType, String aKey, Object aValue) {
		myType = aType;
		myKey = aKey;
		myValue = aValue;
	}

	public MapEventTrace.Type getType() {
		return myType;
	}

	public String getKey() {
		return myKey;
	}

	public Object getValue() {
		return myValue;
	}

	/**
	 * @return the simple class name of the value, "null" for none
	 */
	public String getValueType() {
		return myValue == null ? "null" : myValue.getClass().getSimpleName();
	}
}
