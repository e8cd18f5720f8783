package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.util.PermissionException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * A node of the system (a server, an alarm server or a tracer) as the other parts see it: its
 * names, its settings and its stop.
 */
public interface Node extends Remote {

	String getName();

	/**
	 * @return "name@host"
	 */
	String getIdentifier();

	String getHost() throws RemoteException;

	String getHostAddress() throws RemoteException;

	NodeConfiguration getSystemSettings();

	void setSystemSettings(NodeConfiguration aConfig) throws ConnectionException, Exception;

	SystemComponent getSystemComponent() throws RemoteException;

	Properties getRunTimeProperties();

	void notifyUpdate() throws Exception;

	void terminate(boolean anImmediately) throws PermissionException;

	void terminate(boolean anImmediately, int aTerminationState, String aMessage) throws PermissionException;

	int getState();

	void setState(int aState);
}
