/*
 * Carries a Vector of trace items together with the id and type of their master transaction. All
 * three are fixed at construction and read back by getters.
 */
package com.ericsson.cm.common.tracermanagement.command;

import cmg.services.trace.TraceItem;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.util.Vector;

/**
 * Asks the tracer for the map information of the trace items of a master transaction.
 */
public class TracerMapInformationCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference: the Vector given to the constructor is the one getMapInformation returns,
	 * so a change to it by either side is seen by both.
	 */
	private final Vector<TraceItem> myMapInformation;

	private final int myMasterTransId;

	private final String myMasterTransType;

	public TracerMapInformationCommand(Vector<TraceItem> aMapInformation, int aMasterTransId,
			String aMasterTransType) {
		super(Methods.TRACER_MAP_INFORMATION);
		myMapInformation = aMapInformation;
		myMasterTransId = aMasterTransId;
		myMasterTransType = aMasterTransType;
	}

	public Vector<TraceItem> getMapInformation() {
		return myMapInformation;
	}

	public int getMasterTransId() {
		return myMasterTransId;
	}

	public String getMasterTransType() {
		return myMasterTransType;
	}
}
