/*
 * Runs the SPBP front end inside the runtime engine. At initialization it loads the ASN.1
 * definitions, starts a time watcher and a timestamp factory, and starts one connection manager
 * for each configured SMSC address and port; all managers share one RequestHandlerImpl. Responses
 * from the engine arrive in localProcess, which maps the transaction id back to a session id and
 * passes the event to that session's request receiver. When a transaction finishes, times out or
 * fails, the mapping is removed and the receiver's counter is decremented. localCleanup tears this
 * down in order: sessions first, then connection managers once their connections close, then the
 * two timer threads, and finally all references are dropped.
 */
package cmg.stdapp.spbp;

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
import cmg.stdapp.spbp.frontend.transport.SpbpConnectionManager;
import cmg.stdapp.spbp.frontend.transport.SpbpSocketPoolObjFactory;
import cmg.util.spbp.timeouthandler.SpbpTimeWatcher;
import cmg.util.timeouthandler.TimeStampFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpConnectionDetails;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpProfile;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

public class SpbpActivity extends AbstractInitialActivity implements
		MapInput, MapOutput,ServiceInitiator {
	
	private ASN1Profile asn1ProfileConfig;
	private SpbpProfile profile;
	/**
	 * These two fields hold only the instances built for the last connection entry in
	 * localInitialize; every manager is reached through commManagers.
	 */
	private SpbpConnectionManager connManager;
	private PoolableObjectFactory objectFactory;
	private Logger commLogger;
	private Logger initLogger;

	/** Map of all connection managers */
	private Map<String, SpbpConnectionManager> commManagers;
	private SpbpTimeWatcher timeWatcher;
	private TimeStampFactory timeStampFactory;
	
	/**
	 * The time interval between successive busy wait operation for connection
	 * closure
	 */
	private long connectionCleanUpWaitInterval = 100;

	/**
	 * Created in localInitialize and handed to every connection manager, so all connections share
	 * one transaction-to-session map; it is null after localCleanup.
	 */
	private RequestHandlerImpl requestHandler;

	/**
	 * Both limits are read from the profile in localInitialize and stay 0 until then; they are
	 * exposed only through the getters at the end of the class.
	 */
	private int maxUnprocessedRequests = 0;

	private int minUnprocessedRequests = 0;

	/**
	 * Passed to the TimeStampFactory constructor when localInitialize creates it.
	 */
	private int timeStampfactoryUpdateInterval = 5;

	/**
	 * All three transaction-ending callbacks do the same release. Removing the transaction id
	 * yields its session id, and if a receiver still exists for that session, its counter drops by
	 * one for the ended transaction.
	 */
	public void transactionFinished(Transaction transaction) {
		info(transaction, "Transaction finished , removing transaction id :"
				+ transaction.getId() + "from Transaction Map");
		Long sessionId = requestHandler.removeTransactionIdFromMap(transaction
				.getId());
		SpbpRequestReceiver receiver = requestHandler.getReceiver(sessionId);
		if (receiver != null) {
			receiver.decrementCounter();
		}
	}

	/**
	 * Same release as transactionFinished, but logged as a warning.
	 */
	public void transactionTimeout(Transaction transaction) {
		warning(transaction,
				"Transaction timed out , removing transaction id :"
						+ transaction.getId() + " from Transaction Map");
		Long sessionId = requestHandler.removeTransactionIdFromMap(transaction
				.getId());
		SpbpRequestReceiver receiver = requestHandler.getReceiver(sessionId);
		if (receiver != null) {
			receiver.decrementCounter();
		}
	}

	public void transactionFailed(Transaction transaction) {
		warning(transaction,
				"Transaction Failed , removing transaction id :"
						+ transaction.getId() + "from Transaction Map");
		Long sessionId = requestHandler.removeTransactionIdFromMap(transaction
				.getId());
		SpbpRequestReceiver receiver = requestHandler.getReceiver(sessionId);
		if (receiver != null) {
			receiver.decrementCounter();
		}
	}

	public void activate() throws ActivitySetupException {
	}

	public void deactivate() {
	}

	@Override
	protected void localInitialize() throws ActivitySetupException {

		// A concurrent map lets localCleanup remove entries while it iterates the key set.
		commManagers = new ConcurrentHashMap<String, SpbpConnectionManager>();
		timeWatcher = new SpbpTimeWatcher(getLogger());
		timeStampFactory = new TimeStampFactory(timeStampfactoryUpdateInterval);
		// Both timer threads are started before any connection manager, so they are already
		// running when connections begin.
		timeWatcher.start();
		timeStampFactory.start();
		commLogger = getLogger(SubComponent.Communication);
		initLogger = getLogger(SubComponent.InitializationAndCleanup);
		asn1ProfileConfig = getSystem().getProfile(
				ASN1Profile.class);
		// The ASN.1 modules must be loaded here, before any use of SpbpDataDecoder, because that
		// class copies them into static fields when it is first loaded.
		SpbpFrontEndDUPoulator.getInstance(asn1ProfileConfig).loadAsnParser();
		profile = getSystem().getProfile(SpbpProfile.class);
		// Built before the loop because every connection manager receives it.
		requestHandler = new RequestHandlerImpl(this);
		maxUnprocessedRequests = profile.getMaxUnprocessedRequestLimit();
		minUnprocessedRequests = profile.getMinUnprocessedRequestLimit();
		Iterator<SpbpConnectionDetails> it = profile.getSPBPConnectionList()
				.iterator();
		while (it.hasNext()) {
			SpbpConnectionDetails connDetail = it.next();
			// Entries without an address or port are skipped without a log. A non-numeric port
			// makes Integer.parseInt throw NumberFormatException, which ends initialization.
			if (connDetail.getSmscIpAddress() != null
					&& connDetail.getSmscPort() != null) {
				objectFactory = new SpbpSocketPoolObjFactory(connDetail
						.getSmscIpAddress(), Integer.parseInt(connDetail
						.getSmscPort()), commLogger, this);
				// Each manager gets the entry's connection count, the profile-wide retry interval
				// and attempt count, and a fresh socket pool factory for the same address and
				// port.
				connManager = new SpbpConnectionManager(connDetail
						.getSmscIpAddress(), Integer.parseInt(connDetail
						.getSmscPort()), commLogger, connDetail
						.getSmscNumOfConnections(), profile
						.getConnectionInitializationRetryInterval(),
						profile.getConnectionInitializationAttempt(),
						objectFactory, requestHandler);
				// Keyed by address and port, so entries that share an address keep their own
				// managers and cleanup stops each one.
				commManagers.put(connDetail.getSmscIpAddress() + ":"
						+ connManager.getPort(), connManager);
				// The thread is started only after the manager is registered, so localCleanup can
				// find it.
				connManager.start();
			} 
		}
	}

	/**
	 * Delegates transaction creation to the base activity
	 * 
	 * @param request
	 * @return transaction
	 */
	@Override
	protected MasterTransaction createTransaction(Request request)
			throws CongestionException {
			return super.createTransaction(request);		

	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// The transaction map entry is only read here; the finished, timeout or failed callback
		// removes it later.
		Long sessionId = requestHandler
				.getSessionIdFromTransactionMap(transaction.getId());
		info(transaction, "Received response for Session Id " + sessionId);
		SpbpRequestReceiver requestReceiver = requestHandler
				.getReceiver(sessionId);
		if (requestReceiver != null) {
			// The engine's event is wrapped as an SPBPData message with source OL_SERVER, the
			// opposite direction to the SMSC messages built by SpbpDataDecoder.
			SpbpMessageWrapper msg = new SpbpMessageWrapper(sessionId,
					transaction.getEvent(), SpbpConstant.msgType.SPBPData,
					   SpbpConstant.MsgSource.OL_SERVER);
			requestReceiver.processMessage(msg);
			return ProcessingResults.SUCCESS;
		}
		// With no receiver registered for the session id, the response is not delivered and FAIL
		// is returned.
		severe(transaction, "Request Receiver not found for session ID"
				+ sessionId);
		return ProcessingResults.FAIL;

	}/*End of localProcess(..) */

	public Collection<SignatureMetaData> listSupportedSignatures() {
		// Returns a fixed-size list holding the one signature.
		return Arrays.asList(SpbpRequest.SPBP_SIGNATURE_REQUEST_STATE);
	}
	
	@Override
	protected void localCleanup() {
		initLogger.log(Level.INFO, "Local cleanup invoked");
		try {
			initLogger.log(Level.INFO,
					"Sending request to terminate all sessions");
			// Sessions are asked to end first, so their connections can close before the managers
			// are stopped below.
			requestHandler.terminateAllSessions();
			initLogger.log(Level.INFO,
					"Request sent to terminate all sessions");
		} catch (Exception e) {
			initLogger.log(Level.SEVERE,
					"Termination of all sessions interrupted", e);
		}
		try {
			initLogger.log(Level.INFO,
					"Closing all connection managers:- "
							+ commManagers.keySet());
			// Removing entries from a ConcurrentHashMap while iterating its key set throws no
			// ConcurrentModificationException. Each manager has its own try block, so a failure on
			// one does not stop cleanup of the others.
			for (String smscIpAddress : commManagers.keySet()) {
				try {
				initLogger
						.log(
								Level.INFO,
								"Checking connections for SMSC with IP Address = "
										+ smscIpAddress);
				SpbpConnectionManager connectionManager = commManagers
						.get(smscIpAddress);
				// Polls every connectionCleanUpWaitInterval milliseconds until the manager reports
				// no alive connections. It keeps waiting for as long as any connection remains
				// alive.
				while (connectionManager.getAliveConnections() > 0) {
					Thread.sleep(connectionCleanUpWaitInterval);
				}
				initLogger
						.log(
								Level.INFO,
								"Going to close connection manager for SMSC with IP Address = "
										+ smscIpAddress);
				initLogger
						.log(
								Level.INFO,
								"Connection manager closed for SMSC with IP Address = "
										+ smscIpAddress);
				// The manager thread is told to stop and then joined, so it has ended before
				// closeConnection runs.
				if (connectionManager.isAlive()) {
					connectionManager.setRunning(false);
					try {
						connectionManager.join();
					} catch (InterruptedException e) {
						initLogger
								.log(
										Level.SEVERE,
										"Interrupted while stopping connection manager for SMSC with IP Address = "
												+ connectionManager
														.getNodeAddress()
												+ " and port = "
												+ connectionManager.getPort(),
										e);
					}
				}
				commManagers.remove(smscIpAddress);
				connectionManager.closeConnection();
				} catch (Exception e) {
					initLogger.log(Level.SEVERE,
							"Cleanup failed for SMSC with IP Address = "
									+ smscIpAddress, e);
				}
			}
		} catch (Exception e) {
			initLogger.log(Level.SEVERE, "connections cleanup interrupted", e);
		}
		try {
			initLogger.log(Level.INFO, "Interrupting timestamp factory");
			// Each timer thread has its running flag cleared, is interrupted to wake it from any
			// sleep or wait, and is then joined, so cleanup continues only after the thread has
			// ended.
			timeStampFactory.stopRunning();
			timeStampFactory.interrupt();
			timeStampFactory.join();
			initLogger.log(Level.INFO, "Timestamp factory stopped");
		} catch (Exception e) {
			initLogger.log(Level.SEVERE,
					"Interrupted while stopping timestamp factory");
		}
		try {
			initLogger.log(Level.INFO, "Interrupting timewatcher");
			timeWatcher.stopRunning();
			timeWatcher.interrupt();
			timeWatcher.join();
			initLogger.log(Level.INFO, "Timewatcher stopped");
		} catch (Exception e) {
			initLogger.log(Level.SEVERE,
					"Interrupted while stopping Time Watcher");
		}
		// References are dropped, so the getters return null after cleanup; a later
		// localInitialize creates fresh instances.
		requestHandler = null;
		timeStampFactory = null;
		timeWatcher = null;
		if (commManagers != null)
			commManagers.clear();
		commManagers = null;
		asn1ProfileConfig = null;

		profile = null;
		connManager = null;
		objectFactory = null;
		initLogger.log(Level.FINE, "Local cleanup complete");
	}/* End of localCleanup(..) */

	/**
	 * Builds the same address:port key format used in localInitialize; for example, address smsc1
	 * and port 7000 give smsc1:7000. Returns null for an unknown pair, and throws
	 * NullPointerException after localCleanup because commManagers is then null.
	 */
	public SpbpConnectionManager getConnectionManager(String smscIpAddress, int port) {
		return commManagers.get(smscIpAddress + ":" + port);
	}

	public SpbpTimeWatcher getTimeWatcher() {
		return this.timeWatcher;
	}

	public TimeStampFactory getTimeStampFactory() {
		return this.timeStampFactory;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	@Override
	public String getIdentifier() {
		return SpbpConstant.Id;
	}

	public int getMaxUnprocessedRequests() {
		return this.maxUnprocessedRequests;
	}

	public int getMinUnprocessedRequests() {
		return this.minUnprocessedRequests;
	}
}/* End of class SpbpActivity */
