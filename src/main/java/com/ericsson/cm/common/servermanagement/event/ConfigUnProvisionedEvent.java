package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The answer to an un-provisioning: the configuration revision that was removed from the server
 * and whether it was.
 */
public class ConfigUnProvisionedEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	public ConfigUnProvisionedEvent(ConfigRevId aConfigRevId, int aServerId) {
		super(Methods.UN_PROVISION_CONFIGURATION);
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public int getServerId() {
		return myServerId;
	}
}
