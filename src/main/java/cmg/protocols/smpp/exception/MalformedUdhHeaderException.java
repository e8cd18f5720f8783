/*
 * Checked exception that carries only a message text.
 */
package cmg.protocols.smpp.exception;

public class MalformedUdhHeaderException extends Exception {
	public MalformedUdhHeaderException(String errorMsg) {
		super(errorMsg);
	}
}
