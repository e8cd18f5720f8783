/*
 * Describes one trace filter operation by its operation and filter name, both fixed at
 * construction. The filter settings, target trace collection, name check flag and count are
 * optional and are set through setters. TraceFiltersOperationEvent answers under the same method
 * tag and also carries a collection id and a count.
 */
package com.ericsson.cm.common.tracermanagement.command;

import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.tracermanagement.common.ITraceFilterOperation;

/**
 * Asks the tracer to save, update, delete, start or stop a trace filter.
 */
public class TraceFiltersOperationCommand extends MM_MessageBody implements ITraceFilterOperation {

	private static final long serialVersionUID = 1L;

	private final OperationType mySupportedOperation;

	private final String myFilterName;

	/**
	 * Null until setFilterSettingstoSave runs. The object given is stored by reference, not
	 * copied.
	 */
	private FilterSettings myFilterSettingstoSave;

	private String myTraceCollectionName;

	/**
	 * Defaults to 0, and the collection name defaults to null, when unset. A receiver therefore
	 * sees real values only if the sender set them.
	 */
	private int myTraceCollID;

	private boolean myNameCheck;

	/**
	 * Stays 0 unless set. TraceFiltersOperationEvent carries a count of its own, set through
	 * setcount.
	 */
	private int myCount;

	public TraceFiltersOperationCommand(OperationType aSupportedOperation, String aFilterName) {
		super(Methods.TRACER_FILTER_OPERATION);
		mySupportedOperation = aSupportedOperation;
		myFilterName = aFilterName;
	}

	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public String getFilterName() {
		return myFilterName;
	}

	public FilterSettings getFilterSettingstoSave() {
		return myFilterSettingstoSave;
	}

	public void setFilterSettingstoSave(FilterSettings aFilterSettingstoSave) {
		myFilterSettingstoSave = aFilterSettingstoSave;
	}

	public String getTraceCollectionName() {
		return myTraceCollectionName;
	}

	public void setTraceCollectionName(String aTraceCollectionName) {
		myTraceCollectionName = aTraceCollectionName;
	}

	public int getTraceCollID() {
		return myTraceCollID;
	}

	public void setTraceCollID(int aTraceCollID) {
		myTraceCollID = aTraceCollID;
	}

	public boolean isNameCheck() {
		return myNameCheck;
	}

	public void setNameCheck(boolean aNameCheck) {
		myNameCheck = aNameCheck;
	}

	public int getCount() {
		return myCount;
	}

	public void setCount(int aCount) {
		myCount = aCount;
	}
}
