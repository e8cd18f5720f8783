/*
 * Gives one server a configuration to hold, together with that configuration's revision id and the
 * server's id. All three are final and set once in the constructor.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager gives a server a configuration to hold.
 */
public class ProvisionCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevID;

	private final int myMyServerID;

	private final Configuration myMyConfiguration;

	/**
	 * The revision id comes in apart from the configuration and is never compared with it, so the
	 * caller must keep the two in step.
	 */
	public ProvisionCommand(ConfigRevId aConfigRevID, int aMyServerID, Configuration aMyConfiguration) {
		super(Methods.PROVISION_CONFIGURATION);
		myConfigRevID = aConfigRevID;
		myMyServerID = aMyServerID;
		myMyConfiguration = aMyConfiguration;
	}

	public ConfigRevId getConfigRevID() {
		return myConfigRevID;
	}

	public int getMyServerID() {
		return myMyServerID;
	}

	public Configuration getMyConfiguration() {
		return myMyConfiguration;
	}
}
