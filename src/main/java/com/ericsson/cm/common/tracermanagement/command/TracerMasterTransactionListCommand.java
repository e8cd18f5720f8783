/*
 * Identifies the trace collection only by its int id, which is fixed at construction.
 */
package com.ericsson.cm.common.tracermanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks the tracer for the master transactions of a trace collection.
 */
public class TracerMasterTransactionListCommand extends MM_MessageBody {

	/**
	 * Kept fixed so that serialized forms stay compatible. Changing it makes earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final int myTraceCollId;

	public TracerMasterTransactionListCommand(int aTraceCollId) {
		super(Methods.TRACER_MASTER_TRANSACTIONS);
		myTraceCollId = aTraceCollId;
	}

	public int getTraceCollId() {
		return myTraceCollId;
	}
}
