package cmg.services;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.services.counter.Counter;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A value object containing information about the {@link ConfigurableNode}.
 */
public class ConfigurableNodeValueObject extends AbstractNodeValueObject {
	
	private static final long serialVersionUID = 1L;
	
	/* Checks whether a pool with the given pool name exists
     * @param aPoolName
     * @return true if the pool exists
    */
   public boolean getPoolState(String aPoolName)
   {
       // Evaluated against the ConnectionPoolManager of the JVM running this call. Nothing is
       // stored in the object.
       return ConnectionPoolManager.getInstance().exists(aPoolName);
   }
	
   /**
    * get the counters for the given node
    * @param nodeName
    * @return List of Counter
    * @throws RemoteException
    */
   public List<Counter> getCounters(String nodeName) throws RemoteException, ServiceNotAvailableException {
	   // Looked up through the registry at every call. Nothing is cached.
	   return Services.getRegistry().getCounters(nodeName);
   }

}
