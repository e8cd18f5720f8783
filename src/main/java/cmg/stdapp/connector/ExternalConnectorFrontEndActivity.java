/*
 * Runs a Diameter stack configured from ConnectorProfile and uses it as the entry point of
 * transactions. Each incoming Diameter request is turned into a MapEvent by decoding its
 * map-carrying AVP, then a master transaction is started with that event. When localProcess later
 * receives a transaction whose request is a ConnectorRequest, it serializes the event parameters
 * back into an AVP and sends an answer on the original request. Failure, timeout and non-initiator
 * completion hooks send a 5012 answer instead. localInitialize must run before activate, because
 * it creates the stack that activate starts. A fair read/write lock backs the engine's locking
 * hooks.
 */
package cmg.stdapp.connector;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.diameter.common.TracingUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalConnectorFrontEndActivity extends AbstractInitialActivity
  implements MapInput, MapOutput, ApplicationRequestListener, ServiceInitiator {
   
  public static final String SESSION_KEY_NAME = "sessionId";
  public static final String RESULT_ACTION_NAME = "Result-Action";
  
  private Logger myLogger;
  /**
   * Fair lock created at the end of localInitialize, so it stays null if initialization fails
   * earlier; the lock hooks below catch any exception this causes and only log it.
   */
  private ReentrantReadWriteLock readWriteLock;
  /**
   * Created in localInitialize and started by activate; deactivate and localCleanup stop it and
   * set it to null.
   */
  private StackWrapper stack;

  /**
   * Used to initialize the component. Sets up the Diameter stack from the
   * connector profile and registers this activity as request listener.
   * 
   * @throws ActivitySetupException An exception occurred trying to
   * initialize the Activity.
   */
  @Override
  protected void localInitialize() throws ActivitySetupException {
    try {
      myLogger = getLogger();
      boolean debug = finer();
      
      // The wrapper is created before the profile is read, so it exists even if a profile value
      // fails to parse below.
      stack = new StackWrapper(getName(), myLogger, getTriggerIdentifer());
      
      ConnectorProfile connectorProfile = getSystem()
        .getProfile(ConnectorProfile.class);
      
      // Realm, vendor, application and product identifiers and both timeouts are fixed here; only
      // the addresses, ports, reconnect interval and connect-to-peer flag come from the profile.
      String ownRealm = "r46455";
      String ownDiameterIdentity = connectorProfile.listenerInterface.getValueAsString();
      // Address type 2 is IPv6, which needs brackets
      if (HostValidator.getIPAddressType(ownDiameterIdentity) == 2)
        ownDiameterIdentity = "[" + ownDiameterIdentity + "]";
      // A non-numeric port or interval makes parseInt or parseLong throw NumberFormatException,
      // which the generic catch below wraps.
      int ownPort = Integer.parseInt(connectorProfile.listenerPort.getValueAsString());
      String dstDiameterIdentity = connectorProfile.peerInterface.getValueAsString();
      if (HostValidator.getIPAddressType(dstDiameterIdentity) == 2)
        dstDiameterIdentity = "[" + dstDiameterIdentity + "]";
      int dstPort = Integer.parseInt(connectorProfile.peerPort.getValueAsString());
      int ownVendorId = 0;
      int ownAcctAppId = 0;
      int ownAuthAppId = 46455;
      String ownProductId = "MultiMediation";
      long watchDogTimeout = 30000;
      long reconnectTime = Long.parseLong(connectorProfile.reconnectInterval.getValueAsString());
      long messageTimeout = 29000;
      boolean connectToPeer = connectorProfile.connectToPeer.getBooleanValue();
      // Configures the stack without starting it; activate later calls stack.start().
      stack.stackInit(ownRealm, new AAA(ownDiameterIdentity, ownPort), 
          new AAA(dstDiameterIdentity, dstPort), ownVendorId, ownAcctAppId, ownAuthAppId, ownProductId, 
          watchDogTimeout, reconnectTime, messageTimeout, connectToPeer);
      // Registering as ApplicationRequestListener makes the stack deliver incoming requests to
      // processRequest.
      stack.addRequestListener(this);
      
      if (debug) {
          myLogger.finer("Initialized the Diameter Stack.");
      }
      
      readWriteLock = new ReentrantReadWriteLock(true);
    } catch (ActivitySetupException e) {
       throw e;
    } catch (Exception e) {
       throw new ActivitySetupException("Failed to initialize", e);
    }
  }
  
  /**
   * Releases the resources of the activity and stops the Diameter stack.
   */
  @Override
  protected void localCleanup() {
    if (finer()) {
      myLogger.finer("Diameter Front End Activity releasing all resources "
        + "allocated to the activity.");
    }
    
    // The null check makes cleanup harmless when deactivate has already stopped and cleared the
    // stack.
    if (null != stack) {
      stack.stop();
      stack = null;
    }
  }
  
  /**
   * Start Activity.
   * 
   * @throws ActivitySetupException
   */
  public void activate() throws ActivitySetupException {
    try {
      if (finer()) {
        myLogger.finer("Starting DiameterStack");
      }
      // IOException and DiameterConfigException from starting both become ActivitySetupException,
      // with the original kept as cause.
      stack.start();
      
    } catch (IOException e) {
      String msg = "Unable to start DiameterStack.\n" + e.getMessage();
      throw new ActivitySetupException(msg, e);
      
    } catch (DiameterConfigException e) {
      throw new ActivitySetupException("Unable to start DiameterStack "
        + "due to configuration error : " + e.toString(), e);
    }
    
  }
  
  /**
   * Stop / Suspend the activity
   */
  public void deactivate() {
    // Same stop-and-clear as localCleanup, so either order of the two calls stops the stack once.
    if (null != stack) {
      stack.stop();
      stack = null;
    }  
  }
  
  /**
   * Called when a Diameter request is available. Converts the request into
   * a MapEvent and starts a transaction with it.
   * 
   * @param diameterRequest
   *            incoming Diameter Request
   * @return Diameter answer will be set if any exception occurs otherwise null.
   */
  public DiameterAnswer processRequest(DiameterRequest diameterRequest) {
    boolean debug = finer();
    // The event's parameter container is filled in place, so mapEvent and map share data; a
    // request with no map-carrying AVP leaves the container empty.
    MapEvent mapEvent = getEventFactory().createEvent();
    Map<String, Object> map = mapEvent.getParameterContainer();
    MapEventAvpHelper.avpsToMap(diameterRequest.getAvps(), map);
    
    // ConnectorRequest keeps the original DiameterRequest, which localProcess and
    // finishTransaction read back to answer it.
    Request request = new ConnectorRequest(map, diameterRequest, this, getShortName());
    
    // We need to know how to act on the session, so just send the session Avp.
    Avp sessionIdAvp = diameterRequest.getAvp(263);
    
    // Code 263 is the Diameter Session-Id AVP, fetched above before any transaction exists so both
    // error answers below can echo it.
    MasterTransaction transaction;
    try {
      // On congestion no transaction exists, so the 3004 answer is returned straight to the stack
      // instead of being sent by a transaction hook.
      transaction = createTransaction(request);
      
    } catch (CongestionException e) {
      /* 
       * If the transaction cannot be created because of congestion,
       * reject the request by sending answer message with "DIAMETER_TOO_BUSY".
       */
      DiameterAnswer answer = diameterRequest.createAnswer(3004L);
      // Put session Id AVP in response if was in request.
      if (sessionIdAvp != null) {
        answer.getDiameterMessage().add(sessionIdAvp);
      }
      if (warning()) { 
        warning("Connector Peer is facing congestion problem hence rejecting the message ", 
            TracingUtil.makeIdStr(diameterRequest, (Transaction) null), " with answer ", 
            TracingUtil.makeIdStr(answer, (Transaction) null), " DIAMETER_TOO_BUSY.", e);
      }
      // The stack gets this answer as the reply; on the normal path null is returned and the
      // answer is sent later from localProcess.
      return answer;
    }

    if (debug) {
      finer(transaction, " containing AVPs: \n", TracingUtil.printAVPCodes(diameterRequest.getDiameterMessage()));
    }

    DiameterAnswer answer = null;
    
    try {
      // The session is keyed by the Session-Id text, or null when the request carried none.
      transaction.setSession(sessionIdAvp == null ? null : sessionIdAvp.getAsUTF8String());
      
      if (finer()) {
        finer("mapEvent formed from Request, Forwarding it in Business Logic. mapEvent is : "
          ,mapEvent.toString());
      }
      
      // Any exception from setSession or begin falls into the catch below and produces a 5012
      // answer.
      transaction.begin(mapEvent);
  
    } catch (Exception e) {
      // Return DIAMETER_UNABLE_TO_COMPLY if the Request could not be put in desired form of transaction.
      answer = diameterRequest.createAnswer(5012L);
      
      if (sessionIdAvp != null) {
        answer.getDiameterMessage().add(sessionIdAvp);
      }
      severe(transaction, "Unable to create MapEvent from Request \n", 
               TracingUtil.makeIdStr(diameterRequest, transaction) + " replying with answer\n",
               TracingUtil.makeIdStr(answer, transaction), "\nReason: " , e.getMessage(), e);
    }
    // The transaction is discarded only after a begin failure, so it does not keep running beside
    // the error answer being returned; on success it lives on until localProcess or a failure hook
    // answers.
    if (answer != null) {
      transaction.discard();
    }
    return answer;
  }
  
  @Override
  protected ProcessingResults localProcess(Transaction transaction) {
    // The event here carries the parameters produced for this transaction; they become the
    // answer's data.
    MapEvent mapEvent = transaction.getEvent();
    
    DiameterRequest request = null;
    Request req = transaction.getMaster().getRequest();
    if(req instanceof ConnectorRequest)
    {
      DiameterAnswer answer = null;
      
      // Get the diameter request
      request = ((ConnectorRequest)req).getDiameterRequest();
      // Add the global transaction id and trace sequence to the parameter list
      mapEvent.addParameter("__GlobalTransactionID", transaction.getMaster().getGlobalId());
      // Added before mapToAvps reads the container, so the global id and trace sequence travel
      // inside the answer's map AVP with the other parameters.
      mapEvent.addParameter("__TraceSequence", transaction.getMaster().getTransactionSequence());
      List<Avp> avps = MapEventAvpHelper.mapToAvps(mapEvent.getParameterContainer());
      // Result code 2001 is used for every answer sent from here; error codes come only from
      // processRequest and finishTransaction.
      answer = request.createAnswer(2001L);
      //add session id avp
      SessionIdAvp sessionIdAvp = new SessionIdAvp();
      // Keeps at most one Session-Id in the answer: an existing one is updated in place, otherwise
      // one is inserted at position 0.
      if (request.getAvp(sessionIdAvp) != null)
      {
        Avp avp = null;
        if ((avp = answer.getAvp(263)) != null)
        {
          avp.setFlags(sessionIdAvp.getFlags());
          avp.setData(sessionIdAvp.getData());
        }
        else
          answer.add(0, sessionIdAvp);
      }
      else
        severe("No Session-Id in original request ", TracingUtil.makeIdStr(request, transaction));
      // The else branch only logs, and the answer is still sent without parameter data.
      if (avps != null && avps.size() > 0)
      {
        for (Avp avp : avps)
          answer.add(avp);
      }
      else
      {
        severe("No data in answer ", TracingUtil.makeIdStr(answer, transaction), " to request " + TracingUtil.makeIdStr(request, transaction));
      }
      if(finer())
      {
        finer("Sending Answer ", TracingUtil.makeIdStr(answer, transaction), " AVPs included in response : \n",
            TracingUtil.printAVPCodes(answer.getDiameterMessage()));
      }
      answer.send();
    }
    else
    {
      severe("Request in in-comming transaction ", TracingUtil.makeIdStr(transaction) + " is not of Connector Peer type. Can't send reply.");
      // When the request is not a ConnectorRequest, no answer can be built, so nothing is sent and
      // CRITICAL is returned.
      return ProcessingResults.CRITICAL;
    }
    
    return ProcessingResults.SUCCESS;
  }
  

  @Override
  public void transactionFailed(Transaction transaction) {
    // Every engine-reported failure is answered with result code 5012.
    finishTransaction(transaction, 5012);
  }
 
  @Override
  public void transactionFinished(Transaction transaction) {
    // Transactions whose master is in initiator state end without an answer; all others get 5012.
    if(transaction.getMaster().isStateInitiator()) return;
    finishTransaction(transaction, 5012);
  }
  
  /**
   * Builds a bare answer with the given result code, without copying Session-Id, and sends it.
   * Exceptions are logged, not rethrown, so the engine's hooks never see them.
   */
  private void finishTransaction(Transaction transaction, int resultCode) {
    try
    {
      DiameterRequest request = getDiameterRequest(transaction.getMaster().getRequest());
      if (null == request) {
        severe(transaction, "Original request not available. Can't send reply.");
      }
      else {
        DiameterAnswer answer = request.createAnswer(resultCode);
        severe("Transaction finished with result code ", resultCode, ". Request "
            , TracingUtil.makeIdStr(request, transaction) + " Sending answer ",
            TracingUtil.makeIdStr(answer, transaction));
        
        answer.send();
      }
    } catch (Exception e) {
      severe(transaction, "Error while sending response with result-code=", 
          resultCode, ".", e);
    }
  }
  
  /**
   * Returns null for any request that is not a ConnectorRequest, including null; finishTransaction
   * then only logs.
   */
  private DiameterRequest getDiameterRequest(Request req) {
    DiameterRequest request = null;
    if (req instanceof ConnectorRequest) {
      request = ((ConnectorRequest)req).getDiameterRequest();
    }
    return request;
  }
  
  @Override
  public void transactionTimeout(Transaction transaction) {
    if (finer()) {
      finer("Transaction timeout occurred in session ", transaction.getMaster().getSession());
    }

    // A timeout is answered like a failure, with 5012.
    finishTransaction(transaction, 5012);
  }

  /**
   * Identifier used to trigger this Activity.
   * 
   * @return Identifier to trigger this Activity.
   */
  @Override
  public String getIdentifier() {
    // The engine uses this identifier to trigger the activity.
    return "MAP_RMI";
  }

  @Override
  protected void getReadersLock() {
    try {
      readWriteLock.readLock().lock();
    } catch (Exception e) {
     severe("Exception in obtaining ReadersLock for Diameter Charging F-E Activity", e);
    }
  }

  /**
   * Unlocking a lock the current thread does not hold throws IllegalMonitorStateException; this
   * hook and the ones around it log such exceptions and swallow them.
   */
  @Override
  protected void releaseReadersLock() {
    try {
      readWriteLock.readLock().unlock();
    } catch (Exception e) {
      severe("Exception in releasing ReadersLock for Diameter Charging F-E Activity", e);
    }
  }

  @Override
  protected void getWritersLock() {
    try {
      readWriteLock.writeLock().lock();
    } catch (Exception e) {
      severe("Exception in obtaining WritersLock for Diameter Charging F-E Activity", e);
    }
    
  }

  @Override
  protected void releaseWritersLock() {
    try {
      readWriteLock.writeLock().unlock();
    } catch (Exception e) {
      severe("Exception in releasing WritersLock for Diameter Charging F-E Activity", e);
    }
  }

  @Override
  protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges,
      MM_Message runtimeProfile) throws RuntimeProfileChangedException {
    
    try{
      // All changes are loaded first; only reconnect interval and message timeout are also pushed
      // into the running stack.
      loadRuntimeSettings(aBunchOfChanges, runtimeProfile);
      ConnectorProfile connectorProfile = getSystem().getProfile(ConnectorProfile.class);
      String[] allVariables = aBunchOfChanges.getVariables(getShortName());
      
      for (String variable: allVariables ){

       if( variable.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile, connectorProfile.reconnectInterval.getFieldName()))){
         // The profile's reconnect interval maps to the stack's TC_TIMER setting; a matching
         // message-timeout change maps to DEFAULT_MESSAGE_TIMEOUT.
         stack.updateDiamterConfig("DiameterConfig.TC_TIMER", 
             connectorProfile.reconnectInterval.getIntValue());
        } else if (variable.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile, connectorProfile.messageTimeOut.getFieldName()))) {
          stack.updateDiamterConfig("DiameterConfig.DEFAULT_MESSAGE_TIMEOUT", 
              connectorProfile.messageTimeOut.getIntValue());
        }
      }
      }catch(Exception e){
          String msg = "An error occurred when applying runtime changes to "
            + getName() + " :\n"
            + e.getMessage();
          
          myLogger.log(Level.SEVERE, msg, e);
          // Only the message is passed on; the cause is kept just in the log entry above.
          throw new RuntimeProfileChangedException(msg);
      }  
    }

  @Override
  public Collection<SignatureMetaData> listSupportedSignatures() {
    // Only the connector request signature is supported.
    return Arrays.asList(new SignatureMetaData[]{ConnectorRequest.REQUEST_SIGNATURE});
  }
}
