package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.util.PermissionException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

/**
 * A component of the system that can be stopped and that holds node settings: the manager and
 * each node.
 */
public interface SystemComponent {

	String getName() throws RemoteException;

	String getIdentifier() throws RemoteException;

	NodeConfiguration getSystemSettings() throws RemoteException;

	void setSystemSettings(NodeConfiguration aConfig) throws ConnectionException, Exception;

	Properties getRunTimeProperties() throws RemoteException;

	void generateNotification(Map<String, String> aNotificationTable) throws RemoteException;

	void terminate(boolean anImmediately) throws PermissionException, RemoteException;

	void terminate(boolean anImmediately, int aTerminationState, String aMessage) throws PermissionException, RemoteException;
}
