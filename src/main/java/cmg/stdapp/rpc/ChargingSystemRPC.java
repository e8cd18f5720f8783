/*
 * Runs a synchronous activity that hands each transaction to a worker from an
 * RPCRequestHandlerPool and blocks until that worker signals it is done. localInitialize reads the
 * thread counts from the profile, checks the support-system license, builds the pool and only then
 * enables it. localCleanup reverses this: it disables the pool, stops the idle workers, and wakes
 * any threads waiting inside the pool. getSignature sorts requests by their "action" parameter
 * into charge and plain request signatures.
 */
package cmg.stdapp.rpc;

import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rpc.ChargingSystemRPCProfile;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ChargingSystemRPC sends requests towards an RPC server, using a pool of
 * worker threads that each hold a connection to the server.
 **/
public class ChargingSystemRPC extends AbstractSynchronousActivity implements
		MapInput, MapOutput {
	/**
	 * Both fields are set in localInitialize; localProcess and localCleanup rely on it having run
	 * first.
	 */
	private RPCRequestHandlerPool myRequestHandlerPool;
	private Logger myLogger;

	/**
	 * SignatureMetaData for a standard request
	 */
	public static final SignatureMetaData REQUEST_SIGNATURE = new BasicRequestSignature(
			"Request", "RPC Request. ", 50, Integer.valueOf(0), "Request");

	/**
	 * SignatureMetaData for a standard charge request
	 */
	public static final SignatureMetaData CHARGE_SIGNATURE = new BasicRequestSignature(
			"ChargeRequest", "RPC Charge Request. ", 50, Integer.valueOf(1),
			"Charge");

	/**
	 * Support system type, default is backend BSS
	 */
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

	@Override
	protected void localCleanup() {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("LocalCleanup Method called in ChargingSystemRPC");
		}
		// Disabling the pool first stops performOperation from handing out workers. finishUp then
		// stops only the idle workers, and shouldExit wakes callers blocked on either of the
		// pool's monitors.
		myRequestHandlerPool.shouldRun(false);
		myRequestHandlerPool.finishUp();
		myRequestHandlerPool.shouldExit();
	}

	@Override
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("ChargingSystemRPC:localInitialise():START");
		}

		// A profile of any other type fails here with ClassCastException.
		ChargingSystemRPCProfile config = (ChargingSystemRPCProfile) getProfile();

		int numberOfThreads = config.rpcNumberOfThreads.getIntValue();

		super.initialize(numberOfThreads);

		myRequestHandlerPool = new RPCRequestHandlerPool(this);

		// get the application enumeration type
		supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
		// A failed license check aborts setup only when the system configuration is not protected.
		if (!SupportSystemType.checkSupportSystemLicense(supportSystemType,
				false) && (!getSystem().getConfig().isProtected())) {
			throw new ActivitySetupException("Failed to get License for "
					+ supportSystemType + "in Activity " + getName());
		}

		isBackEndPresent = true;

		// The counter name is derived from the resolved support system type together with "tps".
		counterName = PricingParameterHelper.getPricePrameterCounterType(
				supportSystemType, "tps");

		try {
			// setPoolSize throws if the pool is already running, so it must come before
			// shouldRun(true). Any failure is rethrown as an ActivitySetupException that carries
			// only the message.
			myRequestHandlerPool.setPoolSize(numberOfThreads);
		} catch (Exception e) {
			myLogger.severe("Exception recieved while setting connection pool size"
					+ e.getMessage());
			throw new ActivitySetupException(e.getMessage());
		}
		// This limits how many burst workers performOperation may create beyond the base pool when
		// no idle worker is free.
		myRequestHandlerPool.setNumberOfExtraThreads(config.rpcNumberOfExtraThreads
				.getIntValue());

		// Until this flag is set, performOperation blocks its callers and returns null.
		myRequestHandlerPool.shouldRun(true);
	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// Get a worker-thread and do the job

		RPCRequestHandlerThread worker = myRequestHandlerPool
				.performOperation(transaction);
		// A null worker means the pool was stopped, the burst limit was reached and the pool
		// waited up to five seconds, an extra worker failed to connect, or the transaction has no
		// event.
		if (null == worker) {
			myLogger.warning("This request can not be processed since there is no thread available for proccessing.");
			return ProcessingResults.CRITICAL;
		}

		// Hand the transaction to the worker and wait until it is done
		synchronized (transaction) {
			try {
				// doResponse is called while this thread holds the transaction's monitor. The
				// worker's notify therefore cannot run before wait releases that monitor, so the
				// signal cannot be lost.
				worker.doResponse(transaction);
				transaction.wait();
			} catch (InterruptedException e) {
				// An interrupt prints the stack trace, keeps the interrupt status and reports
				// the transaction as not done.
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return ProcessingResults.CRITICAL;
			}
		}

		// Send failures still end here. The worker records them on the event as RPC_RESULT_CODE
		// and RPC_ERROR_DESCRIPTION instead.
		return ProcessingResults.SUCCESS;
	}

	@Override
	public SignatureMetaData getSignature(Transaction request) {
		Object operation = request.getEvent().getParameter("action");
		if (null != operation) {

			try {
				// Actions 3, 4, 7 and 8 are charge requests, so "7" selects CHARGE_SIGNATURE. Text
				// that does not parse as an int, such as "7.0", falls through to
				// REQUEST_SIGNATURE.
				int o = Integer.parseInt(operation.toString());
				if ((3 == o) || (4 == o) || (7 == o) || (8 == o)) {
					return CHARGE_SIGNATURE;
				}
			} catch (final NumberFormatException nfe) {
			}
		}
		return REQUEST_SIGNATURE;
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList(REQUEST_SIGNATURE, CHARGE_SIGNATURE);
	}

	/**
	 * @return support system type
	 */
	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	/**
	 * 
	 * @param supportSystemType
	 *            support system type to set
	 */
	public void setSupportSystemType(SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}

}
