/*
 * Remote interface a process exposes so other processes can check that it is reachable, collect
 * its pending events and read its identity, host, port and component details.
 */
package cmg.services;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface VM extends Remote {
	/**
	 * Integer codes for component kinds. getComponentType reports the type as a String, not as one
	 * of these codes.
	 */
	public static final int CLIENT=1;
	public static final int REGISTRY=2;
	public static final int SERVER=3;
	public static final int MANAGER=5;
	public static final int ALARMSERVER = 7;
	public static final int TRACESERVER = 8;

	public void check() throws RemoteException;
	public EventBody[] getEvents() throws RemoteException;
	public String getId() throws RemoteException;
	public String getHost() throws RemoteException;
	public String getComponentType() throws RemoteException;
	public int getPort() throws RemoteException ;
	public String getComponentName() throws RemoteException ;
}
