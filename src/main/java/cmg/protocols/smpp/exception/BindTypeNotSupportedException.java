/*
 * Signals a bind command id that SMSCSessionInfo does not map to send or receive rights.
 */
package cmg.protocols.smpp.exception;

public class BindTypeNotSupportedException extends Exception {
	
	public BindTypeNotSupportedException(String message) {
		super(message);
	}

}
