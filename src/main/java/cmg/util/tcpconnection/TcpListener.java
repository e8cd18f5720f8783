/*
 * Accepts TCP connections on a fixed port and hands each one to a ConnectionConsumer. The
 * constructor binds the ServerSocket at once. run() then loops: it blocks in accept(), sets the
 * read timeout on the new socket, builds a TcpConnection through the factory and passes it to the
 * consumer. The factory must be set with setTcpConnectionFactory before run() starts. close() sets
 * connected to false before closing the server socket, so run() can tell an intended shutdown from
 * a real failure.
 */
package cmg.util.tcpconnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class TcpListener.
 */
public class TcpListener implements Runnable {

	/** The read time out. */
	private int READ_TIME_OUT = 30000;

	/** The consumer. */
	protected final ConnectionConsumer consumer;

	/** The server. */
	protected ServerSocket server;

	/** The port. */
	protected final int port;

	/** The connected. */
	volatile boolean connected = false;

	/** The logger. */
	protected final Logger logger;

	private TCPConnectionFactory tcpConnectionFactory;

	private final TCPConnectionFactory.ConnectionType type;

	public void setTcpConnectionFactory(
			TCPConnectionFactory tcpConnectionFactory) {
		this.tcpConnectionFactory = tcpConnectionFactory;
	}

	public TcpListener(final int port, ConnectionConsumer connectionConsumer,
			TCPConnectionFactory.ConnectionType typ, Logger logger)
			throws IOException {
		this.type = typ;
		if (connectionConsumer == null) {
			throw new IllegalArgumentException(
					"Connection Consumer must not be null");
		}
		this.port = port;
		this.consumer = connectionConsumer;
		this.logger = logger == null ? Logger.getAnonymousLogger() : logger;
		server = new ServerSocket(port);
		connected = true;

		this.logger.info("Started " + server);
	}

	/**
	 * Close.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void close() throws IOException {
		logger.fine("Closing " + server);
		// Cleared before the socket is closed so that the exception this raises in a blocked
		// accept() is treated as a requested shutdown and not logged.
		connected = false;
		server.close();
	}

	/**
	 * Run.
	 */
	public void run() {
		logger.fine("Running " + server);
		TcpConnection connectionHandler = null;
		try {

			while (true) {
				logger.log(Level.FINE, "TCPListener : server ready to accept message");
				Socket socket = server.accept();
				// Read on every pass, so a value set through setSOTimeout applies only to sockets
				// accepted after the call.
				socket.setSoTimeout(READ_TIME_OUT);
				connectionHandler = tcpConnectionFactory
						.createConnection(type, socket, logger);
				consumer.accepted(connectionHandler);
				connectionHandler = null;
			}

		} catch (IOException ex) {
			// When connected is already false, close() caused this exception, so it is neither
			// logged nor handled again.
			if (connected) {
				logger.log(Level.SEVERE, "IO Exception on " + server, ex);
			}
			if (connected) {
				try {
					// Only a handler not yet handed to the consumer is closed here.
					if (connectionHandler != null) {
						connectionHandler.close();
					}
					close();
				} catch (IOException ex1) {
					logger.log(Level.SEVERE,
							"TCP Listener could not be closed", ex1);
				}
			}
		} finally {
			// Runs on every exit, including errors not caught here, so the consumer always learns
			// that the listener has stopped.
			consumer.notifyClose();
		}

	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString() {
		return "TcpListener " + server;
	}

	public void setSOTimeout(int timeout) {
		READ_TIME_OUT = timeout;
	}
}
