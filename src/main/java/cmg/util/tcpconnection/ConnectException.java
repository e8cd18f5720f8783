package cmg.util.tcpconnection;

/**
 * Thrown when a message cannot be sent because the connection to the peer cannot be made or is
 * lost; the caller may try another peer.
 */
public class ConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectException() {
		super();
	}

	public ConnectException(final String message) {
		super(message);
	}

	public ConnectException(final Throwable cause) {
		super(cause);
	}
}
