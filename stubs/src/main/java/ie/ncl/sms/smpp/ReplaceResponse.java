/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Told the outcome of a replace_sm. */
public interface ReplaceResponse {
	void replaceResponse(Exception exception, Message message);
}
