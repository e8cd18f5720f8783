package cmg.runtime.engine.transaction;

/**
 * The states of a transaction. FAILED, FINAL and TIMEOUT end it.
 */
public enum TransactionState {
	INITIAL(false),
	QUEUED(false),
	PROCESSING(false),
	WAITING(false),
	TIMEOUT(true),
	FAILED(true),
	FINAL(true);

	private final boolean isFinal;

	private TransactionState(boolean finalState) {
		isFinal = finalState;
	}

	public boolean isFinal() {
		return isFinal;
	}
}
