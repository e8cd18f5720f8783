/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** A connection cannot be made or was lost. */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
