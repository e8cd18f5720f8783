/*
 * Runs the manager's RMI registry, which keeps remote service components, known nodes and the
 * client VMs they live in. Components are registered by interface class before start(). start()
 * creates an RMI registry on the manager port, binds this object under WELL_KNOWN_NAME and exports
 * every component registered so far, either on the manager port or in a registry at the
 * component's own URI. Each remote VM that registers something is recorded in vmInfo with the
 * objects it owns. A scheduled watch task pings those VMs. When a VM fails, its nodes and
 * components are dropped and notifications are raised. Node queries and node-specific calls are
 * routed to the node objects or, for this component's own name, to the local manager.
 */
package cmg.services;

import cmg.mgmt.alarm.Alarm;
import cmg.services.config.GeneralManagerProfile;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.event.EventManager;
import cmg.services.event.local.LocalEventManagerImpl;
import cmg.services.events.NodeListChanged;
import cmg.services.security.SecureRemoteObject;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.annotations.NodeInfo;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SystemComponent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.util.PermissionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two maps are locked on themselves where they are touched: vmInfo in monitor and
 * checkClientsConnection, and nodes in the node lookups and removals. registeredComponents is
 * locked only when a component is removed after a VM failure.
 */
public class RegistryImpl extends SecureRemoteObject implements Registry,
                                                   SessionBrokenNotifier {

  /** Well known name of the GeneralManager. */
  public final static String WELL_KNOWN_NAME = "CMGManager";

  /**
   * Keyed by "<VM id>.<port>", as built in monitor. Each value holds the VM stub, the client IP,
   * the component name and the objects that VM owns: node names as Strings or registered
   * components.
   */
  private Map<String, ClientVMInfo> vmInfo = new HashMap<String, ClientVMInfo>();

  /**
   * Node name to Node. Entries are removed when the owning VM fails or when checkNodes finds no VM
   * that owns the name.
   */
  private HashMap<String, Node> nodes = new HashMap<String, Node>();

  /**
   * Set true by the constructor. registerManager throws IllegalStateException while it is false.
   */
  private boolean ready = false;

  /** Flag to indicate whether the manager is started or not. */
  private boolean isManagerStarted = false;

  private final Logger myLogger;

  /**
   * Receives the client IP whenever a lost VM owned a node. register and unregister delegate their
   * listeners to it.
   */
  private SessionBrokenNotifier mySessionBrokenNotifier = new SessionBrokenNotifierImpl();

  /**
   * Holds at most one component per interface. Registering a second component for the same
   * interface throws IllegalStateException.
   */
  private Map<Class<? extends Remote>, Remote> registeredComponents = new HashMap<Class<? extends Remote>, Remote>();

  /**
   * Filled by the four-argument registerManager. When the component's VM fails, the stored id is
   * used to send a notification.
   */
  private Map<Remote, NotificationInfo> serviceNotifications = new HashMap<Remote, NotificationInfo>();

  /**
   * constructs a RegistryImpl and initializes it
   *
   * @throws RemoteException
   */
  RegistryImpl(Logger logger) throws RemoteException,
                             ServiceNotAvailableException {
    // A null logger is rejected here, so later code can log without checking.
    if (logger == null) {
      throw new IllegalArgumentException("Logger must not be null.");
    }
    this.myLogger = logger;
    ready = true;
  }

  /**
   * Starts the registry.
   *
   * @throws RemoteException
   */
  void start() throws RemoteException {
    int port = PortHandler.getManager();
    java.rmi.registry.Registry registry = LocateRegistry.createRegistry(port);
    // The registry is exported before it is bound, so the name resolves to a remote stub.
    SecureRemoteObject.exportObject(this, port);
    registry.rebind(WELL_KNOWN_NAME, this);

    // Components implementing RemoteBoundComponent are exported at their own URI port and bound by
    // path. Other components are exported on the manager port without being bound by name, so
    // clients reach them through getManager.
    for(Map.Entry<Class<? extends Remote>, Remote> entry : registeredComponents.entrySet()) {
      Class<? extends Remote> cls = entry.getKey();
      Remote inst = entry.getValue();

      if(inst instanceof RemoteBoundComponent) {
        RemoteBoundComponent comp = (RemoteBoundComponent)inst;
        URI uri = comp.getUri();
        try {
          // For a URI with port 1099 and path "/Alarm", the component is exported on 1099 and
          // bound as "Alarm", because only the leading slash is stripped.
          UnicastRemoteObject.exportObject(inst, uri.getPort());
          java.rmi.registry.Registry newReg;
          try {
            newReg = LocateRegistry.createRegistry(uri.getPort());
          }
          catch (ExportException e) {
            // createRegistry fails with ExportException when that port already has a registry. In
            // that case the existing one is looked up, so components sharing a port share one
            // registry.
            newReg = LocateRegistry.getRegistry(uri.getPort());
          }
          newReg.rebind(uri.getPath().replaceFirst("/", ""), inst);
        }
        catch (RemoteException e) {
          myLogger.log(Level.SEVERE, "Error while exporting manager '"
                                                            + cls.getSimpleName() + "'", e);
          // Rethrowing aborts start: isManagerStarted stays false, and components later in the map
          // are not exported.
          throw e;
        }
      }
      else {
        try {
          SecureRemoteObject.exportObject(inst, port);
        }
        catch (RemoteException e) {
          myLogger.log(Level.SEVERE, "Error while exporting manager '"
                                                            + cls.getSimpleName() + "'", e);
          throw e;
        }
      }
    }
    setManagerStarted(true);

    // One check runs immediately. The watch task scheduled below then repeats the client check,
    // while checkNodes runs only here.
    checkClientsConnection();
    checkNodes();

    Scheduler.add(new WatchVMTask(), true);
  }

  public Node getNode(String name) {
    synchronized (nodes) {
      return nodes.get(name);
    }
  }

  /**
   * Returns all the node objects that are bound to the registry. If none is
   * found an empty array is returned.
   *
   * @return the nodes
   */
  public Node[] getNodes() {
    synchronized (nodes) {
      if (nodes.size() == 0)
        return new Node[0];
      Node[] result = new Node[nodes.size()];
      nodes.values().toArray(result);
      return result;
    }
  }

  public String[] getNodeNames() throws RemoteException {
    synchronized (nodes) {
      if (nodes.size() == 0)
        return new String[0];

      // Only nodes that are ConfigurableNode are listed. With none, an empty array is returned.
      Vector<String> result = new Vector<String>();

      for (Iterator<String> iter = nodes.keySet().iterator(); iter.hasNext();) {
        String nodeName = iter.next();

        if (nodes.get(nodeName) instanceof ConfigurableNode)
          result.add(nodeName);
      }
      // Copy the String Vector to a String array
      String[] nodesNameList = new String[result.size()];
      for (int j = 0; j < result.size(); j++)
        nodesNameList[j] = result.get(j);
      return nodesNameList;
    }
  }

  /**
   * Serves raw class bytes for a dotted class name by scanning java.class.path entries in order,
   * split on ':' or ';'. The first entry that holds the class wins. With no match at all,
   * ClassNotFoundException "Cannot find <name>" is thrown. For example, "a.b.C" is looked up as
   * entry "a/b/C.class" in jars and as a/b/C.class under directories.
   */
  public byte[] getClass(String name) throws ClassNotFoundException {
    if (myLogger.isLoggable(Level.FINER)) {
      myLogger.finer("Loading " + name);
    }
    try {
      StringTokenizer cpTkzr = new StringTokenizer(System
                      .getProperty("java.class.path"), ":;");
      while (cpTkzr.hasMoreTokens()) {
        String path = cpTkzr.nextToken();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        JarFile jar = null;

        try {
          // Entries count as jars only if they end in ".jar" or ".JAR". Everything else is treated
          // as a directory.
          if (path.endsWith(".jar") || path.endsWith(".JAR")) {
            jar = new JarFile(path);
            JarEntry entry = jar.getJarEntry(name.replace('.','/') + ".class");
            if (entry != null) {
              is = jar.getInputStream(entry);
            }
          }
          else {
            String classPart = name.replace('.', File.separatorChar)
                                            + ".class";
            String tmpPath = path + File.separator + classPart;

            File classFile = new File(tmpPath);

            if (classFile.exists()) {
              is = new FileInputStream(classFile);
            }
          }
          if (is != null) {
            byte[] buffer = new byte[1024];
            // Bytes are copied in 1024-byte chunks for as long as the stream reports data
            // available.
            while (is.available() > 0) {
              int nofchar = is.read(buffer);
              if (nofchar > 0)
                baos.write(buffer, 0, nofchar);
            }
            return baos.toByteArray();
          }
        }
        finally {
          // The stream and jar are closed for each classpath entry, including when the bytes have
          // just been returned.
          if (is != null) {
            is.close();
          }
          if (jar != null) {
            jar.close();
          }
        }
      }
    }
    catch (Exception e) {
      // Any exception ends the whole search, not just the current entry. Names containing "RB" are
      // not logged. Names containing "BeanInfo" are logged at FINER. Any other name is logged as a
      // warning before ClassNotFoundException is thrown.
      if (name.indexOf("RB") < 0) {
        if (name.indexOf("BeanInfo") < 0) {
          myLogger.warning("Cannot find "
                       + name + " in ["
                       + System.getProperty("java.class.path")
                       + "]");
        }
        else if (myLogger.isLoggable(Level.FINER)) {
          myLogger.finer("Cannot find "
                       + name + " in ["
                       + System.getProperty("java.class.path")
                       + "]. Using tomcat defaults.");
        }
      }
      throw new ClassNotFoundException(e.getMessage());
    }
    throw new ClassNotFoundException("Cannot find " + name);
  }

  /**
   * Registers the event manager and hands it the events of all known client VMs.
   *
   * @param manager -
   *            the event manager to register
   * @param vm -
   *            the VM the event manager runs in
   * @param config -
   *            configuration holding the general manager profile
   */
  public void register(EventManager manager, VM vm, NodeConfiguration config)
                  throws RemoteException, IllegalStateException {
    // Registration comes first, so a second EventManager or an unready registry fails before any
    // profile or events are passed on.
    this.registerManager(EventManager.class, manager, vm);
    manager.notifyUpdate(config.getProfile(GeneralManagerProfile.class));
    // Replays the events of every known client VM into both the remote and the local event
    // manager. A VM that cannot be reached is skipped with a FINER log entry.
    Iterator<String> iter = vmInfo.keySet().iterator();
    while (iter.hasNext()) {
      String vmId = iter.next();
      ClientVMInfo info = vmInfo.get(vmId);
      try {
        Services.setRegistry(this);
        EventBody[] toAdd = info.getVm().getEvents();
        manager.register(toAdd);
        LocalEventManagerImpl.getInstance().register(toAdd);
      }
      catch (RemoteException e) {
        if(myLogger.isLoggable(Level.FINER)) {
          myLogger.finer("Unable to connect to recovered VM " + vmId);
        }
      }
    }
  }

  /**
   * The address comes from the first vmInfo entry whose component name equals nodeName, that is,
   * the client IP recorded by monitor. If none matches and nodeName is this component's own name,
   * the local host address plus ":" and the local VM port is used. Otherwise "" is returned.
   * Failures in the local lookup are swallowed and leave "".
   */
  public String getNodeAddress(String nodeName) throws RemoteException {
    String address = "";
    Iterator<String> iter = vmInfo.keySet().iterator();
    while (iter.hasNext()) {
      String vmId = iter.next();
      ClientVMInfo info = vmInfo.get(vmId);
      if (nodeName != null && nodeName.equals(info.getComponentName())) {
        address = info.getIpAdress();
        break;
      }
    }
    // If server is on the local host
    if (address.length() < 1 && nodeName.equals(Services.getComponentName())) {
      try {
        InetAddress netAddress = InetAddress.getLocalHost();
        if (netAddress != null) {
          address = netAddress.getHostAddress() + ":"
                          + Services.getLocalVM().getPort();
        }
      }
      catch (Exception e) {
      }
    }
    return address;
  }

  /**
   * The first run is planned five seconds after creation. After each run, the next is planned one
   * second after execute finishes.
   */
  class WatchVMTask extends SchedulableTask {
    private long execTime = System.currentTimeMillis() + 5000;

    public WatchVMTask() {
    }

    public void execute() {
      checkClientsConnection();
      execTime = System.currentTimeMillis() + 1000;
    }

    public long getNextPlannedExecTime() {
      return execTime;
    }
  }

  /**
   * Checks every monitored client VM except this one. Failed VMs are collected and removed only
   * after the loop, because removing through the key set while iterating it would throw. The loop
   * runs over a copy taken under the map lock, so monitor() adding a VM does not disturb it.
   */
  private void checkClientsConnection() {
    try {
      Map<String, ClientVMInfo> snapshot;
      synchronized (vmInfo) {
        snapshot = new HashMap<String, ClientVMInfo>(vmInfo);
      }
      Iterator<String> iter = snapshot.keySet().iterator();
      List<String> toRemove = new LinkedList<String>();
      while (iter.hasNext()) {
        String vmId = iter.next();
        ClientVMInfo info = snapshot.get(vmId);
        try {
          // Dont check our own connection.
          if (!vmId.equals(Services.getLocalVMId())) {
            info.getVm().check();
          }
        }
        catch (RemoteException e) {
          // Each failed VM is reported right away, but removed from vmInfo only after the loop.
          toRemove.add(vmId);
          notifyClientVMFailure( vmId, info );
        }
      }
      synchronized (vmInfo) {
        vmInfo.keySet().removeAll(toRemove);
      }
    }
    catch (ConcurrentModificationException e) {
      // ignored; the watch task checks again on its next run
    }
  }

  /**
   * Records that object belongs to a remote VM so it can be cleaned up if that VM fails. Local
   * VMImpl instances are not tracked. A VM with id "abc" and port 1234 gets the key "abc.1234".
   * The IP is the RMI caller's host, or "Unknown IP" when not inside a remote call. The first call
   * for a key fixes its IP and component name; later calls only add objects.
   */
  void monitor(Object object, VM vm) throws RemoteException {
    // ignore local stuff
    if (vm instanceof VMImpl) return;
    String vmId = vm.getId() + '.' + vm.getPort();
    String ipAdress;
    String componentName = vm.getComponentName();
    try {
      ipAdress = getClientHost();
    }
    catch (ServerNotActiveException e) {
      ipAdress = "Unknown IP";
    }
    synchronized (vmInfo) {
      ClientVMInfo info = vmInfo.get(vmId);
      if (info == null) {
        info = new ClientVMInfo( vm, ipAdress, componentName );
        vmInfo.put(vmId, info);
      }
      info.getRelObjects().add(object);
    }
  }

  /**
   * For each object the failed VM owned: a String is a node name. It triggers an INTCOM_NODE
   * notification under the component name, or the node name when the component name is null. The
   * session listeners get the IP, the node is removed and a NodeListChanged with false is raised.
   * Any other object is a component: its stored notification id, if present, is notified, and it
   * is removed so its interface can be registered again.
   */
  void notifyClientVMFailure( String vmId, ClientVMInfo info ) {
    String ipAdress = info.getIpAdress();
    myLogger.warning("Connection to " + vmId + " lost");
    for (Object object : info.getRelObjects()) {
      if (object instanceof String) {
        Services.notify(info.getComponentName() == null ? (String) object : info.getComponentName(),
                        NotificationId.INTCOM_NODE,
                        (String) object,
                        "");
        mySessionBrokenNotifier.notify(ipAdress);
        synchronized (nodes) {
          nodes.remove(object);
        }
        Services.raise(new NodeListChanged((String) object, false));
      }
      else {
        NotificationInfo alarm = serviceNotifications.get(object);
        if (alarm != null) {
          Services.notify(alarm.getId().intValue(), "");
        }
        synchronized (registeredComponents) {
          // Removing through values() drops the first map entry whose value equals the component.
          registeredComponents.values().remove(object);
        }
      }
    }
  }

  /**
   * A node is kept only if some client VM lists an object equal to its name among its owned
   * objects. Any other node is removed.
   */
  void checkNodes() {
    Iterator<String> nodeIter = nodes.keySet().iterator();
    while (nodeIter.hasNext()) {
      String thisNode = nodeIter.next();
      boolean nodeFound = false;
      for (ClientVMInfo info : vmInfo.values()) {
        for (Object object : info.getRelObjects()) {
          if (object.equals(thisNode)) {
            nodeFound = true;
          }
        }
      }
      if (!nodeFound) {
        synchronized (nodes) {

          // Removing through the iterator keeps the running iteration valid.
          nodeIter.remove();
        }
      }

    }

  }

  /**
   * Rebuilds the counter handler from scratch. It is cleared first, then filled with the counters
   * of every ConfigurableNode, each tagged with its node's identifier and host. A node that fails
   * to answer is logged and skipped.
   */
  public void updateCounterValues() throws RemoteException {
    CounterHandler counterHandler = CounterHandler.getInstance();
    counterHandler.removeAllCounters();
    for (Node serverNode : nodes.values()) {
      try {
        if (serverNode instanceof ConfigurableNode) {
          List<Counter> counters = ((ConfigurableNode)serverNode).getCounters();
          for (Counter counter : counters) {
            counter.setComponentId(serverNode.getIdentifier());
            counter.setNodeId(serverNode.getHost());
            counterHandler.insertCounter(counter);
          }
        }
      }
      catch (RemoteException e) {
        myLogger.log(Level.SEVERE, "Problem to retrieve performance counters from server: " +
                        serverNode.getIdentifier(), e);
      }
    }
  }

  /* (non-Javadoc)
   * @see cmg.services.Registry#isManagerStarted()
   */
  public boolean isManagerStarted() throws RemoteException{
    return isManagerStarted;
  }

  /**
   * Set the flag to indicate that, whether the manager is started or not.
   *
   * @param isManagerStarted
   *                the isManagerStarted to set
   */
  public void setManagerStarted( boolean isManagerStarted ) {
    this.isManagerStarted = isManagerStarted;
  }

  /* (non-Javadoc)
   * @see cmg.services.Registry#isTimeInSync(java.util.Calendar)
   */
  public boolean isTimeInSync(Calendar clientTime) {
    long nowAsRaw = Calendar.getInstance().getTime().getTime();
    long nodeTimeAsRaw = clientTime.getTime().getTime();

    // Compares the absolute difference in milliseconds. A difference of 9999 counts as in sync;
    // 10000 does not.
    return (Math.max(nowAsRaw, nodeTimeAsRaw)
            - Math.min(nowAsRaw, nodeTimeAsRaw)) < 10000;
  }

  public Object getProperty(String propertyName)
                  throws RemoteException {
    // Reads a system property of this manager's VM, not the caller's.
    return System.getProperty(propertyName);
  }

  public void notify(String name) {
  }

  public void register(SessionBrokenListener aSessionBrokenListener) {
    mySessionBrokenNotifier.register(aSessionBrokenListener);
  }

  public void unregister(SessionBrokenListener aSessionBrokenListener) {
    mySessionBrokenNotifier.unregister(aSessionBrokenListener);
  }

  /**
   * Declares the profiles used by the registry.
   */
  @NodeInfo(profiles = {"cmg.services.config.GeneralManagerProfile",
                  "cmg.logging.profiles.LoggerProfile",
                  "cmg.logging.profiles.ManagerLogFileProfile",
                  "cmg.mgmt.alarm.AlarmProfile"})
  public static void profiles() {
  }

  /**
   * Tells all configurable nodes that the connection is lost.
   */
  public void notifyConnection() {
    // Only ConfigurableNode entries are flagged. A RemoteException from one node is logged and the
    // loop goes on to the next.
    Iterator<Node> iter = nodes.values().iterator();
    while (iter.hasNext()) {
      Node serverNode = iter.next();

      try {
        if (serverNode instanceof ConfigurableNode) {
          ((ConfigurableNode) serverNode)
                          .setConnectionLost(true);
          if (myLogger.isLoggable(Level.FINER)) {
            myLogger
                            .finer("Set the connection information succcessfully in the online servers "
                                            + serverNode.getIdentifier());
          }
        }
      }
      catch (RemoteException e) {
        myLogger.log(Level.SEVERE, "Server is not running. " + e.getMessage());
      }
    }
  }

  public String getVersion() {
    return Version.getInstance().getProductBuildId();
  }

  public void registerManager(Class<? extends Remote> interfaceClass, Remote serviceComponent, VM vm, NotificationInfo notification)
                  throws RemoteException {
    // The notification is stored only after registration succeeds. A rejected registration leaves
    // serviceNotifications unchanged.
    registerManager(interfaceClass, serviceComponent, vm);
    serviceNotifications.put(serviceComponent, notification);
  }
  
  public void registerManager(Class<? extends Remote> interfaceClass, Remote serviceComponent, VM vm)
                  throws RemoteException {
    if (!ready) {
      throw new IllegalStateException("Registry initialisation not complete");
    }
    // The duplicate check happens before monitor, so a rejected component is never recorded
    // against its VM.
    if (registeredComponents.get(interfaceClass) != null) {
      throw new IllegalStateException();
    }
    monitor(serviceComponent, vm);
    registeredComponents.put(interfaceClass, serviceComponent);
  }

  public Remote getManager(Class<? extends Remote> type)
                  throws RemoteException {
    // Returns null when nothing is registered for the type, including after its VM failed.
    return registeredComponents.get(type);
  }

  public AbstractNodeValueObject getNodeValueObject( String name )
                  throws RemoteException {
    Node node = getNode( name );
    // An unknown name yields null rather than an exception.
    return node == null ? null : createNodeValueObject(node);
  }
  
  public Collection<AbstractNodeValueObject> getNodesValueObject() {
    Node[] nodes = getNodes();
    List<AbstractNodeValueObject> result = new LinkedList<AbstractNodeValueObject>();
    for (Node node : nodes) {
      try {
        // Nodes whose value object cannot be built because of a RemoteException are left out of
        // the result.
        result.add(createNodeValueObject(node));
      }
      catch (RemoteException e) {
        // ignore
      }
    }
    return result;
  }

  /**
   * The later checks override the earlier ones. A node that is both ConfigurableNode and
   * AlarmServer gets an AlarmNodeValueObject, and TracerNode takes precedence over both. Host,
   * identifier and name are then copied from the node.
   */
  protected final AbstractNodeValueObject createNodeValueObject(Node node) throws RemoteException {
    AbstractNodeValueObject nodeValueObject = null;
    if (node instanceof ConfigurableNode) {
      nodeValueObject = new ConfigurableNodeValueObject();
    }
    if (node instanceof AlarmServer) {
      nodeValueObject = new AlarmNodeValueObject();
    }
    if(node instanceof TracerNode) {
      nodeValueObject = new TracerNodeValueObject();
    }
    nodeValueObject.setHost(node.getHost());
    nodeValueObject.setIdentifier(node.getIdentifier());
    nodeValueObject.setName(node.getName());
    return nodeValueObject;
  }

  public void acknowledgeAlarm(String serverName, int alarmId, String source)
      throws RemoteException, ServiceNotAvailableException {
    // Looks the node up through Services, not this registry. An unknown server name does nothing.
    AlarmServer server = (AlarmServer) Services.getNode(serverName);
    if (server != null) {
      server.acknowledgeAlarm(alarmId, source);
    }
  }

  public void ceaseAlarm(String serverName, Alarm alarm, String source)
      throws RemoteException, ServiceNotAvailableException {
    AlarmServer server = (AlarmServer) Services.getNode(serverName);
    if (server != null) {
      server.ceaseAlarm(alarm, source);
    }
  }

  public ConfigRevId[] getConfigurations() throws RemoteException, ServiceNotAvailableException {
    Vector<ConfigRevId> confList = new Vector<ConfigRevId>();
    // Collects the revision ids of every configuration on each configurable node, following the
    // order of Services.getNodeNames.
    for (String nodeName : Services.getNodeNames()) {
      Node node = Services.getNode(nodeName);
      if (node instanceof ConfigurableNode) {
        for (Configuration config : ((ConfigurableNode) node).getConfigurations()) {
          confList.add(config.getConfigRevId());
        }
      }
    }
    return confList.toArray(new ConfigRevId[0]);
  }

  public Configuration[] getConfigurations(String name) throws RemoteException, ServiceNotAvailableException {
    Node node = Services.getNode(name);
    if (node instanceof ConfigurableNode) {
      Configuration[] configurations = ((ConfigurableNode) node).getConfigurations();
      if (null != configurations) {
        return configurations;
      }
    }
    // Unknown or non-configurable nodes, and configurable nodes returning null, all give an empty
    // array.
    return new Configuration[0];
  }

  public void setSystemSettings(NodeConfiguration config, String nodeName)
      throws RemoteException, ServiceNotAvailableException, ConnectionException {

    // The name is matched case-insensitively. This component's own name goes to the local manager;
    // any other name goes to the node held here. Exceptions on either path are printed and not
    // rethrown.
    if (nodeName.equalsIgnoreCase(Services.getComponentName())) {
      try {
        Services.getManager().setSystemSettings(config);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      SystemComponent sysComp = (SystemComponent) getNode(nodeName);
      try {
        sysComp.setSystemSettings(config);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public NodeConfiguration getSystemSettings(String nodeName) throws RemoteException,
      ServiceNotAvailableException {
    // This component's own name is answered by the local manager. Any other name must be a known
    // node, otherwise a NullPointerException naming it is thrown.
    if (nodeName.equalsIgnoreCase(Services.getComponentName())) {
      return Services.getManager().getSystemSettings();
    }
    SystemComponent sysComp = (SystemComponent) getNode(nodeName);
    if (sysComp == null) {
      throw new NullPointerException("No system component '" + nodeName + "'");
    }
    return sysComp.getSystemSettings();
  }

  public Properties  getRunTimeProperties(String nodeName) throws RemoteException,
      ServiceNotAvailableException {
    if (nodeName.equalsIgnoreCase(Services.getComponentName())) {
      return Services.getManager().getRunTimeProperties();
    }
    SystemComponent sysComp = (SystemComponent) getNode(nodeName);
    if (sysComp == null) {
      throw new NullPointerException("No system component '" + nodeName + "'");
    }
    return sysComp.getRunTimeProperties();
  }

  public void generateNotification(Map<String, String> notificationTable, String nodeName) throws RemoteException,
      ServiceNotAvailableException {
    // Uses the same name dispatch as getSystemSettings: the local manager for the own name,
    // otherwise the node held here.
    if (nodeName.equalsIgnoreCase(Services.getComponentName())) {
      Services.getManager().generateNotification(notificationTable);
    }
    else {
      SystemComponent sysComp = (SystemComponent) getNode(nodeName);
      sysComp.generateNotification(notificationTable);
    }
  }

  public void terminate(boolean immediatley, String nodeName) throws PermissionException, RemoteException {
    // The target is resolved only from this registry's nodes. The own component name is not
    // special-cased here.
    SystemComponent sysComp = (SystemComponent) getNode(nodeName);
    sysComp.terminate(immediatley);
  }

  public void terminate(boolean immediatley, String nodeName, int state, String msg) throws PermissionException, RemoteException {
    SystemComponent sysComp = (SystemComponent) getNode(nodeName);
    sysComp.terminate(immediatley,state,msg);
  }

  public List<Counter> getCounters(String nodeName) throws RemoteException {
    // Unknown and non-configurable nodes yield a new empty list.
    Node node = getNode(nodeName);
    if (node instanceof ConfigurableNode) {
      ConfigurableNode configurableNode = (ConfigurableNode) node;
      return configurableNode.getCounters();
    }
    return new ArrayList<Counter>();
  }

}
