package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.ActivityImpl;

/**
 * This class is a local processing Activity. For a simpler explanation it can
 * be compared to as a normal Service that runs within the RunTime Engine.
 * 
 */
public abstract class AbstractProcessingActivity extends ActivityImpl
{

    @Override
    public final ProcessingResults process(final Transaction transaction)
    {
        ProcessingResults result;
        getReadersLock();
        try
        {
            result = localProcess(transaction);
        }
        finally
        {
            // Routing happens after the lock is released and for every result.
            releaseReadersLock();
        }

        route(transaction);
        return result;
    }

    /**
     * Define this in the class that inherits this class.
     */
    protected abstract ProcessingResults localProcess(Transaction transaction);

}
