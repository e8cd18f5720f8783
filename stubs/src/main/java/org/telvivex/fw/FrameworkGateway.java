package org.telvivex.fw;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;
import org.telvivex.IpInterface;
import org.telvivex.IpInterfaceHelper;
import org.telvivex.P_INVALID_INTERFACE_TYPE;
import org.telvivex.TpCommonExceptions;
import org.telvivex.cs.IpChargingManager;
import org.telvivex.cs.IpChargingManagerHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthenticationPOA;
import org.telvivex.fw.fw_access.trust_and_security.IpAccessPOA;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthentication;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthenticationHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAccessHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpInitialPOA;
import org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager;
import org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistrationPOA;

/*
 * Stand-in for the Parlay framework: the gateway that the Parlay charging activity
 * (cmg.protocols.parlay.FrameworkClient) signs in to and that obtains the charging service manager
 * from it. The real framework commands other machines and is not rebuilt; this plain stand-in runs
 * over the build's ORB on loopback only. It serves a CORBA NameService on its port, where the
 * initial contact IpInitial is bound (its IOR is also printed). A client signs in with
 * P_OSA_AUTHENTICATION and encryption P_NONE (the framework's challenge must come back unchanged),
 * asks for P_OSA_ACCESS and obtains P_REGISTRATION. When a P_CHARGING service is announced, the
 * gateway has its lifecycle manager create a service manager with the registered properties, binds
 * it in the NameService as "IpChargingManager" and prints its IOR, for Parlay applications to use.
 *
 * Start: java -cp <build class path> org.telvivex.fw.FrameworkGateway [port (1050)] [initial contact name (IpInitial)]
 */
public class FrameworkGateway
{
	/** TpCommonExceptions types that the gateway answers with (as the activity's own code uses them). */
	private static final int INVALID_STATE = 14;
	private static final int INVALID_PARAMETER = 17;

	private static final String CHARGING_MANAGER_NAME = "IpChargingManager";

	private final ORB orb;
	private final POA poa;
	private final NamingContextExt naming;
	private final SecureRandom random = new SecureRandom();
	private org.omg.CORBA.Object registration;

	private final Map<String, TpServiceProperty[]> services = new HashMap<String, TpServiceProperty[]>();
	private final Map<String, IpServiceInstanceLifecycleManager> announced = new HashMap<String, IpServiceInstanceLifecycleManager>();
	private int serviceCount = 0;

	public FrameworkGateway(ORB orb) throws Exception
	{
		this.orb = orb;
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
		naming = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
	}

	public static void main(String[] args) throws Exception
	{
		String port = args.length > 0 ? args[0] : "1050";
		String name = args.length > 1 ? args[1] : "IpInitial";
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", com.inprise.vbroker.orb.ORB.class.getName());
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		props.put("com.sun.corba.ee.ORBServerPort", port);
		props.put("org.omg.CORBA.ORBInitialPort", port);
		ORB orb = ORB.init(new String[0], props);
		FrameworkGateway gateway = new FrameworkGateway(orb);
		String ior = gateway.start(name);
		System.out.println("Parlay framework stand-in on 127.0.0.1:" + port + ", initial contact \"" + name + "\": " + ior);
		orb.run();
	}

	/**
	 * Activates the initial contact and the registration interface and binds the initial contact
	 * in the NameService under the given name.
	 *
	 * @return the IOR of the initial contact
	 */
	public String start(String initialContactName) throws Exception
	{
		registration = activate(new Registration());
		org.omg.CORBA.Object initial = activate(new Initial());
		naming.rebind(naming.to_name(initialContactName), initial);
		return orb.object_to_string(initial);
	}

	private org.omg.CORBA.Object activate(Servant servant)
	{
		try {
			return poa.id_to_reference(poa.activate_object(servant));
		} catch (Exception e) {
			throw new org.omg.CORBA.INTERNAL(e.toString());
		}
	}

	private static TpDomainID fwDomain()
	{
		TpDomainID id = new TpDomainID();
		id.FwID("ParlayFrameworkStandIn");
		return id;
	}

	/** IpInitial: starts the authentication of a client. */
	private class Initial extends IpInitialPOA
	{
		public TpAuthDomain initiateAuthentication(TpAuthDomain clientDomain, String authType)
			throws TpCommonExceptions, P_INVALID_DOMAIN_ID, P_INVALID_AUTH_TYPE
		{
			if (!"P_OSA_AUTHENTICATION".equals(authType))
				throw new P_INVALID_AUTH_TYPE("Authentication type " + authType + " is not supported");
			if (clientDomain.DomainID.discriminator() != TpDomainIDType.P_SERVICE_SUPPLIER)
				throw new P_INVALID_DOMAIN_ID("Only service suppliers sign in here");
			IpClientAPILevelAuthentication client;
			try {
				client = IpClientAPILevelAuthenticationHelper.narrow(clientDomain.AuthInterface);
			} catch (org.omg.CORBA.BAD_PARAM e) {
				client = null;
			}
			if (client == null)
				throw new TpCommonExceptions(INVALID_PARAMETER, "No IpClientAPILevelAuthentication interface given");
			IpInterface auth = IpInterfaceHelper.narrow(activate(new Authentication(client)));
			return new TpAuthDomain(fwDomain(), auth);
		}
	}

	/** IpAPILevelAuthentication of one client. */
	private class Authentication extends IpAPILevelAuthenticationPOA
	{
		private final IpClientAPILevelAuthentication client;
		private volatile boolean authenticated = false;

		Authentication(IpClientAPILevelAuthentication client)
		{
			this.client = client;
		}

		public String selectEncryptionMethod(String encryptionCaps) throws TpCommonExceptions, P_INVALID_AUTH_TYPE
		{
			if (!Arrays.asList(encryptionCaps.split(",")).contains("P_NONE"))
				throw new P_INVALID_AUTH_TYPE("Only encryption P_NONE is supported");
			// The client is challenged after this call has returned, as the framework's own step.
			new Thread(this::challengeClient, "ParlayFrameworkChallenge").start();
			return "P_NONE";
		}

		private void challengeClient()
		{
			byte[] challenge = new byte[16];
			random.nextBytes(challenge);
			try {
				// Without encryption the right response is the challenge itself.
				if (Arrays.equals(challenge, client.challenge(challenge))) {
					authenticated = true;
					client.authenticationSucceeded();
				} else {
					client.abortAuthentication();
				}
			} catch (RuntimeException e) {
				System.err.println("Parlay framework stand-in: client authentication failed: " + e);
			}
		}

		public IpInterface requestAccess(String accessType, IpInterface clientAccessInterface)
			throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE
		{
			if (!authenticated)
				throw new TpCommonExceptions(INVALID_STATE, "Client is not authenticated");
			if (!"P_OSA_ACCESS".equals(accessType))
				throw new TpCommonExceptions(INVALID_PARAMETER, "Access type " + accessType + " is not supported");
			try {
				if (IpClientAccessHelper.narrow(clientAccessInterface) == null)
					throw new P_INVALID_INTERFACE_TYPE("No IpClientAccess interface given");
			} catch (org.omg.CORBA.BAD_PARAM e) {
				throw new P_INVALID_INTERFACE_TYPE("The access interface is no IpClientAccess");
			}
			return IpInterfaceHelper.narrow(activate(new Access()));
		}
	}

	/** IpAccess of one signed-in client. */
	private class Access extends IpAccessPOA
	{
		public IpInterface obtainInterface(String interfaceName) throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE
		{
			if (!"P_REGISTRATION".equals(interfaceName))
				throw new TpCommonExceptions(INVALID_PARAMETER, "Interface " + interfaceName + " is not offered");
			return IpInterfaceHelper.narrow(registration);
		}

		public String[] listInterfaces() throws TpCommonExceptions
		{
			return new String[] {"P_REGISTRATION"};
		}
	}

	/** IpFwServiceRegistration: the services registered and announced with the gateway. */
	private class Registration extends IpFwServiceRegistrationPOA
	{
		public String registerService(String serviceTypeName, TpServiceProperty[] servicePropertyList)
			throws TpCommonExceptions, P_PROPERTY_TYPE_MISMATCH, P_DUPLICATE_PROPERTY_NAME, P_ILLEGAL_SERVICE_TYPE,
			P_UNKNOWN_SERVICE_TYPE, P_MISSING_MANDATORY_PROPERTY
		{
			if (serviceTypeName == null || !serviceTypeName.startsWith("P_"))
				throw new P_ILLEGAL_SERVICE_TYPE("Illegal service type " + serviceTypeName);
			if (!"P_CHARGING".equals(serviceTypeName))
				throw new P_UNKNOWN_SERVICE_TYPE("Unknown service type " + serviceTypeName);
			Set<String> names = new HashSet<String>();
			for (TpServiceProperty property : servicePropertyList) {
				if (!names.add(property.ServicePropertyName))
					throw new P_DUPLICATE_PROPERTY_NAME(property.ServicePropertyName);
			}
			// The service manager's access rules are made from it.
			if (!names.contains("P_OPERATION_SET"))
				throw new P_MISSING_MANDATORY_PROPERTY("P_OPERATION_SET");
			synchronized (services) {
				String id = serviceTypeName + "-" + (++serviceCount);
				services.put(id, servicePropertyList);
				return id;
			}
		}

		private TpServiceProperty[] find(String serviceID) throws P_ILLEGAL_SERVICE_ID, P_UNKNOWN_SERVICE_ID
		{
			if (serviceID == null || serviceID.isEmpty())
				throw new P_ILLEGAL_SERVICE_ID("Empty service ID");
			TpServiceProperty[] properties = services.get(serviceID);
			if (properties == null)
				throw new P_UNKNOWN_SERVICE_ID(serviceID);
			return properties;
		}

		public void announceServiceAvailability(String serviceID, IpServiceInstanceLifecycleManager serviceInstanceLifecycleManagerRef)
			throws TpCommonExceptions, P_ILLEGAL_SERVICE_ID, P_UNKNOWN_SERVICE_ID, P_INVALID_INTERFACE_TYPE
		{
			TpServiceProperty[] properties;
			synchronized (services) {
				properties = find(serviceID);
				if (serviceInstanceLifecycleManagerRef == null)
					throw new P_INVALID_INTERFACE_TYPE("No IpServiceInstanceLifecycleManager given");
				announced.put(serviceID, serviceInstanceLifecycleManagerRef);
			}
			// The service manager is obtained after this call has returned.
			new Thread(() -> obtainServiceManager(serviceID, serviceInstanceLifecycleManagerRef, properties),
				"ParlayFrameworkServiceManager").start();
		}

		private void obtainServiceManager(String serviceID, IpServiceInstanceLifecycleManager manager, TpServiceProperty[] properties)
		{
			try {
				IpChargingManager chargingManager = IpChargingManagerHelper.narrow(
					manager.createServiceManager("ParlayApplication", properties, serviceID));
				if (chargingManager == null) {
					System.err.println("Parlay framework stand-in: no service manager for " + serviceID);
					return;
				}
				naming.rebind(naming.to_name(CHARGING_MANAGER_NAME), chargingManager);
				System.out.println("Charging service manager of " + serviceID + ": " + orb.object_to_string(chargingManager));
			} catch (Exception e) {
				System.err.println("Parlay framework stand-in: could not obtain the service manager of " + serviceID + ": " + e);
			}
		}

		public void unannounceService(String serviceID) throws TpCommonExceptions, P_ILLEGAL_SERVICE_ID, P_UNKNOWN_SERVICE_ID
		{
			IpServiceInstanceLifecycleManager manager;
			synchronized (services) {
				find(serviceID);
				manager = announced.remove(serviceID);
			}
			if (manager == null)
				throw new P_UNKNOWN_SERVICE_ID(serviceID + " is not announced");
			manager.destroyServiceManager(serviceID);
			try {
				naming.unbind(naming.to_name(CHARGING_MANAGER_NAME));
			} catch (Exception e) {
				// Not bound: no service manager was obtained.
			}
		}

		public void unregisterService(String serviceID) throws TpCommonExceptions, P_ILLEGAL_SERVICE_ID, P_UNKNOWN_SERVICE_ID
		{
			synchronized (services) {
				find(serviceID);
				if (announced.containsKey(serviceID))
					throw new TpCommonExceptions(INVALID_STATE, serviceID + " is still announced");
				services.remove(serviceID);
			}
		}
	}
}
