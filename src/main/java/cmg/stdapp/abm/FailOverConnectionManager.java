/*
 * Active/standby manager that carries all traffic over one server at a time and fails over in list
 * order. The constructor moves the row marked Primary to the front so the primary gets server ID
 * 0, then adds the servers. After start, getConnection returns the current server's connection.
 * When the watcher reports the current server broken, checkServers moves to the next index and
 * raises alarms. onServerRepaired switches back when the primary returns, or when any server
 * returns after all were lost.
 */
package cmg.stdapp.abm;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FailOverConnectionManager extends AbstractConnectionManager {

    private int currentUsedServer;
    private AbmConnection myCurrentConnection;

    public FailOverConnectionManager(MessageProcessor messageProcessor,
            Object[][] aServerTable, long transactionTimeout,
            long aReconnectIntervalSeconds, Logger aLogger,
            String name)

            throws ActivitySetupException {

        super(messageProcessor, transactionTimeout,
                aReconnectIntervalSeconds, aLogger, name);

        // A null first cell means no servers are configured.
        if (aServerTable[0][0] != null) {
            // The primary server is moved to the first position
            movePrimaryToTop(aServerTable);
            addServers(aServerTable);
        } else {
            throw new ActivitySetupException("No server(s) is defined.");
        }
    }

    /**
     * Column 0 holds the role; if several rows say Primary, the last one wins. The rows before it
     * shift down one place, keeping the standby order: [S1, S2, P] becomes [P, S1, S2].
     */
    private void movePrimaryToTop(Object[][] theTable) throws ActivitySetupException {

        int primaryIndex = -1;

        for (int i = 0; i < theTable.length; i++) {
            if (((String) theTable[i][0]).equals("Primary")) {
                primaryIndex = i;
            }
        }

        if (primaryIndex >= 0) {
            Object[] primaryRow = theTable[primaryIndex];

            for (int i = primaryIndex; i > 0; i--) {
                theTable[i] = theTable[i - 1];
            }

            theTable[0] = primaryRow;
        } else {
            throw new ActivitySetupException("No primary server defined");
        }
    }

    @Override
    public void start(String activitySource) {
        // The superclass start sets each server's connection, which getConnection and the
        // watcher's monitor both read, so the watcher is started only after it.
        super.start(activitySource);

        // Cease the end user alarm
        Services.notify(myActivitySource,
                NotificationId.getNotificationId("ABM_CONN_FAILOVER_CEASE"),
                "Cease failover alarm at startup", "");

        // Cease the depleted alarm
        Services.notify(myActivitySource,
                NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED_CEASE"),
                "Cease failover servers depleted alarm at startup", "");

        // Traffic begins on the primary at index 0, whether or not its connect succeeded.
        currentUsedServer = 0;
        setCurrentAbmConnection(myServerList.get(0).getConnection());

        // Launch connection watcher
        connectionWatcher.start();
    }
    
    // Returns true if succesful, returns false if failover not possible
    private boolean changeToServer(int toID) {
        // An out-of-range ID, such as 3 with three servers, changes nothing and returns false.
        if (toID >= 0 && toID < myServerList.size()) {
            ServerInfo currentServer = myServerList.get(currentUsedServer);
            ServerInfo nextServer = myServerList.get(toID);

            if (logger.isLoggable(Level.FINER)) {
                String message = "Switching from server "
                        + currentServer.getName() + " to server "
                        + nextServer.getName();
                logger.finer(message);
            }

            setCurrentAbmConnection(nextServer.getConnection());

            currentUsedServer = toID;

            return true;
        } else {
            return false;
        }
    }

    public ServerInfo failOver(ServerInfo lostServer) {

        // Only the next index is tried, whatever its connection state: with three servers and
        // index 2 in use, index 3 is out of range and null is returned. With a single server, null
        // is always returned.
        if (myServerList.size() > 1) {
            if (!changeToServer(currentUsedServer + 1)){
                return null; // We are out of servers to try..
            } else {
                return myServerList.get(currentUsedServer);
            }
        } else {
            return null;
        }
    }

    public ServerInfo undoFailOver(ServerInfo restoredServer, boolean majorReconnect) {

        int serverId = restoredServer.getServerInfoID();
        
        // For example, while server 1 is in use after the primary fell, a repaired primary brings
        // a switch back to 0, while a repaired server 2 gives null. After all servers were lost,
        // the first one repaired is used, whatever its ID.
        if ((restoredServer.getServerInfoID() == 0 || majorReconnect)) { // Switch to the restored primary, or to any server after all were lost
            changeToServer(serverId);
        } else { // a standby server was restored while another is in use, do nothing
            return null;
        }
        return myServerList.get(currentUsedServer);
    }

    @Override
    public void onServerRepaired(ServerInfo fixedServer, boolean weUsedToBeAllOutOfServers) {
        ServerInfo newServer = undoFailOver(fixedServer, weUsedToBeAllOutOfServers);

        if (newServer != null) {
            String message =
                    "Traffic redirected to ABM master " + newServer.getName();

            logger.info(message);

            // The failover alarm is raised only when leaving the primary, so it is ceased only on
            // the return to it.
            if (newServer.getServerInfoID() == 0) {
                // Cease alarm when primary repaired
                Services.notify(myActivitySource,
                        NotificationId.getNotificationId("ABM_CONN_FAILOVER_CEASE"),
                        message,
                        "");
            }

            if (weUsedToBeAllOutOfServers) {
                // Cease the depleted alarm
                Services.notify(myActivitySource,
                        NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED_CEASE"),
                        message,
                        "");
            }
        }
    }

    @Override
    public void checkServers(ServerInfo aBrokenServer, boolean allLost) {
        // When every server is broken, no switch is attempted and the current connection is left
        // as it was.
        if (allLost) {
            // Raise alarm
            String message = "Connection lost to all available ABM servers";
            logger.severe(message);

            Services.notify(myActivitySource,
                    NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED"),
                    "",
                    "");
        } else {
            // Take action if list of alive servers not depleted
            if (currentUsedServer == aBrokenServer.getServerInfoID()) {
                // This server was on the active connection, now fail over
                ServerInfo nextServer = failOver(aBrokenServer);

                if (nextServer == null) {
                    // Log warning we went out of servers to try
                    logger.severe("Connection lost to all ABM masters");
                    Services.
                            notify(myActivitySource,
                                    NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED"),
                                    "",
                                    "");
                } else {
                    // Raise an alarm if and only if we switch from the primary connection
                    if (aBrokenServer.getServerInfoID() == 0) {
                        String message =
                                "Primary ABM master " + aBrokenServer.getName() + " lost, failover to " +
                                        nextServer.getName();
                        logger.severe(message);
                        Services.
                                notify(myActivitySource,
                                        NotificationId.getNotificationId("ABM_CONN_FAILOVER"),
                                        message, "");
                    } else {
                        logger.severe("Failover from ABM master "
                                + aBrokenServer.getName()
                                + " to " + nextServer.getName());
                    }
                }
            }
        }
    }

    private void setCurrentAbmConnection (AbmConnection aConnection) {
        myCurrentConnection = aConnection;
    }

    /**
     * Null until start has run.
     */
    @Override
    public AbmConnection getConnection() {
        // Return the connection currently in use
        return myCurrentConnection;
    }

    @Override
    public void returnConnection(AbmConnection aConnection) {
        // Do nothing
    }

}
