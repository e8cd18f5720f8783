package cmg.services;

import cmg.mgmt.alarm.Alarm;
import cmg.services.counter.Counter;
import cmg.services.event.EventManager;
import cmg.services.tracer.common.exception.ConnectionException;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.util.PermissionException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * RMI remote "key" interface for accessing node managers or other functionality, it is used by external manager to register themselves to NE.
 */
public interface Registry extends Remote {
    
    /**
     * Every method declares RemoteException, which RMI requires for methods of a Remote interface,
     * so each call can fail on the network.
     */
    public Node getNode(String nodeName) throws RemoteException;
    
    /**
     * If externality is specified only READY or UNNAMED nodes are returned.
     */
    public Node[] getNodes() throws RemoteException;
    
    /**
     * If externality is specified only READY or UNNAMED node names are returned.
     */
    public String[] getNodeNames() throws RemoteException;
    
    /**
     * Overloads Object.getClass() by parameter list and does not override it.
     */
    public byte[] getClass(String className) throws RemoteException, ClassNotFoundException;
    /**
     * IllegalStateException is unchecked, so declaring it only documents it to callers.
     */
    public void register(EventManager manager, VM vm, NodeConfiguration config) throws RemoteException, IllegalStateException;
    
    /**
     * Returns if a NM is running or not.
     */
    public boolean isManagerStarted() throws RemoteException ;

    // Returns true if the time is in sync
    public boolean isTimeInSync(Calendar currentTime) throws RemoteException;

    // Update counter values in Registry
    public void updateCounterValues() throws RemoteException;

    // Retrive property from Registry . 
    // Example usage is to read property from any other JVM than default JVM
    public Object getProperty(String name) throws RemoteException;

    public String getNodeAddress(String nodeName) throws RemoteException;

    public String getVersion() throws RemoteException;

    /**
     * Register manager
     */
    public void registerManager(Class<? extends Remote> managerClass, Remote manager, VM fromVM, NotificationInfo notificationInfo) throws RemoteException;
    
    /**
     * Register manager
     */
    public void registerManager(Class<? extends Remote> managerClass, Remote manager, VM fromVM) throws RemoteException;
    
    /**
     * Retrieved previously registered manager.
     */
    public Remote getManager(Class<? extends Remote> managerClass) throws RemoteException;
    
    public AbstractNodeValueObject getNodeValueObject(String nodeName) throws RemoteException;
    /**
     * Results come back serialized, so changes to the returned objects do not reach the registry.
     */
    public Collection<AbstractNodeValueObject> getNodesValueObject() throws RemoteException;
    

    /**
     * This no-argument form returns revision ids, while the overload that takes a node name
     * returns full configurations.
     */
    public ConfigRevId[] getConfigurations() throws RemoteException, ServiceNotAvailableException;
    /**
     * Arguments that are not exported remote objects are serialized. Changes the callee makes to
     * the configuration are therefore not seen by the caller.
     */
    public void setSystemSettings(NodeConfiguration configuration,String vmName) throws RemoteException, ConnectionException, ServiceNotAvailableException;
    public NodeConfiguration getSystemSettings(String vmName) throws RemoteException, ServiceNotAvailableException;
    public Properties getRunTimeProperties(String vmName) throws RemoteException, ServiceNotAvailableException;
    /**
     * The attribute map reaches the remote side as a serialized copy.
     */
    public void generateNotification(Map<String,String> attributes, String eventType) throws RemoteException, ServiceNotAvailableException;
    
    /**
     * @param force If true will terminate VM(s) running on the robustly.
     *              If false will terminate only VM(s) without Nodes running on them.
     * @param reason A human readible reson for the termination.
     */
    public void terminate(boolean force, String reason) throws PermissionException, RemoteException;

    /**
     * This overload also passes an exit code and a VM code. Both terminate overloads declare
     * PermissionException, so callers must handle a refused termination.
     */
    public void terminate(boolean force, String reason, int exitCode, String vmCode) throws PermissionException, RemoteException;
    /**
     * Returns both file configuration and registered configuration. First file configuration event and after that
     * registered onfigurqation.
     */
    public Configuration[] getConfigurations(String nodeName) throws RemoteException, ServiceNotAvailableException;

    /**
     * Acknowledge the alarm at provided index for specified node name.
     */
    public void acknowledgeAlarm(String nodeName, int index, String comment) throws RemoteException, ServiceNotAvailableException;

    /**
     * Cease alarm at provided index for specified node name.
     */
    public void ceaseAlarm(String nodeName, Alarm alarm, String comment) throws RemoteException, ServiceNotAvailableException;

    /**
     * The returned list is a serialized copy taken at call time.
     */
    public List<Counter> getCounters(String nodeName) throws RemoteException;
}
