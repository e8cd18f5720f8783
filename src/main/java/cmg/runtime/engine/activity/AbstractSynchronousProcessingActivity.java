/*
 * Lets a subclass choose whether transactions run on the inherited thread pool or inline. When
 * isSynchronousActivity is true, initialize and process defer to the pooled parent; otherwise no
 * pool is created and localProcess runs on the caller's thread.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;

public abstract class AbstractSynchronousProcessingActivity extends AbstractSynchronousActivity {

	protected void initialize(int poolSize) {
		if (isSynchronousActivity()) {
			super.initialize(poolSize);
		} else {
			super.initialize(-1);
		}
	}

	public final ProcessingResults process(Transaction transaction) {

		ProcessingResults result = null;

		if (isSynchronousActivity()) {
			return super.process(transaction);
		} else {
	        getReadersLock();
	        try {
	            result = localProcess(transaction);
	        } finally {
	            releaseReadersLock();
	        }
		}

		// Only the inline path routes here; the pooled path routes on the pool thread.
		route(transaction);
		return result;
	}
	
	protected abstract boolean isSynchronousActivity();

}
