/*
 * Gives a configuration revision on one server a new congestion model. The model travels inside
 * the whole Configuration, not as a separate object. The revision id, server id and configuration
 * are all final.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager gives a configuration of a server a new congestion model.
 */
public class UpdateCongestionModelCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	private final Configuration myConfiguration;

	public UpdateCongestionModelCommand(ConfigRevId aConfigRevId, int aServerId, Configuration aConfiguration) {
		// Stores the revision id apart from the configuration without comparing them, so the
		// caller must keep them consistent.
		super(Methods.UPDATE_CONGESTION_MODEL);
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
		myConfiguration = aConfiguration;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public int getServerId() {
		return myServerId;
	}

	public Configuration getConfiguration() {
		return myConfiguration;
	}
}
