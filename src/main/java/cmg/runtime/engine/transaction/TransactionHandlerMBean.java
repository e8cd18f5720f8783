package cmg.runtime.engine.transaction;

/**
 * Management interface of the transaction handler.
 */
public interface TransactionHandlerMBean {

	long getTransactionTimeout();
}
