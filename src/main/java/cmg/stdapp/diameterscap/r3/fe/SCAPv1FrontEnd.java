/*
 * Receives SCAP Diameter accounting requests and answers them. Each request is tied to a session
 * and run as a master transaction through the connected activities. localInitialize builds and
 * configures the Diameter stack from the profile, then registers this object as its request
 * listener. activate fetches the session handler and then starts the stack. processRequest wraps
 * each request, validates its session and either returns an error answer at once or begins the
 * transaction and returns null. The deferred answer is sent later by localProcess, or by
 * transactionTimeout and transactionFailed, each of which rebuilds the answer from the
 * transaction's event. The fields set during setup (stack, session handler, session timeout and
 * Origin-State-Id) are read by every request path.
 */
package cmg.stdapp.diameterscap.r3.fe;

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
import cmg.stdapp.connector.ConnectorRequest;
import cmg.stdapp.connector.MapEventAvpHelper;
import cmg.stdapp.diameter.common.CommonDiameterInitializationHelper;
import cmg.stdapp.diameter.common.PeerConnectionHandler;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameterscap.r3.RequestResponseHandler;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.OriginStateId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.r3.fe.SCAPv1FrontEndProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the diameter SCAP V1.
 */
public final class SCAPv1FrontEnd extends AbstractInitialActivity implements MapInput, MapOutput,
        ApplicationRequestListener, ServiceInitiator, SessionBasedActivity {

    private Logger myLogger;

    /**
     * Commit timeout passed to the session handler: the profile's sessionTimeout multiplied by
     * 1000, so a profile value of 30 gives 30000.
     */
    private int mySessionTimeout;

    /**
     * Assigned in activate just before the stack starts, so it stays null through localInitialize.
     */
    private SessionHandler mySessionHandler;

    /**
     * Created on first use by getSessionValidator.
     */
    private SessionValidator myValidator;

    /**
     * The Diameter stack.
     */
    private DiameterStack myStack;

    /**
     * Registered on the stack as its peer connection listener, carrying the notification ids for
     * front-end connection error and cease.
     */
    private PeerConnectionHandler peerConnectionHandler;

    /**
     * Stays 0 until stackInit stores the value obtained from the per-URI origin state file.
     */
    private int myOriginStateId = 0;

    /**
     * Order matters: the stack must exist before the peer handler that wraps it, and the handler
     * is added before stackInit fills the configuration. An ActivitySetupException passes through
     * unchanged; any other exception is wrapped in one.
     */
    protected void localInitialize() throws ActivitySetupException {
        try {
            myLogger = getLogger();
            SCAPv1FrontEndProfile config = (SCAPv1FrontEndProfile) getProfile();

            mySessionTimeout = 1000 * config.sessionTimeout.getIntValue().intValue();


            try {
                // A failure here becomes an IllegalStateException, which the outer catch then
                // wraps as an ActivitySetupException.
                DiameterLoggerFactory.instance("cmg.stdapp.diameter.DiameterLogHandler");
            } catch (final Exception e) {
                throw new IllegalStateException("Failed to initialize logger.", e);
            }

            myStack = new DiameterStack();

            peerConnectionHandler =
                    new PeerConnectionHandler(this.getName(),
                            NotificationId.getNotificationId("DIAM_CHARGING_FRONT_CONN_ERROR"),
                            NotificationId.getNotificationId("DIAM_CHARGING_FRONT_CONN_CEASE"), myLogger, myStack,
                            false, this.getTriggerIdentifer());

            myStack.addPeerConnectionListener(peerConnectionHandler);
            stackInit(config);
            finer("Initialized the Diameter Stack.");
        } catch (final ActivitySetupException e) {
            throw e;
        } catch (final Exception e) {
            throw new ActivitySetupException("Failed to initialize", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void stackInit(SCAPv1FrontEndProfile config) throws ActivitySetupException {
        try {
            final String ownRealm = config.ownRealm.getValueAsString();
            final DiameterUri ownUri = new DiameterUri(config.ownURI.getValueAsString());
            final String ownDiameterIdentity = ownUri.getHost();
            final int ownPort = ownUri.getPort();
            final int ownVendorId = 193;
            final int ownAcctAppId = 19302;
            final int ownAuthAppId = 0;
            final String ownProductId = Version.getInstance().getModuleName();

            final long watchDogTimeout = config.watchDogTimeout.getIntValue().intValue();
            final long reconnectTime = config.reconnectTime.getIntValue().intValue();

            final DiameterConfig cfg = myStack.getDiameterConfig();
            cfg.setValue("OwnVendorID", ownVendorId);
            cfg.setValue("OwnRealm", ownRealm);
            cfg.setValue("OwnFQDN", ownDiameterIdentity);
            cfg.setValue("OwnTCPPort", ownPort);
            cfg.setValue("OwnProductName", ownProductId);
            cfg.setValue("AcceptUnknownPeers", config.acceptUnknownPeer.getBooleanValue());
            cfg.setValue("SendReplyToUnknownPeers", config.sendReplyToUnknownPeer.getBooleanValue());
            cfg.setValue("DuplicateRequestDetectionActive", config.duplicateRequestDetection.getBooleanValue());
            // Both profile times are scaled by 1000, so a reconnectTime of 30 sets TCTimer to
            // 30000.
            cfg.setValue("TCTimer", reconnectTime * 1000);
            cfg.setValue("TITimer", watchDogTimeout * 1000);
            cfg.setValue("Draft8CompatibilityMode", true);

            final ApplicationId applicationId = new ApplicationId(ownVendorId, ownAcctAppId, ownAuthAppId);
            cfg.addApplication(applicationId);

            final Object[][] hostList = config.peerTable.getMatrixValue();

            // Only column 0 of each peer table row is read; a row whose first cell is null or an
            // empty string is skipped.
            for (int i = 0; i < hostList.length; i++) {
                if (hostList[i][0] != null && hostList[i][0].toString().length() > 0) {
                    final String dstUri = hostList[i][0].toString();
                    cfg.addPeer(dstUri);
                }
            }
            // The listener is registered twice for the own realm: once with application id 0 and
            // once with the accounting application id.
            myStack.diameterConfig.addRequestListener(this, new RoutingInfoHolder(0, ownRealm));
            myStack.diameterConfig.addRequestListener(this, new RoutingInfoHolder(ownAcctAppId, ownRealm));
            // Runs last, because it needs the full own URI string to name the state file.
            myOriginStateId = setupOriginStateId(ownUri.getUriAsString());
        } catch (final Exception e) {
            throw new ActivitySetupException(e.getMessage(), e);
        }
    }

    /**
     * Shares its stop logic with deactivate; nulling myStack lets either one run after the other
     * without stopping the stack twice.
     */
    protected void localCleanup() {
        if (finer()) {
            finer("Diameter Front End Activity releasing " + "all resources allocated to the activity.");
        }

        if (myStack != null) {
            myStack.stop();
            myStack = null;
        }
    }

    /**
     * The session handler is obtained before myStack.start, so requests arriving once the stack is
     * running find it set. IOException and DiameterConfigException from start become
     * ActivitySetupException.
     */
    public void activate() throws ActivitySetupException {
        try {
            if (finer()) {
                finer("Starting Diameter SCAP v1 Stack");
            }
            // The container's session handler is taken once every activity, the container too, is initialized.
            mySessionHandler = CommonDiameterInitializationHelper.getSessionHandler(this,
                    ((SCAPv1FrontEndProfile) getProfile()).containerName.getValueAsString(), false, myLogger);
            myStack.start();
        } catch (final IOException e) {
            final String msg = "Unable to start Diameter SCAP v1 Stack.\n" + e.getMessage();
            throw new ActivitySetupException(msg, e);
        } catch (final DiameterConfigException e) {
            throw new ActivitySetupException("Unable to start Diameter SCAP v1 Stack due to configuration error : "
                    + e.toString(), e);
        }
    }

    public void deactivate() {
        if (myStack != null) {
            myStack.stop();
            myStack = null;
        }
    }

    /**
     * Alternative request path. It copies every AVP into a map event inside a ConnectorRequest,
     * then uses the raw Session-Id string as the transaction session without involving the session
     * handler. On congestion it returns a 3004 answer, and if setSession or begin fails it returns
     * 5013. Otherwise it returns null and the answer follows later.
     */
    public DiameterAnswer processRequest2(final DiameterRequest diameterRequest) {
        // create a map event object from AVPs and parameters in request. This operation
        // allocates a new map event and possibly copies parameters between containers.
        final MapEvent mapEvent = getEventFactory().createEvent();
        final Map<String, Object> map = mapEvent.getParameterContainer();
        MapEventAvpHelper.avpsToMap(diameterRequest.getAvps(), map);

        final Request request = new ConnectorRequest(map, diameterRequest, this, getShortName());

        // Session-Id AVP
        Avp sessionIdAvp = diameterRequest.getAvp(263);

        // create a new master transaction
        MasterTransaction transaction;
        try {
            transaction = createTransaction(request);
        } catch (final CongestionException e) {
            // Overloaded, reject the message with DIAMETER_TOO_BUSY.
            final DiameterAnswer answer = diameterRequest.createAnswer(3004L);
            if (sessionIdAvp != null) {
                answer.getDiameterMessage().add(sessionIdAvp);
            }
            if (myLogger.isLoggable(Level.WARNING)) {
                warning("Connector Peer is facing congestion problem hence rejecting the message ",
                        TracingUtil.makeIdStr(diameterRequest, (Transaction) null), " with answer ",
                        TracingUtil.makeIdStr(answer, (Transaction) null), " DIAMETER_TOO_BUSY.", e);
            }
            return answer;
        }

        if (finer()) {
            finer(transaction, "Received a Request containing AVPs: \n",
                    TracingUtil.printAVPCodes(diameterRequest.getDiameterMessage()));
        }

        DiameterAnswer answer = null;

        try {
            // Without a Session-Id AVP the transaction gets a null session id.
            transaction.setSession(sessionIdAvp == null ? null : sessionIdAvp.getAsUTF8String());

            if (finer()) {
                finer(transaction, "mapEvent formed from Request, " + "Forwarding it in Business Logic. mapEvent is : "
                        , mapEvent.toString());
            }

            // start processing the transaction, this will distribute
            // the map event to all connected activities.
            transaction.begin(mapEvent);
        } catch (final Exception e) {
            // failed to start the transaction, answer with DIAMETER_UNABLE_TO_COMPLY
            answer = diameterRequest.createAnswer(5013L);
            if (sessionIdAvp != null) {
                answer.getDiameterMessage().add(sessionIdAvp);
            }

            severe("Unable to create MapEvent from Request \n" + transaction + " replying with answer\n"
                    + TracingUtil.makeIdStr(answer, transaction) + "\nReason: " + e.getMessage(), e);
        }

        // answer is set only when begin or setSession failed, so a transaction that has begun is
        // never discarded here.
        if (answer != null) {
            transaction.discard();
        }

        return answer;
    }

    /**
     * Does nothing when the master transaction is a state initiator. Otherwise it commits the
     * session with the configured timeout, locking on the session object as the other paths do. A
     * null lookup is turned into SessionNotFoundException so that it takes the same warning path
     * as a thrown one.
     */
    public void transactionFinished(Transaction transaction) {
        if (transaction.getMaster().isStateInitiator()) {
            return;
        }
        final String id = transaction.getMaster().getSession();
        try {
            final SessionData session = mySessionHandler.getSession(id);
            if (session == null) {
                throw new SessionNotFoundException("No session with id: " + id);
            }
            synchronized (session) {
                mySessionHandler.commit(session, mySessionTimeout);
            }
        } catch (SessionNotFoundException e) {
            warning("Session", transaction, "not found, it has already been removed.", e);
        }
    }

    /**
     * Puts ReturnCode 5013 on the event, then removes the session and sends the answer built from
     * that event, both under the session lock. If the session cannot be found, the exception skips
     * sendResponse, so no answer is sent for this transaction.
     */
    public void transactionTimeout(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        // DIAMETER_UNABLE_TO_COMPLY
        event.addParameter("ReturnCode", Integer.valueOf(5013));
        final String id = transaction.getMaster().getSession();
        SessionData session = null;
        try {
            session = mySessionHandler.getSession(id);
            if (session == null) {
                throw new SessionNotFoundException("No session with id: " + id);
            }
            synchronized (session) {
                // the session is removed before the response is sent
                mySessionHandler.removeSession(session);
                sendResponse(transaction);
            }
        } catch (SessionNotFoundException e) {
            severe(transaction, "Session not found for transaction, failed to remove "
                    + "the session from the sessions management.", e);

        } catch (BadMessageException e) {
            severe(transaction, "Failed to send response.", e);
        }
        if (finer()) {
            finer(transaction, "Transaction timedout, sent ", Integer.valueOf(5013));
        }
    }

    /**
     * A failed transaction is handled exactly like a timed-out one.
     */
    public void transactionFailed(Transaction transaction) {
        transactionTimeout(transaction);
    }

    /**
     * Builds the deferred answer. The DiameterRequest is taken from the master transaction's
     * request only when it is an SCAPv1Request, and the answer is created with -1L as its result
     * argument before eventToAca copies the event into its AVPs and sends it.
     */
    private void sendResponse(Transaction transaction) throws BadMessageException {
        DiameterRequest diameterRequest = null;
        Request req = transaction.getMaster().getRequest();
        if (req instanceof SCAPv1Request) {
            diameterRequest = (DiameterRequest) req.getData();
        }
        // Create a new DiameterAnswer for the DiameterRequest.
        final DiameterAnswer answer = new DiameterAnswer(diameterRequest, -1L);

        // Event of the transaction
        final MapEvent event = transaction.getEvent();

        // Process Event and fill AVPs into Answer
        RequestResponseHandler.eventToAca(answer, event, myLogger);

        // Send Answer
        answer.send();
    }

    /**
     * Steps run in a fixed order: wrap the request (may throw AvpDataException), create the
     * transaction (may throw CongestionException), get or create the session, then set the
     * transaction session and validate it under the session lock. Each exception maps to a
     * Result-Code: congestion 3004; missing or busy session 5002; invalid session data 5002 with a
     * Failed-AVP; illegal state, record number, subsession parse or AVP errors 5013. A non-null
     * return is sent as the answer at once, while null means the transaction began and the answer
     * follows from localProcess or the timeout path.
     */
    public DiameterAnswer processRequest(final DiameterRequest diameterRequest) {
        MasterTransaction transaction = null;
        DiameterAnswer answer = null;
        Request request = null;
        SessionData session = null;
        try {
            // create the request wrapper for the diameter request
            request = new SCAPv1Request(diameterRequest, this, getShortName());

            // create a new master transaction
            transaction = createTransaction(request);

            // create or find the associated session
            session = mySessionHandler.getOrCreateSession(this, request);

            synchronized (session) {
                transaction.setSession(session.getId());
                mySessionHandler.processSession(getSessionValidator(), session, request);
            }
            if (finer()) {
                finer(transaction, "SCAP Diameter session ok");
            }
        } catch (final CongestionException e) {
            if (warning()) {
                final String req = TracingUtil.makeIdStr(diameterRequest, transaction);
                final String ans = TracingUtil.makeIdStr(answer, transaction);
                warning("Connector Peer is facing congestion problem hence rejecting the message ", req,
                        " with answer ", ans, " DIAMETER_TOO_BUSY.", e);
            }
            // Result-Code=DIAMETER_TOO_BUSY Error 3004
            answer = createAnswerWithOriginStateId(diameterRequest, 3004);
        } catch (SessionNotFoundException e) {
            warning(transaction, e.getMessage(), " operation ", request.getSessionData().getOperation());
            // Result-Code=DIAMETER_UNKNOWN_SESSION_ID Error 5002
            answer = createAnswerWithOriginStateId(diameterRequest, 5002);
        } catch (IllegalSessionStateException e) {
            warning(transaction, e.getMessage());
            // Result-Code=DIAMETER_UNABLE_TO_COMPLY Error 5013
            answer = createAnswerWithOriginStateId(diameterRequest, 5013);
        } catch (IllegalRecordNumber e) {
            warning(transaction, e.getMessage(), e);
            // Result-Code=DIAMETER_UNABLE_TO_COMPLY Error 5013
            answer = createAnswerWithOriginStateId(diameterRequest, 5013);
        } catch (SessionBusyException e) {
            warning(transaction, e.getMessage());
            // Result-Code=DIAMETER_UNKNOWN_SESSION_ID Error 5002
            answer = createAnswerWithOriginStateId(diameterRequest, 5002);
        } catch (InvalidSessionDataException e) {
            warning(transaction, e.getMessage());
            // Result-Code=DIAMETER_UNKNOWN_SESSION_ID Error 5002 with a Failed-AVP (279) holding Session-Id (263)
            answer = new DiameterAnswer(diameterRequest, 5002L);
            Avp avp = new Avp(263);
            Avp failedAvp = new Avp(279);
            failedAvp.setData(avp);
            answer.getDiameterMessage().add(failedAvp);
        } catch (SessionOperationException e) {
            warning(transaction, "Failed to parse subsession data from request.", e);
            // Result-Code=DIAMETER_UNABLE_TO_COMPLY Error 5013
            answer = createAnswerWithOriginStateId(diameterRequest, 5013);
        } catch (AvpDataException e) {
            warning(transaction, "Failed to create request.", e);
            // Result-Code=DIAMETER_UNABLE_TO_COMPLY Error 5013
            answer = createAnswerWithOriginStateId(diameterRequest, 5013);
        }

        // create a map event object from the diameter request. This
        // operation
        // allocates a new map event and possibly copies parameters between
        // containers.
        MapEvent requestEvent = null;
        try {
            // Runs even when an error answer already exists; if event creation fails, that earlier
            // answer is replaced by a 5013 answer.
            requestEvent = this.getEventFactory().createEvent();
            RequestResponseHandler.acrToEvent(diameterRequest, requestEvent, myLogger);
        } catch (Exception exception) {
            severe("Failed to create event : ", exception, exception);
            answer = new DiameterAnswer(diameterRequest, 5013L);
            // Origin-State-Id AVP
            Avp avp = answer.getAvp(278);
            // Same Origin-State-Id handling as createAnswerWithOriginStateId, done inline.
            if (avp != null) {
                avp.setData(getMyOriginStateId());
            }
        }

        if (finer()) {
            finer("Commit event to all connected activities.");
        }

        // on error, remove the session of a stop record
        if (answer != null) {
            // transaction is still null when the failure came from the request wrapper or from
            // createTransaction.
            if (transaction != null) {
                transaction.discard();
            }
            // A failed stop record (END) also removes its session, whatever the Result-Code.
            if (request != null
                    && request.getSessionData().getOperation() == SessionOperationType.END) { // presume session is
                                                                                              // killed if EOC failed
                mySessionHandler.removeSession(session);
            }
        } else {
            // Reached only when no exception occurred, so the transaction, session and event were
            // all created; the method then returns null.
            transaction.begin(requestEvent);
        }
        return answer;
    }

    /**
     * Overwrites the data of an Origin-State-Id AVP (278) already in the new answer with the
     * stored value; if the answer has no such AVP, nothing is added.
     */
    private DiameterAnswer createAnswerWithOriginStateId(DiameterRequest req, int result) {
        final DiameterAnswer answer = new DiameterAnswer(req, result);
        // Origin-State-Id AVP
        Avp avp = answer.getAvp(278);
        if (avp != null) {
            avp.setData(getMyOriginStateId());
        }
        return answer;
    }

    private int setupOriginStateId(String uri) {
        String destDir = System.getProperty("cmg.path.etc");
        if (destDir == null || destDir.length() == 0) {
            destDir = File.separator;
        }
        uri = uri.replace(':', '_').replaceAll("/", "");
        String originStateFile = destDir + File.separator + "originStateId_" + uri;
        return new OriginStateId(originStateFile, myLogger).updateOriginState();
    }

    public int getMyOriginStateId() {
        return myOriginStateId;
    }

    /**
     * Delegates to the session handler, which matches sessions by host.
     */
    public void removeSessionsWithHost(String host) {
        mySessionHandler.removeSessionsFromHost(host);
    }

    /**
     * Commits the transaction's session if one exists, then sends the answer built from the event
     * and returns SUCCESS. A SessionNotFoundException thrown by getSession or a
     * BadMessageException from sending returns CRITICAL, and in the first case no answer is sent.
     */
    protected ProcessingResults localProcess(Transaction transaction) {
        final String id = transaction.getMaster().getSession();
        try {
            if (finer()) {
                finer(transaction, "SCAP Diameter session request processed successfully");
            }
            // Silently ignore when no session is found
            final SessionData session = mySessionHandler.getSession(id);
            if (session != null) {
                synchronized (session) {
                    mySessionHandler.commit(session, mySessionTimeout);
                }
            }
            sendResponse(transaction);
            return ProcessingResults.SUCCESS;
        } catch (SessionNotFoundException e) {
            severe(
                    String.format("Session %s not found for transaction %d, failed to commit the "
                            + "session from the sessions management.", id, Long.valueOf(transaction.getId())));
        } catch (BadMessageException e) {
            severe(transaction, "Failed to create response.", e);
        }
        return ProcessingResults.CRITICAL;
    }

    @Override
    public String getIdentifier() {
        return "SCAP Diameter";
    }

    /**
     * Created once and reused for every processSession call.
     */
    private SessionValidator getSessionValidator() {
        if (null == myValidator) {
            myValidator = new DefaultSessionValidator();
        }
        return myValidator;
    }

    /**
     * Lists the four accounting record kinds that SCAPv1Request maps Accounting-Record-Type values
     * 1 to 4 onto.
     */
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(new SignatureMetaData[] {SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START,
                SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP});
    }
}
