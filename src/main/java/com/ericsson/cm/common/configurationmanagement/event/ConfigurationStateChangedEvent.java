/*
 * A server reports to the manager the state a configuration revision reached, next to the state
 * that was requested. Comparing the two shows whether the request was met. The server name is
 * filled in after construction.
 */
package com.ericsson.cm.common.configurationmanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * A server tells the manager the state that a configuration went to, and the state that it was
 * asked for.
 */
public class ConfigurationStateChangedEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, because setState may overwrite the reached state after construction; the
	 * requested state stays fixed.
	 */
	private ConfigState myState;

	private final ConfigState myRequestedState;

	private final ConfigRevId myConfigRevId;

	private final int myServerId;

	/**
	 * The constructor does not set it, so it stays null until setServerName is called.
	 */
	private String myServerName;

	public ConfigurationStateChangedEvent(ConfigState aState, ConfigState aRequestedState, ConfigRevId aConfigRevId, int aServerId) {
		// Shares Methods.SERVER_CURRENT_CONFIG_STATE with ServerAssignedConfigurationStateEvent
		// and ServerConfigurationStateChanged.
		super(Methods.SERVER_CURRENT_CONFIG_STATE);
		myState = aState;
		myRequestedState = aRequestedState;
		myConfigRevId = aConfigRevId;
		myServerId = aServerId;
	}

	public ConfigState getState() {
		return myState;
	}

	public void setState(ConfigState aState) {
		myState = aState;
	}

	public ConfigState getRequestedState() {
		return myRequestedState;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	public String getServerName() {
		return myServerName;
	}

	public void setServerName(String aServerName) {
		myServerName = aServerName;
	}

	public int getServerId() {
		return myServerId;
	}
}
