package cmg.runtime.engine.processing;

/**
 * Result of an activity processing a transaction. Only SUCCESS lets the transaction go on to
 * the next activity.
 */
public enum ProcessingResults {
	SUCCESS,
	FAIL,
	TIMEOUT,
	CRITICAL,
	DISCARD,
	SUSPEND,
	REPEAT
}
