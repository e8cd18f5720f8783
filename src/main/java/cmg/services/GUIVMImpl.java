/*
 * Describes the VM this process runs in to remote callers: a short host name, an id, a port, and
 * the component type and name. It also hands over and empties the shared Services.unregEvents
 * queue on request.
 */
package cmg.services;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UID;

public class GUIVMImpl implements VM, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once, when the class is loaded, and shared by every instance.
	 */
	private static final String host = resolveHostName();
	private String id;
	private int port;
	private String componentType;
	private String componentName;

	public GUIVMImpl(int portNumber, String theComponentType) {
		port = portNumber;
		// A null type gives host plus a full UID. "client", in any letter case, gives host, the
		// type and the UID text before its first colon. Any other type gives just host and type,
		// so two VMs of the same such type on one host get the same id.
		if (theComponentType == null) {
			UID uid = new UID();
			id = host + '.' + uid.toString();
		} else if (theComponentType.equalsIgnoreCase("client")) {
			UID uid = new UID();
			id = host + '.' + theComponentType + '.' + uid.toString().substring(0, uid.toString().indexOf(":"));
		} else {
			id = host + '.' + theComponentType;
		}
		componentType = theComponentType;
		componentName = System.getProperty("cmg.component.name");
	}

	public GUIVMImpl() {
		this(0, "client");
	}

	@Override
	public void check() throws RemoteException {}

	@Override
	public EventBody[] getEvents() {
		EventBody[] result;
		// Copy and clear run under one lock, so two concurrent getEvents calls cannot both return
		// the same events.
		synchronized (GUIVMImpl.class) {
			result = new EventBody[Services.unregEvents.size()];
			Services.unregEvents.toArray(result);
			Services.unregEvents.clear();
		}
		return result;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getHost() {
		return host;
	}
	
	@Override
	public String getComponentType() {
		return componentType;
	}

	@Override
	public int getPort() {
		return port;
	}
	
	@Override
	public String getComponentName() {
		return componentName;
	}

	private static String resolveHostName() {
		// The cmg.pkg.name property wins when it is set and non-empty. Otherwise the local host
		// name is used, and "localhost" if that lookup fails.
		String aHost = System.getProperty("cmg.pkg.name");
		if (null == aHost || aHost.isEmpty()) {
			try {
				aHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				aHost = "localhost";
			}
		}
		// keep only the part of the host name before the first dot
		int firstDot = aHost.indexOf(".");
		if (firstDot != -1) {
			aHost = aHost.substring(0, firstDot); 
		}
		return aHost;
	}
}
