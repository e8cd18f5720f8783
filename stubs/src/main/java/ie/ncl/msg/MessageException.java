/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** A message cannot be converted or sent. */
public class MessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}
}
