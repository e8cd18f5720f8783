/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Told the outcome of a cancel_sm. */
public interface CancelResponse {
	void cancelResponse(Exception exception, Message message);
}
