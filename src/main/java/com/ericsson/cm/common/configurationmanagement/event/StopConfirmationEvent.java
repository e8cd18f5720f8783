package com.ericsson.cm.common.configurationmanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * A server confirms the stop of a configuration.
 */
public class StopConfirmationEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevID;

	private final int myServerId;

	private Long mySessionCount;

	public StopConfirmationEvent(ConfigRevId aConfigRevID, int aServerId) {
		super(Methods.STOP_CONFIRMATION);
		myConfigRevID = aConfigRevID;
		myServerId = aServerId;
	}

	public ConfigRevId getConfigRevID() {
		return myConfigRevID;
	}

	/**
	 * @return the number of sessions that the configuration still held when it stopped
	 */
	public Long getSessionCount() {
		return mySessionCount;
	}

	public void setSessionCount(Long aSessionCount) {
		mySessionCount = aSessionCount;
	}

	public int getServerId() {
		return myServerId;
	}
}
