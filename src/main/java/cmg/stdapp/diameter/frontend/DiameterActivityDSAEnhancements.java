package cmg.stdapp.diameter.frontend;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.ContainerUtil;
import cmg.stdapp.container.Entity;
import cmg.stdapp.container.EntityException;
import cmg.stdapp.diameter.common.CommonDiameterInitializationHelper;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.MessageUtil;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameter.frontend.DiameterActivity.MessageHandler;
import cmg.stdapp.diameter.frontend.DiameterActivity.SubsessionDefinition;
import cmg.stdapp.diameter.frontend.routingTable.RecordDefinition;
import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.ParseException;
import cmg.stdapp.diameter.model.ParseExceptionWithFailedAvp;
import cmg.stdapp.diameter.model.Parser;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.MatrixUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.DiameterRequestSignatures;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProtocolDefinitionProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterSessionProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.EntryFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.InvalidRow;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.LocalEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.ProxyEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable.TableHelper;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.RouteInformation;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmRoutes;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;

import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

import sun.net.util.IPAddressUtil;

/**
 * DSA enhancements of the Diameter Activity: proxy routing, request forwarding and dynamic peer handling.
 */
public class DiameterActivityDSAEnhancements {

    /**
     * Lock object for all operations associated to dynamic peer setup.
     */
    private final Object lock = new Object();
    /**
     * Indicates if DSA feature is licensed or not.
     */
    private boolean isLicensed;
    /**
     * Diameter Activity logger.
     */
    private final Logger myLogger;
    /**
     * Diameter Activity Instance.
     */
    private final DiameterActivity activity;
    /**
     * Map of fully qualified ID of the map event and the transaction.
     */
    private final Map<String, Transaction> outstandingTransactions =
            new ConcurrentHashMap<String, Transaction>();

    /**
     * A map of <code>Integer</code> end to end IDs to the Map Event transaction fully qualified IDs.
     */
    private final Map<Integer, String> myCorrelationMap = new ConcurrentHashMap<Integer, String>();
    /**
     * A map that keeps the dns look up value as the key and the dynamic peer FQDN as the value.
     */
    private final Map<String, String> myLookupKeyAndDynamicPeerMap = new HashMap<String, String>(1);
    /**
     * A fixed pool of threads.
     */
    private ExecutorService threadPool;
    /**
     * Diameter keys.
     */
    private static final String APPLICATION_ID = "Application-ID";
    /**
     * Diameter keys.
     */
    private static final String DESTINATION_REALM = "Destination-Realm";
    /**
     * Dynamic peer keys.
     */
    private static final String DYNAMIC_PEER_ADD_PORT = "DYNAMIC_PEER_ADD_PORT";
    /**
     * Event keys for dynamic peer operations: the add key names the peer to add as a host name or
     * IP literal, with an optional DYNAMIC_PEER_ADD_PORT, and the remove key names the peer to
     * remove. Either key alone makes handleDynamicPeerSetup act on the event.
     */
    private static final String DYNAMIC_PEER_ADD_FQDN = "DYNAMIC_PEER_ADD_FQDN";
    /**
     * Besides marking remove requests, this key is also the field under which updateCache stores
     * the added FQDN inside a cache entity.
     */
    private static final String DYNAMIC_PEER_REMOVE_FQDN = "DYNAMIC_PEER_REMOVE_FQDN";
    /**
     * Column of the proxy table holding the protocol definition name.
     */
    private static final int proxyTableRequestDefinitionIndex = 6;
    /**
     * Returns if the log level is FINER.
     */
    private final boolean debug;
    /**
     * Holds mapping between ProtocolDefinitionName as key and DiameterMessageHandler as value. A Map which will hold ProtocolDefinitionName
     * as the Key and DiameterMessageHandler as value. This will be used for forwarding request to a proxy (when 'this' DSA is proxeid
     * front end).
     */
    private Map<String, DiameterActivity.MessageHandler> handlers = new HashMap<String, DiameterActivity.MessageHandler>();
    /**
     * This map contains combination of (split by ':') Destination Realm, Application Id as key and Protocol Definition name as value.
     */
    private Map<String, String> realmAndAppIdtoProtocolDefMap = new HashMap<String, String>();

    /**
     * Container used as the dynamic peer cache. It stays null when the session profile names no
     * container or the literal "None", and updateCache is then skipped.
     */
    private ContainerManager container;

    /**
     * Name of the event parameter whose value keys the cache entities and
     * myLookupKeyAndDynamicPeerMap. updateCache reads it lazily from the first added peer's
     * configuration.DNS_LOOKUP_KEY parameter and reuses it for every later event.
     */
    private String dnsLookupKey;

    /**
     * Shared counter handler that incrementCounter uses to peg one relay counter per proxied
     * answer.
     */
    private CounterHandler counterHandler = CounterHandler.getInstance();

    /**
     * Diameter Activity DynamicPeerStateListener object.
     */
    private DynamicPeerStateChangeListener myStateChangeListener;

    /**
     * Pricing counter type computed once in the constructor. It is set on the master transaction
     * whenever a real back-end answer, not a timeout, is processed.
     */
    private String priceParameterCounterType;

    /**
     * Given the Diameter Activity object create an object that encapsulates a DSa Enhancements.
     * 
     * @param activity
     *        Activity that uses this object.
     * @param logger
     *        Logger used
     */
    public DiameterActivityDSAEnhancements(DiameterActivity activity, Logger logger) {
        this.activity = activity;
        this.myLogger = logger;
        final Configuration myConfig = activity.getSystem().getConfig();
        // The license flag is read once here, and no shown code assigns it again.
        this.isLicensed = myConfig.isLicensedConfiguration("CXC4010200/700");
        // The FINER check is captured at construction, so guards that use this field ignore a
        // later change of log level. Other places call isLoggable on each use.
        this.debug = myLogger.isLoggable(Level.FINER);

        // The support system type from the profile selects the pricing counter type below, for the
        // "tps" parameter.
        SupportSystemType supportSystemType =
                SupportSystemType.checkSupportSystemType(activity.getSystem().getConfig().getProfile().supportSystem
                        .getValueAsString());

        priceParameterCounterType =
                PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");

    }

    /**
     * Initialize DSA Enhancements.
     * 
     * @throws ActivitySetupException
     */
    public void initialize() throws ActivitySetupException {

        // creating a fixed thread pool with a size of 10 threads.
        this.threadPool = Executors.newFixedThreadPool(10, Executors.defaultThreadFactory());
        // The pool above is created here, so suspendTransaction and the peer state listener only
        // work after initialize. Its ten threads bound how many suspended transactions are
        // processed at once.
        final DiameterSessionProfile ds = getActivity().getSystem().getProfile(DiameterSessionProfile.class);
        final String containerName = ds.containerName.getValueAsString();
        // A blank container name or the literal "None" leaves container null, which disables cache
        // updates for dynamic peers.
        if (!"".equals(containerName) && !"None".equals(containerName)) {

            this.container = ContainerUtil.findContainer(getActivity().getSystem(), containerName);
        }

        // The listener is bound to this object so a peer disconnect can reach clearCache and the
        // thread pool. doDynamicPeerOperations registers it with the stack once per added dynamic
        // peer.
        myStateChangeListener = new DynamicPeerStateChangeListener();

        myStateChangeListener.initialize(this, activity.getCommunicationLogger());

    }

    /**
     * Return if DSA feature is licensed.
     * 
     * @return boolean indicating if DSA feature is licensed.
     */
    public boolean isLicensed() {
        return this.isLicensed;
    }

    /**
     * Builds one MessageHandler per distinct protocol definition name in the proxy table and maps
     * each row's realm:application-id key to that name. It also runs again on every committed
     * routing change, where existing handlers are kept and keys are overwritten.
     */
    public void createHandlers(DiameterActivity activity) throws ActivitySetupException {
        final DiameterProfile diameterPeerProfile =
                activity.getSystem().getProfile(
                        DiameterProfile.class);
        final DiameterProtocolDefinitionProfile protocolDefProfile =
                activity.getSystem().getProfile(
                        DiameterProtocolDefinitionProfile.class);

        final Object[][] proxyTable = diameterPeerProfile.proxyAppTable.getMatrixValue();
        final Object[][] protocolDefs = protocolDefProfile.definitions.getMatrixValue();

        // The loop stops at the first empty row, so rows after a blank row are ignored, and an
        // empty table does no iterations at all.
        for (int i = 0; !MatrixUtil.isEmpty(proxyTable) && (i < proxyTable.length) && !MatrixUtil.isEmpty(proxyTable[i]); i++) {

            try {
                ProxyEntry myProxyEntry = EntryFactory.getProxyEntry(proxyTable[i], protocolDefs);
                if (debug) {
                    myLogger.finer("Reading the Proxy Configuration table. Trying to read Proxy Configuration table for creating handlers for Proxy");
                }
                int appId = myProxyEntry.getAcctAppId();
                // An accounting id of 0 means none is set, so the auth id is used. For example,
                // acct 0 with auth 4 gives appId 4, while acct 3 is used whatever the auth id is.
                appId = (appId == 0) ? myProxyEntry.getAuthAppId() : appId;

                // Adding the the protocolDefinition as String for Acct as well
                // as Auth app
                final String protocolDefName =
                        proxyTable[i][proxyTableRequestDefinitionIndex].toString();

                String destinationRealm = myProxyEntry.getRealm();
                String combinedKey = getCombinedKey(appId, destinationRealm);

                // A later row with the same realm and application id overwrites the earlier
                // mapping. Several keys may point at the same protocol definition name.
                realmAndAppIdtoProtocolDefMap.put(combinedKey, protocolDefName);

                // Handlers are shared per protocol definition name. Only the first row with a
                // given name builds one, and later rows with that name reuse it even if their
                // realm or ids differ.
                if (!handlers.containsKey(protocolDefName)) {
                    Parser parser = null; // No Parser
                    final Document protocolDefinition =
                            DiameterActivity.getProtocolDefinition(myProxyEntry.getProtocolDef().getBytes(), myLogger);
                    final int originStateId = DiameterActivity.getOriginStateId(diameterPeerProfile, myLogger);

                    final DiameterVariant variant =
                            RecordDefinition.getDiameterVariant(myProxyEntry.getAcctAppId(), myProxyEntry.getAuthAppId(),
                                    protocolDefinition, myLogger, activity.getMessageProcessingLogger());
                    // initialization of variant.avpsout needed by validator...
                    variant.createAvpsOut(diameterPeerProfile.ownHost.getValueAsString(), myProxyEntry.getRealm(),
                            myProxyEntry.getAuthAppId(), originStateId);

                    String ownDiameterIdentity = diameterPeerProfile.ownHost.getValueAsString();
                    String ownRealm = diameterPeerProfile.ownRealm.getValueAsString();

                    Avp[] defFEAvpsIn = variant.getAvpsIn();
                    Avp[] defFEAvpsOut = createFEAvpsOut(ownDiameterIdentity, ownRealm);

                    // The front-end parser gets the flag set to true and the defaults from
                    // createFEAvpsOut. The RAR/ASR parser below is built with the flag false and
                    // back-end defaults.
                    parser = new Parser(protocolDefinition, true, defFEAvpsOut, defFEAvpsIn, activity.getMessageProcessingLogger());

                    // For RAR/ASR
                    // no validator, and override the avps
                    Avp[] defAVPBEOut = createBEAvpsOut(ownDiameterIdentity, ownRealm, myProxyEntry.getRealm());
                    // This second parser is the one handleRequest and the private processAnswer
                    // use to map events to AVPs and back. Its outgoing defaults add
                    // Destination-Realm set to the proxied realm.
                    Parser rarAsrParser =
                            new Parser(protocolDefinition, false, defAVPBEOut,
                                    createBEAvpsIn(), activity.getMessageProcessingLogger());

                    SubsessionDefinition[] subsessionDefinition = MessageHandler.extractSubSessionDefinition(protocolDefinition);
                    char sessionIdSeparator = MessageHandler.extractSessionIdSeparatorCharacter(protocolDefinition);
                    int subsessionSupervisionTimer = MessageHandler.extractSubsessionSupervisionTimer(protocolDefinition);

                    // The handler receives a LocalEntry built from the same realm, ids, vendor and
                    // protocol definition as the proxy row.
                    LocalEntry localEntry =
                            new LocalEntry(myProxyEntry.getRealm(), myProxyEntry.getAuthAppId(), myProxyEntry.getAcctAppId(),
                                    myProxyEntry.getVendorId(), myProxyEntry.getProtocolDef());

                    handlers.put(protocolDefName, activity.getMessageHandler(activity, variant,
                            new MessageValidator(variant, activity.getMessageProcessingLogger()),
                            parser, rarAsrParser, localEntry, subsessionDefinition,
                            sessionIdSeparator, subsessionSupervisionTimer, false));
                }
            } catch (ModelException me) {
                // Any model or row error aborts the whole setup, unlike addProxyInformation, which
                // logs a bad row and skips it.
                throw new ActivitySetupException(
                        "Failed in interpreting the XML definition for Diameter Front End. Reason:"
                                + me.toString(), me);
            } catch (InvalidRow e) {
                throw new ActivitySetupException(e);
            }
        }
    }

    /**
     * Registers each proxy row with the stack configuration. It adds one static route per
     * comma-separated server identifier, adds the application as supported, and sets the row's
     * handler as user handler for the realm and application route.
     */
    void addProxyInformation(Object[][] proxyTable, DiameterConfig diameterConfig, boolean isConnectToPeersActive)
            throws ActivitySetupException {
        final boolean debug = myLogger.isLoggable(Level.FINER);

        final DiameterProtocolDefinitionProfile protocolDefProfile =
                getActivity().getSystem().getProfile(DiameterProtocolDefinitionProfile.class);

        final Object[][] protocolDefs = protocolDefProfile.definitions.getMatrixValue();

        // An unset first cell is taken to mean an empty table, so nothing is registered and all
        // requests stay local.
        if (proxyTable[0][0] == null) {
            if (debug) {
                myLogger.finer("No Routing Table entries are defined. Therefore all requests will be handled locally.");
            }
            return;
        }

        final int tableSize = proxyTable.length;

        for (int i = 0; i < tableSize; i++) {
            ProxyEntry myProxyEntry;
            try {
                // A row that cannot be parsed is logged and skipped, and the remaining rows still
                // register.
                myProxyEntry = EntryFactory.getProxyEntry(proxyTable[i], protocolDefs);
            } catch (InvalidRow e) {
                myLogger.log(
                        Level.SEVERE,
                        String.format("Row %d exception '%s'", Integer.valueOf(i), e.getMessage()),
                        e);
                continue;
            }

            // The key must match the one createHandlers stored for this row, otherwise
            // getProxyHandler finds no handler for the route.
            int applicationId = DiameterActivity.getApplicationId(myProxyEntry.getAcctAppId(), myProxyEntry.getAuthAppId());
            final String destinationRealm = myProxyEntry.getRealm();
            final String combinedKey = getCombinedKey(applicationId, destinationRealm);
            try {
                // Server identifiers are split on commas and trimmed, so a value "uri1, uri2"
                // gives two URIs and two static routes for the same realm and application.
                StringTokenizer st = new StringTokenizer(myProxyEntry.getServerIdentifier(), ",");
                Boolean first = true;
                while (st.hasMoreElements()) {
                    DiameterUri diameterUri =
                            new DiameterUri(st.nextElement().toString().trim());

                    // Startup connection follows the global setting, unless the peer is also in
                    // the peer table. In that case the peer is switched to connect at startup so
                    // the route can be served.
                    boolean connectToThisPeer = isConnectToPeersActive;
                    String host = diameterUri.getHost();
                    if (!connectToThisPeer &&
                            this.getActivity().getDiameterStack().peerManager.getPeerTable().getPeerInfoFromURI(
                                    diameterUri) != null) {
                        myLogger.warning("Peer [" + myProxyEntry.getServerIdentifier()
                                + "] in Peer Table as well as Routing Table." +
                                "Configuration : Connect to Peer at startup turned OFF. " +
                                "But for Routing it needs to be contacted at Startup therefore enabling active connection for this node.");
                        this.getActivity().getDiameterStack().peerManager.getPeerTable().getPeerInfo(host).attemptToConnectAtStartup(
                                true);
                        connectToThisPeer = true;
                    }
                    diameterConfig.addStaticRoute(2,
                            myProxyEntry.getRealm(), applicationId, diameterUri.toString());

                    final String currentHost = diameterUri.getHost();
                    // Each route counts as one use of its host. removeDiameterProxyRoute,
                    // removeDynamicPeer and clearCache call updateHostInUseCount with true for the
                    // same host before deciding about the peer.
                    activity.updateHostInUseCount(currentHost, false);
                    if (!connectToThisPeer) {
                        this.getActivity().getDiameterStack().peerManager.getPeerTable().getPeerInfo(host).attemptToConnectAtStartup(
                                false);
                    }
                    // The route strategy, when set, is applied only once per row, after its first
                    // route exists, since all identifiers in a row share the same realm and
                    // application.
                    if (first && myProxyEntry.getRouteStrategy() != null) {
                        diameterConfig.setPeerSelectorForRoute(myProxyEntry.getRouteStrategy(), myProxyEntry.getRealm(),
                                applicationId);
                        first = false;
                    }
                    if (debug) {
                        myLogger.finer("Added a Static Route (" + host + ") to Realm : " + myProxyEntry.getRealm()
                                + ". Routing to this Realm will be done as PROXY ("
                                + myProxyEntry.getRealmActionCode() + ").");
                    }
                }
            } catch (UnknownServiceException e) {
                myLogger.log(
                        Level.SEVERE,
                        "Failed in adding static route to Diameter Configuration for Realm ["
                                + myProxyEntry.getRealm()
                                + "], Server Identifier [" + myProxyEntry.getServerIdentifier()
                                + "] (Server Identifier is requesting a connection that the DiameterStack cannot provide.) Reason:"
                                + e.getMessage(), e);
                // An unusable identifier skips the rest of the row. Routes already added for
                // earlier identifiers stay, but the application and user handler are not
                // registered for that row.
                continue;
            } catch (URISyntaxException e) {
                myLogger.log(
                        Level.SEVERE,
                        "Failed in adding static route to Diameter Configuration for Realm ["
                                + myProxyEntry.getRealm()
                                + "], Server Identifier [" + myProxyEntry.getServerIdentifier()
                                + "] (Server Identifier is syntactically incorrect) Reason:"
                                + e.getMessage(), e);
                continue;
            }

            if (debug) {
                myLogger.finer("Found a Proxy Realm : " + myProxyEntry.getRealm()
                        + ". Adding the UserHandler for processing messages.");
            }

            // The application object carries vendor, accounting and auth ids, unlike the single
            // int used for the route key.
            ApplicationId myProxyApplication =
                    new ApplicationId(myProxyEntry.getVendorId(), myProxyEntry.getAcctAppId(), myProxyEntry.getAuthAppId());
            if (debug) {
                myLogger.finer("Found a Proxy Realm : " + myProxyEntry.getRealm()
                        + ". Adding the Application (" + myProxyApplication + ") to list of Supported Applications.");
            }
            diameterConfig.addApplication(myProxyApplication);
            // The activity's supported list gains one entry per row, so rows sharing an
            // application add duplicates, and removeSupportedApplicationId counts on them.
            activity.getSupportedApplicationIdList().add(myProxyApplication);
            // getProxyHandler returns null when createHandlers stored no mapping for this key.
            diameterConfig.setUserHandlerForRoute(myProxyEntry.getRealm(), applicationId,
                    getProxyHandler(combinedKey));
        }
    }

    /**
     * Change in the route is found.
     * @param oldRoutes
     * @param newRoutes
     * @param diameterConfig
     * @param connectToPeers
     * @param commitflag
     * @throws RuntimeProfileChangedException
     */
    void handleProxyTableForAddition(Object[][] oldRoutes, Object[][] newRoutes, DiameterConfig diameterConfig,
            boolean connectToPeers, boolean commitflag) throws RuntimeProfileChangedException {
        // On commit, the handlers are rebuilt first so the routes added below can find their
        // handler by key. Then only rows new to the table are added, compared against the old
        // table by whole-row content.
        if (commitflag) {
            try {
                createHandlers(getActivity());
            } catch (ActivitySetupException e) {
                throw new RuntimeProfileChangedException(e.getMessage());
            }
            for (int i = 0; i < newRoutes.length; i++) {
                if (!TableHelper.isRowContainedInMatrix(newRoutes[i], oldRoutes)) {
                    addDiameterProxyRoute(newRoutes[i], diameterConfig, connectToPeers);
                }
            }
        } else {
            // Rollback: add the old routes that are not in the new table
            for (int i = 0; i < oldRoutes.length; i++) {
                try {
                    // On rollback, the rows the commit dropped are put back. Each row's failure is
                    // logged so the remaining rows are still restored.
                    if (!TableHelper.isRowContainedInMatrix(oldRoutes[i], newRoutes)) {
                        addDiameterProxyRoute(oldRoutes[i], diameterConfig, connectToPeers);
                    }
                } catch (Exception e) {
                    myLogger.log(Level.SEVERE, "Exception occurred while removing peers during roll back", e);
                }
            }
        }
    }

    /**
     * Change in the route is found.
     */
    void handleProxyTableForRemoval(Object[][] oldRoutes, Object[][] newRoutes, DiameterConfig diameterConfig,
            boolean connectToPeers, boolean commitflag) throws RuntimeProfileChangedException {
        // On commit, rows no longer present are removed; on rollback, rows that the commit added
        // are removed again. Only the rollback path logs and continues after a failing row.
        if (commitflag) {
            for (int i = 0; i < oldRoutes.length; i++) {
                if (!TableHelper.isRowContainedInMatrix(oldRoutes[i], newRoutes)) {
                    removeDiameterProxyRoute(oldRoutes[i], diameterConfig);
                }
            }
        } else {
        // Rollback: remove the new routes that are not in the old table
            for (int i = 0; i < newRoutes.length; i++) {
                try {
                    if (!TableHelper.isRowContainedInMatrix(newRoutes[i], oldRoutes)) {
                        removeDiameterProxyRoute(newRoutes[i], diameterConfig);
                    }
                } catch (Exception e) {
                    myLogger.log(Level.SEVERE, "Exception occurred while removing peers during roll back", e);
                }
            }
        }
    }

    /**
     * Routes added after Activity is initialized. When one or more routes has to
     * be added after activity is initialized then this method will be called.
     * 
     * @param matrixrow
     * 
     */
    private void addDiameterProxyRoute(Object[] matrixrow, DiameterConfig diameterConfig,
            boolean isConnectToPeersActive)
            throws RuntimeProfileChangedException {
        // Wraps one row in a one-row table so addProxyInformation can be reused unchanged; the row
        // itself is stored by reference.
        Object[][] temProxyTable = new Object[1][matrixrow.length];
        temProxyTable[0] = matrixrow;
        try {
            addProxyInformation(temProxyTable, diameterConfig, isConnectToPeersActive);
        } catch (ActivitySetupException ex) {
            throw new RuntimeProfileChangedException("Error obtained while adding Diameter Route" + ex);
        }
    }

    /**
     * Routes removed after activity is initialized. Remove these routes from stack.
     * @param proxyRow
     * @throws RuntimeProfileChangedException
     */
    private void removeDiameterProxyRoute(Object[] proxyRow, DiameterConfig diameterConfig)
            throws RuntimeProfileChangedException {
        // Only the last column decides: a row whose last cell is null returns here and nothing is
        // removed for it.
        for (int i = 0; i < proxyRow.length; i++) {
            // a row whose last column is empty is not removed from the stack
            if (proxyRow[i] == null && i == (proxyRow.length - 1)) {
                return;
            }
        }
        try {
            final DiameterProtocolDefinitionProfile protocolDefProfile =
                    getActivity().getSystem().getProfile(DiameterProtocolDefinitionProfile.class);

            final Object[][] protocolDefs = protocolDefProfile.definitions.getMatrixValue();
            // An invalid row raises RuntimeProfileChangedException. Any other failure below is
            // logged and the row skipped, and steps already done for it stay done.
            final ProxyEntry entry = EntryFactory.getProxyEntry(proxyRow, protocolDefs);

            final String realm = entry.getRealm();
            final int applicationId = DiameterActivity.getApplicationId(entry.getAcctAppId(), entry.getAuthAppId());
            final ApplicationId applicationIdasObject =
                    new ApplicationId(entry.getVendorId(), entry.getAcctAppId(), entry.getAuthAppId());
            StringTokenizer st = new StringTokenizer(entry.getServerIdentifier(), ",");
            Boolean realmRemoved = false;
            while (st.hasMoreElements()) {
                String serverIdentifier = st.nextElement().toString().trim();
                final DiameterUri diameterUri = new DiameterUri(serverIdentifier);
                final String current_host = diameterUri.getHost();
                // A peer is disconnected and dropped from the peer table only when the use-count
                // call returns true and the peer is static.
                if (activity.updateHostInUseCount(current_host, true)) {
                    if (this.getActivity().getDiameterStack().peerManager.getPeerTable().getPeerInfo(current_host).isStatic()) {
                        activity.getDiameterStack().peerManager.disconnect(diameterUri, 2);
                        activity.getDiameterStack().peerManager.getPeerTable().removePeer(current_host);
                    }
                }
                // The route for this identifier is removed whether or not the peer was dropped
                // above.
                diameterConfig.removeStaticRoute(realm, applicationId, serverIdentifier);
                if (myLogger.isLoggable(Level.FINER)) {
                    if (activity.getDiameterStack().peerManager.getPeerTable().getPeerInfo(diameterUri.getHost()) == null) {
                        myLogger.finer("Host " + diameterUri.getHost() + " removed from stack successfully");
                    } else {
                        myLogger.finer("Host " + diameterUri.getHost() + " not removed as it is already in use.");
                    }
                }
            }
            //Now removing the realm as well
            diameterConfig.removeStaticRoute(realm, applicationId);
            realmRemoved = true;
            // remove supported application-id from list.
            if (removeSupportedApplicationId(applicationIdasObject)) {
                diameterConfig.removeApplication(applicationIdasObject);
                activity.getSupportedApplicationIdList().remove(applicationIdasObject);
            }

            if (myLogger.isLoggable(Level.FINER)) {
                if (realmRemoved) {
                    myLogger.finer("Diameter Realm " + realm + " removed from stack successfully");
                } else {
                    myLogger.finer("Diameter Realm " + realm + " could not be removed from stack successfully");
                }
            }
        } catch (InvalidRow e) {
            myLogger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeProfileChangedException(e.getMessage());

        } catch (Exception e) {
            myLogger.log(
                    Level.SEVERE,
                    "Not able to remove the application Id from Diameter Routing Table. Therefore skipping row. Reason:"
                            + e.getMessage(), e);

        }
    }

    /**
     * Suspend the ongoing transaction.
     * 
     * @param transaction
     *        Current instance of {@link Transaction}
     * @return Result suspend process
     */
    public ProcessingResults suspendTransaction(Transaction transaction) {
        // The transaction is suspended and registered under its FQ id before it is queued, so the
        // pool thread and a later answer can find it. The caller gets SUSPEND and processing
        // continues on the pool.
        transaction.suspend();
        outstandingTransactions.put(transaction.getFQId(), transaction);
        threadPool.execute(new ExecutorCommand(transaction));
        return ProcessingResults.SUSPEND;
    }

    /**
     * Processes a suspended transaction: handles dynamic peer add/remove requests and forwards the request.
     */
    private class ExecutorCommand implements Runnable {

        /**
         * The transaction this task works on; each suspended transaction gets its own task.
         */
        private Transaction myTransaction;

        public ExecutorCommand(Transaction transaction) {
            this.myTransaction = transaction;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            process(this.myTransaction);
        }

        /**
         * @param myTransaction
         */
        private void process(Transaction myTransaction) {
            // result starts as CRITICAL, so any exit other than the success paths is counted and
            // cleaned up as a failure in the finally block.
            ProcessingResults result = ProcessingResults.CRITICAL;
            MapEvent event = myTransaction.getEvent();
            int commandCode = getActivity().getCommandCode(event);
            Object sessionIdParam = event.getParameter(DiameterProfile.SESSION_KEY_NAME);
            // A missing Session-Id parameter becomes null here, and the check below treats an
            // empty one the same way.
            String sessionId = (null == sessionIdParam) ? null : String.valueOf(sessionIdParam);
            try {
                // The activity's readers lock is held for the whole processing, dynamic peer
                // changes included, and the finally block releases it on every path.
                getActivity().getReadersLock();
                // Dynamic peer changes run before the handler lookup, because an added route can
                // make getHandler succeed for the event's realm.
                DiameterActivityDSAEnhancements.this.handleDynamicPeerSetup(event,
                        getActivity().getDiameterStack());
                // A remove request is complete once the peer is handled. It is not forwarded, and
                // the transaction is resumed and counted as SUCCESS.
                if (isPeerRemoveRequest(event)) {
                    result = ProcessingResults.SUCCESS;
                    resumeTransaction(myTransaction);
                    return;
                }
                if ((sessionId == null) || ("".equals(sessionId))) {
                    failTransaction(myTransaction);
                    getActivity().severe(myTransaction,
                            "Session-Id not found, transaction fails. ");
                    return;
                }
                // Looked up after the dynamic peer setup, which may add the route of the realm.
                MessageHandler handler = getHandler(myTransaction);
                if (handler != null) {
                    // handleRequest returns SUCCESS only when the request was sent. The
                    // transaction then stays in outstandingTransactions until retrieveTransaction
                    // takes it for the answer.
                    result = handleRequest(myTransaction, handler, commandCode);
                } else {
                    getActivity().severe(myTransaction,
                            "Message handler not found, transaction fails. ");
                    result = ProcessingResults.CRITICAL;
                    failTransaction(myTransaction);
                }
            } catch (Exception e) {
                // Any exception ends here as FAIL, including a missing Application-ID or a realm
                // with no route in getHandler.
                result = ProcessingResults.FAIL;
                myLogger.log(Level.SEVERE, "Processing Error in " + getActivity().getSystem().getName() + ": " + e, e);
                failTransaction(myTransaction);
                return;
            } finally {
                getActivity().releaseReadersLock();
                myTransaction.getMaster().getRequest();
                // Each processed request is counted once, by its request signature, with the
                // result mapped to a request type.
                getActivity().incCounter(getSignature(myTransaction), processingResultToRequestTypes(result));

                // if the transaction was not handled like the success case then remove the entry so that map does not grow.
                if (!ProcessingResults.SUCCESS.equals(result)) {
                    outstandingTransactions.remove(myTransaction.getFQId());
                    myTransaction.fail();
                }
            }
        }

        /**
         * Converts process result to request signature.
         * 
         * @param result
         *        Processing result
         * @return Request signature
         */
        private RequestTypes processingResultToRequestTypes(ProcessingResults result) {
            // FAIL and CRITICAL both count as FAILED, and any result not listed also stays FAILED.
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
            default:
                break;
            }
            return type;
        }

        private SignatureMetaData getSignature(Transaction transaction) {
            return DiameterRequestSignatures.getSignature(transaction.getEvent());
        }

        /**
         * Resumes the current in process orphaned transaction.
         * 
         * @param transaction
         *        The orphaned transaction that needs to resumed
         */
        void resumeTransaction(Transaction transaction) {
            // The entry is removed first. A transaction that already finished is neither routed
            // nor resumed.
            outstandingTransactions.remove(transaction.getFQId());
            if (!transaction.isFinished()) {
                getActivity().route(transaction);
                transaction.resume();
            }
        }

        /**
         * Pass failure to transaction.
         * 
         * @param transaction
         *        The orphaned transaction that failed
         */
        void failTransaction(Transaction transaction) {
            // The entry is dropped before failing, so the map no longer holds the failed
            // transaction.
            outstandingTransactions.remove(transaction.getFQId());
            transaction.fail();
        }

    }

    /**
     * Handles the request, converts the map event to diameter request then sends the request.
     * 
     * @param transaction
     *        Current transaction
     * @param handler
     *        Message handler used
     * @param commandCode
     *        Command code
     * @return Processing results
     */
    @SuppressWarnings("boxing")
    public ProcessingResults handleRequest(Transaction transaction, MessageHandler handler, int commandCode) {
        // appId stays 0 when the event has no parseable Application-ID. The failure is logged only
        // at FINER, and the request is still built.
        int appId = 0;
        MapEvent event = transaction.getEvent();
        try {
            appId =
                    Integer.parseInt(String.valueOf(event.getParameter(DiameterProfile.APPLICATION_ID)));
        } catch (Exception e) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.log(
                        Level.FINER,
                        "Failed to get Application-ID from map-event when building Diameter "
                                + "Request with Command Code (" + commandCode + ") ", e);
            }
        }
        DiameterRequest request =
                getActivity().getDiameterStack().createDiameterRequest(commandCode, appId);

        // An end-to-end id taken from the event is copied onto the request, so the correlation
        // below and retrieveTransaction use it. Without one, the id the new request already
        // carries is used.
        if (event.containsKey(DiameterProfile.END_TO_END_ID.toString())) {
            request.getDiameterMessage().setEndId(
                    getActivity().getParameterAsInt(event, DiameterProfile.END_TO_END_ID));
        }

        try {
            // Event parameters are mapped to AVPs by the handler's RAR/ASR parser, whose default
            // outgoing AVPs are those built by createBEAvpsOut.
            request.setAvps(handler.rarAsrParser.parseMapToAvps(event.getParameterContainer()));
            request.setApplicationId(appId);
        } catch (ParseException e) {
            myLogger.log(Level.SEVERE, "Failed to set AVPs for Diameter Request with Command Code (" + commandCode
                    + "). Reason: " + e.getMessage(), e);
            // Parse failures return before the correlation map is touched, so there is nothing to
            // undo.
            return ProcessingResults.CRITICAL;
        } catch (ModelException e) {
            myLogger.log(Level.SEVERE, "Failed to set AVPs for Diameter Request with Command Code (" + commandCode
                    + "). Reason: " + e.getMessage(), e);
            return ProcessingResults.CRITICAL;
        }

        try {

            MessageUtil.checkProxiableBit(event, request.getDiameterMessage());
            MessageUtil.checkRetransmitBit(event, request.getDiameterMessage());

            final Integer e2e = request.getDiameterMessage().getEndId();
            // putIfAbsent claims a free end-to-end id and reports a previous holder in one atomic step
            // on the concurrent map. A non-null return means another transaction is still waiting
            // for an answer with the same id, so this request is not sent.
            final String existingTransaction = myCorrelationMap.putIfAbsent(e2e, transaction.getFQId());
            // This Session-Id is read with the back-end profile's key and is used only in log
            // messages.
            final String sessionId =
                    (String) event.getParameter(com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile.SESSION_ID);
            if (null == existingTransaction) {
                if (debug) {
                    myLogger.finer("Successfully parsed an incoming map event, adding it to correlation map, having Session-Id="
                            + sessionId);
                }
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Sending Diameter Request with Command Code (" + commandCode + ") with these AVPs: "
                            + TracingUtil.printAVPCodes(request.getDiameterMessage()));
                }
                request.send(handler);
                // SUCCESS leaves both the correlation entry and the outstanding entry in place for
                // the answer.
                return ProcessingResults.SUCCESS;
            }

            // still an ongoing outstanding request with the current e2e,
            // this request will be silently discarded
            processFailure(
                    event,
                    ProcessingFailures.REQUEST_FLOW,
                    "There is already a transaction with [end2endID="
                            + e2e
                            + "] busy in the stack for [Session-Id="
                            + sessionId
                            + "] with [Transaction-ID="
                            + existingTransaction
                            + "], we are waiting for a response. This transaction is discarded", null);
            // A busy end-to-end id marks the event with the REQUEST_FLOW result code and returns
            // DISCARD, which process() counts as DISCARDED before failing the transaction.
            return ProcessingResults.DISCARD;
        } catch (AvpDataException e) {
            myLogger.log(Level.SEVERE, "Failed to send Diameter Request with Command Code (" + commandCode
                    + ") due to bad AVP data. Reason:" + e.getMessage(), e);
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Failed to send Diameter Request with Command Code (" + commandCode
                    + "). Reason: " + e.getMessage(), e);
        }
        // Only send-time exceptions reach here. The two-argument remove deletes the entry only if
        // it still maps to this transaction, so another transaction's holding entry is kept.
        myCorrelationMap.remove(request.getDiameterMessage().getEndId(), transaction.getFQId());
        return ProcessingResults.CRITICAL;
    }

    /**
     * The callback method for diameter answers, delegates the received answer to the routing framework for processing.
     * 
     * @param handler
     *        the handler used to pick up the answer (and where the answer definition was used)
     * @param theAnswer
     *        the answer, null if there was an error.
     * @param theRequest
     *        the diamter request that produced the answer
     * @param transaction
     *        the related oustanding transactions related to ther diameter request
     */
    public void processAnswer(final MessageHandler handler, final DiameterAnswer theAnswer,
            final DiameterRequest theRequest, Transaction transaction) {
        final boolean debug = myLogger.isLoggable(Level.FINER);
        String requestidentityInfo = "";
        Avp resultCodeAvp = null;
        if (debug) {
            requestidentityInfo = "Request " + TracingUtil.makeIdStr(theRequest, transaction);
        }
        try {
            boolean isTimeout = false;
            if (null != transaction) {
                long resultCode = 0;
                // A null answer means the request timed out. Result-Code 3002 is written into the
                // event and used as the result code, and the answer is flagged as a timeout.
                if (null == theAnswer) {
                    transaction.getEvent().addParameter(DiameterProfile.RESULT_CODE.toString(),
                            Integer.valueOf(3002));
                    if (debug) {
                        myLogger.finer("Diameter Answer for " + requestidentityInfo +
                                " is Null. Request Timed Out. Setting Result-Code=3002.");
                    }
                    resultCode = 3002L;
                    isTimeout = true;
                } else {
                    resultCodeAvp = theAnswer.getDiameterMessage().getResultCodeAvp();
                    if (null != resultCodeAvp) {
                        // An answer without a Result-Code AVP leaves resultCode at 0.
                        resultCode = resultCodeAvp.getAsUint();
                    }
                }
                // When this activity started the transaction, the proxied answer goes straight
                // back to the original requester. Otherwise the answer is mapped into the event
                // for further routing.
                if (transaction.isInitiator(getActivity())) {

                   final DiameterRequest originalRequest =
                            (DiameterRequest) transaction.getMaster().getRequest().getData();

                    // The answer to the original request carries the back-end result, for example
                    // 3002 after a timeout.
                    final DiameterAnswer originalAnswer = originalRequest.createAnswer(resultCode);

                    // With resultCode 0, the Result-Code AVP of value 0 created above is removed,
                    // so only AVPs copied from the back-end answer remain.
                    if (resultCode == 0) {
                        originalAnswer.remove(new ResultCodeAvp(resultCode));
                    }

                    if (theAnswer != null) {
                        // The back-end AVPs are copied over as a whole; a timeout has none to
                        // copy.
                        originalAnswer.setAvps(theAnswer.getAvps());
                    }

                    // The proxy info list of the original request is echoed on the answer.
                    originalAnswer.setProxyInfoList(originalRequest.getProxyInfoList());

                    // inc receipt of response from backend
                    incrementCounter(originalAnswer);

                    originalAnswer.send();
                    transaction.getMaster().setBackEndPresent(true);
                    // The pricing counter type and the front-end response flag are set only for
                    // real answers, not for timeouts.
                    if (false == isTimeout) {
                        transaction.getMaster().setPricingParameterCounterType(priceParameterCounterType);
                        transaction.getMaster().setResponseSendFromFrontEnd(true);
                    }
                    // The transaction is routed and resumed only after the answer has been sent.
                    getActivity().route(transaction);
                    transaction.resume();
                    return;
                } else {
                    // The answer counter is pegged only for non-null answers, after the event has
                    // been updated.
                    processAnswer(theRequest, transaction, theAnswer, handler);
                    if (theAnswer != null) {
                        incrementCounter(theAnswer);
                    }
                }
            } else {
                // With no transaction the answer is dropped. retrieveTransaction returns null for
                // an end-to-end id it does not know.
                if (debug) {
                    myLogger.finer("Silently discarding diameter answer since it had no matching outstanding request. " + requestidentityInfo);
                }
            }
        } catch (Exception e) {
            // The request ids are rebuilt here because they are only computed up front when FINER
            // logging is on.
            requestidentityInfo = "Request " + TracingUtil.makeIdStr(theRequest, transaction);
            myLogger.log(Level.SEVERE, "Failed to read required AVPs from the just received Diameter Answer " + requestidentityInfo
                    + ". silently discarding. Reason : " + e.toString(), e);
        }
    }

    
    private void incrementCounter(DiameterAnswer theAnswer) {
        // The counter name comes from the answer, and one PEG counter per name is obtained for
        // this configuration id and incremented once per answer.
        final String counterName = MessageUtil.createResponseCounterName(theAnswer);
        Counter counter =
                counterHandler.createCounterForRelay(
                        activity.getActivity().getSystem().getConfig().getConfigId(),
                        counterName, ValueType.PEG, "Diameter Peer, Proxy-Response..");
        counter.inc();
    }
    /**
     * Called from processAnswer when this activity is not the initiator of the transaction.
     * 
     * @param theRequest
     *        the request that caused the answer
     * @param transaction
     *        the transaction referenced by the answer
     * @param theAnswer
     *        the diameter answer
     * @param handler
     *        the handler to use when processing the answer.
     */
    @SuppressWarnings("boxing")
    private void processAnswer(final DiameterRequest theRequest, final Transaction transaction, final DiameterAnswer theAnswer,
            final MessageHandler handler) {
        // This path marks the back end as present even for timeouts. On a timeout the event keeps
        // only the Result-Code the caller set, and no AVPs are mapped.
        String requestidentityInfo = "";
        try {
            final MapEvent event = transaction.getEvent();
            final int requestCommandCode = theRequest.getCommandCode();

            // answer was in principle received (doesn't matter of valid or
            // timed out)
            transaction.getMaster().setBackEndPresent(true);

            if (null != theAnswer) {
                if (debug) {
                    myLogger.log(Level.FINER,
                            "Incoming Diameter Answer Structure : \n"
                                    + TracingUtil.printAVPCodes(theAnswer.getDiameterMessage()));
                }
                Map<String, Object> tmp = null;
                try {
                    final List<Avp> aAvpList;

                    // The AVPs are copied into a new list, so the extra AVP added below does not
                    // go into the answer itself.
                    aAvpList = new ArrayList<Avp>(theAnswer.getAvps());

                    // When the handler defines a command-code AVP, a synthetic AVP holding the
                    // request's command code is appended with the M-bit cleared. The parsed event
                    // then also shows which request was answered.
                    if (null != handler.getCommandCodeAvpCode()) {
                        final Avp aAvp = new Avp(handler.getCommandCodeAvpCode().intValue());
                        aAvp.setData(requestCommandCode);
                        aAvp.setMBit(false);
                        aAvpList.add(aAvp);
                    }

                    // The parser maps the AVPs using the event's parameter container, and the
                    // resulting entries are merged into the event.
                    tmp =
                            handler.rarAsrParser.parseAvpsToMap(aAvpList,
                                    event.getParameterContainer());
                    event.addParameters(tmp);
                    transaction.getMaster().setPricingParameterCounterType(priceParameterCounterType);
                } catch (ParseExceptionWithFailedAvp e) {
                    myLogger.log(Level.SEVERE, "Unable to parse Diameter Answer AVPs to map event. Reason: " + e.getMessage(), e);
                    transaction.fail();
                    return;
                } catch (ParseException parseException) {
                    myLogger.log(Level.SEVERE, "Unable to create map event from Diameter Answer AVPs. Reason: " + parseException.getMessage(), parseException);
                    transaction.fail();
                    return;
                } catch (ModelException e) {
                    myLogger.log(Level.SEVERE,
                            "Failed to parse Diameter Answer AVP's to map event. Reason: " + e.getMessage(), e);

                    transaction.fail();
                    return;
                }
                if (debug) {
                    requestidentityInfo = "Request " + TracingUtil.makeIdStr(theRequest, transaction);
                    myLogger.finer("Diameter Answer received for " + requestidentityInfo + ".");
                }
            }

            // A map event is sent in all cases, even for timeouts.

            getActivity().route(transaction);
            // Routing and then resuming mirrors the initiator path, and timed-out requests also
            // reach this point.
            transaction.resume();
        } catch (Exception e) {
            requestidentityInfo = "Request " + TracingUtil.makeIdStr(theRequest, transaction);
            myLogger.log(Level.SEVERE, "Unable to create MapEvent from Diameter Answer Received " + requestidentityInfo
                    + "Reason: " + e.toString(), e);
            transaction.fail();
        }
    }

    /**
     * Processing failures are logged and the result code is set to the provided Diameter failure result code.
     * 
     * @param event
     *        the event that was checked
     * @param failure
     *        the reason the event had a processing failure, i.e. non-success indicator
     * @param failureReason
     *        the human readable string describing the failure.
     */
    private void processFailure(MapEvent event, final ProcessingFailures failure, String failureReason, Throwable throwable) {
        // The Result-Code written is the enum's own value, so REQUEST_FLOW puts 2 into the event.
        // The full event is added to the log line only at FINER.
        event.addParameter(DiameterProfile.RESULT_CODE, failure.getResponseCode());
        final String msg =
                failure.toString() + ". " + failureReason + ". Hence Forwarding this Map Event with failed Result-Code. " +
                        (myLogger.isLoggable(Level.FINER) ? "MapEvent is:" + event.toString() : "");
        myLogger.log(Level.SEVERE, msg);
    }

    /**
     * Enum containing all type of processing failure results.
     */
    private enum ProcessingFailures {
        /**
         * Each constant pairs a log description with the value written as Result-Code.
         * DIAMETER_UNABLE_TO_DELIVER uses 3002, and the others use 1, 2, 3 and 4.
         */
        TIMEOUT("Time-out", 1), REQUEST_FLOW(
                "Processing failure, request flow", 2), RESPONSE_FLOW(
                "Processing failure, response flow", 3), CONNECTION_FAILURE(
                "Connection failure", 4), DIAMETER_UNABLE_TO_DELIVER(
                "Diameter Unable to Deliver", 3002);

        private final String description;
        private final Integer responseCode;

        ProcessingFailures(String description, int responseCode) {
            this.description = description;
            this.responseCode = Integer.valueOf(responseCode);
        }

        @Override
        public String toString() {
            // toString gives the description, which processFailure puts at the start of its log
            // message.
            return description;
        }

        public Integer getResponseCode() {
            return responseCode;
        }
    }

    /**
     *Given the transaction, return the {@link MessageHandler}.
     * 
     * @param transaction
     *        the currently ongoing transaction that needs an handler
     * @return the message handler
     */

    public MessageHandler getHandler(final Transaction transaction) {
        // Looks up the stack's realm handler for the event's realm and application, so the key
        // uses the realm the stack matched. It then goes from key to protocol definition name to
        // handler.
        final MapEvent event = transaction.getEvent();
        final Object appIdObj = event.getParameter(DiameterProfile.APPLICATION_ID);
        final Integer applicationId =
                Integer.parseInt(appIdObj.toString());
        String destinationRealm = (String) event.getParameter(DiameterProfile.DESTINATION_REALM);
        final RealmHandler realmHandler =
                getActivity().getDiameterStack().peerManager.getRealmRoutes().getRealmHandler(destinationRealm, applicationId);

        String combinedKey = getCombinedKey(applicationId, realmHandler.getRealm());

        try {
            final String protocolDefName = realmAndAppIdtoProtocolDefMap.get(combinedKey);
            // Null is returned when no proxy row maps this key.
            return handlers.get(protocolDefName);
        } catch (NumberFormatException e) {
            myLogger.log(Level.SEVERE,
                    "Error while locating a handler using application id from event. Application-Id="
                            + ((appIdObj == null) ? "null" : appIdObj.toString()), e);
            return null;
        }
    }

    private String getCombinedKey(Integer applicationId, String destinationRealm) {
        // A key is the realm, a colon and the application id, so realm "r1" with id 4 gives
        // "r1:4". createHandlers, addProxyInformation, getHandler and doDynamicPeerOperations all
        // build keys this way.
        return destinationRealm + ":" + applicationId;
    }

    /**
     * Returns the message handler registered for the given realm and application id key.
     * 
     * @param combinedKey
     *        the destination realm and application id joined by ':'
     * @return the message handler for the key, null if none is registered.
     */
    public RealmMessageListener getProxyHandler(String combinedKey) {
        final String protocolDefName = realmAndAppIdtoProtocolDefMap.get(combinedKey);
        // A key with no mapped name looks up a null name, and so returns null.
        return handlers.get(protocolDefName);
    }

    /**
     * This method handles dynamic peer setup mechanism.
     * 
     * @param event
     *        The MapEvent from which the dynamic peer is to be extracted
     */
    public void handleDynamicPeerSetup(MapEvent event, DiameterStack myStack) {
        // Only events carrying an add or remove key take the lock, and all other events pass
        // straight through.
        if (event.containsKey(DYNAMIC_PEER_ADD_FQDN) ||
                event.containsKey(DYNAMIC_PEER_REMOVE_FQDN)) {
            doDynamicPeerOperations(event, myStack);
        }
    }

    /**
     * @param event
     */
    private void doDynamicPeerOperations(MapEvent event, DiameterStack myStack) {
        // The lock serialises dynamic peer changes across pool threads and guards
        // myLookupKeyAndDynamicPeerMap. Removal runs before addition, so one event can replace a
        // peer.
        synchronized (lock) {
            if (event.containsKey(DYNAMIC_PEER_REMOVE_FQDN)) {
                String peerFQDNToRemove =
                        (String) event.get(DYNAMIC_PEER_REMOVE_FQDN);
                // A remove key with a null value is ignored, and the add part still runs.
                if (null != peerFQDNToRemove) {
                    boolean result =
                            validateDynamicPeerOperationParameters(
                                    event,
                                    DYNAMIC_PEER_REMOVE_FQDN,
                                    "Not able to remove dynamic peer[ " +
                                            event.get(DYNAMIC_PEER_REMOVE_FQDN) +
                                            "]. " +
                                            "Reason: either Destination-Realm or Application-ID field value is NULL.");
                    // A failed check for removal returns at once, so an add in the same event is
                    // skipped too.
                    if (false == result) {
                        return;
                    }
                    removeDynamicPeer(peerFQDNToRemove, (String) event.get(DESTINATION_REALM),
                            (Integer) event.get(APPLICATION_ID),
                            myStack);
                    // Remove dnslookup key and dynamic peer fqdn from the map for future reference
                    this.myLookupKeyAndDynamicPeerMap.remove(((String) event.get(this.dnsLookupKey)));
                }
            }
            if (event.containsKey(DYNAMIC_PEER_ADD_FQDN)) {
                boolean result =
                        validateDynamicPeerOperationParameters(
                                event,
                                DYNAMIC_PEER_ADD_FQDN,
                                "Not able to add dynamic peer[ " +
                                        event.get(DYNAMIC_PEER_ADD_FQDN) +
                                        "]. " +
                                        "Reason: either Destination-Realm or Application-ID or " +
                                        "DYNAMIC_PEER_ADD_FQDN field value is NULL.");
                if (false == result) {
                    return;
                }

                // peerAddress is the form used in the URI, while address is the form used for host
                // counts and logs.
                String peerAddress = (String) event.get(DYNAMIC_PEER_ADD_FQDN);
                String address = peerAddress;
                // An unbracketed IPv6 literal is wrapped for the URI, so 2001:db8::1 becomes
                // [2001:db8::1] while address keeps the bare form. A bracketed input keeps its
                // brackets, and address gets the bare form through HostValidator; host names and
                // IPv4 pass unchanged.
                if ((false == IPAddressUtil.isIPv4LiteralAddress(peerAddress)) &&
                        (IPAddressUtil.isIPv6LiteralAddress(peerAddress))) {
                    peerAddress = '[' + peerAddress + ']';
                } else if (peerAddress.indexOf("[") != -1) {
                    address = HostValidator.getIPv6Address(peerAddress);
                }

                RealmRoutes realmRoutes = myStack.peerManager.getRealmRoutes();
                String destinationRealm = (String) event.get("Destination-Realm");
                int applicationId = (Integer) event.get(DiameterProfile.APPLICATION_ID);
                RealmHandler realmHandler =
                        realmRoutes.getRealmHandler(destinationRealm,
                                applicationId);
                // If Realm handler is null, it means that route does not exist
                // for given destination realm and application id
                if (null == realmHandler) {
                    // A new realm is accepted only if some existing route already uses the same
                    // application id. Otherwise the peer is rejected and nothing is added.
                    boolean isApplicationSupported =
                            isApplicationSupported(realmRoutes, applicationId);
                    if (false == isApplicationSupported) {
                        // error - no common application
                        myLogger.log(Level.SEVERE,
                                "Not adding dynamic peer with FQDN[" +
                                        address +
                                        "]. " +
                                        "Reason: no common application.");
                        return;
                    }
                }
                // With an existing route, the key uses the stack's realm so the matching proxy
                // handler is found; for a new realm, the event's realm is used.
                String combinedKey = getCombinedKey(applicationId,
                        (null == realmHandler) ? destinationRealm : realmHandler.getRealm());
                // getDiameterUri throws on a non-numeric port. It runs outside the try below, so
                // that error reaches process() and the transaction fails.
                String diameterUri = getDiameterUri(event, peerAddress);
                try {
                    // The dynamic route is given the proxy handler for the key, which is null if
                    // no proxy row maps that key.
                    myStack.diameterConfig.addDynamicRoute(destinationRealm,
                            2,
                            applicationId, diameterUri,
                            getProxyHandler(combinedKey));

                    final String current_host = address;
                    // The host count is kept under the bare address string, which
                    // removeDynamicPeer later passes as the FQDN.
                    activity.updateHostInUseCount(current_host, false);

                    myLogger.log(Level.INFO,
                            "Dynamic peer with FQDN[" + address + "] successfully added.");
                    // Registering the state listener for this URI lets a later disconnect clear
                    // this peer's cache entries.
                    myStack.peerManager.addStateChangeListener(myStateChangeListener,
                            new DiameterUri(diameterUri));

                } catch (Exception e) {
                    myLogger.log(Level.SEVERE,
                            "Error occured while adding dynamic peer with FQDN[" +
                                    address + "]. Reason: " + e.getMessage(), e);
                    // A failed add returns before the cache is touched.
                    return;
                }

                // Cache entries are written only after the route was added, and only when a
                // container is configured.
                if (null != container) {
                    updateCache(event);
                }
            }
        }
    }

    /**
     * @param fqdn
     * @param realm
     * @param applicationId
     */
    private void removeDynamicPeer(String fqdn, String realm, int applicationId,
            DiameterStack myStack) {
        // The peer is removed in two steps: its route for the given realm and application is
        // dropped, and the peer is closed only if no other route still lists its host.
        PeerInfo peerInfo = myStack.peerManager.getPeerTable().getPeerInfo(fqdn);
        if (null != peerInfo) {
            try {

                myStack.diameterConfig.removeStaticRoute(realm, applicationId,
                        peerInfo.getDiameterUri().toString());
                // If the use-count call returns false, the peer is kept and nothing more is done.
                // An exception from route removal is only logged, and the check below still runs.
                if (false == activity.updateHostInUseCount(fqdn, true)) {
                    return;
                }

            } catch (Exception e) {
                myLogger.log(
                        Level.SEVERE,
                        "Error occured while removing route from Realm Based Routing Table." +
                                " Reason: " + e.getMessage(),
                        e);
            }
            RealmRoutes realmRoutes =
                    myStack.peerManager.getRealmRoutes();
            RouteInformation[] allRoutes =
                    realmRoutes.getAllRoutes();
            RouteInformation routeInformation;
            PeerInformation[] allPeers;
            PeerInformation peerInformation;
            boolean isPeerExist = false;
            // Routes for the realm and application just removed are skipped. A host match in any
            // other route stops the scan and keeps the peer.
            for (int i = 0; i < allRoutes.length; i++) {
                routeInformation = allRoutes[i];
                if (realm.equals(routeInformation.getRealm()) &&
                        routeInformation.getApplicationId() == applicationId) {
                    continue;
                }

                allPeers = routeInformation.getIncludedPeers();
                for (int j = 0; j < allPeers.length; j++) {
                    peerInformation = allPeers[j];
                    if (peerInformation.getDiameterUri()
                            .getHost()
                            .equals(fqdn)) {
                        isPeerExist = true;
                        break;
                    }
                }
                if (isPeerExist) {
                    break;
                }
            }
            // Only a peer that no remaining route references is removed from the host handler and
            // has its connection closed.
            if (false == isPeerExist) {
                myStack.hostHandler.removePeer(peerInfo);
                Peer peer = peerInfo.getPeer();
                peer.close();
            }
        } else {
            myLogger.log(Level.FINER,
                    "Not able to remove dynamic peer[" + fqdn +
                            "]. Reason: Peer does not exist.");
        }
    }

    private boolean isApplicationSupported(RealmRoutes realmRoutes,
            int applicationId) {
        // Returns true when any configured route, for any realm, uses this application id; an
        // empty route table gives false.
        boolean isApplicationSupported = false;
        RouteInformation[] allRoutes = realmRoutes.getAllRoutes();

        for (int i = 0; i < allRoutes.length; i++) {
            long appId = allRoutes[i].getApplicationId();
            if (appId == applicationId) {
                isApplicationSupported = true;
                break;
            }
        }

        return isApplicationSupported;
    }

    /**
     * @param event
     * @param peerAddress
     * @return
     */
    private String getDiameterUri(MapEvent event, String peerAddress) {
        // The port defaults to DEFAULT_PORT. A port given in the event must be a decimal string
        // such as "3870".
        int peerPort = DiameterActivity.DEFAULT_PORT;
        if (event.containsKey(DYNAMIC_PEER_ADD_PORT)) {
            peerPort =
                    Integer.valueOf((String) event.get(DYNAMIC_PEER_ADD_PORT)).intValue();
        }
        DiameterProfile diameterProfile =
                getActivity().getSystem().getProfile(DiameterProfile.class);
        String transportMode = diameterProfile.transportProtocol.getValueAsString();
        // Only the exact value "TCP" selects TCP; any other transport setting gives SCTP.
        if ("TCP".equals(transportMode)) {
            transportMode = ";transport=tcp";
        } else {
            transportMode = ";transport=sctp";
        }
        // The URI is scheme, address, colon, port and transport. For example, address
        // [2001:db8::1], port "3870" and TCP give the scheme followed by
        // [2001:db8::1]:3870;transport=tcp.
        String diameterUri =
                CommonDiameterInitializationHelper.getProtocolScheme(diameterProfile)
                        + peerAddress + ':' + peerPort + transportMode;
        return diameterUri;
    }

    /**
     * @param event
     * @return
     */
    private boolean validateDynamicPeerOperationParameters(MapEvent event, String key,
            String message) {

        // Destination-Realm, Application-ID and the operation key must all be non-null. Otherwise
        // the given message is logged at SEVERE and false is returned.
        if ((null != event.get(DESTINATION_REALM)) && (null != event.get(APPLICATION_ID)) &&
                (null != event.get(key))) {
            return true;
        }

        myLogger.log(Level.SEVERE, message);
        return false;

    }

    /**
     * Decides if the event is a request to remove a dynamic peer.
     * 
     * @param event
     * @return true for if the event indicates dynamic peer removal
     */
    public boolean isPeerRemoveRequest(MapEvent event) {
        // Presence of the key alone counts, even when its value is null.
        return event.containsKey(DYNAMIC_PEER_REMOVE_FQDN);
    }

    /**
     * Creates the default outgoing front end AVPs.
     * 
     * @param originHost
     *        the diameter identity that is set to be the origin host
     * @param originRealm
     *        the realm set as the origin realm
     * @return the default outgoing AVPs
     */
    private Avp[] createFEAvpsOut(final String originHost, final String originRealm) {
        // The four defaults are Session-Id, Result-Code, Origin-Host and Origin-Realm. All get the
        // M-bit, then the Result-Code at index 1 has it cleared again, so the array order matters.
        final Avp[] defAvpsOut = {
                new SessionIdAvp(), new ResultCodeAvp(5012),
                new OriginHostAvp(originHost), new OriginRealmAvp(originRealm)
        };

        for (int i = 0; i < defAvpsOut.length; i++) {
            defAvpsOut[i].setMBit(true);
        }
        defAvpsOut[1].setMBit(false);
        return defAvpsOut;
    }

    /**
     * Creates the default outgoing back end AVPs.
     * 
     * @param ownDiameterIdentity
     *        origin host
     * @param ownRealm
     *        origin realm
     * @param destRealm
     *        destintation realm
     * @return the default outgoing AVPs
     */
    private Avp[] createBEAvpsOut(final String ownDiameterIdentity, final String ownRealm, final String destRealm) {

        final Avp[] defAvpsOut =
                {
                        new SessionIdAvp(), new OriginHostAvp(ownDiameterIdentity), new OriginRealmAvp(ownRealm),
                        new DestinationRealmAvp(destRealm)
                };

        // Unlike the front-end set, all four back-end defaults keep the M-bit, and no Result-Code
        // is included.
        for (int i = 0; i < defAvpsOut.length; i++) {
            defAvpsOut[i].setMBit(true);
        }

        return defAvpsOut;
    }

    /**
     * Creates the default incoming back end AVPs.
     * 
     * @return the default incoming AVPs
     */
    private Avp[] createBEAvpsIn() {
        // Empty Session-Id, Origin-Host and Origin-Realm AVPs are the incoming defaults of the
        // RAR/ASR parser.
        return new Avp[]
        { new SessionIdAvp(), new OriginHostAvp(), new OriginRealmAvp() };
    }

    /**
     * When a diameter request shall send its answer to the recieve message handler, here you will get an map event representing the outstanding
     * transaction related to the diameter request.
     * 
     * @param handler
     *        The message handler.
     * @param theRequest
     *        The request whose end to end id identifies the transaction
     * @return the outstanding (map event based transaction) related to the request, null if not found
     */
    public Transaction retrieveTransaction(final MessageHandler handler, final DiameterRequest theRequest) {
        // The correlation entry is removed first, so each end-to-end id yields its transaction
        // only once, and a second answer with the same id finds nothing.
        final String transactionFqId = myCorrelationMap.remove(Integer.valueOf(theRequest.getDiameterMessage().getEndId()));

        try {
            // The request's id is read only when debug is on; otherwise an unknown id falls
            // through to the null check below.
            if ((null == transactionFqId) && debug) {
                // The AVP with code 263 is read only to be logged as the Session-Id, and a failure
                // to read it ends in the catch below with null.
                final String requestSessionId = theRequest.getAvp(263).getAsUTF8String();
                myLogger.finer("Answer to non-existing session received [Session-Id=" + requestSessionId +
                        "]. No further action for this Diameter Response Packet.");
                return null;
            }
        } catch (AvpDataException e) {
            // no Session-Id in the request, only logged
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Error occurred while retrieving Session-Id.");
            }
            return null;
        }
        if (null == transactionFqId) {
            return null;
        }
        // Removing the entry from outstandingTransactions hands the transaction to the caller. The
        // result is null if it was already failed or resumed.
        return outstandingTransactions.remove(transactionFqId);
    }

    /**
     * Returns the current activity
     * 
     * @return the DiameterActivity object
     */
    public DiameterActivity getActivity() {
        return activity;
    }

    private void updateCache(MapEvent event) {
        // The lookup key name is taken from the first event that adds a peer while a container
        // exists, and stays fixed for the life of this object.
        if (null == this.dnsLookupKey) {
            this.dnsLookupKey = (String) event.getParameter("configuration.DNS_LOOKUP_KEY");
        }
        String lookupValue = (String) event.get(dnsLookupKey);
        // One entity is kept per lookup value. It stores the lookup value, realm, application id
        // and the added FQDN under the remove key, and clearCache later reads realm and
        // application id from it.
        Entity newEntity = container.createEntity(lookupValue);
        MapEvent data = newEntity.getData();
        data.put(this.dnsLookupKey, lookupValue);
        data.put(DESTINATION_REALM, (String) event.get(DESTINATION_REALM));

        String dynamicPeerFqdn = (String) event.get(DYNAMIC_PEER_ADD_FQDN);
        data.put(DYNAMIC_PEER_REMOVE_FQDN, dynamicPeerFqdn);
        data.put(APPLICATION_ID, (Integer) event.get(APPLICATION_ID));
        try {
            container.putEntity(newEntity);
            // add entry to hash map for deletion later
            this.myLookupKeyAndDynamicPeerMap.put(lookupValue, dynamicPeerFqdn);
        } catch (EntityException e) {
            myLogger.log(Level.SEVERE, "DSA Configuration Error: Cache updation failed. Reason: "
                    + e.getMessage(), e);
        }

    }

    private void clearCache(final DiameterUri diameterUri) {
        // Remove all cache entries and routes for this peer
        String peerToBeRemoved = diameterUri.getHost();
        // Keys are first collected as a snapshot. Each key is then fetched, deleted and dropped
        // from the local map, and if an entity was found its route is removed and the host count
        // is updated with true.
        Set<String> keys = this.getEntityKeys(peerToBeRemoved);
        for (String key : keys) {
            try {
                // The entity is read before deletion because its data supplies the realm and
                // application id needed to remove the route.
                Entity entityToBeRemoved = this.container.getEntity(key);
                this.container.delete(key);
                // Also remove the key from the local hash map
                synchronized (lock) {
                    this.myLookupKeyAndDynamicPeerMap.remove(key);
                }
                if (null != entityToBeRemoved) {
                    MapEvent entityData = entityToBeRemoved.getData();
                    String destinationRealm = (String) entityData.getParameter(DESTINATION_REALM);
                    Integer appId = (Integer) entityData.getParameter(APPLICATION_ID);
                    // Route removal uses the URI string from the state change, so it matches only
                    // routes added with the same string form.
                    activity.getDiameterStack().diameterConfig.removeStaticRoute(destinationRealm,
                            appId.intValue(), diameterUri.toString());
                    activity.updateHostInUseCount(peerToBeRemoved, true);

                }
            } catch (Exception e) {
                // A failing key is logged, and the loop goes on with the remaining keys.
                myLogger.log(Level.SEVERE, "DSA Configuration Error: Cache clearing failed for key: " + key + ". Reason: "
                        + e.getMessage(), e);
            }
        }
    }

    private Set<String> getEntityKeys(String value) {
        // Collects every key whose value equals the peer host, so {k1→p1, k2→p1, k3→p2} with p1
        // gives {k1, k2}. The copy is made under the lock, so the caller iterates a snapshot while
        // the shared map can change.
        Set<String> keys = new HashSet<String>();
        synchronized (lock) {
            java.util.Set<Map.Entry<String, String>> cacheSetEntries = this.myLookupKeyAndDynamicPeerMap.entrySet();
            for (Map.Entry<String, String> entry : cacheSetEntries) {
                if (value.equals(entry.getValue())) {
                    keys.add(entry.getKey());
                }
            }
        }
        return keys;
    }

    /**
     * Clean up method.
     */
    public void cleanUp() {
        // shutdown refuses new tasks but lets queued ones run, and this method does not wait for
        // them.
        if (null != threadPool) {
            threadPool.shutdown();
        }
        // Only the local mirror is cleared; entities in the container are left as they are.
        this.myLookupKeyAndDynamicPeerMap.clear();

    }

    public void deactivate() {
        // Remove all the msg listeners and realm message listeners
        if (!handlers.isEmpty()) {
            // Each handler is destroyed before both maps are cleared. Afterwards getHandler and
            // getProxyHandler return null until createHandlers runs again.
            for (String protocolDefName : handlers.keySet()) {
                handlers.get(protocolDefName).destroy();
            }
            handlers.clear();
        }
        // Remove all entries from the realmAndAppIdtoProtocolDefMap
        if (!this.realmAndAppIdtoProtocolDefMap.isEmpty()) {
            this.realmAndAppIdtoProtocolDefMap.clear();
        }
    }

    /**
     * Our Peer State Change Listener.
     */
    public static class DynamicPeerStateChangeListener implements StateChangeListener {

        /**
         * The owning enhancements object, set by initialize; stateChanged needs it for the thread
         * pool and for clearCache.
         */
        private DiameterActivityDSAEnhancements activity;

        private Logger myLogger;

        /**
         * Instantiates a new Dynamic Peer State Change Listener.
         */
        public DynamicPeerStateChangeListener() {
            super();
        }

        /**
         * Initializes this listener.
         * 
         * @param activity
         *        the DSA enhancements owning this listener
         * @param logger
         *        logger
         */
        public void initialize(DiameterActivityDSAEnhancements activity, Logger logger) {
            this.activity = activity;
            this.myLogger = logger;
        }

        /**
         * Invoked when connection for some Peer changes its state.<br>
         * On disconnect from Peer entry is removed from cache.
         * 
         * @param oldState
         *        previous state
         * @param newState
         *        current state
         * @param diameterUri
         *        diameter uri of the peer
         */
        public void stateChanged(final int oldState, final int newState, final String diameterUri) {
            // Only a change into state 0 from a different state acts, so repeated reports of state
            // 0 are ignored.
            if ((0 == newState) && (newState != oldState)) {
                try {
                    // The URI is parsed on the callback thread, and the cache clearing runs on the
                    // shared pool. A parse error, or a task rejected after the pool was shut down,
                    // is dropped without logging.
                    final DiameterUri uri = new DiameterUri(diameterUri);
                    activity.threadPool.execute(new Runnable() {

                        /**
                         * @see java.lang.Runnable#run()
                         */
                        public void run() {
                            activity.clearCache(uri);
                            if (myLogger.isLoggable(Level.FINER)) {
                                myLogger.log(
                                        Level.FINER,
                                        "Dynamic Peer: " + uri +
                                                " disconnected. Removing entry from cache.");
                            }

                        }
                    });

                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * @param applId
     */
    public boolean removeSupportedApplicationId(ApplicationId applId) {
        // A single-entry list returns true at once, without comparing. Otherwise count tracks
        // equal entries, and the second one is removed before the loop stops. For example, [A, A,
        // B] with A removes one A and returns false, while [A, B] returns true and leaves the list
        // for the caller.
        int count = 0;
        if (activity.getSupportedApplicationIdList().size() == 1) {
            return true;
        }
        for (ApplicationId applicationId : activity.getSupportedApplicationIdList()) {
            if (applicationId.equals(applId)) {
                if (count >= 1) {
                    activity.getSupportedApplicationIdList().remove(applicationId);
                    count++;
                    break;
                } else {
                    count++;
                }
            }
        }
        // false means another row still uses the application, so the caller keeps it in the stack.
        if (count > 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the live map itself, so callers see and affect later changes.
     */
    public Map<String, String> getRealmAndAppIdtoProtocolDefMap() {
        return realmAndAppIdtoProtocolDefMap;
    }

    /**
     * Returns the live handler map itself, which deactivate clears and createHandlers fills.
     */
    public Map<String, DiameterActivity.MessageHandler> getHandlers() {
        return handlers;
    }
}
