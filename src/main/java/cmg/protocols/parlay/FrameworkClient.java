package cmg.protocols.parlay;

import cmg.protocols.parlay.cs.ParlayChargingRequestHandler;
import cmg.protocols.parlay.fw.IpClientAPILevelAuthenticationClientImpl;
import cmg.protocols.parlay.fw.IpClientAccessClientImpl;
import cmg.protocols.parlay.fw.IpServiceInstanceLifecycleManagerClientImpl;
import cmg.util.CorbaUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.P_INVALID_INTERFACE_TYPE;
import org.telvivex.TpCommonExceptions;
import org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME;
import org.telvivex.fw.P_ILLEGAL_SERVICE_ID;
import org.telvivex.fw.P_ILLEGAL_SERVICE_TYPE;
import org.telvivex.fw.P_INVALID_AUTH_TYPE;
import org.telvivex.fw.P_INVALID_DOMAIN_ID;
import org.telvivex.fw.P_MISSING_MANDATORY_PROPERTY;
import org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH;
import org.telvivex.fw.P_UNKNOWN_SERVICE_ID;
import org.telvivex.fw.P_UNKNOWN_SERVICE_TYPE;
import org.telvivex.fw.TpAuthDomain;
import org.telvivex.fw.TpDomainID;
import org.telvivex.fw.TpServiceProperty;
import org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication;
import org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthenticationHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpAccess;
import org.telvivex.fw.fw_access.trust_and_security.IpAccessHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthentication;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthenticationHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAccess;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAccessHelper;
import org.telvivex.fw.fw_access.trust_and_security.IpInitial;
import org.telvivex.fw.fw_access.trust_and_security.IpInitialHelper;
import org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager;
import org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManagerHelper;
import org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration;
import org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistrationHelper;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NamingContext;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

/**
 * Client side of the Parlay framework handshake: sets up POAs for the callback servants,
 * authenticates, obtains the registration interface, and registers and announces one P_CHARGING
 * service. One instance handles one service.
 */
public class FrameworkClient {

	final ORB orb;

	private NamingContext ncRef = null;

	private final POA root_poa;
	private final POA basic_session_poa;
	private final POA icmi_session_poa;

	private IpInitial ipInitial = null;
	private TpAuthDomain tpAuthDomain = null;
	private IpFwServiceRegistration ipFwServiceRegistration = null;
	private TpServiceProperty[] tpServiceProperty = null;
	private String tpServiceID;

	private volatile boolean authenticated = false;
	private long authenticationTimeOut = 10000;
    private EventFactory eventFactory;

    private final Logger myLogger;

	/**
	 * Both child POAs share the root POA's manager, so objects activated on them only receive
	 * calls once that manager is activated, which happens later in the startup steps.
	 */
	public FrameworkClient(ORB orb, Logger logger) throws InvalidName, InvalidPolicy, AdapterAlreadyExists
	{
        myLogger = logger;

        this.orb = orb;
        this.root_poa = CorbaUtil.getRootPOA(orb);
        basic_session_poa = CorbaUtil.createBasicPOA(root_poa, root_poa.the_POAManager(), "basic_session_poa", true, false);
        icmi_session_poa = CorbaUtil.createBasicPOA(root_poa, root_poa.the_POAManager(), "icmi_session_poa", true, false);
	}

	/**
     * The fwStartup method arranges for start-up of the component.
     * In addition to bind the interface between IP and framework,
     * the start-up may include any necessary contact with the
     * framework to ensure readiness to provide service.
     * <p/>
     * Authentication, client registration, feature registration,
     * and service level negotiation may be amongst the items held
     * in common across all services implemented in a single instance
     * of this framework.
     * <p/>
     * @param nameServerHost - Host of the NameServer
     * @param nameServerPort - Port of the NameServer
     * @param nameServiceName - Name by which the NameService is resolved
     * @param initialContactName - IOR or name of the Framework Initial Contact interface
     * @param frameworkProfile -
     * @param cbcProfile
     * @param handler
     * @param theEventFactory
     *
     * @throws TpCommonExceptions - when the server encounters an unexpected condition
     * @throws P_INVALID_INTERFACE_TYPE - when the passed in parameter does not mach the expected interface type
     * @throws P_INVALID_AUTH_TYPE - when authentication fails
     * @throws P_INVALID_DOMAIN_ID - If the specified Domain identifier is unknown to the framework
     * @throws P_PROPERTY_TYPE_MISMATCH - When a mandatory property contains an unexpected type
     * @throws P_DUPLICATE_PROPERTY_NAME - Indicates that a property name is referenced more than once within the same data structure
     * @throws P_MISSING_MANDATORY_PROPERTY - When a mandatory property is missing
     * @throws P_ILLEGAL_SERVICE_TYPE - When the supplied Service type (serviceTypeName) is illegal, that is it is not a system defined ones
     * @throws P_ILLEGAL_SERVICE_ID - When specified Service identifier (serviceTypeName) is illegal
     * @throws P_UNKNOWN_SERVICE_TYPE - If the supplied Service type is unknown to the framework
     * @throws P_UNKNOWN_SERVICE_ID - If the service identifier is unknown to the framework
     *
     * @throws WrongPolicy - If the POA policies do not allow the operation
     * @throws ServantAlreadyActive - If the servant is already active
     * @throws ObjectNotActive - If the object id is not active
     * @throws AdapterInactive - If the adapter is in the inactive state
     *
     * @throws Exception - When unable to make NameService contact
	 */
    public void fwStartup(
    		String nameServerHost,
    		String nameServerPort,
    		String nameServiceName,
    		String initialContactName,
    		com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.FrameworkProfile frameworkProfile,
    		ContentBasedChargingSCFProfile cbcProfile,
    		ParlayRequestHandler handler, EventFactory theEventFactory)
    	throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE, P_INVALID_AUTH_TYPE, P_INVALID_DOMAIN_ID,
    		   P_PROPERTY_TYPE_MISMATCH, P_DUPLICATE_PROPERTY_NAME, P_MISSING_MANDATORY_PROPERTY,
    		   P_ILLEGAL_SERVICE_TYPE, P_ILLEGAL_SERVICE_ID, P_UNKNOWN_SERVICE_TYPE, P_UNKNOWN_SERVICE_ID,
    		   WrongPolicy, ServantAlreadyActive, ObjectNotActive, AdapterInactive, Exception
	{
    	// Must be set before fwRegisterService, which hands it to the lifecycle manager servant.
    	eventFactory = theEventFactory;

        // An IOR string is converted directly in getIpInitial, so the NameService is needed only
        // for a name lookup. With an IOR, ncRef stays null and is never used.
        if (!initialContactName.startsWith("IOR:")) {
	        resolveNameService(nameServerHost, nameServerPort, nameServiceName, frameworkProfile.nameServiceByTCP.getBooleanValue());
        }

        // Order matters: getRegistrationInterface reads tpAuthDomain, and fwRegisterService reads
        // ipFwServiceRegistration and tpServiceProperty. The handler must be a
        // ParlayChargingRequestHandler, or the cast below throws ClassCastException after
        // authentication and access have already completed.
        tpAuthDomain = fwAuthenticate(initialContactName, frameworkProfile);

        ipFwServiceRegistration = getRegistrationInterface();

        // Add service to Parlay framework
        tpServiceProperty = getCBCServiceProperties(frameworkProfile, cbcProfile, ((ParlayChargingRequestHandler) handler).getMaxDebitAmount(), ((ParlayChargingRequestHandler) handler).getMaxCreditAmount());
        // Uses the service properties just built and the eventFactory set above.
        fwRegisterService(handler);
    }

    /**
     * The fwShutdown method arranges for orderly termination
     * of the interface between IP and framework.
     */
    public void fwShutdown()
    {
    	// Each step has its own try, so a failed unannounce still lets unregister and the ORB
    	// shutdown run. If startup never got as far as registration, the resulting exceptions are
    	// caught and logged here.
    	try {
	    	ipFwServiceRegistration.unannounceService(tpServiceID);
            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Parlay service is unannounced.");
	    } catch (Exception e) {
	    	myLogger.severe("Unable to unannounce the Parlay service. : " + e);
	    }

    	try {
	    	ipFwServiceRegistration.unregisterService(tpServiceID);
            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Parlay service is unregistered.");
	    } catch (Exception e) {
	    	myLogger.severe("Unable to unregister the Parlay service. An application might be using the service. : " + e);
	    }

        // false means this call does not wait for requests that are still being processed.
        orb.shutdown(false);
        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("ORB is shut down.");
    }

    /**
     * Sets the flag that the wait loop in fwAuthenticate polls. Nothing in this class resets it.
     */
    public void authenticationSucceeded()
    {
    	authenticated = true;
    }

    /**
     * Tries the preferred lookup first and falls back to the other. If both fail, or listing the
     * bindings fails, only a plain Exception carrying the last message reaches the caller.
     */
    private void resolveNameService(String nameServerHost, String nameServerPort, String nameServiceName, boolean useTCP)throws Exception
    {
        try {

        	if (!useTCP) {
        		try {
         			ncRef = CorbaUtil.getNameServerContext(orb, nameServiceName);
        		} catch (Exception e) {
        			if(myLogger.isLoggable(Level.FINER))
                        myLogger.finer("Unable to resolve NameService... Trying by TCP socket...");
        			ncRef = CorbaUtil.getSocketNameService(orb, nameServerHost, nameServerPort);
        		}
        	} else {
        		try {
        			ncRef = CorbaUtil.getSocketNameService(orb, nameServerHost, nameServerPort);
        		} catch (Exception e) {
        			if(myLogger.isLoggable(Level.FINER))
                        myLogger.finer("Unable to find NameService by TCP socket... Trying to resolve...");
        			ncRef = CorbaUtil.getNameServerContext(orb, nameServiceName);
        		}
        	}

            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Resolved NameService");
            CorbaUtil.listBindings(orb, ncRef);

    	} catch (Exception e) {

			throw new Exception("Unable to resolve CORBA NameService " + e.getMessage());

		}
    }

    private TpAuthDomain fwAuthenticate(String initialContactName, com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.FrameworkProfile frameworkProfile)
    	throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE, P_INVALID_AUTH_TYPE, P_INVALID_DOMAIN_ID,
    		   WrongPolicy, ServantAlreadyActive, ObjectNotActive, AdapterInactive, Exception
    {
    	// The profile holds seconds. For example, 30 becomes 30000 ms, which allows up to 30
    	// one-second polls below.
    	authenticationTimeOut = frameworkProfile.authenticationTimeout.getIntValue().intValue() * 1000;
        TpDomainID serviceDomainID = new TpDomainID();
        serviceDomainID.ServiceSupplierID(frameworkProfile.serviceSupplierID.getValueAsString());

        // 1
        // register and activate the client as callback server for fw authentication - interface IpClientAPILevelAuthentication
        Servant clientAuthImpl = new IpClientAPILevelAuthenticationClientImpl(basic_session_poa, this);
        // The reference can be handed to the framework right away. Calls on it wait until the POA
        // manager is active.
        byte[] oid = basic_session_poa.activate_object(clientAuthImpl);
        org.omg.CORBA.Object ref = basic_session_poa.id_to_reference(oid);
        IpClientAPILevelAuthentication theCallback = IpClientAPILevelAuthenticationHelper.narrow(ref);


        // The framework calls the callback during authentication, so the manager must be active
        // before initiateAuthentication. Activating it again in later steps is harmless.
        root_poa.the_POAManager().activate();

        TpAuthDomain clientAuthDomain = new TpAuthDomain(serviceDomainID, theCallback);

        // 2
        // Get IpInitial
        ipInitial = getIpInitial(initialContactName, ncRef);
        if (ipInitial == null) {

            // Only the IOR branch of getIpInitial returns null, which happens when the string
            // cannot be converted.
            throw new Exception("Failed to retrieve the Framework Initial Contact interface \""+initialContactName+"\"!");
        }

        // 3
        // Initiate fw authentication with IpInitial
        TpAuthDomain fwAuthDomain = ipInitial.initiateAuthentication(clientAuthDomain, "P_OSA_AUTHENTICATION");
        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("Framework domain: " + fwAuthDomain.DomainID.FwID());

        IpAPILevelAuthentication authenticationIF = IpAPILevelAuthenticationHelper.narrow(fwAuthDomain.AuthInterface);
        // 4
        // Invoke the authentication with IpAPILevelAuthentication
        try {
        	// Asks for no encryption. Any refusal becomes a generic Exception that carries only
        	// the remote message.
        	String fwReturn = authenticationIF.selectEncryptionMethod("P_NONE");
            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Encryption method chosen by Framework: " + fwReturn);
        } catch (Exception e) {
        	throw new Exception("Framework does not support encryption method \"P_NONE\" ("+e.getMessage()+")");
        }

        // 5
        // If the framework calls authenticationSucceeded the client has been authenticated.
        // If the authentication has not completed after the timeout period an exception is thrown
        while (!authenticated  && authenticationTimeOut > 0) {
        	// Polls in one-second steps until the callback sets authenticated. A timeout of 0 or
        	// less skips the wait and fails at once unless authentication already succeeded.
        	authenticationTimeOut -= 1000;
        	Thread.sleep(1000);
        }

        if (!authenticated) {
        	throw new Exception("Framework Authentication failed due to timeout!");
        }

    	return fwAuthDomain;
    }

    /**
     * Requires tpAuthDomain from fwAuthenticate. The access callback is activated before
     * requestAccess so the framework can reach it.
     */
    private IpFwServiceRegistration getRegistrationInterface()
    	throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE, WrongPolicy, ServantAlreadyActive, ObjectNotActive, AdapterInactive, Exception
    {

        // 1
        // register and activate the client as callback server for fw access - interface IpClientAccess
        Servant ipAccessClientImpl = new IpClientAccessClientImpl(basic_session_poa);
        byte[] oid = basic_session_poa.activate_object(ipAccessClientImpl);
        org.omg.CORBA.Object ref = basic_session_poa.id_to_reference(oid);
        IpClientAccess ipAccessCallback = IpClientAccessHelper.narrow(ref);

        root_poa.the_POAManager().activate();

        // 2
        // Obtain an access interface
        IpAPILevelAuthentication authenticationIF = IpAPILevelAuthenticationHelper.narrow(tpAuthDomain.AuthInterface);
        IpAccess accessIF = IpAccessHelper.narrow(authenticationIF.requestAccess("P_OSA_ACCESS", ipAccessCallback));
        // listInterfaces is a remote call, and it is only made when FINER logging is on.
        if(myLogger.isLoggable(Level.FINER))
            listInterfaceNames(accessIF.listInterfaces());

        //Obtain the framework service registration interface
        IpFwServiceRegistration ipFwServiceRegistration = IpFwServiceRegistrationHelper.narrow(accessIF.obtainInterface("P_REGISTRATION"));

        return ipFwServiceRegistration;
    }

    private void fwRegisterService(ParlayRequestHandler handler)
    	throws TpCommonExceptions, P_INVALID_INTERFACE_TYPE, P_PROPERTY_TYPE_MISMATCH, P_MISSING_MANDATORY_PROPERTY, P_DUPLICATE_PROPERTY_NAME,
    		   P_UNKNOWN_SERVICE_ID, P_UNKNOWN_SERVICE_TYPE, P_ILLEGAL_SERVICE_TYPE, P_ILLEGAL_SERVICE_ID,
    		   WrongPolicy, ServantAlreadyActive, ObjectNotActive, AdapterInactive, Exception
    {
    	// Guards against a null registration interface before the framework is called.
    	if (ipFwServiceRegistration == null) {
    		throw new Exception("Failed to retrieve CORBA object IpFwServiceRegistration!");
    	}

        //Register service with the framework
        tpServiceID = ipFwServiceRegistration.registerService("P_CHARGING", tpServiceProperty);

        //register and activate the client as callback server for fw service management - interface IpServiceInstanceLifecycleManager
         Servant ipServiceInstanceLifecycleManagerImpl = new IpServiceInstanceLifecycleManagerClientImpl(basic_session_poa, icmi_session_poa, root_poa, handler, eventFactory);
         // The lifecycle manager is activated after registerService, because
         // announceServiceAvailability needs both tpServiceID and this reference. tpServiceID is
         // used again by fwShutdown.
         byte[] oid = basic_session_poa.activate_object(ipServiceInstanceLifecycleManagerImpl);
         org.omg.CORBA.Object ref = basic_session_poa.id_to_reference(oid);

        IpServiceInstanceLifecycleManager ipServiceInstanceLifecycleManager = IpServiceInstanceLifecycleManagerHelper.narrow(ref);
        root_poa.the_POAManager().activate();

        //announce service with the framework
        ipFwServiceRegistration.announceServiceAvailability(tpServiceID, ipServiceInstanceLifecycleManager);
        if(myLogger.isLoggable(Level.FINER))
	        myLogger.finer("Parlay Service is announced!");

    }
    /**
     * Returns null only when IOR conversion fails. A name is looked up in ncRef with an empty
     * kind.
     */
    private IpInitial getIpInitial(String initialContactName, NamingContext ncRef)
    {

    	if (initialContactName.startsWith("IOR:")) {

            try {
                return IpInitialHelper.narrow(orb.string_to_object(initialContactName));
    		} catch (Exception e) {

    			return null;
    		}

    	} else {

    		return IpInitialHelper.narrow(CorbaUtil.getObjectFromNamingContext(initialContactName, "", ncRef));
    	}
    }

	/**
	 * Range properties are sent as {min, max}, and fixed values repeat the same value twice. For
	 * example, a default lifetime of 60 s gives {"60000", "60000"}. Split charging is always
	 * reported as unsupported, and debiting and crediting offer both TRUE and FALSE.
	 */
	private TpServiceProperty[] getCBCServiceProperties(com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.FrameworkProfile fwp,
			ContentBasedChargingSCFProfile cbcProfile,
			float maxDebitAmount,
			float maxCreditAmount)
	{
		FrameworkProperties props = new FrameworkProperties();

		props.addProperty("P_SERVICE_NAME", new String[]{fwp.serviceName.getValueAsString()});
		props.addProperty("P_SERVICE_VERSION", new String[]{fwp.serviceVersion.getValueAsString()});
		props.addProperty("P_SERVICE_INSTANCE_DESCRIPTION", new String[]{fwp.serviceInstanceDescription.getValueAsString()});
		props.addProperty("P_PRODUCT_NAME", new String[]{fwp.productName.getValueAsString()});
		props.addProperty("P_PRODUCT_VERSION", new String[]{fwp.productVersion.getValueAsString()});
		props.addProperty("P_SUPPORTED_INTERFACES", new String[]{"IpChargingManager", "IpChargingSession"});
		props.addProperty("P_OPERATION_SET", fwp.supportedOperations.getChoiceValue());

		String[] addressPlanList = FrameworkConstants.getTpAddressAsIntegers(cbcProfile.addressPlan.getChoiceValue());
		props.addProperty("P_ADDRESSPLAN", addressPlanList);

		String[] chargingUnitsList = FrameworkConstants.getChargingUnitsAsIntegers(cbcProfile.supportedUnits.getChoiceValue());
		props.addProperty("P_SUPPORTED_UNITS", chargingUnitsList);

		String[] currencyList = FrameworkConstants.getCurrencyList(cbcProfile.supportedCurrencies.getMatrixValue());
		props.addProperty("P_SUPPORTED_CURRENCIES", currencyList);

		String[] unitChargingSupported = FrameworkConstants.getBooleanStringSet(cbcProfile.unitCharging.getBooleanValue());
		props.addProperty("P_UNIT_CHARGING", unitChargingSupported);

		String[] amountChargingSupported = FrameworkConstants.getBooleanStringSet(cbcProfile.amountCharging.getBooleanValue());
		props.addProperty("P_AMOUNT_CHARGING", amountChargingSupported);

		String[] splitChargingSupported = FrameworkConstants.getBooleanStringSet(false);
		props.addProperty("P_SPLIT_CHARGING", splitChargingSupported);

		props.addProperty("P_DEBITING", new String[]{"TRUE", "FALSE"});

		props.addProperty("P_CREDITING", new String[]{"TRUE", "FALSE"});

		// Seconds to milliseconds. The same conversion applies to the increment and the maximum
		// lifetime.
		int milliLife = cbcProfile.defaultLifetime.getIntValue().intValue()*1000;
		props.addProperty("P_DEFAULT_LIFETIME", new String[]{Integer.toString(milliLife), Integer.toString(milliLife)});

		int milliIncr = cbcProfile.lifetimeIncrement.getIntValue().intValue()*1000;
		props.addProperty("P_LIFETIME_INCREMENT", new String[]{Integer.toString(milliIncr), Integer.toString(milliIncr)});

		int milliMax = cbcProfile.maxLifetime.getIntValue().intValue()*1000;
		props.addProperty("P_MAX_LIFETIME", new String[]{Integer.toString(milliMax), Integer.toString(milliMax)});

		// The minimum debit is 0 per currency, giving entries such as "0.0 <currency>".
		String[] minDebitTable = FrameworkConstants.getValueCurrencyPairs(0, cbcProfile.supportedCurrencies.getMatrixValue());
		props.addProperty("P_MIN_DEBIT_AMOUNT", minDebitTable);

		String[] maxDebitTable = FrameworkConstants.getValueCurrencyPairs(maxDebitAmount, cbcProfile.supportedCurrencies.getMatrixValue());
		props.addProperty("P_MAX_DEBIT_AMOUNT", maxDebitTable);

		// Crediting ranges from 0 up to the handler's limit. For example, 100 gives {"0",
		// "100.0"}.
		props.addProperty("P_CREDIT_AMOUNT", new String[]{"0", Float.toString(maxCreditAmount)});

		int parallel = cbcProfile.parallelSession.getIntValue();
		props.addProperty("P_PARALLEL_SESSIONS", new String[]{Integer.toString(parallel), Integer.toString(parallel)});

		int sessions = cbcProfile.sessionsHour.getIntValue();
		props.addProperty("P_SESSIONS_HOUR", new String[]{Integer.toString(sessions), Integer.toString(sessions)});

		return props.getParlayValues();
	}

    /**
     * The warning for an empty list is logged at any level. The list itself is only logged at
     * FINER.
     */
    private void listInterfaceNames(String[] bindings)
    {
    	if(bindings.length == 0)
    		myLogger.warning("No IpAccess interface binding was found.");
    	else {

            StringBuilder sb = new StringBuilder();
            for (int i=0; i<bindings.length; i++)
                sb.append(" " + bindings[i]);

            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Found " + bindings.length + " IpAccess interface binding(s):" + sb.toString());
    	}
    }
}
