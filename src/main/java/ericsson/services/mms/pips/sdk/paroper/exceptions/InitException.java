/*
 * Checked exception for configuration errors; AbstractBaseOperation's throw_ helpers build its
 * messages.
 */
package ericsson.services.mms.pips.sdk.paroper.exceptions;

public class InitException extends Exception {

	private static final long serialVersionUID = 3745370699200993403L;

	public InitException() {
		super();
	}

	public InitException(String msg) {
		super(msg);
	}

}
