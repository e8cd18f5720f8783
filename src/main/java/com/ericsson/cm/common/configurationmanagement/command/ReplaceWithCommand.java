/*
 * Replaces a running configuration revision on one server with a new revision. It carries both
 * revision ids, the server id, the new configuration and the differences between the old and new
 * revisions. Every field is final and set only by the constructor.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import cmg.services.config.diff.DiffDataCollection;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager replaces a running configuration (the old revision) by a new revision of it, with
 * the differences between the two.
 */
public class ReplaceWithCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	/**
	 * The revision that is running now and is to be replaced.
	 */
	private final ConfigRevId myOldConfigRevID;

	/**
	 * The revision that takes its place; myMyConfiguration is expected to be this revision.
	 */
	private final ConfigRevId myConfigRevID;

	private final int myMyServerID;

	private final Configuration myMyConfiguration;

	/**
	 * The changes from the old revision to the new one, kept beside the full new configuration.
	 */
	private final DiffDataCollection myDiffData;

	public ConfigRevId getOldConfigRevID() {
		return myOldConfigRevID;
	}

	/**
	 * Stores every argument as given; nothing checks that the two revision ids differ or that the
	 * diff matches them.
	 */
	public ReplaceWithCommand(ConfigRevId anOldConfigRevID, ConfigRevId aConfigRevID, int aMyServerID,
			Configuration aMyConfiguration, DiffDataCollection aDiffData) {
		super(Methods.RUNTIME_REPLACE_CONFIGURATION);
		myOldConfigRevID = anOldConfigRevID;
		myConfigRevID = aConfigRevID;
		myMyServerID = aMyServerID;
		myMyConfiguration = aMyConfiguration;
		myDiffData = aDiffData;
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

	public DiffDataCollection getDiffData() {
		return myDiffData;
	}
}
