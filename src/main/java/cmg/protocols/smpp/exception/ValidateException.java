/*
 * Checked exception that carries an integer error code alongside its message; toString shows both.
 */
package cmg.protocols.smpp.exception;

public class ValidateException extends Exception {
	private int errorCode;
	
	public ValidateException(int errorCode, String msg, Exception e) {
		super (msg, e);
		this.errorCode = errorCode;
	}
	
	public ValidateException(int errorCode, String msg) {
		super (msg);
		this.errorCode = errorCode;
	}
	
	/**
	 * Keeps the given exception as its cause and copies its error code, so the code survives
	 * rethrowing; the message becomes the cause's toString.
	 */
	public ValidateException(ValidateException ve) {
		super (ve);
		this.errorCode = ve.getErrorCode();
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Replaces the default class-name form, giving for example: errorCode is '5'. Message is
	 * 'bad'.
	 */
	@Override
	public String toString() {
		return "errorCode is '" + errorCode + "'. Message is '" + getMessage() + "'";
	}
}
