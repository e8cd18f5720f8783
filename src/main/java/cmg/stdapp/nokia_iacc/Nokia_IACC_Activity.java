/*
 * Wraps the CORBA side of the IACC front end. It initialises an ORB, exposes a server
 * implementation through a dedicated POA, and registers or removes that object's reference in a
 * CORBA naming service under a configured name. activate must run before rebind, because rebind
 * publishes the objectReference that activate stores. The name-server poller calls rebind
 * repeatedly and unbind on exit, and the front end calls deactivate to stop the server and the
 * ORB.
 */
package cmg.stdapp.nokia_iacc;

import IACC.ServerHelper;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.util.CorbaUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.nokia_iacc.profiles.Nokia_IACC_FEProfile;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NamingContextExt;
import org.omg.PortableServer.POA;

public class Nokia_IACC_Activity
{
    /**
     * My Registrator of events.
     */
    private final Logger myLogger;
    /**
     * The sender that we should send the Transaction Results to.
     */
    private final Nokia_IACC_FE myParent;
    private final String initialContactName;
    private final String nameService;
    private final ORB orb;
    private final Nokia_IACC_ServerImpl server;
    private org.omg.CORBA.Object objectReference;

    public Nokia_IACC_Activity(Nokia_IACC_FE parent, Logger logger, Nokia_IACC_FEProfile config) throws ActivitySetupException
    {
        this.myParent = parent;
        this.myLogger = logger;

        String hostName = config.nameSrvHost.getValueAsString();
        // A host value beginning with IOR: is itself used as the name-service value, and any other
        // host falls back to the configured nameService string. This choice only decides whether
        // rebind proceeds; the ORB init below always receives the configured nameService.
        nameService = (hostName.startsWith("IOR:")) ? hostName : config.nameService.getValueAsString();
        this.initialContactName = config.initialContactName.getValueAsString();
        
        // Initialize the ORB
        orb = CorbaUtil.orbInitUsingOSAgent(hostName, config.nameSrvPort.getValueAsString(), config.nameService.getValueAsString());
        // The configured timeout is multiplied by 1000 before reaching the server, so 30 becomes
        // 30000.
        server = new Nokia_IACC_ServerImpl(myParent, myLogger, config.reservationTimeOut.getIntValue() * 1000);
    }

    public void activate() throws ActivitySetupException
    {
        try
        {
            // Get reference to Root POA
            POA root_poa = CorbaUtil.getRootPOA(orb);
            // Create a POA with the type of validation policy
            POA nokia_iacc_poa = CorbaUtil.createBasicPOA(root_poa, root_poa.the_POAManager(), "nokia_iacc_poa", true, false);

            // Activate the server implementation
            server.start();
            byte[] oid = nokia_iacc_poa.activate_object(server);
            // Kept for rebind, which narrows and publishes this reference.
            objectReference = nokia_iacc_poa.id_to_reference(oid);
            // Activate it
            root_poa.the_POAManager().activate();

            myLogger.finer(nokia_iacc_poa.servant_to_reference(server) + " is ready.");
        }
        catch (UserException e)
        {
            throw new ActivitySetupException("Exception while starting Corba server for Nokias IACC FE", e);
        }
    }

    public void deactivate()
    {
        server.cleanup();
        // With false, shutdown does not wait for in-progress requests to finish.
        orb.shutdown(false);
    }

    protected void cleanup()
    {
    }

    public boolean rebind()
    {
        // With no name service configured, returns false without touching the ORB, and the poller
        // treats that as the name service being unavailable.
        if ((nameService == null) || (nameService.length() <= 0))
        {
            return false;
        }

        try
        {
            NamingContextExt namingContextReference = CorbaUtil.getNameServiceContextRef(orb, "NameService");
            // rebind replaces any existing binding under that name, so the poller's repeated calls
            // are idempotent.
            namingContextReference.rebind(namingContextReference.to_name(initialContactName), ServerHelper.narrow(objectReference));
            myLogger.log(Level.FINER, initialContactName + " successfully bound to name service");
            return true;
        }
        catch (UserException e)
        {
            myLogger.warning("Failed to re-bind \"" + initialContactName + "\" to name service: " + e);
        }
        catch (SystemException e)
        {
            myLogger.warning("Failed to re-bind \"" + initialContactName + "\" to name service: " + e);
        }
        // Reached only after a CORBA user or system exception, each of which is logged as a
        // warning.
        return false;
    }

    public void unbind()
    {
        try
        {
            NamingContextExt namingContextReference = CorbaUtil.getNameServiceContextRef(orb, "NameService");
            namingContextReference.unbind(namingContextReference.to_name(initialContactName));
            myLogger.finer("Unbound " + initialContactName + " successfully from name service");
        }
        catch (UserException e)
        {
            myLogger.log(Level.WARNING, "Failed to unbind " + initialContactName, e);
        }
        catch (SystemException e)
        {
            myLogger.warning("Failed to re-bind \"" + initialContactName + "\" to name service: " + e);
        }
    }
}
