/*
 * Answers a PMSetUpdateFrequencyCommand under PM_UPDATE_FREQUENCY, echoing its server id, instance
 * id and interval; all three fields are final.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The answer to a PMSetUpdateFrequencyCommand.
 */
public class PMSetUpdateFrequencyEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final String myServerInstanceId;

	/**
	 * The interval in milliseconds, in the same unit as the command; nothing here checks it for
	 * zero or sign.
	 */
	private final long myUpdateFreq;

	public PMSetUpdateFrequencyEvent(int aServerId, String aServerInstanceId, long aUpdateFreq) {
		super(Methods.PM_UPDATE_FREQUENCY);
		myServerId = aServerId;
		myServerInstanceId = aServerInstanceId;
		myUpdateFreq = aUpdateFreq;
	}

	public int getServerId() {
		return myServerId;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public long getUpdateFreq() {
		return myUpdateFreq;
	}
}
