/*
 * A Counter that counts nothing: each getter answers null or 0, the setters, reset and increments
 * do nothing, and every instance reports the same shared id.
 */
package cmg.services.counter;

/**
 * The counter of an activity that does not count: it keeps no value and belongs to no one.
 */
public class AnonymousCounter implements Counter {

	private static final long serialVersionUID = 1L;

	/**
	 * The owner is null; CounterId compares parts through String.valueOf, so this id equals any id
	 * with owner "null" and name "anonymous".
	 */
	private static final CounterId ID = new CounterId(null, "anonymous");

	public CounterId getCounterId() {
		return ID;
	}

	public String getActivityId() {
		return null;
	}

	public String getActivityType() {
		return null;
	}

	public String getComponentId() {
		return null;
	}

	public void setComponentId(String newComponentId) {
	}

	public String getNodeId() {
		return null;
	}

	public void setNodeId(String newNodeId) {
	}

	public String getcounterDefinition() {
		return null;
	}

	public long getValue() {
		return 0;
	}

	public void setValue(long setValue) {
	}

	public void resetValue() {
	}

	/**
	 * The new value returned is always 0, so a caller that reads the result never sees a count.
	 */
	public long inc() {
		return 0;
	}

	public long incValue(long inc) {
		return 0;
	}

	public long dec() {
		return 0;
	}

	public long decValue(long dec) {
		return 0;
	}

	public long getDifferentialValue() {
		return 0;
	}
}
