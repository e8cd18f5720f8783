/*
 * Builds the PM_UPDATE_FREQUENCY body that sets a monitoring program's reading interval;
 * PMSetUpdateFrequencyEvent answers with the same server id, instance id and interval.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Sets how often, in milliseconds, a monitoring program reads its monitors.
 */
public class PMSetUpdateFrequencyCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final String myServerInstanceId;

	/**
	 * Milliseconds between readings; the value is not checked, so zero or a negative number
	 * reaches the server as given.
	 */
	private final long myUpdateFreq;

	public PMSetUpdateFrequencyCommand(int aServerId, String aServerInstanceId, long aUpdateFreq) {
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
