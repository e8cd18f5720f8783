/*
 * Bundles one master transaction operation with the data it may need: the target trace collection,
 * the chosen transaction ids, a panel type and a filter query. All of these are fixed at
 * construction. MasterTransactionOperationEvent answers it under the same method tag.
 */
package com.ericsson.cm.common.tracermanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.tracermanagement.common.IMasterTransactionOperation;

import java.util.Vector;

/**
 * Asks the tracer to save, delete or filter master transactions of a trace collection.
 */
public class MasterTransactionOperationCommand extends MM_MessageBody implements IMasterTransactionOperation {

	private static final long serialVersionUID = 1L;

	private final OperationType mySupportedOperation;

	private final String myTraceCollectionName;

	/**
	 * The Vector passed in is kept by reference, not copied, so a caller that changes it after
	 * construction changes what this command carries.
	 */
	private final Vector<Integer> myIds;

	private final String myMasterPanelType;

	private final String myFilterQueryString;

	public MasterTransactionOperationCommand(OperationType aSupportedOperation,
			String aTraceCollectionName, Vector<Integer> aIds, String aMasterPanelType,
			String aFilterQueryString) {
		super(Methods.MASTER_TRANSACTION_OPERATION);
		mySupportedOperation = aSupportedOperation;
		myTraceCollectionName = aTraceCollectionName;
		myIds = aIds;
		myMasterPanelType = aMasterPanelType;
		myFilterQueryString = aFilterQueryString;
	}

	/**
	 * Satisfies IMasterTransactionOperation, so a receiver can read the operation without knowing
	 * whether it holds this command or its answering event.
	 */
	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public String getTraceCollectionName() {
		return myTraceCollectionName;
	}

	public Vector<Integer> getIds() {
		return myIds;
	}

	public String getMasterPanelType() {
		return myMasterPanelType;
	}

	public String getFilterQueryString() {
		return myFilterQueryString;
	}
}
