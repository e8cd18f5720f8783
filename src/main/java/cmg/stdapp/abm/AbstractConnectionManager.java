/*
 * Base for ABM connection managers: it owns the server list, one Receiver per server and the
 * AbmConnectionWatcher that monitors them. A subclass fills the list through addServers; start
 * then creates and starts each receiver, opens each connection and registers its channel with that
 * receiver. The subclass decides which connection getConnection hands out and reacts to
 * checkServers and onServerRepaired, which the watcher calls when a server goes down or comes
 * back. stop shuts the watcher down first, then each connection and receiver.
 */
package cmg.stdapp.abm;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractConnectionManager {

    /**
     * Middle part of each connection name and receiver key: activity source, then this text, then
     * the server name.
     */
    protected static final String CLIENT_ID_PREFIX = ".AbmConnection_";

    protected final Logger logger;
    protected final MessageProcessor messageProcessor;
    protected String myActivitySource;
    protected final AbmConnectionWatcher connectionWatcher;
    protected final long myTimeoutTimeMilli;
    protected final long myReconnectTimeMilli;
    protected final List<ServerInfo> myServerList =
            new ArrayList<ServerInfo>();
    /**
     * Keyed by the same name, so connect(AbmConnection, String) can find the receiver that belongs
     * to a connection.
     */
    protected final HashMap<String, Receiver> myReceiverMap =
            new HashMap<String, Receiver>();
    private String triggerIdentifier;

    public AbstractConnectionManager(MessageProcessor messageProcessor,
            long aTimeoutMillis,
            long reconnectIntervalMillis,
            Logger aLogger,
            String aName) {

        myTimeoutTimeMilli = aTimeoutMillis;
        myReconnectTimeMilli = reconnectIntervalMillis;
        logger = aLogger;
        this.messageProcessor = messageProcessor;
        connectionWatcher =
                new AbmConnectionWatcher(this,
                        myReconnectTimeMilli, logger, aName);
    }

    /**
     * Each row holds the host in column 1 and the port in column 2; column 0 is not read here. A
     * null first cell adds nothing.
     */
    protected void addServers(Object[][] aServerTable)
            throws ActivitySetupException {

        if (aServerTable[0][0] != null) {
            for (int i = 0; i < aServerTable.length; i++) {
                String hostName = "";
                try {
                    hostName = aServerTable[i][1].toString();
                    int thePort = Integer.parseInt(aServerTable[i][2].toString());

                    // Construct the server info for this row
                    ServerInfo serverInfo = new ServerInfo(hostName,
                            thePort, myTimeoutTimeMilli, myServerList.size());

                    // The ID given is the list size before the add, so each ID equals its list
                    // position: first row 0, second row 1.
                    myServerList.add(serverInfo);
                    if (logger.isLoggable(Level.FINER)) {
                        String message = "Added an ABM master (" +
                                serverInfo.getName() + ") to the serverlist.";
                        logger.finer(message);
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric port stops setup, and the message names the host.
                    throw new ActivitySetupException(
                            "Some of the values for the host "
                                    + hostName + " are not valid numbers.");
                }
            }
        }
    }

    public void stop() {

        try {
            // Stopped first so that no repair thread reconnects a connection while it is being
            // terminated.
            connectionWatcher.terminate();
        } catch (InterruptedException e) {
            // no fancy stuff
        }

        Iterator<ServerInfo> i = myServerList.iterator();
        while (i.hasNext()) {
            ServerInfo serverInfo = i.next();

            serverInfo.getConnection().terminate();

            Receiver theReceiver = serverInfo.getReceiver();

            if (theReceiver != null) {
                theReceiver.stopRunning();

                try {
                    // Waits up to 2 s for the receiver to finish, then interrupts it anyway.
                    theReceiver.join(2000);
                    theReceiver.interrupt();
                } catch (InterruptedException e) {
                    logger.warning("Exception stopping ABM receiver. " + e);
                }
            } else {
                logger.finest("No receiver found for server " +
                        serverInfo.getName());
            }
        }
    }

    public void connect(AbmConnection aConnection, String aId)
            throws IOException {

        // aId must be a key built in start; any other key gives an IOException.
        Receiver theReceiver = myReceiverMap.get(aId);

        if (theReceiver != null) {
            connect(aConnection, theReceiver);
        } else {
            throw new IOException("No receiver found");
        }

    }

    public void connect(AbmConnection connection, Receiver aReceiver)
            throws IOException {
        // The connection must be connected before its channel can be registered; wakeup makes a
        // select blocked in the receiver return so the new registration takes effect.
        connection.connect();
        aReceiver.registerChannel(connection.channel(), connection);
        aReceiver.getSelector().wakeup();
    }

    public void start(String anActivitySource) {

        myActivitySource = anActivitySource;

        for (ServerInfo serverInfo : myServerList) {
            // For example, source "act1" and server name "s1" give "act1.AbmConnection_s1".
            String namePrefix = myActivitySource + CLIENT_ID_PREFIX + serverInfo.getName();
            String theHostName = serverInfo.getHostName();

            // Start receiver for the abm connection
            Receiver theReceiver = new Receiver("ABM Demultiplexing receiver", logger, messageProcessor);
            serverInfo.setReceiver(theReceiver);
            myReceiverMap.put(namePrefix, theReceiver);

            // The receiver is running before any connection registers with it.
            theReceiver.start();

            // Create the abm connection object
            AbmConnection abmConnection =
                    AbmConnectionFactory.createAbmConnection(this,
                            namePrefix, theHostName,
                            serverInfo.getPort(), logger);
            try {
                connect(abmConnection, theReceiver);
            } catch (ClosedChannelException e) {
                Services.
                        notify(abmConnection.getConnectionName(),
                                NotificationId.getNotificationId("ABM_CONN_ESTAB_ERROR"),
                                theHostName, getTriggerIdentifier());

                logger.severe(abmConnection.getConnectionName() +
                        "> Could not connect, " + e.getMessage());
            } catch (IOException e) {
                Services.
                        notify(abmConnection.getConnectionName(),
                                NotificationId.getNotificationId("ABM_CONN_ESTAB_ERROR"),
                                theHostName, getTriggerIdentifier());

                logger.severe(abmConnection.getConnectionName() +
                        "> Could not connect to remote system, " +
                        e.getMessage());
            } finally {
                // In finally, so the server gets its connection object even if connecting failed;
                // the watcher's monitor then finds it disconnected and starts a repair.
                serverInfo.setConnection(abmConnection);
            }
        }
    }

    // To be used by the connection watcher
    public List<ServerInfo> getServerList() {
        // Returns the live list itself, which the watcher reads from its own threads.
        return myServerList;
    }

    public abstract AbmConnection getConnection();

    public abstract void returnConnection(AbmConnection aConnection);

    /**
     * Called by the watcher while it holds its broken-servers lock; allLost is true when every
     * listed server is marked broken.
     */
    public abstract void checkServers(ServerInfo aBrokenServer,
            boolean allLost);

    /**
     * weUsedToBeAllOutOfServers is true when every server was broken just before this repair.
     */
    public abstract void onServerRepaired(ServerInfo fixedServer,
            boolean weUsedToBeAllOutOfServers);
    
    public String getTriggerIdentifier() {
        return triggerIdentifier;
    }

    public void setTriggerIdentifier(String triggerIdentifier) {
        this.triggerIdentifier = triggerIdentifier;
    }
    

}
