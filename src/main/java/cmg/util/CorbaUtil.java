package cmg.util;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.ThreadPolicyValue;

/**
 * This class implements utilities to initialize and interact with Corba ORBs.
 */
public final class CorbaUtil
{

  /**
   * The name of the logger used by this class.
   */
  private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";

  /** The CMG logger */
  private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
  /**
   * The name for the default Visibroker NameService.
   * This name commonly seams to be "NameService", but but may be dependent on the ORB vendor.
   */
  public static final String DEFAULT_NAME_SERVICE_NAME = "NameService";
  /**
   * Prefix used in an IOR string.
   */
  public static final String IOR_PREFIX = "IOR:";

  /**
   * Prevent instance creation of this utility class.
   */
  private CorbaUtil()
  {
  }

  /**
   * Initialize an ORB using an Agent and the NameService.
   * @param agentHost - The host name (usually localhost) for the OS agent.
   * @param agentPort - The port to use for contacting the OS agent.
   * @param nameServiceName - The logical NameService name that is used. Typically "NameService".
   * @return The initialized ORB, or {@literal null} on failure.
   */
  public static ORB orbInitUsingOSAgent(String agentHost, String agentPort, String nameServiceName)
  {
    Properties properties = getOrbProperties();
    properties.put("vbroker.agent.addr", agentHost);
    properties.put("vbroker.agent.port", agentPort);
    // The root name is given twice, as the SVCnameroot property and as the -SVCnameroot argument
    // in args below.
    properties.put("SVCnameroot", nameServiceName);
    /*
     * Specifying the NameService root name.
     */
    String[] args = {"-SVCnameroot", nameServiceName};

    // Initialize ORB
    ORB orb = ORB.init(args, properties);

    if (null == orb)
      myLogger.severe("Failed to initialize ORB with "
                      + ", ");
    else
      if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("ORB initialized, "
                       + "{vbroker.agent.addr=" + agentHost + "} "
                       + "{vbroker.agent.port=" + agentPort + "} "
                       + nameServiceName);

    return orb;
  }

  /**
   * Initialize an ORB using a direct based Name-Service.
   * @param namingServiceHost - The host name (usually localhost) for the OS agent.
   * @param namingServicePort - The port to use for contacting the OS agent.
   * @param nameServiceName - The logical NameService name that is used. Typically "NameService".
   * @return The initialized ORB, or {@literal null} on failure.
   */
  public static ORB orbInitUsingNameserv(String namingServiceHost, String namingServicePort, String nameServiceName)
  {
    // Host "localhost", port "1234" and name "NameService" give
    // "NameService=corbaloc:iiop:1.2@localhost:1234/NameService". The initial reference key is
    // always "NameService"; nameServiceName only sets the object key at the end of the URL.
    String[] args =
      new String[]{"-ORBInitRef",
                   "NameService=corbaloc:iiop:1.2@" + namingServiceHost + ":" + namingServicePort + "/" + nameServiceName};
    ORB orb = ORB.init(args, getOrbProperties());

    if (null == orb)
      myLogger.severe("Failed to initialize ORB with "
                      + ", "
                      + "NameService=corbaloc::" + namingServiceHost + ":" + namingServicePort + "/NameService");
    else
      if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("ORB initialized, "
                       + "NameService=corbaloc:iiop:1.2@" + namingServiceHost + ":" + namingServicePort + "/NameService");

    return orb;
  }

  /**
   * Returns a properties object suitable to initialize an ORB with for Visibroker.
   * @return A suitable Properties object.
   */
  private static Properties getOrbProperties()
  {
    // Both ORB class properties name the Visibroker ORB, so ORB.init creates that implementation
    // instead of the JDK default.
    Properties properties = new Properties();
    properties.put("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
    properties.put("org.omg.CORBA.ORBSingletonClass", "com.inprise.vbroker.orb.ORB");

    // Set default values for  connections and idle connections.
    if (System.getProperty("ORBconnectionMax") == null)
    {
      if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("Visibroker option ORBconnectionMax not set. Setting it to 200");
      // A default is added only when no JVM system property of that name exists, so an explicitly
      // set value is not replaced here.
      properties.put("ORBconnectionMax", "200");
    }

    if (System.getProperty("ORBconnectionMaxIdle") == null)
    {
      if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("Visibroker option ORBconnectionMaxIdle not set. Setting it to 10");
      properties.put("ORBconnectionMaxIdle", "10");
    }

    return properties;
  }

  /**
   * Returns the root POA of an existing ORB.
   * @param orb - The ORB to resolve the root POA from.
   * @return The root POA.
   * @throws InvalidName If the root POA cannot be resolved.
   */
  public static POA getRootPOA(ORB orb) throws InvalidName
  {
    // Throws InvalidName if the ORB has no RootPOA initial reference.
    org.omg.CORBA.Object poa_obj = orb.resolve_initial_references("RootPOA");
    return POAHelper.narrow(poa_obj);
  }

  /**
   * Create a POA and its Manager with the given settings.
   * @param poaParent - The parent POA of the new POA. In most cases this is the RootPOA.
   * @param poaManager - A POA Manager. If {@literal null} a default Manager is created. It is recommended to NOT let the POA create its own Manager.
   * @param poaName - The name of the new POA.
   * @param isMultiThread - {@literal true} if the POA should be multi-threaded, {@literal false} if it should be single-threaded.
   * @param isPersistent - {@literal true} if the POA should be persistent, {@literal false} if it should be transient.
   * @return The new POA.
   * @throws InvalidPolicy
   * @throws AdapterAlreadyExists
   */
  public static POA createBasicPOA(POA poaParent,
                                   POAManager poaManager,
                                   String poaName,
                                   boolean isMultiThread,
                                   boolean isPersistent)
    throws InvalidPolicy, AdapterAlreadyExists
  {
    // Exactly three slots are filled on every path: thread, lifespan and ID assignment. Adding a
    // policy needs a larger array.
    Policy[] policies = new Policy[3];
    int i = 0;

    // Thread policy
    if (isMultiThread)
      policies[i++] = poaParent.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL);
    else
      policies[i++] = poaParent.create_thread_policy(ThreadPolicyValue.SINGLE_THREAD_MODEL);

    // Life time policy
    // Object ID policy
    if (isPersistent)
    {
      // Persistent POAs are paired with user-assigned IDs so that object references can stay valid
      // when the process restarts; transient POAs let the POA assign IDs.
      policies[i++] = poaParent.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
      policies[i++] = poaParent.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
    }
    else
    {
      policies[i++] = poaParent.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
      policies[i++] = poaParent.create_id_assignment_policy(IdAssignmentPolicyValue.SYSTEM_ID);
    }

    // Create a POA.
    return poaParent.create_POA(poaName, poaManager, policies);
  }

  /**
   * Returns a reference to the NameService.
   * @param orb - The ORB instance to get the Name Service from.
   * @param nameService - The NameService, either as an IOR string or as an initial reference name.
   * @return A reference to the NameService, or {@literal null} if it cannot be retrieved.
   * @throws InvalidName
   */
  public static NamingContext getNameServerContext(ORB orb, String nameService) throws InvalidName
  {
    // A string beginning with "IOR:" is parsed as a stringified reference; anything else is
    // treated as an initial reference name such as "NameService".
    if (nameService.startsWith(IOR_PREFIX))
    {
      org.omg.CORBA.Object nsObjRef = orb.string_to_object(nameService);
      NamingContext ncRef = NamingContextHelper.narrow(nsObjRef);
      // narrow returns null for a nil reference. Only this branch turns that into InvalidName; the
      // initial-reference branch below can return null.
      if (null == ncRef)
        throw new InvalidName("Unable to resolve IOR.");
      return ncRef;
    }
    org.omg.CORBA.Object nsObjRef = orb.resolve_initial_references(nameService);
    return NamingContextHelper.narrow(nsObjRef);
  }

  /**
   * Returns a reference to the NameService.
   * This method is very similar to getNameServerContext, but it is more current and returns a reference to its extended interface.
   * @param orb - The ORB instance to get the Name Service from.
   * @param nameService - The NameService, either as an IOR string or as an initial reference name.
   * @return A reference to the NameService, or {@literal null} if it cannot be retrieved.
   * @throws InvalidName
   */
  public static NamingContextExt getNameServiceContextRef(ORB orb, String nameService) throws InvalidName
  {
    if (nameService.startsWith(IOR_PREFIX))
    {
      org.omg.CORBA.Object nsObjRef = orb.string_to_object(nameService);
      NamingContextExt ncRef = NamingContextExtHelper.narrow(nsObjRef);
      if (ncRef == null)
        throw new InvalidName("Unable to resolve IOR.");
      return ncRef;
    }
    org.omg.CORBA.Object nsObjRef = orb.resolve_initial_references(nameService);
    return NamingContextExtHelper.narrow(nsObjRef);
  }

  /**
   * Lookup the NameService context in the given host including the specified port.
   * This is typically used with "ORB options" and does not involve Corba ORB interfaces for the communication.
   * @param anOrb - The initialized ORB to use.
   * @param nameServerHost - The host for the NameService.
   * @param nameServerPort - The port for the NameService.
   * @return The reference to the NameService context.
   * @throws IOException
   */
  public static NamingContext getSocketNameService(ORB anOrb,
                                                   String nameServerHost,
                                                   String nameServerPort) throws IOException
  {
    String myIOR = "";
    InputStream is = null;
    try
    {
      // The reply from the name server is read as raw text and then parsed as a stringified IOR.
      // Reading continues until the reference's terminating line end (any control character) or
      // until the name server closes the stream.
      byte[] myResult = new byte[1000];
      int n = 1000;
      Socket mySocket = new Socket(nameServerHost, Integer.parseInt(nameServerPort));
      is = new DataInputStream(mySocket.getInputStream());
      while ((n = is.read(myResult)) != -1)
      {
        myIOR += new String(myResult, 0, n);
        if (myResult[n - 1] <= ' ')
          break;
      }
      if (myLogger.isLoggable(Level.FINER))
        myLogger.finer("NameService " + myIOR);
    }
    // Assumes that there are no issues with closing
    finally
    {
      // Only the stream is closed here.
      if (null != is)
        is.close();
    }
    return NamingContextHelper.narrow(anOrb.string_to_object(myIOR.trim()));
  }

  /**
   * Retrieves a named Object from the NamingContext.
   * In case of failures, the Exception is caught and {@literal null} is returned.
   * @param id - The ID of the object.
   * @param kind - The kind/type of the object.
   * @param ncRef - The NamingContext to lookup the object.
   * @return A reference to the object, or {@literal null} if not possible to retrieve.
   */
  public static org.omg.CORBA.Object getObjectFromNamingContext(String id,
                                                                String kind,
                                                                NamingContext ncRef)
  {
    // Every exception, including a name that is not bound, is logged at WARNING and turned into a
    // null return, so callers must check for null.
    try
    {
      NameComponent path[] = {new NameComponent(id, kind)};
      return (ncRef.resolve(path));

    } catch (Exception e)
    {
      myLogger.log(Level.WARNING, String.format("Exception %s caught when resolving %s of kind %s.", e.toString(), id, kind), e);
    }
    return null;
  }

  public static void listBindings(ORB orb, NamingContext ncRef)
  {
    BindingListHolder bl = new BindingListHolder();
    // At most 1000 bindings are returned in bl. The iterator holder is not kept, so bindings
    // beyond that are not listed.
    ncRef.list(1000, bl, new BindingIteratorHolder());
    Binding[] bindings = bl.value;
    if (bindings.length == 0)
      myLogger.warning("No NameService binding was found.");
    else
      if (myLogger.isLoggable(Level.FINER))
      {
        StringBuilder sb = new StringBuilder();
        for (Binding binding : bindings)
        {
          try
          {
            // Only the last name component is printed. An empty binding name gives lastIx -1; the
            // resulting exception is logged for that binding, and the loop continues.
            int lastIx = binding.binding_name.length - 1;
            if (binding.binding_type == BindingType.ncontext)
              sb.append(" ").append(binding.binding_name[lastIx].id).append(" (context)");
            else
              sb.append(" ").append(binding.binding_name[lastIx].id);
          } catch (Exception e)
          {

            myLogger.log(Level.SEVERE, "Error resolving (" + binding + "): " + Arrays.toString(binding.binding_name) + "\n" + e.getMessage(), e);
          }
        }
        if (myLogger.isLoggable(Level.FINER))
          myLogger.finer("Found " + bindings.length + " NameService binding(s):" + sb.toString());
      }
  }
}
