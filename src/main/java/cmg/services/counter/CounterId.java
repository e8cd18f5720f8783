/*
 * Names a counter by owner and counter name, both possibly null; equals and hashCode work on
 * String.valueOf of each part, so a null part matches the string "null".
 */
package cmg.services.counter;

import java.io.Serializable;

/**
 * Identifies a counter by its owner (a node, configuration or activity name) and its name.
 */
public class CounterId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String owner;
	private final String counterName;

	public CounterId(String owner, String counterName) {
		this.owner = owner;
		this.counterName = counterName;
	}

	public String getOwner() {
		return owner;
	}

	public String getCounterName() {
		return counterName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CounterId && String.valueOf(owner).equals(String.valueOf(((CounterId) obj).owner))
				&& String.valueOf(counterName).equals(String.valueOf(((CounterId) obj).counterName));
	}

	@Override
	public int hashCode() {
		// Built from the same String.valueOf forms that equals compares, so equal ids always hash
		// alike.
		return String.valueOf(owner).hashCode() * 31 + String.valueOf(counterName).hashCode();
	}

	@Override
	public String toString() {
		return owner + "." + counterName;
	}
}
