package cmg.stdapp.abm;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Hands out connections in queue order: getConnection takes from the head and returnConnection
 * appends at the tail, so successive callers rotate across servers. A taken connection is absent
 * from the queue until it is returned.
 */
public class LoadBalancingConnectionManager extends AbstractConnectionManager {

    /**
     * List to store the current active connections
     */
    private final BlockingQueue<AbmConnection> myCurrentAbmConnectionList;

    /**
     * Creates a LoadBalancingConnectionManager with the given servers.
     * 
     * @param messageProcessor
     *            - the message processor
     * @param aServerTable
     *            - index 0 = hostname, index 1 = port
     * @param aTimeoutMilliSeconds
     *            - the connection timeout
     * @param aReconnectIntervalMilliSeconds
     *            - the interval between reconnect attempts
     * @param aLogger
     *            - the errror logger
     * @param name
     *            - the name of this ConnectionManager
     */
    public LoadBalancingConnectionManager(MessageProcessor messageProcessor, Object[][] aServerTable, long aTimeoutMilliSeconds,
            long aReconnectIntervalMilliSeconds, Logger aLogger, String name) throws ActivitySetupException {
        super(messageProcessor, aTimeoutMilliSeconds, aReconnectIntervalMilliSeconds, aLogger, name);
        // Only the first row's host name is checked; a null there is treated as "no servers
        // configured" and construction fails.
        if (aServerTable[0][0] != null) {
            addServers(aServerTable);
            // Must follow addServers, which fills myServerList. Capacity equals the server count,
            // so add() throws IllegalStateException once that many entries are queued.
            myCurrentAbmConnectionList = new LinkedBlockingQueue<AbmConnection>(myServerList.size());
        } else {
            throw new ActivitySetupException("No server(s) is defined.");
        }
    }

    @Override
    public void start(String activitySource) {
        super.start(activitySource);

        // Servers that have no connection yet are skipped; switchInRestoredServer adds them later.
        synchronized (myCurrentAbmConnectionList) {
            for (ServerInfo serverInfo : myServerList) {
                AbmConnection abmConnection = serverInfo.getConnection();
                if (null != abmConnection) {
                    myCurrentAbmConnectionList.add(abmConnection);
                }
            }
        }
        // Started last, so its repair and loss callbacks act on the list built above.
        connectionWatcher.start();
    }

    /**
     * Switch in a repaired server.
     * 
     */
    private void switchInRestoredServer(ServerInfo aRestoredServer) {
        synchronized (myCurrentAbmConnectionList) {
            AbmConnection theRestoredConnection = aRestoredServer.getConnection();
            theRestoredConnection.setConnectionStatus(AbmConnection.CONNECTION_STATUS.OK);

            // Keeps at most one entry per connection; a duplicate would take one of the capacity
            // slots.
            if (!myCurrentAbmConnectionList.contains(theRestoredConnection)) {
                myCurrentAbmConnectionList.add(theRestoredConnection);
            }
            // Wakes one thread blocked in getConnection.
            myCurrentAbmConnectionList.notify();
        }
    }

    /**
     * Remove a broken server if the server is in the list, otherwise do nothing.
     * 
     */
    private void switchOutBrokenServer(ServerInfo aBrokenServer) {
        synchronized (myCurrentAbmConnectionList) {
            // When the connection is not queued, a caller holds it; the status keeps
            // returnConnection from queueing it again before the server is restored.
            aBrokenServer.getConnection().setConnectionStatus(AbmConnection.CONNECTION_STATUS.BROKEN);
            myCurrentAbmConnectionList.remove(aBrokenServer.getConnection());
        }
    }

    @Override
    public void onServerRepaired(ServerInfo fixedServer, boolean weUsedToBeAllOutOfServers) {
        switchInRestoredServer(fixedServer);
        if (weUsedToBeAllOutOfServers) {
            // The cease notification is sent only on the transition out of the all-lost state.
            Services.notify(myActivitySource, NotificationId.getNotificationId("ABM_CONN_LOADBALANCE_DEPLETED_CEASE"),
                    "At least one load balancing ABM master restored", "");
        }
    }

    /**
     * Raises a notification if all servers are lost, otherwise switches out the broken server.
     * 
     */
    @Override
    public void checkServers(ServerInfo aBrokenServer, boolean allLost) {
        if (allLost) {
            // In this case no need to modify anything in the connection list!
            String message = "Connection lost to all load balancing ABM masters";

            logger.severe(message);
            Services.notify(myActivitySource, NotificationId.getNotificationId("ABM_CONN_LOADBALANCE_DEPLETED"), "", "");

        } else {
            switchOutBrokenServer(aBrokenServer);
        }
    }

    /**
     * Get an AbmConnection from the set of active ones
     * 
     */
    @Override
    public AbmConnection getConnection() {
        // Stays null if the waiting thread is interrupted, so callers can receive null.
        AbmConnection theConnection = null;

        try {
            // Since this is a blocking call we need to use synchronized
            synchronized (myCurrentAbmConnectionList) {
                // Waits on the monitor instead of blocking in take(). take() on an empty queue
                // would block while holding this lock, and returnConnection or
                // switchInRestoredServer could then never enter. The loop also covers spurious
                // wakeups.
                while (myCurrentAbmConnectionList.size() <= 0) {
                    logger.finest("Waiting for a connection to free up.");
                    myCurrentAbmConnectionList.wait();
                }

                // Cannot block: the queue is non-empty and the lock is held.
                theConnection = myCurrentAbmConnectionList.take();
            }
        } catch (InterruptedException e) {
            logger.warning("Thread was interrupted while waiting for ABM connection");
        }

        return theConnection;
    }

    /**
     * Returns an AbmConnection
     * 
     */
    @Override
    public void returnConnection(AbmConnection aConnection) {

        try {
            synchronized (myCurrentAbmConnectionList) {
                // Skips the put if the connection is already queued, for example after a restore
                // re-added it, or if its server was switched out while the caller held it.
                if (aConnection.getConnectionStats() != AbmConnection.CONNECTION_STATUS.BROKEN
                        && !myCurrentAbmConnectionList.contains(aConnection)) {
                    boolean wasInterrupted = Thread.interrupted();
                    myCurrentAbmConnectionList.put(aConnection);
                    if (wasInterrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                myCurrentAbmConnectionList.notify();
            }

        } catch (InterruptedException e) {
            aConnection = null;
            logger.finer("Interrupted exception when trying to return ABM connection, error message: " + e.getMessage());
        }
    }
}
