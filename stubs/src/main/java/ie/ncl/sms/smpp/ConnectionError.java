/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Told when the link to the SMSC is lost, and when it is made again (the message then says "successfully"). */
public interface ConnectionError {
	void connectionError(Exception exception);
}
