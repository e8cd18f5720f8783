/*
 * Answers a TraceCollectionOperationCommand under the same method tag. Only the operation is fixed
 * at construction; the current collection name and object, collection id, exported data, map event
 * bytes, highest ids and default copy name are filled by setters. Any of these not set stays null,
 * or 0 for the id.
 */
package com.ericsson.cm.common.tracermanagement.event;

import cmg.services.trace.TraceCollection;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.tracermanagement.common.ITraceCollectionOperation;

/**
 * The answer to a trace collection operation.
 */
public class TraceCollectionOperationEvent extends ServerToManagerEvent implements ITraceCollectionOperation {

	private static final long serialVersionUID = 1L;

	private final OperationType mySupportedOperation;

	private String myCurrentTraceCollectionName;

	private TraceCollection myCurrentTraceCollection;

	/**
	 * Defaults to 0 when never set, which a receiver cannot tell apart from a real id of 0.
	 */
	private int myTraceCollID;

	/**
	 * Holds the export as one String, whereas the command carries an import in separate statement
	 * fields.
	 */
	private String myDataToExport;

	/**
	 * Raw bytes, stored and returned as the same array without copying, so changes made to the
	 * array after setting show through the getter.
	 */
	private byte[] myMapEventData;

	/**
	 * Also kept by reference, and null until setMaxIds runs.
	 */
	private int[] myMaxIds;

	private String myDefaultCopyName;

	public TraceCollectionOperationEvent(OperationType aSupportedOperation) {
		super(Methods.TRACE_COLLECTION_OPERATION);
		mySupportedOperation = aSupportedOperation;
	}

	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public String getCurrentTraceCollectionName() {
		return myCurrentTraceCollectionName;
	}

	public void setCurrentTraceCollectionName(String aCurrentTraceCollectionName) {
		myCurrentTraceCollectionName = aCurrentTraceCollectionName;
	}

	public TraceCollection getCurrentTraceCollection() {
		return myCurrentTraceCollection;
	}

	public void setCurrentTraceCollection(TraceCollection aCurrentTraceCollection) {
		myCurrentTraceCollection = aCurrentTraceCollection;
	}

	public int getTraceCollID() {
		return myTraceCollID;
	}

	public void setTraceCollID(int aTraceCollID) {
		myTraceCollID = aTraceCollID;
	}

	public String getDataToExport() {
		return myDataToExport;
	}

	public void setDataToExport(String aDataToExport) {
		myDataToExport = aDataToExport;
	}

	public byte[] getMapEventData() {
		return myMapEventData;
	}

	public void setMapEventData(byte[] aMapEventData) {
		myMapEventData = aMapEventData;
	}

	public int[] getMaxIds() {
		return myMaxIds;
	}

	public void setMaxIds(int[] aMaxIds) {
		myMaxIds = aMaxIds;
	}

	public String getDefaultCopyName() {
		return myDefaultCopyName;
	}

	public void setDefaultCopyName(String aDefaultCopyName) {
		myDefaultCopyName = aDefaultCopyName;
	}
}
