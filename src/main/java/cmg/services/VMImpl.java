/*
 * Exports this process as a VM over RMI on the given port and builds its id from a short host name
 * and the component type. getEvents drains the shared Services.unregEvents list.
 */
package cmg.services;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.rmi.server.UnicastRemoteObject;

public class VMImpl extends UnicastRemoteObject implements VM {
	private static final long serialVersionUID = -2114985735347985725L;
	public static VMImpl local;
	/**
	 * Resolved once when the class loads and shared by every instance.
	 */
	private static final String host = resolveHostName();
	private String id;
	private String componentType;
	private String componentName;
	private int port;
	
	public VMImpl(int port, String componentType) throws RemoteException, UnknownHostException {
		super(port);
		this.port = port;
		// Id rules for host "node1": a null type gives "node1." plus the full UID text, "client"
		// in any case gives "node1.client." plus the UID text before its first colon, and any
		// other type such as "manager" gives "node1.manager".
		if (componentType == null) {
			UID uid = new UID();
			id = host + '.' + uid.toString();
		} else {
			if ( componentType.equalsIgnoreCase("client")){
				UID uid = new UID();
				id = host + '.' + componentType + '.' + 
					uid.toString().substring(0, uid.toString().indexOf(":") );	
			}else {
				id = host + '.' + componentType; 
			}
		}
		this.componentType = componentType;
		this.componentName = System.getProperty("cmg.component.name");
	}
	
	public VMImpl() throws RemoteException, UnknownHostException {
		// Port 0 lets RMI choose an anonymous port.
		this(0,"client");
	}

	public void check() {
	}
	
	public EventBody[] getEvents(){
		EventBody[] result;
		// Copying and clearing happen inside one block locked on VMImpl.class, so each call
		// returns the pending events once and empties the list. An empty list gives a zero-length
		// array.
		synchronized (VMImpl.class) {
			result = new EventBody[Services.unregEvents.size()];
			Services.unregEvents.toArray(result);
			Services.unregEvents.clear();
		}
		return result;
	}
	
	public String getId(){
		return id;
	}
	
	public String getHost(){
		return host;
	}
	
	public String getComponentType(){
		return componentType;
	}
	public int getPort()   throws RemoteException { return port; }
	
	public String getComponentName() throws RemoteException {  
		return componentName;
	}
	
	private static String resolveHostName() {
		String aHost = System.getProperty("cmg.pkg.name");
		
		if (null == aHost || aHost.isEmpty()) {
			try {
				aHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				aHost = "localhost";
			}
		}
		
		// Keeps only the text before the first dot, so "node1.lab.local" becomes "node1".
		int firstDot = aHost.indexOf(".");
		if( firstDot!= -1)
			aHost = aHost.substring(0, firstDot);
		
		return aHost;
	}
}
