package cmg.stdapp.rpc;

import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rpc.ChargingSystemRPCProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RPC backend Thread that will "do" the request and responses..
 */
public class RPCRequestHandlerThread implements Runnable {

	// transaction currently handed to this worker
	private volatile Transaction answer = null;
	private final int thread_id;
	private final RPCRequestExecutor requestExecutor;
	private final RPCRequestHandlerPool myPool;
	private final Object lock = new Object();
	private final Logger myLogger;
	private volatile boolean stopRunning = false;

	/**
	 * Constructor of this RPC back end thread handler.
	 * 
	 * @param pool
	 *            Pool handler
	 * @param parentActivity
	 *            - Parent activity using the threads
	 * @param id
	 *            Unique thread id
	 * @param tryToConnect
	 *            A flag to indiate whether we should establish a connection on
	 *            creation
	 * @throws Exception
	 *             if the connection to the RPC server could not be
	 *             established.
	 */
	RPCRequestHandlerThread(RPCRequestHandlerPool pool,
			ChargingSystemRPC parentActivity, int id, boolean tryToConnect)
			throws Exception {
		super();
		myPool = pool;
		thread_id = id;
		myLogger = parentActivity.getLogger();
		requestExecutor = new RPCRequestExecutor(
				((ChargingSystemRPCProfile) parentActivity.getProfile()).rpcSrvHost.getValueAsString(),
				((ChargingSystemRPCProfile) parentActivity.getProfile()).rpcNumDecimals
						.getValueAsString(), parentActivity.getAlarmSourceName()
						+ ".ConnectionThread_" + thread_id,
				parentActivity.getLogger(), parentActivity
						.getTriggerIdentifer());
		// The executor is built either way. On a failed connect, a notification is raised under
		// the same per-thread source name and the constructor throws, which setPoolSize and
		// performOperation rely on.
		if (tryToConnect) {
			if (!requestExecutor.createConnection()) {
				Services.notify(parentActivity.getAlarmSourceName()
						+ ".ConnectionThread_" + thread_id, NotificationId
						.getNotificationId("RPC_BACK_CONN_ESTAB_ERROR"), "",
						parentActivity.getTriggerIdentifer());
				throw new Exception(
						"Failed to connect to RPC server for thread "
								+ thread_id);
			}
		}
	}

	/**
	 * Method that will answer back this transaction.
	 * 
	 * @param transaction
	 *            Original transaction
	 */
	void doResponse(Transaction transaction) {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("RPC thread " + thread_id
					+ " starts processing");
		// Set under lock so the run loop, which waits on lock only while answer is null, cannot
		// miss it.
		synchronized (lock) {
			answer = transaction;
			lock.notify();
		}
	}

	/**
	 * Stops this worker thread.
	 */
	void stopRunning() {
		synchronized (lock) {
			// The loop checks the flag only at its top, so a request in progress is finished
			// first.
			stopRunning = true;
			lock.notify();
		}
	}

	@Override
	public void run() {
		while (!stopRunning) {
			if (answer != null) {
				synchronized (lock) {
					// The returned event is discarded; results reach the caller only through the
					// transaction's event.
					sendRequest(answer.getEvent());
					// The caller in ChargingSystemRPC.localProcess waits on this transaction, and
					// answer is cleared in the same block.
					synchronized (answer) {
						answer.notify();
						answer = null;
					}
				}
				// release this thread. if it returns false, the pool was full
				// and this thread terminates.
				if (!myPool.release(this)) {
					break; // Jump out of main loop and terminate
				}
			}

			synchronized (lock) {
				// Checked under lock so a doResponse arriving between iterations is seen before
				// waiting.
				if (answer == null && !stopRunning) {
					try {
						lock.wait();
					} catch (InterruptedException exc) {
						// ignored
					}
				}
			}

		}

		// Close connections
		requestExecutor.closeConnection();

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Thread " + thread_id + " finished... ");
		}
	}

	/**
	 * Sends a request towards RPC server
	 * 
	 * @param event
	 *            - request from charging framework
	 */
	private MapEvent sendRequest(MapEvent event) {

		try {
			return requestExecutor.sendRequest(event);
		} catch (Exception errorSending) {
			// A failure is reported on the event as result code 6 plus a description, and null is
			// returned.
			event.addParameter("RPC_RESULT_CODE",
					Integer.valueOf(6));
			event.addParameter("RPC_ERROR_DESCRIPTION", "Exception occured: "
					+ errorSending.getMessage());
			myLogger.warning("RPCRequestHandler: Exception sendRequest: "
					+ errorSending);
			return null;
		}
	}

}
