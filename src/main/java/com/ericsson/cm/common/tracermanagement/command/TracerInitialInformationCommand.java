package com.ericsson.cm.common.tracermanagement.command;

import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Asks the tracer for what a server or the manager needs to trace: the JMS address, the trace
 * collections with their master transaction counts, the filters and the highest ids of the
 * trace tables. The tracer fills in the command and sends it back.
 */
public class TracerInitialInformationCommand extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private String myJmsUrl;

	private final HashMap<String, TraceCollection> myTraceCollections = new HashMap<String, TraceCollection>();

	private final HashMap<Integer, Integer> myInitialMasterTransCountForTraceCollection = new HashMap<Integer, Integer>();

	private final HashMap<String, FilterSettings> myFiltersettings = new HashMap<String, FilterSettings>();

	private final HashMap<String, int[]> myMaxOfAllTableIds = new HashMap<String, int[]>();

	private Hashtable<String, String> myActiveFiltersTraceColList;

	public TracerInitialInformationCommand() {
		super(Methods.TRACER_INITIAL_INFORMATION);
	}

	public String getJmsUrl() {
		return myJmsUrl;
	}

	public void setJmsUrl(String aJmsUrl) {
		myJmsUrl = aJmsUrl;
	}

	public HashMap<String, TraceCollection> getTraceCollections() {
		return myTraceCollections;
	}

	public HashMap<Integer, Integer> getInitialMasterTransCountForTraceCollection() {
		return myInitialMasterTransCountForTraceCollection;
	}

	public HashMap<String, FilterSettings> getFiltersettings() {
		return myFiltersettings;
	}

	public HashMap<String, int[]> getMaxOfAllTableIds() {
		return myMaxOfAllTableIds;
	}

	public Hashtable<String, String> getActiveFiltersTraceColList() {
		return myActiveFiltersTraceColList;
	}

	public void setActiveFiltersTraceColList(Hashtable<String, String> aActiveFiltersTraceColList) {
		myActiveFiltersTraceColList = aActiveFiltersTraceColList;
	}
}
