/*
 * Carries the activity tester's result for a configuration revision back to the manager. It
 * answers ExecuteActivityTesterCommand with the same Methods value. Both fields have setters, so a
 * receiver may replace them after construction.
 */
package com.ericsson.cm.common.configurationmanagement.event;

import cmg.services.at.ActivityTesterResult;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The result of the activity tester on a configuration.
 */
public class ExecuteActivityTesterEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, unlike the command's fields, so that setResult can replace the result.
	 */
	private ActivityTesterResult myResult;

	private ConfigRevId myConfigRevId;

	public ExecuteActivityTesterEvent(ActivityTesterResult aResult, ConfigRevId aConfigRevId) {
		super(Methods.EXECUTE_ACTIVITY_TESTER);
		myResult = aResult;
		myConfigRevId = aConfigRevId;
	}

	public void setResult(ActivityTesterResult aResult) {
		myResult = aResult;
	}

	public void setConfigRevId(ConfigRevId aConfigRevId) {
		myConfigRevId = aConfigRevId;
	}

	public ActivityTesterResult getResult() {
		return myResult;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}
}
