/*
 * Runs an activity's business logic in two modes: transactions this activity initiated are
 * processed inline on the calling thread, while all others are suspended, stored in a concurrent
 * map keyed by fully qualified id, and handed to a fixed pool of worker threads. A worker runs
 * localProcess under the readers lock and either leaves the transaction suspended to wait for an
 * external reply (SUCCESS) or removes it from the map and resumes, routes or fails it. Subclasses
 * call resumeTransaction when the reply arrives, which measures the external wait from the
 * snapshot time set by the worker. initialize must run before process, because it creates the
 * pool, the meters and the outstanding counter that updateCounters reports.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.CounterUpdaterTask;
import cmg.services.counter.ValueType;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To be used if an Activity will initiate transactions.
 * 
 */
public abstract class AbstractAsynchronousPeerActivity
        extends
        AbstractCountingActivity<Transaction> implements TransactionInitiator,
        CounterUpdaterTask
{
    /**
     * Holds each transaction suspended by process and not yet resumed or failed, keyed by FQ id so
     * a subclass can find it again through getTransaction when a reply arrives; caller threads,
     * pool threads and the counter updater all touch it, hence the concurrent map.
     */
    private final Map<String, Transaction> outstandingTransactions = new ConcurrentHashMap<String, Transaction>();

    /**
     * Time from the start of a worker's run to a SUCCESS result.
     */
    MeterStatisticsHolder processingTime;

    /**
     * Time between the SUCCESS snapshot and the later resumeTransaction call.
     */
    private MeterStatisticsHolder externalTime;

    /**
     * Null until initialize runs, so process on a non-initiated transaction before then would
     * throw NullPointerException.
     */
    private ExecutorService myThreadPool;

    private Counter outstandingCounter;

    private final Logger myLogger = LoggerFactory
            .createLogger("module.Runtime Processing.Runtime Engine");
    /**
     * Caps concurrent worker threads; further submissions queue inside the executor until a thread
     * is free.
     */
    private static final int THREAD_POOL_SIZE = 5;

    @Override
    public void initialize() throws LicenseException, Exception
    {
        super.initialize();
        myThreadPool =
                Executors.newFixedThreadPool(THREAD_POOL_SIZE,
                        new NamedThreadFactory(getName()
                                + "-CachedPool"));

        final CounterHandler counterHandler = CounterHandler.getInstance();

        processingTime =
                counterHandler.getMeter(getRuntimeEngine()
                        .getTransactionHandler().getConfigId(),
                        getCounterPreFixName(),
                        "Activity Time");

        externalTime =
                counterHandler.getMeter(getRuntimeEngine()
                        .getTransactionHandler().getConfigId(),
                        getCounterPreFixName(),
                        "External Time");

        // A system named "sys1" gives the counter name "sys1.outstanding".
        String outstandingCounterName =
                getSystem().getName() + '.'
                        + "outstanding";
        // Registered under the system's config id; the display name adds the system type in front,
        // so type "T" and system "sys1" give "T.sys1.outstanding".
        outstandingCounter =
                counterHandler
                        .createCounter(
                                getSystem().getConfig().getConfigId(),
                                outstandingCounterName,
                                4,
                                ValueType.PEG,
                                getSystem().getType().getName()
                                        + '.'
                                        + getSystem().getName()
                                        + '.'
                                        + "outstanding");

        // Registration comes only after outstandingCounter is set, so a periodic updateCounters
        // call from the handler finds the counter in place.
        counterHandler.monitorMe(this);

    }

    @Override
    public void cleanup()
    {
        // Unregisters before the pool goes down so the handler stops polling; shutdown accepts no
        // new commands but lets already queued ones run.
        CounterHandler.getInstance().stopMonitorMe(this);
        if (myThreadPool != null)
        {
            myThreadPool.shutdown();
        }
        super.cleanup();
    }

    @Override
    public final ProcessingResults process(final Transaction transaction)
    {
        // Initiated transactions run synchronously and the localProcess result is returned
        // unchanged; clearing the next activity stops routing here.
        if (transaction.isInitiator(this))
        {
            ProcessingResults result = null;
            getReadersLock();
            try
            {
                result = localProcess(transaction);
            }
            finally
            {
                releaseReadersLock();
            }
            transaction.setNextActivity(null);
            return result;
        }
        else
        {
            // The entry is put in the map before the command is submitted; otherwise a fast worker
            // could remove it first and leave a stale entry behind.
            transaction.suspend();
            outstandingTransactions.put(transaction.getFQId(), transaction);
            myThreadPool.execute(new ExecutorCommand(transaction));
            return ProcessingResults.SUSPEND;
        }
    }

    /**
     * Define this to perform the business logic of the activity. Whether the
     * transaction being processed was initiated by this Activity can be tested
     * with transaction.isInitiator(this).
     */
    protected abstract ProcessingResults localProcess(Transaction transaction);

    /**
     * Passes this activity as the initiator, which is what the isInitiator(this) test in process
     * later detects.
     */
    protected MasterTransaction createTransaction(final Request request)
            throws CongestionException
    {
        return super.createTransaction(this, request);
    }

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
     * Use this method to resume a transaction. Records the time spent waiting
     * externally and routes the transaction onwards.
     * 
     * @param transaction
     *            , The transaction to resume.
     */
    protected void resumeTransaction(final Transaction transaction)
    {
        // Accepts null, so a subclass can pass getTransaction's result straight in even when the
        // lookup found nothing.
        if (transaction != null)
        {
            // Taken before waiting for the transaction monitor, so time blocked on the lock is not
            // counted as external time.
            final long time = System.currentTimeMillis();
            // The worker holds this same monitor for all of run, so a reply arriving while
            // localProcess is still running waits until run exits; the worker's own FAIL and
            // TIMEOUT calls re-enter it.
            synchronized (transaction)
            {
                outstandingTransactions.remove(transaction.getFQId());
                // An already finished transaction is still removed from the map but neither routed
                // nor resumed.
                if (!transaction.isFinished())
                {
                    // Only a positive snapshot is measured; with snapshot 1000 and time 1250, 250
                    // ms are added to external time.
                    if (transaction.getSnapshotTime() > 0)
                    {
                        externalTime.addTime(time
                                - transaction.getSnapshotTime());
                    }
                    // Routing comes before resume so the next activity is set when the transaction
                    // continues.
                    route(transaction);
                    transaction.resume();
                }
            }
        }
    }

    /**
     * Used for DISCARD: the same steps as resumeTransaction but without recording external time.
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
     * Unlike the resume paths, fails the transaction without checking isFinished.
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

                    // SUCCESS alone leaves the transaction suspended and in the map, waiting for a
                    // subclass to resume it; every other handled result removes it.
                    switch (result)
                    {

                    case SUCCESS:
                        // One timestamp both ends processing time and starts the external wait:
                        // start 100, snapshot 130 gives 30 ms processing, and a reply at 400 later
                        // gives 270 ms external.
                        final long snapTime = System.currentTimeMillis();
                        myTransaction.setSnapshotTime(snapTime);
                        processingTime.addTime(snapTime - startTime);
                        incCounter(getSignature(myTransaction),
                                RequestTypes.SUCCESS);
                        return; // notice return not break
                    case DISCARD:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.DISCARDED);
                        resumeNonexternalTransaction(myTransaction);
                        break;
                    // FAIL and TIMEOUT are counted differently but both still resume and route the
                    // transaction rather than fail it.
                    case FAIL:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.FAILED);
                        resumeTransaction(myTransaction);
                        break;
                    case TIMEOUT:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.TIMEOUT);
                        resumeTransaction(myTransaction);
                        break;
                    // CRITICAL is counted as a failure and fails the transaction instead of
                    // routing it.
                    case CRITICAL:
                        incCounter(getSignature(myTransaction),
                                RequestTypes.FAILED);
                        failTransaction(myTransaction);
                        break;
                    // Any other result, such as SUSPEND, leaves the transaction suspended in the
                    // map with no new snapshot.
                    default:
                        break;
                    }
                }
                catch (final Exception e)
                {
                    // An exception from localProcess or from handling its result fails the
                    // transaction and logs it; no request counter is incremented on this path.
                    failTransaction(myTransaction);
                    myLogger.log(Level.SEVERE,
                            "Processing Error in " + getSystem().getName()
                                    + ": " + e, e);
                }

            }
        }
    }

    /**
     * Called by the counter handler after monitorMe; reports the current number of map entries.
     */
    public void updateCounters()
    {
        outstandingCounter
                .setValue(Integer.valueOf(outstandingTransactions.size()));
    }

    @Override
    public Integer getCounterType()
    {
        return 2;
    }
}
