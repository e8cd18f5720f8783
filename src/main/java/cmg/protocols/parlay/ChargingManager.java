package cmg.protocols.parlay;

import cmg.protocols.parlay.cs.IpChargingManagerImpl;
import cmg.util.CorbaUtil;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.cs.IpChargingManager;
import org.telvivex.cs.IpChargingManagerHelper;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.PortableServer.POA;

/**
 * This class is responsible for publishing a ChargingManager IOR on the Naming
 * Service and, optionally, through a socket server.
 * 
 */
public class ChargingManager {

	/**
	 * Name of the Service in the naming service
	 */
	private final String initialContactName;

	/**
	 * the ORB instance
	 */
	private ORB orb;

	/**
	 * the IORBySocketServer instance
	 */
	private IORBySocketServer ibss;

	/**
	 * the object for naming service
	 */
	private NamingContextExt ncRef;

	/**
	 * the path of this service in the naming service
	 */
	private NameComponent[] path;

	/**
	 * the object reference of the activated charging manager.
	 */
	private final org.omg.CORBA.Object ref;

	/**
	 * IP address of NameService.
	 */
	private final String nameService;

	/**
	 * The name of the logger namespace.
	 */
	private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";

	/**
	 * the class logger.
	 */
	private final Logger myLogger;

	/**
	 * constructor
	 * 
	 * @param orb
	 *            the ORB instance
	 * @param initialContactName
	 *            the initial contact name of this service
	 * @param icmi
	 *            the IpChargingManagerImpl instance
	 * @param nameService
	 *            the address of the NameService, null or empty for no
	 *            NameService
	 * @param socketServerPort
	 *            the socket server port used to serve IOR, 1024 or lower for
	 *            no socket server
	 * @throws Exception
	 *             general exception
	 */
	public ChargingManager(ORB orb, String initialContactName,
			IpChargingManagerImpl icmi, String nameService, int socketServerPort)
			throws Exception {
		// init my logger
		this.myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

		this.orb = orb;
		this.nameService = nameService;
		this.initialContactName = initialContactName;

		// get the root POA
		POA root_poa = CorbaUtil.getRootPOA(orb);

		// create a session poa
		POA icmi_session_poa = CorbaUtil.createBasicPOA(root_poa, root_poa
				.the_POAManager(), "icmi_session_poa", true, false);

		// register the service object
		byte[] oid = icmi_session_poa.activate_object(icmi);

		// obtain object reference from poa
		this.ref = icmi_session_poa.id_to_reference(oid);

		// Activate the POA manager before the reference is published by name or socket, so calls
		// arriving through either are dispatched instead of being held.
		root_poa.the_POAManager().activate();

		// convert the ICMI object reference to string
		String icmiIor = orb.object_to_string(ref);

		// bind the charging manager to Naming Service
		if (this.nameService != null && this.nameService.length() > 0) {
			// ncRef and path are set only when a NameService address is given. Otherwise they stay
			// null, and stop() uses that to skip unbinding.
			ncRef = CorbaUtil.getNameServiceContextRef(orb, nameService);
			path = ncRef.to_name(this.initialContactName);
			IpChargingManager href = IpChargingManagerHelper.narrow(ref);
			// rebind replaces any existing binding under the same name instead of failing, so a
			// restart can register again over an old entry.
			ncRef.rebind(path, href);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Bound \"" + this.initialContactName
						+ "\" successfully to NameService!");
			}
		}

		// start socket server
		if (socketServerPort > 1024) {
			// Only ports above 1024 start the socket server; 1024 itself means no socket server.
			// The IOR string is fixed here and served unchanged until stopServer().
			this.ibss = new IORBySocketServer(socketServerPort, icmiIor);
			this.ibss.start();
		}
	}

	/**
	 * stops ICMI
	 */
	public void stop() {
		// Shutdown order: stop serving the IOR, then remove the name binding, then shut down the
		// ORB, so the reference stops being handed out before the object goes away.
		if (this.ibss != null) {
			this.ibss.stopServer();
		}
		// An unbind failure is only logged, so the ORB shutdown below always runs.
		if (this.ncRef != null) {
			try {
				this.ncRef.unbind(this.path);
				if (this.myLogger.isLoggable(Level.FINER)) {
					this.myLogger.finer("Unbound \"" + this.initialContactName
							+ "\" successfully from NameService!");
				}
			} catch (Exception e) {
				if (this.myLogger.isLoggable(Level.FINER)) {
					this.myLogger.finer("Unable to unbind \""
							+ this.initialContactName + "\" from NameService!");
				}
			}
		}
		// With false, shutdown returns without waiting for requests in progress to finish.
		this.orb.shutdown(false);
	}

	/**
	 * Checks the connection to the NameService
	 * 
	 * @return true if NameService is reachable otherwise false
	 */
	public boolean checkNameServer() {
		// With no NameService configured, this check always succeeds.
		if (nameService == null || nameService.length() == 0) {
			// if NameService is not used everything OK
			return true;
		}
		try {
			// The check does not just ping. It rebinds the name, so a successful check also
			// restores a lost registration. It replaces ncRef and path, and stop() unbinds the
			// latest ones.
			ncRef = CorbaUtil.getNameServiceContextRef(orb, nameService);
			path = ncRef.to_name(initialContactName);
			IpChargingManager href = IpChargingManagerHelper.narrow(ref);
			ncRef.rebind(path, href);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Pinging NameService was successfull");
			}
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Failed to ping the NameService: " + e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Simply republish this ICMI on the existing NameService
	 * 
	 * @return true if successful
	 */
	public boolean reRegisterInNameServer() {
		// With no NameService configured, re-registering always succeeds.
		if (nameService == null || nameService.length() == 0) {
			// if NameService is not used reregistering is successfull
			return true;
		}
		try {
			// These are the same steps as in checkNameServer(). On failure the exception is only
			// logged, and the method returns false.
			ncRef = CorbaUtil.getNameServiceContextRef(orb, nameService);
			path = ncRef.to_name(initialContactName);
			IpChargingManager href = IpChargingManagerHelper.narrow(ref);
			ncRef.rebind(path, href);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Bound \"" + this.initialContactName
						+ "\" successfully to NameService again");
			}
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Failed to re-bind \"" + this.initialContactName
						+ "\" to NameService again: " + e);
			}
			return false;
		}
		return true;
	}
}
