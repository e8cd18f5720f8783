package cmg.stdapp.airnable;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.airnable.protocol.Connection;
import cmg.stdapp.airnable.protocol.DynamicCache;
import cmg.stdapp.airnable.protocol.InvokeMessage;
import cmg.stdapp.airnable.protocol.Message;
import cmg.stdapp.airnable.protocol.MessageDispatcher;
import cmg.stdapp.airnable.protocol.ResultMessage;
import cmg.stdapp.airnable.protocol.ResultMessageMap;
import cmg.stdapp.airnable.protocol.Server;
import cmg.stdapp.airnable.protocol.Timer;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.airnable.profiles.AirNAble_PrePaid_FEProfile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AirNAble Pre-Paid F-E Blade Service implements the frontend server of the
 * Air'Nable Pre-Paid Protocol. The frontend receives AirNAble requests from
 * Air'N'Able Pre-Paid Services and returns a result.
 */
public class AirNAble_PrePaid_FE extends AbstractInitialActivity implements MapInput, MapOutput, MessageDispatcher {

    /**
     * Marks a sub id that was never given; handleMessage leaves it out of the event map.
     */
    private static final byte REQUESTSUBID_NOTSET = -1;
    public static final String REQUESTID = "RequestId";
    public static final String REQUESTSUBID = "RequestSubId";
    /**
     * Logger object
     */
    private Logger myLogger;
    private Server m_server;
    Timer m_timer;
    public static final String REQUESTCONTROL = "RequestControl";
    private static final int RESULTCODE_OK = 0;
    /**
     * The negative codes are internal cache markers: -2 means a retransmission must be processed
     * again, -1 means no result is known yet.
     */
    private static final int RESULTCODE_RESEND = -2;
    private static final int RESULTCODE_NORESULT = -1;
    /**
     * Sent instead of the real ResultCode when resultUpdate returns false.
     */
    private static final String FAULTYRESULTCODE = "9";
    private DynamicCache m_dynamicCache;
    /**
     * The connection id travels inside the event map so localProcess can find the connection to
     * answer on.
     */
    public static final String CONNECTIONID = "AirNAble-ConnectionId";
    /**
     * Static, so request ids are unique across all instances of this class in the JVM.
     */
    private static Object c_requestIdLock = new Object();
    /**
     * Seed: the low 12 bits of the current second go into bits 20..31 and 20 random bits fill the
     * rest. For example, second & 0xFFF = 0x123 gives 0x12300000 | random. The top bit may be set,
     * so the int can be negative.
     */
    private static int c_requestId = (int) ((System.currentTimeMillis() / 1000 & 0xFFF) << 20 | Random20Bits.next20());
    /**
     * Carries the invoke message inside the event map until Dispatcher builds the request.
     */
    private static final String INVOKEMESSAGE = "AirNAble-InvokeMessage";
    /**
     * holds the local IPAddress on which the frontend server needs to be
     * bound, if it is set in the profile.
     */
    private InetAddress localIPAddress = null;
    /**
     * Set containing the list of hosts. A client can connect only from the
     * hosts that are present in this set.
     */
    private Set<InetAddress> hostSet = null;
    /**
     * The port on which the frontend server needs to be bound listen for
     * incoming AirnABLE requests. Default value is 3107.
     */
    private int port = 3107;
    /**
     * Once all transactions in relation to a request are finished, the entry
     * for the request is kept in the Dynamic Cache longer as defined by this
     * parameter.The value is specified in seconds.
     */
    float retransmissionPeriod = 20.0f;
    /**
     * This parameter indicates whether detection of retransmissions and storage
     * the latest result for each Invoke is activated or deactivated. Default
     * value is 'No'.
     */
    boolean retransmissionDetection = false;
    /**
     * This parameter specifies the maximum request rate handled.
     */
    private float maxReqRate = 1.0f;
    /**
     * When this parameter is 'false', no limit on request rate will be set.
     */
    boolean shouldLimitRequestRate = false;
    /**
     * Handling queue for processing messages in a limited rate
     */
    private LinkedBlockingQueue<MapEvent> messageQueue;
    private QueueHandler queueHandler = null;

    /**
     * Sends the finished event back over the connection it arrived on. A null event returns
     * SUCCESS without sending anything. A missing map, a closed connection or any exception
     * returns CRITICAL.
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        int resultCode = RESULTCODE_OK;
        try {
            MapEvent event = transaction.getEvent();
            Map<String, Object> parameterMap = null;
            Object connectionId = null;
            Connection connection = null;
            if (event != null) {
                parameterMap = event.getParameterContainer();
                if (parameterMap == null) {
                    myLogger.warning("The parameterMap is null " + event);
                    resultCode = RESULTCODE_NORESULT;
                    return ProcessingResults.CRITICAL;
                }
                if (m_dynamicCache != null) {
                    // The cache is updated before the connection lookup, so the result is stored
                    // even when the client has gone.
                    if (!this.resultUpdate(parameterMap)) {
                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("Drop message: " + event.getParameter("OperationReference"));
                        }
                        resultCode = RESULTCODE_NORESULT;
                    }
                }
                connectionId = parameterMap.get(CONNECTIONID);
                connection = m_server.getConnection(connectionId);
                if (connection == null) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Connection closed (not found) - response cannot be delivered: " + event);
                    }
                    return ProcessingResults.CRITICAL;
                }
                if (resultCode == RESULTCODE_NORESULT) {
                    // The map still holds the real result here; only the code sent to the client
                    // is replaced.
                    parameterMap.put("ResultCode", FAULTYRESULTCODE);
                }
                ResultMessageMap resultMessageMap = new ResultMessageMap(parameterMap);

                connection.send(resultMessageMap);
            }
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, this.getName() + " Execute failed: " + e.toString(), e);
            return ProcessingResults.CRITICAL;
        }
        return ProcessingResults.SUCCESS;
    }

    @Override
    protected void localCleanup() {
        try {
            // The cache is stopped before the timer it was built on is cancelled.
            if (m_server != null) {
                m_server.close();
            }
            if (m_dynamicCache != null) {
                m_dynamicCache.stop();
                m_dynamicCache = null;
            }
            if (m_timer != null) {
                m_timer.cancel();
                m_timer = null;
            }
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(this.getName() + " is stopped.");
            }
        } catch (Exception e) {
            myLogger.log(Level.WARNING, this.getName() + " Cleanup failed: " + e.toString(), e);
        }
    }

    /**
     * Reads the profile, sets up the request rate queue, the host list, the
     * timer and the dynamic cache, and creates the server.
     *
     * @throws ActivitySetupException
     *             If the dynamic cache can't be created.
     */
    @Override
    protected void localInitialize() throws ActivitySetupException {
        myLogger = getLogger();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Initializing the Air'n'Able Activity.");
        }
        AirNAble_PrePaid_FEProfile airnableProfile = getSystem().getProfile(AirNAble_PrePaid_FEProfile.class);
        String localIPAddressString = airnableProfile.localAddress.getValueAsString();
        port = airnableProfile.port.getIntValue();

        shouldLimitRequestRate = airnableProfile.setRequestRate.getBooleanValue();
        maxReqRate = airnableProfile.maxRequestRate.getFloatValue();
        if (shouldLimitRequestRate) {
            // The rate is truncated to whole transactions per second, so 2.7 becomes 2. A rate
            // below 1 becomes 0, and QueueHandler then takes its interval from the unrounded rate.
            // The constructor also creates messageQueue.
            queueHandler = new QueueHandler(airnableProfile.maxPeakBuffer.getIntValue(), (long) maxReqRate);
            new Thread(queueHandler).start();
        } else {
            // Without rate limiting there is no queue, and handleMessage dispatches on the calling
            // thread.
            messageQueue = null;
        }

        boolean allowAnyHost = airnableProfile.allowAnyHost.getBooleanValue();
        retransmissionPeriod = airnableProfile.retransmissionPeriod.getFloatValue();
        retransmissionDetection = airnableProfile.retransmissionDetection.getBooleanValue();

        // With allowAnyHost, hostSet stays null when it is handed to Server. Only the first column
        // of each row is read, and names that cannot be resolved are logged and skipped.
        if (!allowAnyHost) {
            hostSet = new HashSet<InetAddress>();
            Object[][] hostList = airnableProfile.hostList.getMatrixValue();
            if (hostList != null) {
                for (int i = 0; i < hostList.length; i++) {
                    try {
                        hostSet.add(InetAddress.getByName((String) hostList[i][0]));
                    } catch (UnknownHostException e) {
                        myLogger.log(Level.SEVERE, "The string for IP address is not valid [" + hostList[i][0] + "].\n"
                                + e.getMessage(), e);
                    }
                }
            }
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("hosts List is --" + hostSet);
        }
        if (localIPAddressString == null) {
            localIPAddress = null;
        } else {
            try {
                // On failure localIPAddress keeps its previous value.
                localIPAddress = InetAddress.getByName(localIPAddressString);
            } catch (UnknownHostException e) {
                myLogger.log(Level.WARNING, "Could not find the IP Address[" + localIPAddressString + "]. \n"
                        + e.getMessage(), e);
            }
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("IP Address got from profile is - " + localIPAddress);
        }
        // The timer is always created, because the dynamic cache runs on it.
        m_timer = new Timer(this.getName() + "/Timer");
        if (retransmissionDetection) {
            // Seconds to milliseconds, so 20.0 gives 20000 and fractions of a millisecond are
            // dropped.
            long detectionPeriod = (long) (retransmissionPeriod * 1000);
            String var = System.getProperty("cmg.path.var");
            // Each activity name gets its own cache directory.
            String cacheDirPath = var + "/" + "airnable" + "/" + this.getName();
            File dir = new File(cacheDirPath);
            try {
                this.m_dynamicCache = new DynamicCache(this.m_timer, dir, null, detectionPeriod, 100);
            } catch (Exception e) {
                myLogger.log(Level.SEVERE, "There is some problem in server starting. Dynamic cache can't be created.",
                        e);
                throw new ActivitySetupException("Dynamic cache can't be created due to the reason:-" + e);
            }
        }

        // Failures here are only logged and leave m_server null. activate() tries again and throws
        // if it fails.
        try {
            m_server = new Server(this.getName(), port, localIPAddress, this, hostSet, myLogger);
        } catch (IOException e) {
            myLogger.log(Level.SEVERE, "There is some problem in server starting.", e);
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Server can't be started", e);
        }
    }

    @Override
    public void transactionFailed(Transaction trans) {
    }

    @Override
    public void transactionFinished(Transaction trans) {
    }

    @Override
    public void transactionTimeout(Transaction trans) {
    }

    /**
     * Creates the server, the timer and, if retransmission detection is on,
     * the dynamic cache when they are not present.
     *
     * @throws ActivitySetupException
     *             If any of them can't be created.
     */
    public void activate() throws ActivitySetupException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Activating the Airnable activity ");
        }
        try {
            if (m_server == null) {
                m_server = new Server(this.getName(), port, localIPAddress, this, hostSet, myLogger);
            }
            if (m_timer == null) {
                m_timer = new Timer(this.getName() + "/Timer");
            }
            if (shouldLimitRequestRate && queueHandler == null) {
                queueHandler = new QueueHandler(getSystem().getProfile(AirNAble_PrePaid_FEProfile.class).maxPeakBuffer
                        .getIntValue(), (long) maxReqRate);
                new Thread(queueHandler).start();
            }
            if (m_dynamicCache == null) {
                if (retransmissionDetection) {
                    long detectionPeriod = (long) (retransmissionPeriod * 1000);
                    String var = System.getProperty("cmg.path.var");
                    String cacheDirPath = var + "/" + "airnable" + "/" + this.getName();
                    File dir = new File(cacheDirPath);
                    m_dynamicCache = new DynamicCache(this.m_timer, dir, null, detectionPeriod, 100);
                }
            }
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Exception when trying to create a server", e);
            throw new ActivitySetupException("Exception when trying to create a server--" + e.getMessage());
        }
    }

    /**
     * The deactivate method closes the server and stops the queue handler, the
     * dynamic cache and the timer.
     */
    public void deactivate() {
        if (myLogger != null && myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Deactivating the Airnable Activity");
        }

        if (m_server != null) {
            m_server.close();
            m_server = null;
        }
        if (queueHandler != null) {
            // Only clears the flag. The thread exits after its current dispatch, or within the 5 s
            // poll timeout when idle.
            queueHandler.stop();
            queueHandler = null;
        }
        if (m_dynamicCache != null) {
            m_dynamicCache.stop();
            m_dynamicCache = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Stores the final result for the InvokeKey so retransmissions can be answered from the cache.
     * A missing or unparseable InvokeKey, RequestId or ResultCode skips the update and returns
     * true. Returns false only when RequestControl resolves to 3.
     */
    protected boolean resultUpdate(Map<String, Object> parameterMap) {
        byte requestSubId = REQUESTSUBID_NOTSET;
        int requestControl = 0;
        Object invokeKeyValue = parameterMap.get("InvokeKey");
        String invokeKey = invokeKeyValue == null ? null : invokeKeyValue.toString();
        if (invokeKey == null) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("InvokeKey not set. Skipping cache update.");
            }
            return true;
        }

        Object value = parameterMap.get(REQUESTID);
        int requestId;
        if (value == null) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(REQUESTID + " not set. Skipping cache update.");
            }
            return true;
        } else if (value instanceof Number) {
            requestId = ((Number) value).intValue();
        } else {
            try {
                // The id is parsed as a long so unsigned values from handleMessage fit, then
                // narrowed back to the stored int. For example, "4294967295" gives -1.
                requestId = (int) Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                myLogger.log(Level.WARNING, String.format(
                        "%s is not a proper number \"%s\". Skipping cache update.", REQUESTID, value.toString()), e);
                return true;
            }
        }
        value = parameterMap.get(REQUESTSUBID);
        int resultCode;
        if (value == null) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(REQUESTSUBID + " not set.");
            }
        } else if (value instanceof Number) {
            // byteValue keeps the low 8 bits, undoing the 0..255 short written by handleMessage.
            // For example, 200 gives -56.
            requestSubId = ((Number) value).byteValue();
        } else {
            try {
                requestSubId = Byte.parseByte(value.toString());
            } catch (NumberFormatException nfe) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(REQUESTSUBID + " is not a proper byte value \"" + value.toString()
                            + "\" - ignored.");
                }
            }
        }
        value = parameterMap.get("ResultCode");
        if (value == null) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("ResultCode not set. Skipping cache update.");
            }
            return true;
        } else if (value instanceof Number) {
            resultCode = ((Number) value).intValue();
        } else {
            try {
                resultCode = Integer.parseInt(value.toString());
            } catch (NumberFormatException nfe) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("ResultCode is not a proper number \"" + value.toString()
                            + "\". Skipping cache update.");
                }
                return true;
            }
        }
        // RequestControl is taken out of the map, so it does not reach the ResultMessageMap built
        // in localProcess.
        value = parameterMap.remove(REQUESTCONTROL);
        if (value != null) {
            if (value instanceof Number) {
                requestControl = ((Number) value).intValue();
            } else {
                try {
                    requestControl = Integer.parseInt(value.toString());
                } catch (NumberFormatException nfe) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(REQUESTCONTROL + " is not a proper number \"" + value.toString()
                                + "\" - ignored. Will use default behavior.");
                    }
                }
            }
            // Only logged; the range check below replaces the value.
            if (requestControl > 3) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(REQUESTCONTROL + ": " + value.toString()
                            + " > 3. Values > 3 not supported. Will use default behavior");
                }
            }

        }
        // A missing, unparseable or out-of-range control is derived from the result: 0..7 gives 1
        // (store the result), anything else gives 2 (reprocess). For example, ResultCode 12 stores
        // -2.
        if (requestControl < 1 || requestControl > 3) {
            if (0 <= resultCode && resultCode < 8) {
                requestControl = 1;
            } else {
                requestControl = 2;
            }
        }
        if (requestControl == 2) {
            resultCode = RESULTCODE_RESEND;
        }
        if (requestControl == 3) {
            resultCode = RESULTCODE_NORESULT;
        }
        try {
            m_dynamicCache.put(invokeKey, new DynamicCache.Value(resultCode, requestId, requestSubId));
            // Reached only after a successful put; control 3 makes localProcess send the faulty
            // code.
            return requestControl == 3 ? false : true;
        } catch (IOException e) {
            myLogger.log(Level.SEVERE, "Failed to update cache: " + e.getMessage() + " - Skipping cache update.", e);
            return true;
        } catch (Exception e) {
            myLogger.log(Level.SEVERE,
                    "Failed to update cache due to: " + e.getMessage() + " - Skipping cache update.", e);
            return true;
        }
    }

    /**
     * Called when a client request arrives. Creates a map event from the
     * invoke message and dispatches it, either directly or through the rate
     * limiting queue.
     */
    @Override
    public void handleMessage(Connection connection, Message message) {
        if (myLogger != null && myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("handle message called, with values message=" + message + " and connection =" + connection);
        }
        boolean breakDuplicateDetection = false;
        byte requestSubId = REQUESTSUBID_NOTSET;
        long requestId;
        synchronized (c_requestIdLock) {
            // Masked to unsigned 32 bits, so -1 becomes 4294967295. The int counter wraps freely.
            requestId = c_requestId++ & 0xFFFFFFFFL;
        }
        // double check that it is really an InvokeMessage
        if (!(message instanceof InvokeMessage)) {
            if (myLogger != null) {
                myLogger.warning("Expected Air'n'Able Invoke Message, but got Message with type ("
                        + message.getMessageType() + ")\n" + message.toString());
            }
            ResultMessage error = new ResultMessage(message, 7);
            connection.send(error);

            return;
        }
        InvokeMessage invokeMessage = (InvokeMessage) message;
        int pptapVersion = invokeMessage.getPPTAPVersion();
        if (pptapVersion != 1) {
            myLogger.warning("Expected Air'n'Able Invoke Message version 1, but got Invoke Message version ("
                    + pptapVersion + ")");
            ResultMessage error = new ResultMessage(message, 6);
            connection.send(error);
            return;
        }
        if (m_dynamicCache != null) {
            String invokeKey = invokeMessage.getInvokeKey();
            if (invokeKey != null) {
                // Only attempt type 1 is checked against the cache; every other Invoke is stored
                // as new.
                if (invokeMessage.getAttemptType() == 1) {
                    DynamicCache.Value value = m_dynamicCache.get(invokeKey);

                    // Cache states: absent or -2 means new, so a fresh marker is stored. -1 means
                    // still in progress, so the original ids are reused and the marker is kept.
                    // Any other code is answered at once without dispatch.
                    if (value != null && value.getResultCode() != RESULTCODE_RESEND) {
                        int resultCode = value.getResultCode();
                        if (resultCode != RESULTCODE_NORESULT) {
                            if (myLogger.isLoggable(Level.FINER)) {
                                myLogger.finer("Duplicate Detected - re-sending result: " + invokeKey);
                            }
                            ResultMessage result = new ResultMessage(invokeMessage, resultCode);
                            connection.send(result);
                            return;
                        }
                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("Duplicate Detected, but no result yet: " + invokeKey);
                        }
                        // The retransmission carries the original RequestId and sub id.
                        requestId = value.getRequestId() & 0xFFFFFFFFL;
                        requestSubId = value.getRequestSubId();
                        breakDuplicateDetection = true;
                    }
                }
                // The -1 marker lets later retransmissions see the request as in progress. A
                // failed put is logged, and the request is dispatched anyway.
                if (!breakDuplicateDetection) {
                    try {
                        m_dynamicCache.put(invokeKey, new DynamicCache.Value(RESULTCODE_NORESULT, (int) requestId,
                                REQUESTSUBID_NOTSET));
                    } catch (IOException e) {
                        myLogger.log(Level.SEVERE, "Failed to insert into cache: " + e.getMessage()
                                + " - Skipping cache update.", e);
                    } catch (Exception e) {
                        myLogger.log(Level.SEVERE, "Failed to insert into dynamic cache:-" + e.getMessage()
                                + "- skipping cache update.", e);
                    }
                }
            }
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Creating map-event");
        }
        Map<String, Object> parameterMap = invokeMessage.getAsMap();
        Object connectionId = connection.getId();
        parameterMap.put(CONNECTIONID, connectionId);
        parameterMap.put(INVOKEMESSAGE, invokeMessage);
        parameterMap.put(REQUESTID, Long.valueOf(requestId));
        if (requestSubId != REQUESTSUBID_NOTSET) {
            // Stored as 0..255, so a byte of -56 becomes 200.
            parameterMap.put(REQUESTSUBID, Short.valueOf((short) (requestSubId & 0xFF)));
        }
        MapEvent mapEvent = getEventFactory().createEvent();
        mapEvent.setParameterContainer(parameterMap);
        if (shouldLimitRequestRate) {
            // offer never blocks. Once maxPeakBuffer events are waiting, new ones are rejected at
            // once.
            if (!messageQueue.offer(mapEvent)) {
                myLogger.warning("Peak buffer Full: Reject message: " + message.getOperationReference());
                ResultMessage error = new ResultMessage(message, 8);
                connection.send(error);
                return;
            }
        } else {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.dispatch(mapEvent);
        }
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(Airnable_Prepaid_FE_Request.REQ_SIGNATURE_INVOKE);
    }

    /**
     * Passed as the initiator of each request. A CongestionException or any other failure is
     * logged and the event is dropped without answering the client.
     */
    private class Dispatcher implements ServiceInitiator {

        public void dispatch(MapEvent mapEvent) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Starting the dispatcher thread");
            }
            try {

                if (mapEvent == null) {
                    return;
                }
                try {
                    // Built from the invoke message carried in mapEvent, which is taken out of the map.
                    Airnable_Prepaid_FE_Request req = new Airnable_Prepaid_FE_Request(this, getShortName(),
                            (InvokeMessage) mapEvent.getParameterContainer().remove(INVOKEMESSAGE));
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Creating the request for Airnable activity");
                    }
                    MasterTransaction master = createTransaction(req);
                    master.begin(mapEvent);
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Master Transaction has begun.");
                    }
                } catch (CongestionException ioe) {
                    myLogger.log(Level.SEVERE,
                            "Failed to commit MapEvent: " + ioe.getMessage() + ": " + mapEvent, ioe);
                    return;
                }
            } catch (Exception e) {
                myLogger.log(Level.SEVERE, "Handle message can't be executed properly", e);
            }
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("handle message executed properly.");
            }
        }

        @Override
        public String getIdentifier() {
            return "AirNAble Pre-Paid F-E";
        }
    }

    /**
     * Queue that controls the message dispatching to match the desired traffic
     * rate. The maxReqRate is used to control the queue dispatching. (tps =
     * transactions per second).
     *
     * This queue is configured to accept the number of messages set in
     * maxPeakBuffer parameter. Dispatching is delayed whenever the current
     * rate would exceed maxReqRate.
     */
    private class QueueHandler implements Runnable {

        private Dispatcher dispatcher = new Dispatcher();
        volatile boolean running = true;
        long countSinceEmpty = 0;
        long resetAtTime = 0;
        long interval = 0;
        private static final long NANOSEC = 1000000000L;

        /**
         * @param queueSize
         *            the size of the queue, i.e. the accepted peak load
         * @param tps
         *            the dispatch rate [transactions/s]
         */
        public QueueHandler(int queueSize, long tps) {
            messageQueue = new LinkedBlockingQueue<MapEvent>(queueSize);
            // Nanoseconds between dispatches; 50 tps gives 20,000,000 ns (20 ms). Above 1e9 tps
            // the interval is 0 and nothing is delayed. A tps of 0 uses the unrounded maxReqRate.
            interval = tps > 0 ? NANOSEC / tps : (long) (NANOSEC / maxReqRate);
        }

        /**
         * Stop the queue handler.
         */
        public void stop() {
            running = false;
        }

        /*
         * The main run method for queue handling. Takes events from the queue,
         * and resets the dispatch rate counting when the queue is empty.
         */
        @Override
        public void run() {
            MapEvent item = null;
            boolean reset = true;
            long delayNext = 0;
            try {
                while (running) {
                    // Check the queue, and reset the dispatch rate calculations
                    // when the queue is empty
                    if (messageQueue.isEmpty()) {
                        // Restarting the schedule after the queue empties keeps idle time from
                        // becoming credit for a burst.
                        reset = true;
                    }
                    // Wait for an incomming message, or until running is false
                    while ((item = messageQueue.poll(5000, TimeUnit.MILLISECONDS)) == null) {
                        if (!running) {
                            return;
                        }
                    }
                    // Also restarts after 100000 dispatches, which keeps countSinceEmpty *
                    // interval bounded.
                    if (reset || countSinceEmpty > 100000) {
                        countSinceEmpty = 0;
                        resetAtTime = System.nanoTime();
                        reset = false;
                    }
                    dispatcher.dispatch(item);
                    countSinceEmpty++;
                    // check if the current rate is larger than desired dispatch rate
                    delayNext = resetAtTime + countSinceEmpty * interval - System.nanoTime();
                    if (delayNext > 0) {
                        // Current rate means that the dispatch has to wait to reach
                        // the desired rate.
                        LockSupport.parkNanos(delayNext);
                    }
                }
            } catch (InterruptedException e) {
                myLogger.log(Level.WARNING, "Polling queue failed with " + e.getMessage(), e);
            }
        }
    }

    /**
     * Random number generator for <code>int</code> pseudo random numbers in
     * [0,1048575] that uses the Java {@link java.util.Random} as source.
     */
    private static class Random20Bits extends Random {

        private static final long serialVersionUID = -7303249066481298001L;
        private static final Random20Bits random = new Random20Bits();

        /**
         * Generate a 20-bits random number.
         *
         * @return the number generated.
         */
        public static int next20() {
            // Returns 0..1048575. Only the static initializer of c_requestId calls it.
            return random.next(20);
        }
    }
}
