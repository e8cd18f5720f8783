/*
 * Answers a TraceFiltersOperationCommand under the same method tag. The operation is fixed at
 * construction; the filter name, current filter settings, trace collection, collection id and
 * count are set afterwards and stay null or 0 if not set.
 */
package com.ericsson.cm.common.tracermanagement.event;

import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.tracermanagement.common.ITraceFilterOperation;

/**
 * The answer to a trace filter operation.
 */
public class TraceFiltersOperationEvent extends ServerToManagerEvent implements ITraceFilterOperation {

	private static final long serialVersionUID = 1L;

	private final OperationType mySupportedOperation;

	/**
	 * Here the filter name is set after construction, whereas in the command it is final.
	 */
	private String myFilterName;

	private FilterSettings myCurrentFilter;

	/**
	 * Stored by reference, and null until setTraceCollection runs.
	 */
	private TraceCollection myTraceCollection;

	/**
	 * Stays 0 unless set, like the count. The command sends the same kind of id through
	 * setTraceCollID.
	 */
	private int myTraceCollId;

	private int myCount;

	public TraceFiltersOperationEvent(OperationType aSupportedOperation) {
		super(Methods.TRACER_FILTER_OPERATION);
		mySupportedOperation = aSupportedOperation;
	}

	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public String getFilterName() {
		return myFilterName;
	}

	public void setFilterName(String aFilterName) {
		myFilterName = aFilterName;
	}

	public FilterSettings getCurrentFilter() {
		return myCurrentFilter;
	}

	public void setCurrentFilter(FilterSettings aCurrentFilter) {
		myCurrentFilter = aCurrentFilter;
	}

	public TraceCollection getTraceCollection() {
		return myTraceCollection;
	}

	public void setTraceCollection(TraceCollection aTraceCollection) {
		myTraceCollection = aTraceCollection;
	}

	public int getTraceCollId() {
		return myTraceCollId;
	}

	public void setTraceCollId(int aTraceCollId) {
		myTraceCollId = aTraceCollId;
	}

	public int getCount() {
		return myCount;
	}

	public void setcount(int aCount) {
		myCount = aCount;
	}
}
