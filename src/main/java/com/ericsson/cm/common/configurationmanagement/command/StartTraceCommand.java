/*
 * Starts a trace, carrying the trace collection, its id, the filter settings and a count. All four
 * are final and set once by the constructor.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager starts a trace of a configuration.
 */
public class StartTraceCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final TraceCollection myTraceCollection;

	private final FilterSettings mySettings;

	private final int myTraceCollectionId;

	private final int myCount;

	public StartTraceCommand(TraceCollection aTraceCollection, FilterSettings aSettings, int aTraceCollectionId, int aCount) {
		// StopTraceCommand passes the same Methods.TRACE_STATE_CHANGE, so a receiver can tell
		// start from stop only by the body's class.
		super(Methods.TRACE_STATE_CHANGE);
		myTraceCollection = aTraceCollection;
		mySettings = aSettings;
		myTraceCollectionId = aTraceCollectionId;
		// The count is stored as given, and nothing checks its range.
		myCount = aCount;
	}

	public TraceCollection getTraceCollection() {
		return myTraceCollection;
	}

	public FilterSettings getSettings() {
		return mySettings;
	}

	public int getTraceCollectionId() {
		return myTraceCollectionId;
	}

	public int getCount() {
		return myCount;
	}
}
