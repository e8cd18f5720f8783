package cmg.stdapp.gcap.client;

import cmg.protocols.gap.messages.ConnectMessage;
import cmg.protocols.gap.messages.GapMessage;
import cmg.protocols.gap.messages.MessageFactory;
import cmg.services.Services;
import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.gcap.Gcap;
import cmg.util.timeouthandler.ExpireAction;
import cmg.util.timeouthandler.TimeStamp;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;
import java.rmi.server.UID;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GAP specific extension to GCAP Client.
 * 
 */
public class GAPClientImpl implements GAPClient {
    /**
     * GcapClient ID prefix.
     */
    private static final String CLIENT_ID_PREFIX = "GCAPClient_";
    /**
     * Session identity prefix.
     */
    private static final String SESSION_PREFIX = "EMM_Online:GCAP:";

    /**
     * Increment parameter for the CyclicNumberGenerator used to generate the
     * message numbers.
     */
    private static final long INCR_NUMBER = 2;

    /**
     * This is null until connect(), and each connect() replaces it.
     */
    private SocketChannel socket;

    /**
     * Pending outstanding requests. Maps correlation Id and requests.
     */
    private final Map<String, GapMessage> pendingRequests;

    /**
     * Pending outstanding requests timestamps. Maps correlation Id and
     * timestamp.
     */
    final Map<String, TimeStamp> pendingRequestTimestamps;

    /**
     * Received responses.
     */
    final List<GapMessage> recievedResponses;

    /**
     * Internal state for the Client
     */
    private ReadState readState;

    /**
     * The remote hostname.
     */
    private final String theHostname;

    /**
     * The remote port.
     */
    private final int thePort;

    /**
     * Session identifier for this connection.
     */
    private String sessionId;

    /**
     * This objects identifier.
     */
    private String clientId;

    /**
     * Generates message numbers.
     */
    private final NumberGenerator numGenerator;

    /**
     * Watches the pendingRequestTimestamps.
     */
    private TimeWatcher timeoutWatcher;

    /**
     * Factory for creating the corresponding TimeStamps.
     */
    private TimeStampFactory timeStampFactory;

    /**
     * Action to invoke when a message timeout has expired.
     */
    private final ExpireAction<Object> messageTimeoutAction;

    /**
     * Global variable for counting created clients, used to create unique
     * identifiers.
     */
    private static volatile int globalClientNr = 0;

    /**
     * The lock used to synchronize access the pending requests and timestamps.
     */
    final Object pendingLock;

    Logger myLogger;

    /**
     * If present, this will be the immediate cause for the activation of the
     * md-item that is responsible for using this component.
     */
    private String triggerIdentifier;

    public GAPClientImpl(final String hostname, final int port, Logger logger) {
        this.myLogger = logger;
        this.pendingLock = new Object();
        this.theHostname = hostname;
        this.thePort = port;
        this.readState = new ReadState();
        // With increment 2, message numbers run 2, 4, 6, and so on. They restart on every
        // connect().
        this.numGenerator = new CyclicNumberGenerator(INCR_NUMBER);
        this.pendingRequests = new Hashtable<String, GapMessage>();
        this.pendingRequestTimestamps = new Hashtable<String, TimeStamp>();
        this.recievedResponses = new Vector<GapMessage>();
        this.messageTimeoutAction = new MessageTimeoutAction();

        /* Create default client ID */
        synchronized (GAPClientImpl.class) {
            this.clientId = CLIENT_ID_PREFIX + globalClientNr++;
        }
    }

    public void setTimeStampFactory(final TimeStampFactory instance) {
        this.timeStampFactory = instance;
    }

    public void setMessageWatcher(final TimeWatcher watcher) {
        this.timeoutWatcher = watcher;
    }

    public ReadState getReadState() {
        return this.readState;
    }

    /**
     * Moves all received response messages into the given destination.
     */
    public Collection<GapMessage> getResponseMessages(
            Collection<GapMessage> destination) {
        // Vector.remove(0) throws ArrayIndexOutOfBoundsException if another thread empties the
        // list between the size check and the removal. That case ends the loop.
        try {
            while (0 != this.recievedResponses.size()) {
                destination.add(this.recievedResponses.remove(0));
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            myLogger.severe("Could not get all responses.");
        }
        return destination;
    }

    public boolean sendMessage(GapMessage gapMessage) throws IOException {
        // ConnectMessage keeps its own number. The exact class is compared, so a subclass of
        // ConnectMessage would be numbered.
        if (gapMessage.getClass() != ConnectMessage.class) {
            gapMessage.setNumber(this.numGenerator.getNextNumber());
        }

        /* Set correlation id and turn message into a byte buffer */
        setCorrelationId(gapMessage);
        String messageString = gapMessage.buildMessage().toString();
        // The text is encoded with the platform default charset.
        ByteBuffer bytebuf = ByteBuffer.wrap(messageString.getBytes());

        /* Save timestamp for message and pending request */
        final String correlationId = gapMessage.getCorrelationId();

        TimeStamp timeStamp;
        synchronized (this.pendingLock) {
            /*
             * Correlation id and request are stored before the message is put
             * on the channel. This is necessary to not lose the response to the
             * request. If the response message is received before the hash
             * table is modified, doing so after the send would lead to missed
             * responses.
             */
            this.pendingRequests.put(correlationId, gapMessage);
            /* Correlation id and timestamp are stored before sending. */
            timeStamp = this.timeStampFactory
                    .createTimeStamp(this.messageTimeoutAction);
            // The timestamp is given to the watcher only after a complete write. A failed send
            // therefore leaves nothing behind to expire.
            this.pendingRequestTimestamps.put(correlationId, timeStamp);
        }

        try {
            // The channel is non-blocking, so write may send only part of the buffer. Writing is
            // repeated until the whole buffer has been sent.
            int nBytes = 0;
            while (bytebuf.hasRemaining()) {
                nBytes += this.socket.write(bytebuf);
            }
            if (nBytes == bytebuf.limit()) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer(this.getName()
                            + " Session: " + this.sessionId
                            + ". Message sent to: " + getHostname() + ':'
                            + getPort() + "\n Content:\n" + messageString);
                this.timeoutWatcher.add(timeStamp, correlationId);
                return true;
            }
            /*
             * If the whole message was not sent, the message not be seen as
             * pending.
             */
            synchronized (this.pendingLock) {
                this.pendingRequests.remove(correlationId);
                this.pendingRequestTimestamps.remove(correlationId);
            }
            return false;
        } catch (IOException e) {
            /*
             * If the whole message was not sent, the message not be seen as
             * pending.
             */
            synchronized (this.pendingLock) {
                this.pendingRequests.remove(correlationId);
                this.pendingRequestTimestamps.remove(correlationId);
            }
            // The exception is rethrown so that ClientPool can reconnect and retry.
            throw e;
        }
    }

    /**
     * Connect to remote host and watch for socket read readiness.
     */
    public void connect() throws IOException {
        // The connect blocks, and the channel is switched to non-blocking afterwards, which
        // registering it with a selector requires. The previous channel is closed here.
        if (this.socket != null) {
            disconnect();
        }
        this.socket = SocketChannel.open();
        InetSocketAddress isa = new InetSocketAddress(this.theHostname,
                this.thePort);
        boolean connected = false;
        try {
            this.socket.connect(isa);
            this.socket.configureBlocking(false);
            connected = true;
        } finally {
            if (!connected) {
                disconnect();
            }
        }
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer(this.getName()
                    + " Connected to " + theHostname + ':' + this.thePort);
        // A successful connect clears both the connection-lost and the establishment-error alarms.
        Services.notify(this.getName(), NotificationId
                .getNotificationId("GCAP_CONN_LOST_ERROR_CEASE"),
                "Communication restored to :" + theHostname, triggerIdentifier);
        Services.notify(this.getName(), NotificationId
                .getNotificationId("GCAP_CONN_ESTAB_ERROR_CEASE"),
                "Communication restored to :" + theHostname, triggerIdentifier);
        // A new session id and restarted numbering mean that correlation ids from the old session
        // cannot match new requests.
        this.numGenerator.reset();
        this.readState = new ReadState();
        this.sessionId = createSessionId();
    } // connect

    /**
     * Disconnect from remote host.
     * 
     * Does not update the Receiver.
     */
    public void disconnect() {
        // This must be called only after connect(), because socket is null before that.
        boolean wasConnect = this.socket.isConnected();
        try {
            this.socket.close();
        } catch (IOException e) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer(this.getName() + " Disconnected from "
                        + this.theHostname + ':' + this.thePort);
        } finally {
            if (wasConnect && myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(this.getName() + " Disconnected from "
                        + this.theHostname + ':' + this.thePort);
            }
        }
    }

    /**
     * Every pending request except Connect gets an error response with its correlation id, so the
     * caller still receives one reply per request.
     */
    public void channelReadingError(IOException e) {
        disconnect();
        Services.notify(this.getName(), NotificationId
                .getNotificationId("GCAP_CONN_LOST_ERROR"), this.theHostname,
                triggerIdentifier);
        MapEvent errorEvent = MapEventFactory.createDummyMapEvent();
        errorEvent.addParameter("ErrorCode", Gcap.INTERNAL_ERROR);
        errorEvent.addParameter("ErrorSubCode", Integer.valueOf(0));
        errorEvent.addParameter("ErrorText", "Connection lost.");

        List<TimeStamp> ownTimeStamps;
        synchronized (this.pendingLock) {
            Iterator<GapMessage> requestIterator = this.pendingRequests
                    .values().iterator();
            while (requestIterator.hasNext()) {
                GapMessage request = requestIterator.next();
                try {
                    GapMessage notRecievedReponseMessage = MessageFactory
                            .createErrorMessage(errorEvent, 0);
                    /* The answer to the connectResponse message should not be reached to the application */ 
                    if (!request.getOperationName().equals("Connect")) {     
                        notRecievedReponseMessage.setCorrelationId(request.getCorrelationId());

                        /*
                         * Save the fail message as a response for a request.
                         */
                     
                            this.recievedResponses.add(notRecievedReponseMessage);
                        
                    }
                } catch (IllegalArgumentException e1) {
                    myLogger.severe(e1.getMessage());
                    /*
                     * The message could not be build, this should never happen
                     * but if it happens just drop this message and put the
                     * other messages in the recievedResponses
                     */
                }
            }
            // The maps are cleared under the same lock that sendMessage and handleResponse use.
            ownTimeStamps = new Vector<TimeStamp>(this.pendingRequestTimestamps.values());
            this.pendingRequests.clear();
            this.pendingRequestTimestamps.clear();
        }
        // ClientPool gives the same watcher instance to every client in the pool.
        for (TimeStamp ownTimeStamp : ownTimeStamps) {
            this.timeoutWatcher.remove(ownTimeStamp);
        }
    }

    /**
     * Returns this GapClient's channel.
     * 
     */
    public Channel channel() {
        return this.socket;
    }

    /**
     * Handles the in-coming response messages from a PMS.
     */
    public void handleResponse(final CharBuffer messageContent) {
        GapMessage responseMessage = MessageFactory
                .createGapMessage(messageContent);
        // Content that cannot be parsed is dropped.
        if (null == responseMessage)
            return;

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(this.getName() + " Session: " + this.sessionId
                    + getReceiverInfo() + formatMessageContent(responseMessage));
        }

        if (responseMessage.getType().equals("RSP")
                || responseMessage.getType().equals("ERR")) {
            // The correlation id is rebuilt from the current session and the response number. Only
            // requests of the current session can match.
            this.setCorrelationId(responseMessage);
            Object pendingRequest;
            TimeStamp timeStamp;
            synchronized (this.pendingLock) {
                // A response and a timeout race to remove the request. Whichever removes it first
                // handles it, and the other finds null.
                pendingRequest = this.pendingRequests.remove(responseMessage
                        .getCorrelationId());
                timeStamp = this.pendingRequestTimestamps
                        .remove(responseMessage.getCorrelationId());
            }
            if (timeStamp != null) {
                this.timeoutWatcher.remove(timeStamp);
            } else {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("Timestamp does not exists "
                            + "for the correlationId= "
                            + responseMessage.getCorrelationId());
            }
            // This also happens when a timeout has already produced an error response. The late
            // reply is then logged and dropped.
            if (pendingRequest == null) {
                /*
                 * Received either a late response or a message with an
                 * unexpected correlationId.
                 */
                myLogger.severe(this.getName() + " Session: " + this.sessionId
                        + ". Unexpected response: "
                        + responseMessage.getOperationName() + " number="
                        + responseMessage.getNumber() + getReceiverInfo());

                return;
            }
            
            
        /* The connectionResponse and errors to this message should not be reached to the application */ 
        if (!responseMessage.getOperationName().equals("ConnectResponse")) {      

                /*
                 * Save the message as a response for a request.
                 */
             
                    this.recievedResponses.add(responseMessage);

                
            } else {
                // ConnectResponse is consumed here and never queued for the application.
                if (myLogger.isLoggable(Level.FINER))
                    myLogger
                            .finer(this.getName() + " Session: "
                                    + this.sessionId + ". Message "
                                    + responseMessage.getOperationName()
                                    + " received." + getReceiverInfo());
            }

        } else if (responseMessage.getType().equals("REJ")) {
            // A rejected request stays pending until its timeout produces the error response.
            myLogger.severe(this.getName() + " Session: " + this.sessionId
                    + ". Message rejected: " + responseMessage.getOperationName()
                    + getReceiverInfo());
        } else if (responseMessage.getType().equals("REQ")) {
            myLogger.severe(this.getName() + " Session: " + this.sessionId
                    + ". Message not supported: "
                    + responseMessage.getOperationName() + " with message type "
                    + "REQ" + getReceiverInfo());
        }
    } // handleResponse

    private String getReceiverInfo() {
        return " Message received from " + getHostname() + ':' + getPort();
    }

    /**
     * Makes a message string.
     * 
     */
    private static String formatMessageContent(final GapMessage message) {
        return '\n' + " Content:\n" + message.buildMessage();
    } // formatMessageContent

    /**
     * Returns this GcapClient's hostname.
     * 
     */
    public String getHostname() {
        return theHostname;
    }

    /**
     * Returns this GcapClient's port.
     * 
     */
    public int getPort() {
        return thePort;
    } // getPort

    private static String createSessionId() {
        return SESSION_PREFIX + (new UID()).toString();
    } // createSessionId

    /**
     * Calculates the correlationId for a message. The correlationId is obtained
     * by concatinating the sessionId and the message number separated by a ':'
     * i.e. '<sessionId>:<message number>'.
     * 
     */
    protected void setCorrelationId(final GapMessage message) {
        // For example, session "EMM_Online:GCAP:<uid>" with number 4 gives
        // "EMM_Online:GCAP:<uid>:4".
        message.setCorrelationId(this.sessionId + ':' + message.getNumber());
    }

    public int getPendingRequests() {
        return pendingRequests.size();
    }

    public void setName(final String name) {
        this.clientId = name;
    } // setName

    public String getName() {
        return this.clientId;
    } // getName

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Run by the watcher when a timestamp added in sendMessage expires. The correlationId argument
     * is the key that was passed to the watcher.
     */
    class MessageTimeoutAction implements ExpireAction<Object> {
        /**
         * Called when a pending request has timed out. The request is removed
         * from the pendingRequest and its timestamp is removed from the
         * pending request timestamps.
         */
        public void onExpire(final TimeStamp timeStamp,
                final Object correlationId) {
            GapMessage request;
            synchronized (GAPClientImpl.this.pendingLock) {
                request = GAPClientImpl.this.pendingRequests
                        .remove(correlationId);
                if (request != null) {
                    // The request's correlation id equals the key used for the removal above.
                    GAPClientImpl.this.pendingRequestTimestamps
                            .remove(request.getCorrelationId());
                }
            }

            if (request != null) {
                String errorCodeDescription = "Message "
                        + request.getOperationName() + " number="
                        + request.getNumber() + " corrId="
                        + request.getCorrelationId() + " timed out.";
                GAPClientImpl.this.myLogger.severe(errorCodeDescription);

                MapEvent errorEvent = MapEventFactory.createDummyMapEvent();
                errorEvent.addParameter("ErrorCode", Gcap.INTERNAL_ERROR);
                errorEvent.addParameter("ErrorSubCode", Integer.valueOf(0));
                errorEvent.addParameter("ErrorText",
                        errorCodeDescription);
                /*
                 * Save the fail message as a response for a request.
                 */
                try {
                GapMessage notRecievedReponseMessage;
     
                    // A timed-out Connect produces no response for the application.
                    if (!request.getOperationName().equals("Connect")) { 
                    notRecievedReponseMessage = MessageFactory.createErrorMessage(errorEvent, 0);
                    /* The answer to the connectResponse message should not be reached to the application */ 
                    notRecievedReponseMessage
                            .setCorrelationId(request.getCorrelationId());
                    GAPClientImpl.this.recievedResponses.add(notRecievedReponseMessage);
                  
                } }
                catch (IllegalArgumentException e) {
                    GAPClientImpl.this.myLogger
                            .severe("Could not build the message. "
                                    + e.getMessage());
                    /*
                     * The message could not be build, this should never happen
                     * but if it happens just drop this message and put the
                     * other messages in the recievedResponses
                     */
                }
            } else {
                if (GAPClientImpl.this.myLogger.isLoggable(Level.FINER))
                    GAPClientImpl.this.myLogger.finer("Message with "
                            + "correlationId=" + correlationId
                            + " timed out but there were no pending request "
                            + "in the pending queue.");
            }
        }
    }

    public void setTriggerIdentifier(String triggerId) {
        triggerIdentifier = triggerId;
    }
}
