/*
 * Tells one server to start one configuration revision. The revision and the server id are final
 * and are set only in the constructor.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager starts a configuration on a server.
 */
public class StartCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevID;

	private final int myMyServerId;

	public StartCommand(ConfigRevId aConfigRevID, int aMyServerId) {
		// Methods.START is the value this command hands its superclass; StopCommand passes
		// Methods.STOP.
		super(Methods.START);
		myConfigRevID = aConfigRevID;
		myMyServerId = aMyServerId;
	}

	public ConfigRevId getConfigRevID() {
		return myConfigRevID;
	}

	public int getMyServerId() {
		return myMyServerId;
	}
}
