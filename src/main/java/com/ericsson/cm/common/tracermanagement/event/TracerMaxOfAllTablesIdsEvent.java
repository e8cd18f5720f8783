package com.ericsson.cm.common.tracermanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.HashMap;

/**
 * The answer to a request for the highest ids of the trace tables, with the number of master
 * transactions of each trace collection.
 */
public class TracerMaxOfAllTablesIdsEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private int[] myMaxIds;

	private final HashMap<Integer, Integer> myInitialMasterTransCountForTraceCollection = new HashMap<Integer, Integer>();

	public TracerMaxOfAllTablesIdsEvent() {
		super(Methods.MAX_OF_ALL_TRACER_TABLE_ID);
	}

	public int[] getMaxIds() {
		return myMaxIds;
	}

	public void setMaxIds(int[] aMaxIds) {
		myMaxIds = aMaxIds;
	}

	public HashMap<Integer, Integer> getInitialMasterTransCountForTraceCollection() {
		return myInitialMasterTransCountForTraceCollection;
	}
}
