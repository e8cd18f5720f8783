package cmg.runtime.engine.transaction;

import cmg.component.jmx.Agent;
import cmg.logging.TracerLoggingHelper;
import cmg.logging.filters.TraceFilter;
import cmg.logging.filters.TransactionLogFilter;
import cmg.logging.handlers.TraceDatabaseHandler;
import cmg.logging.records.TransactionRecord;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.NamedThreadFactory;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.Activity;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.services.TracerManagerBean;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.CounterUpdaterTask;
import cmg.services.counter.TPSSlidingWindow;
import cmg.services.counter.ValueType;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.handlers.BufferHandler;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class implements the TransactionHandlerInterface. It is responsible for
 * handling and keeping track of transactions during their lifecycle and acts
 * as factory for MasterTransactions. The TransactionHandler keeps track of
 * what Transactions are currently active and checks whether any Transaction
 * has timed out. Timed out Transactions are removed and their timeout is
 * handled on a separate executor.
 */

public class TransactionHandler
        implements
        TransactionHandlerInterface,
        TransactionHandlerMBean,
        CounterUpdaterTask,
        ThreadFactory {
    private static final String FQN = "runtime.engine.transaction.TransactionHandler.";

    private static final String MBN = "Runtime:type=TransactionHandler,name=";

    private final String fqn;

    private final String mbn;

    private TimeoutWatcher timeoutWatcher;

    /**
     * Holds only transactions inserted while active; entries leave on end, timeout or shutdown.
     */
    private final ConcurrentMap<Long, MasterTransaction> masterTransactions =
            new ConcurrentHashMap<Long, MasterTransaction>();

    /**
     * Shared by every processing executor this handler creates, including those built on resume.
     */
    private final BlockingQueue<Runnable> transactionQueue =
            new LinkedBlockingQueue<Runnable>();

    private ThreadPoolExecutor myThreadPoolExecutor = null;

    private final long myTransactionTimeout;

    private AtomicLong lastTransactionId = new AtomicLong(0);

    private final ConfigId myId;

    private int threadNumber = 0;

    private final Logger myTransactionLogger;

    private Logger myTraceLogger;

    private Logger myEnhancedTraceLogger;

    private static final String LOGGER_NAMESPACE = "module." + "Runtime Processing" + "." + "Transaction Handler";

    private final Logger myLogger;

    private static final CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();

    private Counter activeCounter;

    private Counter queueCounter;

    private Counter transactionFinished;

    private Counter transactionFailed;

    private Counter transactionSuccess;

    private MeterStatisticsHolder transactionQueueTime;

    private Counter tpsCounter;

    private final TPSSlidingWindow tpsWindow = new TPSSlidingWindow(12);

    private final Timer tpsTimer = new Timer();

    private static final long TPS_UPDATE_INTERVAL = 5 * 1000;

    private boolean isActive = false;

    private final ExecutorService myTimeoutExecutors;

    private static final int TIMEOUT_THREAD_POOL_SIZE = 5;

    private final List<TransactionEndedListener> transactionEndedListeners = new ArrayList<TransactionEndedListener>();

    /**
     * Default only; the constructor always overwrites it, and resumeProcessing() uses it to
     * rebuild the pool.
     */
    private int myProcessingPoolSize = 20;

    /**
     * This field is here to check for activity jumps loops. If more than
     * maxActivityVisits is seen, a warning is logged with SEVERITY WARNING and
     * the execution is not blocked. When trace sequence exceeds
     * maxActivityVisits * 10, then the severity is set to SEVERE. The variable
     * is set to 1000 by default and may be overriden using the system
     * transaction_maxActivityVisits flag by adding -Dtransaction_maxActivityVisits to the startup
     */

    private int maxActivityVisits = 1000;

    private String configurationLevelCounterName;

    /**
     * Reference for helper class to save/load pricing parameters
     */
    private PricingParameterHelper pricingParameterHandler;

    /**
     * Comparator that use Level.intValue to compare two Level
     */
    private Comparator<Level> levelComparator = new Comparator<Level>() {
        @Override
        public int compare(Level o1, Level o2) {
            // Null sorts below every level; two nulls are equal.
            if (o1 != null && o2 == null)
                return 1;
            else if (o1 == null && o2 != null)
                return -1;
            else if (o1 == null && o2 == null)
                return 0;
            Integer i1 = Integer.valueOf(o1.intValue());
            return i1.compareTo(o2.intValue());
        }
    };

    private static final String SEPARATOR = ".";

    private static final String MAX_ACTIVITY_VISITS_FLAG = "transaction_maxActivityVisits";

    /**
     * Internal constructor that instantiates the TransactionHandler.
     * 
     * @param id
     *            The Id which will be used too identify this instance of the
     *            TransactionHandler.
     * @param timeout
     *            The amount of time to elapse before a Transaction hosted by
     *            this TransactionHandler should be regarded as timedout.
     * @param processingThreadPoolSize
     *            Determines number of threads that are permanently available
     *            and able to process transactions in the system.
     */
    public TransactionHandler(ConfigId id, long timeout, int processingThreadPoolSize) {
        myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
        myProcessingPoolSize = processingThreadPoolSize;
        fqn = FQN + id;
        mbn = MBN + id;
        myId = id;
        myTransactionTimeout = timeout;
        myTransactionLogger = LoggerFactory.getTranasctionLogger(id);
        myTimeoutExecutors =
                Executors
                        .newFixedThreadPool(TIMEOUT_THREAD_POOL_SIZE,
                                new NamedThreadFactory(id.getConfigurationIdentificationName()));
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows
        // beyond processingThreadPoolSize and the zero keep-alive has no effect. This handler is
        // the thread factory.
        myThreadPoolExecutor =
                new ThreadPoolExecutor(
                        processingThreadPoolSize,
                        processingThreadPoolSize,
                        0,
                        TimeUnit.NANOSECONDS,
                        transactionQueue,
                        this);
        // The workers must be started here, because enqueue() offers work straight into
        // transactionQueue instead of calling execute(); without running core threads nothing
        // would ever take from the queue.
        myThreadPoolExecutor.prestartAllCoreThreads();

        try {
            // When the property is unset, parseInt receives null and throws; the default of 1000
            // is kept and the warning is logged showing "null".
            maxActivityVisits = Integer.parseInt(System.getProperty(MAX_ACTIVITY_VISITS_FLAG));
        } catch (Exception e) {
            myLogger.log(Level.WARNING, "-D" + MAX_ACTIVITY_VISITS_FLAG + "=\""
                    + System.getProperty(MAX_ACTIVITY_VISITS_FLAG) + "\"" + " default value(" + maxActivityVisits
                    + ") is used");
        }
    }

    /**
     * Registers counters for the transaction handler
     */
    public void initialize() {
        COUNTER_HANDLER.createCounter(myId, "transactions.created", ValueType.PEG,
                "transactions.created");
        COUNTER_HANDLER.createCounter(myId, "transactions.started", ValueType.PEG,
                "transactions.started");
        transactionFinished = COUNTER_HANDLER.createCounter(myId, "transactions.finished", ValueType.PEG,
                "transactions.finished");
        COUNTER_HANDLER.createCounter(myId, "transactions.timeout", ValueType.PEG,
                "transactions.timeout");
        COUNTER_HANDLER.createCounter(myId, "transactions.success", ValueType.PEG,
                "transactions.success");
        COUNTER_HANDLER.createCounter(myId, "transactions.failed", ValueType.PEG,
                "transactions.failed");
        COUNTER_HANDLER.createCounter(myId, "transactions.appended", ValueType.PEG,
                "transactions.appended");
        activeCounter =
                COUNTER_HANDLER.createCounter(myId, "transactions.active", ValueType.LEVEL,
                        "transactions.active");
        queueCounter =
                COUNTER_HANDLER.createCounter(myId, "transactions.queue", ValueType.LEVEL,
                        "transactions.queue");
        tpsCounter =
                COUNTER_HANDLER.createCounter(myId, "transactions.tps", ValueType.LEVEL,
                        "transactions.tps");

        // Samples the "transactions.started" counter every 5000 ms. That counter is created above,
        // so the schedule must come after it.
        tpsTimer.schedule(new UpdateTPSWindowTask(), TPS_UPDATE_INTERVAL, TPS_UPDATE_INTERVAL);

        pricingParameterHandler = new PricingParameterHelper(myId);
    }

    /**
     * Starts the internal timeout watcher thread and registers the MBean and
     * counter monitoring.
     */
    @Override
    public void startup() {
        // Calling startup() again while active does nothing.
        if (!isActive) {

            timeoutWatcher = new TimeoutWatcher("TransactionTimeoutWatcher", this);
            timeoutWatcher.start();
            Agent.register(mbn, this);
            CounterHandler.getInstance().monitorMe(this);
            isActive = true;

            myLogger.finer("TransactionHandler started");
        }
    }

    /**
     * Shuts down processing and the internal timeout watcher thread, and
     * removes and terminates all Transactions.
     */
    @Override
    public void shutDown() {

        // Shutdown and clear the work queue

        myThreadPoolExecutor.shutdown();
        // shutdownNow() discards timeout handlers that have not started yet, while the processing
        // pool only stops accepting work and lets running tasks finish.
        myTimeoutExecutors.shutdownNow();

        // From here on insertTransaction() terminates new transactions and enqueue() drops them.
        isActive = false;

        Agent.unregister(mbn);
        CounterHandler.getInstance().stopMonitorMe(this);
        timeoutWatcher.terminate();
        // Queued transactions are discarded, so the remaining processing workers find nothing more
        // to run.
        transactionQueue.clear();

        // Remove all existing Transactions. Add them to a List. Then
        // iterate over the List and terminate
        // transactions if possible. This has to be done outside the iteration
        // over the ConcurrentHashMap

        List<MasterTransaction> terminateList = new ArrayList<MasterTransaction>();
        Set<Long> keys = masterTransactions.keySet();
        for (Long key : keys) {
            // remove() returns null when endTransaction() or the timeout watcher took the entry
            // first, so each transaction is terminated here at most once.
            MasterTransaction removed = masterTransactions.remove(key);
            if (removed != null) {
                terminateList.add(removed);
            }
        }
        for (MasterTransaction transaction : terminateList)
            transaction.terminate();

        // Runs after the map and queue are emptied so the level counters read zero.
        updateCounters();

        // Finally the TPS timer is killed
        tpsTimer.cancel();

        myLogger.finer("TransactionHandler terminated");
    }

    /**
     * Puts the Transaction into an internal queue where it will be processed
     * according to FIFO.
     * 
     * @param transaction
     *            The Transaction to enqueue for execution.
     */
    public void enqueue(Transaction transaction) {
        // The queue is unbounded, so offer() always succeeds. While the handler is inactive the
        // transaction is dropped without being queued or terminated.
        if (isActive)
            ((BlockingQueue) transactionQueue).offer(transaction);
    }

    /**
     * Instantiates a MasterTransaction based on an Initiator and a Request,
     * correlates an Id with it and returns it.
     * 
     * @param activity
     *            The Initiator which is the owner of the Transaction.
     * @param request
     *            The Request used for the initiation of the Transaction.
     * @return The Master Transaction instantiated by the TransactionHandler.
     */
    public MasterTransaction createTransaction(TransactionInitiator activity, Request request) {
        if (null == request.getSignatureMetaData()) {
            myLogger.warning("Signature meta data null when transaction handler creates transaction. Initiator="
                    + request.getInitiator());
        }

        // -1 marks "not supplied". A value of -1 in the request map is treated as missing, and the
        // id stays -1 when the local node is not a ConfigurableNodeImpl.
        long globalTransactionId = -1;
        Long transactionSequence = null;

        // get global id from map data
        try {
            Object data = request.getData();
            if (data instanceof Map) {
                Object o = ((Map) data).get("__GlobalTransactionID");
                // Only Long values are taken; an Integer or String under this key is ignored.
                if (o != null && o instanceof Long) {
                    globalTransactionId = ((Long) o).longValue();
                }

                // get __TraceSequence from map data. This one is set by the Trace
                // Collector in order to correlate several traces.
                o = ((Map) data).get("__TraceSequence");
                if (o != null && o instanceof Long) {
                    transactionSequence = (Long) o;
                }
            }
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Exception when getting globalid", e);
        }

        // create global id
        if (globalTransactionId == -1) {
            Node node = Services.getLocalNode();
            if (node instanceof ConfigurableNodeImpl) {
                ConfigurableNodeImpl server = (ConfigurableNodeImpl) node;
                globalTransactionId = server.getGlobalTransactionManager().getNextId();
            }
        }

        // Local ids start at 0 and are unique within this handler; getAndIncrement() keeps them
        // unique across threads.
        MasterTransactionImpl master =
                new MasterTransactionImpl(this, activity, request, lastTransactionId.getAndIncrement(),
                        globalTransactionId, getTraceLevel());
        if (transactionSequence != null) {
            master.setTraceSequence(transactionSequence.longValue());
        }

        return master;
    }

    /**
     * 
     * Determine the trace hierarchy between enhanced and regular (TRA) traces,
     * and return the level of the trace that is currently enabled with lowest
     * hierarchy (i.e. OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST,
     * ALL).
     * 
     * @return lowest level of all traces
     */
    public Level getTraceLevel() {
        Level tx = myTransactionLogger != null ? myTransactionLogger.getLevel() : Level.OFF;

        Level tc = getEnhancedTraceLogger() != null ? getEnhancedTraceLogger().getLevel() : Level.OFF;

        // Returns the more verbose of the two levels, taking the transaction logger's on a tie.
        // Example: INFO (800) against FINEST (300) gives FINEST. Level.OFF has the highest int
        // value, so it only wins when both are OFF. A logger whose getLevel() returns null makes
        // this method return null, because null sorts lowest.
        return levelComparator.compare(tx, tc) <= 0 ? tx : tc;
    }

    /**
     * Inserts a MasterTransaction into the TransactionHandler and then
     * correlates it with its Id. If the TransactionHandler is not active the
     * Transaction is terminated instead.
     * 
     * @param transaction
     *            The Transaction to add.
     */
    public void insertTransaction(MasterTransaction transaction) {
        if (isActive) {
            // With a duplicate id the first transaction stays registered and the later one is
            // neither stored nor terminated.
            masterTransactions.putIfAbsent(transaction.getId(), transaction);

        } else {
            transaction.terminate();
        }

    }

    /**
     * Stats and logging run even if the entry was already removed by the timeout watcher.
     * Listeners are called afterwards, in the order they were added.
     */
    public void endTransaction(MasterTransaction transaction, boolean success) {
        // remove the transaction from the list of transactions
        masterTransactions.remove(transaction.getId());

        // update the transaction statistics
        updateTransactionStats(transaction);

        // log this transaction
        logTransaction(transaction, success);

        for (TransactionEndedListener listener : transactionEndedListeners) {
            listener.handleTransactionEnded(transaction);
        }
    }

    /**
     * This method is used to update transaction stats. It is currently called
     * when the master transaction is ended
     * 
     * @param transaction
     *            The transaction from which the stats should be updated
     */
    private void updateTransactionStats(MasterTransaction transaction) {
        for (Transaction subTransaction : transaction.getTransactions()) {

            String counterPreFixName = subTransaction.getLatestActivity().getCounterPreFixName();
            Activity activity = subTransaction.getLatestActivity();

            // Time meters are fed only for sub-transactions in FINAL state; the per-signature
            // processing meter below is fed for every sub-transaction.
            if (subTransaction.getState() == TransactionState.FINAL) {

                activity.addTimeToMeterTransactionTotalTime(myId, subTransaction.getTotalTime());
                activity.addTimeToMeterTransactionExecutionTime(myId, subTransaction.getProcessingTime());
                activity.addTimeToMeterTransactionSetupTime(myId, subTransaction.getInitialTime());
                // The queue-time meter is looked up once, on first use, and then cached.
                if (transactionQueueTime == null) {
                    transactionQueueTime =
                            COUNTER_HANDLER.getMeter(myId, myId.getConfigName(),
                                    "Queue Time");
                }
                transactionQueueTime.addTime(subTransaction.getQueueTime());
            }

            SignatureMetaData sig = transaction.getRequest().getSignatureMetaData();

            if (null != sig) {
                // The meter name is the activity prefix, a dot and the signature counter name,
                // e.g. "A" and "B" give "A.B".
                String name = counterPreFixName.concat(SEPARATOR).concat(sig.getCounterName());
                MeterStatisticsHolder meter = COUNTER_HANDLER.getMeter(myId, name, "processingTime");
                if (null != meter) {
                    meter.addTime(subTransaction.getProcessingTime());
                } else {
                    myLogger.warning("No meter found for " + name);
                }
            } else {
                myLogger.warning("Unable to create request name for ".concat(counterPreFixName).concat(
                        " Request signature is null."));
            }

        }
    }

    /**
     * Logs the transaction on the appopriate levels. Log level will be set as
     * INFO for a successful transaction otherwise it will be set as SEVERE
     * 
     * @param transaction
     * @param success
     *            boolean Indicating if the transaction was successful or not
     */
    private void logTransaction(MasterTransaction transaction, boolean success) {
        Level currentLevel = Level.INFO;
        if (!success) {
            currentLevel = Level.SEVERE;
        }

        LogRecord record = null;
        // One record is built at most once and reused for the transaction, trace and enhanced
        // trace loggers.
        if (myTransactionLogger.isLoggable(currentLevel)) {
            record = new TransactionRecord(transaction, currentLevel);
            myTransactionLogger.log(record);
        }

        // Runs once a TransactionLogFilter reports itself disabled: the node's last logging state
        // is reloaded and the filter removed, so later transactions skip this block. If the node
        // is not a ConfigurableNodeImpl the filter stays and the check repeats for every
        // transaction.
        if (myTransactionLogger.getFilter() != null
                && myTransactionLogger.getFilter() instanceof TransactionLogFilter
                && !((TransactionLogFilter) myTransactionLogger.getFilter()).isFilterEnabled()) {
            Node node = Services.getLocalNode();

            if (node instanceof ConfigurableNodeImpl) {
                ConfigurableNodeImpl server = (ConfigurableNodeImpl) node;
                // Load last configuration

                synchronized (this) {
                    try {
                        server.loadLastLoggingState(server.getConfiguration(getConfigId()));
                    } catch (IllegalConfigurationException e) {
                        myLogger.log(Level.WARNING, "Could not save IniFile: " + e.getMessage(), e);
                    }
                }
                myTransactionLogger.setFilter(null);
            }
        }

        // The trace logger is fed based on the transaction logger's level, not its own, which is
        // set to ALL on creation.
        if (myTransactionLogger.isLoggable(Level.FINEST)) {
            if (record == null) {
                record = new TransactionRecord(transaction, currentLevel);
            }
            getTraceLogger().log(record);
        }

        // isTraceEnabled() may also set the enhanced trace logger to FINEST as a side effect.
        if (isTraceEnabled()) {
            if (record == null) {
                record = new TransactionRecord(transaction, currentLevel);
            }
            getEnhancedTraceLogger().log(record);
        }
    }

    /**
     * Runs through all Transactions in the internal Map. For any expired
     * (timedout) Transactions a new Runnable is created and handed to the
     * timeout executor to not block the TransactionHandling.
     * 
     * @return long Indicating the next time this Thread should be awaked due to
     *         that a Transaction can expire if the next Transaction is taken
     *         into account.
     */
    long checkCollection() {
        long timeoutTime = System.currentTimeMillis() - myTransactionTimeout;
        MasterTransaction nextTransaction = getOldestTransaction();
        while (nextTransaction != null && nextTransaction.getStartTime() < timeoutTime) { // time to check termination
            // Removing the entry before the next search is what ends the loop; otherwise
            // getOldestTransaction() would return the same expired transaction forever.
            masterTransactions.remove(nextTransaction.getId());
            // Timeout handling runs on its own pool so a slow timeout() cannot delay the scan of
            // the other transactions.
            myTimeoutExecutors.execute(new TransactionTimeoutExecutor(nextTransaction));
            nextTransaction = getOldestTransaction();
        }
        // Returns the milliseconds until the oldest remaining transaction expires. With a 30000 ms
        // timeout and an oldest start 10000 ms ago this is 20000; with no transactions it is the
        // full timeout. The value is never negative, since the loop leaves only transactions with
        // a start time at or after timeoutTime.
        return nextTransaction != null ? nextTransaction.getStartTime() - timeoutTime : myTransactionTimeout;
    }

    /**
     * Linear scan over all entries on every call; on equal start times the first one seen is kept.
     */
    private MasterTransaction getOldestTransaction() {
        long startTime = Long.MAX_VALUE;
        long curStartTime = 0;
        MasterTransaction oldestTransaction = null;
        for (MasterTransaction transaction : masterTransactions.values()) {
            curStartTime = transaction.getStartTime();
            if (transaction.getStartTime() < startTime) {
                startTime = curStartTime;
                oldestTransaction = transaction;
            }
        }
        return oldestTransaction;
    }

    /**
     * The TimeoutWatcher periodically checks for timed out Transactions.
     */
    private class TimeoutWatcher extends Thread {
        private volatile boolean isRunning = false;

        TransactionHandler myHandler;

        private final Object mutex = new Object();

        /**
         * Instantiates a TimeoutWatcher with a specified Id (Thread name) and a
         * reference to the hosting TransactionHandler.
         * 
         * @param name
         *            The Thread name to have.
         * @param handler
         *            The hosting TransactionHandler.
         */
        public TimeoutWatcher(String name, TransactionHandler handler) {
            super(name);
            myHandler = handler;
        }

        /**
         * Terminates the TimeoutWatcher by clearing the running flag and
         * waking it up.
         */
        public void terminate() {
            isRunning = false;
            synchronized (mutex) {
                mutex.notify();
            }
        }

        /**
         * Reconfiguration of TransactionHandler.
         */
        public void reconfigure() {
            // Wakes the watcher early so the next scan runs without waiting out the previous
            // delay.
            synchronized (mutex) {
                mutex.notify();
            }
        }

        /**
         * Overriden run()-method in the TimeoutWatcher. For every iteration it
         * will call the TransactionHandlers .checkCollection() and then, based
         * on the return value, put itself to sleep for that amount of time or
         * until notified.
         */
        @Override
        public void run() {
            isRunning = true;

            while (isRunning) {
                long delay = myHandler.checkCollection();

                synchronized (mutex) {
                    try {
                        // A delay of zero makes the watcher scan again at once without waiting.
                        if (delay > 0) {
                            mutex.wait(delay);
                        }
                    } catch (InterruptedException e) {
                        if (myLogger.isLoggable(Level.FINER))
                            myLogger.finer("TransactionHandler->TimeoutWatcher interrupted");
                    }
                }
            }

            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("TransactionHandler->TimeoutWatcher ended");
        }

    }

    /**
     * @return the components MBN
     */
    public String getComponentMBN() {
        return mbn;
    }

    /**
     * @return the components FQN
     */
    public String getFQName() {
        return fqn;
    }

    /**
     * @return the components Id
     */
    public String getId() {
        return myId.getConfigurationIdentificationName();
    }

    /**
     * @return The Id used by the instance of the TransactionHandler
     */
    @Override
    public ConfigId getConfigId() {
        return myId;
    }

    /**
     * @return The logger used by the instance of the TransactionHandler
     */
    public Logger getLogger() {
        return myLogger;
    }

    /**
     * @return The transaction tracer logger used by the instance of the TransactionHandler
     */
    private Logger getTraceLogger() {
        if (myTraceLogger == null) {
            myTraceLogger = TracerLoggingHelper.getInstance().getTraceLogger(myId);
            myTraceLogger.setLevel(Level.ALL);
        }
        return myTraceLogger;
    }

    /**
     * Creates and enables the filter for transaction logging by Log Level
     * 
     * @param level
     * @param maxTrans
     * @return true if a transaction log filter was already enabled
     */
    public boolean enableFilterForTransactionLogging(String level, int maxTrans, String source, String expression) {
        TransactionLogFilter tf =
                new TransactionLogFilter(maxTrans, level, source, expression);
        boolean isFilterAlreadyEnabled = false;
        if (myTransactionLogger.getFilter() != null && myTransactionLogger.getFilter() instanceof TransactionLogFilter) {
            isFilterAlreadyEnabled = ((TransactionLogFilter) myTransactionLogger.getFilter()).isFilterEnabled();
        }
        // Any previous filter is always replaced; the return value only reports whether the old
        // one was enabled.
        myTransactionLogger.setFilter(tf);
        ((TransactionLogFilter) myTransactionLogger.getFilter()).setFilterEnabled(true);
        return isFilterAlreadyEnabled;

    }

    public void disableTransactionLoggingFilter() {
        myTransactionLogger.setFilter(null);
    }

    /**
     * Enables enhanced tracing of transactions with the given filter.
     */
    public void enableTrace(TraceFilter traceFilter) throws ActivitySetupException {
        Logger logger = getEnhancedTraceLogger();

        logger.setLevel(Level.FINEST); // here we need to set finest to ensure
        // that logrecord is created.

        traceFilter.setIsStopped(false);
        logger.setFilter(traceFilter);

        String traceName = traceFilter.getTraceCollectionName();
        int count = traceFilter.getCount();
        int traceId = traceFilter.getTraceId();

        Handler[] handlers = logger.getHandlers();
        // Only the first BufferHandler wrapping a TraceDatabaseHandler is configured. With no such
        // handler, the level and filter are still set.
        for (Handler handler : handlers) {
            if (handler instanceof BufferHandler
                    && ((BufferHandler) handler).getHandler() instanceof TraceDatabaseHandler) {
                TraceDatabaseHandler traceHandler = (TraceDatabaseHandler) ((BufferHandler) handler).getHandler();

                traceHandler.setActiveTC(traceName, traceId, count);

                try {
                    // Any running collection with the same name is stopped before the new settings
                    // are applied.
                    traceHandler.stopCollection(traceName);
                } catch (Exception e) {
                    // ignore if we cannot stop something that is not
                    // started
                }

                try {
                    String url = TracerManagerBean.getInstance().getJmsUrl();

                    traceHandler.setBrokerUrl(url);
                    logger.setLevel(Level.FINEST);
                } catch (Exception e) {
                    // On failure the trace is switched off and its filter stopped before the
                    // exception is thrown.
                    disableTrace();
                    throw new ActivitySetupException("Trace Server cannot be started.", e);
                }

                traceHandler.setFilterSettings(traceFilter.getFilterSettings());
                traceHandler.setMyLogger(traceFilter.getConfigurableNodeLogger());
                traceHandler.setTraceCollectionName(traceName);

                break;
            }
        }
    }

    /**
     * Disables enhanced tracing and stops the trace filter.
     */
    public void disableTrace() {
        // getEnhancedTraceLogger() must run first, because the next line reads
        // myEnhancedTraceLogger directly and it is created lazily.
        getEnhancedTraceLogger().setLevel(Level.OFF);
        ((TraceFilter) myEnhancedTraceLogger.getFilter()).setIsStopped(true);
    }

    /**
     * Check if the trace is enabled for this transaction handler. Trace is
     * regarded as disabled when the enhanced trace logger level is above
     * Level.FINEST and the trace filter is null or stopped. Otherwise the
     * logger level is set to Level.FINEST.
     * 
     * @return true if trace is enabled
     */
    public boolean isTraceEnabled() {
        // Trace counts as disabled only when both the level is above FINEST and the filter is null
        // or stopped; either condition alone leaves it enabled.
        if (getEnhancedTraceLogger().getLevel().intValue() > Level.FINEST.intValue()
                && (myEnhancedTraceLogger.getFilter() == null
                        || ((TraceFilter) myEnhancedTraceLogger.getFilter()).isStopped())) {
            return false;
        }

        // Make sure the level right.
        myEnhancedTraceLogger.setLevel(Level.FINEST);
        return true;
    }

    private Logger getEnhancedTraceLogger() {
        if (myEnhancedTraceLogger == null) {
            myEnhancedTraceLogger = TracerLoggingHelper.getInstance().getEnhancedTraceLogger(myId);
        }
        return myEnhancedTraceLogger;
    }

    /**
     * @return The number of Transactions hosted by the instance of the
     *         TransactionHandler
     */

    @Override
    public int getActiveTransactions() {
        return masterTransactions.size();
    }

    /**
     * @return The Transactions timeout time.
     */

    @Override
    public long getTransactionTimeout() {
        return myTransactionTimeout;
    }

    /**
     * Updates the active, queue and tps counters.
     * 
     * @see CounterUpdaterTask#updateCounters()
     */
    public void updateCounters() {
        activeCounter.setValue(Long.valueOf(masterTransactions.size()));
        queueCounter.setValue(Long.valueOf(transactionQueue.size()));
        tpsCounter.setValue(tpsWindow.getTPSValue());
    }

    /**
     * The Transaction Timeout Executor used to handle any operations needed
     * when a Transaction timetouts. This is run by a separate thread.
     */
    private static class TransactionTimeoutExecutor implements Runnable {
        private final MasterTransaction myTransaction;

        /**
         * Instantiates a TransactionTimeoutExecutor with a reference to the
         * timedout Transaction
         * 
         * @param transaction
         *            The timedout Transaction
         */
        public TransactionTimeoutExecutor(MasterTransaction transaction) {
            myTransaction = transaction;
        }

        @Override
        public void run() {
            myTransaction.timeout();
        }
    }

    /**
     * Task responsible for update the TPS window.
     * 
     */
    private class UpdateTPSWindowTask extends TimerTask {
        @Override
        public void run() {
            try {
                Counter counter = COUNTER_HANDLER.getCounter(myId, "transactions.started");
                tpsWindow.put(System.currentTimeMillis(), counter.getValue());
            } catch (Throwable e) {
                if (myLogger != null) {
                    myLogger.log(Level.SEVERE, "Failed to update TPS window (" + myId + ") : " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Add a TransactionEndedListener, which will be notified when a transaction
     * has ended.
     * 
     * @param listener
     */
    public void addTransactionEndedListener(TransactionEndedListener listener) {
        transactionEndedListeners.add(listener);
    }

    /**
     * Removes a TransactionEndedListener
     * 
     * @param listener
     */
    public void removeTransactionEndedListener(TransactionEndedListener listener) {
        transactionEndedListeners.remove(listener);
    }

    @Override
    public Thread newThread(Runnable r) {
        // The suffix keeps counting across resumeProcessing(), so thread names are not reused,
        // e.g. "Processing Thread 20" for the first thread of a resumed 20-thread pool.
        return new Thread(r, "[" + myId + "] Processing Thread " + (threadNumber++));
    }

    /**
     * Increases the successfully finished transactions.
     */
    public void increaseTransactionSuccess() {
        // Looked up on first use; a repeated lookup from concurrent callers returns the same
        // registered counter.
        if (transactionSuccess == null) {
            transactionSuccess = COUNTER_HANDLER.getCounter(myId, "transactions.success");
        }
        transactionSuccess.inc();
    }

    /**
     * Increases finished transactions.
     * 
     * @param size
     *            to increase with
     */
    public void increaseTransactionFinished(int size) {
        if (transactionFinished == null) {
            transactionFinished = COUNTER_HANDLER.getCounter(myId, "transactions.finished");
        }
        transactionFinished.incValue(size);
    }

    /**
     * Increases failed transactions.
     * 
     * @param failureReasonDesc
     *            which defines the type of failure
     */
    public void increaseTransactionFailed(String failureReasonDesc) {
        if (transactionFailed == null) {
            transactionFailed = COUNTER_HANDLER.getCounter(myId, "transactions.failed");
        }
        transactionFailed.inc();
        // Every failure also raises a notification, in addition to the counter.
        Services.notify(NotificationId.OLM_TRANSACTION_FAILED, "Transaction " + failureReasonDesc);
    }

    /**
     * This method is used to check sequence of the trace. The main purpose is
     * to detect activity jump loop. If an abnormality is detected, a log is
     * generated with severity WARNING or SEVERE (if
     * traceSequence >= maxActivityVisist * 10)
     * 
     * @param t
     *            Transaction We need some information such as global id and
     *            transaction id
     * 
     * @param traceSequence
     *            Long value representing the long of activity visits.
     */
    public void checkSequence(Transaction t, long traceSequence) {
        // With the default of 1000, sequences 1000 to 9999 log WARNING and 10000 or more log
        // SEVERE; below 1000 nothing is logged.
        if (traceSequence >= maxActivityVisits && traceSequence < maxActivityVisits * 10) {
            Logger l = getLogger();
            if (l.isLoggable(Level.WARNING)) {
                l.log(Level.WARNING, "Transaction TID:'" + t.getId() + "' GID:" + t.getGlobalId()
                        + " has reached max activity visits : " + traceSequence + " >= " + maxActivityVisits);
            }
        } else if (traceSequence >= maxActivityVisits * 10) {
            Logger l = getLogger();
            if (l.isLoggable(Level.SEVERE)) {
                l.log(Level.SEVERE, "Transaction TID:'" + t.getId() + "' GID:" + t.getGlobalId()
                        + " has reached max activity visits : " + traceSequence + " >= " + maxActivityVisits);
            }
        }
    }

    /**
     * Pause transaction processing in a graceful manner. If processing queue is
     * not empty, or if processing is still ongoing after a specific timeout,
     * pause processing will fail.
     * 
     * @return true if pause was successful, false otherwise
     * @throws InterruptedException
     */
    @Override
    public boolean pauseProcessing() throws InterruptedException {
        long maxTimeoutTime = 2000L;
        // The wait is a fifth of the transaction timeout, capped at 2000 ms: 5000 ms gives 1000,
        // 30000 ms gives 2000.
        long terminationTimeout = Math.min(myTransactionTimeout / 5L, maxTimeoutTime);
        // After shutdown() the existing workers still drain the shared queue, so the pause
        // succeeds only if the queue is emptied and running work finishes within the wait. On
        // false the executor stays shut down.
        myThreadPoolExecutor.shutdown();

        return myThreadPoolExecutor.awaitTermination(terminationTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts transaction processing again after being paused
     */
    @Override
    public void resumeProcessing() {
        // isShutdown() is true after any pauseProcessing() call, whether or not the pause returned
        // true.
        if (myThreadPoolExecutor.isShutdown()) {
            // The new executor reuses the same transactionQueue, so transactions offered while
            // paused are picked up here. Workers of an old executor that has not yet terminated
            // may still take from the same queue.
            myThreadPoolExecutor =
                    new ThreadPoolExecutor(myProcessingPoolSize, myProcessingPoolSize, 0, TimeUnit.NANOSECONDS,
                            transactionQueue,
                            this);
            myThreadPoolExecutor.prestartAllCoreThreads();
        }
    }

    /**
     * This method returns configurationLevelCounterName.<br>
     * 
     * @return configurationLevelCounterName String
     */
    public String getConfigurationLevelCounterName() {

        return configurationLevelCounterName;
    }

    /**
     * This method sets configurationLevelCounterName.<br>
     * 
     * @param configurationLevelCounterName
     *            The configurationLevelCounterName to set.
     */
    public void setConfigurationLevelCounterName(String configurationLevelCounterName) {

        SupportSystemType supportSystemType =
                SupportSystemType.checkSupportSystemType(configurationLevelCounterName);
        // The stored name is derived from the support system type and "tps"; the argument itself
        // is not kept.
        this.configurationLevelCounterName =
                PricingParameterHelper.getPricePrameterCounterType(supportSystemType,
                        "tps");
        // pricingParameterHandler is created in initialize(), which must run before this setter.
        pricingParameterHandler.setConfigurationLevelCounterName(this.configurationLevelCounterName);
    }

    /**
     * This method returns pricingParameterHandler.<br>
     * 
     * @return PricingParameterHelper
     */
    public PricingParameterHelper getPricingParameterHandler() {
        return pricingParameterHandler;
    }
}
