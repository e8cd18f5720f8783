package cmg.runtime.engine.transaction;

import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.Response;
import cmg.services.counter.CounterHandler;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * The implementation of the <code>MasterTransaction</code> interface This
 * class' purpose is to keep track of all transactions generated as a
 * consequence of the initial request, and to determine when it is time to
 * finalize the transaction. A master transaction is considered to be finished
 * when the last transaction it is responsible for has been ended.
 * 
 * 
 */
public class MasterTransactionImpl implements MasterTransaction {

	private final long initialTS;

	private final long transactionId;

	private long globalTransactionId;

	private long transactionSequece = 0;

	private final TransactionInitiator myInitiator;

	private final Request myRequest;

	private String mySession = null;

	private final TransactionHandler myHandler;

	private final String myHandlerId;

	private final List<Transaction> myTransactions = new ArrayList<Transaction>();

	private final ReentrantLock lock = new ReentrantLock();

	private final Object synchMutex = new Object();

	private Response myResponse;

	private Level traceLevel = Level.OFF;

	private final static CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();

	private Map<String, Boolean> pricingParameterMap = new HashMap<String, Boolean>();

	/**
	 * A boolean to indicate backEnd presence
	 */
	private boolean isBackEndPresent;

	/**
	 * A boolean to decide whether configurationlevelcounter can be
	 * incremented from FEP or MP.
	 */
	private boolean isResponseSendFromFrontEnd;

	/* The empty String constant */
	private final String EMPTY_STRING = "";

	/* The internal state of this transaction */
	private enum MasterState {
		CREATED("Created", false), // Created but not started
		ACTIVE("Active", false), // Processing begun
		TIMEOUT("Timeout", true), // Timeout occurred
		FAIL("Fail", true), // Misc things went south
		INITIATOR("InitiatorReached", false), // Reached the initiator
		FINISHED("Finished", true), // All transactions completed w/ success
		REJECTED("Rejected", true); // Rejected (Not supported)

		private boolean isFinal = false; // If processing is completed

		private String myName;

		private MasterState(String name, boolean finalState) {
			isFinal = finalState;
			myName = name;
		}

		public boolean isFinal() {
			return isFinal;
		}

		public String toString() {
			return myName;
		}
	};

	/* Current state, starts out in CREATED */
	private MasterState myState = MasterState.CREATED;

	/* Used to keep track of how many subTransactions were actually created */
	private volatile int activeSubTransactions = 0;

	/* Description of state */
	private String myDescription = EMPTY_STRING;

	/**
	 * Creates a new MasterTransaction
	 * 
	 * @param handler
	 *            the transaction handler that created this instance
	 * @param initiator
	 *            the transaction initiator that initiated the whole chain of
	 *            transactions
	 * @param request
	 *            the request this transaction is processing
	 * @param tranasctionId
	 *            This transactions id
	 * @param globalTransactionId
	 *            The global ID of this transaction.
	 * @param level
	 *            the trace level of this transaction
	 */
	public MasterTransactionImpl(TransactionHandler handler, TransactionInitiator initiator, Request request,
			long tranasctionId, long globalTransactionId, Level level) {
		this.initialTS = System.currentTimeMillis();
		this.transactionId = tranasctionId;
		this.globalTransactionId = globalTransactionId;
		this.myHandler = handler;
		this.myHandlerId = handler.getId();
		this.myInitiator = initiator;
		this.myRequest = request;
		this.traceLevel = level;
		// The request counters are raised at construction, so every created master is counted even
		// if it is later rejected or discarded.
		myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.REQUEST);
		if (isNetworkInfoPresent()) {
			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.REQUEST,
					getRequest().getNetworkElementInfo());
		}
		COUNTER_HANDLER.getCounter(myHandlerId, "transactions.created").inc();
		initPricingParameterMap();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getId() {
		return transactionId;
	}

	/**
	 * {@inheritDoc}
	 */
	public TransactionInitiator getTransactionInitiator() {
		return myInitiator;
	}

	/**
	 * {@inheritDoc}
	 */
	public Request getRequest() {
		return myRequest;
	}

	/**
	 * {@inheritDoc}
	 */
	public Response getResponse() {
		return myResponse;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getStartTime() {
		return initialTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public void timeout() {
		MasterState previousState;
		// Set when the ACTIVE branch has already counted the network element timeout, so the
		// shared INITIATOR branch does not count it a second time.
		boolean isNECounterIncremented = false;
		try {
			lock.lock();
			previousState = myState;
			myState = MasterState.TIMEOUT;
		} finally {
			lock.unlock();
		}

		// The state was swapped under the lock, so only the first timeout call sees ACTIVE or
		// INITIATOR and updates the counters. A repeated call sees TIMEOUT and does nothing.
		switch (previousState) {
		case ACTIVE:
			if (isNetworkInfoPresent()) {
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.TIMEOUT, getRequest()
						.getNetworkElementInfo());
				isNECounterIncremented = true;
			}
			// The initiator is only told about the first transaction, and only if at least one has
			// been appended.
			if (myTransactions.size() > 0) {
				myInitiator.transactionTimeout(myTransactions.get(0));
			}
			// Fall trough intended
		case INITIATOR:
			COUNTER_HANDLER.getCounter(myHandlerId, "transactions.timeout").inc();
			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.TIMEOUT);
			if (!isNECounterIncremented && isNetworkInfoPresent()) {
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.TIMEOUT, getRequest()
						.getNetworkElementInfo());
			}
			for (Transaction transaction : myTransactions) {
				transaction.timeout();
			}
			setDescriptionText("Failed due to timeout before reaching initiator");
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Transaction> getTransactions() {
		return Collections.unmodifiableList(myTransactions);
	}

	/**
	 * {@inheritDoc}
	 */
	public TransactionHandler getHandler() {
		return myHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	public void append(Transaction transaction) {
		try {
			lock.lock();
			// Once the state is final, new transactions are dropped, so the sub transaction count
			// cannot rise after completion.
			if (!myState.isFinal()) {
				activeSubTransactions++;
				myTransactions.add(transaction);
				COUNTER_HANDLER.getCounter(myHandlerId, "transactions.appended").inc();
			}
		} finally {
			lock.unlock();
		}
	}

	public void subTransactionEnded() {
		try {
			lock.lock();

			// The master finishes only on the exact step down to zero, while the lock is still
			// held. With two appended transactions, the second end call finishes it. Further calls
			// push the count below zero and do not finish again.
			if (--activeSubTransactions == 0) {
				finishTransaction();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(MasterTransaction transaction) {
		// Ordering uses only transactionId, which matches equals and hashCode.
		if (transactionId == transaction.getId()) {
			return 0;
		} else if (transactionId < transaction.getId()) {
			return -1;
		}
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj instanceof MasterTransaction) {
			if (transactionId == ((MasterTransaction) obj).getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return Long.valueOf(transactionId).hashCode();
	}

	public Transaction createTransaction() {
		return new TransactionImpl(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void begin(MapEvent event) {
		// Only a CREATED master can begin. Calling it again has no effect.
		if (myState.equals(MasterState.CREATED)) {
			myState = MasterState.ACTIVE;
			// The global id is added before the event is cloned, so every copy carries it.
			event.addParameter("__GlobalTransactionID", Long.valueOf(getGlobalId()));
			COUNTER_HANDLER.getCounter(myHandlerId, "transactions.started").inc();
			// The master is registered with the handler before any sub transaction is enqueued.
			getHandler().insertTransaction(this);
			try {
				lock.lock();
				MapEvent tempEvent;
				Iterator<Transaction> it = myTransactions.iterator();
				while (it.hasNext()) {
					Transaction transaction = it.next();
					// Every transaction except the last gets its own clone, and the last one takes
					// the original. With three transactions that is two clones plus the original
					// event.
					if (it.hasNext()) {
						tempEvent = (MapEvent) event.clone();
					} else {
						tempEvent = event;
					}
					transaction.setEvent(tempEvent);
					transaction.enqueue();
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reject() {
		// a management command rejected the transaction before inserting it to
		// queue
		lock.lock();
		myState = MasterState.REJECTED;
		lock.unlock();

		myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.REJECTED);
		if (isNetworkInfoPresent()) {
			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.REJECTED,
					getRequest().getNetworkElementInfo());
		}
		COUNTER_HANDLER.getCounter(myHandlerId, "transactions.rejected").inc();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void terminate() {
		MasterState previousState;

		lock.lock();
		previousState = myState;
		myState = MasterState.FAIL;
		lock.unlock();

		// Falls through from ACTIVE, so each sub transaction is failed too. Any state that is
		// already final does nothing here.
		switch (previousState) {
		case ACTIVE:
			// Try to notify the initiator anyway
			if (myTransactions.size() > 0) {
				myInitiator.transactionFailed(myTransactions.get(0));
			}
		case INITIATOR:
		case CREATED:
			for (Transaction transaction : myTransactions) {
				transaction.fail();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void discard() {
		lock.lock();
		// Only a master that has not begun counts as discarded. Any other state is handled as a
		// termination. The lock is released first because terminate takes it again.
		if (myState.equals(MasterState.CREATED)) {
			myState = MasterState.REJECTED;
			lock.unlock();

			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.DISCARDED);
			if (isNetworkInfoPresent()) {
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.DISCARDED,
						getRequest().getNetworkElementInfo());
			}
			COUNTER_HANDLER.getCounter(myHandlerId, "transactions.discarded").inc();
		} else {
			lock.unlock();
			terminate();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Response beginAndHold(MapEvent event) {
		// Blocks the caller until resumeAfterProcessing or finishTransaction notifies synchMutex.
		// On interruption it returns whatever response is set, which may be null.
		if (myState.equals(MasterState.CREATED)) {
			synchronized (synchMutex) {
				try {
					begin(event);
					synchMutex.wait();
				} catch (InterruptedException e) {
					// Keep the interrupt status for the caller.
					Thread.currentThread().interrupt();
				}
			}
		}
		return myResponse;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resumeAfterProcessing(Response response) {
		synchronized (synchMutex) {
			myResponse = response;
			synchMutex.notify();
		}
	}

	private void resume() {
		synchronized (synchMutex) {
			synchMutex.notify();
		}
	}

	/**
	 * This only runs from subTransactionEnded with the lock held. The first transaction stands for
	 * the outcome of the whole master.
	 */
	private void finishTransaction() {
		boolean timeOutOccurred = false;
		boolean logFailedTrans = false;
		// Take some action, depending on the state of the master transaction
		switch (myState) {
		case ACTIVE:
			// Check that the sub transaction thinks that it has finished
			// properly
			if (myTransactions.get(0).getState().equals(TransactionState.FAILED)) {
				// Register the failed transaction
				myHandler.increaseTransactionFailed(myTransactions.get(0).getDescriptionText());
				if (isNetworkInfoPresent()) {
					myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.FAILED, getRequest()
							.getNetworkElementInfo());
				}
				// Notify the initiator
				myInitiator.transactionFailed(myTransactions.get(0));
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.FAILED);
				myState = MasterState.FAIL;
				logFailedTrans = true;
				break;
			}
			// Ok, the sub transaction seems to have finished, continue
			myState = MasterState.FINISHED;
			// All seems to went as planned, so notify the transaction initiator
			// and register the successful transaction.
		case INITIATOR:
			myHandler.increaseTransactionSuccess();
			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.SUCCESS);
			if (isNetworkInfoPresent()) {
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.SUCCESS, getRequest()
						.getNetworkElementInfo());
			}
			setDescriptionText("Successful");
			myInitiator.transactionFinished(myTransactions.get(0));
			myHandler.getPricingParameterHandler().incrementPricingParameterCounters(isBackEndPresent, isResponseSendFromFrontEnd,
					pricingParameterMap);
			break;
		case CREATED:
			// The Activity connected to it does not exist
			myHandler.increaseTransactionFailed(myTransactions.get(0).getDescriptionText());
			setDescriptionText("Failed due to activity not connected.");
			myState = MasterState.FAIL;
			break;
		case FAIL:
			// Something went wrong and the transaction must be terminated. The
			// initiator must
			// be notified about this. It should not enter here, but the case
			// scenario is added.
			myHandler.increaseTransactionFailed(myTransactions.get(0).getDescriptionText());
			myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.FAILED);
			if (isNetworkInfoPresent()) {
				myInitiator.incCounter(getRequest().getSignatureMetaData(), RequestTypes.FAILED, getRequest()
						.getNetworkElementInfo());
			}
			myState = MasterState.FAIL;
			break;
		case TIMEOUT:
			timeOutOccurred = true;
			break;
		default:
			break;
		}

		// The thread held in beginAndHold is woken on every outcome, including failure and
		// timeout. In those cases myResponse may still be null.
		resume();

		// Register the number of internal transactions used by this master
		// transaction
		myHandler.increaseTransactionFinished(myTransactions.size());
		// A timeout or a failure seen in the ACTIVE branch always passes false. Otherwise the flag
		// is true here, because the count just reached zero.
		if (timeOutOccurred || logFailedTrans) {
			myHandler.endTransaction(this, false);
		} else {
			// Remove transaction information
			myHandler.endTransaction(this, activeSubTransactions == 0);
		}
	}

	/**
	 * Method to check if the networkInfoText is present or not
	 */
	private boolean isNetworkInfoPresent() {
		// Network element info counts as present only when it is non-null and its text is not
		// empty.
		return getRequest().getNetworkElementInfo() != null
				&& !EMPTY_STRING.equals(getRequest().getNetworkElementInfo().getNetworkElementInfo());
	}

	public boolean isTraceEnabled() {
		// Enabled for FINER, FINEST and ALL, whose int values are not above that of FINER. The
		// default Level.OFF has the highest int value, so tracing starts disabled.
		return traceLevel.intValue() <= Level.FINER.intValue();
	}

	public Level getTraceLevel() {
		return traceLevel;
	}

	public void initiatorReachedOk(Transaction transaction) {
		try {
			lock.lock();

			if (myState == MasterState.ACTIVE) {
				myState = MasterState.INITIATOR;
			}
		} finally {
			lock.unlock();
		}
	}

	public String getState() {
		return myState.toString();
	}

	public String getDescriptionText() {
		return myDescription;
	}

	public void setDescriptionText(String descriptionText) {
		this.myDescription = descriptionText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSession() {
		return mySession;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSession(String session) {
		mySession = session;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isStateInitiator() {
		return myState.equals(MasterState.INITIATOR);
	}

	/**
	 * {@inheritDoc}
	 */
	public long getNextSequence() {
		// This is a pre-increment, so after construction the first call returns 1. After
		// setTraceSequence(n) the next call returns n + 1.
		return ++transactionSequece;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTraceSequence(long sequence) {
		transactionSequece = sequence;
	}

	/**
	 * Gets the current transaction sequence
	 * 
	 * @return the current transaction sequence
	 */
	public long getTransactionSequence() {
		return transactionSequece;
	}

	public long getGlobalId() {
		return globalTransactionId;
	}

	public StringBuilder addTransactionInfo(StringBuilder bob) {
		Long tid = getId();
		Long gid = getGlobalId();
		String tt = getState();
		bob.append(" TID:").append(tid == null ? "?" : tid);
		bob.append(" GID:").append(gid == null ? "?" : gid);
		bob.append(" TT:").append(tt == null ? "?" : tt);
		return bob;
	}

	/**
	 * Initialize pricing parameter map with default key and flag values
	 */
	private void initPricingParameterMap() {
		// All five keys are preset to false so that PricingParameterHelper finds a flag for each
		// one. setPricingParameterCounterType switches a key to true.
		pricingParameterMap.put("bss.transactions", false);
		pricingParameterMap.put("bss.datarecords", false);
		pricingParameterMap.put("srm.transactions", false);
		pricingParameterMap.put("srm.datarecords", false);
		pricingParameterMap.put("intramm.datarecords", false);
	}

	public boolean isBackEndPresent() {
		return isBackEndPresent;
	}

	public void setBackEndPresent(boolean isBackEndPresent) {
		this.isBackEndPresent = isBackEndPresent;
	}

	public boolean isResponseSendFromFrontEnd() {
		return isResponseSendFromFrontEnd;
	}

	public void setResponseSendFromFrontEnd(boolean isResponseSendFromFrontEnd) {
		this.isResponseSendFromFrontEnd = isResponseSendFromFrontEnd;
	}

	public void setPricingParameterCounterType(String counterName) {
		pricingParameterMap.put(counterName, true);
	}

}
