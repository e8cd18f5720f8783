/*
 * Holds one trigger level argument as a name and value string pair, serializable, both null until
 * set.
 */
package cmg.runtime.congestion.model;

import java.io.Serializable;

/**
 * A named argument of a trigger level.
 */
public class Argument implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A field never set prints as null, as in max=null.
		return name + "=" + value;
	}
}
