/*
 * Connects a Diameter protocol stack to the engine's map-event workflow, in both directions.
 * Incoming requests reach a MessageHandler, move to a request thread pool and become an engine
 * request and transaction. They are checked against the session container and passed to business
 * logic, and localProcess turns the logic's reply into a Diameter answer. For outgoing requests,
 * process suspends the transaction and ExecutorCommand encodes and sends the event; the requests
 * watcher holds it by session id until processAnswer or expires resumes it. localInitialize must
 * build the handlers and configure the stack before activate attaches the session handler and
 * starts the stack, and routes plus the per-host use counts follow the profile's routing table
 * both at startup and on runtime changes.
 */
package cmg.stdapp.diameter.frontend;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.processing.SubSessionEnabledRequest;
import cmg.runtime.engine.session.IllegalRecordNumber;
import cmg.runtime.engine.session.IllegalSessionStateException;
import cmg.runtime.engine.session.InvalidSessionDataException;
import cmg.runtime.engine.session.ParallelInterim;
import cmg.runtime.engine.session.ParallelInterimProcessor;
import cmg.runtime.engine.session.SessionBasedActivity;
import cmg.runtime.engine.session.SessionBusyException;
import cmg.runtime.engine.session.SessionData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionHandler;
import cmg.runtime.engine.session.SessionNotFoundException;
import cmg.runtime.engine.session.SessionOperationException;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.runtime.engine.session.SessionValidator;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.config.configupdate.v8v8.DiameterActivityDCFUpdator;
import cmg.stdapp.diameter.common.CommonDiameterInitializationHelper;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.MessageUtil;
import cmg.stdapp.diameter.common.PeerConnectionHandler;
import cmg.stdapp.diameter.common.RarAsrUtil;
import cmg.stdapp.diameter.common.StatelessSessionValidator;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameter.frontend.realmHandlers.RedirectRequestHandler;
import cmg.stdapp.diameter.frontend.routingTable.RecordDefinition;
import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.ParseException;
import cmg.stdapp.diameter.model.ParseExceptionWithFailedAvp;
import cmg.stdapp.diameter.model.Parser;
import cmg.stdapp.diameter.model.ParserImpl;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExtendedExpirable;
import cmg.util.expirywatcher.ExtendedExpiryWatcher;
import cmg.util.expirywatcher.TimeStamp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.MatrixUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.DiameterRequestSignatures;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.MessageValidationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.OriginStateId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterSctpProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterTLSProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceChecker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceCheckerDifferentPolicy;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceCheckerIncOnePolicy;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceCheckerIncPolicy;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceCheckerNonePolicy;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProtocolDefinitionProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterSessionProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.EntryFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.InvalidRow;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.LocalEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.RoutingEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.TableHelper;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.DiameterProtocolDefinitionParser;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.pps.diameter.rfcapi.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.DefaultRedirectHandler;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.RedirectHandler;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerTable;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.catalina.tribes.util.Arrays;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sun.net.util.IPAddressUtil;

/*
 * Diameter Front-End Activity acting as Diameter Gateway.
 * <p>
 * Decodes the stack messages to a generic map and encodes maps back to stack messages.
 */
public class DiameterActivity extends AbstractInitialActivity implements MapInput, MapOutput, ServiceInitiator, SessionBasedActivity, ExpiryListener {

    /**
     * Holds a reference to the implementation of the GW
     */
    private DiameterStack myStack;

    /**
     * Prefix of a map-event key that is completed with a subsession correlation id. Its value, in
     * seconds, overrides that subsession's supervision timer in determineSubsessionInterimValue;
     * for example the key prefix plus "7" holding "30" gives subsession 7 a timer of 30000 ms.
     */
    public static final String SUBSESSION_SUPERVISION_TIMER_KEY_PREFIX = "subsessionSupervisionTimer_";

    /**
     * Prefix of a map-event key that is completed with a subsession correlation id. Business logic
     * sets the value "1" to end that subsession; subsessionTerminatedFromLogic treats any other
     * value, or no key, as not terminated.
     */
    public static final String SUBSESSION_ACTION_KEY_PREFIX = "actionSubsession_";

    /**
     * The Origin-State-Id values seen from clients
     */
    private OriginStateIdList clientOriginStateIdList;

    /**
     * Utility class used to clean up unanswered requests
     */
    private ExtendedExpiryWatcher<OutstandingServerRequest> requestsWatcher;

    /**
     * Read from the session profile in localInitialize. When true, a completed response removes
     * the session, and outgoing requests find their handler by Destination-Host rather than by
     * looking up the session.
     */
    private boolean isStateLess = false;

    /**
     * Runs ExecutorCommand for outgoing requests so that process can return SUSPEND at once
     * instead of blocking on encoding and sending.
     */
    private ExecutorService myThreadPool;

    /**
     * Assigned only in activate, so every session path depends on activate having run after
     * localInitialize.
     */
    private SessionHandler mySessionHandler;

    /**
     * Chosen once in localInitialize from the session profile. Only a StatefullSessionValidator
     * gets its sequence checker replaced when runtime properties change.
     */
    private SessionValidator myValidator;

    /**
     * Created by addRouteInformation only when the routing table has at least one row; it stays
     * null when every request is handled locally.
     */
    private RelayCounterHandler relayCounterHandler;

    private RelayFailureHandler relayFailureHandler;

    /**
     * Decodes incoming requests on its own threads, so the stack's receiving thread is not held
     * while a request is parsed and routed (see MessageHandler.processMessage).
     */
    private ExecutorService requestExecutorThreadPool;

    /**
     * Decodes answers to requests this activity sent, so several answers can be parsed at the same
     * time (see MessageHandler.processAnswer).
     */
    private ExecutorService responseExecutorThreadPool;

    /**
     * Session timeout from the profile, in seconds. Callers multiply it by 1000 before passing it
     * on as milliseconds; for example 600 becomes 600000.
     */
    private int profileSessionSupervisionTime = 0; // seconds

    /**
     * Fair read/write lock created in localInitialize. ExecutorCommand holds the read side while
     * it builds and sends a request; the write side is only reachable through getWritersLock.
     */
    private ReentrantReadWriteLock readWriteLock;

    /**
     * Thread count of each of the three fixed pools: outgoing requests, incoming requests and
     * incoming answers.
     */
    private static final int THREAD_POOL_SIZE = 5;

    /**
     * Listener for peer connection events. stackInit registers it on the stack; deactivate removes
     * it, and activate removes it when starting the stack fails.
     */
    private PeerConnectionHandler peerHandler;

    static final String COLON = ":";

    /**
     * True only in stateless mode, and then only when the system property
     * EnableStatelessWithSessionLock is not set to true. When true, each request gets a fresh
     * session, the session monitor and locking are skipped, and a changed Origin-State-Id does not
     * remove the host's sessions.
     */
    private boolean disableStatelessSupervision;

    /**
     * Top-level handlers built by createHandlers in localInitialize. addLocalAppInformation
     * registers them with the stack, and deactivate and localCleanup destroy and clear them.
     */
    private List<MessageHandler> handlers;

    /**
     * Listening port used when the profile gives none or gives one that cannot be parsed; it also
     * becomes part of the Origin-State-Id file name.
     */
    static final int DEFAULT_PORT = 3868;

    /**
     * Milliseconds an outgoing request may wait for its answer before the watcher expires it.
     * localInitialize replaces this default with the profile value times 1000.
     */
    private int responseTimeout = 5000; // 5 sec

    /**
     * When true, an interim that arrives while an earlier request of the same session is still
     * active is queued with the session handler. It is replayed once its queue position reaches
     * zero instead of being processed at once.
     */
    private boolean queueParallelInterims = false;

    /**
     * Result of the DSA enhancements' licence check. It enables proxy tables, redirect handling
     * and the suspension of requests for applications that are not supported locally.
     */
    private boolean isDSAConfiguration = false;

    /**
     * Set from a licensed-configuration check. It decides whether the DCF own-node table and
     * origin-host sub-handlers can be used.
     */
    private boolean isDCFConfiguration = false;

    // If the Origin-Host info is set to true in the profile
    private boolean isOriginHostInfoSupport = false;

    /**
     * Read in activate. Without this licence, process refuses every outgoing request except
     * command codes 258 and 274.
     */
    private boolean isAnyRequestLicenceEnabled = false;

    /**
     * Read from the profile in localInitialize before stackInit, because addRouteInformation
     * passes it to every RedirectRequestHandler it creates for a REDIRECT route.
     */
    public int redirectMaxCacheTime = 0;

    /**
     * Ordinal of the profile's redirect host usage option, which localInitialize sets before
     * stackInit so that REDIRECT routes receive it; the initial 7 is overwritten.
     */
    public int redirectHostUsage = 7;

    /**
     * Logger for stack communication and peer connection events. It is created by name, while the
     * other loggers come from sub components.
     */
    private Logger communicationLogger;

    private Logger workflowLogger;

    private Logger sessionHandlingLogger;

    private Logger initializationAndCleanupLogger;

    private Logger messageProcessingLogger;

    /**
     * Registers the log handler class with the stack's logger factory when the activity is
     * constructed, before any stack object is created.
     */
    public DiameterActivity()
            throws Exception {
        DiameterLoggerFactory.instance("cmg.stdapp.diameter.DiameterLogHandler");
    }

    /**
     * Number of static routes that use each host. addRouteInformation increments it and
     * removeDiameterRoute decrements it through updateHostInUseCount, so a static peer is only
     * disconnected when its last route goes. localCleanup clears it.
     */
    public TreeMap<String, Integer> Host_In_Use_Count = new TreeMap<String, Integer>();

    /**
     * Returned by getSupportedApplicationIdList. Nothing in this file adds entries to it.
     */
    private List<ApplicationId> supportedApplicationIdList = new ArrayList<ApplicationId>();

    public static final int DCC = 4;

    public static final int BASE = 3;

    /**
     * Created on every localInitialize, but it is only initialized and consulted further when
     * isDSAConfiguration is true.
     */
    private DiameterActivityDSAEnhancements dsaEnhancements;

    /**
     * Message handler associated with a combo of realm, auth application and acct application.
     */
    public static class MessageHandler implements ApplicationRequestListener, DiameterAnswerListener, RealmMessageListener {

        /**
         * Variant derived from the row's application ids and protocol definition. It supplies
         * default AVPs, the record type code used in error answers, the decision whether a failed
         * request keeps its session, and interim-interval updates.
         */
        public final DiameterVariant variant;

        /**
         * Builds error answers for this handler's variant and reads Origin-Host and
         * Origin-State-Id from requests.
         */
        public final MessageValidator messageValidator;

        /**
         * Converts between AVP lists and map-event maps for requests received on this handler. It
         * is built with the default outgoing and incoming AVPs of the variant, so answers carry
         * own host, realm, application id and Origin-State-Id without business logic setting them.
         */
        public final Parser parser;

        // RAR/ASR message parser
        public final Parser rarAsrParser;

        /**
         * Own-node row served by this handler; realm, vendor id and both application ids come from
         * it.
         */
        private final LocalEntry application;

        /**
         * Owning activity. Request and answer processing and the thread pools are reached through
         * it.
         */
        private final DiameterActivity activity;

        /**
         * Codes and data types of the AVPs on the path that identifies a subsession, in nesting
         * order, or null when the protocol definition has no usable Subsession element.
         */
        private final SubsessionDefinition[] subsessionDefinition;

        /** Supervision time for subsessions in milliseconds, -1 when not configured. */
        private final int subsessionSupervisionTimer;

        /**
         * Character that joins a session id and a subsession id in
         * SessionHandler.compileSubsessionId. It is the first character of the Subsession
         * element's sep attribute, or '-' when there is no single Subsession element.
         */
        private final char sessionIdSeparatorChar;

        /**
         * createHandlers always passes true. In DSA mode a handler with false makes process hand
         * request events to the DSA enhancements instead of the local flow.
         */
        private final boolean isLocallySupported;

        /**
         * Sub-handlers keyed by origin host and realm. The map is only non-null on top-level
         * handlers that createHandlers builds when DCF origin host info is allowed; processRequest
         * picks a sub-handler from it by the request's origin.
         */
        private final HashMap<String, MessageHandler> subHandlerMap;

        /**
         * Origin hosts whose requests passed validateMessageOrigin on this handler. getHandler
         * uses it to choose the handler for an outgoing request to that host.
         */
        private Set<String> handledHosts = new HashSet<String>();

        /**
         * Builds one handler per own-node row, stopping at the first empty row. The own
         * Origin-State-Id is computed once, and each row's protocol definition XML is parsed into
         * a variant, a parser, a RAR/ASR parser and subsession settings. In DCF mode with origin
         * host info allowed, rows sharing realm and accounting id with an existing handler become
         * its sub-handlers; everywhere else each row is its own top-level handler. A
         * ModelException or InvalidRow on any row aborts setup with ActivitySetupException.
         */
        public static List<MessageHandler> createHandlers(DiameterActivity activity, Logger aLogger, boolean isDCFConfiguration)
                throws ActivitySetupException {
            List<MessageHandler> handlers = new LinkedList<MessageHandler>();
            final DiameterProfile diameterPeerProfile = activity.getSystem().getProfile(DiameterProfile.class);
            DiameterProtocolDefinitionProfile protocolDefProfile = activity.getSystem().getProfile(DiameterProtocolDefinitionProfile.class);
            final boolean debug = aLogger.isLoggable(Level.FINER);
            if (debug) {
                aLogger.finer("Loaded the Diameter F-E profiles successfully. Trying to read Own Node Description table.");
            }
            // The non-DCF own-node table is the default; it is replaced below only when DCF is
            // licensed, the update has migrated and the profile is on the DCF revision.
            Object[][] localAppTable = diameterPeerProfile.localAppTable.getMatrixValue();

            /**** use the DCF Own Node Description Table when the DCF revision has been migrated *****/
            if (isDCFConfiguration && DiameterActivityDCFUpdator.hasMigrated && diameterPeerProfile.getDCFRevision()) {
                localAppTable = diameterPeerProfile.localAppTableDCF.getMatrixValue();
            }
            Object[][] protocolDefs = null;
            protocolDefs = protocolDefProfile.definitions.getMatrixValue();
            String originHost = diameterPeerProfile.ownHost.getValueAsString();
            String originRealm = diameterPeerProfile.ownRealm.getValueAsString();
            aLogger.finer("Trying to initialize the Origin-State-Id for own node.");
            // Reads and updates the persisted Origin-State-Id once, so every handler's default
            // outgoing AVPs carry the same value.
            int originStateId = getOriginStateId(diameterPeerProfile, aLogger);
            aLogger.finer("Initialized the Origin-State-Id for own Node.");

            // The loop stops at the first empty row, so rows after a blank one are never read; an
            // empty table yields an empty handler list, not an error.
            for (int i = 0; !MatrixUtil.isEmpty(localAppTable) && i < localAppTable.length && !MatrixUtil.isEmpty(localAppTable[i]); i++) {
                try {
                    aLogger.finer("Read the Locally supported applications table. Trying to read Realm-based routing table.");
                    LocalEntry localEntry;
                    if (isDCFConfiguration && DiameterActivityDCFUpdator.hasMigrated && diameterPeerProfile.getDCFRevision()) {
                        // The DCF row layout has extra origin host and realm columns, so a
                        // different factory method reads it; the flags checked here match those
                        // that chose the table above.
                        localEntry = EntryFactory.getLocalEntryDCF(localAppTable[i], protocolDefs);
                    }
                    else {
                        localEntry = EntryFactory.getLocalEntry(localAppTable[i], protocolDefs);
                    }
                    aLogger.finer("Read the Realm-based routing table.");
                    aLogger.finer("Trying to read and understand the Request/Response XML Editor Profile.");
                    // Each row carries its own protocol definition, so every handler gets its own
                    // parsed document and its own parsers; a null definition makes
                    // getProtocolDefinition throw.
                    Document protocolDefinition = getProtocolDefinition(localEntry.getProtocolDef().getBytes(), aLogger);
                    DiameterVariant variant = RecordDefinition.getDiameterVariant(localEntry.getAcctAppId(), localEntry.getAuthAppId(),
                            protocolDefinition, aLogger, activity.getMessageProcessingLogger());
                    Avp[] defAvpsIn = variant.getAvpsIn();
                    // Default AVPs added to outgoing messages: own host and realm from the
                    // profile, the row's auth application id and the Origin-State-Id computed
                    // above.
                    Avp[] defAvpsOut = variant.createAvpsOut(originHost, originRealm, localEntry.getAuthAppId(), originStateId);
                    Parser parser = new Parser(protocolDefinition, true, defAvpsOut, defAvpsIn, activity.getMessageProcessingLogger());
                    // The RAR/ASR parser is built with own host and the row's realm; it later
                    // encodes server-initiated requests and decodes their answers.
                    Parser rarAsrParser = RarAsrUtil.createRarAsrParser(protocolDefinition, activity.getMessageProcessingLogger(),
                            RarAsrUtil.ParserType.FRONTEND, diameterPeerProfile.ownHost.getValueAsString(), localEntry.getRealm());

                    // Returns null when there is no single Subsession element or no request
                    // matches its path; it throws when requests define different paths.
                    SubsessionDefinition[] subsessionDefinition = extractSubSessionDefinition(protocolDefinition);
                    if (subsessionDefinition != null && debug) {
                        aLogger.finer("Subsession definition found, " + Arrays.toString(subsessionDefinition));
                    }
                    char sessionIdSeparator = extractSessionIdSeparatorCharacter(protocolDefinition);
                    // Milliseconds, or -1 when the Subsession element has no supervisionTimer
                    // attribute.
                    int subsessionSupervisionTimer = extractSubsessionSupervisionTimer(protocolDefinition);

                    /*************  check handlers if has the same realm  ****************/
                    if (isDCFConfiguration && diameterPeerProfile.getDCFRevision() && diameterPeerProfile.getAllowOriginHostInfo().getBooleanValue()) {
                        // In this mode a row with an empty origin host or an empty origin realm
                        // produces no handler at all, since the inner if has no else branch.
                        if ((!localAppTable[i][DiameterProfileRB.LocallySupportedColumnNamesDCF.ORIGIN_HOST.ordinal()].equals(""))
                                && !localAppTable[i][DiameterProfileRB.LocallySupportedColumnNamesDCF.ORIGIN_REALM.ordinal()].equals("")) {
                            // The first qualifying row always becomes a top-level handler with an
                            // empty sub-handler map, so later rows with the same realm and
                            // application have a parent to attach to.
                            if (handlers.size() == 0) {
                                HashMap<String, MessageHandler> tmpSubHandlermap = new HashMap<String, MessageHandler>();
                                handlers.add(new MessageHandler(activity, variant, new MessageValidator(variant, activity
                                        .getMessageProcessingLogger()), parser, rarAsrParser, localEntry, subsessionDefinition,
                                        sessionIdSeparator, subsessionSupervisionTimer, true, tmpSubHandlermap));

                            }
                            else {
                                // add a sub-handler to every handler with the same realm and application
                                String messageHandlerSubSessionKey = DiameterActivityMessageHandlerKey.DiameterActivityMessageHandlerKeyBoth(
                                        localAppTable[i][DiameterProfileRB.LocallySupportedColumnNamesDCF.ORIGIN_HOST.ordinal()].toString(),
                                        localAppTable[i][DiameterProfileRB.LocallySupportedColumnNamesDCF.ORIGIN_REALM.ordinal()].toString()).toString();
                                // Stays true unless some existing handler matches this row's realm
                                // and accounting application id. Every match receives its own
                                // sub-handler under the origin-host-and-realm key, and a later row
                                // with the same key replaces the earlier entry.
                                boolean hasRealmNotFound = true;
                                for (int j = 0; j < handlers.size(); ++j) {
                                    MessageHandler thisHandler = handlers.get(j);
                                    if (thisHandler.getRealm().equals(localEntry.getRealm())
                                            && thisHandler.getAppId() == localEntry.getAcctAppId()) {
                                        HashMap<String, MessageHandler> aSubHandlerMap = thisHandler.getSubHandlerMap();
                                        MessageHandler aHandle = new MessageHandler(activity, variant, new MessageValidator(variant,
                                                activity.getMessageProcessingLogger()), parser, rarAsrParser, localEntry, subsessionDefinition,
                                                sessionIdSeparator, subsessionSupervisionTimer, true, null);
                                        aSubHandlerMap.put(messageHandlerSubSessionKey, aHandle);
                                        hasRealmNotFound = false;
                                    }
                                }

                                // A row that matches no existing realm and accounting id becomes a
                                // new top-level handler with its own empty sub-handler map.
                                if (hasRealmNotFound) {
                                    HashMap<String, MessageHandler> tmpSubHandlermap = new HashMap<String, MessageHandler>();
                                    handlers.add(new MessageHandler(activity, variant, new MessageValidator(variant, activity
                                            .getMessageProcessingLogger()), parser, rarAsrParser, localEntry, subsessionDefinition,
                                            sessionIdSeparator, subsessionSupervisionTimer, true, tmpSubHandlermap));
                                }
                            }
                        }
                    }
                    else {
                        // Outside the origin-host mode every row becomes a top-level handler
                        // without a sub-handler map; processRequest then never consults
                        // sub-handlers because isOriginHostInfoSupport stays false.
                        handlers.add(new MessageHandler(activity, variant, new MessageValidator(variant, activity
                                .getMessageProcessingLogger()), parser, rarAsrParser, localEntry, subsessionDefinition, sessionIdSeparator,
                                subsessionSupervisionTimer, true, null));
                    }
                }
                catch (ModelException me) {
                    throw new ActivitySetupException("Failed in interpreting the XML definition for Diameter Front End. Reason:" + me.toString(),
                            me);
                }
                catch (InvalidRow e1) {
                    throw new ActivitySetupException(e1);
                }
            }

            return handlers;
        }

        /**
         * The Subsession element's avp attribute is a path of AVP names. Each Request element is
         * searched for child AVP elements along that path, and identical matches count once
         * because they are collected in a set. For avp="Outer.Inner" and a request whose AVP Outer
         * contains AVP Inner, the path is [Outer, Inner], and its codes and types are then read
         * from the AVP_Def elements. Two different paths throw, and no match returns null.
         */
        static SubsessionDefinition[] extractSubSessionDefinition(Document protocolDefinition)
                throws ActivitySetupException {
            String subsessionId = null;

            NodeList subsessionNodeList = protocolDefinition.getElementsByTagName("Subsession");
            // Zero Subsession elements and several Subsession elements are both treated as no
            // subsession definition.
            if (subsessionNodeList.getLength() == 1) {
                // there is a Subsession defined
                subsessionId = subsessionNodeList.item(0).getAttributes().getNamedItem("avp").getNodeValue();

                NodeList requestNodes = protocolDefinition.getElementsByTagName("Request");
                // A set of name lists, so requests that define the same path count once; only
                // differing paths make the definition ambiguous and fail setup.
                Set<List<String>> possibleSubSessionDefinitions = new HashSet<List<String>>();
                // search for a match in every request
                for (int i = 0; i < requestNodes.getLength(); i++) {
                    List<String> potentialMatch = findAvpsByNames(requestNodes.item(i), subsessionId);
                    if (potentialMatch.size() > 0) {
                        possibleSubSessionDefinitions.add(potentialMatch);
                    }
                }
                if (possibleSubSessionDefinitions.size() > 1) {
                    throw new ActivitySetupException("More than one possible definition of subsession identifier, "
                            + possibleSubSessionDefinitions.toString());
                }
                else if (possibleSubSessionDefinitions.size() == 1) {
                    // one definition is found, retrieve the possible names and figure out the codes
                    List<String> subsessionAVPNamesList = possibleSubSessionDefinitions.iterator().next();
                    NodeList avpDefs = protocolDefinition.getElementsByTagName("AVP_Def");
                    return resolveAVPCodes(avpDefs, subsessionAVPNamesList);
                }
                else {
                    return null;
                }
            }
            else {
                // there is no subsession defined
                return null;
            }
        }

        /**
         * Fills one slot per path name, in path order, with that name's code and data type from
         * its AVP_Def element. It returns as soon as every name is found; a name with no
         * definition leaves its slot null.
         */
        private static SubsessionDefinition[] resolveAVPCodes(NodeList avpDefs, List<String> subsessionAVPNamesList) {
            SubsessionDefinition[] subAvps = new SubsessionDefinition[subsessionAVPNamesList.size()];
            int found = 0;
            for (int i = 0; i < avpDefs.getLength(); i++) {
                Node avpDef = avpDefs.item(i);

                // Text and comment nodes between definitions have no attributes, so only element
                // nodes are examined.
                if (avpDef.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = avpDef.getAttributes().getNamedItem("name").getNodeValue();
                    String nodeType = avpDef.getAttributes().getNamedItem("type").getNodeValue();
                    if (subsessionAVPNamesList.contains(nodeName)) {
                        int index = subsessionAVPNamesList.indexOf(nodeName);
                        String avpID = avpDef.getAttributes().getNamedItem("code").getNodeValue();
                        // The code attribute is parsed as a decimal integer; a non-numeric code
                        // throws NumberFormatException out of setup.
                        subAvps[index] = new SubsessionDefinition(new Integer(avpID), nodeType);
                        found++;
                        if (found == subsessionAVPNamesList.size()) {
                            return subAvps;
                        }
                    }
                }
            }
            return subAvps;
        }

        /**
         * Matches child AVP elements of node against the front of the path string and recurses
         * into the matching child with the rest of the path. A name matches only if the path
         * equals it or continues with a separator that is not a letter, a digit or '-'. For the
         * path "Outer.Inner", a child "Outer" matches and the recursion continues with "Inner", a
         * child "Out" fails because 'e' follows, and for the path "Outer-Id" the child "Outer"
         * fails because '-' follows.
         */
        private static List<String> findAvpsByNames(Node node, String avpNames) {
            Vector<String> resultList = new Vector<String>();
            NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);
                if (childNode.getNodeName().equals("AVP")) {
                    NamedNodeMap attributes = childNode.getAttributes();
                    Node nameNode = attributes.getNamedItem("name");
                    int nameLength = nameNode.getNodeValue().length();
                    if (avpNames.startsWith(nameNode.getNodeValue()) && (avpNames.length() == nameLength
                            || (!Character.isLetterOrDigit(avpNames.charAt(nameLength)) && avpNames.charAt(nameLength) != '-'))) {
                        resultList.add(nameNode.getNodeValue());
                        // The +1 skips the one separator character after the name.
                        int offset = nameNode.getNodeValue().length() + 1;
                        // Recursion only happens when path text remains after the separator and
                        // the matched element has children; otherwise the list ends at this name.
                        if (offset < avpNames.length() && childNode.hasChildNodes()) {
                            resultList.addAll(findAvpsByNames(childNode, avpNames.substring(offset)));
                        }
                    }
                }
            }
            return resultList;
        }

        /**
         * Returns the first character of the single Subsession element's sep attribute, so "/;"
         * gives '/'; an empty sep value makes toCharArray()[0] throw
         * ArrayIndexOutOfBoundsException.
         */
        static char extractSessionIdSeparatorCharacter(Document protocolDefinition)
                throws ActivitySetupException {
            NodeList subsessionNodeList = protocolDefinition.getElementsByTagName("Subsession");
            if (subsessionNodeList.getLength() == 1) {
                String separatorChar = subsessionNodeList.item(0).getAttributes().getNamedItem("sep").getNodeValue();
                return separatorChar.toCharArray()[0];
            }
            else {
                return '-';
            }
        }

        /**
         * Converts the supervisionTimer attribute from seconds to milliseconds, so "30" becomes
         * 30000. It returns -1 when there is no single Subsession element or no such attribute,
         * and determineSubsessionInterimValue only uses values above zero.
         */
        static int extractSubsessionSupervisionTimer(Document protocolDefinition)
                throws ActivitySetupException {
            NodeList subsessionNodeList = protocolDefinition.getElementsByTagName("Subsession");
            if (subsessionNodeList.getLength() == 1) {
                Node supervisionTimerNode = subsessionNodeList.item(0).getAttributes().getNamedItem("supervisionTimer");
                if (supervisionTimerNode != null) {
                    return Integer.valueOf(supervisionTimerNode.getNodeValue()) * 1000;
                }
            }
            return -1;
        }

        /**
         * Private, so handlers only come from createHandlers, the DSA enhancements through
         * getMessageHandler, or code in this class; a null subHandlerMap marks a handler that has
         * no sub-handlers.
         */
        private MessageHandler(DiameterActivity activity, DiameterVariant variant, MessageValidator messageValidator, Parser parser,
                               Parser rarAsrParser, LocalEntry localEntry, SubsessionDefinition[] subsessionDefinition, char sessionIdSeparatorChar,
                               int subsessionSupervisionTimer, boolean isLocallySupportedApp, HashMap<String, MessageHandler> subHandlerMap) {
            this.activity = activity;
            this.variant = variant;
            this.messageValidator = messageValidator;
            this.parser = parser;
            this.rarAsrParser = rarAsrParser;
            application = localEntry;
            this.subsessionDefinition = subsessionDefinition;
            this.sessionIdSeparatorChar = sessionIdSeparatorChar;
            this.subsessionSupervisionTimer = subsessionSupervisionTimer;
            isLocallySupported = isLocallySupportedApp;
            this.subHandlerMap = subHandlerMap;
        }

        /**
         * Both the accounting and the auth application id must equal the row's values; a request
         * with acct 4 and auth 0 does not match a row with acct 4 and auth 4.
         */
        public boolean match(ApplicationId appId) {
            return appId.getAcctApplId() == application.getAcctAppId() &&
                    appId.getAuthApplId() == application.getAuthAppId();
        }

        public String getRealm() {
            return this.application.getRealm();
        }

        public int getAppId() {
            return this.application.getAcctAppId();
        }

        /**
         * Builds a new ApplicationId from vendor, accounting and auth ids on every call, so
         * callers may keep or change the result.
         */
        public ApplicationId getApplicationId() {
            return new ApplicationId(this.application.getVendorId(), this.application.getAcctAppId(), this.application.getAuthAppId());
        }

        /**
         * Called by the stack as an application request listener. It runs the request on the
         * caller's thread and returns any error answer that processRequest produces.
         */
        public DiameterAnswer processRequest(DiameterRequest msg) {
            return this.activity.processRequest(this, msg);
        }

        public MapEvent createEvent() {
            return activity.getEventFactory().createEvent();
        }

        public Map<String, Object> parseAvpsToMap(List<Avp> avpList, Map<String, Object> map)
                throws ModelException {
            return this.parser.parseAvpsToMap(avpList, map);
        }

        public boolean isHeaderRequiredInMapEvent()
                throws ModelException {
            return this.parser.isHeaderRequired();
        }

        public Integer getCommandCodeAvpCode() {
            return parser.getCommandCodeAvpCode();
        }

        public Logger getLogger() {
            return activity.getMessageProcessingLogger();
        }

        public List<Avp> parseMapToAvps(Map<String, Object> processingMap)
                throws ModelException {
            return parser.parseMapToAvps(processingMap);
        }

        public long[] getSupportedVendorId() {
            return parser.getSupportedVendorId();
        }

        /**
         * Obtains the sub-handlers keyed by origin host and realm.
         *
         * @return a HashMap<String, MessageHandler> instance, may be null
         */
        public HashMap<String, MessageHandler> getSubHandlerMap() {
            return subHandlerMap;
        }

        /**
         * Returns at once; the answer is decoded on the response pool by
         * DiameterActivity.processAnswer, which matches it to its transaction through the
         * Session-Id.
         */
        public void processAnswer(final DiameterAnswer answer, final DiameterRequest request) {
            final MessageHandler handler = this;
            // offloading to another thread allows multiple answers to be decoded in parallel
            handler.activity.responseExecutorThreadPool.execute(new Runnable() {
                public void run() {
                    handler.activity.processAnswer(handler, answer, request);
                }
            });
        }

        public int getVendorId() {
            return application.getVendorId();
        }

        /**
         * The realm message path: requests are copied into a DiameterRequest and processed on the
         * request pool, and null is returned, while answers are returned unchanged to the caller.
         */
        public DiameterMessage processMessage(final DiameterMessage msg) {
            final MessageHandler handler = this;
            if (msg.isRequest()) {
                // offload incoming requests to a separate thread so that they can be decoded in parallel
                handler.activity.requestExecutorThreadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            handler.activity.processRequest(handler, new DiameterRequest(msg));
                        }
                        catch (BadMessageException e) {
                            handler.getLogger().log(Level.SEVERE,
                                    "Failed to read incoming Diameter request, discarding it. Reason: " + e.getMessage(), e);
                        }
                    }
                });
                return null;
            }
            else {
                return msg;
            }
        }

        @Override
        public String toString() {
            return "realm: " + getRealm() + " " + getApplicationId();
        }

        /**
         * @return the subsession definition, or null if none is defined in the protocol definition.
         */
        public SubsessionDefinition[] getSubSessionDefinition() {
            return subsessionDefinition;
        }

        public boolean isSubSessionDefined() {
            return subsessionDefinition != null;
        }

        /**
         * Returns an error answer for the caller to send, or null when the origin is acceptable.
         * If checkOriginStateId is set and the client's Origin-State-Id differs from the one
         * stored for its host, all sessions of that host are removed, except when stateless
         * supervision is disabled. The host is recorded in handledHosts only when validation
         * succeeds.
         */
        public DiameterAnswer validateMessageOrigin(MasterTransaction transaction, boolean checkOriginStateId)
                throws MessageValidationException {
            DiameterRequest diameterRequest = (DiameterRequest) transaction.getRequest().getData();
            DiameterAnswer answer = null;
            try {
                // Requests with this one command code additionally get their vendor-specific
                // application id validated before the origin fields are read.
                if (diameterRequest.getCommandCode() == 16777214) {
                    messageValidator.validateVendorSpecificAppId(diameterRequest);
                }
                String originHost = messageValidator.getOriginHost(diameterRequest);
                if (checkOriginStateId
                        && !this.activity.clientOriginStateIdList.checkOriginStateId(originHost, messageValidator
                        .getOriginStateId(diameterRequest))) {
                    if (!this.activity.disableStatelessSupervision) {
                        this.activity.mySessionHandler.removeSessionsFromHost(originHost);
                    }
                }
                handledHosts.add(originHost);
            }
            catch (MessageValidationException e) {
                if (activity.warning(SubComponent.MessageProcessing)) {
                    activity.warning(SubComponent.MessageProcessing, transaction,
                            "MessageValidationException Diameter Front End failed decoding diameter request. ", e.getMessage());
                }
                // The error answer carries result code 5004 and the variant's record type code; it
                // is returned, not sent, so the caller decides when to send it.
                answer = messageValidator.createErrorAnswer(diameterRequest, 5004L, variant.getRecordTypeCode());
            }
            return answer;
        }

        /**
         * Clears the sub-handler map and releases both parsers. The handler stays reachable
         * through the stack until its request listener is removed, so deactivate removes the
         * listeners first.
         */
        public void destroy() {
            if (subHandlerMap != null) {
                subHandlerMap.clear();
            }
            if (parser != null) {
                parser.destroy();
            }
            if (rarAsrParser != null) {
                rarAsrParser.destroy();
            }
        }

        /**
         * @param originHost
         *
         * @return true if a request from the given host has been handled by this handler
         */
        public boolean handlesHost(String originHost) {
            // Answers from handledHosts, which only validateMessageOrigin fills, so a host whose
            // requests never passed validation is never matched here.
            return handledHosts.contains(originHost);
        }

        /**
         * @return the isLocallySupported
         */
        public boolean isLocallySupported() {
            return isLocallySupported;
        }
    }

    /**
     * Defines a subsession.  It is identified by the subsessionAVP, and the data type of that avp.
     */
    public static class SubsessionDefinition {

        /**
         * AVP code that carries the subsession identifier, as read from the AVP_Def code
         * attribute.
         */
        private int subsessionAVP;

        /**
         * Numeric data type from ParserImpl.datatypeToInt, or 0 when the type name is unknown to
         * the parser.
         */
        private int subsessionAVPDataType;

        /**
         * An unrecognized type name is not an error here; the data type silently becomes 0.
         */
        public SubsessionDefinition(int subsessionAVP, String subsessionAVPDataType) {
            this.subsessionAVP = subsessionAVP;
            try {
                this.subsessionAVPDataType = ParserImpl.datatypeToInt(subsessionAVPDataType);
            }
            catch (ModelException e) {
                this.subsessionAVPDataType = 0;
            }
        }

        public Integer getSubSessionAVP() {
            return subsessionAVP;
        }

        public int getSubSessionAVPDataType() {
            return subsessionAVPDataType;
        }

    }

    /**
     * The setup order matters: loggers and thread pools first, then the licence flags, handlers
     * from createHandlers, optional DSA handlers and redirect settings. Only after that does
     * stackInit run, because it registers the handlers and passes the redirect values on to route
     * handlers. Session timing, the validator, the outgoing-request pool, the lock and the started
     * requests watcher come last.
     */
    @SuppressWarnings("boxing")
    @Override
    protected void localInitialize()
            throws ActivitySetupException {

        this.communicationLogger = LoggerFactory.createLogger("module.Communication.Diameter Stack");
        this.workflowLogger = getLogger(SubComponent.Workflow);
        this.sessionHandlingLogger = getLogger(SubComponent.SessionHandling);
        this.initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
        this.messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
        final boolean debug = this.initializationAndCleanupLogger.isLoggable(Level.FINER);
        // Created before the licence check because isDSAConfiguration is read from it on the next
        // lines.
        this.dsaEnhancements = new DiameterActivityDSAEnhancements(this, this.initializationAndCleanupLogger);
        // Create Thread Pool.
        requestExecutorThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE, Executors.defaultThreadFactory());
        // Separate pools keep slow answer decoding from delaying incoming requests, and the
        // reverse.
        responseExecutorThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE, Executors.defaultThreadFactory());
        final DiameterProfile diameterPeerProfile = getSystem().getProfile(DiameterProfile.class);
        final DiameterSessionProfile diameterSessionProfile = getSystem().getProfile(DiameterSessionProfile.class);
        this.isDSAConfiguration = this.dsaEnhancements.isLicensed();
        // Licensed-configuration check for DCF; when it fails, isOriginHostInfoSupport stays false
        // and only the standard own-node table is used.
        this.isDCFConfiguration = getActivity().getSystem().getConfig().isLicensedConfiguration("CXC4010200/602");
        if (this.isDCFConfiguration) {
            // Origin-host sub-handlers are only consulted when DCF is licensed, migrated, on the
            // DCF revision and allowed by the profile; all four must hold.
            this.isOriginHostInfoSupport =
                    DiameterActivityDCFUpdator.hasMigrated && diameterPeerProfile.getDCFRevision() &&
                            diameterPeerProfile.allowOriginHostInfo.getBooleanValue() && this.isDCFConfiguration;
        }
        if (debug) {
            this.initializationAndCleanupLogger
                    .finer("Loaded the Diameter F-E profiles successfully. Trying to read Own Node Description table.");
        }
        // Handlers must exist before stackInit, which registers each one with the stack as a
        // request listener for its realm and application.
        this.handlers = MessageHandler.createHandlers(this, this.initializationAndCleanupLogger, this.isDCFConfiguration);
        if (debug) {
            this.initializationAndCleanupLogger.finer("Initialized the Request/Response XML Editor Profile. Trying to initialize the Diameter Stack.");
        }
        /***************   Create dsa activity ***************************/
        if (this.isDSAConfiguration) {
            // DSA initialization and its extra handlers follow the local handlers, so both sets
            // exist before stackInit adds proxy routes.
            this.dsaEnhancements.initialize();
            this.dsaEnhancements.createHandlers(this);
        }

        // Stored as the enum ordinal of the profile value; an unknown option name makes valueOf
        // throw IllegalArgumentException and setup stops.
        this.redirectHostUsage = DiameterProfile.RedirectHostUsageOption.valueOf(diameterPeerProfile.redirectHostUsage.getValueAsString())
                .ordinal();
        this.redirectMaxCacheTime = diameterPeerProfile.redirectMaxCacheTime.getIntValue();

        // Configures the stack object; the stack is not started until activate.
        stackInit(diameterPeerProfile, diameterSessionProfile);
        if (debug) {
            this.initializationAndCleanupLogger.finer("Initialized the Diameter Stack.");
        }
        // Stores Origin-State-Id values per client host; validateMessageOrigin compares against it
        // to detect a restarted client.
        this.clientOriginStateIdList = new OriginStateIdList(this.messageProcessingLogger);
        this.profileSessionSupervisionTime = diameterSessionProfile.sessionTimeout.getIntValue(); // seconds
        // The profile gives seconds; the watcher and expiry logic work in milliseconds, so 5
        // becomes 5000.
        this.responseTimeout = diameterSessionProfile.responseTimeout.getIntValue() * 1000; // ms
        this.isStateLess = diameterSessionProfile.statelessModeEnabled.getBooleanValue();
        if (this.isStateLess) {
            // Stateless session mode does not need locks
            this.disableStatelessSupervision = Boolean.getBoolean("EnableStatelessWithSessionLock") ? false : true;
            if (debug) {
                this.initializationAndCleanupLogger.finer("Diameter Front End will start in State-less mode.");
            }
        }
        else {
            if (debug) {
                this.initializationAndCleanupLogger.finer("Diameter Front End will start in State-full mode.");
            }
        }
        if (debug) {
            this.initializationAndCleanupLogger.finer("Initialization of the Diameter F-E Activity Completed.");
        }
        this.queueParallelInterims = false;
        SessionValidator validator;
        // Stateless mode always gets the stateless validator, even when the profile also allows
        // parallel interims.
        if (this.isStateLess) {
            validator = new StatelessSessionValidator();
        }
        else if (diameterSessionProfile.allowParallelInterims.getBooleanValue()) {
            // Interim queueing is only read when the node is stateful and parallel interims are
            // allowed; in every other case it stays false.
            this.queueParallelInterims = diameterSessionProfile.queueParallelInterims.getBooleanValue();
            if (this.queueParallelInterims) {
                try {
                    if (!Services.isLicensedItem("1/CXC4010200/1")) {
                        throw new ActivitySetupException("No license for processing parallel interims sequentially.");
                    }
                }
                catch (Exception e) {
                }
            }
            // The parallel validator accepts overlapping interims of one session and is told
            // whether they are queued or processed at once.
            validator = new ParallelSessionValidator(this.queueParallelInterims);
        }
        else {
            // Without parallel interims, record numbers are checked with the policy named in the
            // profile; an unknown name falls back to no check.
            validator = new StatefullSessionValidator(createSequenceChecker(diameterSessionProfile.recordNumberSequenceCheck
                    .getValueAsString()));
        }
        this.myValidator = validator;
        // Pool for ExecutorCommand; outgoing requests that arrive before this point would have
        // nowhere to run.
        this.myThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE, Executors.defaultThreadFactory());
        this.readWriteLock = new ReentrantReadWriteLock(true);
        this.requestsWatcher = new ExtendedExpiryWatcher<OutstandingServerRequest>();
        this.requestsWatcher.addListener(this);
        // The activity registers itself as the listener before starting, so every expired
        // outstanding request reaches expires.
        this.requestsWatcher.start();

    }

    /**
     * Releases what localInitialize and activate built: the watcher is stopped, handlers are
     * destroyed, all pools are shut down, the container's sessions are removed, and relay, DSA and
     * host-count state is cleared. The pools are only shut down and not awaited, so queued tasks
     * may still run afterwards. The stack reference is dropped without stopping it here;
     * deactivate stops it.
     */
    @Override
    protected void localCleanup() {
        if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            this.initializationAndCleanupLogger.finer("Diameter Front End Activity releasing all resources allocated to the activity.");
        }
        this.requestsWatcher.terminate();
        // Nulling the watcher means any later processAnswer or ExecutorCommand on this instance
        // would fail, so cleanup must follow deactivate.
        this.requestsWatcher = null;
        if (this.handlers != null) {
            for (MessageHandler handler : this.handlers) {
                handler.destroy();
            }
            this.handlers.clear();
        }
        if (null != this.myThreadPool) {
            this.myThreadPool.shutdown();
            this.myThreadPool = null;
        }
        if (null != this.requestExecutorThreadPool) {
            this.requestExecutorThreadPool.shutdown();
            this.requestExecutorThreadPool = null;
        }
        if (null != this.responseExecutorThreadPool) {
            this.responseExecutorThreadPool.shutdown();
            this.responseExecutorThreadPool = null;
        }
        if (this.mySessionHandler != null) {
            this.mySessionHandler.removeSessionsFromConfig();
        }
        this.myStack = null;
        if (this.relayCounterHandler != null) {
            this.relayCounterHandler.cleanUp();
            this.relayCounterHandler = null;
        }
        if (this.isDSAConfiguration) {
            this.dsaEnhancements.cleanUp();
        }
        // Clearing the counts lets a following localInitialize rebuild them from the routing
        // table, starting at zero.
        this.Host_In_Use_Count.clear();
    }

    /**
     * Connects the session handler and starts the Diameter stack.
     *
     * @throws ActivitySetupException
     *         If the activity could not be properly initialized.
     */
    public void activate()
            throws ActivitySetupException {
        // Looks up the session container named in the session profile. A stateful node without one
        // fails setup, while a stateless node continues with whatever
        // CommonDiameterInitializationHelper returns. It then reads the any-request licence and
        // starts the stack, after which requests can arrive; the stack must have been built by
        // localInitialize first.
        try {
            final DiameterSessionProfile ds = getSystem().getProfile(DiameterSessionProfile.class);
            String containerName = ds.containerName.getValueAsString();

            // The names "None" and "" and a container name that does not resolve to a system are
            // all treated as no container.
            if (containerName.equals("None") || containerName.equals("") ||
                    getSystem().getConfig().getSystemByName(containerName) == null) {
                if (!this.isStateLess) {
                    throw new ActivitySetupException("No container connected for " + getName());
                }
            }
            this.mySessionHandler = CommonDiameterInitializationHelper.getSessionHandler(this, containerName,
                    this.isStateLess, this.queueParallelInterims, this.sessionHandlingLogger);
            if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                this.initializationAndCleanupLogger.finer("Starting DiameterStack");
            }
            this.isAnyRequestLicenceEnabled = Services.isLicensedItemOk("2/CXC4010200/1");
            // Starting the stack opens the listening port and peer connections, so every handler
            // and session structure must already be in place.
            this.myStack.start();

        }
        catch (IOException e) {
            // On an I/O failure a partly started stack is stopped and its peer listener removed,
            // so a retry starts from a clean stack.
            if (this.myStack.isStarted()) {
                this.myStack.removePeerConnectionListener(this.peerHandler);
                this.myStack.stop(0);
            }
            String msg = "Unable to start DiameterStack." + '\n' + e.getMessage();
            throw new ActivitySetupException(msg, e);
        }
        catch (Exception e) {
            throw new ActivitySetupException("Unable to start DiameterStack due to configuration error : " + e.toString(), e);
        }
    }

    /**
     * Removes the request listeners, stops the stack and destroys the message handlers.
     */
    public void deactivate() {
        // Removes the listeners and stops the stack before destroying the handlers, so no request
        // reaches a handler whose parsers are already released.
        if (this.myStack != null) {
            this.myStack.removePeerConnectionListener(this.peerHandler);
            // Duplicate request detection is switched off before the stack stops.
            this.myStack.diameterConfig.setValue("DuplicateRequestDetectionActive", false);
            // Must run while this.handlers is still filled, because the listeners to remove are
            // read from it.
            removeRequestListeners(this.myStack.diameterConfig);
            if (this.myStack.isStarted()) {
                this.myStack.stop(0);
            }
        }
        if (this.handlers != null) {
            for (MessageHandler handler : this.handlers) {
                handler.destroy();
            }
            this.handlers.clear();
        }
        if (this.isDSAConfiguration) {
            this.dsaEnhancements.deactivate();
        }
    }

    /**
     * Initializes the Diameter stack based on profile configuration.
     *
     * @throws ActivitySetupException
     */
    private void stackInit(DiameterProfile diameterProfile, DiameterSessionProfile diameterSessionProfile)
            throws ActivitySetupException {
        // Creating a Diameter Stack Object.
        this.myStack = new DiameterStack();
        // The connection listener is created with the activity's name, notification ids for
        // connection errors and their clearing, and whether peers are contacted at startup.
        this.peerHandler = new PeerConnectionHandler(getName(), NotificationId.getNotificationId("DIAM_CHARGING_FRONT_CONN_ERROR"),
                NotificationId.getNotificationId("DIAM_CHARGING_FRONT_CONN_CEASE"), this.communicationLogger, this.myStack, diameterProfile
                .connectToPeers.getBooleanValue(), getTriggerIdentifer());
        this.myStack.addPeerConnectionListener(this.peerHandler);

        final DiameterConfig diameterConfig = this.myStack.getDiameterConfig();
        // The profile gives seconds; the stack timers take milliseconds as long values, so 30
        // becomes 30000.
        diameterConfig.setValue("TCTimer", diameterProfile.reconnectTime.getIntValue() * 1000L);
        diameterConfig.setValue("OwnProductName", diameterProfile.ownProductID.getValueAsString());
        diameterConfig.setValue("OwnVendorID", diameterProfile.ownVendorId.getValueAsString());
        diameterConfig.setValue("OwnRealm", diameterProfile.ownRealm.getValueAsString());
        // The same profile response timeout also sets responseTimeout in localInitialize, so the
        // stack's own message timeout and the watcher's expiry match.
        diameterConfig.setValue("DefaultMessageTimeout", diameterSessionProfile.responseTimeout.getIntValue() * 1000L);
        boolean linkFailureEnabled = diameterSessionProfile.linkFailureEnabled.getBooleanValue();
        // When link-failure handling is enabled, the stack is configured to send only over working
        // connections.
        diameterConfig.setValue("OnlySendIfConnectionWorking", linkFailureEnabled);
        /*
         *  When the own host is an IPv6 address the own FQDN is enclosed within square brackets
         */
        if (IPAddressUtil.isIPv6LiteralAddress(diameterProfile.ownHost.getValueAsString())) {
            // An IPv6 own host is bracketed in the FQDN, so "::1" becomes "[::1]".
            diameterConfig.setValue("OwnFQDN", "[" + diameterProfile.ownHost.getValueAsString() + "]");
        }
        else {
            diameterConfig.setValue("OwnFQDN", diameterProfile.ownHost.getValueAsString());
        }
        try {
            // A missing or non-numeric firmware revision is only logged, and capability exchange
            // then goes without it.
            int firmwareRevision = Integer.parseInt(diameterProfile.firmwareRevision.getValueAsString());
            diameterConfig.setValue("OwnFirmwareRevision", firmwareRevision);
        }
        catch (NumberFormatException e) {
            // If firmware version is not set it is ok to send without it ( so no need to update config )
            this.initializationAndCleanupLogger
                    .warning("During Stack initialization failed to read Firmware Revision number therefore will not use it in CER/CEA exchange.");
        }
        // These two flags decide whether peers outside the peer table may connect and whether such
        // peers get replies.
        diameterConfig.setValue("AcceptUnknownPeers", diameterProfile.acceptUnknownPeer.getBooleanValue());
        diameterConfig.setValue("SendReplyToUnknownPeers", diameterProfile.sendReplyToUnknownPeer.getBooleanValue());

        // Only TCP and SCTP set a listener port; any other transport value leaves DEFAULT_PORT
        // unused by the stack configuration.
        int port = DEFAULT_PORT;
        if (diameterProfile.transportProtocol.getValueAsString().equals(DiameterProfile.TransportOption.TCP.name())) {
            // A non-numeric port throws NumberFormatException out of stackInit, which
            // localInitialize does not catch.
            port = Integer.parseInt(diameterProfile.ownListenerPort.getValueAsString());
            diameterConfig.setValue("OwnTCPPort", port);
        }
        else if (diameterProfile.transportProtocol.getValueAsString().equals(DiameterProfile.TransportOption.SCTP.name())) {
            port = Integer.parseInt(diameterProfile.ownListenerPort.getValueAsString());
            diameterConfig.setValue("OwnSCTPPort", port);
            DiameterSctpProfile diameterSctpProfile = getSystem().getProfile(DiameterSctpProfile.class);
            CommonDiameterInitializationHelper.setSctpSupportInStack(diameterConfig, diameterSctpProfile, diameterProfile.ownHost
                    .getValueAsString());
            if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                this.initializationAndCleanupLogger.finer("SCTP support enabled, related SCTP configurations loaded in Stack.");
            }
        }
        boolean isDuplicateDetectionEnabled = diameterSessionProfile.duplicateRequestDetection.getBooleanValue();
        diameterConfig.setValue("DuplicateRequestDetectionActive", isDuplicateDetectionEnabled);

        if (isDuplicateDetectionEnabled) {
            // The cleanup interval and the maximum request age are profile seconds converted to
            // milliseconds; they are only set when detection is on.
            long cleanupInterval = diameterSessionProfile.cleanupInterval.getIntValue() * 1000L;
            long maxRequestAge = diameterSessionProfile.maxRequestAge.getIntValue() * 1000L;
            diameterConfig.setValue("MaxTimeInDuplicationQueue", maxRequestAge);
            diameterConfig.setValue("TimeBetweenWalksInDuplicationQueue", cleanupInterval);
        }
        // Watchdog timeout in seconds converted to milliseconds; here it is an int product, while
        // changeActivityRuntimeProperties sets it as a long.
        diameterConfig.setValue("TITimer", diameterProfile.watchDogTimeout.getIntValue() * 1000);

        DiameterTLSProfile diameterTLSProfile = getSystem().getProfile(DiameterTLSProfile.class);
        CommonDiameterInitializationHelper.setupTLSSettingProfile(diameterConfig, diameterTLSProfile, diameterProfile);
        // Peers must be in the peer table before addRouteInformation, which looks them up to
        // change their connect-at-startup setting.
        handlePeerTableDefinition(diameterProfile, diameterConfig);
        // Registers local applications and their listeners before the routing table, so locally
        // served realms exist as routes first.
        addLocalAppInformation(diameterConfig);
        Object[][] routingTable = diameterProfile.routingTable.getMatrixValue();
        boolean connectToPeers = diameterProfile.connectToPeers.getBooleanValue();
        addRouteInformation(routingTable, diameterConfig, connectToPeers);
        if (this.isDSAConfiguration) {
            Object[][] proxyTable = diameterProfile.proxyAppTable.getMatrixValue();
            // Proxy entries are only added for DSA, after the routing table, and use the same
            // connect-to-peers flag.
            this.dsaEnhancements.addProxyInformation(proxyTable, diameterConfig, connectToPeers);
            boolean isRedirectEnabled = diameterSessionProfile.enableRedirect.getBooleanValue();
            diameterConfig.setValue("RedirectHandlingActive", isRedirectEnabled);
            if (isRedirectEnabled) {
                @SuppressWarnings("deprecation")
                RedirectHandler myRedirectHandler = new DefaultRedirectHandler(this.myStack);
                diameterConfig.setRedirectHandler(myRedirectHandler);
            }
        }
    }

    /**
     * Analyses and initializes the peer table node for Diameter profile.
     *
     * @param diameterProfile
     * @param myConfig
     */
    private void handlePeerTableDefinition(DiameterProfile diameterProfile, DiameterConfig myConfig) {
        String allowedPeer = null;
        String protocolScheme = CommonDiameterInitializationHelper.getProtocolScheme(diameterProfile);
        String transportMode = diameterProfile.transportProtocol.getValueAsString();
        // Any transport value other than exactly "TCP" produces the sctp transport parameter.
        if ("TCP".equals(transportMode)) {
            transportMode = ";transport=tcp";
        }
        else {
            transportMode = ";transport=sctp";
        }

        Object[][] peerList = diameterProfile.peersToAllowTable.getMatrixValue();
        if (peerList.length == 0 && this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
            this.initializationAndCleanupLogger.finer("No Peers are defined in Peer Table.");
        }
        for (int i = 0; i < peerList.length; i++) {
            // Rows with a null host or a null port column are skipped without a log entry.
            if (peerList[i][0] == null || peerList[i][1] == null) {
                continue;
            }
            try {
                if (IPAddressUtil.isIPv6LiteralAddress(peerList[i][0].toString())) {
                    // IPv6 literals are bracketed in the row itself, so "::1" becomes "[::1]"
                    // before the scheme is prepended.
                    peerList[i][0] = "[" + peerList[i][0].toString() + "]";
                }
                allowedPeer = protocolScheme + peerList[i][0].toString(); // For example 'aaa://'
                // An empty port column leaves the port out of the URI.
                if (peerList[i][1] != null && !"".equals(peerList[i][1].toString())) {
                    allowedPeer = allowedPeer + ":" + peerList[i][1].toString();
                }
                allowedPeer = allowedPeer + transportMode;
                myConfig.addPeer(allowedPeer);
            }
            catch (UnknownServiceException e) {
                this.initializationAndCleanupLogger.log(Level.SEVERE, "Failed in Adding Peer [" + allowedPeer
                        + "] to Diameter Stack. (the supplied URI is faulty therefore skipping this address and continuing). Reason:" + e.getMessage(), e);
                continue;
            }
            catch (URISyntaxException e) {
                this.initializationAndCleanupLogger.log(Level.SEVERE, "Failed in Adding Peer [" + allowedPeer
                        + "] to Diameter Stack. (the supplied URI is faulty therefore skipping this address and continuing). Reason:" + e.getMessage(), e);
                continue;
            }
            if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                this.initializationAndCleanupLogger.finer("Added peer " + allowedPeer + " to list of allowed peers.");
            }
        }
        /*
         * Peers will not be connected automatically at diameter activity startup.
         */
        if (!diameterProfile.connectToPeers.getBooleanValue()) {
            // This walks every peer in the table, including peers added earlier by other tables,
            // and sets each one to wait for the peer to connect first.
            PeerTable peerTable = this.myStack.peerManager.getPeerTable();
            Iterator<PeerInfo> it = peerTable.getAllPeerInfo();
            while (it.hasNext()) {
                PeerInfo pi = it.next();
                pi.attemptToConnectAtStartup(false);
                if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                    this.initializationAndCleanupLogger.finer("Peer : " + pi.getDiameterUri().toString() +
                            " will be in passive mode. Connection will be established once we get a request from this Peer.");
                }
            }
        }
        else {
            if (this.initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                this.initializationAndCleanupLogger.finer("All defined Peers in Peer Table will be contacted at Diameter Activity startup and tried at regular interval until connection is established.");
            }
        }
    }

    /**
     * Adds the locally supported applications, their request listeners and supported vendors to the stack configuration.
     *
     * @param diameterConfig
     *         - Instance of DiameterConfig
     *
     * @throws ActivitySetupException
     */
    private void addLocalAppInformation(DiameterConfig diameterConfig)
            throws ActivitySetupException {
        // For each handler this registers its application, a request listener keyed by application
        // id and realm, a local static route with action 0 and a placeholder URI, and the parser's
        // supported vendor ids. A repeated application and realm pair is only warned about. URI
        // errors from the placeholder route are ignored.
        if (this.handlers != null) {
            for (MessageHandler handler : this.handlers) {
                ApplicationId aid = handler.getApplicationId();
                diameterConfig.addApplication(aid);
                try {
                    diameterConfig.addRequestListener(handler, new RoutingInfoHolder(aid.getApplicationId(), handler.getRealm()));
                    // The placeholder URI is not used for connecting; the route only makes the
                    // handler's realm known to the stack with action code 0.
                    diameterConfig.addStaticRoute(0, handler.getRealm(), (int) aid.getApplicationId(), "aaa://not.used.for.local");
                }
                catch (ApplicationAlreadyInUseException e) {
                    this.initializationAndCleanupLogger.warning("Request Listener for Application Id [" + aid.toString()
                            + " already exists. (Combination seems to be repeated in configuration.) Reason: " + e.getMessage());
                }
                catch (UnknownServiceException e) {
                }
                catch (URISyntaxException e) {
                }
                long[] suppVendID = handler.getSupportedVendorId();
                if (suppVendID != null) {
                    for (long aSuppVendID : suppVendID) {
                        diameterConfig.addSupportedVendor(aSuppVendID);
                    }
                }
            }
        }
        else {
            // Reached only when handlers is null, which createHandlers never returns; an empty
            // list registers nothing and passes.
            throw new ActivitySetupException(
                    "Own Node Definition is not defined in Profile. This is mandatory configuration and can not be left blank.");
        }
    }

    /**
     * Method removes the request listeners of the handlers from the stack configuration.
     *
     * @param diameterConfig
     *         - Instance of DiameterConfig
     */
    private void removeRequestListeners(DiameterConfig diameterConfig) {
        // Mirrors the registration in addLocalAppInformation, with the same application id and
        // realm key, so each listener removed is one that was added.
        if (this.handlers != null) {
            for (MessageHandler handler : this.handlers) {
                ApplicationId aid = handler.getApplicationId();
                diameterConfig.removeRequestListener(handler, new RoutingInfoHolder(aid.getApplicationId(), handler.getRealm()));
            }
        }
    }

    /*** Logic for routing table ****/

    /**
     * Takes the routing information from profiles and adds them to the stack configuration.
     *
     * @param routeMatrix
     *         - the routing table rows
     * @param diameterConfig
     *         - instance of DiameterConfig
     * @param isConnectToPeersActive
     *         - boolean value true in case Diameter Activity has been setup for active connection with peers, else false
     *
     * @throws ActivitySetupException
     */
    private void addRouteInformation(Object[][] routeMatrix, DiameterConfig diameterConfig, boolean isConnectToPeersActive)
            throws ActivitySetupException {
        // Adds one static route per server identifier of each row, keeps per-host use counts, and
        // sets connect-at-startup, peer selectors and relay or redirect handlers by realm action
        // code. It runs for the whole table at startup, and addDiameterRoute calls it with a
        // one-row table for rows added at runtime. A bad row or bad URI is logged and skipped.
        final boolean debug = this.initializationAndCleanupLogger.isLoggable(Level.FINER);
        // Add routing information if any
        if (routeMatrix[0][0] == null) {
            if (debug) {
                this.initializationAndCleanupLogger
                        .finer("No Routing Table entries are defined. Therefore all requests will be handled locally.");
            }
            // An empty first cell means an empty table; relay handlers are not created and every
            // request stays local.
            return;
        }

        // Every call with a non-empty table creates new relay counter and failure handlers, so a
        // runtime addition replaces the handlers that earlier routes were given.
        this.relayCounterHandler = new RelayCounterHandler(this.messageProcessingLogger, this);
        this.relayFailureHandler = new RelayFailureHandler(this.messageProcessingLogger);
        int tableSize = routeMatrix.length;
        for (int i = 0; i < tableSize; i++) {
            RoutingEntry entry;
            try {
                // A row that the factory rejects is logged with its index and skipped, and the
                // other rows still load.
                entry = EntryFactory.getRoutingEntry(routeMatrix[i]);
            }
            catch (InvalidRow e) {
                this.initializationAndCleanupLogger.log(Level.SEVERE, String.format("Row %d exception '%s'", i, e.getMessage()), e);
                continue;
            }

            // Collapses the two ids into one route id; a row with different non-zero ids throws
            // ActivitySetupException.
            int applicationId = getApplicationId(entry.getAcctAppId(), entry.getAuthAppId());
            try {
                // Server identifiers are comma-separated, and each one is trimmed and parsed as a
                // Diameter URI.
                StringTokenizer st = new StringTokenizer(entry.getServerIdentifier(), ",");
                Boolean first = true;
                while (st.hasMoreElements()) {
                    DiameterUri diameterUri = new DiameterUri(st.nextElement().toString().trim());
                    boolean connectToThisPeer = isConnectToPeersActive;
                    // Without DSA, only the first identifier is added. first only turns false once
                    // a peer selector is set, so when a row has no route strategy every identifier
                    // is still added. For "a,b" with a strategy, b is skipped unless DSA is
                    // licensed.
                    if (!first && !this.isDSAConfiguration) {
                        // If there are more than one server identifiers than this mean that there are multiple server
                        // identifiers to a single Realm. Since our system does not provide "Enhanced Realm Based Routing"
                        // therefore we will not be able to add this second (or so) server identifier to same Realm.
                        if (debug) {
                            this.initializationAndCleanupLogger
                                    .finer("Unable to add more than one Static Route to Realm : " + entry.getRealm()
                                            + ". Reason: Enhanced Realm Based Routing License not available.  ");
                        }
                        continue;
                    }
                    String host = diameterUri.getHost();
                    // A peer that the peer table made passive but that a route now needs is
                    // switched to connecting at startup, and this route treats it as active.
                    if (!connectToThisPeer && this.myStack.peerManager.getPeerTable().getPeerInfoFromURI(diameterUri) != null) {
                        // This means that the peer will have to be connected to at place where we were initially not intending to do this.
                        // So change the configuration for this Peer and start trying to active connect to this peer.
                        this.initializationAndCleanupLogger
                                .warning("Peer ["
                                        + entry.getServerIdentifier()
                                        + "] in Peer Table as well as Routing Table."
                                        + "Configuration : Connect to Peer at startup turned OFF. "
                                        + "But for Routing it needs to be contacted at Startup therefore enabling active connection for this node.");
                        this.myStack.peerManager.getPeerTable().getPeerInfo(host).attemptToConnectAtStartup(true);
                        connectToThisPeer = true;
                    }
                    diameterConfig.addStaticRoute(entry.getRealmActionCode(), entry.getRealm(), applicationId, diameterUri.toString());

                    String currentHost = diameterUri.getHost();
                    // Each added route counts one use of its host; removeDiameterRoute only
                    // disconnects a static peer once the count drops back from 1.
                    updateHostInUseCount(currentHost, false);

                    /***
                     * For realm action code 3 (REDIRECT) the peer is not connected at startup either.
                     ***/
                    if (!connectToThisPeer || entry.getRealmActionCode() == 3) {
                        // so this is a passive peer
                        this.myStack.peerManager.getPeerTable().getPeerInfo(host).attemptToConnectAtStartup(false);
                    }
                    // The peer selector is set only once per route.
                    if (first) {
                        // The selector is set once per row, from the first identifier that reaches
                        // this point; later identifiers share it.
                        if (entry.getRouteStrategy() != null) {
                            diameterConfig.setPeerSelectorForRoute(entry.getRouteStrategy(), entry.getRealm(), applicationId);
                            first = false;
                        }
                    }
                    if (debug) {
                        this.initializationAndCleanupLogger.finer("Added a Static Route (" + host + ") to Realm : " + entry.getRealm()
                                + ". Routing to this Realm will be done as " + entry.getRealmActionCode());
                    }
                }
            }
            catch (UnknownServiceException e) {
                this.initializationAndCleanupLogger
                        .log(Level.SEVERE, "Failed in adding static route to Diameter Configuration for Realm [" + entry.getRealm()
                                + "], Server Identifier [" + entry.getServerIdentifier()
                                + "] (Server Identifier is requesting a connection that the DiameterStack cannot provide.) Reason:" + e.getMessage(), e);
                continue;
            }
            catch (URISyntaxException e) {
                this.initializationAndCleanupLogger.log(Level.SEVERE,
                        "Failed in adding static route to Diameter Configuration for Realm [" + entry.getRealm() + "], Server Identifier [" +
                                entry.getServerIdentifier() + "] (Server Identifier is syntactically incorrect) Reason:" + e.getMessage(), e);
                continue;
            }

            // The action code chooses the extra handler: 1 relays with counting and failure
            // tracking, 3 redirects through RedirectRequestHandler, and any other code leaves the
            // request to local business logic.
            switch (entry.getRealmActionCode()) {
                case 1: // RELAY
                    if (debug) {
                        this.initializationAndCleanupLogger.finer("Found a RELAY Realm : " + entry.getRealm()
                                + ". Trying to activate the Realm Agent behaviour for this Realm.");
                    }
                    // Relay behaviour is switched on for the own node as soon as any RELAY or
                    // REDIRECT row is seen; nothing in this file switches it off.
                    this.myStack.ownPeerInfo.setValue("RelayAgentActive", true);
                    RelayCounterHandler countRelayHandler = this.getRelayCounterHandler();
                    diameterConfig.setUserHandlerForRoute(entry.getRealm(), applicationId, countRelayHandler);
                    // Each RELAY row adds the same failure listener to the configuration again.
                    diameterConfig.addFailureListener(this.relayFailureHandler);

                    break;
                case 3: // REDIRECT
                    if (debug) {
                        this.initializationAndCleanupLogger
                                .finer("Found a REDIRECT Realm : " + entry.getRealm()
                                        + ". Adding the UserHandler for processing messages before being redirected.");
                    }
                    this.myStack.ownPeerInfo.setValue("RelayAgentActive", true);
                    // The handler receives the row's server identifiers and the redirect usage and
                    // cache time, which localInitialize set before stackInit.
                    diameterConfig.setUserHandlerForRoute(entry.getRealm(), applicationId, new RedirectRequestHandler(this, entry
                            .getServerIdentifier(), this.redirectHostUsage, this.redirectMaxCacheTime, entry.getRealm(), applicationId,
                            this.messageProcessingLogger));
                    break;
                default:
                    if (debug) {
                        this.initializationAndCleanupLogger.finer("Request with [Realm=" + entry.getRealm()
                                + "] will be sent through the business logic as is the case with LOCAL routing.");
                    }
                    break;
            }
        }
    }

    /**
     * Collapses accounting and auth application ids into the one id used for routes. Equal ids
     * give that id, and a zero on one side gives the other side. For (4, 4), (4, 0) and (0, 4) the
     * result is 4, for (0, 0) it is 0, and for (3, 4) it throws ActivitySetupException.
     */
    static int getApplicationId(int acctId, int authId)
            throws ActivitySetupException {
        if (authId == acctId) {
            return acctId;
        }
        else if (authId == 0) {
            return acctId;
        }
        else if (acctId == 0) {
            return authId;
        }
        else if (acctId == authId && acctId == 0) {
            throw new ActivitySetupException(
                    "Authentication Application Id (AuthId) & Accounting Application Id (AcctId) can not be both Zeros.");
        }
        else if (acctId != authId) {
            throw new ActivitySetupException(
                    "Authentication Application Id (AuthId) & Accounting Application Id (AcctId) can not be both non zero and not equal to each other.");
        }
        return -1;
    }

    /*** Logic for routing table ends ****/

    //Inner wrapper class for parallel interim queueing
    class ParallelInterimProcessorImpl implements ParallelInterimProcessor {

        @Override
        public void processQueuedRequest(ParallelInterim i) {
            // Only Diameter front-end requests that still carry a handler are replayed, through
            // the session-aware processRequest; any other queued item is dropped without a log
            // entry.
            if (i != null && i.request != null && i.request instanceof cmg.stdapp.diameter.common.DiameterRequest) {
                cmg.stdapp.diameter.common.DiameterRequest req = (cmg.stdapp.diameter.common.DiameterRequest) i.request;
                MessageHandler handler = req.getHandler();
                if (handler != null) {
                    processRequest(handler, i.transaction, i.session, req);
                }
            }
        }
    }

    /**
     * Incoming Diameter Request has been received, thus send it forward.
     * <p>
     * The data, that is the DiameterRequest, must be parsed and a MapEvent made.
     *
     * @param requestHandler
     * @param diameterRequest
     *
     * @return DiameterAnswer, including the result-code, i.e. "Diameter error or warning".
     */
    public DiameterAnswer processRequest(MessageHandler requestHandler, DiameterRequest diameterRequest) {
        // The entry point for every incoming request. It picks the handler, or a sub-handler
        // matched by the request's origin, and wraps the stack request in an engine request. It
        // then creates a transaction, finds or creates the session and continues in the private
        // processRequest. Congestion and session errors return an error answer to the caller
        // instead of sending it; an illegal record number discards the transaction and returns
        // null.
        MessageHandler handler = null;
        if (this.isOriginHostInfoSupport) {
            try {
                // With origin host info, the sub-handler keyed by the request's origin host and
                // realm wins, and the receiving handler is used when there is none.
                handler =
                        requestHandler.getSubHandlerMap().get(
                                DiameterActivityMessageHandlerKey.messageHandlerkeyMaker(diameterRequest).toString()) != null ?
                                (requestHandler.getSubHandlerMap().get(DiameterActivityMessageHandlerKey.messageHandlerkeyMaker(diameterRequest).toString())) :
                                (requestHandler);
            }
            catch (Exception e) {
                // Any exception, including a NullPointerException from a handler without a
                // sub-handler map, falls back to the receiving handler, so a request is never
                // dropped for lack of a sub-handler.
                handler = requestHandler;
                this.messageProcessingLogger.log(Level.SEVERE, " Exception in getting peer Own sub-Handler ", e);
            }
        }
        else {
            handler = requestHandler;
        }
        MessageValidator messageValidator = handler.messageValidator;
        // The engine request keeps the handler, so localProcess and getHandler can later reach the
        // parser and validator of the handler that received it.
        cmg.stdapp.diameter.common.DiameterRequest request =
                new cmg.stdapp.diameter.common.DiameterRequest(diameterRequest, this, getShortName(), handler);
        MasterTransaction transaction;
        try {
            transaction = createTransaction(request);
        }
        catch (CongestionException e) {
            if (finer(SubComponent.MessageProcessing)) {
                this.messageProcessingLogger.finer(
                        "Diameter Front End is facing congestion problem hence rejecting the message with answer DIAMETER_TOO_BUSY.");
            }
            // Congestion gives result code 3004; no transaction exists yet, so there is nothing to
            // discard.
            return messageValidator.createErrorAnswer(diameterRequest, 3004L, 0);
        }
        if (finer(SubComponent.MessageProcessing)) {
            finer(SubComponent.MessageProcessing, transaction, "Received a Diameter Request containing AVPs: \n" +
                    TracingUtil.printAVPCodes(diameterRequest.getDiameterMessage()));
        }
        SessionData session = null;
        DiameterAnswer answer = null;
        try {
            // Subsession definitions and the separator must be set on the request before the
            // session lookup, because the session handler derives subsession ids from them.
            if (handler.isSubSessionDefined()) {
                request.setSubSessionDefinitions(handler.getSubSessionDefinition());
                request.setSeparatorChar(handler.sessionIdSeparatorChar);
            }
            // Without supervision every request gets a fresh session; otherwise an existing
            // session with this id is reused.
            session =
                    this.disableStatelessSupervision ? this.mySessionHandler.createSession(this, request) : this.mySessionHandler
                            .getOrCreateSession(this, request);
            // The transaction stores only the session id; later stages fetch the session again
            // through the session handler.
            transaction.setSession(session.getId());
            processRequest(handler, transaction, session, request);
        }
        catch (InvalidSessionDataException e) {
            this.sessionHandlingLogger
                    .log(Level.SEVERE, TracingUtil.makeIdStr(request, transaction)
                            + "InvalidSessionDataException Diameter Front End failed decoding diameter request, got invalid session data for session "
                            + e.getSessionID(), e);
            transaction.discard();
            // Invalid session data gives result code 5004; the transaction is discarded before the
            // answer is returned.
            return messageValidator.createErrorAnswer(diameterRequest, 5004L, 263);
        }
        catch (SessionNotFoundException e) {
            this.sessionHandlingLogger.log(Level.SEVERE, TracingUtil.makeIdStr(request, transaction)
                    + "SessionNotFoundException Diameter Front End session not found for " + e.getSessionID(), e);
            transaction.discard();
            // An unknown session gives result code 5002.
            return messageValidator.createErrorAnswer(diameterRequest, 5002L, 263);
        }
        catch (SessionOperationException e) {
            severe(SubComponent.SessionHandling, transaction, e.getMessage(), e);
            transaction.discard();
            // A failed session operation gives result code 5012, with the request's command code
            // as the third argument.
            return messageValidator.createErrorAnswer(diameterRequest, 5012L, diameterRequest.getCommandCode());
        }
        catch (IllegalRecordNumber e) {
            // An out-of-range record number gets no answer at all; the transaction is discarded
            // and null is returned.
            severe(SubComponent.SessionHandling, transaction, e.getMessage());
            answer = null;
            transaction.discard();
            return answer;
        }
        finally {
            if (answer != null) {
                abort(answer, transaction, session);
            }
        }
        return answer;
    }

    /***
     * Processes the request within its session. Error answers are sent directly.
     *
     * @param handler
     * @param transaction
     * @param session
     * @param request
     *
     * @return always null
     */
    private DiameterAnswer processRequest(MessageHandler handler, MasterTransaction transaction, SessionData session,
                                          cmg.stdapp.diameter.common.DiameterRequest request) {
        // Validates the request against its session under the session's monitor, queues it as a
        // parallel interim when that is on and earlier requests are still active, and otherwise
        // hands it to business logic through Operations.processRequest. Any error answer is sent
        // through abort in the finally block, and answer is reset, so this method returns null on
        // every path.
        MessageValidator messageValidator = handler.messageValidator;
        DiameterAnswer answer = null;
        DiameterRequest diameterRequest = (DiameterRequest) request.getData();
        try {
            // With supervision disabled there is no validation, locking or queueing, and the
            // request goes straight to business logic.
            if (!this.disableStatelessSupervision) {
                synchronized (session) {
                    // The validator runs here and may throw; the checks and the queue-position
                    // read happen under the same monitor, so two interims of one session cannot
                    // both see position 0.
                    this.mySessionHandler.processSession(this.myValidator, session, request);
                    // A positive position means earlier requests of this session are still active,
                    // so this one waits. processQueuedRequest replays it once its position is 0.
                    if (this.queueParallelInterims && session.getQueuePosition(request.getSessionData()) > 0) {
                        /*
                         * queue this interim by adding it to the transaction queue for this session.
                         */
                        if (request.getSessionData().getOperation() == SessionOperationType.END) {
                            // Queuing an END request is logged as severe with its queue position,
                            // but it is still queued like any interim.
                            severe(SubComponent.MessageProcessing, transaction, "Queued END transaction, pos:",
                                    session.getQueuePosition(request.getSessionData()));
                        }
                        this.mySessionHandler.addParallelInterim(new ParallelInterim(transaction, session, request));
                        return null;
                    }
                }
            }
            // An answer from Operations means business logic was not reached; it is sent through
            // abort below.
            answer = Operations.processRequest(transaction, handler, getActivity().getSystem().getName());
            if (answer != null && !this.disableStatelessSupervision) {
                // A locally produced answer unlocks the session here, since no business logic
                // response will arrive to release it.
                this.mySessionHandler.unlockActiveSession(session, request);
            }
        }
        catch (SessionNotFoundException e) {
            severe(SubComponent.SessionHandling, transaction, "SessionNotFoundException Diameter Front End session not found for ",
                    e.getSessionID(), e);
            // These error answers reach the peer through abort in the finally block, which
            // discards the transaction and may remove the session.
            answer = messageValidator.createErrorAnswer(diameterRequest, 5002L, 263);
        }
        catch (SessionOperationException e) {
            severe(SubComponent.SessionHandling, transaction, e.getMessage(), e);
            answer = messageValidator.createErrorAnswer(diameterRequest, 5012L, diameterRequest.getCommandCode());
        }
        catch (IllegalSessionStateException e) {
            severe(SubComponent.SessionHandling, transaction, "IllegalSessionStateException Diameter Front End got a ",
                    e.getRequestedType(), " in wrong session state. Current state is ", e.getLatestType(), e);
            // A request in the wrong session state gets result code 5012 with the variant's record
            // type code.
            answer = messageValidator.createErrorAnswer(diameterRequest, 5012L, handler.variant.getRecordTypeCode());
        }
        catch (IllegalRecordNumber e) {
            severe(SubComponent.SessionHandling, transaction, e.getMessage(), e);
            // An out-of-range record number is discarded without any answer to the peer.
            answer = null;
            transaction.discard();
        }
        catch (SessionBusyException e) {
            severe(SubComponent.SessionHandling, transaction,
                    "SessionBusyException Diameter Front End session is busy with outstanding request.", e);
            answer = messageValidator.createErrorAnswer(diameterRequest, 5012L, handler.variant.getRecordTypeCode());
        }
        finally {
            if (answer != null) {
                abort(answer, transaction, session);
                answer = null;
            }
        }
        return answer;
    }

    /**
     * Aborts the transaction and sends the requested answer to the outside world.
     */
    private void abort(DiameterAnswer answer, MasterTransaction transaction, SessionData session) {
        // Discards the transaction first. If the request was an END operation the session is
        // removed as well, so a failed termination does not leave the session behind. Any failure
        // while doing so is ignored so that the answer is still sent.
        try {
            if (transaction != null) {
                transaction.discard();
                cmg.stdapp.diameter.common.DiameterRequest request = (cmg.stdapp.diameter.common.DiameterRequest) transaction.getRequest();
                if (request.getSessionData().getOperation() == SessionOperationType.END) {
                    this.mySessionHandler.removeSession(session);
                }
            }
        }
        catch (Throwable e) {
            // session could not be removed, but we need to continue
        }
        if (answer != null) {
            answer.send();
        }
    }

    /**
     * Handles an answer to a request this activity sent, or a timeout when theAnswer is null. DSA
     * transactions are passed to the DSA enhancements. For the rest, the outstanding entry is
     * taken from the watcher by the request's Session-Id, which is the only link to the waiting
     * transaction. RAA and ASA side effects on the session follow, then the answer's AVPs are
     * parsed into the event before it is routed onward and resumed.
     */
    public void processAnswer(MessageHandler handler, DiameterAnswer theAnswer, DiameterRequest theRequest) {
        Transaction transaction = null;
        String requestSessionId = "";
        String requestidentityInfo = "";
        int requestCommandCode = 0;
        requestCommandCode = theRequest.getCommandCode();
        // In DSA mode a proxied request's transaction is found first; only when none is found does
        // the local outstanding-request path run.
        if (this.isDSAConfiguration) {
            transaction = this.dsaEnhancements.retrieveTransaction(handler, theRequest);
            if (transaction != null) {
                this.dsaEnhancements.processAnswer(handler, theAnswer, theRequest, transaction);
                return;
            }
        }
        MapEvent event;
        try {
            // The request's AVP 263 is read as the session id; an exception here, such as a
            // missing AVP, is logged below and the answer is discarded.
            requestSessionId = theRequest.getAvp(263).getAsUTF8String();
            requestCommandCode = theRequest.getCommandCode();
            OutstandingServerRequest outstandingRequest;
            // remove is paired with the synchronized add in ExecutorCommand and the synchronized
            // remove after a failed send; whichever of answer and expiry removes the entry first
            // handles the transaction.
            synchronized (this.requestsWatcher) {
                outstandingRequest = this.requestsWatcher.remove(requestSessionId);
            }
            // No entry means expiry or an earlier answer already took it, so this answer is
            // dropped.
            if (outstandingRequest == null) {
                requestidentityInfo = TracingUtil.makeIdStr(theRequest, transaction);
                if (finer(SubComponent.MessageProcessing)) {
                    finer(SubComponent.MessageProcessing, requestidentityInfo,
                            "Silently discarding diameter answer since it had no matching outstanding request. ");
                }
                return;
            }
            transaction = outstandingRequest.getTransaction();
            requestidentityInfo = TracingUtil.makeIdStr(theRequest, transaction);
            event = transaction.getEvent();
        }
        catch (Exception e) {
            severe(SubComponent.MessageProcessing, requestidentityInfo, //
                    "Failed to read required AVPs from the just received Diameter Answer. Silently discarding. Reason : ",
                    e.toString(), e);
            return;
        }
        try {
            if (theAnswer == null) {
                if (warning(SubComponent.MessageProcessing)) {
                    warning(SubComponent.MessageProcessing, requestidentityInfo, //
                            "Diameter Answer is Null. Request Timed Out. Setting Result-Code=1.");
                }
                // A null answer is treated as a request timeout and reported to business logic
                // with Result-Code "1", the same value expires uses.
                event.addParameter("Result-Code", "1");
            }
            else {
                if (finer(SubComponent.MessageProcessing)) {
                    finer(SubComponent.MessageProcessing, requestidentityInfo,
                            "Incoming Diameter Answer Structure : \n", TracingUtil.printAVPCodes(theAnswer.getDiameterMessage()));
                }
                // For an RAA on a stateful node the session's lifetime is extended by the profile
                // timeout.
                if (!this.isStateLess && requestCommandCode == RarAsrUtil.RAR_CODE) {
                    raaExtendLifetime(event, requestSessionId);
                }
                if (!this.isStateLess && requestCommandCode == RarAsrUtil.ASR_CODE) {
                    Object tmp = event.getParameter("Result-Action");
                    // Result-Action is read from the transaction's event, which holds what
                    // business logic put in the request, not the ASA's AVPs.
                    Integer action = tmp == null ? null : Integer.valueOf(tmp.toString());
                    if (action != null && action == 1) {
                        try {
                            if (this.messageProcessingLogger.isLoggable(Level.FINER)) {
                                this.messageProcessingLogger.finer("ASA received, will remove session from container.");
                            }
                            // Container session ids carry the prefix from getIdentifier, so it is
                            // prepended to the request's Session-Id.
                            this.mySessionHandler.removeSession(getIdentifier() + requestSessionId);
                        }
                        catch (SessionNotFoundException e) {
                            this.sessionHandlingLogger
                                    .warning("ASA received but problems occured when removing session. Probably due to session removal before ASA received.");
                            // A session that is already gone is reported to business logic as
                            // Result-Code "3".
                            event.addParameter("Result-Code", "3");
                        }
                    }
                }
                Map<String, Object> tmp = null;
                try {
                    List<Avp> aAvpList = new ArrayList<Avp>(theAnswer.getAvps());
                    // When the protocol definition has a Command-Code AVP, a synthetic AVP with
                    // the request's command code and the M bit cleared is added, so business logic
                    // can tell which request was answered.
                    if (handler.getCommandCodeAvpCode() != null) {
                        Avp aAvp = new Avp(handler.getCommandCodeAvpCode().intValue());
                        aAvp.setData(requestCommandCode);
                        aAvp.setMBit(false);
                        aAvpList.add(aAvp);
                    }
                    // Parses into the event's parameter container; parse failures below fail the
                    // transaction without routing it.
                    tmp = handler.rarAsrParser.parseAvpsToMap(aAvpList, event.getParameterContainer());
                }
                catch (ParseExceptionWithFailedAvp e) {
                    severe(SubComponent.MessageProcessing, requestidentityInfo, //
                            "Unable to parse RAA/ASA AVPs to map event. Reason: ", e.getMessage(), e);
                    transaction.fail();
                    return;
                }
                catch (ParseException parseException) {
                    severe(SubComponent.MessageProcessing, requestidentityInfo, //
                            "Unable to create map event from RAA/ASA AVPs. Reason: ", parseException.getMessage(), parseException);
                    transaction.fail();
                    return;
                }
                catch (ModelException e) {
                    severe(SubComponent.MessageProcessing, requestidentityInfo, //
                            "Failed to parse RAA/ASA AVP's to map event. Reason: ", e.getMessage(), e);
                    transaction.fail();
                    return;
                }
                event.addParameters(tmp);
                if (finer(SubComponent.MessageProcessing)) {
                    finer(SubComponent.MessageProcessing, "Diameter Answer received for ", requestidentityInfo, ".");
                }
            }
            // Routing happens before resume, so the transaction continues toward its next target
            // with the answer fields already in its event.
            route(transaction);
            transaction.resume();
        }
        catch (Exception e) {
            severe(SubComponent.MessageProcessing, //
                    "Unable to create MapEvent from Diameter Answer Received ", requestidentityInfo, //
                    "Reason: ", e.toString(), e);
            transaction.fail();
        }
    }

    /**
     * Extends the session by profileSessionSupervisionTime times 1000 milliseconds; for 600
     * seconds that is 600000. Any of the three session errors marks the event with Result-Code
     * "3".
     */
    private void raaExtendLifetime(MapEvent event, String requestSessionId) {
        try {
            if (this.messageProcessingLogger.isLoggable(Level.FINER)) {
                this.messageProcessingLogger.finer("RAA received, will extend session lifetime in container.");
            }
            this.mySessionHandler.extendSessionLifetime(this, requestSessionId, this.profileSessionSupervisionTime * 1000, true);
        }
        catch (InvalidSessionDataException e) {
            this.sessionHandlingLogger
                    .warning("RAA received but problems occured when extending session lifetime. Probably due to session removal before RAA received.");
            event.addParameter("Result-Code", "3");

        }
        catch (SessionNotFoundException e) {
            this.sessionHandlingLogger
                    .warning("RAA received but problems occured when extending session lifetime. Probably due to session removal before RAA received.");
            event.addParameter("Result-Code", "3");
        }
        catch (SessionOperationException e) {
            this.sessionHandlingLogger
                    .warning("RAA received but problems occured when extending session lifetime. Probably due to session removal before RAA received.");
            event.addParameter("Result-Code", "3");
        }
    }

    // An outgoing request awaiting its answer, expired by the requests watcher.
    private static class OutstandingServerRequest implements ExtendedExpirable {

        /**
         * Transaction suspended in process and resumed by processAnswer or expires.
         */
        private final Transaction transaction;

        /**
         * The key under which the watcher stores and removes this entry, so answers are matched by
         * Session-Id and not by hop-by-hop id.
         */
        private final String sessionId;

        private TimeStamp expiryTime;

        public OutstandingServerRequest(Transaction transaction, String sessionId, long expirytime) {
            this.transaction = transaction;
            this.sessionId = sessionId;
            // The expiry is an absolute time in milliseconds; ExecutorCommand passes the current
            // time plus responseTimeout.
            this.expiryTime = new TimeStamp(expirytime, sessionId);
        }

        public Transaction getTransaction() {
            return this.transaction;
        }

        public String getId() {
            return this.sessionId;
        }

        /**
         * Does nothing; timeout handling is done in DiameterActivity.expires, the listener this
         * activity registers on the watcher.
         */
        public void expire() {
        }

        public TimeStamp getExpiryTime() {
            return this.expiryTime;
        }

        public void setExpiryTime(TimeStamp timeStamp) {
            this.expiryTime = timeStamp;
        }

        /**
         * Orders entries by expiry time, so the earliest deadline comes first.
         */
        public int compareTo(Expirable o) {
            return (this.getExpiryTime().compareTo(o.getExpiryTime()));
        }

        @Override
        public String toString() {
            return TracingUtil.makeIdStr(this.transaction);
        }
    }

    /**
     * Null when the key, the event or the value is missing; other values are converted with
     * String.valueOf.
     */
    private String getParameterAsString(MapEvent event, MapEventParameterInfo key) {
        return getParameterAsString(event, key == null ? null : key.parameterName());
    }

    private String getParameterAsString(MapEvent event, String key) {
        Object value = (key == null ? null : event == null ? null : event.get(key));
        return (value == null ? null : String.valueOf(value));
    }

    // Builds an ApplicationId with Vendor-Id 0 from the application ids in the event, missing ids become 0
    private ApplicationId getApplicationId(MapEvent event) {
        Integer i = null;
        i = getParameterAsInt(event, DiameterProfile.AUTH_APPLICATION_ID); // Auth-Application-Id
        int authAppId = (i == null ? 0 : i);
        i = getParameterAsInt(event, DiameterProfile.ACCT_APPLICATION_ID); // Acct-Application-Id
        int acctAppId = (i == null ? 0 : i);
        return new ApplicationId(0, acctAppId, authAppId);
    }

    /**
     * Accepts a Number directly, otherwise parses its text; a missing key or unparseable text
     * gives null, never an exception.
     */
    Integer getParameterAsInt(MapEvent event, MapEventParameterInfo key) {
        return getParameterAsInt(event, key == null ? null : key.parameterName());
    }

    private Integer getParameterAsInt(MapEvent event, String key) {
        Integer i = null;
        Object value = (key == null ? null : event == null ? null : event.get(key));
        if (value != null) {
            // Non-integer numbers are truncated by intValue, so 4.9 becomes 4.
            if (value instanceof Number) {
                i = ((Number) value).intValue();
            }
            else {
                try {
                    i = Integer.parseInt(String.valueOf(value));
                }
                catch (Exception e) {
                    // not a number
                }
            }
        }
        return i;
    }

    /**
     * For a transaction this activity started from a Diameter request, the handler is the one
     * stored in that request. For an outgoing request, a stateless node matches the
     * Destination-Host against each handler's handled hosts. Failing that, it uses the only
     * handler, or a handler whose realm is the Destination-Realm and whose accounting or auth id
     * matches. A stateful node looks up the session by Session-Id and matches its origin host.
     * Null means no handler was found.
     */
    private MessageHandler getHandler(Transaction transaction) {
        Request req = transaction.getMaster().getRequest();
        if (req instanceof cmg.stdapp.diameter.common.DiameterRequest && transaction.isInitiator(this)) {
            return ((cmg.stdapp.diameter.common.DiameterRequest) req).getHandler();
        }
        else {
            MapEvent event = transaction.getEvent();
            Integer authAppId = getParameterAsInt(event, DiameterProfile.AUTH_APPLICATION_ID);
            Integer acctAppId = getParameterAsInt(event, DiameterProfile.ACCT_APPLICATION_ID);
            try {
                String realm = null;
                if (this.isStateLess) {
                    String destinationHost = getParameterAsString(event, "Destination-Host");
                    if (destinationHost != null) {
                        // first attempt is to find the handler that handled requests from this host
                        for (MessageHandler handler : this.handlers) {
                            if (handler.handlesHost(destinationHost)) {
                                return handler;
                            }
                        }
                        String handledHosts = "";
                        if (warning(SubComponent.MessageProcessing)) {
                            // The list of handled hosts per handler is only built when warning
                            // logging is on, and it is appended to the severe message.
                            StringBuffer bob = new StringBuffer("\nHandled hosts:\n");
                            for (MessageHandler handler : this.handlers) {
                                bob.append(handler).append(" : ").append(handler.handledHosts).append('\n');
                            }
                            handledHosts = bob.toString();
                        }
                        severe(SubComponent.MessageProcessing, transaction, "No Message Handler found for Destination-Host '", destinationHost,
                                "'.", handledHosts);
                    }
                    else {
                        severe(SubComponent.MessageProcessing, transaction,
                                "Destination-Host not found in map-event. Cannot find Message Handler for outgoing request.");
                    }

                    MessageHandler handler = null;
                    // With exactly one handler it is used for any destination, after a warning.
                    if (this.handlers.size() == 1) {
                        if (warning(SubComponent.MessageProcessing)) {
                            warning(SubComponent.MessageProcessing, transaction,
                                    "Message Handler for outgoing request not found, using the defined one.");
                        }
                        handler = this.handlers.get(0);
                    }
                    else {
                        realm = getParameterAsString(event, "Destination-Realm");
                        if (realm != null && !"".equals(realm)) {
                            // A handler matches on realm plus either the accounting or the auth
                            // application id; the first match wins.
                            for (MessageHandler aHandler : handlers) {
                                if (((acctAppId != null && aHandler.application.getAcctAppId() == acctAppId) || (authAppId != null && aHandler.application
                                        .getAuthAppId() == authAppId)) && realm.equals(aHandler.application.getRealm())) {
                                    handler = aHandler;
                                    break;
                                }
                            }
                        }
                        if (handler == null) {
                            severe(SubComponent.MessageProcessing, transaction,
                                    "No Message Handler found for outgoing request. Realm : '", realm, "', Acct-App-Id : '", acctAppId,
                                    "', Auth-App-Id : '", authAppId, "'.");
                        }
                    }
                    return handler;
                }
                // Stateful nodes route the outgoing request through the handler that served the
                // session's client, so the request goes back along the client's handler.
                String sessionId = getParameterAsString(event, DiameterProfile.SESSION_KEY_NAME);
                if (sessionId == null) {
                    severe(SubComponent.MessageProcessing, transaction, "Parameter '", DiameterProfile.SESSION_KEY_NAME,
                            "' missing for transaction. Message Handler for outgoing request not found. ");
                }
                else {
                    // getSessionData adds the container prefix, so the event may carry the
                    // Session-Id with or without it.
                    SessionData session = getSessionData(sessionId);
                    if (session != null) {
                        for (MessageHandler handler : handlers) {
                            if (handler.handlesHost(session.getOriginHost())) {
                                return handler;
                            }
                        }
                        severe(SubComponent.MessageProcessing, transaction, "Message Handler for outgoing request not found for host '",
                                session.getOriginHost(), "'.");
                    }
                    else {
                        severe(SubComponent.MessageProcessing, transaction, "No session found for id '", sessionId,
                                "'. Message Handler for outgoing request not found.");
                    }
                }
            }
            catch (Exception e) {
                severe(SubComponent.MessageProcessing, transaction,
                        "Error while locating a handler using application id from event. Auth-Application-Id=", authAppId, //
                        " Acct-Application-Id=", acctAppId, e);
            }
            // Reached after any failed lookup; callers must handle a null handler.
            return null;
        }
    }

    /**
     * Processes the business logic response for a transaction initiated by this activity and sends the Diameter answer.
     *
     * @param transaction
     *         The transaction to handle.
     *
     * @return A flag indicating the result of the process invocation.
     */
    @Override
    @SuppressWarnings("boxing")
    protected ProcessingResults localProcess(Transaction transaction) {
        // Turns business logic's response into a Diameter answer for a transaction that this
        // activity started. The event and session operations take the short path; everything else
        // updates the session, its subsessions and their supervision timers under the session
        // monitor. Queued interims of the session are replayed before the answer is sent. Missing
        // handler, session id or session returns CRITICAL.
        MapEvent event = transaction.getEvent();
        MasterTransaction master = transaction.getMaster();
        Request request = master.getRequest();
        // Only a transaction initiated by this activity from a Diameter front-end request reaches
        // the answer path; anything else is logged and returns CRITICAL.
        if (transaction.isInitiator(this) && request instanceof cmg.stdapp.diameter.common.DiameterRequest) {
            MessageHandler handler = ((cmg.stdapp.diameter.common.DiameterRequest) request).getHandler();
            if (handler == null) {
                severe(SubComponent.MessageProcessing, transaction, "Message handler not found, transaction fails. ");
                return ProcessingResults.CRITICAL;
            }
            Object tmpo = event.getParameter(DiameterProfile.SESSION_KEY_NAME);
            if (tmpo == null) {
                severe(SubComponent.MessageProcessing, transaction, DiameterProfile.SESSION_KEY_NAME,
                        " not found in MapEvent\n", event);
                return ProcessingResults.CRITICAL;
            }
            String sessionID = tmpo.toString();
            // An AAR without an Authorization-Lifetime gets the profile's session timeout in
            // seconds, so the answer always states a lifetime.
            if (request.getIdentifier().intValue() == DiameterRequestSignatures.REQ_SIGNATURE_AAR.getIdentifier().intValue()) {
                Object time = event.getParameter(DiameterProfile.AUTHORIZATION_LIFETIME);
                if (time == null) {
                    event.addParameter(DiameterProfile.AUTHORIZATION_LIFETIME, Integer.toString(this.profileSessionSupervisionTime));
                }
            }
            if (finer(SubComponent.MessageProcessing)) {
                finer(SubComponent.MessageProcessing, transaction, "Response received from Business Logic, retrieving session.");
            }
            OperationsResponse response = null;
            try {
                // With supervision disabled, or for an event operation, the response is only
                // converted and answered; no session is read or committed.
                if (this.disableStatelessSupervision || SessionOperationType.EVENT.getState() == request.getSessionData().getOperation().getState()) {
                    response = Operations.processResponse(transaction, handler);
                    return ProcessingResults.SUCCESS;
                }
                // The session is fetched again by the id stored on the master transaction, because
                // it may have been removed while business logic ran.
                SessionData session = this.mySessionHandler.getSession(transaction.getMaster().getSession());
                if (session == null) {
                    throw new SessionNotFoundException("Session not found in session container, [sessionid = "
                            + transaction.getMaster().getSession() + "]");
                }
                // All session state changes and the queue replay happen under the session's
                // monitor, the same one that processRequest locks when it validates.
                synchronized (session) {
                    try {
                        response = Operations.processResponse(transaction, handler);
                        // The interim interval chosen by business logic is written into the
                        // session before it is committed below.
                        handler.variant.updateAcctInterimInterval(session, response.getInterimInterval(),
                                handler.variant.getRecordTypeCode());

                        // Profile milliseconds plus any extra time from the event; for 600 s and
                        // an extra "1.5" the timer is 601500 ms.
                        int supervisionTimer = sessionSupervisionTime(this.profileSessionSupervisionTime * 1000, transaction.getEvent());
                        if (finer(SubComponent.MessageProcessing)) {
                            finer(SubComponent.MessageProcessing, transaction, "Setting default Supervision Timer for Session to ",
                                    supervisionTimer, " milli seconds.");
                        }

                        // Stateless nodes and responses that end the session remove it at once
                        // instead of committing it.
                        if (this.isStateLess || response.endSession()) {
                            this.mySessionHandler.removeSession(session);
                        }
                        else {
                            // The request's subsession holders name the subsessions this request
                            // touched; they are compared with the session's own subsessions below.
                            SessionDataHolder[] reqSubSessionDataHolders =
                                    ((cmg.stdapp.diameter.common.DiameterRequest) request).getSubSessionData();
                            // A session without subsessions is simply committed with the
                            // supervision timer.
                            if (!session.hasSubsessions()) {
                                this.mySessionHandler.commit(session, request.getSessionData(), supervisionTimer);
                            }
                            else {
                                // An END request that names no subsession ends the whole session,
                                // committed with timer 0.
                                if (session.getState() == (SessionOperationType.END.getState()) && session.hasSubsessions() &&
                                        reqSubSessionDataHolders.length == 0) {
                                    this.mySessionHandler.commit(session, request.getSessionData(), 0);
                                }
                                else {
                                    // An END request that names fewer subsessions than the session
                                    // has keeps the session open: with 3 subsessions and an END
                                    // naming 2, the state is set back to CONTINUE.
                                    if (session.getState() == (SessionOperationType.END.getState()) &&
                                            session.getSubsessions().size() > reqSubSessionDataHolders.length) {
                                        if (finer(SubComponent.SessionHandling)) {
                                            this.sessionHandlingLogger.log(Level.FINER, "Session state for session " + session.getId()
                                                    + " changed to continue since not all subsession will end");
                                        }
                                        session.setState(SessionOperationType.CONTINUE.getState());
                                    }
                                    if (session.getState() == (SessionOperationType.END.getState())) {
                                        this.mySessionHandler.commit(session, request.getSessionData(), 0);
                                    }
                                    else {
                                        if (session.getState() == (SessionOperationType.BEGIN.getState())) {
                                            // For a BEGIN, each named subsession gets its own
                                            // interim value added to its timeout before the parent
                                            // session is committed.
                                            for (SessionDataHolder subsessionDataHolder : reqSubSessionDataHolders) {
                                                String subsessionId =
                                                        SessionHandler.compileSubsessionId(session.getId(), subsessionDataHolder
                                                                .getID(), handler.sessionIdSeparatorChar);
                                                SessionData subsession = session.getSubsession(subsessionId);
                                                subsession.incrementTimeout(determineSubsessionInterimValue(event, handler, supervisionTimer,
                                                        subsession.getCorrelationID()));
                                            }
                                            this.mySessionHandler.commit(session, request.getSessionData(), supervisionTimer);
                                        }
                                        else {
                                            // For an update, each named subsession is committed
                                            // with its own interval. One ended by business logic
                                            // is committed with 0 and removed from the session.
                                            for (SessionDataHolder subsessionDataHolder : reqSubSessionDataHolders) {
                                                String subsessionId =
                                                        SessionHandler.compileSubsessionId(session.getId(), subsessionDataHolder
                                                                .getID(), handler.sessionIdSeparatorChar);
                                                SessionData subsession = session.getSubsession(subsessionId);
                                                // default to always use session timer
                                                int subsessionInterimInterval = supervisionTimer;
                                                // Business logic ends a subsession by setting the
                                                // action key for its correlation id to "1".
                                                if (subsessionTerminatedFromLogic(event, subsession.getCorrelationID())) {
                                                    if (finer(SubComponent.SessionHandling)) {
                                                        this.sessionHandlingLogger.log(Level.FINER, "Subsession " + subsession.getId()
                                                                + " terminated from business logic");
                                                    }
                                                    subsession.setState(SessionOperationType.END.getState());
                                                    subsessionInterimInterval = 0;
                                                }
                                                else {
                                                    subsessionInterimInterval =
                                                            determineSubsessionInterimValue(event, handler, supervisionTimer, subsession
                                                                    .getCorrelationID());
                                                }
                                                this.mySessionHandler.commit(subsession, subsessionDataHolder, subsessionInterimInterval);
                                                if (subsession.getState() == SessionOperationType.END.getState()) {
                                                    session.removeSubsession(subsession);
                                                }
                                            }
                                            // When the last subsession has ended, the parent
                                            // session is switched to END and committed with timer
                                            // 0, so it ends too.
                                            if (!session.hasSubsessions()) {
                                                if (finer(SubComponent.SessionHandling)) {
                                                    this.sessionHandlingLogger.log(Level.FINER, "No subsessions remains for session "
                                                            + session.getId() + ", will be terminated");
                                                }
                                                session.setState(SessionOperationType.END.getState());
                                                supervisionTimer = 0;
                                            }
                                            this.mySessionHandler.commit(session, request.getSessionData(), supervisionTimer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finally {
                        // Runs even when a commit throws, so queued interims are not stranded
                        // behind a failed response.
                        this.processQueuedRequest(handler, session);
                    }
                }
            }
            catch (SessionNotFoundException e) {
                // The session disappeared while business logic was working, for example through
                // expiry; no answer is sent because response stays null.
                this.sessionHandlingLogger.log(Level.SEVERE, "The transaction finished too late for [sessionId=" + sessionID
                        + "] (State=Removed)", e);
                return ProcessingResults.CRITICAL;
            }
            catch (SessionOperationException e) {
                this.sessionHandlingLogger.log(Level.SEVERE, "Error retrieving sub session data for [sessionId=" + sessionID + "] ", e);
                return ProcessingResults.CRITICAL;
            }
            finally {
                // The answer is sent last, after the session commit and the queue replay, and also
                // after a session error if a response was already built.
                if (response != null) {
                    DiameterAnswer answer = response.getAnswer();
                    if (answer != null) {
                        answer.send();
                    }
                }
            }

            return ProcessingResults.SUCCESS;
        }
        else {
            severe(SubComponent.MessageProcessing, transaction, "Not initiator of transaction ('", master.getTransactionInitiator().getName(),
                    "'), or incorrect request type ('", ((request == null) ? null : request.getClass()), "')");
        }
        return ProcessingResults.CRITICAL;
    }

    /**
     * Adds the container prefix from getIdentifier when it is missing, so "abc;1" becomes
     * "Diameter F-Eabc;1", and returns null for a null id or an unknown session.
     */
    @SuppressWarnings("boxing")
    private SessionData getSessionData(String sessionId) {
        SessionData session = null;
        if (sessionId != null) {
            sessionId = sessionId.startsWith("Diameter F-E") ? sessionId : "Diameter F-E" + sessionId;
            try {
                session = this.mySessionHandler.getSession(sessionId);
            }
            catch (SessionNotFoundException ignored) {
            }
        }
        return session;
    }

    /**
     * Processes the queued parallel interims of the session that are next in line.
     */
    private void processQueuedRequest(MessageHandler handler, SessionData session) {
        // Replays, under the first queued interim's session monitor, every queued interim whose
        // position in the session is now 0; entries at a later position stay queued.
        List<ParallelInterim> interims = this.mySessionHandler.getParallelInterims(session.getId());
        if (interims.size() > 0) {
            ParallelInterim first = interims.get(0);
            synchronized (first.session) {
                for (ParallelInterim i : interims) {
                    int pos = session.getQueuePosition(i.request.getSessionData());
                    if (pos == 0) {
                        processRequest(handler, i.transaction, i.session, (cmg.stdapp.diameter.common.DiameterRequest) i.request);
                    }
                }
            }
        }
    }

    /**
     * Adds the event's Session-Supervision-Time, given in seconds and possibly fractional, to the
     * base in milliseconds. A base of 600000 and "1.5" give 601500. A non-numeric value is logged
     * and the base is returned unchanged.
     */
    private int sessionSupervisionTime(int sessionSupervisionTime, MapEvent event) {
        Object additional = event.getParameter(DiameterProfile.SESSION_SUPERVISION_TIME);
        if (additional != null) {
            try {
                int tmp = 0;
                if (additional instanceof Number) {
                    tmp = (int) (((Number) additional).doubleValue() * 1000);
                }
                else {
                    tmp = (int) (Double.parseDouble(additional.toString()) * 1000);
                }
                sessionSupervisionTime += tmp;
                if (finer(SubComponent.MessageProcessing)) {
                    this.messageProcessingLogger.finer("Using Session Supervision Time in MapEvent. Resulting value is: "
                            + sessionSupervisionTime);
                }
            }
            catch (NumberFormatException ne) {
                severe(SubComponent.MessageProcessing, "Problem parsing Session Supervision Time from map-event parameter ",
                        DiameterProfile.SESSION_SUPERVISION_TIME, " '", additional, "' is not a valid integer.");
            }
        }
        return sessionSupervisionTime;
    }

    /**
     * Subsession supervision timer can be determined from either map-event if the value is specifically set, the statically configured interim value for the defined subsession avp or if that is not set, then set to the sessionSupervisionTimer.
     *
     * @param event
     *         the event to analyze
     * @param handler
     *         the message handler
     * @param fallbackInterimValue
     *         the fallback value if not set in the event
     *
     * @return the interim value which can be either map-event based or a fallback value
     */
    private int determineSubsessionInterimValue(MapEvent event, MessageHandler handler, int fallbackInterimValue,
                                                String subsessionCorrelationId) {
        // The event override is read in seconds and multiplied by 1000; a non-integer value throws
        // NumberFormatException to the caller.
        Object o = event.get(SUBSESSION_SUPERVISION_TIMER_KEY_PREFIX + subsessionCorrelationId);
        // Priority order: the event override, then the handler's positive supervisionTimer from
        // the protocol definition, then the fallback. With no override, a handler timer of 20000
        // and a fallback of 600000, the result is 20000.
        int subsessionInterimInterval =
                o != null ? Integer.parseInt(o.toString()) * 1000 : handler.subsessionSupervisionTimer > 0 ? handler.subsessionSupervisionTimer
                        : fallbackInterimValue;
        if (finer(SubComponent.Workflow)) {
            finer(SubComponent.Workflow, "Will use interim interval ", (Integer) subsessionInterimInterval, " for subsession ",
                    subsessionCorrelationId);
        }
        return subsessionInterimInterval;
    }

    /**
     * Subsession is possible to terminate from business logic. Read this from the map-event
     *
     * @param event
     * @param subsessionCorrelationId
     *
     * @return true if the map-event marks the subsession as terminated
     */
    private boolean subsessionTerminatedFromLogic(MapEvent event, String subsessionCorrelationId) {
        Object o = event.get(SUBSESSION_ACTION_KEY_PREFIX + subsessionCorrelationId);
        // Only the exact string "1" counts; a missing key or any other value means the subsession
        // continues.
        return o != null ? o.toString().equals("1") : false;
    }

    /**
     * Transactions have failed. The transaction is no longer valid.
     *
     * @param transaction
     *         The transaction that failed.
     */
    @Override
    public void transactionFailed(Transaction transaction) {
        // A failed transaction is answered with 5012, and queued interims of its session may then
        // run.
        finishTransaction(transaction, 5012, true);
    }

    /**
     * Processing of the transaction has terminated abruptly due to an error or some other problem.
     *
     * @param transaction
     *         The finished transaction
     */
    @Override
    public void transactionFinished(Transaction transaction) {
        // Nothing is answered when the master transaction is a state initiator.
        if (transaction.getMaster().isStateInitiator()) {
            return;
        }
        // Without supervision there is no session to update, so the 5012 answer is built and sent
        // directly.
        if (this.disableStatelessSupervision) {
            this.messageProcessingLogger.log(Level.SEVERE, "Transaction has finished abruptly for sessionId= "
                    + transaction.getEvent().getParameter(DiameterProfile.SESSION_KEY_NAME)
                    + ". Sending error response DIAMETER_UNABLE_TO_COMPLY 5012.");
            DiameterRequest myRequest = (DiameterRequest) transaction.getMaster().getRequest().getData();
            MessageHandler handler = getHandler(transaction);
            DiameterAnswer myAnswer = handler.messageValidator.createErrorAnswer(myRequest, 5012L, 263);
            myAnswer.send();
        }
        else {
            finishTransaction(transaction, 5012, true);
        }
    }

    /**
     * A timeout notification handler. Destroy any resources connected with the transaction and of course reply error message to source peer.
     *
     * @param transaction
     *         The Transaction that just timed out.
     */
    @Override
    public void transactionTimeout(Transaction transaction) {
        // A timeout answers the request with 5012 but does not replay the queue, because every
        // queued interim of the session is then failed below.
        severe(SubComponent.MessageProcessing, transaction, "Timed out");
        finishTransaction(transaction, 5012, false);
        List<ParallelInterim> lst = this.mySessionHandler.getParallelInterims(transaction.getMaster().getSession());
        ParallelInterim first = lst != null && lst.size() > 0 ? lst.get(0) : null;
        if (first != null) {
            synchronized (first.session) {
                // Each queued interim is cleared from the session's active list, dropped from the
                // queue, discarded and answered with 5012, all under the first interim's session
                // monitor.
                for (ParallelInterim i : lst) {
                    first.session.removeActiveTransaction(i.request.getSessionData());
                    this.mySessionHandler.removeParallelInterim(i, true);
                    MessageHandler handler = getHandler(transaction);
                    i.transaction.discard();
                    warning(i.transaction, " Parent : ", TracingUtil.makeIdStr(transaction), " timed out, replying with 5012");
                    DiameterAnswer answer = handler.messageValidator.createErrorAnswer((DiameterRequest) i.request.getData(),
                            5012L, 0);
                    answer.send();
                }
            }
        }
    }

    /**
     * Transactions timed out or failed. Send error message to source peer.
     *
     * @param transaction
     *         The transaction that failed.
     * @param resultCode
     *         Diameter answer result code to send to Diameter client
     */
    @SuppressWarnings("boxing")
    private void finishTransaction(Transaction transaction, int resultCode, boolean processQueuedInterims) {
        // Answers the master request with an error built from resultCode. When supervision is on,
        // the session is then updated under its monitor: if the variant says the session continues
        // it is committed with the profile timer, together with each named subsession, and
        // otherwise it is removed. Session errors are logged and the answer is still sent. Any
        // other exception, such as no handler being found, is only logged.
        final String id = transaction.getMaster().getSession();
        try {
            DiameterRequest myRequest = (DiameterRequest) transaction.getMaster().getRequest().getData();
            MessageHandler handler = getHandler(transaction);
            DiameterAnswer myAnswer = handler.messageValidator.createErrorAnswer(myRequest, resultCode, 263);
            // The variant decides from the original request whether the session outlives this
            // failure, for example an interim versus a termination.
            boolean continueSession = handler.variant.willSessionContinue(myRequest);
            try {
                if (!this.disableStatelessSupervision) {
                    SessionData session = this.mySessionHandler.getSession(id);
                    if (session == null) {
                        throw new SessionNotFoundException("No session with id: " + id);
                    }
                    synchronized (session) {
                        try {
                            Request request = transaction.getMaster().getRequest();
                            SessionDataHolder[] subsessionDataHolders =
                                    ((SubSessionEnabledRequest) request).getSubSessionData();
                            int supervisionTimer = this.profileSessionSupervisionTime * 1000;
                            // A continuing session is committed with the plain profile timer;
                            // extra time from the event is not added here.
                            if (continueSession) {
                                this.mySessionHandler.commit(session, request.getSessionData(), supervisionTimer);
                                if (subsessionDataHolders != null) {
                                    for (SessionDataHolder subsessionDataHolder : subsessionDataHolders) {
                                        SessionData subsession =
                                                session.getSubsession(SessionHandler.compileSubsessionId(session.getId(), subsessionDataHolder
                                                        .getID(), handler.sessionIdSeparatorChar));
                                        // Subsessions that the session no longer has are skipped.
                                        if (subsession != null) {
                                            this.mySessionHandler.commit(subsession, subsessionDataHolder, determineSubsessionInterimValue(
                                                    transaction.getEvent(), handler, supervisionTimer, subsession.getCorrelationID()));
                                        }
                                    }
                                }
                            }
                            else {
                                this.mySessionHandler.removeSession(session);
                            }
                        }
                        finally {
                            // Queued interims run only when the caller asks for it;
                            // transactionTimeout passes false because it fails them instead.
                            if (processQueuedInterims) {
                                this.processQueuedRequest(handler, session);
                            }
                        }
                    }
                }
                // The error answer is sent after the session is updated.
                myAnswer.send();
            }
            catch (SessionNotFoundException e) {
                // Updating the session failed, but the answer must still be sent
                warning(SubComponent.SessionHandling, transaction, "Session not found, failed to remove the session from the sessions management.", e);
                // Even when the session update fails, the client still receives the error answer.
                myAnswer.send();
            }
            catch (SessionOperationException e) {
                // Updating the session failed, but the answer must still be sent
                warning(SubComponent.SessionHandling, transaction, "Error processing session: " + e.getMessage(), e);
                myAnswer.send();
            }
        }
        catch (Exception e) {
            severe(SubComponent.Workflow, transaction, "Error while sending response with result-code=", resultCode, e);
        }
    }

    /**
     * Also the prefix that getSessionData and the ASA handling in processAnswer put before
     * Session-Ids to form container session ids.
     */
    public String getIdentifier() {
        return "Diameter F-E";
    }

    /**
     * Worker for one outgoing request. It looks up the session and handler and encodes the event
     * into a stack request with the RAR/ASR parser. It records the request in the watcher and then
     * sends it with the handler as answer listener. Any failure, or a missing Session-Id, leaves
     * the result CRITICAL, which counts the request as failed and fails the transaction.
     */
    private class ExecutorCommand implements Runnable {

        private final Transaction myTransaction;

        public ExecutorCommand(Transaction transaction) {
            this.myTransaction = transaction;
        }

        @SuppressWarnings("boxing")
        public void run() {
            ProcessingResults result = ProcessingResults.CRITICAL;
            MapEvent event = this.myTransaction.getEvent();
            // A missing or non-numeric Command-Code gives 0.
            int commandCode = DiameterActivity.this.getCommandCode(event);
            // A missing Session-Id leaves sessionId null.
            String sessionId = event.getParameter(DiameterProfile.SESSION_KEY_NAME) == null ? null
                    : String.valueOf(event.getParameter(DiameterProfile.SESSION_KEY_NAME));
            SessionData session = DiameterActivity.this.getSessionData(sessionId);
            // The handler lookup runs before the read lock is taken, so it does not hold the lock.
            MessageHandler handler = DiameterActivity.this.getHandler(this.myTransaction);
            // The read lock covers encoding and sending and is always released in the finally
            // block.
            DiameterActivity.this.getReadersLock();
            try {
                // Without a Session-Id nothing is sent, and the transaction fails in the finally
                // block.
                if (sessionId == null || "".equals(sessionId)) {
                    // do nothing
                }
                else if (handler == null) {
                    // Request received for Session ID does not exist.
                    // Therefore Send Error Response to business logic
                    if (DiameterActivity.this.isStateLess || (sessionId != null && null != session)) {
                        DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction,
                                "Message handler not found, transaction fails. ");
                    }
                    else {
                        // A stateful node with no session for this id tells business logic with
                        // Result-Code 5002 and resumes the transaction instead of failing it.
                        event.addParameter("Result-Code", Integer.valueOf(5002));
                        DiameterActivity.this.route(this.myTransaction);
                        this.myTransaction.resume();
                        result = ProcessingResults.SUCCESS;
                    }
                }
                else {
                    // Missing application ids in the event become 0, and the vendor id is always
                    // 0.
                    ApplicationId id = DiameterActivity.this.getApplicationId(event);
                    int appId = (int) id.getApplicationId();
                    // RAR and ASR use the auth application id both when the stack request is
                    // created and in its header.
                    if (commandCode == RarAsrUtil.RAR_CODE || commandCode == RarAsrUtil.ASR_CODE) {
                        appId = id.getAuthApplId();
                    }
                    DiameterRequest request = DiameterActivity.this.myStack.createDiameterRequest(commandCode, appId);
                    // The whole event is encoded with the RAR/ASR parser, including fields it may
                    // not map.
                    request.setAvps(handler.rarAsrParser.parseMapToAvps(event.getParameterContainer()));

                    if (commandCode == RarAsrUtil.RAR_CODE || commandCode == RarAsrUtil.ASR_CODE) {
                        request.setApplicationId(appId);
                    }

                    // The event can set the proxiable and retransmit bits of the outgoing message
                    // header.
                    MessageUtil.checkProxiableBit(event, request.getDiameterMessage());
                    MessageUtil.checkRetransmitBit(event, request.getDiameterMessage());

                    if (DiameterActivity.this.finer(SubComponent.MessageProcessing)) {
                        DiameterActivity.this.finer(SubComponent.MessageProcessing, "Sending request with Command-Code=", commandCode,
                                "with these AVPs: ", TracingUtil.printAVPCodes(request.getDiameterMessage()));
                    }
                    // The entry is added before send, so an answer that comes back quickly still
                    // finds it; the add is synchronized with the removes elsewhere.
                    synchronized (DiameterActivity.this.requestsWatcher) {
                        DiameterActivity.this.requestsWatcher.add(new OutstandingServerRequest(this.myTransaction, sessionId, System
                                .currentTimeMillis()
                                + DiameterActivity.this.responseTimeout));
                    }
                    // The handler receives the answer, which its processAnswer passes to the
                    // response pool.
                    request.send(handler);
                    result = ProcessingResults.SUCCESS;
                }
            }
            catch (ParseException e) {
                DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction, //
                        "Failed to set AVPs for outgoing request (Command-Code=" + commandCode + "). Reason: ", //
                        e.getMessage(), e);
            }
            catch (ModelException e) {
                DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction, //
                        "Failed to set AVPs for outgoing request (Command-Code=" + commandCode + "). Reason: ", //
                        e.getMessage(), e);
            }
            catch (AvpDataException e) {
                DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction, //
                        "Failed to send request with Command-Code=", Integer.valueOf(commandCode), " due to bad AVP data. Reason:",
                        e.getMessage(), e);
            }
            catch (NoRouteException e) {
                // The peer list is only built when warning logging is on; it is added to the
                // failure message.
                String knownPeers = "";
                if (DiameterActivity.this.warning()) {
                    StringBuffer bob = new StringBuffer("\nAvailable peers are:\n");
                    try {
                        for (PeerInformation p : DiameterActivity.this.myStack.getDiameterConfig().getPeerInformation()) {
                            bob.append(p).append('\n');
                        }
                    }
                    catch (Exception x) {
                        // the peer list is only used for logging
                    }
                    knownPeers = bob.toString();
                }
                DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction, //
                        "Failed to send request with Command-Code=", Integer.valueOf(commandCode), ". Reason: ", //
                        e.getMessage(), knownPeers, e);
            }
            catch (Exception e) {
                DiameterActivity.this.severe(SubComponent.MessageProcessing, this.myTransaction, //
                        "Failed to send request with Command-Code=", Integer.valueOf(commandCode), ". Reason: ", //
                        e.getMessage(), e);
            }
            finally {
                DiameterActivity.this.releaseReadersLock();

                // Counted twice, once without and once with the master request's network element
                // info.
                DiameterActivity.this.incCounter(DiameterRequestSignatures.getSignature(event),
                        processingResultToRequestTypes(result));

                Request request = this.myTransaction.getMaster().getRequest();

                // incCounter with NetworkElementInfo specified
                DiameterActivity.this.incCounter(DiameterRequestSignatures.getSignature(event), processingResultToRequestTypes(result),
                        request.getNetworkElementInfo());
                // After a failure, the watcher entry made before sending is removed so that expiry
                // does not later resume a transaction that has already failed.
                if (!ProcessingResults.SUCCESS.equals(result)) {
                    if (sessionId != null) {
                        synchronized (DiameterActivity.this.requestsWatcher) {
                            DiameterActivity.this.requestsWatcher.remove(sessionId);
                        }
                    }
                    this.myTransaction.fail();
                }
            }
        }

        /**
         * Maps a processing result to the counter type, and CRITICAL counts as FAILED; for example
         * SUCCESS gives SUCCESS and DISCARD gives DISCARDED.
         */
        private RequestTypes processingResultToRequestTypes(ProcessingResults result) {
            RequestTypes type = RequestTypes.FAILED;
            switch (result) {
                case SUCCESS:
                    type = RequestTypes.SUCCESS;
                    break;
                case DISCARD:
                    type = RequestTypes.DISCARDED;
                    break;
                case FAIL:
                    type = RequestTypes.FAILED;
                    break;
                case TIMEOUT:
                    type = RequestTypes.TIMEOUT;
                    break;
                case CRITICAL:
                    type = RequestTypes.FAILED;
                    break;
            }
            return type;
        }
    }

    /**
     * Transfers the transaction to the target activity for further processing.
     *
     * @param transaction
     *         The transaction to transfer.
     */
    @Override
    public void route(Transaction transaction) {
        super.route(transaction);
    }

    @SuppressWarnings("boxing")
    @Override
    public final ProcessingResults process(Transaction transaction) {
        // Handles transactions that reach this activity, in two directions. Those this activity
        // started go to the superclass. Others are outgoing requests: they are licence-checked,
        // suspended and handed to ExecutorCommand. In DSA mode, request events for an application
        // that is not supported locally go to the DSA enhancements first.
        MapEvent event = transaction.getEvent();
        int commandCode = getCommandCode(transaction.getEvent());
        MasterTransaction masterTransaction = transaction.getMaster();
        if (this.isDSAConfiguration && masterTransaction.getRequest() instanceof cmg.stdapp.diameter.common.DiameterRequest) {
            boolean isLocallySupportedApplication =
                    ((cmg.stdapp.diameter.common.DiameterRequest) masterTransaction.getRequest()).getHandler().isLocallySupported();
            // Only events without Result-Code or Experimental-Result-Code count as requests, so
            // answers for such applications fall through to the normal path.
            if (isRequest(event) && !isLocallySupportedApplication) {
                return this.dsaEnhancements.suspendTransaction(transaction);
            }
        }
        if (masterTransaction.getTransactionInitiator() == this) {
            return super.process(transaction);
        }
        try {
            if (finer(SubComponent.MessageProcessing)) {
                finer(SubComponent.MessageProcessing, transaction, "Adding session to requestsWatcher ");
            }
            // Without the any-request licence, only command codes 258 and 274 may be sent;
            // everything else returns CRITICAL.
            if (!this.isAnyRequestLicenceEnabled && commandCode != 258 && commandCode != 274) {
                severe(SubComponent.MessageProcessing, transaction, "Failed to send outgoing request with Command-Code ",
                        getCommandCode(event), ". Operation not supported.");
                return ProcessingResults.CRITICAL;
            }
            // The transaction is suspended before the command is queued, so it is already
            // suspended when the worker routes, resumes or fails it.
            transaction.suspend();
            this.myThreadPool.execute(new ExecutorCommand(transaction));
            return ProcessingResults.SUSPEND;
        }
        catch (Exception e) {
            severe(SubComponent.MessageProcessing, transaction, //
                    "Failed to send outgoing request with Command-Code ", getCommandCode(event), ".", e);
            return ProcessingResults.CRITICAL;
        }
    }

    /**
     * This method will get originState Id for Host.
     */
    static int getOriginStateId(DiameterProfile peerDefs, Logger logger) {
        // Stores the Origin-State-Id in a file named after own host and port, in the directory
        // given by the cmg.path.etc system property, or the file system root when that is not set.
        // Host "node1" on port 3868 gives originStateId_for_diameter_charging_node1_3868, and host
        // "::1" gives "__1_3868" after colons become underscores.
        String originHost = peerDefs.ownHost.getValueAsString();
        String tmpUri = originHost + "_" + getPortNumber(peerDefs, logger);
        String destDir = System.getProperty("cmg.path.etc");
        if (destDir == null || destDir.length() == 0) {
            destDir = File.separator;
        }

        // taking correct file dir.
        tmpUri = tmpUri.replaceAll(":", "_");
        // Slashes are removed so that the host part cannot add directory levels.
        tmpUri = tmpUri.replaceAll("/", "");
        // The origin state id file will be like following : originStateId_for_diameter_charging_<host>_<port>
        String origingStateFile = destDir + File.separator + "originStateId_for_diameter_charging_" + tmpUri;

        // Creating OriginStateID
        OriginStateId originStateId = new OriginStateId(origingStateFile, logger);
        // updateOriginState returns the value used by every handler's default AVPs; by its name it
        // also updates the stored state.
        return originStateId.updateOriginState();
    }

    /**
     * The lock helpers log exceptions instead of throwing them, so callers always continue.
     */
    @Override
    protected void getReadersLock() {
        try {
            this.readWriteLock.readLock().lock();
        }
        catch (Exception e) {
            this.messageProcessingLogger.log(Level.SEVERE, "Exception in obtaining ReadersLock for Diameter Charging F-E Activity" + e, e);
        }
    }

    @Override
    protected void releaseReadersLock() {
        try {
            this.readWriteLock.readLock().unlock();
        }
        catch (Exception e) {
            this.messageProcessingLogger.log(Level.SEVERE, "Exception in releasing ReadersLock for Diameter Charging F-E Activity" + e, e);
        }
    }

    @Override
    protected void getWritersLock() {
        try {
            this.readWriteLock.writeLock().lock();
        }
        catch (Exception e) {
            this.messageProcessingLogger.log(Level.SEVERE, "Exception in obtaining WritersLock for Diameter Charging F-E Activity" + e, e);
        }
    }

    @Override
    protected void releaseWritersLock() {
        try {
            this.readWriteLock.writeLock().unlock();
        }
        catch (Exception e) {
            this.messageProcessingLogger.log(Level.SEVERE, "Exception in releasing WritersLock for Diameter Charging F-E Activity" + e, e);

        }
    }

    /**
     * The runtime settings for this Activity has been changed. Take actions to apply
     * these changes if necessary.
     *
     * @param aBunchOfChanges
     *         The values of all the fields in the profile. Only
     *         the fields changed runtime will be new/updated.
     * @param message
     *         The command containing the root table with this activity's
     *         runtime settings.
     *
     * @throws RuntimeProfileChangedException
     *         If the changes could not be applied.
     */

    @Override
    protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message message)
            throws RuntimeProfileChangedException {

        /*** the old tables are kept to be compared with the newly changed values **/

        try {
            // Applies a runtime profile change. The old routing and proxy tables are read before
            // loadRuntimeSettings replaces them, the stack timers and flags are refreshed, routes
            // from rows that disappeared are removed and routes from new rows are added. A changed
            // row is treated as one removed and one added. Any exception is logged and rethrown as
            // RuntimeProfileChangedException.
            DiameterConfig diameterConfig = this.myStack.getDiameterConfig();
            DiameterProfile diameterPeerProfile = getSystem().getProfile(DiameterProfile.class);
            DiameterSessionProfile diameterSessionProfile = getSystem().getProfile(DiameterSessionProfile.class);

            // These are read before loadRuntimeSettings, so afterwards the profile gives the new
            // tables and the two can be compared row by row.
            Object[][] oldRoutingTable = diameterPeerProfile.routingTable.getMatrixValue();
            Object[][] oldProxyTable = diameterPeerProfile.proxyAppTable.getMatrixValue();

            loadRuntimeSettings(aBunchOfChanges, message);

            // Only these stack settings are applied at runtime; other stack settings from
            // stackInit keep their startup values.
            diameterConfig.setValue("TCTimer", diameterPeerProfile.reconnectTime.getIntValue() * 1000L);
            diameterConfig.setValue("TITimer", diameterPeerProfile.watchDogTimeout.getIntValue() * 1000L);
            diameterConfig.setValue("DuplicateRequestDetectionActive", diameterSessionProfile.duplicateRequestDetection.getBooleanValue());
            diameterConfig.setValue("AcceptUnknownPeers", diameterPeerProfile.acceptUnknownPeer.getBooleanValue());

            /***
                 *
                 * Method for removal of Diameter realms and peers by comparison of Old Routing Table & New Routing Table
                 *
                 */
            handleRoutingTableForRemoval(oldRoutingTable, diameterPeerProfile.routingTable.getMatrixValue(), diameterConfig, diameterPeerProfile.connectToPeers.getBooleanValue(), true);

            // Removals run before additions, so a host moved between rows is removed with its old
            // row and added again with the new row.
            if (this.isDSAConfiguration) {
                this.dsaEnhancements.handleProxyTableForRemoval(oldProxyTable, diameterPeerProfile.proxyAppTable.getMatrixValue(), diameterConfig, diameterPeerProfile.connectToPeers.getBooleanValue(), true);
            }

            /***
                 *
                 * Method for addition of Diameter realms and peers by comparison of Old Routing Table & New Routing Table
                 *
                 */
            handleRoutingTableForAddition(oldRoutingTable, diameterPeerProfile.routingTable.getMatrixValue(), diameterConfig, diameterPeerProfile.connectToPeers.getBooleanValue(), true);

            if (this.isDSAConfiguration) {
                this.dsaEnhancements.handleProxyTableForAddition(oldProxyTable, diameterPeerProfile.proxyAppTable.getMatrixValue(), diameterConfig, diameterPeerProfile.connectToPeers.getBooleanValue(), true);
            }

            // Only the statefull validator has a sequence check; the stateless and parallel
            // validators are left unchanged.
            if (this.myValidator instanceof StatefullSessionValidator) {
                ((StatefullSessionValidator) this.myValidator).setSequenceCheckOption(createSequenceChecker(diameterSessionProfile.recordNumberSequenceCheck.getValueAsString()));
            }
        }
        catch (Exception e) {
            String msg = "An error occurred when applying runtime changes to " + getName() + " :\n" + e.getMessage();
            workflowLogger.log(Level.SEVERE, msg, e);
            throw new RuntimeProfileChangedException(msg);
        }
    }

    /**
     * Returns the policy whose name equals checkerName; "START_1_INCREASE_1", for example, gives
     * the increase-by-one check starting at 1. A name that matches no policy, including null, logs
     * a severe message and falls back to no checking.
     */
    private SequenceChecker createSequenceChecker(String checkerName) {

        for (SequenceChecker.Policies policy : SequenceChecker.Policies.values()) {
            if (policy.toString().equals(checkerName)) {
                switch (policy) {
                    case NEXT_DIFFERENT:
                        return new SequenceCheckerDifferentPolicy();
                    case NONE:
                        return new SequenceCheckerNonePolicy();
                    case START_0_INCREASE_1:
                        return new SequenceCheckerIncOnePolicy(0);
                    case START_1_INCREASE_1:
                        return new SequenceCheckerIncOnePolicy(1);
                    case START_0_INCREASE:
                        return new SequenceCheckerIncPolicy(0);
                    case START_1_INCREASE:
                        return new SequenceCheckerIncPolicy(1);
                    default:
                        break;
                }
            }
        }
        workflowLogger.log(Level.SEVERE, "Undefined sequence check policy found, setting check policy to None.");
        return new SequenceCheckerNonePolicy();
    }

    /**
     * Handles the routing table for removal by shifting rows to removal logic
     *
     * @param oldRoutes
     * @param newRoutes
     * @param diameterConfig
     * @param connectToPeers
     * @throws RuntimeProfileChangedException
     *
     */
    private void handleRoutingTableForRemoval(Object[][] oldRoutes, Object[][] newRoutes, DiameterConfig diameterConfig, boolean connectToPeers, boolean commitflag)
            throws RuntimeProfileChangedException {
        // This file always passes true. Then every old row not found in the new table has its
        // routes removed, and an exception from a row stops the loop. With false, the comparison
        // is reversed and errors per row are only logged.
        if (commitflag) { // commitflag will be true in case of commitChanges
            for (int i = 0; i < oldRoutes.length; i++) {
                if (!(TableHelper.isRowContainedInMatrix(oldRoutes[i], newRoutes))) {
                    removeDiameterRoute(oldRoutes[i], diameterConfig);

                }

            }
        }
        else {// rollBack Case
            for (int i = 0; i < newRoutes.length; i++) {
                try {
                    if (!(TableHelper.isRowContainedInMatrix(newRoutes[i], oldRoutes))) {
                        removeDiameterRoute(newRoutes[i], diameterConfig);
                    }

                }
                catch (Exception e) {
                    workflowLogger.log(Level.SEVERE, "Exception occurred while removing peers during roll back", e);
                }
            }
        }
    }

    /**
     * Handles the routing table for addition by shifting rows to addition logic
     *
     * @param oldRoutes
     * @param newRoutes
     * @param diameterConfig
     * @param connectToPeers
     * @throws RuntimeProfileChangedException
     *
     */
    private void handleRoutingTableForAddition(Object[][] oldRoutes, Object[][] newRoutes, DiameterConfig diameterConfig, boolean connectToPeers, boolean commitflag)
            throws RuntimeProfileChangedException {
        // This file always passes true. Then every new row not found in the old table is added.
        // With old rows {A, B} and new rows {B, C}, A is removed, C is added and B is untouched.
        if (commitflag) {// commitflag will be true in case of commitChanges 
            for (int i = 0; i < newRoutes.length; i++) {
                if (!(TableHelper.isRowContainedInMatrix(newRoutes[i], oldRoutes))) {
                    addDiameterRoute(newRoutes[i], diameterConfig, connectToPeers);

                }
            }
        }
        else {// rollBack case and compared new Values with old Values.
            for (int i = 0; i < oldRoutes.length; i++) {
                try {
                    if (!(TableHelper.isRowContainedInMatrix(oldRoutes[i], newRoutes))) {
                        addDiameterRoute(oldRoutes[i], diameterConfig, connectToPeers);

                    }
                }
                catch (Exception e) {
                    workflowLogger.log(Level.SEVERE, "Exception occurred while removing peers during roll back", e);
                }
            }
        }

    }

    //Method to add the Diameter realms and peers by calling the method addRouteInformation

    private void addDiameterRoute(Object[] matrixrow, DiameterConfig diameterConfig, boolean isConnectToPeersActive)
            throws RuntimeProfileChangedException {
        // Wraps the row in a one-row table so that addRouteInformation applies its full logic,
        // including host counting and relay or redirect handlers, to just this row.
        Object[][] temRoutingTable = new Object[1][matrixrow.length];
        temRoutingTable[0] = matrixrow;
        try {
            /* A temporary routing table has been passed to the existing method addRouteInformation 
            * , so that the method work for newly added grouping of realms and peers.
            */
            addRouteInformation(temRoutingTable, diameterConfig, isConnectToPeersActive);
        }
        catch (ActivitySetupException ex) {
            throw new RuntimeProfileChangedException("Error obtained while adding Diameter Route" + ex);
        }
    }

    //method to remove the diameter realms and peers of one routing rule
    private void removeDiameterRoute(Object[] routingRow, DiameterConfig diameterConfig)
            throws RuntimeProfileChangedException {
        /* 
             * A row whose last column is empty is skipped.
             */
        for (int i = 0; i < routingRow.length; i++) {
            // Only the last column is checked: a row whose last cell is null is skipped without
            // any change.
            if (routingRow[i] == null && i == (routingRow.length - 1)) {
                return;
            }
        }
        try {
            // An invalid row stops the runtime change with RuntimeProfileChangedException; any
            // other error only skips the row.
            RoutingEntry entry = EntryFactory.getRoutingEntry(routingRow);
            String realm = entry.getRealm();
            int applicationId = getApplicationId(entry.getAcctAppId(), entry.getAuthAppId());
            StringTokenizer st = new StringTokenizer(entry.getServerIdentifier(), ",");
            while (st.hasMoreElements()) {
                String serverIdentifier = st.nextElement().toString().trim();
                DiameterUri diameterUri = new DiameterUri(serverIdentifier); //Diameter Uri required to remove static routed from added peers.

                // a static peer is disconnected and removed when no other route uses it
                String current_host = diameterUri.getHost();
                // Only the route that uses a host for the last time disconnects it, and only when
                // it is a static peer; other routes keep a shared peer.
                if (updateHostInUseCount(current_host, true)) {
                    if ((this.myStack.peerManager.getPeerTable().getPeerInfo(current_host).isStatic())) {
                        this.myStack.peerManager.disconnect(diameterUri, 2);
                        this.myStack.peerManager.getPeerTable().removePeer(current_host);
                    }
                }

                // Each server identifier's static route is removed, whether or not its peer was
                // removed.
                diameterConfig.removeStaticRoute(realm, applicationId, serverIdentifier);
                //Following code is intended to check whether the peers removed from stack successfully or not.

                if (finer(SubComponent.Workflow)) {
                    if (this.myStack.peerManager.getPeerTable().getPeerInfo(diameterUri.getHost()) == null)
                        workflowLogger.finer("Host " + diameterUri.getHost() + " removed from stack successfully");
                    else workflowLogger.finer("Host " + diameterUri.getHost() + " not removed as it is already in use.");
                }
            }
            // The realm is removed once, after all its peers have been handled.
            diameterConfig.removeStaticRoute(realm, applicationId);
            if (finer(SubComponent.Workflow)) {
                workflowLogger.finer("Diameter Realm " + realm + " has been removed from stack successfully");
            }
        }
        catch (InvalidRow e) {
            workflowLogger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeProfileChangedException(e.getMessage());
        }
        catch (Exception e) {
            workflowLogger.log(Level.SEVERE, "Not able to remove the application Id from Diameter Routing Table. Therefore skipping row. Reason:" + e.getMessage(), e);
        }

    }

    /******* Method for removal of Diameter realms and peers ends here ****************/

    /**
     * Reads the own listener port from the profile, falling back to the default port.
     *
     * @return port on which Diameter Stack will listen for incoming connection.
     */
    private static int getPortNumber(DiameterProfile diameterPeerProfile, Logger aLogger) {
        // Returns DEFAULT_PORT when the profile port is empty or unparseable, so "" and "abc" both
        // give 3868, the latter with a severe log.
        int port = DEFAULT_PORT;

        try {
            if (diameterPeerProfile.ownListenerPort.getValueAsString().length() > 0) {
                port = Integer.parseInt(diameterPeerProfile.ownListenerPort.getValueAsString());
            }

        }
        catch (Exception e) {
            aLogger.log(Level.SEVERE, "Failed to find out which port to use when starting Diameter Stack. Using default port=" + port + ". " + e, e);
        }

        if (aLogger.isLoggable(Level.FINER)) {
            aLogger.finer("Diameter Stack will be started on port=" + port + ".");
        }

        return port;
    }

    /**
     * Returns the Command Code of the event
     *
     * @param event
     *         The map event received from other activities.
     *
     * @return CommandCode
     */
    int getCommandCode(MapEvent event) {
        // Reads Command-Code from the event; a missing or non-numeric value gives 0, so "272"
        // gives 272 and "abc" gives 0.
        try {
            Object myObj = event.getParameter("Command-Code");
            if (null == myObj) {
                return 0;
            }
            return Integer.parseInt(myObj.toString());

        }
        catch (Exception ex) {
            if (this.messageProcessingLogger.isLoggable(Level.FINER)) {
                this.messageProcessingLogger
                        .finer("An error occurred while reading the Command Code. Exception message:  " + ex.getMessage());
            }

        }
        return 0;
    }

    /**
     * Parses the protocol definition.
     *
     * @param fileContent
     *         The protocol definition as encoded in profiles.
     * @param logger
     *         A logger.
     *
     * @return The parsed protocol definition document.
     */
    @SuppressWarnings("javadoc")
    static Document getProtocolDefinition(byte[] fileContent, Logger logger)
            throws ActivitySetupException {
        // A null content skips parsing and reaches the blank-definition exception below; parse and
        // read errors are wrapped in ActivitySetupException.
        try {
            if (null != fileContent) {
                return DiameterProtocolDefinitionParser.parseFile(fileContent, logger);
            }
        }
        catch (ParserConfigurationException e) {
            throw new ActivitySetupException("Failed while parsing the XML definition for Diameter Front End. Reason:" + e.toString(), e);
        }
        catch (IOException e) {
            throw new ActivitySetupException("Failed while reading the XML definition for Diameter Front End. Reason:" + e.toString(), e);
        }
        catch (SAXException e) {
            throw new ActivitySetupException("Failed while parsing the XML definition for Diameter Front End. (SAX Exception) Reason:" + e.toString(), e);
        }

        throw new ActivitySetupException(
                "XML definition for Diameter Front End is blank. Not able to identify Request and Responses therefore not able to continue.");
    }

    /**
     * Lists all the signatures supported by the Activity.
     *
     * @return Collection<SignatureMetaData>, not null.
     */
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {

        return DiameterRequestSignatures.listSupportedSignatures();
    }

    /**
     * Called when an outstanding server request has expired; its transaction is resumed with Result-Code 1.
     *
     * @param expired
     *         The expired item.
     */
    @Override
    public void expires(Expirable expired) {
        // The watcher calls this for each outstanding request whose deadline passed. The entry is
        // removed, the transaction's event gets Result-Code 1, and the transaction is routed
        // onward and resumed, the same outcome as processAnswer gives a null answer.
        if (expired instanceof OutstandingServerRequest) {
            OutstandingServerRequest theRequest = (OutstandingServerRequest) expired;
            MapEvent event = theRequest.getTransaction().getEvent();
            int commandCode = getCommandCode(event);

            // clean up the instancemapping - avoid vm growth
            this.requestsWatcher.remove(theRequest);

            // Result code value 1 corresponds to Expiry/Request_timer_expired.
            event.addParameter("Result-Code", new Integer(1));

            // Routed before resume, so business logic sees the timeout result in the event.
            route(theRequest.transaction);
            theRequest.transaction.resume();

            if (this.messageProcessingLogger.isLoggable(Level.FINER)) {
                this.messageProcessingLogger.finer("An outstanding server request has expired,  " + theRequest + ". Its commandcode was "
                        + commandCode);
            }
        }
    }

    /**
     * Keeps count of how many routes use a host.
     * <p/>
     * When removing, the count is decreased; if it was one the host is removed and true is returned.
     * <p/>
     * When adding, the count is increased, starting at one for a new host.
     *
     * @param fqdn
     * @param removeEntry
     *         true to remove a use of the host, false to add one
     *
     * @return true if the last use of the host was removed
     */
    boolean updateHostInUseCount(String fqdn, boolean removeEntry) {

        // Removing an uncounted host changes nothing and returns false. For example, after two adds a remove
        // leaves 1 and returns false, and the next remove deletes the host and returns true.
        if (removeEntry) {
            if (!Host_In_Use_Count.containsKey(fqdn)) {
                return false;
            }
            if (Host_In_Use_Count.get(fqdn) == 1) {
                Host_In_Use_Count.remove(fqdn);
                return true;
            }
            Host_In_Use_Count.put(fqdn, (Host_In_Use_Count.get(fqdn) - 1));

        }
        else {
            if (Host_In_Use_Count.containsKey(fqdn)) {
                Host_In_Use_Count.put(fqdn, (Host_In_Use_Count.get(fqdn) + 1));
            }
            else {
                Host_In_Use_Count.put(fqdn, (1));
            }
        }
        return false;
    }

    /**
     * @return the relayCounterHandler
     */
    public RelayCounterHandler getRelayCounterHandler() {
        return this.relayCounterHandler;
    }

    /**
     * Creates a message handler without sub-handlers.
     *
     * @param activity
     * @param variant
     * @param messageValidator
     * @param parser
     * @param rarAsrParser
     * @param localEntry
     * @param subsessionDefinition
     * @param sessionIdSeparator
     * @param subsessionSupervisionTimer
     * @param isLocallySupportedApp
     *
     * @return the new message handler
     */
    public MessageHandler getMessageHandler(DiameterActivity activity, DiameterVariant variant, MessageValidator messageValidator, Parser parser,
                                            Parser rarAsrParser, LocalEntry localEntry, SubsessionDefinition[] subsessionDefinition, char sessionIdSeparator,
                                            int subsessionSupervisionTimer, boolean isLocallySupportedApp) {
        // Creates a handler without a sub-handler map, so processRequest never picks a sub-handler
        // for it; the DSA enhancements can build handlers this way.
        return new MessageHandler(activity, variant, messageValidator, parser, rarAsrParser, localEntry, subsessionDefinition, sessionIdSeparator,
                subsessionSupervisionTimer, isLocallySupportedApp, null);
    }

    /**
     * @return the myStack
     */
    public DiameterStack getDiameterStack() {
        return this.myStack;
    }

    /**
     * @param event
     *         the MapEvent
     *
     * @return true if the Event carries neither a Result-Code nor an Experimental-Result-Code
     */
    private boolean isRequest(MapEvent event) {
        // Either result field marks the event as an answer; an event with neither is treated as a
        // request.
        if (event.containsKey(DiameterProfile.RESULT_CODE.toString()) || event.containsKey(DiameterProfile.EXPERIMENTAL_RESULT_CODE.toString())) {
            return false;
        }
        return true;
    }

    public List<ApplicationId> getSupportedApplicationIdList() {
        return this.supportedApplicationIdList;
    }

    public Logger getCommunicationLogger() {
        return communicationLogger;
    }

    public Logger getWorkflowLogger() {
        return workflowLogger;
    }

    public Logger getSessionHandlingLogger() {
        return sessionHandlingLogger;
    }

    public Logger getInitializationAndCleanupLogger() {
        return initializationAndCleanupLogger;
    }

    public Logger getMessageProcessingLogger() {
        return messageProcessingLogger;
    }

}
