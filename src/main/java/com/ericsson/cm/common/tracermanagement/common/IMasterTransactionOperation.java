package com.ericsson.cm.common.tracermanagement.common;

/**
 * A master transaction command or event of the tracer: it names the operation that it asks for
 * or answers.
 */
public interface IMasterTransactionOperation {

	/** The master transaction operations. */
	enum OperationType {
		SAVE_MASTER_TRANSACTION_AS_NEW_TC,
		DELETE_MASTER_TRANSACTIONS_ON_EXISTING_TC,
		FILTER_MASTER_TRANSACTIONS
	}

	OperationType getSupportedOperation();
}
