/*
 * Describes one trace collection operation. The operation, collection name and id are fixed at
 * construction; the new name, the SQL statements and a master transaction count are optional and
 * stay null or zero until a setter fills them. TraceCollectionOperationEvent answers it under the
 * same method tag, and both implement ITraceCollectionOperation, so the operation can be read the
 * same way from either.
 */
package com.ericsson.cm.common.tracermanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.tracermanagement.common.ITraceCollectionOperation;

import java.util.List;

/**
 * Asks the tracer to export, import, copy or delete trace collections. An import carries the
 * SQL statements that the export wrote.
 */
public class TraceCollectionOperationCommand extends MM_MessageBody implements ITraceCollectionOperation {

	private static final long serialVersionUID = 1L;

	private final OperationType mySupportedOperation;

	private final String myTraceCollectionName;

	private final int myTraceCollID;

	private String myNewTraceCollectionName;

	/**
	 * This and the statement fields below hold SQL text. They stay null when their setters are
	 * never called, so a receiver must allow for null.
	 */
	private String myTraceCollectionStatement;

	private String myMasterTSStatement;

	private String myTransactionStatement;

	/**
	 * The setter stores the list it is given without copying it, so the caller and this command
	 * share one list.
	 */
	private List<String> myMapEventStatements;

	private List<String> myMapStatements;

	/**
	 * Defaults to 0 until set, so a receiver cannot tell an unset count from a real count of zero.
	 */
	private int myMasterTransactionListCount;

	public TraceCollectionOperationCommand(OperationType aSupportedOperation,
			String aTraceCollectionName, int aTraceCollID) {
		super(Methods.TRACE_COLLECTION_OPERATION);
		mySupportedOperation = aSupportedOperation;
		myTraceCollectionName = aTraceCollectionName;
		myTraceCollID = aTraceCollID;
	}

	public OperationType getSupportedOperation() {
		return mySupportedOperation;
	}

	public String getTraceCollectionName() {
		return myTraceCollectionName;
	}

	public int getTraceCollID() {
		return myTraceCollID;
	}

	public String getNewTraceCollectionName() {
		return myNewTraceCollectionName;
	}

	public void setNewTraceCollectionName(String aNewTraceCollectionName) {
		myNewTraceCollectionName = aNewTraceCollectionName;
	}

	public String getTraceCollectionStatement() {
		return myTraceCollectionStatement;
	}

	public void setTraceCollectionStatement(String aTraceCollectionStatement) {
		myTraceCollectionStatement = aTraceCollectionStatement;
	}

	public String getMasterTSStatement() {
		return myMasterTSStatement;
	}

	public void setMasterTSStatement(String aMasterTSStatement) {
		myMasterTSStatement = aMasterTSStatement;
	}

	public String getTransactionStatement() {
		return myTransactionStatement;
	}

	public void setTransactionStatement(String aTransactionStatement) {
		myTransactionStatement = aTransactionStatement;
	}

	public List<String> getMapEventStatements() {
		return myMapEventStatements;
	}

	public void setMapEventStatements(List<String> aMapEventStatements) {
		myMapEventStatements = aMapEventStatements;
	}

	public List<String> getMapStatements() {
		return myMapStatements;
	}

	public void setMapStatements(List<String> aMapStatements) {
		myMapStatements = aMapStatements;
	}

	public int getMasterTransactionListCount() {
		return myMasterTransactionListCount;
	}

	public void setMasterTransactionListCount(int aMasterTransactionListCount) {
		myMasterTransactionListCount = aMasterTransactionListCount;
	}
}
