/*
 * Answers a MasterTransactionOperationCommand under the same method tag. Only the operation is
 * fixed at construction; the sender fills whichever of the filtered records, deleted ids and
 * resulting trace collection it needs through setters, and any it leaves unset stays null.
 */
package com.ericsson.cm.common.tracermanagement.event;

import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.MasterTransRecord;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.tracermanagement.common.IMasterTransactionOperation;

import java.util.Vector;

/**
 * The answer to a master transaction operation.
 */
public class MasterTransactionOperationEvent extends ServerToManagerEvent implements IMasterTransactionOperation {

	private static final long serialVersionUID = 1L;

	/**
	 * Implementing IMasterTransactionOperation lets the operation be read through the same
	 * interface as on the command.
	 */
	private final OperationType mySupportedOperation;

	private Vector<MasterTransRecord> myFilteredRecords;

	/**
	 * The setter stores the Vector it is given, not a copy. This field stays null when the answer
	 * carries no deleted ids.
	 */
	private Vector<Integer> myDeletedIds;

	private TraceCollection myTraceCollection;

	public MasterTransactionOperationEvent(OperationType aSupportedOperation) {
		super(Methods.MASTER_TRANSACTION_OPERATION);
		mySupportedOperation = aSupportedOperation;
	}

	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public Vector<MasterTransRecord> getFilteredRecords() {
		return myFilteredRecords;
	}

	public void setFilteredRecords(Vector<MasterTransRecord> aFilteredRecords) {
		myFilteredRecords = aFilteredRecords;
	}

	public Vector<Integer> getDeletedIds() {
		return myDeletedIds;
	}

	public void setDeletedIds(Vector<Integer> aDeletedIds) {
		myDeletedIds = aDeletedIds;
	}

	public TraceCollection getTraceCollection() {
		return myTraceCollection;
	}

	public void setTraceCollection(TraceCollection aTraceCollection) {
		myTraceCollection = aTraceCollection;
	}
}
