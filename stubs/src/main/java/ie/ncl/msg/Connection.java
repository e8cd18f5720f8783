/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** A connection that messages are received over. */
public interface Connection {
	void close();
}
