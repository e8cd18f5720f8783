package cmg.services.counter;

/**
 * How a counter's value is read: a PEG counter only counts up between reports, a LEVEL counter
 * holds a current level.
 */
public enum ValueType {
	PEG,
	LEVEL
}
