package cmg.runtime.engine;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;

/**
 * A strategy that a runtime visitor applies to the transactions it visits.
 */
public interface ProcessingStrategy {

	void handleMasterTransaction(MasterTransaction master);

	void handleTransaction(Transaction trans);

	void disposeStrategy();
}
