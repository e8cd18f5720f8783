package cmg.protocols.parlay.fw;

import cmg.protocols.parlay.ParlayRequestHandler;
import cmg.protocols.parlay.cs.ChargingAccess;
import cmg.protocols.parlay.cs.IpChargingManagerImpl;
import cmg.protocols.parlay.cs.ParlayChargingRequestHandler;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.IpService;
import org.telvivex.TpCommonExceptions;
import org.telvivex.cs.IpChargingManager;
import org.telvivex.cs.IpChargingManagerHelper;
import org.telvivex.fw.P_INVALID_PROPERTY;
import org.telvivex.fw.TpServiceProperty;
import org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManagerPOA;
import org.omg.PortableServer.POA;

/**
 * Client implementation of the IpServiceInstanceLifecycleManager interface.
 * It creates and destroys the IpChargingManager instances requested by the Framework.
 * 
 */
public class IpServiceInstanceLifecycleManagerClientImpl extends
		IpServiceInstanceLifecycleManagerPOA {

	private POA poa = null;
	private POA icmi_session_poa = null;
	private POA root_poa = null;
	private HashMap<String, ServantKeeper> serviceMap = new HashMap<String, ServantKeeper>();
	private ParlayChargingRequestHandler handler;
	
	private EventFactory eventFactory;
	
	private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
	private Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);


	/**
	 * This is the constructor for the IpServiceInstanceLifecycleManager CORBA interface implementation. 
	 */
	public IpServiceInstanceLifecycleManagerClientImpl(POA poa, 
			POA icmi_session_poa, 
			POA root_poa, 
			ParlayRequestHandler handler,
			EventFactory theEventFactory) {
		eventFactory = theEventFactory;
		this.poa = poa;
		this.icmi_session_poa = icmi_session_poa;
		this.root_poa = root_poa;
		this.handler = (ParlayChargingRequestHandler)handler;
	}

	@Override
	public POA _default_POA() {
		return poa;
	}

	

	/**
	 * Used by the Framework client to create a service manager instance. 
	 * A new IpChargingManager servant is activated and its reference is returned.
	 * 
	 * @param application The Framework client application.
	 * @param serviceProperties The set of service properties representing the service's access and parametrisation; i.e. what (potential) framework clients may access the service manager interface, and if so, what interfaces are allowed. Constraints/rules on the service may be imposed. 
	 * @param serviceInstance The service instance identifier.
	 * 
	 * @return The IpChargingManager reference, or null if activation failed.
	 * 
	 * @throws TpCommonExceptions
	 * @throws P_INVALID_PROPERTY
	 */
	public IpService createServiceManager(String application,
			TpServiceProperty[] serviceProperties, 
			String serviceInstance)
			throws TpCommonExceptions, P_INVALID_PROPERTY {

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Framework client application " + application + " (" + serviceInstance +
					") requesting IpChargingManager object!");
		}

		ChargingAccess chargingAccess = new ChargingAccess(serviceProperties);


		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Charging Access rules created!");
			chargingAccess.printAccessRules();
		}

		IpChargingManagerImpl ipChargingManagerImpl = 
			new IpChargingManagerImpl(icmi_session_poa, chargingAccess, handler, eventFactory);
		
		IpChargingManager ipChargingManager = null;
		
		try {
			byte[] oid = icmi_session_poa.activate_object(ipChargingManagerImpl);
			org.omg.CORBA.Object ref = icmi_session_poa.id_to_reference(oid);                
			ipChargingManager = IpChargingManagerHelper.narrow(ref);

			/** activate the root POA manager */
            root_poa.the_POAManager().activate();

			// keep the servant itself and its oid to deactivate the object later
			serviceMap.put(serviceInstance, new ServantKeeper(oid, ipChargingManagerImpl));


		} catch (Exception e) {
			myLogger.severe("Unable to activate IpChargingManager servant for applicaton " + application + " : " + e);
		}
		return ipChargingManager;
	}

	/**
	 * Used by the Framework client to destroy a service manager instance. 
	 * Deactivates the IpChargingManager servant kept for the given service instance.
	 * 
	 * @param serviceInstance The service instance identifier.
	 * 
	 * @throws TpCommonExceptions if the servant could not be deactivated.
	 */
	public void destroyServiceManager(String serviceInstance)
			throws TpCommonExceptions {

		ServantKeeper sk = serviceMap.get(serviceInstance);
		if (sk != null) {
			try {
				sk.getServant()._default_POA().deactivate_object(sk.getOid());
			} catch (Exception e) {
				// throw CORBA exception
	            throw new TpCommonExceptions(
	                    "Unable to destroy IpChargingManager instance for "
	                            + serviceInstance + ".",
	                    17,
	                    "Unable to deactivate IpChargingManager for "
	                            + serviceInstance + ".");
			}
			serviceMap.remove(serviceInstance);
			IpChargingManagerImpl icmi = sk.getServant();
			if (icmi == null) {
				myLogger.warning("Could not find the IpChargingManager instance for " + serviceInstance);
			} else {
				icmi = null;
				if (myLogger.isLoggable(Level.FINER))
					myLogger.finer("IpChargingManager instance for Framework client " + serviceInstance + " destroyed!");
			}
		} else {
			myLogger.warning("Could not find and destroy the IpChargingManager instance for " + serviceInstance);
		}

	}
}
