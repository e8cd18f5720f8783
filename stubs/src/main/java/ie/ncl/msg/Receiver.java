/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** Receives messages over a connection and hands them to its listener. */
public interface Receiver {
	void setReceiverListener(ReceiverListener listener);

	void connect() throws ConnectionException;
}
