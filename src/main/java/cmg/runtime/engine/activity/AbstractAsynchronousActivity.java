package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.CounterUpdaterTask;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use this class as a super class of other Activities if you need activity
 * async behaviour.
 * 
 * The localProcess method of an activity is run in a thread pool that this
 * Activity creates on initialization. The size of the pool is hardcoded.
 * 
 * NOTE: When you use this class as a super class you cannot count on your
 * transactions being performed in the order you receive them due to the thread
 * pool.
 */
public abstract class AbstractAsynchronousActivity
        extends
        AbstractCountingActivity<Transaction> implements CounterUpdaterTask
{
    /**
     * Transactions handed to the pool and not yet resumed or failed, keyed by fully qualified id.
     * getTransaction reads it and updateCounters reports its size, so every resume and fail path
     * removes its entry.
     */
    private final Map<String, Transaction> outstandingTransactions = new ConcurrentHashMap<String, Transaction>();

    private ExecutorService myThreadPool;

    private final Logger myLogger = LoggerFactory
            .createLogger("module.Runtime Processing.Runtime Engine");

    private AsynchronousActivityCounters counters;

    /**
     * While all five threads are busy, further transactions wait in the executor's queue.
     */
    private static final int THREAD_POOL_SIZE = 5;

    protected String priceParameterCounterType;

    protected boolean isBackendPresent;

    @Override
    public void initialize() throws LicenseException, Exception
    {
        super.initialize();
        // The pool exists only after this line, so process must not run before initialize.
        myThreadPool =
                Executors.newFixedThreadPool(THREAD_POOL_SIZE,
                        new NamedThreadFactory(getName()
                                + "-CachedPool"));

        counters =
                new AsynchronousActivityCounters(CounterHandler.getInstance(),
                        getSystem(), getRuntimeEngine()
                                .getTransactionHandler().getConfigId(),
                        getCounterPreFixName());
        // Registers for periodic updateCounters calls; cleanup unregisters before shutting the
        // pool down.
        CounterHandler.getInstance().monitorMe(this);
    }

    @Override
    public void cleanup()
    {
        CounterHandler.getInstance().stopMonitorMe(this);
        super.cleanup();
        // The pool is null if initialize never got this far. shutdown lets queued commands finish
        // but accepts no new ones.
        if (null != myThreadPool)
        {
            myThreadPool.shutdown();
        }
    }

    @Override
    public final ProcessingResults process(final Transaction transaction)
    {
        // The transaction is suspended and stored before it is queued, so a worker that finishes
        // quickly finds it in the map and already suspended.
        transaction.suspend();
        outstandingTransactions.put(transaction.getFQId(), transaction);
        myThreadPool.execute(new ExecutorCommand(transaction));
        // The caller gets SUSPEND at once; the real result is handled later on a pool thread.
        return ProcessingResults.SUSPEND;
    }

    /**
     * Define this to perform the business logic of the activity.
     */
    protected abstract ProcessingResults localProcess(Transaction transaction);

    /**
     * Use this method to look up a suspended transaction.
     * 
     * @param transactionFQId
     *            the fully qualified id of the transaction
     * 
     * @return the suspended transaction, or null if none is outstanding
     */
    protected Transaction getTransaction(final String transactionFQId)
    {
        return outstandingTransactions.get(transactionFQId);
    }

    /**
     * Use this method to resume a transaction.
     * 
     * Records the time spent waiting externally, marks the backend as present
     * and, if isTransactionSuccessfull is true, sets the pricing counter type
     * for this transaction.
     * 
     * @param transaction
     *            , The transaction to resume.
     * 
     * @param isTransactionSuccessfull
     *            , Indicates whether the transaction was run successfully. If
     *            true the pricing parameter counter type of this Activity is
     *            set on the master transaction.
     * 
     */
    protected void resumeTransaction(final Transaction transaction,
            final boolean isTransactionSuccessfull)
    {

        // A null transaction, such as the result of getTransaction for an unknown id, is ignored.
        if (transaction != null)
        {
            // The time is read before waiting for the lock, so any wait for the lock counts as
            // external time.
            final long time = System.currentTimeMillis();
            synchronized (transaction)
            {
                outstandingTransactions.remove(transaction.getFQId());

                // A transaction that is already finished is only removed from the map, never
                // routed or resumed again.
                if (!transaction.isFinished())
                {
                    // The snapshot time is set only after localProcess returns SUCCESS. If it is
                    // zero, nothing is recorded. For example, snapshot 1000 and resume at 1250 add
                    // 250 ms of external time.
                    if (transaction.getSnapshotTime() > 0)
                    {
                        counters.addExternalTime(time
                                - transaction.getSnapshotTime());
                    }

                    // set backend
                    transaction.getMaster().setBackEndPresent(true);

                    if (isTransactionSuccessfull)
                    {
                        transaction.getMaster().setPricingParameterCounterType(
                                priceParameterCounterType);
                    }

                    // The transaction is routed first, so its next activity is set before it
                    // resumes.
                    route(transaction);
                    transaction.resume();
                }
            }
        }
    }

    /**
     * Used for DISCARD: routes and resumes without recording external time or setting the backend
     * and pricing flags.
     */
    void resumeNonexternalTransaction(final Transaction transaction)
    {
        synchronized (transaction)
        {
            outstandingTransactions.remove(transaction.getFQId());

            if (!transaction.isFinished())
            {
                route(transaction);
                transaction.resume();
            }
        }
    }

    /**
     * Removes and fails the transaction without routing it.
     */
    void failTransaction(final Transaction transaction)
    {
        synchronized (transaction)
        {
            outstandingTransactions.remove(transaction.getFQId());
            transaction.fail();
        }
    }

    /**
     * This class is needed so the correct methods in the pooled activity logic
     * can be run in a thread pool. When this executor runs it gains read locks
     * at the activity, runs localProcess and later on process the result with a
     * switch.
     * 
     */
    private class ExecutorCommand implements Runnable
    {
        private Transaction myTransaction;

        public ExecutorCommand(final Transaction transaction)
        {
            myTransaction = transaction;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            final long startTime = System.currentTimeMillis();
            ProcessingResults result;
            // Holding the transaction's monitor makes a resume from another thread wait until
            // localProcess and its result handling are done. The resume helpers re-enter the same
            // monitor, which Java allows on the same thread.
            synchronized (myTransaction)
            {

                try
                {
                    getReadersLock();
                    try
                    {
                        result = localProcess(myTransaction);
                    }
                    finally
                    {
                        releaseReadersLock();
                    }

                    switch (result)
                    {

                    // On SUCCESS the transaction stays suspended and in the map until
                    // resumeTransaction is called for it.
                    case SUCCESS:
                        // The snapshot marks the start of external waiting. A start of 1000 and a
                        // snapshot of 1040 add 40 ms of processing time.
                        final long snapTime = System.currentTimeMillis();
                        myTransaction.setSnapshotTime(snapTime);
                        counters.addProcessingTime(snapTime - startTime);
                        incCounter(getSignature(myTransaction),
                                RequestTypes.SUCCESS);
                        return; // notice return not break
                    case DISCARD:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.DISCARDED);
                        resumeNonexternalTransaction(myTransaction);
                        break;
                    case FAIL:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.FAILED);
                        resumeTransaction(myTransaction, false);
                        break;
                    case TIMEOUT:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.TIMEOUT);
                        resumeTransaction(myTransaction, false);
                        break;
                    // CRITICAL fails the transaction without routing it, while FAIL and TIMEOUT
                    // resume and route it.
                    case CRITICAL:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.FAILED);
                        failTransaction(myTransaction);
                        break;
                    // Any other result leaves the transaction suspended and in the outstanding
                    // map.
                    default:
                        break;
                    }
                }
                catch (final Exception e)
                {
                    incCounter(getSignature(myTransaction),
                            RequestTypes.FAILED);
                    failTransaction(myTransaction);
                    myLogger.log(Level.SEVERE,
                            "Processing Error in " + getSystem().getName()
                                    + ": " + e, e);
                }
            }
        }
    }

    /**
     * Implements CounterUpdaterTask interface therefore is not supposed to
     * throw any exception.
     */
    public void updateCounters()
    {
        // Reads the map size without locking, so the value is a snapshot at that moment.
        counters.setOutstandingTransactions(Long
                .valueOf(outstandingTransactions.size()));
    }

    @Override
    public Map<String, String[]> getCounterDefinitionForPM()
    {

        final Map<String, String[]> monitors =
                new LinkedHashMap<String, String[]>();
        final String className = "cmg.services.performancemonitor.CounterPM";
        final String category =
                getSystem().getConfig().getCollectionName() + "/"
                        + belongsTo().getConfigName() + " counters";

        // Keeps the text after the last '/': "a/b/Charge" gives "Charge". A name without '/' is
        // kept whole, because lastIndexOf returns -1.
        String activityName = "";
        activityName =
                getName().substring(getName().lastIndexOf("/") + 1,
                        getName().length());

        final String configCounterName =
                belongsTo().getConfigurationIdentificationName() + "."
                        + activityName;
        final String counterDisplayName =
                getSystem().getConfig().getCollectionName() + "/"
                        + belongsTo().getConfigName() + "." + activityName;

        // Array order is description, category, PM class, counter method, config counter name.
        String[] monitorInfo =
                new String[] {
                        "The number of suspended transactions due to "
                                + activityName + ".",
                        category,
                        className,
                        "countSuspended",
                        configCounterName };
        // The LinkedHashMap keeps the counters in the order they are put.
        monitors.put(counterDisplayName + ": Diff, Suspended", monitorInfo);

        monitorInfo =
                new String[] {
                        "The number of outstanding transactions due to "
                                + activityName + ".",
                        category,
                        className,
                        "countOutstanding",
                        configCounterName };
        monitors.put(counterDisplayName + ": Diff, Outstanding", monitorInfo);

        monitorInfo =
                new String[] {
                        "The average time spent waiting for a response from external systems.",
                        category,
                        className,
                        "countBELatency",
                        configCounterName };
        monitors.put(counterDisplayName + ": Latency", monitorInfo);

        return monitors;
    }

    /**
     * Returns null until a subclass sets priceParameterCounterType.
     */
    public String getCounterName()
    {
        return priceParameterCounterType;
    }

    /**
     * Updates the inherited counters first, then this activity's suspended and resumed counters.
     */
    @Override
    public void transactionResumed()
    {
        super.transactionResumed();
        counters.transactionResumed();
    }

    @Override
    public void transactionSuspended()
    {
        super.transactionSuspended();
        counters.transactionSuspended();
    }

}
