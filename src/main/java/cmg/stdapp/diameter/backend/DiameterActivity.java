package cmg.stdapp.diameter.backend;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.NamedThreadFactory;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionBasedActivity;
import cmg.runtime.engine.session.SessionHandler;
import cmg.runtime.engine.session.SessionValidator;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.diameter.common.CommonDiameterInitializationHelper;
import cmg.stdapp.diameter.common.DccSpecificImpl;
import cmg.stdapp.diameter.common.DiameterSpecificImpl;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.MessageUtil;
import cmg.stdapp.diameter.common.PeerConnectionHandler;
import cmg.stdapp.diameter.common.RarAsrUtil;
import cmg.stdapp.diameter.common.StatelessSessionValidator;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.Parser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.Peer;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.PeerGroup;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.PeerGroups;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterSessionProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.DiameterRequestSignatures;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.OriginStateId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterSctpProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterTLSProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.CCRequestNumberAvp;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.CCRequestTypeAvp;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.DiameterProtocolDefinitionParser;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.rfcapi.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.PeerConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordNumberAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.PeerStateException;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import sun.net.util.IPAddressUtil;

/**
 *  DiameterActivity class implements {@link cmg.runtime.engine.activity.Activity}
 *  for Diameter Backend application
 */

public class DiameterActivity extends AbstractAsynchronousActivity implements MapInput, MapOutput, DiameterAnswerListener, ServiceInitiator, SessionBasedActivity
{
  /**
   * Stack object
   */
  private DiameterStack myStack;

  /**
   * Parser to be used for encoding and decoding
   */
  private Parser myParser;

  /**
   * Object representing the default Output AVPs, to agree to the behavior of old Diameter App where Origin Host, Origin State Id etc. would be populated automatically.
   */
  private Avp[] defAvpsOut = null;

  /**
   * Object representing the default Input AVPs, to agree to the behavior of old Diameter App where Origin Host, Origin State Id etc. would be set up automatically by
   * the Stack itself.
   */
  private Avp[] defAvpsIn = null;

  /**
   * boolean to control whether default output AVPs are to be populated.
   */
  private boolean disableDefaultOutputAvps = false;

  /**
   * Stack specific Origin Realm recorded here to influence parsing of OUT bound messages to supply Origin Realm 
   */
  private String myOriginRealm;

  /**
   * Stack specific Origin Host recorded here to influence parsing of OUT bound messages to supply Origin Host 
   */
  private String myOriginHost;

  /**
   * Stack specific Origin State Id recorded here to influence parsing of OUT bound messages to supply Origin State Id 
   */
  private int myOriginStateId;

  /**
   * Map recording originStateId for each Client Host.
   */
  private final Map<String, String> myClientOriginStateIds = new HashMap<String, String>();

  /**
   * Map is used for a correlation. Key is Diameter end-to-end id, value is unique id of related <code>Transaction</code>.
   */
  private final Map<Integer, String> myCorrelationMap = new ConcurrentHashMap<Integer, String>();

  /**
   * Used when an event carries no command code. stackInit sets it to 272 in DCC mode and 271 in
   * the other modes.
   */
  private int defaultCommandCode = 271;

  // Handler for incoming requests (RAR/ASR)
  private HandleRequest handleRequest;

  private SessionValidator myValidator;

  private SessionHandler mySessionHandler;

  private DiameterVariant diamImpl;

  private PeerGroups peerGroups = null;
  /**
   * Keyed by peer group. initGroupStrategy rejects a group already present as a key, and cleanup
   * removes each value from the stack's listeners.
   */
  private Map<PeerGroup, PeerConnectionHandler> peerConnectionHandlers = new HashMap<PeerGroup, PeerConnectionHandler>();

  /** 
   * Threadpool size to process callbacks from DiameterStack
   */
  private static final int THREAD_POOL_SIZE = 5;

  /** 
   * Map event parameter names for the default origin information
   */
  private static final String ORIGIN_HOST = "Origin-Host"; 
  /**
   * Event parameter names that localProcess fills in, in "NONE" mode only.
   */
  private static final String ORIGIN_REALM = "Origin-Realm"; 
  private static final String ORIGIN_STATE_ID = "Origin-State-Id"; 

  /**
   * Thread pool used to process answers asynchronously.
   */
  private ExecutorService threadPool;
  
  /**
   * Type of supportsystem for this activity
   */
  protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

  /**
   * Communication.DiameterStack loggger
   */
  private Logger communicationLogger;
  /**
   * Workflow logger
   */
  private Logger workflowLogger;
  /**
   * SessionHandling logger
   */
  private Logger sessionHandlingLogger;
  /**
   * InitializationAndCleanup logger
   */
  private Logger initializationAndCleanupLogger;
  /**
   * MessagePorcessing Logger
   */
  private Logger messageProcessingLogger;

  /**
   * Constructor 
   */
  public DiameterActivity() throws ClassCastException, ClassNotFoundException
  {
    super();
    // Called in the constructor, so it runs before localInitialize creates the DiameterStack.
    DiameterLoggerFactory.instance("cmg.stdapp.diameter.DiameterLogHandler");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void localInitialize() throws ActivitySetupException
  {
    // Passed to the PeerConnectionHandler, which raises notifications on peer connection changes.
    communicationLogger = LoggerFactory.createLogger("module.Communication.Diameter Stack");
    
    workflowLogger = getLogger(SubComponent.Workflow);
    sessionHandlingLogger = getLogger(SubComponent.SessionHandling);
     
    initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
    messageProcessingLogger = getLogger(SubComponent.MessageProcessing);

    
    initializationAndCleanupLogger.finer("Initializing Diameter Charging B-E");
    initializationAndCleanupLogger.finer("Read the Protocol Definition XML configuration. Creating an instance of Stack.");
    
    // stackInit writes into this stack's configuration and also reaches myStack.diameterConfig
    // directly. The stack must therefore exist before stackInit, and all settings must be in place
    // before start.
    myStack = new DiameterStack();
    DiameterConfig diameterStackConfiguration  = myStack.getDiameterConfig();
    /**
     * Raise a Fault in case of a disconnection to any Peer defined  
     */
    PeerConnectionHandler peerConnectionHandler = 
      new PeerConnectionHandler(getName(), 
          NotificationId.getNotificationId("DIAM_CHARGING_BACK_CONN_ERROR"), 
          NotificationId.getNotificationId("DIAM_CHARGING_BACK_CONN_CEASE"), 
          communicationLogger, myStack, true, getTriggerIdentifer());
    initializationAndCleanupLogger.finer("Will now initialize the stack for Diameter Charging B-E.");
    
    // Created before stackInit because stackInit hands myValidator to HandleRequest; the loggers
    // above must likewise exist first.
    myValidator = new StatelessSessionValidator();


    /**
     * Diameter Stack configuration setting.
     * <p>Setting this before starting the stack.
     */
    stackInit(diameterStackConfiguration);

    initializationAndCleanupLogger.finer("Initialized the Diameter Stack Configuration, now trying to create an XML parser object from protocol definition file.");

    // Initializing the thread pool object.
    threadPool =   Executors.newFixedThreadPool(THREAD_POOL_SIZE, new NamedThreadFactory("Diameter BE Callback"));

    try
    {
      initializationAndCleanupLogger.finer("Initialized the Diameter Stack for Diameter Charging B-E.");
      // Starting of DiameterStack will start listening on the Address:port as per configuration.
      myStack.start();
      /**
       * Listener configured for all PeerState changes
       */
      myStack.addPeerConnectionListener(peerConnectionHandler);             
      for (PeerGroup g : peerGroups.getPeerGroups())
      {
        peerConnectionHandlers.put(g, peerConnectionHandler);
      }
    }
    catch (IOException e)
    {
      /**
       * Un-subscribe the listeners and stop the stack
       */
      threadPool.shutdown();
      if (myStack.isStarted())
      {
        // Only a started stack is unwound before the failure is reported.
        Iterator<PeerConnectionHandler> handlerIterator = peerConnectionHandlers.values().iterator();
        while (handlerIterator.hasNext()) 
        {
          PeerConnectionListener p = handlerIterator.next();
          myStack.removePeerConnectionListener(p);
        }
        myStack.stop(0);
      }
      // An SCTP native-library failure arrives as an IOException whose message names
      // UnsatisfiedLinkError, and it is reported with its own hint.
      if (e.getMessage().contains("java.lang.UnsatisfiedLinkError"))
      {
        throw new ActivitySetupException("SCTP requires shared library in its path which was not found. Kindly check the online.property if the java.library.path is set for SERVER." , e);
      }
      throw new ActivitySetupException("Unable to start DiameterStack. Reason : " + e.toString(), e);
    }
    catch (DiameterConfigException e)
    {
      threadPool.shutdown();
      throw new ActivitySetupException("Unable to start DiameterStack due to configuration error : " + e.toString(), e);
    }
  }

  /**
   * Checks if the Own Node Table Description is correctly specified or not.
   * This function takes care of all the improper values set for own node description's Realm, Host, IP addr, TCP port.
   * <p>This will remove all corner case scenarios where Own TCP port cannot be bound to the specified IP address by this function.
   * @throws ActivitySetupException 
   */
  private void validateOwnNodeDesc(Document protocolDefinition, DiameterProfile definitionOfPeersProfile, String ownDiameterIdentity) 
                                   throws ActivitySetupException
  {
    // The initial value only shows up in an error message; the bind is always tried with the
    // parsed configured port.
    int port = 3869;// Diameter Secondary TCP port number being assumed
    try
    {
      // Failures of the parser constructor land in the Throwable handler and are reported as an
      // own-node error.
      myParser = new Parser(protocolDefinition, false, defAvpsOut, defAvpsIn, messageProcessingLogger);

      // Own TCP/SCTP port validation
      if (!(definitionOfPeersProfile.ownListenerPort.getValueAsString().length() > 0))
      {
        throw new ActivitySetupException("Please specify a valid TCP/SCTP port.");
      }
      port = Integer.parseInt(definitionOfPeersProfile.ownListenerPort.getValueAsString()); 
      // Bind test only: a TCP server socket with a backlog of 1 on the own identity proves the
      // address resolves and the port can be bound. It is closed at once so the stack can bind the
      // port when it starts. The test uses TCP also when the transport is SCTP.
      ServerSocket mySocket = new ServerSocket(port, 1 ,InetAddress.getByName(ownDiameterIdentity));
      mySocket.close();
    }
    catch (NumberFormatException e)
    {
      throw new ActivitySetupException("TCP/SCTP port specified in Own Node Description Table should be numeric.");
    }
    catch (UnknownHostException e)
    {
      // UnknownHostException is an IOException, so this handler has to stay ahead of the
      // IOException one.
      throw new ActivitySetupException("Unknown Host specified in Own Node Description Table. Reason:" + e.getMessage());
    }
    catch (IOException e)
    {
      throw new ActivitySetupException("Unable to bind host and port specified in Own Node Description Table[Host=" + ownDiameterIdentity + ", Port=" + port +"]. Reason:" + e.getMessage());
    }
    catch (Throwable e)
    {
      throw new ActivitySetupException("Own Node description is incorrect. Please check that combination of Own URI and TCP/SCTP port is valid.  Reason:" + e.getMessage());
    }
  }
  /**
   * {@inheritDoc}
   */
  @Override
  protected ProcessingResults localProcess(Transaction transaction)
  {
    MapEvent event = transaction.getEvent();
    int commandCode = getCommandCode(event);
    // Transactions started by handleRequest carry the reply to an inbound RAR or ASR:
    // handleRequest answers the peer and the transaction is resumed at once with no outbound
    // request. Every other transaction becomes a new Diameter request.
    if (transaction.getMaster().getTransactionInitiator() == handleRequest)
    {
      // Handling the Ingress Request
      handleRequest.processResponse(transaction);
      transaction.setNextActivity(null);
      // TODO: Master might have more than one transaction...
      resumeTransaction(transaction, true);
    }
    else
    {
      // The cast selects String.valueOf(Object), which turns an absent parameter into the text
      // "null". That is why "null" is compared along with the empty string.
      String peerId = String.valueOf(event.getParameter(DiameterProfile.PEER_ID));
      if ("".equals(peerId) || "null".equals(peerId))
        event.removeParameter(DiameterProfile.DESTINATION_HOST);
      else
        event.addParameter(DiameterProfile.DESTINATION_HOST, peerId);

      /*
       * Incoming Map Event Information would be used to populate output AVP. 
       */

      List<Avp> avps = null;
      try
      {
        // Only "NONE" mode sets this flag. Its default AVP list holds just the Session-Id
        // placeholder, so origin host, realm and state id are put into the event instead, and only
        // where the event has none or an empty value. In DCC and BASE modes defAvpsOut supplies
        // them.
        if (disableDefaultOutputAvps)
        {
          /**
           * Populating the Map Event with the default information (Origin host/realm, origin state id)
           */
          Object tmp = event.get(ORIGIN_HOST);
          if (tmp == null || "".equals(tmp))
          {
            event.addParameter(ORIGIN_HOST, myOriginHost);
          }
          tmp = event.get(ORIGIN_REALM);
          if (tmp == null || "".equals(tmp))
          {
            event.addParameter(ORIGIN_REALM, myOriginRealm);
          }
          tmp = event.get(ORIGIN_STATE_ID);
          if (tmp == null || "".equals(tmp))
          {
            event.addParameter(ORIGIN_STATE_ID, Integer.valueOf(myOriginStateId));
          }
        }
        avps = myParser.parseMapToAvps(event.getParameterContainer());
      }
      catch (ModelException me)
      {
        processFailure(event, ProcessingFailures.REQUEST_FLOW, "Parser failed in creating AVP list from Map event. Reason : " + me.getMessage(), me);
        return ProcessingResults.DISCARD;
      }

      String sessionId;
      try
      {
        // May replace the first AVP in avps. Any failure, including an absent Session-Id, discards
        // the transaction.
        sessionId = getSessionIdForTransaction(event.getParameter(DiameterProfile.SESSION_ID), avps);
      }
      catch (Exception e)
      {
        processFailure(event, ProcessingFailures.REQUEST_FLOW, e.getMessage(), e);
        return ProcessingResults.DISCARD;
      }

      // Get route information
      PeerGroup grp = null;
      // Group selection: a non-empty PEER_GROUP_ID is looked up as a realm. With no realm, a peer
      // id naming an FQDN selects that peer's group. With no usable peer id ("primary",
      // "secondary", empty or absent), the only group is used; with two or more groups none is
      // chosen and the transaction is discarded below.
      String destRealm = String.valueOf(event.getParameter(DiameterProfile.PEER_GROUP_ID));
      if ("null".equals(destRealm) || "".equals(destRealm))
      {
        if ("null".equals(peerId) || "".equals(peerId) 
            || "primary".equalsIgnoreCase(peerId) || "secondary".equalsIgnoreCase(peerId))
        {
          // Try to handle it automatically
          if (peerGroups.getGroupCount() == 1)
          {
            grp = peerGroups.getPeerGroup(0);
            destRealm = grp.getRealm();
          }
        }
        else // has peerId, no realm
          grp = peerGroups.getGroupByFqdn(peerId);
      }
      else  // has realm
        grp = peerGroups.getGroupByRealm(destRealm);

      // Without a group there is no realm to route to, so the transaction is discarded. The extra
      // hint appears only when more than one group is configured.
      if (grp == null) // Cannot continue with this session
      {
        int cnt = peerGroups.getGroupCount();
        StringBuilder bob = new StringBuilder("Failed to send out the Diameter Request for [")
        .append("Session-Id").append("=").append(sessionId).append("].\n")
        .append("Failed to identify a peer group from the following input:\n")
        .append('\t').append(DiameterProfile.PEER_GROUP_ID).append(" : '").append(destRealm).append("'\n")
        .append('\t').append(DiameterProfile.PEER_ID).append(" : '").append(peerId).append("'\n");
        if (cnt > 1)
        {
          bob.append("As there are ").append(cnt).append(" peer groups, ")
          .append(DiameterProfile.PEER_GROUP_ID).append(" must be set to a valid realm,\n")
          .append("and/or")
          .append(DiameterProfile.PEER_ID).append(" must be set to a valid FQDN\n");
        }
        processFailure(event, ProcessingFailures.REQUEST_FLOW, bob.toString());
        return ProcessingResults.DISCARD;
      }

      int appId = 0; 
      /*
       *  Updating the Application ID's in the Avp's as per the Peer Group Information.
       */
      updating_app_id:
      {
        // A non-zero Acct-Application-Id makes the group an accounting one; otherwise the
        // Auth-Application-Id is used, even when it is 0. Only the first AVP with the matching
        // code is overwritten. If the parsed list has none, appId still goes into the request
        // header below.
        if (grp.getAcctAppId() != 0)
        {
          appId = grp.getAcctAppId();
          int evtAppId = getIntValue(event, "Acct-Application-Id");
          // Equivalent to taking the event's value whenever it is non-zero. For example, group
          // Acct-Application-Id 3 and event value 5 gives 5; an absent or unreadable event value
          // reads as 0 and keeps 3.
          appId = (0 != evtAppId && evtAppId != appId) ? evtAppId : appId;
          for (Avp avp : avps)
          {
            // Acct-Application-Id AVP
            if (avp.getAvpCode() == 259)
            {
              // The labelled break leaves the whole block. In the auth branch the plain break has
              // the same effect, because the loop is the block's last statement.
              avp.setData(appId);
              break updating_app_id;
            }
          }
        }
        else
        {
          appId = grp.getAuthAppId();
          int evtAppId = getIntValue(event, "Auth-Application-Id");
          appId = (0 != evtAppId && evtAppId != appId) ? evtAppId : appId;
          for (Avp avp : avps)
          {
            // Auth-Application-Id AVP
            if (avp.getAvpCode() == 258)
            {
              avp.setData(appId);
              break;
            }
          }
        }
      }
      // getCommandCode returns 0 when the event has no usable command code. The default is 272 in
      // DCC mode and 271 otherwise, as set in stackInit.
      DiameterRequest request = myStack.createDiameterRequest(0 == commandCode ? defaultCommandCode : commandCode, appId);
      request.setAvps(avps);
      // The realm always comes from the chosen group, also when the group was found through a peer
      // FQDN.
      request.setDestinationRealm(grp.getRealm());
      
      // Check for proxiable bit and set
      MessageUtil.checkProxiableBit(event, request.getDiameterMessage());
      
      /*
       * Adding the end-to-end ID to correlation map so that information 
       * can be recorded when a Diameter Response comes from the Stack.
       */
      Integer e2e = request.getDiameterMessage().getEndId();
      // putIfAbsent returns the transaction that already holds this end-to-end id. A non-null result means
      // another request with the same id is still awaiting its answer, and this transaction is
      // discarded. The entry is stored before send so that an answer handled on a pool thread,
      // possibly before send returns, finds its transaction.
      String existingTransaction = myCorrelationMap.putIfAbsent(e2e, transaction.getFQId());
      if (existingTransaction != null)
      {
        //This is an unexpected case, means user is re-using end-to-end id in an active transaction
        processFailure( event, ProcessingFailures.REQUEST_FLOW, "There is already a transaction with [end2endID=" +e2e+ "] busy "
            + "in the stack for [Session-Id=" + String.valueOf(sessionId) + "] with [Transaction-ID=" 
            + existingTransaction + "], we are waiting for a response. This transaction is discarded");
        return ProcessingResults.DISCARD;
      }
      if(finer(SubComponent.MessageProcessing))
      {
        messageProcessingLogger.finer("Successfully parsed an incoming map event, " +
            "adding it to correlation map, having Session-Id=" + sessionId);
      }
      // Tracing has its own try, so a failure to print the message is only logged and never stops
      // the send.
      try
      {
        if(finer(SubComponent.MessageProcessing))
        {
          messageProcessingLogger.finer("Diameter Request Structure about to be sent out : \n" 
              + TracingUtil.printAVPCodes(request.getDiameterMessage()));
        }
      }
      catch (RuntimeException e)
      {
        finer(SubComponent.MessageProcessing, "Unable to log the Diameter Request Structure being sent out for [Session-Id="
            + sessionId + "]", e);
      }
      
      // Check for retransmit bit and set
      MessageUtil.checkRetransmitBit(event, request.getDiameterMessage());

      /* Sending out the formed Diameter request through the Diameter stack  */
      try
      {
        // The activity itself is the answer listener: processAnswer receives the answer, or null
        // on timeout. Each handler below first removes the correlation entry, because no answer
        // will arrive to remove it. It then returns FAIL, unlike the earlier DISCARD returns.
        request.send(this);
      }
      catch (PeerStateException e)
      {
        // Remove correlation
        myCorrelationMap.remove(e2e);
        processFailure(event, ProcessingFailures.CONNECTION_FAILURE, "Link to the destination peer is down", e);
        return ProcessingResults.FAIL;
      }
      catch (NoRouteException e)
      {
        // Remove correlation
        myCorrelationMap.remove(e2e);
        processFailure(event, ProcessingFailures.DIAMETER_UNABLE_TO_ROUTE, "No route to peer [Session-Id=" 
            + sessionId + "]. Reason:" + e.getMessage(), e);
        return ProcessingResults.FAIL;
      }
      catch (Exception e)
      {
        // Remove correlation
        myCorrelationMap.remove(e2e);
        processFailure(event, ProcessingFailures.REQUEST_FLOW, "Failed to send out the Diameter Request for [Session-Id=" 
            + sessionId + "]. Reason:" + e.getMessage(), e);
        return ProcessingResults.FAIL;
      }
    }
    // For an outbound request, SUCCESS only means it was handed to the stack; the transaction is
    // resumed later from ProcessAnswerExecutor.
    return ProcessingResults.SUCCESS;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void localCleanup()
  {
    try
    {
      if (null != myStack)
      {
        initializationAndCleanupLogger.severe(myStack.getDiameterConfig().settingsToString());
        Iterator<PeerConnectionHandler> handlerIterator = peerConnectionHandlers.values().iterator();
        while (handlerIterator.hasNext()) 
        {
          myStack.removePeerConnectionListener(handlerIterator.next());
        }
        peerConnectionHandlers.clear();
        myStack.stop();
        // Set to null so a later cleanup skips the stack. Any exception in this block is only
        // logged.
        myStack = null;
      }    
    }
    catch(Exception e)
    {
      initializationAndCleanupLogger.warning("During cleanup failed in closing down Diameter Stack. Reason:" + e.toString());
    }
    if (null != threadPool)
    {
      threadPool.shutdown();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void processAnswer(DiameterAnswer answer, DiameterRequest request)
  {
    // The stack's callback thread only queues the work. Parsing and resuming run on the fixed pool
    // of THREAD_POOL_SIZE (5) threads, and further answers wait in the pool's unbounded queue.
    threadPool.execute(new ProcessAnswerExecutor(answer, request, getActivity().getSystem().getName()));
  }
  
  /**
   * Handles one answer or timeout on a pool thread. Several run at once, which is why the
   * correlation map is concurrent and processOriginStateId synchronizes.
   */
  class ProcessAnswerExecutor implements Runnable
  {
    private final DiameterAnswer theAnswer;
    private final DiameterRequest theRequest;
    private final String activityName;

    ProcessAnswerExecutor(DiameterAnswer theAnswer, DiameterRequest theRequest, String activityName)
    {
      this.theAnswer = theAnswer;
      this.theRequest = theRequest;
      this.activityName = activityName;
    }

    @Override
    public void run()
    {
      String sessionId = null;
      boolean isTransactionSuccessfull = false;
      // The Session-Id is taken from the request that was sent, so it is available on timeouts
      // too.
      try
      {
        // extracting the session id (AVP 263) from the diameter request
        sessionId = theRequest.getAvp(263).getAsUTF8String();
        if (finer(SubComponent.MessageProcessing))
        {
          // Shown as the Result-Code when theAnswer is null, which is the timeout case.
          String resultCode = "- (time-out)";
          if (theAnswer != null)
          {
            // Result-Code AVP
            Avp resultCodeAvp = theAnswer.getAvp(268);
            resultCode = (null == resultCodeAvp) ? "-" : resultCodeAvp.getAsUTF8String();
          }
          messageProcessingLogger.finer("Received a processAnswer call from Stack for [Session-Id=" 
              + sessionId + " Result-Code=" + resultCode + "]");
        }
      }
      catch (Exception e)
      {
        severe(SubComponent.MessageProcessing, "Failed in finding the transaction or the Request Map Event for incoming "
            + "processAnswer call from Stack. No further action for this Diameter Response Packet.", e);
        return;
      }

      // Find the transaction
      Integer e2e = theRequest.getDiameterMessage().getEndId();
      // remove rather than get, so the first answer or timeout for an end-to-end id consumes the
      // entry and any later callback for the same id is dropped here.
      String transactionFQId = myCorrelationMap.remove(e2e);
      if (null == transactionFQId)
      {
        if (finer(SubComponent.MessageProcessing))
        {
          messageProcessingLogger.finer("Answer to non-existing session received [Session-Id=" 
              + sessionId + "]. No further action for this Diameter Response Packet.");
        }
        return;
      }
      // getTransaction returning null is handled like an unknown end-to-end id: logged at finer
      // and dropped.
      Transaction transaction = getTransaction(transactionFQId);
      if (null == transaction)
      {
        if (finer(SubComponent.MessageProcessing))
        {
          messageProcessingLogger.finer("Answer to non-existing session received [Session-Id=" 
              + sessionId + "]. No further action for this Diameter Response Packet.");
        }
        return;
      }

      // Postprocess the OriginHost/OriginStateId
      try
      {
        // Origin-Host (264) and Origin-State-Id (278) AVPs
        Avp originHostAvp = (null == theAnswer) ? null : theAnswer.getAvp(264);
        // Both AVPs come from the answer; a timeout carries none. Only values above 1
        // are passed on; 0 and 1 are ignored. Any failure here is only logged and the answer is
        // still processed.
        Avp originStateAVP = (null == theAnswer) ? null : theAnswer.getAvp(278);

        if (null != originHostAvp && null != originStateAVP)
        {
          int originStateID = originStateAVP.getAsInt();
          if (originStateID > 1)
          {
            processOriginStateId(originHostAvp.getAsUTF8String(), originStateID);
          }
        }
      }
      catch (Exception e)
      {
        messageProcessingLogger.warning("OriginStateID or OriginHost for [Session-Id=" 
            + sessionId + "] could not be interpreted correctly, "
            + "hence ignoring it. Will try and process this response further.");
      }

      // A null answer is the timeout case: Result-Code 1 (TIMEOUT) is written to the event and the
      // transaction resumes as failed.
      try
      {
        // Generate the event
        if (null == theAnswer)
        {
          // Request timed out
          String failureReason = "Request for [Session-Id=" + sessionId + "] has timed out";
          processFailure(transaction.getEvent(), ProcessingFailures.TIMEOUT, failureReason);
        }
        else
        {
          if (finer(SubComponent.MessageProcessing))
          {
            messageProcessingLogger.finer("Received Diameter Answer Structure for [Session-Id="
                + sessionId + "] : \n" + TracingUtil.printAVPCodes(theAnswer.getDiameterMessage()));
            messageProcessingLogger.finer("Parsing the Diameter Answer received to Map Event for [Session-Id="
                + sessionId + "]");
          }
          // Successful, create map event from the Diameter Answer.
          MapEvent event = transaction.getEvent();
          // The parsed values are added to the event of the transaction about to be resumed.
          event.addParameters(myParser.parseAvpsToMap(getAvpList(theAnswer), event.getParameterContainer()));
          isTransactionSuccessfull = true;
        }

      }
      catch (Exception e)
      {
        String failureCause = "Unable to create MapEvent from incoming Diameter Answer for [Session-Id="
            + sessionId + "] Reason: " + e.getMessage();
        processFailure(transaction.getEvent(), ProcessingFailures.RESPONSE_FLOW, failureCause, e);
        return;
      }
      finally
      {
        if (finer(SubComponent.MessageProcessing))
        {
          messageProcessingLogger.finer("Resuming Transaction for [Session-Id=" + sessionId + "].");
        }
        // Runs on every path after the transaction was found, including the return in the catch
        // above. Each answer, timeout or parse failure therefore resumes the transaction exactly
        // once, and only a parsed answer resumes it as successful.
        resumeTransaction(transaction, isTransactionSuccessfull);
      }
    }
  }

  /**
   * Retrieve the list of Avps from a {@link DiameterAnswer}. The command code is added separately
   * if there is a mapping defined.
   *
   * @param answer The answer to get the Avps from
   * @return A list with the Avps
   */
  private List<Avp> getAvpList(DiameterAnswer answer)
  {
    // Copied into a new list so adding the command code AVP leaves the answer's own list
    // unchanged. The extra AVP appears only when the protocol definition maps the command code to
    // an AVP code; its M-bit is cleared.
    List<Avp> avpList = new ArrayList<Avp>(answer.getAvps());
    if (myParser.getCommandCodeAvpCode() != null)
    {
      Avp aAvp = new Avp(myParser.getCommandCodeAvpCode().intValue());
      aAvp.setData(answer.getCommandCode());
      aAvp.setMBit(false);
      avpList.add(aAvp);
    }
    return avpList;
  }

  /*
   * Process failure method. This will be used whenever a transaction cannot be processed further due to certain failure.
   * <p>1. MapParsing Failed 
   * <p>2. For Transaction Time-out case 
   * <p>3. For Diameter stack not being able to process this request. (Failure to send out the Request). 
   */
  private void processFailure(MapEvent event, ProcessingFailures failure, String failureReason)
  {
    processFailure(event, failure, failureReason, null);
  }

  private void processFailure(MapEvent event, ProcessingFailures failure, String failureReason, Throwable throwable)
  {
    // Only records the failure: the enum's response code goes into the event's Result-Code and a
    // severe log is written. The caller decides what to return or resume. The full event is logged
    // only when finer logging is on.
    event.addParameter(DiameterProfile.RESULT_CODE, failure.getResponseCode());
    String msg = failure.toString() + ". " + failureReason + ". "
    + "Hence Forwarding this Map Event with failed Result-Code. "
    + (finer(SubComponent.MessageProcessing) ? "MapEvent is:" + event.toString() : "");
    messageProcessingLogger.severe(msg);
  }

  /**
   * Protocol Definition file is being parsed by this function. This will check for any Errors in parsing.
   */
  private Document getProtocolDefinition(byte fileContent[]) throws ActivitySetupException
  {
    Document protocolDefinition = null;
    if (null != fileContent)
    {
      try
      {
        protocolDefinition = DiameterProtocolDefinitionParser.parseFile(fileContent, messageProcessingLogger);        
      }
      catch (ParserConfigurationException e)
      {
        severe(SubComponent.InitializationAndCleanup,  "Error while parsing the protocol definition: " + e.getMessage(), e);
        throw new ActivitySetupException("Error while parsing the file: " + e.getMessage(), e);
      }
      catch (IOException e)
      {
        severe(SubComponent.InitializationAndCleanup, "Error reading the file : " + e.toString(), e);
        throw new ActivitySetupException("Error while reading the protocol definition: " + e.getMessage(), e);
      }
      catch (SAXException e)
      {
        severe(SubComponent.InitializationAndCleanup, "SAX Error : " + e.toString(), e);
        throw new ActivitySetupException("Error while parsing the protocol definition: " + e.getMessage(), e);
      }
    }
    else
    {
      severe(SubComponent.InitializationAndCleanup, "Filecontent = null, unable to do anything.");
      throw new ActivitySetupException("Protocol definition is blank or missing.");
    } 
    return protocolDefinition;
  }

  private void stackInit(DiameterConfig diameterStackConfiguration) throws ActivitySetupException 
  {
    DiameterProfile definitionOfPeersProfile = getSystem().getProfile(DiameterProfile.class);
    DiameterSessionProfile diameterSessionProfile = getSystem().getProfile(DiameterSessionProfile.class);
    int ownVendorId;
    try
    {
      myOriginRealm = definitionOfPeersProfile.ownRealm.getValueAsString();
      ownVendorId = Integer.parseInt(definitionOfPeersProfile.ownVendorId.getValueAsString());
      // IPv6 literals are bracketed for Origin-Host; for example "2001:db8::1" becomes
      // "[2001:db8::1]". Names and IPv4 addresses are used as given. The bind test in
      // validateOwnNodeDesc uses the unbracketed value.
      if (IPAddressUtil.isIPv6LiteralAddress(
          definitionOfPeersProfile.ownDiameterIdentity.getValueAsString()))
      {
        myOriginHost = "[" + definitionOfPeersProfile.ownDiameterIdentity.getValueAsString() + "]";
      }
      else
      {
        myOriginHost = definitionOfPeersProfile.ownDiameterIdentity.getValueAsString();
      }
      supportSystemType = SupportSystemType.checkSupportSystemType(definitionOfPeersProfile.supportSystem.getValueAsString());
      priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");
    }
    catch (Exception e)
    {
      throw new ActivitySetupException("Failed in getting one or more Own Node Description Table values : Realm, Vendor Id, FQDN. Reason:"
          + e.getMessage());
    }
    
    // Without a license, setup fails only when the system configuration is not protected.
    if (!SupportSystemType.checkSupportSystemLicense(supportSystemType, false))
    {
      if (!getSystem().getConfig().isProtected()) 
      {
        throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
      }
    }
    
    /*
     * Own Stack Information (Own Realm, Host, Vendor ID being set up here)
     */
    diameterStackConfiguration.setValue("OwnRealm", myOriginRealm);
    diameterStackConfiguration.setValue("OwnVendorID", ownVendorId);
    diameterStackConfiguration.setValue("OwnFQDN", myOriginHost);
    // Not accepting unknown peers
    diameterStackConfiguration.setValue("AcceptUnknownPeers", false);
    // Sending a reply to unknown peers
    diameterStackConfiguration.setValue("SendReplyToUnknownPeers", true);
    // First-Fallback not needed for peers whose dead timer has not yet expired.
    diameterStackConfiguration.setValue("PrimaryFallbackTimer", 
        ((long)definitionOfPeersProfile.primaryReconnectTime.getIntValue().intValue()) * 1000);
    // The timer values above and below are seconds from the profiles converted to milliseconds.
    // The cast to long comes before the multiplication, so 3,000,000 s gives 3,000,000,000 ms
    // instead of wrapping the way an int product would.
    if (finer(SubComponent.InitializationAndCleanup))
    {
      initializationAndCleanupLogger.finer("Initializing in Diameter Stack : "
          + "Own Realm=" + myOriginRealm + " Vendor Id=" + ownVendorId + " and Own Diameter Peer FQDN="+ myOriginHost);
    }
    // ownDiameterIdentity must contain one of the ip addresses and port number defined in localipaddress, listenerPort
    // the local ip address and port number that is being used to communicate/listener to other peers
    // The Stack supports SCTP and TCP.
    int port = 3868; // primary diameter port as per RFC specs. 
    // Exact, case-sensitive comparison: "tcp" matches neither branch.
    if (definitionOfPeersProfile.transportProtocol.getValueAsString().equals("TCP"))
    {
      port = Integer.parseInt( definitionOfPeersProfile.ownListenerPort.getValueAsString());
      diameterStackConfiguration.setValue("OwnTCPPort", port);
    }
    else if (definitionOfPeersProfile.transportProtocol.getValueAsString().equals("SCTP"))
    {
      port = Integer.parseInt(definitionOfPeersProfile.ownListenerPort.getValueAsString());
      diameterStackConfiguration.setValue("OwnSCTPPort", port);
      //Retrieving SCTP Configuration from Diameter SCTP Profile and applying the same to DiameterStack
      DiameterSctpProfile diameterSctpProfile = getSystem().getProfile(DiameterSctpProfile.class); 
      CommonDiameterInitializationHelper.setSctpSupportInStack(diameterStackConfiguration, diameterSctpProfile, myOriginHost);
    }
    // Must run after myOriginHost is set and before the create...AvpsOut calls below, which copy
    // myOriginStateId into the default Origin-State-Id AVP. The port is part of the file name, so
    // one identity on different ports keeps separate state files. With a transport other than TCP
    // or SCTP, the 3868 default is used for the name and no own port is configured.
    initializeOriginStateId(myOriginHost + "_" + port);
    // Reconnect time to resume connection attempts
    diameterStackConfiguration.setValue("TCTimer", 
        ((long)definitionOfPeersProfile.reconnectTime.getIntValue().intValue()) * 1000);
    // Own product name reported by the Stack
    diameterStackConfiguration.setValue("OwnProductName", definitionOfPeersProfile.ownProductID.getValueAsString());
    // Idle timeout (DWR),
    // Configurable: max wait timeout for reply
    diameterStackConfiguration.setValue("TITimer",
        ((long)definitionOfPeersProfile.watchDogTimeout.getIntValue().intValue()) * 1000);
    // Firmware revision is optional. An empty value leaves it unset, and a non-numeric one is only
    // warned about.
    try
    {
      if (definitionOfPeersProfile.firmwareRevision.getValueAsString().length() > 0)
      {
        int firmwareRevision = Integer.parseInt(definitionOfPeersProfile.firmwareRevision.getValueAsString());
        diameterStackConfiguration.setValue("OwnFirmwareRevision", firmwareRevision);
      }
    }
    catch (Exception e)
    {
      initializationAndCleanupLogger.warning("During Stack initialization failed to read Firmware Revision number therefore would not use it in CER/CEA exchange.");
    }
    /*
     * Converting Diameter TLS profile's parameter to DiameterConfig's setValue()
     */
    DiameterTLSProfile tlsProfile = getSystem().getProfile(DiameterTLSProfile.class);
    DiameterProfile diameterProfile = getSystem().getProfile(DiameterProfile.class);
    CommonDiameterInitializationHelper.setupTLSSettingProfile(diameterStackConfiguration, tlsProfile, diameterProfile);
    boolean isTlsEnabled = CommonDiameterInitializationHelper.getIfTLSRequired(diameterProfile);

    // Setup routes
    try
    {
      peerGroups = PeerGroups.fromMatrix(definitionOfPeersProfile.realmRoutingTree.getMatrixValue());
    }
    catch (Exception e)
    {
      throw new ActivitySetupException("Failed to parse peer group information.", e);
    }
    // Every group registers its application and routes here, before the stack starts. A strategy
    // that initGroupStrategy does not know stops setup.
    for (PeerGroup g : peerGroups.getPeerGroups())
    {
      initGroupStrategy(diameterStackConfiguration, g, isTlsEnabled);
    }

    // Assumes at least one peer group. The first group's realm becomes the default
    // Destination-Realm AVP, while localProcess still sets the realm of the group actually chosen
    // on each request.
    String primaryDestRealm = peerGroups.getPeerGroup(0).getRealm();
    String spec = diameterSessionProfile.application.getValueAsString();
    // The mode decides the default AVP arrays and the default command code, and must be settled
    // before the parser is built below.
    if ("DCC".equals(spec))
    {
      diamImpl = new DccSpecificImpl(messageProcessingLogger);
      createDCCAAvpsIn();
      createDCCAAvpsOut(myOriginHost, myOriginRealm, 4, primaryDestRealm);
      defaultCommandCode = 272;
      initializationAndCleanupLogger.finer("Activity loaded in Diameter Credit-Control Mode");
    }
    else if ("BASE".equals(spec))
    {
      diamImpl = new DiameterSpecificImpl(messageProcessingLogger);
      createDiamBaseAvpsIn();
      createDiamBaseAvpsOut(myOriginHost, myOriginRealm, primaryDestRealm);
      defaultCommandCode = 271;
      initializationAndCleanupLogger.finer("Activity loaded in Diameter Accounting Mode");
    }
    else if ("NONE".equals(spec))
    {
      // The only mode without default origin AVPs; localProcess fills origin values into the event
      // instead.
      disableDefaultOutputAvps = true;
      diamImpl = new DiameterSpecificImpl(messageProcessingLogger);
      createNoDefaultAvpsIn();
      createNoDefaultAvpsOut();
      defaultCommandCode = 271;
      initializationAndCleanupLogger.finer("Activity loaded in Diameter Undefined Mode");
    }

    /*
     * Retrieving the ProtocolDefinition XML.
     */
    DiameterEditorProfile editorProfile = getSystem().getProfile(DiameterEditorProfile.class);
    // String.getBytes uses the platform default charset.
    Document protocolDefinition = getProtocolDefinition(editorProfile.textEditorString.getValueAsString().getBytes());
    String ownDiameterIdentity = definitionOfPeersProfile.ownDiameterIdentity.getValueAsString();
    validateOwnNodeDesc(protocolDefinition, definitionOfPeersProfile, ownDiameterIdentity);
    Parser rarAsrParser = null;
    try
    {
      // Built after the mode block because the parser receives defAvpsOut and defAvpsIn at
      // construction. validateOwnNodeDesc above already built one with the same arguments, and
      // this one replaces it. rarAsrParser is passed to HandleRequest for inbound requests.
      myParser = new Parser(protocolDefinition, false, defAvpsOut, defAvpsIn, messageProcessingLogger);
      rarAsrParser = RarAsrUtil.createRarAsrParser(protocolDefinition, messageProcessingLogger, RarAsrUtil.ParserType.BACKEND, 
          ownDiameterIdentity, definitionOfPeersProfile.ownRealm.getValueAsString());
    }
    catch (ModelException me)
    {
      throw new ActivitySetupException("Error parsing protocol definition file : " + me.getMessage());
    }
    /*
     * Other values to be set through the protocol definition file.
     * This function will take in protocol Definition file to retrieve the supported vendors
     */
    long[] suppVendID = myParser.getSupportedVendorId();
    if (null != suppVendID)
    {
      for (int i=0; i < suppVendID.length; i++)
      {
        diameterStackConfiguration.addSupportedVendor(suppVendID[i]);
      }
    }

    /*
     *  A Session Handler will be initialized and used by the Diameter Stack to send back the callbacks
     */

    mySessionHandler = CommonDiameterInitializationHelper.getSessionHandler(this, null, false, sessionHandlingLogger);

    // Adding a request listener to consume any unexpected (RAR, ASR messages) messages
    try
    {
      handleRequest = new HandleRequest(this, rarAsrParser, mySessionHandler, myValidator, diamImpl, messageProcessingLogger);
    }
    catch (Exception e)
    {
      throw new ActivitySetupException(e.getMessage());
    }
    // A set, so an application id shared by the RAR/ASR registration and a peer group gets one
    // request listener. A repeat that the stack still rejects is only warned about.
    Set<Long> appIds = new HashSet<Long>();
    try
    {
      int requestAppId = Integer.parseInt(definitionOfPeersProfile.ownAuthAppId.getValueAsString());
      // Vendor id, Acct-Application-Id 0 and the configured Auth-Application-Id. Inbound requests
      // for this application reach handleRequest.
      ApplicationId appIdRarAsr = new ApplicationId(ownVendorId, 0, requestAppId);
      myStack.diameterConfig.addApplication(appIdRarAsr);
      appIds.add(appIdRarAsr.getApplicationId());
    }
    catch (Exception e)
    {
      throw new ActivitySetupException ("Failed in getting the Auth-Application-Id to be used for RAR/ASR support. Reason:" + e.getMessage());
    }

    for (PeerGroup group : peerGroups.getPeerGroups())
    {
      ApplicationId applicationId = new ApplicationId(group.getVendorId(), group.getAcctAppId(), group.getAuthAppId());
      appIds.add(applicationId.getApplicationId());
    }

    for (Long appId : appIds)
    {
      try
      {
        diameterStackConfiguration.addRequestListener(handleRequest, new RoutingInfoHolder(appId));	
      }
      catch (ApplicationAlreadyInUseException e)
      {
        initializationAndCleanupLogger.warning("Request Listener for Application Id [" + appId 
            + " already exists. (Combination seems to be repeated in configuration.) Reason: " + e.getMessage());
      }
    }
    /*
     * OnlySendIfConnectionWorking is controlled by the linkFailureEnabled attribute of the DiameterSessionProfile. 
     */
    boolean linkFailureEnabled = diameterSessionProfile.linkFailureEnabled.getBooleanValue();
    diameterStackConfiguration.setValue("OnlySendIfConnectionWorking", linkFailureEnabled);
    // Message timeout in diameter request messages being sent to destination.
    diameterStackConfiguration.setValue("DefaultMessageTimeout",
        ((long)diameterSessionProfile.messageTimeoutSeconds.getIntValue().intValue()) * 1000);
  }
  
  private void addRoute(DiameterConfig diameterStackConfiguration, PeerGroup group, Peer peer, 
      boolean isTlsEnabled, ApplicationId applicationId) throws ActivitySetupException
  {
    String uri = isTlsEnabled ? peer.getUri().replace("aaa://", "aaas://") : peer.getUri();
    String realm = group.getRealm();
    try
    {
      diameterStackConfiguration.addStaticRoute(realm, (int) applicationId.getApplicationId(), uri);
      // Set connect address
      diameterStackConfiguration.addPeer(uri, peer.getConnectAddress());   
    }
    catch (UnknownServiceException e)
    {
      throw new ActivitySetupException("Failed in adding static route to Destination Diameter Peer [" + uri + "]. "
          + "Unknown Service Exception. Reason:" + e.getMessage());
    }
    catch (URISyntaxException e)
    {
      throw new ActivitySetupException("Failed in adding static route to Destination Diameter Peer [" + uri + "]. "
          + "URI Syntax Error. Reason:" + e.getMessage());
    }
  }

  private void initGroupStrategy(DiameterConfig diameterCfg, PeerGroup group, boolean isTlsEnabled) throws ActivitySetupException
  {
    if (peerConnectionHandlers.containsKey(group))
    {
      throw new ActivitySetupException("Peer group " + group.getRealm() + " is already defined.");
    }
    RoutingStrategy strategy = null;
    // FALLBACK maps to the stack's FAILOVER_FALLBACK; any other value stops setup.
    switch (group.getStrategy())
    {
    case FAILOVER:
      strategy = RoutingStrategy.FAILOVER;
      break;
    case FALLBACK:
      strategy = RoutingStrategy.FAILOVER_FALLBACK;
      break;
    case ROUNDROBIN:
      strategy = RoutingStrategy.ROUND_ROBIN;
      break;
    default:
      throw new ActivitySetupException("Wrong strategy type");
    }

    ApplicationId applicationId = new ApplicationId(group.getVendorId(), group.getAcctAppId(), group.getAuthAppId());
    diameterCfg.addApplication(applicationId);

    String realm = group.getRealm();
    // Same choice as in localProcess: the accounting id when non-zero, else the auth id.
    int appId = (0 == group.getAcctAppId() ? group.getAuthAppId() : group.getAcctAppId());

    boolean first = true;
    for (Peer peer : group.getPeers())
    {
      addRoute(diameterCfg, group, peer, isTlsEnabled, applicationId);
      if (first)
      {
        // Set once per group, after its first route exists. A group without peers gets neither
        // routes nor a selector.
        diameterCfg.setPeerSelectorForRoute(strategy, realm, appId);
        first = false;        
      }
    }
  }

  /**
   * Function used for the creation of Diameter CC default's output AVP values.
   */
  private void createDCCAAvpsOut(String originHost, String originRealm, int authApplicationId, String destRealm)
  {
    // Index 0 must remain the Session-Id placeholder, which getSessionIdForTransaction compares by
    // identity. Origin-State-Id must stay last, because the M-bit loop below skips only the last
    // element. Its value is copied from myOriginStateId here, so initializeOriginStateId must
    // already have run.
    defAvpsOut = new Avp[] { 
        new SessionIdAvp(), // temporary AVP which will be replaced in getSessionIdForTransaction 
        new OriginHostAvp(originHost), 
        new OriginRealmAvp(originRealm),
        new DestinationRealmAvp(destRealm), 
        new AuthApplicationIdAvp(authApplicationId),  // value 4 is used in case of Diameter Charging.
        new CCRequestTypeAvp(4), // event request 
        new CCRequestNumberAvp(0),
        new OriginStateIdAvp(myOriginStateId)
    };
    // Setting MBit true for all AVP's except the last one (Origin State Id).
    for (int i=0; i < defAvpsOut.length - 1; i++)
    {
      defAvpsOut[i].setMBit(true);
    }
  }

  /**
   * This function will create AVP's if no protocol definition is given
   */
  private void createNoDefaultAvpsOut()
  {
    // Only the placeholder; origin values come from the event in localProcess.
    defAvpsOut = new Avp[] { 
        new SessionIdAvp() // temporary AVP which will be replaced in getSessionIdForTransaction 
    };
  }

  /**
   * This function will create AVP's if no protocol definition is given
   */
  private void createNoDefaultAvpsIn()
  {
    defAvpsIn = new Avp[] { 
        new SessionIdAvp() // temporary AVP  
    };
  }

  /**
   * Function used for the retrieving and flushing of Diameter CC default's Answer AVP's.
   */
  private void createDCCAAvpsIn()
  {
    defAvpsIn = new Avp[] { 
        new SessionIdAvp(),
        new OriginHostAvp(), 
        new OriginRealmAvp(),
        new AuthApplicationIdAvp(),
        new AcctApplicationIdAvp(),
        new CCRequestTypeAvp(),
        new CCRequestNumberAvp(),
        new OriginStateIdAvp()
    };
  }

  /**
   * Function used for creation of Diameter Base default's output AVP values.
   */
  private void createDiamBaseAvpsOut(String originHost, String originRealm, String destRealm)
  {
    // Same layout rules as createDCCAAvpsOut: placeholder first, Origin-State-Id last.
    defAvpsOut = new Avp[] { 
        new SessionIdAvp(), // temporary AVP which will be replaced in getSessionIdForTransaction 
        new OriginHostAvp(originHost), 
        new OriginRealmAvp(originRealm),
        new DestinationRealmAvp(destRealm), 
        new AccountingRecordTypeAvp(1), // event record 
        new AccountingRecordNumberAvp(0), // Starting accounting record count for all session would be 0.
        new OriginStateIdAvp(myOriginStateId)
    };
    // Setting MBit true for all AVP's except the last one (Origin State Id).
    for (int i=0; i < defAvpsOut.length - 1; i++)
    {
      defAvpsOut[i].setMBit(true);
    }
  }

  /**
   * Function used for the retrieving and flushing of Diameter Base default's Answer AVP's.
   */
  private void createDiamBaseAvpsIn()
  {
    defAvpsIn = new Avp[] { 
        new SessionIdAvp(),
        new OriginHostAvp(), 
        new OriginRealmAvp(),
        new AccountingRecordTypeAvp(),
        new AccountingRecordNumberAvp(),
        new AcctApplicationIdAvp(),
        new AuthApplicationIdAvp(),
        new OriginStateIdAvp()
    };
  }
  /**
   * Initialize with the value for the Origin State we'd record in our outbound request.
   * <p>The value is kept in a file named after the own diameter identity under the cmg.path.etc directory.
   */
  private void initializeOriginStateId(String ownDiameterIdentity)
  {
    // Falls back to the file system root when cmg.path.etc is unset or empty. The separator is
    // then added again below, giving a path that starts with two separators.
    String destDir=System.getProperty("cmg.path.etc");
    if(destDir==null ||destDir.length()==0) 
    { 
      destDir= File.separator; 
    }

    //removing the colon (:) and / for ipv6 addresses, in order to form a legal file name.
    ownDiameterIdentity=ownDiameterIdentity.replaceAll(":","_");
    ownDiameterIdentity=ownDiameterIdentity.replaceAll("/","");
    // Example: identity and port "[fe80::1]_3868" give the file name
    // originStateId_for_diameter_charging_[fe80__1]_3868.
    String origingStateFile= destDir + File.separator + "originStateId_for_diameter_charging_" + ownDiameterIdentity; 

    // The value returned here is what every default outbound Origin-State-Id AVP carries.
    myOriginStateId = new OriginStateId(origingStateFile, initializationAndCleanupLogger).updateOriginState();
  }

  /**
   * Checks that the Origin State Id of the replying Origin Host matches the one recorded.
   * <p> When the Origin State Id does not match whatever is recorded, the recorded value for this Origin Host is removed.
   */
  private void processOriginStateId(String originHost, int originStateID)
  {
    // Called from several pool threads, and HashMap has no synchronization of its own, so all
    // reads and writes stay inside this block.
    synchronized (myClientOriginStateIds) 
    {
      if (myClientOriginStateIds.get(originHost) == null)
      {
        myClientOriginStateIds.put(originHost, String.valueOf(originStateID));
        if (finer(SubComponent.MessageProcessing))
        {
          messageProcessingLogger.finer("OriginStateId for OriginHost=" + originHost + " received for the first time, Setting value=" + originStateID);
        }
      }
      // On first sight the value was just stored, so the comparison matches. On a mismatch only
      // the recorded entry is dropped, and the next answer records the new value as a first
      // sighting. For example, with 5 recorded and 7 arriving, a warning is logged and the entry
      // removed; the following 7 is then stored fresh.
      int previousOriginStateId = Integer.parseInt((myClientOriginStateIds.get(originHost)));
      if (originStateID !=  previousOriginStateId) 
      {
        messageProcessingLogger.warning("This current origin state id (" + originStateID  
            + ") DOES NOT MATCH THE previous value (" + previousOriginStateId + "). Hence removing all sessions connected with host (" 
            + originHost + ").");
        myClientOriginStateIds.remove(originHost);
      } 
      else
      {
        if (finer(SubComponent.MessageProcessing))
        {
          // Matches the recorded old value, enter Log.
          messageProcessingLogger.finer("The current origin state id (" + originStateID + ") matches " +
              "previous value (" + previousOriginStateId + ") for host (" + originHost + ").");
        }
      }
    }
  }

  /**
   * Getting the session id for the current Map Transaction from the AVP's formed by Parser's parseMapToAvps.
   * <p> Also Session-Id AVP is not optional mandatory for a Diameter application. The only exception is for Diameter Base Application.
   * @param sessionIdObject Session Id being found in the mapped event/ incoming event transaction.
   * @param avps
   * @throws Exception when the Session-Id is missing or cannot be read
   */
  private String getSessionIdForTransaction(Object sessionIdObject, List<Avp> avps) throws Exception
  {
    // Checking if the Session-Id has been formed by the model.
    Avp sessionIdAvp = avps.get(0);
    // Identity comparison, not equals: the parser hands back the placeholder object from
    // defAvpsOut when the model produced no Session-Id, so only that placeholder is replaced. An
    // empty AVP list makes get(0) throw, which localProcess turns into a discard.
    if (defAvpsOut[0] == sessionIdAvp)
    {
      if (sessionIdObject == null)
      {
        throw new Exception("Diameter Charging B-E failed in finding [Session-Id] in the map event.");
      }
      SessionIdAvp sIdAvp = new SessionIdAvp(sessionIdObject.toString());
      sIdAvp.setMBit(true);
      avps.set(0, sIdAvp); // modified the session-id AVP's value manually.
      if (finer(SubComponent.MessageProcessing))
      {
        messageProcessingLogger.finer("Session-Id AVP could not be found in the parsed list of AVP's "
            + "formed. Hence adding the Session-Id found manually from the Map Event "
            + "[Session-Id=" + sessionIdObject.toString() +"]");
      }
    }
    try
    {
      // The returned string is used only in log and failure texts in localProcess.
      return avps.get(0).getAsUTF8String(); 
    }
    catch (AvpDataException e)
    {
      throw new Exception("Failed in reading the Session-Id AVP in the list of AVP formed. Reason:" + e.getMessage());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getIdentifier()
  {
    return "Diameter F-E";
  }

  /**
   * Getter function for parser object
   */
  public Parser getParser()
  {
    return myParser;
  }

  /**
   * Getting the command code as per the Map Event received.
   * <p>This will take the Command Code from the COMMAND_CODE parameter of the Map Event.
   * @return Integer (0 if no command code set)
   */
  private Integer getCommandCode(MapEvent event)
  {
    try
    {
      Object myObj = event.getParameter(DiameterProfile.COMMAND_CODE);
      if (null != myObj)
      {
        // Parsed through its string form, so "272" and Integer 272 both work. A non-numeric value
        // is logged at fine and read as 0, which selects the default command code.
        return Integer.valueOf(String.valueOf(myObj));
      }
    }
    catch (Exception ex)
    {
      messageProcessingLogger.fine("An error occurred while reading the Command Code. Exception message:  " + ex.getMessage());
    }
    return 0;
  }

  /**
   * Sending back integer values read from the MapEvent
   */
  private int getIntValue(MapEvent event, String parameter)
  {
    try
    {
      Object p = event.getParameter(parameter);
      if (null == p)
      {
        return 0;
      }
      if (p instanceof Number)
      {
        // Numbers are truncated to int, so 4.9 reads as 4; other types are parsed from toString.
        return ((Number)p).intValue();
      }
      else
      {
        return Integer.parseInt(p.toString());
      }
    }
    catch (Exception ex)
    {
      messageProcessingLogger.fine("An error occurred while reading the " + parameter + ". Exception message:  " + ex.getMessage());
      // 0 stands for both absent and unreadable, and callers treat 0 as not set.
      return 0;
    }
  }

  /**
   * A map event received from the application must have an application-specific signature
   * ({@link SignatureMetaData#getSignatureIdentifier()}) that identifies the event as one of the defined event types
   * for this activity type.
   * <p>
   * This will prevent reception of currently unsupported events from the application.
   *
   * 
   * @return A collection of supported signatures
   */
  @Override
  public Collection<SignatureMetaData> listSupportedSignatures()
  {
    return Arrays.asList(new SignatureMetaData[]
          {
        DiameterRequestSignatures.REQ_SIGNATURE_AAR,
        DiameterRequestSignatures.REQ_SIGNATURE_STR,
        DiameterRequestSignatures.REQ_SIGNATURE_DIAM_START,
        DiameterRequestSignatures.REQ_SIGNATURE_DIAM_INTERIM,
        DiameterRequestSignatures.REQ_SIGNATURE_DIAM_STOP,
        DiameterRequestSignatures.REQ_SIGNATURE_DIAM_EVENT,
          });

  }

  @Override
  public SignatureMetaData getSignature(Transaction transaction)
  {
    return DiameterRequestSignatures.getSignature(transaction.getEvent());
  }

  /**
   * processFailure writes the response code to the event's Result-Code, and toString returns the
   * description that heads its log message.
   */
  private enum ProcessingFailures
  {
    TIMEOUT("Time-out", 1),
    REQUEST_FLOW("Processing failure, request flow", 2),
    RESPONSE_FLOW("Processing failure, response flow", 3),
    CONNECTION_FAILURE("Connection failure", 4),

    DIAMETER_UNABLE_TO_DELIVER("Diameter Unable to Deliver", 3002),
    DIAMETER_UNABLE_TO_ROUTE("Diameter Unable to Deliver", 4);

    private final String description;
    private final Integer responseCode;

    ProcessingFailures(String description, int responseCode)
    {
      this.description = description;
      this.responseCode = responseCode;
    }

    @Override
    public String toString()
    {
      return description;
    }

    public Integer getResponseCode()
    {
      return responseCode;
    }
  }

  /**
   * Getter method for getting supportSystemType
   * @return supportSystemType
   */
  public SupportSystemType getSupportSystemType()
  {
    return supportSystemType;
  }

  /**
   * Setter method for setting supportSystemType
   * @param supportSystemType
   */
  public void setSupportSystemType(SupportSystemType supportSystemType)
  {
    this.supportSystemType = supportSystemType;
  }

  /**
   * Getter method for getting Communication.DiameterStack Logger
   * @return communicationLogger
   */
  public Logger getCommunicationLogger()
  {
    return communicationLogger;
  }
  /**
   * Getter method for getting workflowLogger
   * @return workflowLogger
   */
  public Logger getWorkflowLogger()
  {
    return workflowLogger;
  }

  /**
   * Getter method for getting InitializationAndCleanup Logger
   * @return initializationAndCleanupLogger
   */
  public Logger getInitializationAndCleanupLogger()
  {
    return initializationAndCleanupLogger;
  }
  
  /**
   * Getter method for getting MessageProcessing Logger
   * @return messageProcessingLogger
   */
  public Logger getMessageProcessingLogger()
  {
    return messageProcessingLogger;
  }
}
