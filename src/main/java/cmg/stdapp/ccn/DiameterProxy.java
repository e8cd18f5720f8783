/*
 * Connects the workflow engine to a Diameter server over SCAP. localProcess builds an accounting
 * request (SCAPAcr) from each transaction's MapEvent and stores the transaction in a concurrent
 * correlation map under the request's session id. It then submits the request asynchronously with
 * this object as the answer listener. processAnswer later takes the transaction back out by
 * session id, copies the answer into the event or marks a timeout, and resumes the transaction.
 * localInitialize must run before any processing (profile, license, URI check, destination host,
 * pool subscription), and localCleanup undoes it, while stateChanged turns peer state changes into
 * raise and cease notifications.
 */
package cmg.stdapp.ccn;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.connectionpool.PoolActivity;
import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.diameterscap.SCAPDiameterPool;
import cmg.util.SCAPDiameterMultiProxy;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ccn.DiameterMapEventProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.api.base.NoRouteException;
import com.ericsson.pps.diameter.api.base.StateChangeListener;
import com.ericsson.pps.diameter.api.base.URISyntaxException;
import com.ericsson.pps.diameter.api.base.UnknownServiceException;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SCAPAsynchronousAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A MAP activity that only handles transactions routed to it and never starts one (isInterested
 * returns false). Because it implements the stack's listener interfaces, the same instance
 * receives peer state changes and asynchronous answers.
 */
public final class DiameterProxy extends AbstractAsynchronousActivity implements StateChangeListener ,SCAPAsynchronousAnswerListener ,MapInput ,MapOutput ,PoolActivity {

	/**
	 * Read from the profile in localInitialize. The literal "Passive", in any case, skips
	 * registering a destination host.
	 */
	private String serverURI		= "";
	/**
	 * Realm every outgoing request must name. Events without DestinationRealm are given this
	 * value, and events naming any other realm are rejected.
	 */
	private String serverRealm		= "";
	/**
	 * communicationError and communicationErrorCease hold the last raised and last ceased message.
	 * Each notification method clears the other field, and both are read and written only under
	 * sync.
	 */
	private String communicationError;
	private String communicationErrorCease;
	private final Object sync						= new Object();
	
	private RequestHandler requestHandler;
	private ResponseHandler responseHandler;
	/**
	 * Maps a request session id to the transaction waiting for its answer. Entries are added
	 * before submit and removed by processAnswer or on a submit failure; a concurrent map is used
	 * because answers arrive on stack threads.
	 */
	private final Map<String, Transaction> myCorrelationMap = new ConcurrentHashMap<String, Transaction>();
	/**
	 * Milliseconds stateChanged sleeps on the calling thread before asking multiProxy to reconnect
	 * after an Open to Closed change. Nothing in this class assigns it again, so it stays 10000.
	 */
	private int reconnectTimer = 10000;

	/*
	 * PoolActivity implementation
	 */
	private SCAPDiameterPool myConnectionPool;
	
	/**
	 * Set partway through localInitialize. A null value in localCleanup therefore means no
	 * destination host was registered.
	 */
	private SCAPDiameterMultiProxy multiProxy;
	
	/**
	 * Default only; localInitialize replaces it with the type named in the profile.
	 */
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;
	
	// define the possible signatures
    private static final Map<Integer, SignatureMetaData> SIGNATURES = new HashMap<Integer, SignatureMetaData>();
    
    // static constructor for filling the SIGNATURES map
    static {
        // Keyed by each signature's identifier, so getSignature can turn the event's numeric
        // AccountingRecordType straight into metadata. The four entries (event, start, interim and
        // stop) are the only record types this activity reports.
        SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT.getIdentifier(), SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT);
        SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START.getIdentifier(), SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START);
        SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM.getIdentifier(), SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM);
        SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP.getIdentifier(), SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP);
    }
  
    private Logger communicationLogger;
    private Logger workflowLogger;
    private Logger initializationAndCleanupLogger;
    private Logger messageProcessingLogger;
	
	@Override
  	protected void localInitialize() 
  		throws ActivitySetupException {	
		// Loggers are fetched first because every later setup step logs through them.
		communicationLogger= getLogger(SubComponent.Communication);
		workflowLogger= getLogger(SubComponent.Workflow);
		initializationAndCleanupLogger= getLogger(SubComponent.InitializationAndCleanup);
		messageProcessingLogger= getLogger(SubComponent.MessageProcessing);

       	DiameterMapEventProfile config = getSystem().getProfile(DiameterMapEventProfile.class);

     	serverURI		= config.serverURI.getValueAsString();
     	serverRealm		= config.serverRealm.getValueAsString();

        myConnectionPool = ConnectionPoolManager.getInstance().getPool(SCAPDiameterPool.class);
        multiProxy = SCAPDiameterMultiProxy.getInstance();

        //Check for SupportSystem License 
        supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
        // Setup fails only when the license check fails and the system config is also not
        // protected. A protected config lets the activity start without the license.
        if (!SupportSystemType.checkSupportSystemLicense(supportSystemType, false)
        		&& !getSystem().getConfig().isProtected()) {
        	throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + this.getName());
       	}
        
        // Stores, in the inherited field, the counter type for the "tps" price parameter of the
        // chosen support system.
        priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");

        // Runs before the destination host is registered, so a server URI that points back at the
        // own SCAP endpoint aborts setup before any route is added.
        validateServerUri();
        
     	// Each failure is logged and rethrown as ActivitySetupException with the original as its
     	// cause. An ActivitySetupException is rethrown as it is, so it is not wrapped twice.
     	try {
     		if (!"Passive".equalsIgnoreCase(serverURI)) {
     			multiProxy.addDestinationHost(this, serverRealm, serverURI, initializationAndCleanupLogger);
     		} 
     	} catch (URISyntaxException uriException) {
     		initializationAndCleanupLogger.severe("An URISyntaxException occurred while Setting up a Static Route: " + uriException);
     		throw new ActivitySetupException("An URISyntaxException occurred while Setting up a Static Route: " + uriException, uriException);
     	} catch (UnknownServiceException unknownServiceException) {
     		initializationAndCleanupLogger.severe("An UnknownServiceException occurred while Setting up a Static Route: " + unknownServiceException);
     		throw new ActivitySetupException("An UnknownServiceException occurred while Setting up a Static Route: " + unknownServiceException, unknownServiceException);
     	} catch(ActivitySetupException ase){
     		initializationAndCleanupLogger.severe(ase.toString());
     		throw ase;
     	} catch (Exception exception) {
     		initializationAndCleanupLogger.severe("An Exception occurred while Setting up a Static Route: " + exception);
     		throw new ActivitySetupException("A ServiceException occurred while Setting up a Static Route: " + exception, exception);
     	}

    	// Only the first column of each parameterInfo row is used, as the parameter names given to
    	// RequestHandler. Every cell in that column must be a String, or the cast throws
    	// ClassCastException.
    	Object[][] parameterInfo = config.parameterInfo.getMatrixValue();
    	List<String> parameters = new Vector<String>();
    	for (Object[] aParameterInfo : parameterInfo) {
    		parameters.add((String) aParameterInfo[0]);
    	}
    	requestHandler = new RequestHandler(parameters, messageProcessingLogger);
    	responseHandler = new ResponseHandler(messageProcessingLogger);
    	// Done last, after both handlers exist; localCleanup undoes it first.
    	myConnectionPool.subscribe(this);
    }

	/**
	 * Makes sure the configured server URI is not the own SCAP Diameter URI.
	 * @throws ActivitySetupException if both URIs have the same host and port.
	 */
	private void validateServerUri() throws ActivitySetupException {
		try {
			DiameterUri serverDiameterUri = new DiameterUri(serverURI);
			myConnectionPool = ConnectionPoolManager.getInstance().getPool(SCAPDiameterPool.class); 
			SCAPDiameterPoolProfile scapDiameterPoolProfile=myConnectionPool.getMyConfig();
			String serverHostName = serverDiameterUri.getHost();
			int serverPort = serverDiameterUri.getPort();
			serverDiameterUri.getTransport();
			DiameterUri ownDiameterUri = new DiameterUri(scapDiameterPoolProfile.ownURI.getValueAsDisplayString());
			String ownHostName = ownDiameterUri.getHost();
			int ownPort = ownDiameterUri.getPort();
			ownDiameterUri.getTransport();
			if ((ownPort == serverPort) && (ownHostName.equals(serverHostName))) {
				workflowLogger.severe("Error occured while starting activity Reason:"
								+ "Server Uri must not be same as SCAP Diameter Uri");
				throw new ActivitySetupException("Failed to start activity .Reason:"
								+ "Server Uri must not be same as SCAP Diameter Uri ");
			}
		} catch (java.net.UnknownServiceException e) {
			workflowLogger.severe("Error occured while matching Server Uri and SCAP Diameter Uri Reason:" + e.getMessage());
		} catch (java.net.URISyntaxException e) {
			workflowLogger.severe("Error occured while matching Server Uri and SCAP Diameter Uri Reason:" + e.getMessage());
		}
	}

  	@Override
  	protected void localCleanup() {
   		// localInitialize may have failed before multiProxy was set; returning early avoids
   		// unsubscribing or removing a host that was never added.
   		if (multiProxy == null) {
       		return;
       	}
   		
   		if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
   			initializationAndCleanupLogger.finer("Unloading Diameter CCN activity.");
   		}
   		// The pool subscription and the route go first, then the map is cleared. A transaction
   		// still waiting is dropped, and a later answer for it finds no entry.
   		myConnectionPool.unsubscribe(this);
   		multiProxy.removeDestinationHost(this, initializationAndCleanupLogger);
     	myCorrelationMap.clear();
     	
     	//Send the converted ceases notification for all the errors which we might have sent 
     	//so as to deactivate all the errors raised by the activity in the system.
     	Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_ESTAB_ERROR_CEASE"), "Cease due stop.", getTriggerIdentifer());
     	Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), "Cease due stop.", getTriggerIdentifer());
    }

  	@Override
  	protected ProcessingResults localProcess(Transaction transaction) {
     	// Returns SUCCESS only once submit has succeeded; the transaction is then resumed from
     	// processAnswer. Every other path returns FAIL, with ReturnStatus, and for I/O failures
     	// also ReturnCode 3002, written into the event.
     	final MapEvent mapEvent = transaction.getEvent();
    	// Must come before isValidRealm. A missing realm is filled in with serverRealm, so only an
    	// explicitly different realm fails validation.
    	checkAndSetDestinationRealm(mapEvent);
    	if (isValidRealm(mapEvent)) {
    		SCAPAcr acr;
    		String acrId = null;
    		try {
    	        acr = requestHandler.createRequest(mapEvent);
    	        acrId = acr.getSessionId();
    			// Stored before submit so that an answer arriving on another thread before submit
    			// returns still finds its transaction.
    			myCorrelationMap.put(acrId, transaction); 
    	        acr.submit(this);
    	        return ProcessingResults.SUCCESS;
    	    } catch(NoRouteException noRouteException){
    			messageProcessingLogger.severe("No route defined for the destination realm");
    			mapEvent.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
    			// acrId stays null if createRequest or getSessionId threw; in that case nothing
    			// was put in the map.
    			if (acrId != null) {
    				myCorrelationMap.remove(acrId);
    			}
    		} catch(IOException ioException){
    			mapEvent.addParameter("ReturnCode", Integer.valueOf(3002));
    			mapEvent.addParameter("ReturnStatus", ReturnResult.CONNECTION_FAILURE);
    			messageProcessingLogger.severe("An I/O Problem Occurred while submitting the Request. "+ ioException.getMessage());
    			if (acrId != null) {
    				myCorrelationMap.remove(acrId);
    			}
    		} catch (Exception exception) {
    	     	messageProcessingLogger.severe("Unable to create request: "+exception.getMessage());
    	     	mapEvent.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
    	     	if (acrId != null) {
    	     		myCorrelationMap.remove(acrId);
    	     	}
    	     }
     	}
    	return ProcessingResults.FAIL;
    }

  	/**
  	 * A null aca is handled as a timeout. Removing the entry means a session resumes its
  	 * transaction at most once, so a repeated callback for the same session finds nothing to
  	 * resume.
  	 */
  	public void processAnswer(SCAPAca aca, SCAPAcr acr) {
  		Transaction transaction = null;
  		String sessionId = null;
  		
    	try {
            sessionId=acr.getSessionId();
    		// If getSessionId throws, sessionId and transaction both stay null. Any entry for that
    		// request stays in the map and nothing is resumed.
    		transaction = myCorrelationMap.remove(sessionId);
    	} catch (Exception avpDataException) {
    		messageProcessingLogger.severe("The message is missing session id. Cannot resume transaction.");
        }
    	
    	if (aca == null) {
    		if (sessionId != null) {
    			messageProcessingLogger.severe("Message response timed out from : "+serverURI +" : SessionId="+sessionId);
    		} else {
    			messageProcessingLogger.severe("Message response timed out from : "+serverURI +" : Session unknown");
    		}
    		if (transaction != null) {
    			final MapEvent mapEvent = transaction.getEvent();
    			mapEvent.addParameter("ReturnCode", Integer.valueOf(5013));
    			mapEvent.addParameter("ReturnStatus", ReturnResult.TIMEOUT);
    			// Timeouts resume with false and ReturnCode 5013. Answers resume with true after
    			// responseHandler has copied the answer into the event.
    			resumeTransaction(transaction, false);
    		} 
    	} else {
    		if (transaction != null) {
    			final MapEvent mapEvent = transaction.getEvent();
    			responseHandler.createEvent(aca, mapEvent);
    			mapEvent.addParameter("ReturnStatus", ReturnResult.OK);
    			resumeTransaction(transaction, true);
    		} else {
    			messageProcessingLogger.warning("Recieved diameter answer to request with sessionId="+sessionId+" no transaction available to resume");
    		}
    	}
    }
  	
  	/**
	 * Method called by the stack when the state on the peer has changed.
	 * @param oldState old state of the peer.
	 * @param newState new state of the peer.
	 * @param diameterUri Diameter URI <peer name>
	 */
	public void stateChanged(int oldState, int newState, String diameterUri) {
		// Peer states are the ints peerState2String names: 0 Closed, 1 Open, 2 Suspect, 3
		// Terminating, 4 Setup, 5 Reconnect, 6 Terminated. A change to 6 or to any other value
		// matches no case, so it is only formatted and ignored.
		String stateInfo = "Diameter Peer : ["+diameterUri+"] [Old State="+peerState2String(oldState)+" New State="+peerState2String(newState)+"].";
		switch (newState) {
			case 1 : { // Open
				// Coming from Setup (4) ceases both the establishment error and the
				// lost-connection alarm. Coming from any other state ceases only the
				// lost-connection alarm.
				if (oldState == 4) {
					communicationLogger.finer("Connection established with the node. "+stateInfo);
					//Send both cease notifications for the reconnection,  
					//as it will cease those fault parameters from the NBI list.
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_ESTAB_ERROR_CEASE"), stateInfo+" Connection established." ,getTriggerIdentifer());
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), stateInfo+" Connection restored." ,getTriggerIdentifer());
				} else{
					communicationLogger.finer(" Connection established with the node. "+stateInfo);
					//Sending this cease notification seperately as we missed above to send this notification
					//before connection has been lost.
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), stateInfo+" Connection restored." ,getTriggerIdentifer());
				}
				break;
			}
			case 0:{ // Closed
				// Only Open to Closed starts a reconnect. The thread delivering the change sleeps
				// reconnectTimer ms (10000) and then calls reinitiateConnection. If that throws,
				// or the sleep is interrupted, the lost notification is sent a second time.
				if (oldState == 1) {
					communicationLogger.severe(stateInfo+" has closed the connection. We need to talk to this node therefore would try and re-establish connection after waiting "+this.reconnectTimer+" milli-seconds");
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), stateInfo, getTriggerIdentifer());
			
					try {
						Thread.sleep(this.reconnectTimer);
			
						if (communicationLogger.isLoggable(Level.FINER)) {
							communicationLogger.finer("Waited for the node to come up. Would now try and re-establish connection at regular interval till we successed. ["+stateInfo+"]");
						}
						multiProxy.reinitiateConnection(diameterUri);
					} catch(Exception e) {
						String reason = "Failed in adding the "+stateInfo+" to STACK for establishing link again. Reason:" + e.getMessage();
						communicationLogger.severe(reason);
						Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), stateInfo, getTriggerIdentifer());
					}
				}
				break;
			}
			case 5 : // Reconnect
			case 2 : // Suspect
			case 4 : // Setup
			case 3: { // Terminating
			
				// Leaving Open for any of these states raises connection lost. Coming from Closed
				// or Terminated raises an establishment error unless the new state is Setup, so a
				// Closed to Setup step alone raises nothing.
				if (oldState == 1) {
					String message = stateInfo +" Connection is suddenly lost would continue to try and establish connection. [Old State was OPEN]";
					communicationLogger.severe(message);
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), stateInfo, getTriggerIdentifer());
				}
				if (oldState == 0 && newState != 4) {
					String message = stateInfo + "Failed in establishing connection. Would continue to try. [Old State was CLOSED]";
					communicationLogger.severe(message);
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_ESTAB_ERROR"), stateInfo, getTriggerIdentifer());
				}
				if (oldState == 6 && newState != 4) {
					String message = stateInfo+"Failed in establishing connection. Would continue to try. [Old State was TERMINATED]";
					communicationLogger.severe(message);
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_ESTAB_ERROR"), stateInfo, getTriggerIdentifer());
				}
				break;
			}
		}
	}
	
	/**
	 * Raises connection lost once per outage. The first call stores the message and clears the
	 * cease record. Later calls notify again only when updateSlogan is true and the text differs.
	 * Example: "A" notifies, "A" again does nothing, "B" with updateSlogan true notifies, but
	 * communicationError stays "A".
	 */
	public void sendComErrorNotification(String message, boolean updateSlogan) {
		synchronized(sync) {
			if (communicationError == null) {
				communicationErrorCease = null;
				communicationError = message;
				Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), message ,getTriggerIdentifer());
			} else {
				if (updateSlogan && !communicationError.equals(message)) {
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), message ,getTriggerIdentifer());
				}
			}
		}
	}

	/**
	 * Mirror of sendComErrorNotification for the cease side. The first call after a raise clears
	 * communicationError and notifies; repeats notify only for new text with updateSlogan true.
	 */
	public void sendComErrorCeaseNotification(String message, boolean updateSlogan) {
		synchronized(sync) {
			if (communicationErrorCease == null) {
				communicationError = null;
				communicationErrorCease = message;
				Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), message ,getTriggerIdentifer());
			} else {
				if (updateSlogan && !communicationErrorCease.equals(message)) {
					Services.notify(this.getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), message ,getTriggerIdentifer());
				}
			}
		}
	}
	
	/**
	 * Help method determining if the supplied host name is an alias for this host.
	 * 
	 * @param hostName host name to determine if is a local host name.
	 * @return true if the host name is an alias for this local host, false if not.
	 */
	public boolean localHostExist(String hostName) {
		// Resolves the name and compares its hashCode with that of the local host address. Any
		// exception, such as an unknown host, gives false.
		try {
			InetAddress myAdr = InetAddress.getByName(hostName);
		
			if (myAdr.hashCode() != InetAddress.getLocalHost().hashCode()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Only fills in a missing realm. An existing value, even a wrong one, is left for isValidRealm
	 * to reject.
	 */
	private void checkAndSetDestinationRealm(MapEvent event) {
		Object realm = event.getParameter("DestinationRealm");
		if (realm == null) {
			// Set parameter destination realm to server realm, where illegal realm responses will be handled
			event.addParameter("DestinationRealm", serverRealm);
		} 
	}

	private boolean isValidRealm(MapEvent event) {
		Object realm = event.getParameter("DestinationRealm");
		// A missing realm sets ReturnStatus only, with no ReturnCode.
		if (realm == null) {
			event.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
			messageProcessingLogger.severe("No parameter DestinationRealm specified.");
			return false;
		}
		// Compared through toString, so non-String values are accepted; the match is exact and
		// case-sensitive. Example: serverRealm "realm.a" and event realm "Realm.A" fail with
		// ReturnCode 3003.
		if (!(serverRealm.equals(realm.toString()))) {
			event.addParameter("ReturnCode", Integer.valueOf(3003));
			event.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
			if (messageProcessingLogger.isLoggable(Level.FINER)) {
				messageProcessingLogger.finer("Value of parameter DestinationRealm (\""+realm.toString()+"\") does not match server realm (\""+serverRealm+"\") as configured in activity.");
			}
			return false;
		}
		return true;
	}

	/**
	 * State2String help method for logging.
	 * @param state Diameter peer state.
	 * @return the name of the states in English.
	 */
	private static String peerState2String(int state) {
		// Any value outside 0 to 6 falls through to "Unknown".
		switch (state) {
			case 0: {
				return "Closed";
			}
			case 1: {
				return "Open";
			}
			case 2: {
				return "Suspect";
			}
			case 3: {
				return "Terminating";
			}
			case 4: {
				return "Setup";
			}
			case 5: {
				return "Reconnect";
			}
			case 6: {
				return "Terminated";
			}
		}
		return "Unknown";
	} // End of PeerState2String help method
	
	/** The DiameterProxy cannot start a new transaction. 
 	 * @param aRequest Ignore this parameter..
 	 * @return false.
 	 */
  	@Override
  	public boolean isInterested(String aRequest) {
  		return false;
  	}
  
  	/**
 	 *
 	 * Checks if the current event can be processed by this activity for this
 	 * particular transaction.
 	 *
 	 * @return
 	 *     null  - when this activity cannot process the event
 	 *     SignatureMetaData - if this activity can process the event.  This
 	 *                         metadata describes how this activity will process
 	 *                         the event.
 	 */
  	@Override
  	public SignatureMetaData getSignature(Transaction transaction) {
  		// The cast selects String.valueOf(Object), so a missing parameter yields "null";
  		// Integer.valueOf then throws NumberFormatException, and null is returned.
  		final String type = String.valueOf(transaction.getEvent().getParameter("AccountingRecordType"));
  		// Example: "2" looks up identifier 2. A number with no entry returns null from the map,
  		// and "abc" or a missing value returns null through the exception.
  		try {
  			return SIGNATURES.get(Integer.valueOf(type));
  		} catch (NumberFormatException numberFormatException) {
  			return null;
  		}
  	}
  
  	/**
 	 * Describes the events understood and can be processed by this activity.
 	 * This is needed so that the routing engine can choose the "best fit" if
 	 * more than one MAP activity is ready process the transaction.
 	 *
 	 * @return Collection of SignatureMetaData interfaces
 	 */
  	@Override
  	public Collection<SignatureMetaData> listSupportedSignatures() {
  		// Returns the map's own values view. SIGNATURES is filled only in the static block.
  		return SIGNATURES.values();
  	}
  	
  	
  	/**
 	 * @return Returns the supportSystemType.
 	 */
	public SupportSystemType getSupportSystemType() {
		// Holds the profile's value once localInitialize has run.
		return supportSystemType;
	}

	/**
	 * @param supportSystemType
	 *            The supportSystemType to set.
	 */
	public void setSupportSystemType(SupportSystemType supportSystemType) {
    	// localInitialize overwrites this from the profile, so a value set before initialization
    	// does not last.
    	this.supportSystemType = supportSystemType;
    }
  	
}
