/*
 * Runs each transaction on a fixed-size thread pool instead of the caller's thread. process
 * suspends the transaction, queues an ExecutorCommand and returns SUSPEND; later a pool thread
 * calls the subclass's localProcess under the readers lock, records the outcome counter and
 * timings, routes the transaction and resumes it. initialize must run before process, because it
 * creates the meters, the counters and the pool, and cleanup undoes the monitoring and shuts the
 * pool down. The number of queued commands is shared between caller and pool threads through an
 * AtomicInteger, which updateCounters copies into a level counter.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.CounterUpdaterTask;
import cmg.services.counter.ValueType;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSynchronousActivity extends AbstractCountingActivity<Transaction> implements CounterUpdaterTask {

	/**
	 * Overwritten by the argument of initialize, so 20 only holds until initialize runs.
	 */
	private int myPoolSize = 20;
	private ExecutorService myThreadPool;
	

	/**
	 * Queue time is the gap from the transaction's last transition timestamp to the start of
	 * localProcess; external time is how long localProcess itself took.
	 */
	MeterStatisticsHolder myQueueTime;
	MeterStatisticsHolder myExternalTime;

	/**
	 * Goes up when an ExecutorCommand is built and down as soon as it starts running, so it counts
	 * commands waiting in the pool queue, not those being processed.
	 */
	final AtomicInteger myQueuedTransactions = new AtomicInteger(0);
	private Counter queueCounter;
	
	protected void initialize(int poolSize) {
		CounterHandler counterHandler = CounterHandler.getInstance();

		myQueueTime = counterHandler.getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "Activity Queue Time");
		myExternalTime = counterHandler.getMeter(getRuntimeEngine().getTransactionHandler().getConfigId(), getCounterPreFixName(), "External Time");

		myPoolSize = poolSize;
		// A pool size of -1 means no thread pool is created
		if (myPoolSize != -1) {
			// Threads get names like "[activityType] name-FixedPool-Thread-1", then "-Thread-2"
			// and so on, through NamedThreadFactory.
			myThreadPool = Executors.newFixedThreadPool(myPoolSize, new NamedThreadFactory("[" + getSystem().getType().getActivity() + "] " + getName() + "-FixedPool"));
		}
		// For a system "sys" of type "T" this gives counter "sys.queued" with definition
		// "T.sys.queued", registered under the system's config id; the suspended and resumed
		// counters below use the transaction handler's config id instead.
		final String queuedCounterName = new StringBuilder().append(getSystem().getName()).append('.').append("queued").toString();
    	final String queuedCounterDefinition = getSystem().getType().getName() + '.' + queuedCounterName;
    	// LEVEL because updateCounters overwrites it with the current queue size rather than
    	// incrementing it.
    	queueCounter = counterHandler.createCounter( getSystem().getConfig().getConfigId(), queuedCounterName, ValueType.LEVEL, queuedCounterDefinition );

    	String suspendedCounterName = new StringBuilder().append(getSystem().getName()).append('.').append("suspended").toString();
		String suspendedCounterDefinition = new StringBuilder().append(getSystem().getType().getName()).append(".").append(getSystem().getName())
				.append('.').append("suspended").toString();
		suspendedCounter = counterHandler.createCounter( getRuntimeEngine().getTransactionHandler().getConfigId(), suspendedCounterName, ValueType.PEG, suspendedCounterDefinition);
		String resumedCounterName = new StringBuilder().append(getSystem().getName()).append('.').append("resumed").toString();
		String resumedCounterDefinition = new StringBuilder().append(getSystem().getType().getName()).append(".").append(getSystem().getName()).append('.').append("resumed").toString();
		resumedCounter = counterHandler.createCounter( getRuntimeEngine().getTransactionHandler().getConfigId(), resumedCounterName, ValueType.PEG, resumedCounterDefinition);
		
		// After this the counter handler calls updateCounters on this object; cleanup reverses it
		// with stopMonitorMe.
		counterHandler.monitorMe(this);
	}
	
	@Override
	public void cleanup() {
		CounterHandler.getInstance().stopMonitorMe(this);
		super.cleanup();
		// The pool is null when initialize got -1; shutdown stops new submissions but lets already
		// queued commands run.
		if (null != myThreadPool) {
			myThreadPool.shutdown();
		}
	}

	@Override
	public ProcessingResults process(Transaction transaction) {
		// Suspending before the command is queued means the pool thread's later resume always
		// comes after this suspend.
		transaction.suspend();
		myThreadPool.execute(new ExecutorCommand(transaction));
		// REQUEST is counted on the caller's thread for every accepted transaction; the outcome
		// counter is counted later on the pool thread.
		incCounter(getSignature(transaction), RequestTypes.REQUEST);
		return ProcessingResults.SUSPEND;
	}

	private class ExecutorCommand implements Runnable {
		private Transaction myTransaction;
		
		public ExecutorCommand(Transaction transaction) {
			myQueuedTransactions.incrementAndGet();
			myTransaction = transaction;
		}

		@Override
		public void run() {
			// Decremented first, so a command counts as queued only until it is picked up,
			// whatever its outcome.
			myQueuedTransactions.decrementAndGet();
			// A transaction that finished while waiting in the queue is counted as DISCARDED and
			// is neither processed, routed nor resumed.
			if (myTransaction.isFinished()) {
				incCounter(getSignature(myTransaction),RequestTypes.DISCARDED);
				return;
			}
			
			try {
				final ProcessingResults result;
				long startTime = System.currentTimeMillis();
				// The readers lock is held only around localProcess and released in finally, even
				// when localProcess throws.
				getReadersLock();
				try {
					result = localProcess(myTransaction);
				} finally {
					releaseReadersLock();
				}
				long endTime = System.currentTimeMillis();

				// Finishing during localProcess counts as TIMEOUT; no timing is recorded and the
				// transaction is not routed or resumed.
				if (myTransaction.isFinished()) {
					incCounter(getSignature(myTransaction),RequestTypes.TIMEOUT);
					return;
				}
				
				myExternalTime.addTime(endTime - startTime);
				// Example: last transition at 1000 ms, start at 1040 and end at 1100 give a queue
				// time of 40 ms and an external time of 60 ms.
				myQueueTime.addTime(startTime - myTransaction.getLastTransitionTimeStamp());

				// This is an initiator?
				if (myTransaction.isInitiator(myTransaction.getCurrentActivity())) {
					incCounter(getSignature(myTransaction),RequestTypes.SUCCESS);
					// Set logical next activity (null, must be set by calling activity, usually a protocol activity)
					myTransaction.setNextActivity(null);
					return;
				} else { // normal activity
					// A null result throws here and ends in the catch block, counted as FAILED.
					switch (result) {
					case SUCCESS: 
						incCounter(getSignature(myTransaction),RequestTypes.SUCCESS);
						break;
					case FAIL: 
						incCounter(getSignature(myTransaction),RequestTypes.FAILED);
						break;
					case TIMEOUT: 
						incCounter(getSignature(myTransaction),RequestTypes.TIMEOUT);
						break;
					case DISCARD: 
						incCounter(getSignature(myTransaction),RequestTypes.DISCARDED);
						break;
					// CRITICAL counts as FAILED and fails the transaction, returning before
					// routing and resuming.
					case CRITICAL:
						incCounter(getSignature(myTransaction),RequestTypes.FAILED);
						myTransaction.fail();
						return;
					default:
						break;
					}
					
					// Subclasses set isBackEndPresent and counterName; when the flag is set both
					// values are copied to the master transaction before routing.
					if (isBackEndPresent) {
						myTransaction.getMaster().setBackEndPresent(true);
						myTransaction.getMaster().setPricingParameterCounterType(counterName);
					}

					route(myTransaction);
				}

				// Reached only for non-initiator results other than CRITICAL, after routing has
				// chosen the next step.
				myTransaction.resume();
			} catch (Exception e) {
				incCounter(getSignature(myTransaction),RequestTypes.FAILED);
				myTransaction.fail();
				myLogger.log(Level.SEVERE, "Processing Error in "+getSystem().getName(), e);
			}
		}
	}

	/**
	 * Called on a pool thread while the readers lock is held; its result selects which outcome
	 * counter is incremented.
	 */
	protected abstract ProcessingResults localProcess(Transaction transaction);

	public void updateCounters() {
		// Copies the live queue size into the LEVEL counter each time the counter handler polls
		// this object.
		queueCounter.setValue(myQueuedTransactions.longValue());
	}
	@Override
	public Integer getCounterType() {
		return 4;
	}
	@Override
	public Map<String, String[]> getCounterDefinitionForPM() {
		// LinkedHashMap keeps the three entries in insertion order: Suspended, Outstanding,
		// Latency.
		final Map<String, String[]> monitors = new LinkedHashMap<String, String[]>();
		String className = "cmg.services.performancemonitor.CounterPM";
		String category = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName() + " counters";

		// Only the part after the last '/' is used: "a/b/Foo" gives "Foo", and a name without '/'
		// is used whole because lastIndexOf returns -1.
		String activityName = getName().substring(getName().lastIndexOf("/") + 1);
		String configCounterName = belongsTo().getConfigurationIdentificationName()
				+ "." + activityName;
		String displayCounterName = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName()
				+ "." + activityName;
		// Each value array holds, in order, a description, the category, the class name string, a
		// metric key and the config counter name.
		String[] monitorInfo = { "The number of suspended transactions due to " + activityName + ".", category, className,
				"countSuspended", configCounterName };
		monitors.put(displayCounterName + ": Diff, Suspended", monitorInfo);
		monitorInfo = new String[] { "The number of outstanding transactions due to " + activityName + ".",
			category, className, "countOutstanding", configCounterName };
	    monitors.put(displayCounterName + ": Diff, Outstanding", monitorInfo);
	    monitorInfo = new String[] { "The average time spent waiting for a response from external systems.",
				category, className, "countBELatency", configCounterName };
	    monitors.put(displayCounterName + ": Latency", monitorInfo);
		
		
		return monitors;
	}

	private final Logger myLogger = LoggerFactory.createLogger("module.Runtime Processing.Runtime Engine");
	protected String counterName;
	protected boolean isBackEndPresent;
	
	private Counter suspendedCounter;
	private Counter resumedCounter;

	@Override
	public void transactionResumed() {
		// The inherited bookkeeping runs first, then this activity's own PEG counter is
		// incremented.
		super.transactionResumed();
		resumedCounter.inc();
	}
	@Override
	public void transactionSuspended() {
		super.transactionSuspended();
		suspendedCounter.inc();		
	}
}
