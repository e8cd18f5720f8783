/*
 * Declares how a runtime engine's transaction handler is started, shut down, counted and paused,
 * where pausing may be interrupted.
 */
package cmg.runtime.engine.transaction;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

/**
 * The transaction handler of a runtime engine.
 */
public interface TransactionHandlerInterface {

	void startup();

	void shutDown();

	ConfigId getConfigId();

	int getActiveTransactions();

	boolean pauseProcessing() throws InterruptedException;

	void resumeProcessing();
}
