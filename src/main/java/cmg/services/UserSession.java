/*
 * Holds a snapshot of one client session: the user, the client's VM and its id, an event channel,
 * and client details copied from ClientData when the session is built. Every field is final, so a
 * session never changes after construction. The only derived value is the client clock offset,
 * which getClientTime uses to estimate the client's current time.
 */
package cmg.services;

import cmg.services.event.channel.EventChannel;
import cmg.services.usermgmt.ClientApplication;
import cmg.services.usermgmt.ClientData;

import java.io.Serializable;
import java.rmi.RemoteException;

import org.joda.time.Instant;

public class UserSession implements Serializable {
	private static final long serialVersionUID = -8858876839794501979L;
	private final VM vm;
	private final User user;
	private final String ipAdress;
	private final ClientApplication clientApplication;
	private final String clientUserName;
	private final long clientTimeDifference;
	private final String clientIP;
	private final String clientHostName;
	private final EventChannel channel;
	private final String vmId;

	UserSession(final User anUser, final VM aVm, final String anIpAdress, final ClientData clientData, final EventChannel aChannel) throws RemoteException {
		user = anUser;
		vm = aVm;
		// getId is a remote call on the VM, so a VM that cannot be reached makes session creation
		// fail with RemoteException.
		vmId=vm.getId();
		ipAdress = anIpAdress;
		clientApplication = clientData.getClientApplication();
		clientUserName = clientData.getClientUserName();
		// Stores the client clock minus the server clock. For example, a client clock 2000 ms
		// ahead gives 2000, and a clock 500 ms behind gives -500.
		clientTimeDifference = clientData.getClientTime() - System.currentTimeMillis();
		clientIP = clientData.getClientIp();
		clientHostName = clientData.getClientHostName();
		channel = aChannel;
	}

	public EventChannel getEventChannel() {
		return channel;
	}

	public VM getVM() {
		return vm;
	}
	
	public User getUser() {
		return user;
	}

	public String getIpAdress() {
		return ipAdress;
	}

	public ClientApplication getClientApplication() {
		return clientApplication;
	}

	public String getClientUserName() {
		return clientUserName;
	}
	
	public String getUserName() {
		return user.getName();
	}

	/**
	 * Returns an estimation of the client time 
	 * @return the estimated client time
	 */
	public Instant getClientTime(){
		// Adds the stored offset to the server's current time. The estimate only reflects the
		// offset measured when the session was built, so later changes to the client clock are not
		// seen.
		return new Instant(System.currentTimeMillis() + clientTimeDifference);
	}

	public String getClientIp() {
		return clientIP;
	}

	public String getClientHostName() {
		return clientHostName;
	}

	/**
	 * Returns the VM id captured when the session was created, without a remote call to the VM.
	 * @return the VM id
	 */
	public String getVMId(){
		return vmId;
	}
}
