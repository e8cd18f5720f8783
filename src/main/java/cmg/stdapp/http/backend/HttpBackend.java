package cmg.stdapp.http.backend;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.connectionpool.PoolActivity;
import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.http.backend.connection.Callback;
import cmg.stdapp.http.backend.connection.Connection;
import cmg.stdapp.http.backend.connection.ConnectionRowException;
import cmg.stdapp.http.backend.connection.Executor;
import cmg.stdapp.http.backend.connection.HttpMasterConnectionPool;
import cmg.stdapp.http.backend.connection.Preparable;
import cmg.stdapp.http.backend.connection.Preparator;
import cmg.stdapp.http.backend.connection.http.HttpCallback;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcRequest;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcCallback;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcMethodMissmatchException;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcSpecification;
import cmg.stdapp.http.backend.connection.xmlrpc.type.ArrayParamType;
import cmg.stdapp.http.backend.connection.xmlrpc.type.ParamType;
import cmg.stdapp.http.validation.HttpXML_RPC_ProtocolDefinitionParser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpBackendEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpBackendEditorProfileRB;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpBackendProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.Header;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class represents(is) a HTTP-Backend activity
 */
public class HttpBackend extends AbstractAsynchronousActivity implements MapInput, MapOutput, Preparable, HttpCallback, XmlRpcCallback, PoolActivity {
	/**
	 * Logger for Workflow
	 */
	private Logger workflowLogger;

	/**
	 * Logger for InitializationAndCleanup
	 */
	private Logger initializationAndCleanupLogger;

	/**
	 * Logger for MessageProcessing
	 */
	private Logger messageProcessingLogger;

	/**
	 * Connection identifier used when the MapEvent does not contain one.
	 */
	private String myPreferredConnection;

	/**
	 * Contains all outstanding Transactions
	 */
	private ConcurrentHashMap<String, Transaction> myOutstandingTransactions = new ConcurrentHashMap<String, Transaction>();

	/**
	 * Pool of HTTP back-end connections.
	 */
	private HttpMasterConnectionPool myMasterPool;

	/**
	 * Prepares the executors that are run on the connection pool.
	 */
	private Preparator myPreparator;

	/**
	 * The xmlrpc specification.
	 */
	private XmlRpcSpecification xmlRpcSpecification;

	/**
	 * The protocol factory create the xml-rpc specifications. It should only be generated one time.
	 */
	private HttpXmlRpcSpecificationFactory xmlrpc_specFactory;

	/**
	 * Signature of the requests handled by this activity.
	 */
	private static final SignatureMetaData SIGNATURE = new BasicRequestSignature("HTTP Request", "HTTP B-E request.", Integer.valueOf(1), "HTTP_Request");

	/**
	 * Keeps track of the system type that is used by the HTTP backend activity. This variable is also used for license handling.
	 */
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

	/**
	 * Setup runs in a fixed order: loggers, pool, preferred connection and license, protocol
	 * definition, then the preparator and the pool subscription. The pool lookup must come before
	 * verifyPreferredConnection, which queries it. Any ActivitySetupException thrown here aborts
	 * initialization.
	 */
	@Override
	protected void localInitialize() throws ActivitySetupException {
		workflowLogger = getLogger(SubComponent.Workflow);
		initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
		messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
		if (initializationAndCleanupLogger.isLoggable(Level.FINER)){
			initializationAndCleanupLogger.finer("Initializing Http-Backend Client");
		}

		{ // Get pool reference
			// Any exception from the lookup is logged and turned into null, so the single check
			// below raises the setup failure for both a throwing and a null-returning lookup.
			try {
				// Ask the pool manager for a pool with HTTP-Backend connections.
				myMasterPool = ConnectionPoolManager.getInstance().getPool(HttpMasterConnectionPool.class);
			} catch (Exception aSetupException) {
				// If there is no pool the HttpBackend activity cannot work.
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("Fail to initialize: " + aSetupException.getMessage());
				}
				myMasterPool = null;
			}

			if (null == myMasterPool) {
				throw new ActivitySetupException("HttpBackend::localInitialize(). Problem contacting HTTP Back-End Connection Pool cause initialization failure.");
			}
		}

		{ // Get preferred connection id
			// The profile is cast without a check; a profile of another type fails here with
			// ClassCastException.
			HttpBackendProfile config = (HttpBackendProfile) getProfile();
			myPreferredConnection = config.myConnectionIdentifier.getValueAsString();
			verifyPreferredConnection();

			// Keep of track of the system type
			supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
			//Check the licence for the support system
			boolean expect_success = SupportSystemType.checkSupportSystemLicense(supportSystemType, false);

			// A missing license fails setup only when the system configuration is not protected.
			// In protected mode the activity starts without a license.
			if (!expect_success && !getSystem().getConfig().isProtected()) {
				throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
			}

			// This depends on the system type resolved above, so it must stay after that
			// assignment.
			priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");

		}

		{ // Get protocol definition.
			// Get the protocol definition xml files string from the Profile.
			HttpBackendEditorProfile editorProfile = getSystem().getProfile(HttpBackendEditorProfile.class);

			// Parse the XML doc defining the protocol.
			Document protocolDefinition = getProtocolDefinition(editorProfile.textEditorString.getValueAsString());

			// If document not null create HttpXmlRpcSpecificationFactory factory and instantiate specification.
			if (null != protocolDefinition) {
				// The factory is created once and kept across re-initializations. reset() clears
				// state left by an earlier prepare, so old definitions do not mix with the new
				// ones.
				if( xmlrpc_specFactory == null ){
					xmlrpc_specFactory = new HttpXmlRpcSpecificationFactory(initializationAndCleanupLogger);
				}
				// Ensure that no old values from previous instantiation exists in factory.
				xmlrpc_specFactory.reset();
				// The specification is assigned only when a document was parsed. Otherwise the
				// field keeps its previous value, which is null on a first initialization.
				xmlRpcSpecification = xmlrpc_specFactory.prepare(protocolDefinition);
			}else{ // If document is null log a warning
				// A missing protocol definition is not fatal. Only XML-RPC connections need the
				// specification; plain HTTP connections work without it.
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					StringBuilder message = new StringBuilder();
					message.append("Http B-E (");
					message.append(getShortName());
					message.append(") failed to initialize ");
					message.append(HttpBackendEditorProfileRB.contents[0][1]);
					message.append(". Ignore this warning if XML-RPC connections are not going to be used.");
					initializationAndCleanupLogger.warning(message.toString());
				}
			}
		}

		{ // Create the preparator and subscribe to the pool.
			// Subscribing is the last step, so the pool only sees this activity once the
			// preparator, the preferred connection and the specification are in place.
			myPreparator = new Preparator(workflowLogger);
			myMasterPool.subscribe(this);
		}

		// Log that initialization was successful.
		if (initializationAndCleanupLogger.isLoggable(Level.FINER)){
			initializationAndCleanupLogger.finer("Http B-E ("+getShortName()+") initialized.");
		}
	}

	/**
	 * Returns the parsed protocol document, or null when the content is null or any parse step
	 * fails. Every failure is logged as a warning and never rethrown, and the caller treats null
	 * as "XML-RPC not available". The text is passed to the parser as UTF-8 bytes.
	 */
	private Document getProtocolDefinition(String aFileContentString) {
		if( aFileContentString != null ){
			try {
				return HttpXML_RPC_ProtocolDefinitionParser.parseFile(aFileContentString.getBytes("UTF-8"), initializationAndCleanupLogger);
			} catch (ParserConfigurationException e) {
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("Error while parsing the " + HttpBackendEditorProfileRB.contents[0][1]);
				}
				return null;
			} catch (UnsupportedEncodingException e) {
				// This catch must stay ahead of the IOException catch, because
				// UnsupportedEncodingException is a subclass of IOException and the later catch
				// would otherwise make it unreachable.
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("The Character Encoding selected in the " + HttpBackendEditorProfileRB.contents[0][1]+" is not supported ");
				}
				return null;
			} catch (IOException e) {
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("Error reading the " + HttpBackendEditorProfileRB.contents[0][1]);
				}
				return null;
			} catch (SAXException e) {
				if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("Can not parse the xml defined in "+HttpBackendEditorProfileRB.contents[0][1]+". Ignore this warning if XML-RPC connections are not going to be used.");
				}
				return null;
			}
		}else{
			if (initializationAndCleanupLogger.isLoggable(Level.WARNING)){
				StringBuffer message = new StringBuffer();
				message.append("Content of ")
					 .append(HttpBackendEditorProfileRB.contents[0][1])
					 .append(" is empty.");
				initializationAndCleanupLogger.warning(message.toString());
			}
			return null;
		}
	}

	/**
	 * Checks that the default connection can be used, unless it is Undefined.
	 */
	private void verifyPreferredConnection() throws ActivitySetupException {
		// The comparison ignores case, so "Undefined", "undefined" and "UNDEFINED" all mean there
		// is no default and skip the pool check.
		if ( ! "Undefined".toLowerCase().equals(myPreferredConnection.toLowerCase()) ) {
			try {
				// The returned type is discarded. The call is made only so that an unusable
				// connection row throws ConnectionRowException at setup time instead of at the
				// first transaction.
				myMasterPool.getConnectionType(myPreferredConnection);
			} catch (ConnectionRowException e) {
				// Unsubscribe and remove references to allow garbage collection
				myMasterPool.unsubscribe(this);
				myMasterPool = null;

				StringBuilder builder = new StringBuilder();
				builder.append("Warning! ");
				builder.append("Activity: ").append(getName()).append('\n');
				builder.append("The connection identifier ("+myPreferredConnection+
						") set as default contains errors and can not be used. Problem description:\n");
				builder.append(e.getMessage());
				throw new ActivitySetupException(builder.toString());
			}
		}
	}

	/**
	 * Every path either hands the transaction to the pool or resumes it with false after writing
	 * failure parameters. Per-transaction problems such as an unknown connection or a failed
	 * executor preparation return SUCCESS. A missing event or a null connection type returns
	 * CRITICAL.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction aTransaction) {
		// Log workflow information
		if (workflowLogger.isLoggable(Level.WARNING)) {
			workflowLogger.finer("Inside localProcess() of HTTP BE Activity");
		}

		/* *********************************************************************
		 * The simple steps when processing a Transaction.
		 *
		 * 1. Get the map event
		 * 2. Get the ConnectionId
		 * 2a. Check if it is null of "", if so look first in the preferred connection
		 * 2b. Send back transaction if we do not find any connection
		 * 3. Get the connection type
		 * 4. Add transaction to outstanding transaction hashmap
		 * 5. Create and execute task on connection pool
		 */

		MapEvent mapEvent = aTransaction.getEvent();
		if (null != mapEvent) {
			String theConnectionIdentifier = getConnectionId(aTransaction, mapEvent);
			// isValidId has already written the failure parameters to the MapEvent before
			// returning false.
			if( !isValidId(aTransaction, theConnectionIdentifier) ){
				super.resumeTransaction(aTransaction, false);
				return ProcessingResults.SUCCESS;
			}

			if (workflowLogger.isLoggable(Level.FINE)) {
				workflowLogger.fine("Using connection " + theConnectionIdentifier + ".");
			}

			if ("" != theConnectionIdentifier) {
				String theFQId = aTransaction.getFQId();
				Connection.ConnectionEnum theConnectionType = null;
				try {
					// This throws when the pool has no usable row for the identifier.
					theConnectionType = myMasterPool.getConnectionType(theConnectionIdentifier);
				} catch (ConnectionRowException e) {
					String message = getAndLogMissingConnectionErrorString(theConnectionIdentifier, theFQId, e);
					this.setFailureParameters(aTransaction, message);

					super.resumeTransaction(aTransaction, false);
					return ProcessingResults.SUCCESS;
				}

				if (null != theConnectionType) {
					// The value is multiplied by 1000 before it reaches the executor; for example,
					// 30 becomes 30000.
					int theTimeoutTime = myMasterPool.getTimeoutTime(theConnectionIdentifier);

					// The transaction must be registered before execute(), because a callback can
					// arrive on another thread and looks it up by FQId. A second transaction with
					// the same FQId replaces the first entry.
					myOutstandingTransactions.put(theFQId, aTransaction);

					Executor theExecutor = null;
					try {
						// Prepare the executor for the connection type.
						theExecutor = myPreparator.prepareExecutor(this, theConnectionType, theFQId, theTimeoutTime * 1000);
					} catch (ActivitySetupException e) {
						// Log the error and set the failure parameters so that the error is
						// visible in the map event parameters.
						StringBuilder builder = new StringBuilder("Failed to prepare executor.");
						builder.append(e.getMessage());
						String message = builder.toString();
						logFine(message);
						myOutstandingTransactions.remove(theFQId);
						this.setFailureParameters(aTransaction, message);
						super.resumeTransaction(aTransaction, false);
						return ProcessingResults.SUCCESS;
					} catch (XmlRpcMethodMissmatchException e) { // Log and set failure
						// Log the error and set the failure parameters so that the error is
						// visible in the map event parameters.
						logFine(e.getMessage());
						myOutstandingTransactions.remove(theFQId);
						this.setFailureParameters(aTransaction, e.getMessage());
						super.resumeTransaction(aTransaction, false);
						return ProcessingResults.SUCCESS;
					}

					// From here on, the transaction is resumed only by one of the callbacks, which
					// first remove it from the outstanding map.
					myMasterPool.execute(theConnectionIdentifier, theExecutor);
					return ProcessingResults.SUCCESS;
				} else {
					String message = getAndLogMissingConnectionTypeErrorString(theConnectionIdentifier, theFQId);
					setFailureParameters(aTransaction, message);

					super.resumeTransaction(aTransaction, false);
					return ProcessingResults.CRITICAL;
				}
			}
		}

		// Reached when the transaction has no MapEvent, or when the identifier is the same object
		// as the "" literal.
		setFailureParameters(aTransaction, "Failed handle transaction.");

		// Return the transaction
		super.resumeTransaction(aTransaction, false);
		return ProcessingResults.CRITICAL;
	}

	/** Logs the message when the workflow logger level is FINE.
	 * @param aMessage data string
	 */
	private void logFine(String aMessage) {
		if (workflowLogger.isLoggable(Level.FINE)){
			workflowLogger.fine(aMessage);
		}
	}

	/** Builds and logs the message used when no ConnectionType is found in localProcess.
	 * @param aConnId Connection identifier string.
	 * @param aTransactionFQId Transaction FQID string.
	 * @return String describing the problem.
	 */
	private String getAndLogMissingConnectionTypeErrorString(String aConnId, String aTransactionFQId) {
		StringBuilder builder = new StringBuilder();
		builder.append("Internal: Failed to find connection type: ");
		builder.append("Connection id: ");
		builder.append(aConnId);
		builder.append(": FAILED ");
		builder.append("Transaction: ");
		builder.append(aTransactionFQId);
		String message = builder.toString();
		if (workflowLogger.isLoggable(Level.SEVERE)){
			workflowLogger.severe(message);
		}
		return message;
	}

	/**
	 * Log and get a reason for missing connection.
	 *
	 * @param aConnId connection identifier.
	 * @param aTransactionFQId transaction FQId.
	 * @param anE ConnectionRowException
	 * @return string with the reason of missing connection.
	 */
	private String getAndLogMissingConnectionErrorString(
			String aConnId,
			String aTransactionFQId,
			ConnectionRowException anE) {

		StringBuilder builder = new StringBuilder();

		// The connection id parameter is missing and the default connection id is Undefined.
		if( aConnId.equals("Undefined") ){
			builder.append("Parameter ");
			builder.append("HTTPBEConnectionId");
			builder.append(" was missing in MapEvent. ");
			builder.append("Transaction ");
			builder.append(aTransactionFQId);
			builder.append(" failed! The parameter must be set when default value set to ");
			builder.append("Undefined").append(".");
		}		
		else{
			builder.append(anE.getPreparedMessage());
			builder.append(" Transaction ").append(aTransactionFQId).append(" failed!");
		}

		String message = builder.toString();
		if (workflowLogger.isLoggable(Level.SEVERE)){
			workflowLogger.severe(message);
		}
		return message;
	}

	/**
	 * Gets connection id from MapEvent if present else from the default connectionId which was read from the profiles file.
	 *
	 * @param aTransaction transaction ECE transaction.
	 * @param aMapEvent mapEvent passed down from the engine.
	 * @return connection id in string.
	 */
	private String getConnectionId(Transaction aTransaction, MapEvent aMapEvent) {

		String theConnectionIdentifier = "";
		String connectionIdFromMapEvent = getConnectionIdFromMapEvent(aMapEvent);
		// A null or empty parameter falls back to the profile default, which may itself be
		// "Undefined".
		if (null != connectionIdFromMapEvent && !"".equals(connectionIdFromMapEvent)) {
			if (workflowLogger.isLoggable(Level.FINER)) {
				workflowLogger.finer("Getting connection id from MapEvent (" + connectionIdFromMapEvent + ").");
			}
			theConnectionIdentifier = connectionIdFromMapEvent;
		} else {
			if (workflowLogger.isLoggable(Level.FINER)) {
				workflowLogger.finer("Using default connection id (" + myPreferredConnection + ").");
			}
			theConnectionIdentifier = myPreferredConnection;
		}

		return theConnectionIdentifier;
	}

	/**
	 *
	 * @param transaction Transaction
	 * @param connectionId Connection Identifier
	 * @return boolean
	 */
	private boolean isValidId(Transaction transaction, String connectionId) {
		// When this returns false, the failure parameters are already set, and the caller must
		// resume the transaction itself.
		if( "Undefined".toLowerCase().equals(connectionId.toLowerCase()) ){
			StringBuilder builder = new StringBuilder();
			builder.append("Failed to get connection id from MapEvent. ");
			builder.append("You need to set connection id in the MapEvent with the parameter: ");
			builder.append("HTTPBEConnectionId");
			builder.append(": Transaction FAILED!");
			if (workflowLogger.isLoggable(Level.SEVERE)) {
				workflowLogger.severe(builder.toString());
			}
			this.setFailureParameters(transaction, builder.toString());
			return false;
		}
		return true;
	}

	/**
	 * Sets the failure result code, message and an empty response in the MapEvent.
	 *
	 * @param aTransaction the failed transaction
	 * @param aMessage description of the failure
	 */
	private void setFailureParameters(Transaction aTransaction, String aMessage) {
		MapEvent theMapEvent = aTransaction.getEvent();
		// Result code 2 is stored here as a String, while the callbacks store Integer values, so
		// readers of HttpResultCode can see either type. HttpResponse is set to empty so that the
		// key is always present after a failure.
		theMapEvent.addParameter("HttpResultCode", String.valueOf(2));
		theMapEvent.addParameter("HttpResultMessage", aMessage);
		theMapEvent.addParameter("HttpResponse", "");
	}

	/**
	 * Gets connection id from MapEvent object.
	 * @param aMapEvent with connection id as a parameter.
	 * @return connection id as a String type.
	 */
	private String getConnectionIdFromMapEvent(MapEvent aMapEvent) {
		// A parameter that is present but not a String fails here with ClassCastException.
		String connectionIdFromMapEvent = (String) aMapEvent.getParameter("HTTPBEConnectionId");
		return connectionIdFromMapEvent;
	}

	/**
	 * Unsubscribes from the connection pool.
	 */
	@Override
	protected void localCleanup() {
		// Log the cleanup.
		if (initializationAndCleanupLogger.isLoggable(Level.FINER)){
			initializationAndCleanupLogger.finer("Http B-E ("+getShortName()+") local cleanup.");
		}
		if (null != myMasterPool) {
			// Unsubscribe and destroy references to allow garbage collection.
			myMasterPool.unsubscribe(this);
			myMasterPool = null;
		}
	}

	/**
	 * Returns the MapEvent of an outstanding transaction.
	 */
	@Override
	public MapEvent getMapEvent(String aTransactionFQId) {
		// The transaction is only read here, not removed. It stays outstanding until a callback
		// claims it.
		return myOutstandingTransactions.get(aTransactionFQId).getEvent();
	}

	@Override
	public Callback getCallback() {
		return this;
	}

    @Override
    public XmlRpcSpecification getSpecification() {
        if (null == xmlRpcSpecification) {
            if (workflowLogger.isLoggable(Level.INFO)) {
                workflowLogger.info("HttpBackend::getSpecification called when protocol is null.");
            }
        }
        return xmlRpcSpecification;
    }

	/**
	 * Handle successful response data.
	 * @param anAnswer http response data.
	 * @param aTransactionFQId transaction identifier derived from FQId routing.
	 * @param httpStatusCode status code from the http response.
	 * @param responseHeaders headers of the http response.
	 */
	@Override
	public void handleHttpCallback(String anAnswer, String aTransactionFQId, int httpStatusCode, Header[] responseHeaders) {
		// Removing the transaction from the ConcurrentHashMap is the claim on it: only one
		// callback thread receives it and resumes it. A late or duplicate callback finds nothing
		// and only logs.
		if (null != aTransactionFQId
				&& null != anAnswer) {
			Transaction theTransaction = myOutstandingTransactions.remove(aTransactionFQId);
			if (null != theTransaction) { // Handle answer and return to approprate activity.
				if (messageProcessingLogger.isLoggable(Level.INFO)) {
					messageProcessingLogger.info("Response (Answer: " + anAnswer + ") was handled OK.");
				}
				if (messageProcessingLogger.isLoggable(Level.FINER)) {
					messageProcessingLogger.finer("Transaction (ID: " + aTransactionFQId + ") was handled OK.");
				}

				MapEvent theMapEvent = theTransaction.getEvent();

				theMapEvent.addParameter("HttpResultCode", Integer.valueOf(0));
				theMapEvent.addParameter("HttpResultMessage", "Call to remote server was successful.");
				theMapEvent.addParameter("HttpResponse", anAnswer);

				theMapEvent.addParameter(
						"HttpStatusCode",
						Integer.valueOf(httpStatusCode));
				
				// Headers are stored in two forms, and duplicates are kept in arrival order. For
				// example, two "Set-Cookie" headers with values a and b give ["Set-Cookie=a",
				// "Set-Cookie=b"] and {Set-Cookie=[a, b]}. When there are no headers, neither
				// parameter is added.
				if(responseHeaders != null && responseHeaders.length > 0){
					List<String> stringHeaders = new ArrayList<String>();
					Map<String,List<String>> mapHeaders = new HashMap<String, List<String>>();
					for (Header responseHeader : responseHeaders) {
						stringHeaders.add(responseHeader.getName()+"="+responseHeader.getValue());
						List<String> values = null;
						// The first occurrence of a name creates its list. The lookup below then
						// serves both new and existing names.
						if(!mapHeaders.containsKey(responseHeader.getName())){
							values = new ArrayList<String>();
							mapHeaders.put(responseHeader.getName(), values);
						}
						values = mapHeaders.get(responseHeader.getName());
						values.add(responseHeader.getValue());
						
					}
					theMapEvent.addParameter(
							"HttpBEResponseHeader", mapHeaders);
					theMapEvent.addParameter(
							"HttpBE_Headers", stringHeaders);
				}
				
				// Resuming with true marks the call as successful; every failure path resumes with
				// false.
				super.resumeTransaction(theTransaction, true);
			} else { // Drop transaction and log fact
				if (messageProcessingLogger.isLoggable(Level.WARNING)) {
					messageProcessingLogger.warning("Transaction (ID: " + aTransactionFQId + ") was handled, but was not found in outstanding transactions. Probable cause: Transaction timed out before it was returned.");
				}
			}
		} else { /* One of the objects is missing */
			if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
				StringBuilder theString = new StringBuilder("A handleHttpCallback(Http Response, Transaction ID) was recieved missing the following: ");
				if (null == anAnswer) {
					theString.append("[Http Response] ");
				}
				if (null == aTransactionFQId) {
					theString.append("[Transaction ID]");
				}
				messageProcessingLogger.severe(theString.toString());
			}
		}
	}

	/**
	 * Handle failed callback data.
	 * @param aParameterValueMap key values to add to the Map event.
	 * @param aTransactionFQId transaction identifier derived from FQId routing.
	 */
	@Override
	public void handleFailedCallback(Map<String, String> aParameterValueMap, String aTransactionFQId) {
		if (null != aParameterValueMap
				&& null != aTransactionFQId) {
			Transaction theTransaction = myOutstandingTransactions.remove(aTransactionFQId);
			if (null != theTransaction) { // Handle answer and return to approprate activity.
				if (messageProcessingLogger.isLoggable(Level.WARNING)) {
					StringBuffer theString = new StringBuffer();
					theString.append("Transaction (ID: ").append(aTransactionFQId).append(") failed. Info: ");
					for (Map.Entry<String, String> entry : aParameterValueMap.entrySet()) {
						theString.append(" The key: ").append(entry.getKey());
						theString.append(" The value: ").append(entry.getValue());
					}
					messageProcessingLogger.warning(theString.toString());
				}

				// An empty map adds no parameters, but the transaction is still resumed as failed.
				if (null != aParameterValueMap && aParameterValueMap.size() > 0) {
					MapEvent theMapEvent = theTransaction.getEvent();
					for (Map.Entry<String, String> entry : aParameterValueMap.entrySet()) {
						theMapEvent.addParameter(entry.getKey(), entry.getValue());
					}
				}
				super.resumeTransaction(theTransaction, false);
			} else { // Drop transaction and log fact
				if (messageProcessingLogger.isLoggable(Level.WARNING)) {
					messageProcessingLogger.warning("Transaction (ID: " + aTransactionFQId + ") failed but was not found in outstanding transactions. Probable cause: Timeout while being handled.");
				}
			}
		} else { /* One of the objects is missing */
			if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
				StringBuilder theString = new StringBuilder("A handleFailedCallback( Map<String, String>, String ) was recieved missing the following: ");
				if (null == aParameterValueMap) {
					theString.append("[Map<String, String>] ");
				}
				if (null == aTransactionFQId) {
					theString.append("[String]");
				}
				messageProcessingLogger.severe(theString.toString());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleError(XmlRpcRequest request, Throwable aThrowable) {
		if (messageProcessingLogger.isLoggable(Level.INFO)) {
			messageProcessingLogger.info("Got response handleError(XmlRpcRequest,Throwable)");
		}
		if (null != request && null != aThrowable) {
			// Only an HttpXmlRpcRequest carries the FQId needed to find the transaction.
			if (request instanceof HttpXmlRpcRequest) {
				HttpXmlRpcRequest httpXmlRpcRequest = (HttpXmlRpcRequest) request;
				Transaction theTransaction = myOutstandingTransactions.remove(httpXmlRpcRequest.getTransactionFQId());
				if (null == theTransaction) {
					if (messageProcessingLogger.isLoggable(Level.WARNING)) {
						messageProcessingLogger.warning("Transaction (ID: " + httpXmlRpcRequest.getTransactionFQId() + ") failed but was not found in outstanding transactions. Probable cause: Timeout while being handled.");
					}
					return;
				}
				MapEvent theMapEvent = theTransaction.getEvent();
				StringBuilder message = new StringBuilder();
				if( aThrowable instanceof XmlRpcException ){
					XmlRpcException xmlrpcException = (XmlRpcException)aThrowable;
					// A socket timeout gives result code 1. Any other XML-RPC fault gives code 2
					// with a message such as "faultCode : 4 , faultString : <text>".
					if( xmlrpcException.linkedException instanceof SocketTimeoutException ){
						theMapEvent.addParameter("HttpResultCode", Integer.valueOf(1));
						message.append("Request failed: ").append(xmlrpcException.linkedException.getMessage());
					}else{
						theMapEvent.addParameter("HttpResultCode", Integer.valueOf(2));
						message.append("faultCode").append(" : ").append(xmlrpcException.code).append(" , ");
						message.append("faultString").append(" : ").append(aThrowable.getMessage());
					}
				}else{
					theMapEvent.addParameter("HttpResultCode", Integer.valueOf(2));
					message.append(aThrowable.getMessage());
				}
				theMapEvent.addParameter("HttpResultMessage", message.toString());
				if (messageProcessingLogger.isLoggable(Level.WARNING)) {
					messageProcessingLogger.warning(aThrowable.getMessage());
				}
				super.resumeTransaction(theTransaction, false);
			} else { /* The request is not an HttpXmlRpcRequest */
				if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
					messageProcessingLogger.severe("Request object in handleError(XmlRpcRequest,Throwable) is not instance of " + HttpXmlRpcRequest.class.getName());
				}
			}
		} else { /* One of the objects is missing */
			if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
				StringBuilder theString = new StringBuilder("A handleHttpCallback(XmlRpcRequest, Throwable) was recieved missing the following: ");
				if (null == request) {
					theString.append("[XmlRpcRequest] ");
				}
				if (null == aThrowable) {
					theString.append("[Throwable]");
				}
				messageProcessingLogger.severe(theString.toString());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleResult(XmlRpcRequest request, Object response) {
		if (messageProcessingLogger.isLoggable(Level.INFO)) {
			messageProcessingLogger.info("Got response handleResult(XmlRpcRequest,Object)");
		}
		if (null != request && null != response) {
            if (request instanceof HttpXmlRpcRequest) {
            	HttpXmlRpcRequest myRequest = (HttpXmlRpcRequest)request;
                Transaction theTransaction = myOutstandingTransactions.remove(myRequest.getTransactionFQId());
                if (null != theTransaction) {
                	XmlRpcSpecification aSpecification = getSpecification();
                	// The expected response type is looked up by method name. This needs a
                	// non-null specification that defines the method.
                	ParamType aParam = aSpecification.getMethodStruct(myRequest.getMethodName()).getResponse();

                	MapEvent theMapEvent = theTransaction.getEvent();
                	theMapEvent.addParameter("HttpResultCode", Integer.valueOf(0));
        			theMapEvent.addParameter("HttpResultMessage", "Call to remote server was successful.");
        			// HttpResponse is left empty on this path, because the XML-RPC result is
        			// spread over separate parameters by addReturnParameter.
        			theMapEvent.addParameter("HttpResponse", "");
                	addReturnParameter(response, aParam, theMapEvent);

                	super.resumeTransaction(theTransaction, true);
                } else {
                	if (messageProcessingLogger.isLoggable(Level.WARNING)) {
                        messageProcessingLogger.warning("Transaction (ID: " + myRequest.getTransactionFQId() + ") was handled, but was not found in outstanding transactions. Probable cause: Transaction timed out before it was returned.");
                    }
                }
            } else {
                if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
                    messageProcessingLogger.severe("Got response that does not contain a HttpXmlRpcRequest. Can not get the transaction ID and are not able to resume transaction. Bailing out...");
                }
            }
        } else { /* One of the objects is missing */
            if (messageProcessingLogger.isLoggable(Level.SEVERE)) {
                StringBuilder theString = new StringBuilder("A handleResult( XmlRpcRequest, Object ) was recieved missing the following: ");
                if (null == request) {
                    theString.append("[XmlRpcRequest] ");
                }
                if (null == response) {
                    theString.append("[Object]");
                }
                messageProcessingLogger.severe(theString.toString());
            }
        }
	}

	/**
	 * Adds the XML-RPC response to the MapEvent, recursing into arrays and structs.
	 *
	 * @param aResponse the response value
	 * @param aParam the type specification of the response value
	 * @param aMapEvent the MapEvent to add parameters to
	 */
	@SuppressWarnings("unchecked")
	private void addReturnParameter(Object aResponse, ParamType aParam,
			MapEvent aMapEvent) {
		// initialize returns a list of element types for an array, a map of member types for a
		// struct, or the plain value otherwise. The method recurses until only plain values
		// remain, and adds one MapEvent parameter per plain value.
		Object initializedParameter = aParam.initialize(aResponse);

		if( initializedParameter instanceof ArrayList ) 		{
			ArrayList<ParamType> listOfPt = (ArrayList<ParamType>)initializedParameter;
			// For an array, the response must be an Object[] with at least as many entries as the
			// list of element types. Element i is named through getElementAndIndex(i).
			Object[] listOfResponses = (Object[])aResponse;
			int nbrInList = 0;
			for(ParamType pt : listOfPt)			{
				pt.setMapEventParameterName(((ArrayParamType)aParam).getElementAndIndex(nbrInList));
				addReturnParameter(listOfResponses[nbrInList],pt, aMapEvent);
				nbrInList++;
			}
		}else if( initializedParameter instanceof Map ){
			Map<String,Object> mapOfResponses = (Map<String,Object>)aResponse;
			Map<String, ParamType> mapOfPatamTypes = (Map<String, ParamType>) initializedParameter;
			Set<String> keySet = mapOfPatamTypes.keySet();
			// Struct members are named parent + "_" + member. For example, parent "Resp" with
			// member "id" gives "Resp_id", and a nested member gives "Resp_user_name". A key
			// absent from the response passes null down to the recursion.
			StringBuilder paramNameBuilder = new StringBuilder(aParam.getMapEventParamName());
			paramNameBuilder.append("_");
			String prefixParamName = paramNameBuilder.toString();
			
			for(String key : keySet)	{
				ParamType paramType = mapOfPatamTypes.get(key);
				String paramTypeName = paramType.getParamName();
				paramType.setMapEventParameterName(prefixParamName+paramTypeName);
				addReturnParameter(
						mapOfResponses.get(key),
						paramType,
						aMapEvent);
			}
		}else{
			aMapEvent.addParameter(aParam.getMapEventParamName(), initializedParameter);
		}
	}

	/**
	 * This always returns false, whatever the request.
	 */
	@Override
	public boolean isInterested(String aRequest) {
		return false;
	}

	@Override
	public SignatureMetaData getSignature(Transaction aRequest) {
    	return SIGNATURE;
	}

	@Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList(SIGNATURE);
	}

	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	public void setSupportSystemType(SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}
}
