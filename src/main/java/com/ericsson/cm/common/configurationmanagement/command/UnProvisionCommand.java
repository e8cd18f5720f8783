/*
 * Takes one configuration revision away from one server. It is the counterpart of
 * ProvisionCommand, but it carries no configuration, only the revision id and the server id.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager takes a configuration from a server.
 */
public class UnProvisionCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevID;

	private final int myServerID;

	public UnProvisionCommand(ConfigRevId aConfigRevID, int aServerID) {
		super(Methods.UN_PROVISION_CONFIGURATION);
		myConfigRevID = aConfigRevID;
		myServerID = aServerID;
	}

	public ConfigRevId getConfigRevID() {
		return myConfigRevID;
	}

	public int getServerID() {
		return myServerID;
	}
}
