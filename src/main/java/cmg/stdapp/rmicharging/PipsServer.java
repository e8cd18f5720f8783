/*
 * Exposes charging, rating, heartbeat and generic event calls over Java RMI, and forwards each
 * business call to the PipsRmiCharging activity along with the caller's host address. The
 * constructor exports the object on the traffic port, starts a ClientMonitor, validates the URI,
 * registry port and service name, and tries to create an RMI registry on that port. start() then
 * binds the object under "uri:port/serviceName", unless a matching name is already listed.
 * shutdown() unbinds it, unexports it and unexports any registry it created, and stop() also
 * closes client supervision. The heartbeat methods keep client state in ClientMonitor.
 */
package cmg.stdapp.rmicharging;

import cmg.runtime.engine.activity.ActivitySetupException;

import ericsson.services.mms.common.pips.exceptions.PipsException;
import ericsson.services.mms.common.pips.interfaces.PipsResult;
import ericsson.services.mms.common.pips.interfaces.RmiChargingService;
import ericsson.services.mms.common.pips.interfaces.RmiRateService;
import ericsson.services.mms.common.pips.result.PipsResultImpl;
import ericsson.services.mms.common.rate.RateException;
import ericsson.services.mms.common.rate.interfaces.RateResult;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PipsServer extends UnicastRemoteObject implements
		RmiChargingService, RmiRateService, RmiHeartBeatInterface,
		RmiGenericInterface {
	private static final long serialVersionUID = -3345210289400569315L;

	/**
	 * Used with LOCALHOST by isServiceRegistered to loosen the name match when the URI points at
	 * the local host.
	 */
	private static final String LOOPBACK_ADDRESS = "127.0.0.1";

	private static final String LOCALHOST = "localhost";

	/**
	 * Registry port parsed from the constructor's port string; it is separate from the traffic
	 * port passed to super.
	 */
	private int port;

	/**
	 * Full bind name built by register() and reused by unregister(); it stays "" until register
	 * runs.
	 */
	private String service = "";

	/**
	 * Predefined result with status 100 and an "unavailable" description, built in init.
	 */
	private PipsResultImpl serviceDeniedResult;

	private String serviceName = "";

	private PipsRmiCharging theActivity;

	private String uri = "";

	private Logger myLogger;

	/**
	 * Non-null only when this server created the registry itself; shutdown unexports only that
	 * registry.
	 */
	private Registry registry;

	/**
	 * Can stay null, because the constructor only logs a failure to build the monitor.
	 */
	private ClientMonitor clientMonitor;

	public PipsServer(String URI, String port, int trafficPort,
			String serviceName, PipsRmiCharging theActivity,
			long heartBeatTimeout, Logger parentLogger)
			throws Exception {
		// Exports this object on the traffic port at once, which is why the failure path below has
		// to unexport it again.
		super(trafficPort);
		myLogger = parentLogger;
		try {
			clientMonitor = new ClientMonitor(heartBeatTimeout,parentLogger);
		} catch (Exception e) {
			myLogger.severe("Unable to start the clientHandler :"+e);
		}
		this.theActivity = theActivity;
		try {
			init(URI, port, serviceName);
		} catch (Exception e) {
			// On any init failure, supervision is closed and the already exported object is
			// forcibly unexported before rethrowing, so a half-built server does not keep the
			// traffic port.
			if (clientMonitor != null)
				clientMonitor.closeDownClientSupervision();
			UnicastRemoteObject.unexportObject(this, true);
			throw e;
		}
	}

	private void init(String URI, String port, String serviceName)
			throws Exception {
		/* Create a predefined result for ServiceDenied */
		serviceDeniedResult = new PipsResultImpl();
		serviceDeniedResult.setDescription("The service is unavailable.");
		serviceDeniedResult.setStatus(100);

		/* Validate Uri */
		if (URI != null && URI.length() > 0) {
			uri = URI;
		} else
			throw new Exception("Invalid URI");

		/* Validate port */
		if (Integer.parseInt(port) > 0) {
			// Reached only for a positive value; non-numeric text such as "abc" makes parseInt
			// throw NumberFormatException, and "0" or "-5" give "Invalid port number", both of
			// which reach the constructor's cleanup.
			this.port = Integer.parseInt(port);
		} else
			throw new Exception("Invalid port number");

		if (serviceName != null && serviceName.length() > 0) {
			this.serviceName = serviceName;
		} else
			throw new Exception("Invalid service name");

		// The registry is created only after all three values have passed validation, using the
		// parsed port.
		loadRegistry();
	}

	/**
	 * Serialises start calls on this object; register itself is public and not synchronized.
	 */
	public synchronized void start() throws ActivitySetupException {
		register();
	}

	public void loadRegistry() {
		try {
			// createRegistry throws a RemoteException when a registry already listens on the port;
			// this is swallowed, registry stays null, and Naming then binds into the existing
			// registry.
			registry = LocateRegistry.createRegistry(port);
		} catch (RemoteException registryExisted) {
		}
	}

	public void register() throws ActivitySetupException {
		service = uri + ':' + port + '/' + serviceName;
		// Refuses to take over a name that is already listed, even though rebind below would
		// silently replace it.
		if (isServiceRegistered())
			throw new ActivitySetupException(
					"Service already running on this server using port " + port);

		try {
			Naming.rebind(service, this);
			if (myLogger.isLoggable(Level.FINER))
				myLogger.finer("Server is up on : " + service);
		} catch (RemoteException remote) {
			myLogger.severe("Error when binding : " + service + ". " + remote);
			throw new ActivitySetupException("Error binding service "
					+ service + ". Registry could not be contacted. " + remote);
		} catch (MalformedURLException remote) {
			myLogger.severe("Error when binding : " + service + ". " + remote);
			throw new ActivitySetupException("Error binding service "
					+ service + ". Inappropriately formatted URL. " + remote);
		}
	}

	protected void unregister() {
		try {
			// Failures are only logged, so shutdown still goes on to unexport the object.
			Naming.unbind(service);
			if (myLogger.isLoggable(Level.FINER))
				myLogger.finer("PipsServer is unregistered, Service '"
						+ service + "' is not available anymore.");
		} catch (RemoteException remote) {
			myLogger.severe("RemoteException while unbinding : " + remote);
		} catch (MalformedURLException remote) {
			myLogger.severe("MalformedURLException while unbinding : " + remote);
		} catch (NotBoundException e) {
			myLogger
					.warning("Exception occured while unregistering the service, "
							+ service
							+ ". Could not unbind service since it is not bound.");
		}
	}

	public void shutdown(String reason) throws RemoteException {
		myLogger.warning("PipsServer is shutting down, reason : " + reason);
		unregister();
		// force=true unexports even while remote calls are still in progress.
		UnicastRemoteObject.unexportObject(this, true);
		if (registry != null)
			UnicastRemoteObject.unexportObject(registry, true);
	}

	private boolean isServiceRegistered() {
		// Local copy that shadows the field; built the same way, so the check works even before
		// register sets the field.
		String service = uri + ':' + port + '/' + serviceName;
		try {
			String[] services = Naming.list(service);
			for (int i = 0; i < services.length; i++) {
				if (services[i].equals(service))
					return true;
				else if (((uri.indexOf(LOCALHOST) > -1) || uri
						.indexOf(LOOPBACK_ADDRESS) > -1)
						&& (services[i].indexOf(":" + port + '/' + serviceName) > -1))
					return true;
			}
		} catch (RemoteException e) {
			return false;
		} catch (MalformedURLException e) {
			return false;
		}
		return false;
	}

	public PipsResult check(String msisdn, String ppsMachineId,
			String TransactionId, String units) throws PipsException,
			RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Check: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units);
		
		// getClientHost gives the caller's host only inside an RMI call thread; a direct local
		// call throws ServerNotActiveException, and "" is forwarded instead, the same pattern in
		// every forwarding method here.
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity
				.check(msisdn, ppsMachineId, TransactionId, units,clientAddress);
	}

	/**
	 * Same as the four-argument check, but also forwards extendedParamList unchanged to the
	 * activity.
	 */
	public PipsResult check(String msisdn, String ppsMachineId,
			String TransactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("check ex: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units + ", " + extendedParamList);
		
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.check(msisdn, ppsMachineId, TransactionId, units,
				extendedParamList,clientAddress);
	}

	/**
	 * Charge forwards to the activity with the caller's address; the overload below adds
	 * extendedParamList.
	 */
	public PipsResult charge(String msisdn, String ppsMachineId,
			String TransactionId, String units) throws PipsException,
			RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("charge: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units);

		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.charge(msisdn, ppsMachineId, TransactionId, units,clientAddress);
	}

	public PipsResult charge(String msisdn, String ppsMachineId,
			String TransactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("charge ex: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units + ", " + extendedParamList);
		
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.charge(msisdn, ppsMachineId, TransactionId, units,
				extendedParamList,clientAddress);
	}

	/**
	 * Refund follows the same pattern as check and charge.
	 */
	public PipsResult refund(String msisdn, String ppsMachineId,
			String TransactionId, String units) throws PipsException,
			RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("refund: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units);
		
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.refund(msisdn, ppsMachineId, TransactionId, units,clientAddress);
	}

	public PipsResult refund(String msisdn, String ppsMachineId,
			String TransactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("refund ex: " + msisdn + ", " + ppsMachineId + ", "
					+ TransactionId + ", " + units + ", " + extendedParamList);
		
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.refund(msisdn, ppsMachineId, TransactionId, units,
				extendedParamList,clientAddress);
	}

	/**
	 * ratingItems.toString runs only when FINER logging is on, so a null map fails here only at
	 * that level.
	 */
	public RateResult rate(Map ratingItems) throws RateException {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Rate :" + ratingItems.toString());

		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.rate(ratingItems,clientAddress);
	}

	/**
	 * Unbinds and unexports first, then stops heartbeat supervision.
	 */
	public void stop() throws RemoteException {
		shutdown("User wants to stop the PipsServer");
		clientMonitor.closeDownClientSupervision();
	}

	/**
	 * Heartbeat from a client, used to refresh its entry in the monitor.
	 */
	public void isAlive(String clientID) {
		clientMonitor.updateClient(clientID);
	}

	public void deRegisterClient(String clientID) {
		// Removal goes through a static ClientMonitor method, unlike add and update, which use
		// this server's instance.
		ClientMonitor.removeClient(clientID);
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Removed client '" + clientID
					+ "' from clientmonitor");
	}

	public void addClient(String clientID) {
		clientMonitor.addClient(clientID);
	}

	/**
	 * Generic map-in, map-out call; the activity's returned map goes straight back to the remote
	 * caller.
	 */
	public Map event(Map theMap) {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Incoming event data : " + theMap.toString());
		String clientAddress;
		try {
			clientAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			clientAddress="";
			myLogger.severe("Unable to get client address");
		}
		return theActivity.event(theMap,clientAddress);
	}

}
