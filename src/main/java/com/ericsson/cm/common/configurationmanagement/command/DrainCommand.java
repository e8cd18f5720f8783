/*
 * Tells one server to drain one configuration revision before it stops. Both values are final and
 * set only in the constructor, so a command cannot change after it is built.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager stops a configuration on a server once its transactions are done.
 */
public class DrainCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevID;

	private final int myServerId;

	public DrainCommand(ConfigRevId aConfigRevID, int aServerId) {
		// The superclass gets Methods.STOP_N_DRAIN, whereas StopCommand passes Methods.STOP.
		super(Methods.STOP_N_DRAIN);
		myConfigRevID = aConfigRevID;
		myServerId = aServerId;
	}

	public ConfigRevId getConfigRevID() {
		return myConfigRevID;
	}

	public int getServerId() {
		return myServerId;
	}
}
