package cmg.services.at;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.ActivityImpl;

/**
 * A marker that the activity tester puts in the trace where a run starts and where it stops; it is
 * traced, never processed.
 */
public class ActivityTesterDummyActivity extends ActivityImpl {

    public ProcessingResults process(Transaction transaction) {
        return ProcessingResults.SUCCESS;
    }

    protected void localInitialize() {
    }

    protected void localCleanup() {
    }
}
