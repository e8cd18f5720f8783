package cmg.commonpool;

import cmg.services.Services;
import cmg.services.events.PoolStateChanged;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.commonpools.lookuppool.LookupPool;

import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Keeps pools by id and broadcasts a state change event whenever a pool is added or removed.
 */
public class CommonPoolManager {

    /**
     * Map of the set of common pools currently managed by this
     * manager. Each pool is mapped to its pool id.
     */
    private final Map<String, CommonPool> pools = new HashMap<String, CommonPool>();

	/**
	 * The name of the server that this connection pool manager is using.
	 */
	private final String myServerName;

	/**
	 * Internal debugging log.
	 */
	private final Logger myLogger;

	/**
	 * Host name reported in pool state change messages.
	 */
	private String host = System.getProperty("cmg.pkg.name");

	public CommonPoolManager() {
		myServerName = Services.getComponentName();
		myLogger = LoggerFactory.createLogger("module.Communication.ConnectionPool");
		// Falls back to the local host name when cmg.pkg.name is unset or empty. If the lookup
		// fails, host keeps that value and it appears in event names.
		if ((host == null) || (host.length() == 0)) {
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (Exception ex) {
				// do nothing
			}
		}
	}

	public Logger getLogger() {
		return myLogger;
	}

	/**
	 *
	 * Description: gets a new pool from the pool manager. If a conn pool with poolName exists in
	 * the pool store then it is returned else a new connection pool is created.
	 *
	 * @param poolId The Id of the conn pool to be retrieved.
	 * @param objFac Pool specific PoolableObjectFactory implementation that implements mechanism for creation, destruction and
	 * 		  validation of pool objects.
     * @param aPoolclass the sub class of CommonPool to be created.
	 * @return The CommonPool object matching poolName parameter, or a null reference if the pool cannot be created.
	 */
    @SuppressWarnings("unchecked")
	public synchronized <T extends CommonPool> T getNewPool(final String poolId, final PoolableObjectFactory objFac, final Class<T> aPoolclass) {

        T commonPool = null;
        if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("CommonPoolManager: no instance of pool " + poolId + " found, creating");
		}

        // For an existing id the factory and class are ignored. A pool registered as another
        // subclass gives a ClassCastException where the caller uses the result.
        if (!pools.containsKey(poolId)) {
            try {
                // Needs an accessible no-argument constructor. If creation fails, null is
                // returned. A failure after the put leaves the pool registered and still returned.
                commonPool = aPoolclass.newInstance();
                commonPool.setFactory(objFac);
                commonPool.setManager(this);
                pools.put(poolId, commonPool);
                String name = "";
                if (commonPool instanceof DatabaseConnectionPool) {
                    name = "Database";
                } else if(commonPool instanceof LookupPool){
                    name = "Lookup";
                }
                broadcastMessage(new PoolStateChanged(PoolStateChanged.State.CONNECTED, myServerName + "@" + host + "." + name));
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("CommonPoolManager: added pool " + poolId);
                }
            } catch (Exception e) {
                myLogger.log(Level.SEVERE, "Failed to add new pool " + poolId, e);
            }
        } else {
            commonPool = (T) pools.get(poolId);
        }

		return commonPool;

	}

	/**
	 * Removes and closes the pool managed by this manager that is
	 * associated with the given pool id.
	 * @param poolId
	 *            The id associated with the pool to remove.
	 * @return The removed pool.
	 */
    public synchronized CommonPool remove(final String poolId) {
        CommonPool oldPool = pools.remove(poolId);
        String name = "";
        // The type suffix is only added when this was the last pool. Otherwise the event name ends
        // in ".".
        if ((oldPool instanceof DatabaseConnectionPool) && (pools.size() == 0)) {
            name = "Database";
        } else if ((oldPool instanceof LookupPool) && (pools.size() == 0)) {
            name = "Lookup";
        }
        // DISCONNECTED is broadcast even when no pool was stored under the id.
        broadcastMessage(new PoolStateChanged(PoolStateChanged.State.DISCONNECTED, myServerName + "@" + host + "." + name));
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("CommonPoolManager: removed pool " + poolId);
        }

        try {
            // For an unknown id oldPool is null. The resulting exception is caught here and
            // logged, and null is returned.
            oldPool.close();
        } catch (Exception ex) {
            myLogger.severe("The pool linked to the id - " + poolId + " cannot be closed");
        }
        return oldPool;

	}

	/**
	 * Determines whether a pool exists under the given pool id.
	 * @param poolId
	 *            The id associated with the pool to check.
	 * @return <code>true</code> if a pool exists,
	 *         otherwise <code>false</code> is returned.
	 */
    public synchronized boolean exists(final String poolId) {
        return pools.containsKey(poolId);
    }

	/**
	 * Broadcasts a pool state change event.
	 * @param thePoolStateChanged
	 */
	private void broadcastMessage(final PoolStateChanged thePoolStateChanged) {
		Message theReplyMsg = MessageFactory.createEventMessage();
		theReplyMsg.getHeader().getId().setMessageId(-1);
		theReplyMsg.setBody(thePoolStateChanged);

		// Send failures are ignored, so the pool change itself still takes effect.
		try {
			Services.getCommunicationManager().sendMessage(theReplyMsg);
		} catch (MMException mmExp) {

		}
	}

}
