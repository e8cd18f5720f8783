/*
 * Tells the manager which configurations a server holds. It passes no method tag, so the
 * no-argument ServerToManagerEvent constructor runs, and the array stays null until
 * setConfigurations is called.
 */
package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;

/**
 * Tells the manager which configurations are provisioned on the server.
 */
public class ServerProvisionedConfigEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private Configuration[] myConfigurations;

	public Configuration[] getConfigurations() {
		return myConfigurations;
	}

	public void setConfigurations(Configuration[] aConfigurations) {
		myConfigurations = aConfigurations;
	}
}
