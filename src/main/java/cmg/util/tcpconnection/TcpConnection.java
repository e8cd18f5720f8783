package cmg.util.tcpconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Logger;

/**
 * The Class TcpConnection.
 */
public abstract class TcpConnection implements Runnable {

	/** The socket. */
	protected final Socket socket;

	/** The out. */
	protected OutputStream out;

	/** The in. */
	protected InputStream in;

	/** The logger. */
	protected final Logger logger;

	/** The is broken pipe. */
	private boolean isBrokenPipe = false;

	/** The is connected. */
	protected boolean isConnected = true;

	/** The response. */
	protected byte[] response = new byte[0];

	public TcpConnection(InetAddress remoteAddr, int port, Logger logger)
			throws IOException {
		this(new Socket(remoteAddr, port), logger);
	}

	public TcpConnection(InetAddress remoteAddr, int port,
			InetAddress localAddr, int localPort, Logger logger)
			throws IOException {
		// A local port of -1 becomes 0, which lets the system pick any free local port.
		this(new Socket(remoteAddr, port, localAddr,
				(localPort == -1) ? 0 : localPort), logger);
	}

	public TcpConnection(Socket socket, Logger logger) throws IOException {
		this.logger = logger;
		this.socket = socket;

		// Turns off Nagle's algorithm so short messages go out immediately instead of being held
		// back to be merged.
		this.socket.setTcpNoDelay(true);

		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
	}

	/**
	 * Gets the remote address.
	 * 
	 * @return the remote address
	 */
	public synchronized InetAddress getRemoteAddress() {
		return this.socket.getInetAddress();
	}

	/**
	 * Gets the remote port.
	 * 
	 * @return the remote port
	 */
	public synchronized int getRemotePort() {
		// Once cleanup has run this reports -1, even though the socket still holds its port.
		if (isConnected()) {
			return this.socket.getPort();
		}
		return -1;
	}

	/**
	 * Checks if is connected.
	 * 
	 * @return true, if is connected
	 */
	public final synchronized boolean isConnected() {
		return isConnected;
	}

	/**
	 * Broken pipe.
	 */
	protected final synchronized void brokenPipe() {
		// Runs cleanup at most once. Cleanup also sets the flag, so calling this after close does
		// nothing.
		if (!isBrokenPipe) {
			cleanup();
			isBrokenPipe = true;
		}
	}

	/**
	 * Close.
	 */
	public synchronized void close() {
		logger.warning("Closing connection handler for " + this.toString());
		cleanup();
	}

	/**
	 * Cleanup.
	 */
	protected synchronized void cleanup() {
		// Only the first call closes the socket; later calls do nothing. Errors from close are
		// dropped because the connection is being given up anyway.
		if (isConnected) {
			isConnected = false;
			isBrokenPipe = true;
			try {
				this.socket.close();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Write message.
	 * 
	 * @param message
	 *            the message
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void writeMessage(byte[] message) throws IOException {
		try {
			this.out.write(message);
			this.out.flush();
		} catch (IOException ex) {
			// The connection is marked closed before the error is rethrown, so callers see
			// isConnected() false.
			brokenPipe();
			logger.info("Socket closed by other side: " + this.socket);
			throw ex;
		}
	}

	/**
	 * Gets the host name.
	 * 
	 * @return the host name
	 */
	public String getHostName() {
		// Resolving the host name may perform a reverse DNS lookup.
		return this.socket.getInetAddress().getHostName();
	}

	/**
	 * Read message.
	 * 
	 * @return the message read
	 * @throws MessageReceiverException
	 */
	public abstract byte[] readMessage() throws MessageReceiverException;

	/**
	 * Validate connection.
	 * 
	 * @return true, if successful
	 */
	public boolean validateConnection() {
		// Socket.isConnected stays true after the socket is closed, so this can differ from
		// isConnected().
		return this.socket.isConnected();
	}

	/**
	 * Timeout is in milliseconds; 0 blocks reads indefinitely.
	 */
	public void setSocketTimeout(int timeoutValue) throws SocketException {
		this.socket.setSoTimeout(timeoutValue);
	}

	public int getSocketTimeout() throws SocketException {
		return this.socket.getSoTimeout();
	}

	/**
	 * Gets the response.
	 * 
	 * @return the response
	 */
	public byte[] getResponse() {
		return response;
	}

	/**
	 * Gets the remote key.
	 * 
	 * @return the remote key
	 */
	public synchronized DestinationKey getRemoteKey() {
		// Uses the numeric address, so building the key needs no DNS lookup.
		DestinationKey key = new DestinationKey(socket.getInetAddress()
				.getHostAddress(), socket.getPort());
		return key;
	}

}
