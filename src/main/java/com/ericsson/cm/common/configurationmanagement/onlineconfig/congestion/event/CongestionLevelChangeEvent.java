/*
 * Carries one congestion level's new state on one server. The constructor sets the configuration,
 * the level name, the state and the server id in final fields, and the getters only read those
 * values back.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * A congestion level of a configuration changed state on a server.
 */
public class CongestionLevelChangeEvent extends EventBody {

	private static final long serialVersionUID = 1L;

	/** The states of a congestion level. */
	public enum State {
		/**
		 * An event holds exactly one of these three states. The constructor stores it as given,
		 * without any null check.
		 */
		ACTIVE, PASSIVE, INACTIVE
	}

	private final ConfigId myConfigId;

	private final String myLevelName;

	private final State myState;

	private final int myServerId;

	public CongestionLevelChangeEvent(ConfigId aConfigId, String aLevelName, State aState, int aServerId) {
		myConfigId = aConfigId;
		myLevelName = aLevelName;
		myState = aState;
		myServerId = aServerId;
	}

	public ConfigId getConfigId() {
		return myConfigId;
	}

	public String getLevelName() {
		return myLevelName;
	}

	public State getState() {
		return myState;
	}

	public int getServerId() {
		return myServerId;
	}
}
