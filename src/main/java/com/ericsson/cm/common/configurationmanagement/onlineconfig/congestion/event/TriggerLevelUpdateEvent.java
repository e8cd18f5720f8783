/*
 * Reports that a trigger of a congestion level was passed on one server. The constructor sets all
 * five values in final fields, and the getters return them unchanged.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * A trigger level of a congestion level of a configuration was passed, upwards or downwards.
 */
public class TriggerLevelUpdateEvent extends EventBody {

	private static final long serialVersionUID = 1L;

	private final ConfigId myConfigId;

	private final String myLevelName;

	/**
	 * The trigger type is a plain string, stored as given without any check against known types.
	 */
	private final String myTriggerType;

	/**
	 * Gives the direction of the crossing: true when the trigger was passed upwards, false when
	 * downwards.
	 */
	private final boolean myAbove;

	private final int myServerId;

	public TriggerLevelUpdateEvent(ConfigId aConfigId, String aLevelName, String aTriggerType, boolean anAbove, int aServerId) {
		myConfigId = aConfigId;
		myLevelName = aLevelName;
		myTriggerType = aTriggerType;
		myAbove = anAbove;
		myServerId = aServerId;
	}

	public ConfigId getConfigId() {
		return myConfigId;
	}

	public String getLevelName() {
		return myLevelName;
	}

	public String getTriggerType() {
		return myTriggerType;
	}

	public boolean isAbove() {
		return myAbove;
	}

	public int getServerId() {
		return myServerId;
	}
}
