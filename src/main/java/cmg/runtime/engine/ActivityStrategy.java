/*
 * Holds back transactions whose current activity name contains a given text. handleTransaction
 * suspends each match and queues it, and disposeStrategy resumes every queued transaction in
 * insertion order; master transactions pass through untouched.
 */
package cmg.runtime.engine;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Strategy that suspends transactions whose current activity matches the given
 * name and resumes them when the strategy is disposed.
 */
public class ActivityStrategy implements ProcessingStrategy {

    private final Queue<Transaction> transQueue = new ConcurrentLinkedQueue<Transaction>();
    private final String activityName;

    public ActivityStrategy(String anActivity) {
        this.activityName = anActivity;

    }

    public void disposeStrategy() {
        for (Transaction trans : transQueue) {
            trans.resume();
        }

    }

    public void handleMasterTransaction(MasterTransaction master) {

    }

    public void handleTransaction(Transaction trans) {

        // The match is by substring, so a name of Order also catches OrderEntry.
        if (trans.getCurrentActivity().getName().contains(this.activityName)) {
            trans.suspend();
            transQueue.add(trans);
        }
    }
}
