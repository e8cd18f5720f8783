/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.net.socks;

/** A SOCKS proxy refused or broke the connection. */
public class SocksException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocksException(String message) {
		super(message);
	}
}
