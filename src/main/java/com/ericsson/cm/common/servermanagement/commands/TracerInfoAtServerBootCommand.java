/*
 * Tells a starting server about the tracer under TRACER_JMS_URL: whether a tracer is there, its
 * JMS address, the server's id and the highest trace table ids. The four constructor values are
 * fixed. The four maps are created empty and are final, and the sender fills them through the
 * references that the getters return, since there are no setters.
 */
package com.ericsson.cm.common.servermanagement.commands;

import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.util.HashMap;

/**
 * Tells a server that starts whether a tracer is there, where its JMS broker is, the highest ids
 * of its trace tables and the filters that were active, so that the server restarts their traces.
 */
public class TracerInfoAtServerBootCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final boolean myTracerAvailable;

	private final String myJmsUrl;

	private final int myServerId;

	/**
	 * Held as passed, so the contents of the array can still be changed through getMaxIds.
	 */
	private final int[] myMaxIds;

	/**
	 * The getters hand out these live maps, not copies; putting entries into them is the only way
	 * to fill this command.
	 */
	private final HashMap<String, Object[]> myActiveFilters = new HashMap<String, Object[]>();

	private final HashMap<String, FilterSettings> myFiltersettings = new HashMap<String, FilterSettings>();

	private final HashMap<String, TraceCollection> myTraceCollections = new HashMap<String, TraceCollection>();

	private final HashMap<Integer, Integer> myInitialMasterTransCountForTraceCollection = new HashMap<Integer, Integer>();

	public TracerInfoAtServerBootCommand(boolean aTracerAvailable, String aJmsUrl, int aServerId,
			int[] aMaxIds) {
		// Uses the TRACER_JMS_URL method tag whether or not a tracer is available.
		super(Methods.TRACER_JMS_URL);
		myTracerAvailable = aTracerAvailable;
		myJmsUrl = aJmsUrl;
		myServerId = aServerId;
		myMaxIds = aMaxIds;
	}

	public boolean isTracerAvailable() {
		return myTracerAvailable;
	}

	public String getJmsUrl() {
		return myJmsUrl;
	}

	public int getServerId() {
		return myServerId;
	}

	public int[] getMaxIds() {
		return myMaxIds;
	}

	public HashMap<String, Object[]> getActiveFilters() {
		return myActiveFilters;
	}

	public HashMap<String, FilterSettings> getFiltersettings() {
		return myFiltersettings;
	}

	public HashMap<String, TraceCollection> getTraceCollections() {
		return myTraceCollections;
	}

	public HashMap<Integer, Integer> getInitialMasterTransCountForTraceCollection() {
		return myInitialMasterTransCountForTraceCollection;
	}
}
