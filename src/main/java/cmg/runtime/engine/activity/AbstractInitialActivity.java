/*
 * Serves as the base for activities that create transactions from requests and end them. process
 * runs localProcess under the readers lock, marks the master transaction as answered by the front
 * end on SUCCESS, and always clears the next activity so routing stops at this activity.
 * createTransaction registers this activity as initiator, getSignature reads the request's
 * signature for the request counters, and getCounterDefinitionForPM builds four performance
 * monitor definitions.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Use this class as a super class for activities that create initial
 * Transactions. The node activates them once the configuration is initialized.
 */
public abstract class AbstractInitialActivity
        extends
        AbstractCountingActivity<Request> implements TransactionInitiator, ControllableActivity
{
    @Override
    public ProcessingResults process(final Transaction transaction)
    {
        ProcessingResults result = null;

        // The lock is released in finally; if localProcess throws, the exception propagates and
        // the flag and routing steps below are skipped.
        getReadersLock();

        try
        {
            result = localProcess(transaction);
        }
        finally
        {
            releaseReadersLock();
        }

        // Only SUCCESS sets the flag; other results leave it as it was.
        if (result == ProcessingResults.SUCCESS)
        {
            transaction.getMaster().setResponseSendFromFrontEnd(true);
        }
        // A null next activity ends routing for the transaction here.
        transaction.setNextActivity(null);
        return result;
    }

    /**
     * Define this to perform the business logic of the activity.
     */
    protected abstract ProcessingResults localProcess(Transaction transaction);

    protected MasterTransaction createTransaction(final Request request)
            throws CongestionException
    {
        return super.createTransaction(this, request);
    }

    @Override
    public SignatureMetaData getSignature(final Request request)
    {
        return request.getSignatureMetaData();
    }

    /**
     * Used for statistics.
     * 
     * @return the generic counter type
     */
    @Override
    public Integer getCounterType()
    {
        return 2;
    }

    @Override
    public Map<String, String[]> getCounterDefinitionForPM()
    {
        final Map<String, String[]> monitors =
                new LinkedHashMap<String, String[]>();

        final String className =
                "cmg.services.performancemonitor.CounterPM";
        final String category =
                getSystem().getConfig().getCollectionName() + "/"
                        + belongsTo().getConfigName() + " counters";
        String activityName = "";
        // Keeps the text after the last '/': "a/b/Init" gives "Init", and a name without '/' is
        // kept whole because lastIndexOf returns -1.
        activityName =
                getName().substring(getName().lastIndexOf("/")+1, getName().length());

        final String configCounterName =
                belongsTo().getConfigurationIdentificationName() + "."
                        + activityName;
        final String displayCounterName =
                getSystem().getConfig().getCollectionName() + "/"
                        + belongsTo().getConfigName() + "." + activityName;
        // Each array holds, in this order, description, category, class name, counter name and
        // config counter name; every entry uses the same order.
        String[] monitorInfo =
                new String[] {
                        "The difference in  the number of incoming requests between each update.",
                        category, className, "countRequests",
                        configCounterName };
        monitors
                .put(displayCounterName + ": Diff, Requests", monitorInfo);

        monitorInfo =
                new String[] {
                        "The difference in  the number of timeouts between each update.",
                        category, className, "countTimeouts",
                        configCounterName };
        monitors
                .put(displayCounterName + ": Diff, Timeouts", monitorInfo);

        monitorInfo =
                new String[] {
                        "The difference in  the Processing Time between each update.",
                        category, className, "countProcessingTime",
                        configCounterName };
        monitors.put(displayCounterName + ": Diff, Processing Time",
                monitorInfo);

        monitorInfo =
                new String[] {
                        "The time used, from start to success, for transactions initiated by a specified request type.",
                        category, className, "countLatency",
                        configCounterName };
        // The LinkedHashMap keeps insertion order, so entries come out as Requests, Timeouts,
        // Processing Time, Latency.
        monitors.put(displayCounterName + ": Latency", monitorInfo);

        return monitors;
    }
}
