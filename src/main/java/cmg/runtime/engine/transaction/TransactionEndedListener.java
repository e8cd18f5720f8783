package cmg.runtime.engine.transaction;

/**
 * Told by the transaction handler when a master transaction has ended.
 */
public interface TransactionEndedListener {

	void handleTransactionEnded(MasterTransaction transaction);
}
