package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.util.PermissionException;

import java.util.Map;
import java.util.Properties;

/**
 * A component of the system that can be stopped and that holds node settings: the manager and
 * each node.
 */
public interface SystemComponent {

	String getName();

	String getIdentifier();

	NodeConfiguration getSystemSettings();

	void setSystemSettings(NodeConfiguration aConfig) throws ConnectionException, Exception;

	Properties getRunTimeProperties();

	void generateNotification(Map<String, String> aNotificationTable);

	void terminate(boolean anImmediately) throws PermissionException;

	void terminate(boolean anImmediately, int aTerminationState, String aMessage) throws PermissionException;
}
