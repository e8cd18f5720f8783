/*
 * Runs one test of a configuration outside its normal deployment. execute prepares the
 * configuration, builds a transaction handler with a master transaction, and puts the tester's map
 * event on a single transaction. executeTransaction then drives activities one by one from a
 * chosen start activity until it reaches a breakpoint, an activity kind it cannot run, or a
 * non-success result; canProcessActivity decides what may run, and initilizeSpecial compiles the
 * configuration's sources before certain activities. Dummy start-point and breakpoint activities
 * are pushed onto the trace, and afterwards every transaction's trace is flattened into from/to
 * TraceItems. The static configuration field is shared between execute and initilizeSpecial, so
 * execute is synchronized.
 */
package cmg.services.at;

import cmg.runtime.engine.activity.AbstractProcessingActivity;
import cmg.runtime.engine.activity.AbstractRoutingActivity;
import cmg.runtime.engine.activity.AbstractSynchronousProcessingActivity;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.TraceEntry;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionHandler;
import cmg.runtime.engine.transaction.TransactionState;
import cmg.services.Activity;
import cmg.services.ActivityImpl;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.ConfigurableNodeImplLauncher;
import cmg.services.compiler.CompilerService;
import cmg.services.config.ActivityTesterConfiguration;
import cmg.services.trace.TraceItem;
import cmg.stdapp.javaformatter.JavaFormatter;
import cmg.stdapp.routers.valuerouter.ValueRouter;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an activity tester configuration against a configuration and collects the resulting trace.
 */
public class ActivityTester {

    /**
     * Set by each execute call and read by initilizeSpecial while that call runs; the synchronized
     * execute keeps one test from replacing it while another is running.
     */
    private static Configuration configuration = null;

    /**
     * Execute the activity tester.
     * @param node this is an instance of ConfigurableNodeImpl to support locations.
     * @param configId the configuration to execute
     * @param activities the collection of activities involved.
     * @param activityTesterConfiguration the test configuration to be executed.
     * @param activityLaunchThreadPool the thread pool used to launch the configuration.
     * @return Result of the test
     * @throws RemoteException In case of any exception
     */
    @SuppressWarnings("deprecation")
    public static synchronized ActivityTesterResult execute(
                                               ConfigurableNodeImpl node,
                                               ConfigId configId,
                                               List<Activity> activities,
                                               ActivityTesterConfiguration activityTesterConfiguration,
                                               ExecutorService activityLaunchThreadPool) throws RemoteException {

        // A null test configuration skips all setup and returns a result with an empty trace list.
        if (null != activityTesterConfiguration) {
            try {
                configuration = node.getConfiguration(configId);
                ConfigurableNodeImplLauncher launcher = new ConfigurableNodeImplLauncher(node, configuration, activityLaunchThreadPool);
                launcher.prepareConfiguration(configuration);
            } catch (IllegalConfigurationException e) {
                // Only the message of the configuration error is carried into the RemoteException,
                // since the message-only constructor is used.
                throw new RemoteException(e.getMessage());
            }
            Map<String, Activity> theActivities = new HashMap<String, Activity>();
            // index activities by name
            for (Activity activity : activities) {
                // Keys are full activity names, and the start activity lookup below must match one
                // of them; a later activity with the same name replaces an earlier one.
                theActivities.put(activity.getName(), activity);
            }
            Logger logger = LoggerFactory.createLogger("transaction."+configId.getSystemQualifiedName());
            logger.setLevel(Level.FINEST);
            // create transactionHandler
            TransactionHandler transactionHandler = new TransactionHandler(configId, 
                                                                           configuration.getProfile().transactionTimeout.getIntValue().intValue(), 
                                                                           configuration.getProfile().processingThreadPoolSize.getIntValue());
            // The handler is initialized before any transaction is created from it; its timeout
            // and thread pool size come from the configuration profile.
            transactionHandler.initialize();
            // create master transaction
            MasterTransaction masterTransaction = transactionHandler.createTransaction(new ActivityTesterInitialActivity(configuration), new UnmanagedRequest());
            // create single transaction
            Transaction theTransaction = masterTransaction.createTransaction();
            // set event on the single transaction
            MapEvent mapEvent = activityTesterConfiguration.getMapEvent();
            // The configuration's namespace broker is attached to the event before the event goes
            // onto the transaction.
            mapEvent.setNameSpaceBroker(configuration.getNameSpaceBroker());
            theTransaction.setEvent(mapEvent);
            //Convert breakpoints to qualified names
            List<String> breakPoints = new ArrayList<String>();
            for (String breakPoint : activityTesterConfiguration.getBreakpoints()) {
                // Breakpoints arrive as short names and are prefixed with the collection name and
                // revision id, so breakpoint X becomes collection/revision/X; this is the form
                // compared with activity names in executeTransaction.
                String newKey = configuration.getCollectionName() + '/' + configuration.getConfigRevId().toString() + '/' + breakPoint;
                breakPoints.add(newKey);
            }
            // get start activity
            String nextActivityName = configuration.getConfigRevId().getConfigCollection() + '/' + configuration.getConfigRevId().toString() + '/' + activityTesterConfiguration.getStartPoint().getToActivityName();
            // The start activity is looked up by the start point's to-activity, prefixed with the
            // collection and revision taken from the configuration revision id.
            Activity startActivity = theActivities.get(nextActivityName);

            Activity startPointActivity = new ActivityTesterDummyActivity();
            // Both dummies get renamed clones of the start activity's system, so -startpoint- and
            // -breakpoint- appear as from and to names in the trace items built below while the
            // real activity's system keeps its name.
            BaseSystem baseSystemStartpoint = (BaseSystem) startActivity.getSystem().clone();
            baseSystemStartpoint.setName("-startpoint-");
            startPointActivity.setSystem(baseSystemStartpoint);
            // place a dummy activity on stack to the breakpoint
            Activity breakPointActivity = new ActivityTesterDummyActivity();
            BaseSystem baseSystemEndpoint = (BaseSystem) startActivity.getSystem().clone();
            baseSystemEndpoint.setName("-breakpoint-");
            breakPointActivity.setSystem(baseSystemEndpoint);
            // execute transactions
            boolean startPointAdded = false;
            boolean doLoop = true;
            // Each pass takes the first transaction that is neither FINAL nor FAILED, runs it to
            // its stopping point and restarts the scan, because running one may add transactions
            // to the master; the loop ends once a pass finds nothing to run.
            while (doLoop) {
                doLoop = false;
                List<Transaction> transactions = masterTransaction.getTransactions();
                for (int i = 0; i < transactions.size(); i++) {
                    Transaction transaction = transactions.get(i);
                    TransactionState transactionState = transaction.getState();
                    // The condition is true exactly when the state is FINAL or FAILED, since the
                    // two comparisons cannot both hold for one state.
                    if ((transactionState == TransactionState.FINAL && (transactionState != TransactionState.FAILED))
                        || (transactionState != TransactionState.FINAL && (transactionState == TransactionState.FAILED))) {
                        // just skip current transaction, in case it is completed or failed
                        continue;
                    } else {
                        // activate transaction
                        transaction.activate();
                        if (!startPointAdded) {
                            startPointAdded = true;
                            // Only the first transaction that runs gets the start-point dummy as
                            // its first trace entry.
                            transaction.pushTrace(startPointActivity); // add a dummy activity as startPoint   
                        }
                        executeTransaction(startActivity, breakPointActivity, transaction, breakPoints);
                        // transaction terminate
                        transaction.terminate();
                        // Only the first run starts at the chosen start activity; later runs pass
                        // null, so executeTransaction asks each transaction for its own next
                        // activity.
                        startActivity = null;
                        doLoop = true;
                        break;
                    }
                }
            }
            List<TraceItem> theTraceItems = new ArrayList<TraceItem>();
            List<Transaction> theTransactionList = masterTransaction.getTransactions();
            String from = "";
            String to = "";
            String configName = "";
            for (int i = 0; i < theTransactionList.size(); i++) {
                Transaction theTransactionEntry = theTransactionList.get(i);
                // Starting at 1 pairs each trace entry with the one before it. A trace of
                // -startpoint-, A, B, -breakpoint- yields three items: -startpoint- to A, A to B,
                // and B to -breakpoint-. A trace with fewer than two entries yields none.
                for (int traceEntryCounter = 1; traceEntryCounter < theTransactionEntry.getTrace().size(); traceEntryCounter++) {
                    TraceEntry theEntry = theTransactionEntry.getTrace().get(traceEntryCounter);
                    from = theTransactionEntry.getTrace().get(traceEntryCounter - 1).getOwner().getSystem().getName();
                    to = theEntry.getOwner().getSystem().getName();
                    // The config name comes from the configuration that the entry's previous
                    // activity belongs to; each item also carries the transaction id, its last
                    // transition time stamp, and the entry's event, state and event size.
                    configName = ((ActivityImpl) theEntry.getPreviousActivity()).belongsTo().getConfigName();
                    theTraceItems.add(new TraceItem((int) theTransactionEntry.getId(), theTransactionEntry.getLastTransitionTimeStamp(), from, to, theEntry.getEvent(), theEntry.getState().toString(),
                                                    false, "type", theEntry.getEvent().size(), configName));
                }
            }
            return new ActivityTesterResult(theTraceItems);
        } else {
            return new ActivityTesterResult(new ArrayList<TraceItem>());
        }
    }

    /**
     * Runs activities on one transaction, starting from next, or from the transaction's own next
     * activity when next is null, and pushes each onto the trace before processing it. The loop
     * continues while process returns SUCCESS. A breakpoint name, a null next activity or a kind
     * rejected by canProcessActivity is replaced by the breakpoint dummy, which is pushed and ends
     * the run unprocessed. Any exception, including the one thrown for a CRITICAL result, fails
     * the transaction and is rethrown as a RemoteException carrying only its message.
     */
    @SuppressWarnings("deprecation")
    private static void executeTransaction(
                                           Activity next,
                                           Activity breakPointActivity,
                                           Transaction transaction,
                                           List<String> breakPoints) throws RemoteException {
        boolean nextActivityIsBreakpoint = false;
        if (null == next) {
            next = transaction.getNextActivity();
            // If the first activity taken from the transaction has a name in breakPoints, it is
            // swapped for the dummy before anything runs.
            nextActivityIsBreakpoint = breakPoints.contains(next.getName());
            if (nextActivityIsBreakpoint) {
                next = breakPointActivity;
            }
        }
        ProcessingResults result = ProcessingResults.SUCCESS;
        while (result == ProcessingResults.SUCCESS) {
            if (nextActivityIsBreakpoint || !canProcessActivity(next)) {
                next = breakPointActivity;
            }
            // Equality with the dummy ends the run: the dummy is recorded on the trace but never
            // initialized or processed.
            if (next.equals(breakPointActivity)) {
                transaction.pushTrace(next);
                break;
            }
            try {
                // processing current activity
                next.initialize();
                // check for special activity requirements.
                initilizeSpecial(next);
                // The activity is pushed after initialization and special compilation but before
                // processing, so it appears in the trace even when processing throws.
                transaction.pushTrace(next);
                result = next.process(transaction);
                if (result == ProcessingResults.CRITICAL) {
                    next.cleanup();
                    // This exception is thrown inside the try, so the catch below also fails the
                    // transaction and wraps it again, keeping this message.
                    throw new RemoteException("Transaction failed! Description: " + transaction.getDescriptionText());
                }
                // A result other than SUCCESS or CRITICAL ends the loop after this cleanup and the
                // next lookup, without pushing the breakpoint dummy.
                next.cleanup();
            } catch (Exception e) {
                transaction.fail();
                throw new RemoteException(e.getMessage());
            }
            next = transaction.getNextActivity();
            // A null next activity is not counted as a breakpoint, but canProcessActivity returns
            // false for null, so the next pass replaces it with the dummy and stops.
            nextActivityIsBreakpoint = next != null && breakPoints.contains(next.getName());
        }
    }

    /**
     * This method will check what activity extends in order to determine if the activity can be processed from within the ActivityTester; activities of any other kind cannot be processed.
     * 
     * @param activity the activity to check
     * @return true can process else false
     */
    private static boolean canProcessActivity(Activity activity) {
        // instanceof is false for null, so a null activity falls through all three checks and gets
        // false.
        if (activity instanceof AbstractProcessingActivity) {
            return true;
        }
        if (activity instanceof AbstractSynchronousProcessingActivity) {
            return true;
        }
        if (activity instanceof AbstractRoutingActivity) {
            return true;
        }
        return false;
    }

    /**
     * This method performs special initialization for JavaFormatter and ValueRouter activities by compiling all sources of the configuration.
     * 
     * @param activity the activity to initialize
     * @throws Exception throws all kinds of exceptions
     */
    private static void initilizeSpecial(Activity activity) throws Exception {
        // compileAll runs before every process of such an activity, using the compiler service of
        // the configuration stored by the current execute call.
        if (activity instanceof JavaFormatter || activity instanceof ValueRouter) {
            ((CompilerService) configuration.getCompilerService()).compileAll();
        }
    }
}
