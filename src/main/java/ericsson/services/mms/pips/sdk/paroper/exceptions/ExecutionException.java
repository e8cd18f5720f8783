/*
 * Checked exception for failures while operations run; BasicParameterGroup catches it for each
 * parameter separately.
 */
package ericsson.services.mms.pips.sdk.paroper.exceptions;

public class ExecutionException extends Exception {

	private static final long serialVersionUID = 8778751122091089622L;

	public ExecutionException() {
		super();
	}

	public ExecutionException(String msg) {
		super(msg);
	}

}
