package cmg.stdapp.gcap.client;

import cmg.protocols.gap.messages.GapMessage;
import cmg.protocols.gap.messages.MessageFactory;
import cmg.services.Services;
import cmg.stdapp.gcap.receiver.DataHandler;
import cmg.stdapp.gcap.receiver.DataHandlerFactory;
import cmg.stdapp.gcap.receiver.Receiver;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a connection to a PMS.
 * 
 */

public class ClientPool {
    /**
     * The hostname of the remote system.
     */
    private String theHostName = "localhost";

    /**
     * The port number to connect to.
     */
    private int thePort = 99;

    /**
     * The nr of GcapClients used by this GcapClientPool. These clients share
     * the maxOutStandinResponses allowed outstanding responses.
     */
    private int clients = 1;

    /**
     * List of active client connections.
     */
    private final List<GAPClient> activeClients = new LinkedList<GAPClient>();

    /**
     * The receiver running in a separate thread and continously reading
     * messages from the SocketChannels.
     */
    private Receiver receiver;

    /**
     * An iterator for retrieving the active client connections in round-robin
     * mode.
     */
    private Iterator<GAPClient> clientIterator;

    /**
     * The object responsible for watching the timeStamps ans invoking the
     * ExpiryAction when the timestamp has expired.
     */
    private TimeWatcher timeoutWatcher;

    /**
     * Responsible for creating new time stamps.
     */
    private TimeStampFactory timeStampFactory;

    /**
     * Max nr of allowed outstanding responses.
     */
    private int maxOutstandingResponses = 1;

    Logger myLogger;
    /**
     * If present, this will be the immediate cause for the activation of the
     * md-item that is responsible for using this component.
     */
    private String triggerIdentifier;

    /**
     * Constructs a connection to a PMS.
     * 
     */
    public ClientPool(String hostName, int port, int numberOfClient,
            int outStandingResponses, long messageTimeout, Logger logger) {
        this.myLogger = logger;
        this.theHostName = hostName;
        this.thePort = port;
        this.clients = numberOfClient;
        this.maxOutstandingResponses = outStandingResponses;
        // Every client of this pool gets this one factory and this one watcher, so all message
        // timeouts in the pool are tracked by a single watcher instance.
        this.timeStampFactory = new TimeStampFactory(100, messageTimeout);
        this.timeoutWatcher = new TimeWatcher(this.myLogger);
    }

    /**
     * Starts this class.
     * 
     * @param activitySource
     *            • the name of the md-item responsible for using this class.
     * 
     */
    public void start(final String activitySource) {
        // The receiver, watcher and timestamp factory are all started before any client connects.
        // The first ConnectResponse can then be read, and sendMessage can create and watch
        // timestamps.
        DataHandler dataHandler = DataHandlerFactory
                .createGAPHandler(this.myLogger);
        /* Create receiver */
        this.receiver = new Receiver("GCAP Demultiplexing receiver",
                dataHandler, this.myLogger);
        this.timeoutWatcher.start();
        this.timeStampFactory.start();
        MessageFactory.setLogger(myLogger);
        this.receiver.start();
        /* Create the GcapClients */
        for (int i = 0; i < clients; i++) {
            GAPClient client = GAPClientFactory.createStandardClient(
                    theHostName, thePort, this.myLogger);
            client.setName(activitySource + ".GCAPClient_" + i);
            client.setMessageWatcher(this.timeoutWatcher);
            client.setTimeStampFactory(timeStampFactory);
            // The value is copied into each client here. Calling setTriggerIdentifier on the pool
            // later does not reach clients that already exist.
            client.setTriggerIdentifier(triggerIdentifier);
            try {
                client.connect();
                // The channel is registered before the connect message is sent, so the receiver is
                // already watching it when the reply arrives. The wakeup makes a selector blocked
                // in select() return and notice the new channel.
                receiver.registerChannel(client.channel(), client);
                receiver.getSelector().wakeup();
                GapMessage connectMessage = MessageFactory
                        .createConnectMessage(client.getSessionId());
                client.sendMessage(connectMessage);
            } catch (ClosedChannelException e) {
                // A failed connect only raises a notification and a log entry. The client is still
                // added to the pool below, and a later send through it can trigger a reconnect.
                Services.notify(client.getName(), NotificationId
                        .getNotificationId("GCAP_CONN_ESTAB_ERROR"), client
                        .getHostname(), triggerIdentifier);
                myLogger.severe(client.getName()
                        + " Could not connect to :" + client.getHostname() + ':'
                        + client.getPort());
            } catch (IOException e) {
                Services.notify(client.getName(), NotificationId
                        .getNotificationId("GCAP_CONN_ESTAB_ERROR"), client
                        .getHostname(), triggerIdentifier);
                myLogger.severe(client.getName()
                        + " Could not connect to remote system: :"
                        + client.getHostname() + ':' + client.getPort());
            } finally {
                /* Add client to pool even if connection failed */
                activeClients.add(client);
            }
        }
        /* Create the ActiveClient iterator */
        this.clientIterator = activeClients.iterator();
    }

    /**
     * Returns the next available GcapClient, round-robin style.
     * 
     */
    private GAPClient getNextClient() {
        // When the iterator is exhausted, a new one is started from the head of the list. Null is
        // returned only for an empty pool. This must not be called before start, because
        // clientIterator is null until then.
        if (clientIterator.hasNext())
            return clientIterator.next();
        else {
            /* If there are no active clients, don't recurse. */
            if (activeClients.size() == 0)
                return null;
            clientIterator = activeClients.iterator();
            return getNextClient();
        }
    }

    /**
     * Sends a message.
     * 
     * @param message
     *            The message to be sent.
     */
    public boolean sendMessage(final GapMessage message)
            throws UndeliveredMessageException {
        /* Send message to active client, round robin style */
        for (int i = 0; i < clients; i++) {
            // Each call tries at most as many clients as the configured pool size. If that size is
            // zero or less, nothing is tried and false is returned.
            GAPClient client = this.getNextClient();
            // The check uses <, so a client already holding exactly maxOutstandingResponses
            // pending requests accepts no more. With a maximum of 1, a send is allowed only when
            // 0 requests are pending.
            if (client.getPendingRequests() < maxOutstandingResponses) {
                try {
                    // False means only part of the message was written. The loop then moves on to
                    // the next client.
                    if (client.sendMessage(message)) {
                        return true;
                    }
                } catch (IOException e) {
                    /*
                     * Channel problem, try to reconnect client and send message
                     * again.
                     */
                    try {
                        // This disconnects the client and turns every pending request into an
                        // error response. It happens before connect(), which starts a new session
                        // and restarts message numbering.
                        client.channelReadingError(e);
                        client.connect();
                        receiver.registerChannel(client.channel(), client);
                        receiver.getSelector().wakeup();
                        GapMessage connectMessage = MessageFactory
                                .createConnectMessage(client.getSessionId());
                        // The result of the connect message is ignored. Only the retried
                        // application message decides the outcome.
                        client.sendMessage(connectMessage);
                        if (client.sendMessage(message)) {
                            /* Succesfully sent */
                            return true;
                        }
                    } catch (ClosedChannelException exception) {
                        // A failed reconnect ends the whole call with an exception. The remaining
                        // clients are not tried.
                        throw new UndeliveredMessageException("GCAP# "
                                + "Could not connect to remote system: :"
                                + client.getHostname()
                                + ':' + client.getPort());
                    } catch (IOException exception) {
                        throw new UndeliveredMessageException("GCAP# "
                                + "Could not connect to remote system: :"
                                + client.getHostname()
                                + ':' + client.getPort());
                    }
                }
            }
        }
        // This is reached when every tried client was at its pending limit or wrote only part of
        // the message.
        return false;
    } // sendMessage

    /**
     * Returns all responses from all GcapClients in this pool. The returned
     * Collection of GapMessages are detached from the GcapClients. The
     * GcapClients requestWaitingMessages will be cleared. Returning a detached
     * Collection means that there is no need to synchronize the calling thread
     * on any of the requestWaitingMessages.
     * 
     * If no messages are available an empty Collection is returned.
     * 
     * @return A Collection of GapMessages.
     */
    public Collection<GapMessage> getResponses() {
        // Every client drains its responses into this one list. A client with nothing queued adds
        // nothing.
        Collection<GapMessage> allResponses = new ArrayList<GapMessage>();
        for (int i = 0; i < activeClients.size(); i++) {
            GAPClient client = activeClients.get(i);
            client.getResponseMessages(allResponses);
        }

        return allResponses;
    } // getResponses

    /**
     * Closes the connection to the remote system.
     */
    public void stop() {
        /* Disconnect all GcapClients */
        for (int i = 0; i < activeClients.size(); i++) {
            GAPClient client = activeClients.get(i);
            client.disconnect();
        }
        // Clients are closed first, then the watcher, the timestamp factory and the receiver are
        // asked to stop. The receiver gets up to 2000 ms to finish and is interrupted afterwards
        // either way.
        this.timeoutWatcher.stopRunning();
        this.timeStampFactory.stopRunning();
        receiver.stopRunning();
        try {
            receiver.join(2000);
            receiver.interrupt();
        } catch (InterruptedException e) {
            // This is reached only if the calling thread is interrupted while joining. In that
            // case the receiver is not interrupted.
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("Force stopped GCAP client pool.");
        }
    }

    /**
     * Returns the identifier of the activation that is responsible for this
     * GcapClientPool.
     */
    public String getTriggerIdentifier() {
        return this.triggerIdentifier;
    }

    /**
     * Set the identifier of the activation that is responsible for this
     * GcapClientPool.
     */
    public void setTriggerIdentifier(String triggerIdentifier) {
        // This affects only clients created by a later call to start.
        this.triggerIdentifier = triggerIdentifier;
    }
}
