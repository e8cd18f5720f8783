/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.net.pdu;

/** Received bytes that cannot be decoded. */
public class DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
