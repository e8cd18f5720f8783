package cmg.stdapp.abm;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.protocols.abm.messages.AbmMessageFactory;
import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.abm.debug.AbstractDebug;
import cmg.stdapp.abm.debug.DebugDummy;
import cmg.stdapp.abm.debug.DebugTask;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExpiryWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.profiles.AbmProfile;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the configuration and message facility class for ABM. The main
 * functionality is a callback (@see processMessage), that is called when a
 * response from the ABM is received. The XML message part is a
 * <TID></TID> and this id is used to correlate request and response. When a
 * response is correlated, the XML will be put in the MapEvent of the
 * originating transaction and the transaction is resumed.
 * <p>
 * The class responsible for generating the ABM events from OL events is
 * AbmMessageFactory. This is just the piping in the ABM_XML message with tags
 * and filles in the EP and adds an ABM tid to the transaction.
 * </p>
 */

public class Abm extends AbstractAsynchronousActivity implements
		MessageProcessor, MapInput, MapOutput, ExpiryListener {

	private static AtomicLong mapEventCounter = new AtomicLong(0);
	private AbstractConnectionManager connectionManager = null;
	private Logger myLogger;

	/**
	 * The customer parameters. These will always be copied, unchanged, from the
	 * MapEvent to the ABM request.
	 */
	private List<String> myCustomParameters;

	public static final String READING_ERROR_RESPONSE = "ReadingError";
	public static final String WRITING_ERROR_RESPONSE = "WritingError";
	public static final String TIMEOUT_RESPONSE = "Timeout";
	private static final String CODE_OK = "0";
	private static final String CODE_CONNECTION_LOST = "800";
	private static final String CODE_SENDING_FAILED = "810";
	private static final String CODE_TIMEOUT = "900";

	public static final String ABM_START_TAG = "<ABM>";
	public static final String ABM_END_TAG = "</ABM>";

	/*
	 * TID start and end tags (taking start tag length here to save some CPU
	 * ticks)
	 */
	private static final String TID_EVENT_KEY = "ABM_TID";
	private static final String TID_START_TAG = "<TID>";
	private static final int TID_START_TAG_LENGTH = TID_START_TAG.length();
	private static final String TID_END_TAG = "</TID>";

	/* message type start and end tags */
	private static final String MSG_TYPE_START_TAG = "<MSG_TYPE>";
	private static final String MSG_TYPE_END_TAG = "</MSG_TYPE>";

	public static final String[] MESSAGE_TAGS = { "MSG_TYPE", "TID", "AMOUNT",
			"APPL_DISC", "DISC_DESC", "PM", "PID", "EP", "ERROR_MSG",
			"OUT_PARAMS", "ERROR_TYPE", "DOUBLE_BOOKED" };
	private final AbmXmlParser xmlParser = new AbmXmlParser(MESSAGE_TAGS);

	/**
	 * This data structure is to be used in a thread safe manner, external
	 * synchronization is used on the objects being handled.
	 */
	private final Map<String, OutstandingAbmRequestInfo> myCorrelationMap = new ConcurrentHashMap<>();

	/**
	 * Used to be able to handle timeouts on the responses.
	 */
	private ExpiryWatcher<OutstandingAbmRequestInfo> myWatcher;

	private long transactionTimeout = 0;
	private long myReconnectTimer = 0;
	private AbstractDebug debugTask;
	private Timer debugTimer = new Timer();
	private int allowedRetries = 0;
	private long waitBetweenRetries = 0;
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS; // that's the default

	@Override
	protected void localInitialize() throws ActivitySetupException {

		myLogger = getLogger();
		myWatcher = new ExpiryWatcher<>();
		AbmProfile config = (AbmProfile) getProfile();
		transactionTimeout = config.timeout.getIntValue() * 1000;
		myReconnectTimer = config.reconnectTextBox.getIntValue() * 1000;
		allowedRetries = config.retryLimit.getIntValue();
		// The bound is 1000L so the product is computed as a long; the other timers are whole
		// seconds scaled to milliseconds.
		waitBetweenRetries = config.retryAttemptInterval.getIntValue() * 1000L;

		// Check the supportsystem type parameter
		supportSystemType = SupportSystemType
				.checkSupportSystemType(config.supportSystem
						.getValueAsString());

		// Check for License
		if (!SupportSystemType.checkSupportSystemLicense(supportSystemType,
                false)
				&& (!getSystem().getConfig().isProtected())) {
			throw new ActivitySetupException("Failed to get License for "
					+ this.supportSystemType + "in Activity "+getName());
		}

		// Determine priceparameter Type
		priceParameterCounterType = PricingParameterHelper
				.getPricePrameterCounterType(supportSystemType, "tps");
				
		myCustomParameters = new ArrayList<>();
		// Iterate over the content of the Table
		for (int i = 0; i < config.customParameters.getMatrixValue().length; i++) {
			try {
				String theObject = (String) config.customParameters
						.getMatrixValue()[i][0];
				if ((null != theObject) && !theObject.isEmpty()) {
					myCustomParameters.add(theObject);
				}
			} catch (ClassCastException theException) {
			}
		}
		boolean runInLoadBalance = config.loadBalancing.getBooleanValue();
		// Both managers get the same server table and the timeouts in milliseconds.
		if (runInLoadBalance) {
			connectionManager = new LoadBalancingConnectionManager(this,
					config.serverTable.getMatrixValue(), transactionTimeout,
					myReconnectTimer, myLogger, this.getName());
		} else {
			connectionManager = new FailOverConnectionManager(this,
					config.serverTable.getMatrixValue(), transactionTimeout,
					myReconnectTimer, myLogger, this.getName());
		}
		connectionManager.setTriggerIdentifier(getTriggerIdentifer());
		connectionManager.start(this.getAlarmSourceName());
		myWatcher.addListener(this);
		myWatcher.start();
		// Setting the system property enables a DebugTask that runs every 10 seconds after a
		// 10-second delay. Otherwise the dummy is used, so call sites never need a null check.
		if (System.getProperty("cmg.abm.debug") != null) {
			debugTask = new DebugTask(transactionTimeout * 2);
			debugTimer.schedule(debugTask, 10000, 10000);
		} else {
			debugTask = new DebugDummy();
		}
	}

	/**
	 * This will be called by the StandardApp interface .
	 *
	 * The MapEvent data will be used to create the ABM XML string. This message
	 * will be passed to the ABM tool over socket.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		MapEvent event = transaction.getEvent();

		// This unsynchronized check is only a fast path. resetEventCounter repeats the check under
		// a class lock.
		if (mapEventCounter.get() == 0) {
			resetEventCounter();
		}
		long id = mapEventCounter.incrementAndGet();
		AbmMessage abmMessage = AbmMessageFactory.getMessage(event, id,
				myCustomParameters);
		if (abmMessage == null) {// Check if message is supported
			myLogger.warning("Could not create message. Parameter ABM_TT has incorrect value or missing. ABM_TT="
					+ event.getParameter("ABM_TT"));
			// Log critical
			return ProcessingResults.CRITICAL;
		}
		// get connection
		AbmConnection connection = connectionManager.getConnection();

		/*
		 * handle the case where there is no connection towards ABM Response
		 * according error code.
		 */
		if (connection == null) {
			myLogger.severe("There is no connection towards the ABM available.");
			createResponse(WRITING_ERROR_RESPONSE, event);
			return ProcessingResults.DISCARD;
		}
		String tid = (String) event.getParameter(TID_EVENT_KEY); // Was set by
		// the message
		// factory
		final OutstandingAbmRequestInfo abmRequest = new OutstandingAbmRequestInfo(
				tid, (System.currentTimeMillis() + transactionTimeout),
				abmMessage, transaction.getFQId());
		// The entry goes into the map before sending, so a response that arrives during send can
		// already be correlated.
		myCorrelationMap.put(tid, abmRequest);

		/*
		 * We lock here to avoid that we handle a response from ABM before we
		 * have added it to myWatcher
		 */
		synchronized (abmRequest) {
			boolean result = send(connection, abmMessage);
			if (!result) {
				myLogger.severe("Failed to send the ABM message. [Id: "
						+ abmMessage.getId()
						+ "], [Type: "
						+ abmMessage.getType()
						+ "]. Will reconnect with the ABM server.");
				connection.reconnect();
			}
			// The connection is handed back on both paths, after any reconnect attempt.
			connectionManager.returnConnection(connection);
			if (!result) {
				// The entry is dropped so that a late response or the watcher cannot resume a
				// transaction that already failed.
				myCorrelationMap.remove(tid);
				createResponse(WRITING_ERROR_RESPONSE, event);
				return ProcessingResults.FAIL;
			}
			// We add the transaction the our debug task to examine
			debugTask.addMessage(abmMessage);
			// Add the abmTransaction to the watcher
			myWatcher.add(abmRequest);
			return ProcessingResults.SUCCESS;
		}
	}

	/**
	 * Puts the current epoch seconds in the upper 32 bits and leaves the lower 32 bits as a
	 * counter. For example, 5 seconds gives 5 << 32 = 21474836480, so the first id is 21474836481.
	 * The check-then-lock-then-recheck lets only one thread seed the value.
	 */
	private static synchronized void resetEventCounter() {
		// Recheck to make sure only the first thread sets the value.
		if (mapEventCounter.get() == 0) {
			long time = System.currentTimeMillis() / 1000;
			mapEventCounter.set(time << 32);
		}
	}

	private void createResponse(String response, MapEvent event) {
		// A response that does not start with '<' is one of the internal markers and maps to codes
		// 800, 810 or 900. Any other such string adds no parameters.
		if (response.charAt(0) != '<') {
			if (response.equals(READING_ERROR_RESPONSE)) {
				event.addParameter("ErrorCode", CODE_CONNECTION_LOST);
				event.addParameter("ErrorText", "Connection lost.");
			} else if (response.equals(WRITING_ERROR_RESPONSE)) {
				event.addParameter("ErrorCode", CODE_SENDING_FAILED);
				event.addParameter("ErrorText", "Failed to send message.");
			} else if (response.equals(TIMEOUT_RESPONSE)) {
				event.addParameter("ErrorCode", CODE_TIMEOUT);
				event.addParameter("ErrorText", "Timeout.");
			}
		} else {
			// A response with no closing ABM tag is reported as a lost connection, with code 800,
			// and is not parsed.
			if (response.indexOf(ABM_END_TAG) < 0) {
				myLogger.warning("No endtag found, unable to read the complete message, "
						+ response);
				event.addParameter("ErrorCode", CODE_CONNECTION_LOST);
				event.addParameter("ErrorText", "Connection lost.");
				return;
			} else {
				// Response get put by xml parser, needs to be done because
				// of mapping of nodes to be dynamic.
				event.addParameter("ErrorCode", CODE_OK);
				xmlParser.xmlToMapEvent(response, event);
				if ("ERRORMSG".equals(getMessageType(response))) {
					myLogger.warning("ABM responded with an ERRORMSG "
							+ response);
				}
			}
		}
	}

	/**
	 * Takes the text between the first MSG_TYPE start tag and the first end tag.
	 */
	private static String getMessageType(String xml) {
		int startIndex = xml.indexOf(MSG_TYPE_START_TAG);
		int endIndex = xml.indexOf(MSG_TYPE_END_TAG);
		return xml.substring(startIndex + MSG_TYPE_START_TAG.length(), endIndex);
	}

	@Override
	protected void localCleanup() {
		debugTimer.cancel();
		debugTask.cleanup();
		debugTask = new DebugDummy();
		connectionManager.stop();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(getName() + " is stopped.");
		}
		myWatcher.terminate();
	}

	/**
	 * This is the call back method for responses from the ABM. The response
	 * is formated in a XML style the same as the request. The XML will be
	 * parsed an correlated with outstanding transactions. When the result has
	 * been set the transaction will be removed and the response will be
	 * gathered as a map.
	 */
	@Override
	public void processMessage(String str) {
		Transaction transaction = null;
		if (str == null) {
			myLogger.severe("Callback for ABM responses was called with null");
			return;
		}

		int tidStart = str.indexOf(TID_START_TAG);
		int tidEnd = str.indexOf(TID_END_TAG, tidStart + TID_START_TAG_LENGTH);
		if (tidStart > -1 && tidEnd > -1) {
			String abmTID = str.substring(tidStart + TID_START_TAG_LENGTH,
					tidEnd);
			// Remove the abmTransaction from the correlation map
			OutstandingAbmRequestInfo abmTransaction = myCorrelationMap
					.remove(abmTID);

			if (abmTransaction == null) {
				myLogger.warning("Received response from ABM with no matching outstanding transaction, probably removed due to time out. Response was "
						+ str);
				return;
			}

			synchronized (abmTransaction) {
				debugTask.removeMessage(abmTID);
				if (!myWatcher.remove(abmTransaction)) {
					myLogger.warning(String
							.format("Failed to remove watcher for ABM transaction with id='%s'",
									abmTID));
				}
				if ((abmTransaction.getTransactionFQId() == null)
						|| (abmTransaction.getTransactionFQId().length() <= 0)) {
					myLogger.warning("Answer to nonexisting abm request recieved, probable cause would be timeout. ABM transaction id in request is: "
							+ abmTID);
					return;
				}
				// get the original transaction
				transaction = super.getTransaction(abmTransaction
						.getTransactionFQId());
				MapEvent event = transaction.getEvent();
				createResponse(str, event);
			}
			// resume trx with map response
			super.resumeTransaction(transaction, true);
			return;
		}

		if (str.equals(READING_ERROR_RESPONSE)) {
			myLogger.warning("Reading error on the connection towards ABM, unable to identify originating request.");
			return;
		}
		myLogger.warning("Unable to parse transaction id from ABM respose, received response: "
				+ str);
	}

	/**
	 * Is called by the ExpiryWatcher. This method will be called as soon as the
	 * time set for the transaction have expired.
	 */
	@Override
	public void expires(Expirable e) {
		OutstandingAbmRequestInfo abmTransaction = (OutstandingAbmRequestInfo) e;
		synchronized (abmTransaction) {
			// Remove the abmRequest from the correlation map

			// If remove returns null, the response has arrived before the timer
			// expired and this is just the watcher not catching up
			if (null == myCorrelationMap
					.remove(abmTransaction.getAbmTransactionId())) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(String
							.format("Expired request with id %s already removed, probably got the response at the same time as the expiry",
									abmTransaction.getAbmTransactionId()));
				}
				return;
			} else { // OK, we removed it
						// Get the original fully qualified transaction id
				String transactionFQId = abmTransaction.getTransactionFQId();
				debugTask.expireMessage(abmTransaction.getAbmTransactionId());

				if (transactionFQId != null) {
					// get the original transaction
					Transaction theTransaction = super
							.getTransaction(transactionFQId);
					if (theTransaction != null) {
						createResponse(TIMEOUT_RESPONSE,
								theTransaction.getEvent());

						/*
						 * And now resume the transaction, not in the second
						 * phase.
						 */
						super.resumeTransaction(theTransaction, false);

					} else {
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("No master transaction for expired ABM transaction. Transaction FQId: "
									+ transactionFQId);
						}
					}
				}
			}
		}

		// This is reached only when this method removed the entry, including when there was no
		// original transaction to resume.
		myLogger.severe("Message to ABM with ABM_TID "
				+ abmTransaction.getAbmTransactionId()
				+ " timed out. Sent message "
				+ abmTransaction.getAbmMessage().getMessage());
	}

	/**
	 * Tries to send a message to the ABM tool. In case of error, in may try
	 * several times as configured.
	 *
	 * @param connection
	 *            the {@link AbmConnection} to send on
	 * @param abmMessage
	 *            the {@link AbmMessage} to be sent
	 * @return true if succeeded, otherwise false
	 */
	private boolean send(AbmConnection connection, AbmMessage abmMessage) {
		boolean result = false;
		// Starting at -1 makes allowedRetries count extra attempts. With 2, the message is
		// delivered up to three times with two waits, and there is no wait after the last failure.
		// A negative limit makes no attempt and returns false.
		int currentRetryAttempt = -1;
		while (result != true && currentRetryAttempt < allowedRetries) {
			result = connection.deliverMessage(abmMessage);
			currentRetryAttempt += 1;
			if (result != true && currentRetryAttempt < allowedRetries) {
				try {
					myLogger.severe("Failed to send the message [Id: "
							+ abmMessage.getId() + "], [Type: "
							+ abmMessage.getType()
							+ "]. Will attempt resending after "
							+ waitBetweenRetries / 1000 + " seconds.");
					Thread.sleep(waitBetweenRetries);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @return All Supported {@link SignatureMetaData}s
	 */

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return AbmMessageFactory.listSupportedSignatures();
	}

	/**
	 * Return the signature for the given request message
	 *
	 * @param transaction
	 *            the {@link Transaction} holding the request
	 */
	@Override
	public SignatureMetaData getSignature(Transaction transaction) {
		// A missing or non-numeric ABM_TT yields null, meaning the signature is not supported.
		if (!transaction.getEvent().containsKey("ABM_TT")) {
			return null;
		}
		try {
			return AbmMessageFactory
					.getSignature(Integer.parseInt(String
							.valueOf(transaction.getEvent().getParameter(
									"ABM_TT"))));
		} catch (NumberFormatException e) {
			// If we don't find that ABM_TT we can't handle the input either
			return null;
		}
	}

	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	public void setSupportSystemType(
			SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}
}
