/*
 * Records that a configuration revision on a server moved from an old state to a new one. Unlike
 * ConfigurationStateChangedEvent it carries the previous state instead of the requested one. It
 * extends EventBody directly rather than ServerToManagerEvent.
 */
package com.ericsson.cm.common.configurationmanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * A configuration of this server changed state: its new state and the state it was in (null
 * when unknown).
 */
public class ServerConfigurationStateChanged extends EventBody {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the new state can change after construction, through setState; the old state, revision
	 * and server id are final.
	 */
	private ConfigState myState;

	private final ConfigState myOldState;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	public ServerConfigurationStateChanged(ConfigState aState, ConfigState anOldState, ConfigRevId aConfigRevId, int aServerId) {
		// Shares Methods.SERVER_CURRENT_CONFIG_STATE with the events that servers send to the
		// manager.
		super(Methods.SERVER_CURRENT_CONFIG_STATE);
		myState = aState;
		myOldState = anOldState;
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
	}

	public ConfigState getState() {
		return myState;
	}

	public void setState(ConfigState aState) {
		myState = aState;
	}

	public ConfigState getOldState() {
		return myOldState;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public int getServerId() {
		return myServerId;
	}
}
