/*
 * Raised for a wrong header or body length; createMessage catches it.
 */
package cmg.stdapp.airnable.protocol;

class MessageSizeException extends Exception {

	private static final long serialVersionUID = 4623575966061245032L;

	MessageSizeException(String message) {
		super(message);
	}
}
