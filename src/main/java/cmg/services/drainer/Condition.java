package cmg.services.drainer;

/**
 * How a counter condition compares its result with its value.
 */
public enum Condition {
	LESS_THEN, EQUALS_TO, GREATER_THEN
}
