package cmg.stdapp.diameterscap;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.connectionpool.PoolActivity;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.DefaultSessionValidator;
import cmg.runtime.engine.session.IllegalRecordNumber;
import cmg.runtime.engine.session.IllegalSessionStateException;
import cmg.runtime.engine.session.InvalidSessionDataException;
import cmg.runtime.engine.session.SessionBasedActivity;
import cmg.runtime.engine.session.SessionBusyException;
import cmg.runtime.engine.session.SessionData;
import cmg.runtime.engine.session.SessionHandler;
import cmg.runtime.engine.session.SessionNotFoundException;
import cmg.runtime.engine.session.SessionOperationException;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.runtime.engine.session.SessionValidator;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.diameter.common.CommonDiameterInitializationHelper;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterActivityProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * SCAP Diameter Top Level Activity. This class is the entry
 * into the request processing chain.
 */
public class SCAPDiameterActivity extends AbstractInitialActivity
        implements MapInput, MapOutput, PoolActivity, ServiceInitiator, SessionBasedActivity {

    private RequestHandler myRequestHandler;
    private SCAPDiameterPool myConnectionPool;
    private int mySessionTimeout; // In msec
    // The served hosts.
    private final Set<String> myServedHosts = new HashSet<String>();
    // The session handler.
    private SessionHandler mySessionHandler;
    private SessionValidator myValidator;

    /*
     * Diameter result code for unable to comply (5013).
     */
    private static final String UNABLE_TO_COMPLY_CODE = Integer.toString(5013);

    /** Additional loggers */
    private Logger workflowLogger;
    private Logger sessionHandlingLogger;
    private Logger initializationAndCleanupLogger;
    private Logger messageProcessingLogger;
    private String localIpAddress = null;

    /*
     * Logs that the activity is being localInitialized
     */
    @Override
    protected void localInitialize() throws ActivitySetupException {
        workflowLogger = getLogger(SubComponent.Workflow);
        sessionHandlingLogger = getLogger(SubComponent.SessionHandling);
        initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
        messageProcessingLogger = getLogger(SubComponent.MessageProcessing);

        if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            initializationAndCleanupLogger.finer("SCAPDiameterActivity initializing");
        }
    }

    /*
     * Logs that the activity is being cleaned up
     */
    @Override
    protected void localCleanup() {
        if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            initializationAndCleanupLogger.finer("Inside localCleanup() of SCAP Diameter activity");
        }

        if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            initializationAndCleanupLogger.finer("SCAP Diameter activity cleaned up");
        }
    }

    /*
     * Create a request handler and the session handler.
     * Retrieve the hosts the activity is configured to serve from the
     * profile's host table and register this with the SCAP Diameter Pool.
     */
    public void activate() throws ActivitySetupException {
        if (workflowLogger.isLoggable(Level.FINER)) {
            workflowLogger.finer("Inside activate() of SCAP Diameter activity");
        }

        myRequestHandler = new RequestHandler(getEventFactory(), messageProcessingLogger);

        SCAPDiameterActivityProfile config = (SCAPDiameterActivityProfile) getProfile();

        // Get session data from profile
        mySessionTimeout = config.sessionTimeout.getIntValue() * 1000; // Convert to msec.
        String containerName = config.containerName.getValueAsString();

        mySessionHandler = CommonDiameterInitializationHelper.getSessionHandler(this, containerName, false,
                sessionHandlingLogger);

        // Cleared first so that activating again keeps no hosts from an earlier host table.
        myServedHosts.clear();

        // Read the matrix containing the host information.
        Object[][] hostList = config.hostTable.getMatrixValue();

        for (int i = 0; i < hostList.length; i++) {
            // Only the first column of each host table row is used; null or empty cells are
            // skipped, and repeated host names collapse into one entry.
            if (hostList[i][0] != null && hostList[i][0].toString().length() > 0)
                // If the host is not null - register the host.
                myServedHosts.add(hostList[i][0].toString());
        }

        myConnectionPool = ConnectionPoolManager.getInstance().getPool(SCAPDiameterPool.class);

        // With no served hosts this activity is made the pool's default before it subscribes.
        if (myServedHosts.size() == 0) {
            // No host provisioned means that the activity will default.
            myConnectionPool.setDefault(this);
        }

        // Register this activity with the pool.
        myConnectionPool.subscribe(this);

        if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            initializationAndCleanupLogger.finer("SCAP Diameter activity activated");
        }
    }

    /*
     * Unregister this activity with the pool.
     */
    public void deactivate() {
        // The loggers and the pool may still be null if deactivate() runs before localInitialize()
        // or activate().
        if (workflowLogger != null && workflowLogger.isLoggable(Level.FINER)) {
            workflowLogger.finer("Inside deactivate() of SCAP Diameter");
        }

        if (myConnectionPool != null) {
            myConnectionPool.unsubscribe(this);

            // Cleared so that a second deactivate() does not unsubscribe again.
            myConnectionPool = null;
        }

        if (initializationAndCleanupLogger != null && initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            initializationAndCleanupLogger.finer("SCAP Diameter activity deactivated");
        }
    }

    /*
     * Handles transaction finished.
     */
    @Override
    public void transactionFinished(Transaction transaction) {

        // Nothing to commit here when the master transaction is the state initiator.
        if (transaction.getMaster().isStateInitiator()) {
            // Non-initiating transactions fall through and commit their session with the
            // configured timeout.
            return;
        }

        String id = transaction.getMaster().getSession();

        try {
            SessionData session = mySessionHandler.getSession(id);
            if (session == null) {
                throw new SessionNotFoundException("No session with id: " + id);
            }
            // Commits lock on the session object, the same lock handleRequest and the timeout and
            // failure paths take.
            synchronized (session) {
                mySessionHandler.commit(session, mySessionTimeout);
            }
        } catch (SessionNotFoundException e) {
            sessionHandlingLogger.warning(String.format(
                    "Session %s not found with record number %d, it has already been removed.", id, transaction.getId()));
        }
    }

    /*
     * Handles transaction timeout.
     * 
     * Override in order to send a response back to the source during a timeout.
     */
    @Override
    public void transactionTimeout(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        // Set before the response is sent, so the answer carries result code 5013.
        event.addParameter("ReturnCode", UNABLE_TO_COMPLY_CODE);

        String id = transaction.getMaster().getSession();
        SessionData session = null;

        try {
            session = mySessionHandler.getSession(id);
            if (session == null) {
                throw new SessionNotFoundException("No session with id: " + id);
            }
            // The session is removed and the answer sent under one lock. When the session is
            // missing, no answer is sent and only a log entry is left.
            synchronized (session) {
                mySessionHandler.removeSession(session);
                myConnectionPool.sendResponse(transaction);
            }
        } catch (SessionNotFoundException e) {
            sessionHandlingLogger
                    .severe(String
                            .format("Session %s not found for transaction %d, failed to remove the session from the sessions management.",
                                    id, transaction.getId()));
        }

        if (workflowLogger.isLoggable(Level.FINER))
            workflowLogger.finer("Transaction timedout, sent " + UNABLE_TO_COMPLY_CODE);
    }

    /*
     * Handles transaction failed.
     * 
     * Override in order to send a response back to the source during a failed transaction.
     */
    @Override
    public void transactionFailed(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        // As for a timeout, the return code must be on the event before sendResponse() runs.
        event.addParameter("ReturnCode", UNABLE_TO_COMPLY_CODE);

        String id = transaction.getMaster().getSession();

        SessionData session = null;

        try {
            session = mySessionHandler.getSession(id);

            if (session == null) {
                throw new SessionNotFoundException("No session with id: " + id);
            }

            // As on timeout, no answer is sent when the session is missing.
            synchronized (session) {
                mySessionHandler.removeSession(id);
                myConnectionPool.sendResponse(transaction);
            }
        } catch (SessionNotFoundException e) {
            sessionHandlingLogger
                    .warning(String
                            .format("Session %s not found for transaction %d, failed to remove the session from the sessions management.",
                                    id, transaction.getId()));
        }
        if (workflowLogger.isLoggable(Level.FINER)) {
            workflowLogger.finer("Transaction failed, sent " + UNABLE_TO_COMPLY_CODE);
        }
    }

    /*
     * Handles the Diameter request by creating a transaction and session.
     * 
     * If there is no session, a new session is created. If the session handling fails, an error answer is returned
     * directly and the transaction is not begun. Otherwise the transaction is begun with the request event and null
     * is returned.
     */
    public SCAPAca handleRequest(SCAPAcr anAcr) {
        // Create a new transaction for this request.
        MasterTransaction transaction = null;
        SCAPAca answer = null;

        Request request = new SCAPDiameterRequest(anAcr, this, getShortName());
        SessionData session = null;

        // Handle sessions.
        try {
            // If this throws CongestionException, session stays null and no transaction exists.
            transaction = createTransaction(request);
            session = mySessionHandler.getOrCreateSession(this, request);
            // Binding the transaction and validating the request under the session lock keeps
            // concurrent requests for one session in order.
            synchronized (session) {
                transaction.setSession(session.getId());
                mySessionHandler.processSession(getSessionValidator(), session, request);
            }
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer("SCAP Diameter session ok");
            }
        } catch (CongestionException congestionException) {
            if (messageProcessingLogger.isLoggable(Level.FINER)) {
                messageProcessingLogger.finer("congestionException occurred while trying to start transaction: "
                        + congestionException);
            }
            // Each error branch sets the pool's Origin-State-Id on the request before the answer
            // is built from it.
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            // 3004 is the Diameter "too busy" result code.
            answer = new SCAPAca(anAcr, 3004);
        } catch (SessionNotFoundException e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer(String.format("Session %s not found for %s request.", e.getSessionID(),
                        request.getSessionData().getOperation()));
            }
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            // 5002 is the Diameter "unknown session id" result code.
            answer = new SCAPAca(anAcr, 5002);
        } catch (IllegalSessionStateException e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer(String.format("%s request not allowed for session %s.", e.getRequestedType(),
                        e.getSessionID()));
            }
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            // Session state, record number and subsession parse errors all answer 5013, "unable to
            // comply".
            answer = new SCAPAca(anAcr, 5013);
        } catch (IllegalRecordNumber e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer(String.format(
                        "Illegal record number for session %s request got %s expected %s.", e.getSessionID(),
                        String.valueOf(e.getRequestedNumber()), String.valueOf(e.getExpectedNumber())));
            }
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            answer = new SCAPAca(anAcr, 5013);
        } catch (SessionBusyException e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer(String.format("Session %s is still in progress.", e.getSessionID()));
            }
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            // A session still in progress is answered 5002, the same code as an unknown session.
            answer = new SCAPAca(anAcr, 5002);
        } catch (InvalidSessionDataException e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer("Invalid session data for session " + e.getSessionID());
            }
            // 5004 is "invalid AVP value". Here the Origin-State-Id is set on the answer itself,
            // after it is built.
            answer = new SCAPAca(anAcr, 5004);
            answer.setOriginStateId(myConnectionPool.getMyOriginStateId());
            // Code 263 is the Session-Id AVP. An empty one is wrapped in a Failed-AVP (code 279)
            // to mark which AVP was rejected.
            Avp avp = new Avp(263);
            Avp failedAvp = new Avp(279);
            failedAvp.setData(avp);
            answer.getDiameterMessage().add(failedAvp);
        } catch (SessionOperationException e) {
            if (sessionHandlingLogger.isLoggable(Level.FINER)) {
                sessionHandlingLogger.finer("Failed to parse subsession data from request.");
            }
            anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
            answer = new SCAPAca(anAcr, 5013);
        }

        // Create the request event.
        MapEvent requestEvent = null;

        try {
            // The event is built even when an error answer is already set. A failure here is
            // logged and, if no error answer is set yet, answered with 5013.
            requestEvent = myRequestHandler.createEvent(anAcr);
        } catch (Exception exception) {
            workflowLogger.severe("Failed to create event : " + exception);
            if (answer == null) {
                anAcr.setOriginStateId(myConnectionPool.getMyOriginStateId());
                answer = new SCAPAca(anAcr, 5013);
            }
        }

        if (workflowLogger.isLoggable(Level.FINER)) {
            workflowLogger.finer("Commit event to all connected activities.");
        }

        // Returning a non-null answer means the caller sends it at once. A failed END request
        // still removes its session, so it does not stay open until timeout.
        if (answer != null) {
            // An error answer is returned, so the transaction is not begun but discarded.
            if (transaction != null) {
                transaction.discard();
            }
            if (request.getSessionData().getOperation() == SessionOperationType.END) {
                mySessionHandler.removeSession(session);
            }
        } else {
            // On success, null is returned and the answer is sent later through the pool from
            // localProcess().
            transaction.begin(requestEvent);
        }

        return answer;
    }

    /**
     * Remove all the sessions handled by the given host
     * 
     * @param host
     */
    public void removeSessionsWithHost(String host) {
        mySessionHandler.removeSessionsFromHost(host);
    }

    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        // Commit the session and send the response.

        String id = transaction.getMaster().getSession();

        try {
            if (workflowLogger.isLoggable(Level.FINER)) {
                workflowLogger.finer("SCAP Diameter session request processed successfully");
            }

            // A null session skips the commit but the response is still sent.
            SessionData session = mySessionHandler.getSession(id);
            if (session != null) {
                synchronized (session) {
                    mySessionHandler.commit(session, mySessionTimeout);
                }
            }

            myConnectionPool.sendResponse(transaction);

            return ProcessingResults.SUCCESS;
        } catch (SessionNotFoundException e) {
            // Unlike the null case, a SessionNotFoundException sends no response and marks the
            // result CRITICAL.
            sessionHandlingLogger
                    .severe(String
                            .format("Session %s not found for transaction %d, failed to commit the session from the sessions management.",
                                    id, transaction.getId()));

            return ProcessingResults.CRITICAL;
        }
    }

    // PoolActivity interface methods.

    /*
     * Get the served host.
     * 
     * @return The set of served hosts.
     */
    public Set<String> getServedHosts() {
        // This is the live set, which activate() clears and refills, not a copy.
        return myServedHosts;
    }

    /*
     * Check if the host should be handled by this activity. If the destination is in the list of served hosts return
     * true otherwise false.
     * 
     * @param aRequest Request to check.
     * 
     * @return TRUE if the host is of interest.
     */
    @Override
    public boolean isInterested(String aRequest) {

        // Exact, case-sensitive match against host names taken from the host table.
        if (myServedHosts.contains(aRequest)) {
            return true;
        }

        return false;
    }

    /*
     * Returns the identifier for the activity.
     * 
     * @return The identifier string for this activity.
     */
    @Override
    public String getIdentifier() {
        return "SCAP Diameter";
    }

    private SessionValidator getSessionValidator() {
        // Created on first use and reused for all later requests.
        if (null == myValidator) {
            myValidator = new DefaultSessionValidator();
        }

        return myValidator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP);
    }


    /**
     * Returns the IP address for the local host.
     * 
     * @return the IP address for the local host
     */
    public String getLocalIpAddress() {

        try {
            // Cached after the first successful lookup. If the lookup fails, null is returned and
            // the next call tries again.
            if (localIpAddress == null) {
                localIpAddress = InetAddress.getLocalHost().getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return localIpAddress;
    }

}
