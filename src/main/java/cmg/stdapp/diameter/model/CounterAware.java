package cmg.stdapp.diameter.model;

/**
 * A node whose number of occurrences is set by the CounterNode that counts it.
 */
interface CounterAware {
	void setCount(int count) throws ModelException;
}
