/*
 * Checked exception that DataTypeHelper throws when a value is null or cannot be parsed.
 */
package ericsson.services.mms.pips.sdk.paroper.exceptions;

public class DataTypeException extends Exception {

	private static final long serialVersionUID = -8104467270068255598L;

	public DataTypeException() {
		super();
	}
	
	public DataTypeException(String msg) {
		super(msg);
	}
}
