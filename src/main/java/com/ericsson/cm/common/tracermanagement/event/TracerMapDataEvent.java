/*
 * Answers a TracerMapDataCommand under the same method tag. The no-argument constructor sets
 * nothing else, so the two data maps and the row indexes arrive only through setters.
 */
package com.ericsson.cm.common.tracermanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.HashMap;

/**
 * The answer to a map data request: the data of the two map events.
 */
public class TracerMapDataEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps String keys to any value; this class does not fix the keys or the value types. The map
	 * given is stored without copying.
	 */
	private HashMap<String, Object> myFirstData;

	private HashMap<String, Object> mySecondData;

	/**
	 * Both indexes default to 0 if not set, which a receiver cannot tell apart from a selected
	 * range starting at row 0.
	 */
	private int myMinSelecetedRowIndex;

	private int myMaxSelectedRowIndex;

	public TracerMapDataEvent() {
		super(Methods.TRACER_MAP_DATA);
	}

	public HashMap<String, Object> getFirstData() {
		return myFirstData;
	}

	public void setFirstData(HashMap<String, Object> aFirstData) {
		myFirstData = aFirstData;
	}

	public HashMap<String, Object> getSecondData() {
		return mySecondData;
	}

	public void setSecondData(HashMap<String, Object> aSecondData) {
		mySecondData = aSecondData;
	}

	public int getMinSelecetedRowIndex() {
		return myMinSelecetedRowIndex;
	}

	public void setMinSelecetedRowIndex(int aMinSelecetedRowIndex) {
		myMinSelecetedRowIndex = aMinSelecetedRowIndex;
	}

	public int getMaxSelectedRowIndex() {
		return myMaxSelectedRowIndex;
	}

	public void setMaxSelectedRowIndex(int aMaxSelectedRowIndex) {
		myMaxSelectedRowIndex = aMaxSelectedRowIndex;
	}
}
