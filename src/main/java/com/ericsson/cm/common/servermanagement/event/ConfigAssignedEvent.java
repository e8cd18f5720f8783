/*
 * Answers a provisioning under PROVISION_CONFIGURATION with the assigned configuration revision,
 * the server's description and id, and the configuration collection, all fixed at construction.
 * Success or failure travels in the status inherited from ServerToManagerEvent.
 */
package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The answer to a provisioning: the configuration revision that was assigned to the server and
 * whether the server took it.
 */
public class ConfigAssignedEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final String myServerDesc;

	private final int myServerId;

	/**
	 * A plain string naming the collection; it is not checked here.
	 */
	private final String myConfigCollection;

	public ConfigAssignedEvent(ConfigRevId aConfigRevId, String aServerDesc, int aServerId,
			String aConfigCollection) {
		// Shares the provisioning method tag with the command that this event answers.
		super(Methods.PROVISION_CONFIGURATION);
		myConfigRevId = aConfigRevId;
		myServerDesc = aServerDesc;
		myServerId = aServerId;
		myConfigCollection = aConfigCollection;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public String getServerDesc() {
		return myServerDesc;
	}

	public int getServerId() {
		return myServerId;
	}

	public String getConfigCollection() {
		return myConfigCollection;
	}
}
