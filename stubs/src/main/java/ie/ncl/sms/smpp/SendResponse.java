/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Told the outcome of a submit_sm; on success the message holds the SMSC's message id. */
public interface SendResponse {
	void sendResponse(Exception exception, Message message);
}
