/*
 * A server reports in one event the state of every configuration revision it holds, keyed by
 * revision id. The map is stored and returned as the same instance, not a copy.
 */
package com.ericsson.cm.common.configurationmanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import java.util.Map;

/**
 * A server tells the states of the configurations that it holds.
 */
public class ServerAssignedConfigurationStateEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final Map<ConfigRevId, ConfigState> myConfigurationStates;

	public ServerAssignedConfigurationStateEvent(int aServerId, Map<ConfigRevId, ConfigState> aConfigurationStates) {
		super(Methods.SERVER_CURRENT_CONFIG_STATE);
		myServerId = aServerId;
		// Stores the caller's map itself, so later changes by the caller show through
		// getConfigurationStates.
		myConfigurationStates = aConfigurationStates;
	}

	public int getServerId() {
		return myServerId;
	}

	public Map<ConfigRevId, ConfigState> getConfigurationStates() {
		return myConfigurationStates;
	}
}
