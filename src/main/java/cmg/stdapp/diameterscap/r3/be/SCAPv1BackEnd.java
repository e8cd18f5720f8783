package cmg.stdapp.diameterscap.r3.be;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.NamedThreadFactory;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.ccn.ReturnResult;
import cmg.stdapp.diameter.common.PeerConnectionHandler;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameterscap.r3.RequestResponseHandler;
import cmg.stdapp.diameterscap.r3.SCAPAca;
import cmg.stdapp.diameterscap.r3.SCAPAcr;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.r3.be.SCAPv1BackEndProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Back-end diameter adapter (v1) for charging mediated over diameter.
 */
public class SCAPv1BackEnd extends AbstractAsynchronousActivity implements MapInput, MapOutput, DiameterAnswerListener {

	/**
	 * Guarded by sync together with communicationErrorCease. Each notification method sets its own
	 * field and clears the other, so after either one has run, at most one of the two is non-null.
	 */
	private String communicationError;

	private String communicationErrorCease;

	private String serverURI = "";

	private String serverRealm = "";

	private final Object sync = new Object();

	private Logger myLogger;

	/**
	 * Keyed by Session-Id and shared between localProcess and the answer pool threads. An entry is
	 * added before the request is sent and removed by whichever answer or timeout arrives first. A
	 * second request with the same Session-Id replaces the earlier transaction.
	 */
	private final Map<String, Transaction> myCorrelationMap = new ConcurrentHashMap<String, Transaction>();

	private DiameterStack myStack;

	private static final int THREAD_POOL_SIZE = 5;

	private ExecutorService threadPool;

	private List<Integer> serviceParameterInfo;

	private PeerConnectionHandler peerConnectionHandler = null;

	/**
	 * Written only in the static initializer and only read afterwards.
	 */
	private static final Map<Integer, SignatureMetaData> SIGNATURES = new HashMap<Integer, SignatureMetaData>();

	/**
	 * Stays BSS until localInitialize replaces it from configuration.
	 */
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

	static {
		SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT.getIdentifier(),
				SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT);
		SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START.getIdentifier(),
				SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START);
		SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM.getIdentifier(),
				SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM);
		SIGNATURES.put(SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP.getIdentifier(),
				SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP);
	}

	/***************************************************************************
	 * Initializes the activity. This method commences the activity so we can start
	 * processing messages.
	 *
	 * @throws ActivitySetupException
	 *             if an error occurred during setup, the cause is also provided
	 * @see AbstractActivity#localInitialize()
	 */
	@Override
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();
		SCAPv1BackEndProfile config = getSystem()
				.getProfile(SCAPv1BackEndProfile.class);
		serverURI = config.serverURI.getValueAsString();
		serverRealm = config.serverRealm.getValueAsString();
		supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem
				.getValueAsString());
		// Must follow the supportSystemType assignment, because the counter type is derived from
		// it.
		priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(
				supportSystemType, "tps");
		try {
			// In passive mode no stack, answer pool or serviceParameterInfo is created, so those
			// fields stay null.
			if (!config.isPassive()) {
				myStack = new DiameterStack();
				peerConnectionHandler = new PeerConnectionHandler(getName(),
						NotificationId.getNotificationId("DIAM_CHARGING_BACK_CONN_ERROR"),
						NotificationId.getNotificationId("DIAM_CHARGING_BACK_CONN_CEASE"),
						myLogger, myStack, true, getTriggerIdentifer());
				// The listener is registered before stackInit and start, so connection events from
				// the first connection attempts reach the handler.
				myStack.addPeerConnectionListener(peerConnectionHandler);
				myLogger.finer("Will now initialize the stack for Diameter Charging B-E.");
				stackInit(config);
				// init service parameter info
				Object[][] parameterInfo = config.parameterInfo.getMatrixValue();
				// extract parameterInfo values for negotiation
				serviceParameterInfo = getSystemParameterInfo(parameterInfo);

				// The pool must exist before the stack starts. Every answer callback is handed to
				// it, and an answer may arrive as soon as the stack is running.
				threadPool = Executors
						.newFixedThreadPool(THREAD_POOL_SIZE, new NamedThreadFactory(
								"Diameter SCAP v1 B-E Callback"));
				// Started last, after the configuration, the static route, the peers and the pool
				// are all in place.
				myStack.start();
			}
		} catch (ActivitySetupException e) {
			myLogger.log(Level.SEVERE, "An error occured when initializing '" + getName() + "'", e);
			throw e;
		} catch (Exception e) {
			// A failed start is not cleaned up, so the answer pool made just before it ends here.
			if (threadPool != null) {
				threadPool.shutdown();
			}
			myLogger.severe("An Exception occurred while Setting up a Static Route: " + e);
			throw new ActivitySetupException(
					"A ServiceException occurred while Setting up a Static Route: " + e, e);
		}
	}

	/**
	 * Only the first column of each row is read. Numbers are truncated by intValue (2.9 becomes
	 * 2), strings are parsed, and null cells are skipped. An empty matrix gives an empty list. The
	 * result keeps row order.
	 */
	protected final List<Integer> getSystemParameterInfo(Object[][] parameterInfo)
			throws ActivitySetupException {
		List<Integer> paramInfo = new LinkedList<Integer>();

		// One-based row counter, so the error message names the row as configured. It advances on
		// skipped null rows too.
		int idx = 1;
		for (Object[] aParameterInfo : parameterInfo) {
			Object obj = aParameterInfo[0];
			if (obj instanceof Number) {
				paramInfo.add(((Number) obj).intValue());
			} else if (obj != null) {
				try {
					paramInfo.add(Integer.parseInt(String.valueOf(obj)));
				} catch (Exception e) {
					throw new ActivitySetupException("Failed to parse parameter info value " + idx
							+ ", '" + obj + "' is not an integer value.");
				}
			}
			idx++;
		}

		return new ArrayList<Integer>(paramInfo);
	}

	/**
	 * Initialise the Stack parameters from the config parameters: - watchdog
	 * timeout - reconnection interval - message timeout Provide configuration for
	 * each peer using addStaticRoute.
	 *
	 * @param config
	 * @throws ActivitySetupException
	 */
	private void stackInit(SCAPv1BackEndProfile config) throws ActivitySetupException {
		try {

			String ownRealm = config.ownRealm.getValueAsString();
			DiameterUri ownUri = new DiameterUri(config.ownURI.getValueAsString());
			String ownDiameterIdentity = ownUri.getHost();
			int ownPort = ownUri.getPort();
			// The accounting application id below must match the one passed to
			// createDiameterRequest in localProcess.
			int ownVendorId = 193; // Vendor id
			int ownAcctAppId = 19302; // Accounting application id
			// With 0, the stack does not register an authentication application for this activity.
			int ownAuthAppId = 0; // Do not listen to auth/acc app id
			// set product id to classname of activity, utilizes activity tracer
			// in when monitoring eval-logs.
			String ownProductId = Version.getInstance().getModuleName() + " SCAP Diameter";

			// Parameters in seconds, TI & TC timer intervals are set in configuration parameters
			long watchDogTimeout = config.watchDogTimeout.getIntValue();
			// Both values are configured in seconds and converted to milliseconds at the timer
			// settings. For example, a reconnectTime of 30 gives a TCTimer of 30000.
			long reconnectTime = config.reconnectTime.getIntValue();
			// Not a group parameter, this is set specifically for this instance
			// of the com stategy

			// Configured in seconds, converted to milliseconds
			long messageTimeout = 1000 * Long.parseLong(config.messageTimeOut.getValueAsString());

			DiameterConfig cfg = myStack.getDiameterConfig();
			// Set parameters in the stack, see Diameter API for more details.
			cfg.setValue("OwnVendorID", ownVendorId);
			cfg.setValue("OwnRealm", ownRealm);
			cfg.setValue("OwnFQDN", ownDiameterIdentity);
			cfg.setValue("OwnTCPPort", ownPort);
			cfg.setValue("OwnProductName", ownProductId);
			// Specifies how the stack react when unknown peers attempt to
			// connect.
			cfg.setValue("AcceptUnknownPeers", config.acceptUnknownPeer.getBooleanValue());
			// Reply to sender when answering to unknown peers
			cfg.setValue("SendReplyToUnknownPeers", config.sendReplyToUnknownPeer.getBooleanValue());
			// Duplicate request detection turned off
			cfg.setValue("DuplicateRequestDetectionActive", false);

			cfg.setValue("TCTimer", reconnectTime * 1000L);
			cfg.setValue("TITimer", watchDogTimeout * 1000L);
			cfg.setValue("DefaultMessageTimeout", messageTimeout);

			cfg.setValue("Draft8CompatibilityMode", true);
			// Set Diameter stack to support CCN in compatibility mode, meaning
			// that product result codes can be sent in the error-message avp.

			// Setup our Application info.
			ApplicationId applicationId = new ApplicationId(ownVendorId, ownAcctAppId, ownAuthAppId);
			// The custom Diameter application to the stack cfg object
			cfg.addApplication(applicationId);
			// Add static route for messages sent to serverRealm
			cfg.addStaticRoute(serverRealm, (int) applicationId.getApplicationId(), serverURI);

			// Add the configured peers.
			Object[][] hostList = config.peerTable.getMatrixValue();
			// Empty and null cells are skipped, so unused rows of the peer table add no peer.
			for (int i = 0; i < hostList.length; i++) {
				// Values not configured by user are returned as null.
				if (hostList[i][0] != null && hostList[i][0].toString().length() > 0) {
					String dstUri = hostList[i][0].toString();
					cfg.addPeer(dstUri);
				}
			}
		} catch (Exception e) {
			// The setup exception carries the cause's message as its own.
			throw new ActivitySetupException(e.getMessage(), e);
		}
	}

	/***************************************************************************
	 * Unloads the activity while freeing all resources that are held up.
	 *
	 * @see AbstractActivity#localCleanup()
	 */
	@Override
	protected void localCleanup() {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Unloading Diameter SCAP v1 B-E activity.");
		}
		// A stack exists only in active mode. The listener is removed before the stack stops.
		if (myStack != null) {
			myLogger.severe(myStack.getDiameterConfig().settingsToString());
			myStack.removePeerConnectionListener(peerConnectionHandler);
			myStack.stop();
			myStack = null;
		}
		// The answer pool exists only in active mode and is created again by localInitialize.
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		// Pending transactions are dropped without being resumed. Answers that arrive later find
		// no entry.
		myCorrelationMap.clear();

		// clear any active alarms
		Services.notify(getName(),
				NotificationId.getNotificationId("DIAM_BACK_CONN_ESTAB_ERROR_CEASE"),
				"Cease due stop.", getTriggerIdentifer());
		// Both ceases are sent whether or not the matching alarm was raised.
		Services.notify(getName(), NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"),
				"Cease due stop.", getTriggerIdentifer());
	}

	/***************************************************************************
	 * Processes incoming MapEvents.
	 *
	 * @param transaction
	 *            Current transaction state.
	 * @return One of <code>ProcessingResults</code>. This dictates which path
	 *         should be taken by the process execution.
	 * @see AbstractActivity#localProcess(Transaction)
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// RetrieveEvent from transaction.
		MapEvent mapEvent = transaction.getEvent();
		// Must run before isValidRealm. A missing realm defaults to serverRealm, so validation
		// rejects only an explicitly different realm.
		checkAndSetDestinationRealm(mapEvent);
		// Verify realm
		if (isValidRealm(mapEvent)) {
			// Attempt to create a request
			String acrId = null;
			try {

				// Accounting-Request command code and accounting application id
				DiameterRequest request = myStack.createDiameterRequest(271, 19302);
				SCAPAcr acr = RequestResponseHandler.eventToAcr(request, mapEvent,
						serviceParameterInfo, myLogger);
				acrId = acr.getSessionId();
				if (acrId != null) {
					// The entry must be stored before send. The answer may be processed on a pool
					// thread before send returns.
					myCorrelationMap.put(acrId, transaction);
					request.send(this);
					// The transaction is resumed later from ProcessAnswerExecutor.
					return ProcessingResults.SUCCESS;
				} else {
					// No entry was stored, so there is nothing to remove.
					processFailure(mapEvent, ReturnResult.INTERNAL_FAILURE,
							"No Session-Id found in map-event.");
				}

			} catch (NoRouteException e) {
				processFailure(mapEvent, ReturnResult.INTERNAL_FAILURE,
						"No route defined for the destination realm", e);
				// acrId is non-null only once eventToAcr has returned. In that case an entry may
				// already be stored and must be removed, or it would never be cleared.
				if (acrId != null) {
					myCorrelationMap.remove(acrId);
				}

			} catch (IOException e) {
				// Only I/O failures set a ReturnCode here. The other failures set only
				// ReturnStatus.
				mapEvent.addParameter("ReturnCode", Integer.valueOf(3002));
				processFailure(mapEvent, ReturnResult.CONNECTION_FAILURE,
						"An I/O Problem Occurred while submitting the Request. ", e);
				if (acrId != null) {
					myCorrelationMap.remove(acrId);
				}

			} catch (Exception e) {
				processFailure(mapEvent, ReturnResult.INTERNAL_FAILURE,
						"Unable to create request. ", e);
				if (acrId != null) {
					myCorrelationMap.remove(acrId);
				}
			}

		}
		// Every failure path ends here, with ReturnStatus already set by processFailure or
		// isValidRealm.
		return ProcessingResults.FAIL;
	}

	/***************************************************************************
	 * Utility method that implements Acr logic
	 *
	 * @param aca
	 *            answer that was received, <code>null</code> on time-out
	 * @param acr
	 *            request the answer is associated with
	 */
	public void processAnswer(SCAPAca aca, SCAPAcr acr) {
		Transaction transaction = null;
		String sessionId = null;
		boolean isTransactionSuccessfull = false;

		// Removing the entry ensures this path resumes the transaction at most once. A later
		// answer for the same session finds nothing.
		try {
			sessionId = acr.getSessionId();
			transaction = myCorrelationMap.remove(sessionId);
		} catch (Exception avpDataException) {
			myLogger.severe("The message is missing session id. Cannot resume transaction.");
		}
		// A null answer is treated as a timeout.
		if (aca == null) {
			if (sessionId != null) {
				myLogger.severe("Message response timed out from : " + serverURI + " : SessionId="
						+ sessionId);
			} else {
				myLogger.severe("Message response timed out from : " + serverURI
						+ " : Session unknown");
			}
			if (transaction != null) {
				MapEvent mapEvent = transaction.getEvent();
				mapEvent.addParameter("ReturnCode", Integer.valueOf(5013));
				mapEvent.addParameter("ReturnStatus", ReturnResult.TIMEOUT);
				resumeTransaction(transaction, isTransactionSuccessfull);
			}
		} else if (transaction != null) {
			MapEvent mapEvent = transaction.getEvent();
			// If parsing fails, the transaction is still resumed, with the success flag left
			// false.
			try {
				RequestResponseHandler.acaToEvent(aca, mapEvent, myLogger);
				isTransactionSuccessfull = true;
			} catch (Exception e) {
				// No other action than logging can be taken, action taken for
				// transaction is Forward
				try {
					sessionId = aca.getSessionId();
				} catch (Exception x) {
				}
				myLogger.log(Level.SEVERE, "Failed to parse incomming ACA Session-Id:'" + sessionId
						+ "'", e);
			}
			mapEvent.addParameter("ReturnStatus", ReturnResult.OK);
			resumeTransaction(transaction, isTransactionSuccessfull);
		} else {
			myLogger.warning("Recieved diameter answer to request with sessionId=" + sessionId
					+ " no transaction available to resume");
		}
	}

	/***************************************************************************
	 * Sends a notification of the communication error that has occurred and keeps
	 * track of this.
	 *
	 * @param message
	 *            the message to notification the errors that has occurred.
	 * @param updateSlogan
	 *            - <code>true</code> update slogan at alarm if different from
	 *            previous, <code>false</code> don't update slogan at all.
	 */
	public void sendComErrorNotification(String message, boolean updateSlogan) {
		synchronized (sync) {
			// Only the first error after a cease (or the first ever) raises the alarm. Later calls
			// re-notify only when updateSlogan is true and the text differs.
			if (communicationError == null) {
				communicationErrorCease = null;
				communicationError = message;
				Services.notify(getName(),
						NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), message,
						getTriggerIdentifer());
			} else if (updateSlogan) {
				if (!communicationError.equals(message)) { // Don't spam
															// slogan updates if
															// same as previous
					Services.notify(getName(),
							NotificationId.getNotificationId("DIAM_BACK_CONN_LOST"), message,
							getTriggerIdentifer());
				}
			}
		}
	}

	/***************************************************************************
	 * Sends a notification for clearing the com errornotification and keeps track
	 * of this.
	 *
	 * @param message
	 *            the slogan for the Cease message
	 * @param updateSlogan
	 *            - <code>true</code> update slogan at alarm if different from
	 *            previous, <code>false</code> don't update slogan at all.
	 */
	public void sendComErrorCeaseNotification(String message, boolean updateSlogan) {
		synchronized (sync) {
			// Mirrors sendComErrorNotification: the first cease clears the error state, and
			// repeated ceases with the same slogan are not sent again.
			if (communicationErrorCease == null) {
				communicationError = null;
				communicationErrorCease = message;
				Services.notify(getName(),
						NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"), message,
						getTriggerIdentifer());
			} else if (updateSlogan) {
				if (!communicationErrorCease.equals(message)) { // Don't spam
																// slogan
																// updates if
																// same as
																// previous
					Services.notify(getName(),
							NotificationId.getNotificationId("DIAM_BACK_CONN_LOST_CEASE"),
							message, getTriggerIdentifer());
				}
			}
		}
	}

	/***************************************************************************
	 * Checks if the given hostname points to the local host.
	 *
	 * @param hostName
	 *            the host name to check
	 * @return <code>true</code> if it resolves to the local host, otherwise
	 *         <code>false</code>.
	 */
	public boolean localHostExist(final String hostName) {
		try {
			InetAddress myAdr = InetAddress.getByName(hostName);
			if (myAdr.hashCode() != InetAddress.getLocalHost().hashCode()) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/***************************************************************************
	 * Verify that destination realm is set.
	 *
	 * @param event
	 *            to inspect
	 */
	private void checkAndSetDestinationRealm(MapEvent event) {
		// Only an absent parameter is defaulted. A present but different realm is left for
		// isValidRealm to reject.
		Object realm = event.getParameter("DestinationRealm");
		if (realm == null) {
			event.addParameter("DestinationRealm", serverRealm);
		}
	}

	/**
	 * Verify that destination realm is valid.
	 * 
	 * @param event
	 *            to verify
	 * @return <code>true</code> if realm is valid otherwise <code>false</code>.
	 */
	private boolean isValidRealm(MapEvent event) {
		Object realm = event.getParameter("DestinationRealm");
		if (realm == null) {
			event.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
			myLogger.severe("No parameter DestinationRealm specified.");
			return false;
		} else if (!serverRealm.equals(realm.toString())) {
			// A realm mismatch also sets a ReturnCode, while a missing realm sets only
			// ReturnStatus.
			event.addParameter("ReturnCode", Integer.valueOf(3003));
			event.addParameter("ReturnStatus", ReturnResult.INTERNAL_FAILURE);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Value of parameter DestinationRealm (\"" + realm.toString()
						+ "\") does not match server realm (\"" + serverRealm
						+ "\") as configured in activity.");
			}
			return false;
		}
		return true;
	}

	public boolean isInterested(String aRequest) {
		// Always false.
		return false;
	}

	/***************************************************************************
	 * Will use the AccountingRecordType AVP to get the signature for a map event.
	 * 
	 * @see cmg.runtime.engine.processing.MapInput#getSignature(cmg.runtime.engine.transaction.Transaction)
	 */
	@Override
	public SignatureMetaData getSignature(Transaction transaction) {
		// A missing AccountingRecordType becomes the string "null", and Integer.valueOf then
		// throws NumberFormatException, and null is returned. A number not in SIGNATURES returns null.
		String type = String.valueOf(transaction.getEvent().getParameter("AccountingRecordType"));
		try {
			return SIGNATURES.get(Integer.valueOf(type));
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		// Returns a view of the shared static map.
		return SIGNATURES.values();
	}

	/***************************************************************************
	 * Process a diameter answer
	 *
	 * @param answer
	 *            the diameter answer to process
	 * @param request
	 *            the original diameter request
	 * @see DiameterAnswerListener#processAnswer(DiameterAnswer, DiameterRequest)
	 */
	public void processAnswer(DiameterAnswer answer, DiameterRequest request) {
		// Runs on the stack's callback thread and only queues the work. With more than five
		// answers in flight, tasks wait in the pool's unbounded queue. Timeouts also arrive here,
		// with a null answer.
		threadPool.execute(new ProcessAnswerExecutor(answer, request));
	}

	/***************************************************************************
	 * Created when para-thread:ing the async processAnswer feature from Diameter Stack, Thread used for execution of
	 * the ProcessAnswer method to match CCN Threading Model
	 */
	class ProcessAnswerExecutor implements Runnable {

		private final DiameterAnswer theAnswer;

		private final DiameterRequest theRequest;

		/***********************************************************************
		 * Constructor
		 *
		 * @param theAnswer
		 *            the answer diameter message
		 * @param theRequest
		 *            the original request diameter message
		 */
		ProcessAnswerExecutor(DiameterAnswer theAnswer, DiameterRequest theRequest) {
			this.theAnswer = theAnswer;
			this.theRequest = theRequest;
		}

		/***********************************************************************
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Extract the correct mapEvent from the request
			boolean isTransactionSuccessfull = false;
			Transaction transaction;

			try {
				// Session-Id AVP
				String sessionId = theRequest.getAvp(263).getAsUTF8String();
				// Removal gives each session at most one resume, even when an answer follows its
				// timeout. The second call finds no transaction and returns below.
				transaction = myCorrelationMap.remove(sessionId);

				if (myLogger.isLoggable(Level.FINER)) {
					String resultCode = "- (time-out)";
					if (theAnswer != null) {
						// Result-Code AVP
						resultCode = (null == theAnswer.getAvp(268)) ? "-" : String.valueOf(theAnswer.getAvp(268).getAsInt());
					}
					myLogger.finer("Received a SCAPv1 ACA for " + TracingUtil.makeIdStr(theRequest, transaction)
							+ " Result-Code=" + resultCode + "]");

				}
			} catch (Exception e) {
				myLogger.log(Level.SEVERE, "Failed in finding the transaction or the Request Map Event for "
						+ "incoming processAnswer call from Stack. No further action for this Diameter Response Packet.", e);
				return;
			}

			// Nothing was removed: the session was already resumed, cleaned up, or never stored.
			if (null == transaction) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Answer to non-existing session received "
							+ TracingUtil.makeIdStr(theRequest, transaction)
							+ ". No further action for this Diameter Response Packet.");
				}
				return;
			}

			try {

				if (null == theAnswer) {
					String failureReason = "Request for " + TracingUtil.makeIdStr(theRequest, transaction)
							+ " has timed out";
					// Sets ReturnStatus to TIMEOUT. The ReturnCode is added just after.
					processFailure(transaction.getEvent(), ReturnResult.TIMEOUT, failureReason, null);
					if (transaction != null) {
						MapEvent mapEvent = transaction.getEvent();
						mapEvent.addParameter("ReturnCode", Integer.valueOf(5013));
						mapEvent.addParameter("ReturnStatus", ReturnResult.TIMEOUT);
					}
				} else {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Received Diameter Answer Structure for " + TracingUtil.makeIdStr(theRequest, transaction) + " : \n"
								+ TracingUtil.printAVPCodes(theAnswer.getDiameterMessage()));
					}

					MapEvent mapEvent = transaction.getEvent();
					SCAPAca aca = new SCAPAca(theAnswer.getDiameterMessage());
					RequestResponseHandler.acaToEvent(aca, mapEvent, myLogger);
					mapEvent.addParameter("ReturnStatus", ReturnResult.OK);
					isTransactionSuccessfull = true;
				}

			} catch (Exception e) {
				// The answer could not be parsed, the transaction is resumed as failed
				String failureCause = "Unable to create MapEvent from incoming SCAP ACA for "
						+ TracingUtil.makeIdStr(theRequest, transaction) + " Reason: " + e.getMessage();
				// The return still passes through finally, so the transaction is resumed with the
				// success flag false.
				processFailure(transaction.getEvent(), ReturnResult.INTERNAL_FAILURE, failureCause, e);
				return;
			} finally {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Resuming Transaction for " + TracingUtil.makeIdStr(theRequest, transaction) + ".");
				}
				// Runs on every path past the null check, so each correlated transaction is
				// resumed exactly once.
				resumeTransaction(transaction, isTransactionSuccessfull);
			}
		}

	}

	private void processFailure(MapEvent event, Integer code, String failureReason) {
		processFailure(event, code, failureReason, null);
	}

	private void processFailure(MapEvent event, Integer code, String failureReason, Exception e) {
		// ReturnStatus is set before logging, so the caller sees it even if logging fails. The
		// full event dump is added only at FINER.
		event.addParameter("ReturnStatus", code);
		String msg = e + ". " + failureReason + ". Hence Forwarding this Map Event with failed Result-Code. "
				+ (myLogger.isLoggable(Level.FINER) ? "MapEvent is:" + event.toString() : "");

		if (e != null) {
			myLogger.log(Level.SEVERE, msg, e);
		} else {
			myLogger.log(Level.SEVERE, msg);
		}
	}

	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	public void setSupportSystemType(SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}

}
