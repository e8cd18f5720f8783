/*
 * Checked exception thrown by BasicParameterGroup and ParameterModel when a name is added twice.
 */
package ericsson.services.mms.pips.sdk.paroper.exceptions;

public class DuplicateException extends Exception {

	private static final long serialVersionUID = 1845283119152104595L;

	public DuplicateException() {
		super();
	}
	
	public DuplicateException(String msg) {
		super(msg);
	}
}
