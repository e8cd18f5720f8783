package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RoutingResultHolder;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.ActivityImpl;

/**
 * This class is for an Activity that does not do any processing whatsoever but
 * instead does all its logic in deciding on what the next Activity is and
 * forwarding the transaction there.
 * 
 */
public abstract class AbstractRoutingActivity extends ActivityImpl
{

    @Override
    public final ProcessingResults process(final Transaction transaction)
    {
        ProcessingResults result;
        RoutingResultHolder routing;
        getReadersLock();
        try
        {
            // A new holder is made for each call, so no route carries over between transactions.
            routing = new RoutingResultHolder();
            result = localProcess(transaction, routing);
        }
        finally
        {
            releaseReadersLock();
        }

        // Whatever route localProcess left in the holder becomes the next activity, for every
        // result. This happens after the lock is released.
        transaction.setNextActivity(routing.getRoute());
        return result;
    }

    /**
     * Returns the ProcessingResult and the next Activity in the routingHolder.
     * 
     * @param transaction
     * @param routingHolder
     * @return result
     */
    protected abstract ProcessingResults localProcess(
            final Transaction transaction, final RoutingResultHolder routingHolder);

}
