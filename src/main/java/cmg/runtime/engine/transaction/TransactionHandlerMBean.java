package cmg.runtime.engine.transaction;

/**
 * Management interface of the transaction handler.
 */
public interface TransactionHandlerMBean {

	int getActiveTransactions();

	long getTransactionTimeout();
}
