/*
 * Asks the manager to run the activity tester on a test configuration with the tester's own
 * settings. The revision is not stored but read from the test configuration. The result comes back
 * as an ExecuteActivityTesterEvent with the same Methods value.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import cmg.services.config.ActivityTesterConfiguration;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager runs the activity tester on a configuration.
 */
public class ExecuteActivityTesterCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final Configuration myTestConfig;

	private final ActivityTesterConfiguration myActivityTesterConfiguration;

	public ExecuteActivityTesterCommand(Configuration aTestConfig, ActivityTesterConfiguration aActivityTesterConfiguration) {
		// Both references are stored as given, not copied.
		super(Methods.EXECUTE_ACTIVITY_TESTER);
		myTestConfig = aTestConfig;
		myActivityTesterConfiguration = aActivityTesterConfiguration;
	}

	/**
	 * Reads the revision from the test configuration on each call, so a command built with a null
	 * configuration throws NullPointerException here.
	 */
	public ConfigRevId getConfigRevId() {
		return myTestConfig.getConfigRevId();
	}

	public Configuration getTestConfig() {
		return myTestConfig;
	}

	public ActivityTesterConfiguration getActivityTesterConfiguration() {
		return myActivityTesterConfiguration;
	}
}
