/*
 * Sends one progress line of a runtime replace under RUNTIME_REPLACE_CONFIGURATION. The revision,
 * server id and collection are repeated in each event, so a single line stands on its own. It
 * shares every field and the method tag with ConfigReplaceWithFinishEvent, and only the class
 * marks it as progress rather than the end.
 */
package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * One line of progress of a runtime replace, sent while the replace runs.
 */
public class ConfigReplaceWithProgressEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	private final String myConfigCollection;

	private final String myMessage;

	public ConfigReplaceWithProgressEvent(ConfigRevId aConfigRevId, int aServerId, String aConfigCollection,
			String aMessage) {
		super(Methods.RUNTIME_REPLACE_CONFIGURATION);
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
		myConfigCollection = aConfigCollection;
		myMessage = aMessage;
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

	public String getMessage() {
		return myMessage;
	}
}
