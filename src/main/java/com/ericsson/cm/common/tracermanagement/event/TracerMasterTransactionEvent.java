/*
 * Carries the master transaction records answering a master transaction list request; the
 * constructor tags the event with the TRACER_MASTER_TRANSACTIONS method code, and the records are
 * set and read through one accessor pair.
 */
package com.ericsson.cm.common.tracermanagement.event;

import cmg.services.tracer.common.MasterTransRecord;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Vector;

/**
 * The answer to a master transaction list request.
 */
public class TracerMasterTransactionEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setMasterTransRecs is called.
	 */
	private Vector<MasterTransRecord> myMasterTransRecs;

	public TracerMasterTransactionEvent() {
		super(Methods.TRACER_MASTER_TRANSACTIONS);
	}

	public Vector<MasterTransRecord> getMasterTransRecs() {
		return myMasterTransRecs;
	}

	public void setMasterTransRecs(Vector<MasterTransRecord> aMasterTransRecs) {
		myMasterTransRecs = aMasterTransRecs;
	}
}
