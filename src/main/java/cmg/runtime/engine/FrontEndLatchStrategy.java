package cmg.runtime.engine;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;

import java.util.concurrent.CountDownLatch;

/**
 * Implementation of a latch object that blocks master transactions of a
 * specific activity until the latch is released.
 */
public class FrontEndLatchStrategy implements ProcessingStrategy {
    private final CountDownLatch latch;
    private final String activityName;

    /**
     * Create new OnLine-latch for specific activity.
     *
     * @param anActivity   Name of the Activity whose master transactions are
     *                     blocked.
     * @param aLatchCounter Initial count of the latch
     */
    public FrontEndLatchStrategy(String anActivity, int aLatchCounter) {
        // disposeStrategy must be called aLatchCounter times before waiting transactions proceed;
        // 0 never blocks, a negative count throws IllegalArgumentException.
        this.latch = new CountDownLatch(aLatchCounter);
        this.activityName = anActivity;
    }

    /**
     * Count down the latch object.
     */
    public void disposeStrategy() {
        latch.countDown();
    }

    /**
     * Blocks until the latch is released if the master transaction was
     * initiated by the watched activity.
     */
    public void handleMasterTransaction(MasterTransaction master) {
        // Only activities whose name ends with activityName are blocked.
        if (master.getTransactionInitiator().getActivity().getName().endsWith(
                this.activityName)) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                // On interruption the interrupt flag is restored and this transaction proceeds
                // without waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void handleTransaction(Transaction trans) {

    }
}
