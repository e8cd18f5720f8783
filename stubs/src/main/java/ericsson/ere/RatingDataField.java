/*
 * Stand-in for the rating engine's rating data field (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package ericsson.ere;

/** One named field of a service's rating data, with its type and values; its name is its text. */
public class RatingDataField {
	private static final String[] NONE = new String[0];

	private final String name;
	private String type;
	private String[] values = NONE;

	public RatingDataField(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setValues(String type, String[] values) {
		this.type = type;
		this.values = values;
	}

	public String[] getValueArray() {
		return values;
	}

	void reset() {
		values = NONE;
	}

	@Override
	public String toString() {
		return name;
	}
}
