/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** An SMPP operation failed, or the SMSC refused it. */
public class SMSException extends Exception {
	private static final long serialVersionUID = 1L;

	public SMSException(String message) {
		super(message);
	}
}
