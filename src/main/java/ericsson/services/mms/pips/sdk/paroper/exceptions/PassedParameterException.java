/*
 * Checked exception thrown by ParameterImpl.removeOperation when the operation is null or not in
 * the parameter's list.
 */
package ericsson.services.mms.pips.sdk.paroper.exceptions;

public class PassedParameterException extends Exception {

	private static final long serialVersionUID = -8292238309062669331L;

	public PassedParameterException() {
		super();
	}

	public PassedParameterException(String msg) {
		super(msg);
	}

}
