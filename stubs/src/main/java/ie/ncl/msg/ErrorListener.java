/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** Told when a connection is lost, and when it is made again (the message then says "successfully"). */
public interface ErrorListener {
	void connectionError(Connection connection, ConnectionException exception);
}
