package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The answer to a congestion model update: the configuration revision that was provisioned again
 * and whether the server took it.
 */
public class ConfigReAssignedEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	private final String myConfigCollection;

	public ConfigReAssignedEvent(ConfigRevId aConfigRevId, int aServerId, String aConfigCollection) {
		super(Methods.UPDATE_CONGESTION_MODEL);
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
		myConfigCollection = aConfigCollection;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public int getServerId() {
		return myServerId;
	}

	public String getConfigCollection() {
		return myConfigCollection;
	}
}
