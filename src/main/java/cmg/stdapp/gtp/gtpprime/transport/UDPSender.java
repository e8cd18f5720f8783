package cmg.stdapp.gtp.gtpprime.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends through a caller-supplied socket and never closes it. The owner controls the socket's
 * lifetime.
 */
public class UDPSender {

	private final DatagramSocket sendSocket;
	// Logger instance
	private final Logger myLogger;

	/**
	 * Constructor for {@link UDPSender}, using the given Datagram socket to
	 * send messages and the given logger.
	 * 
	 * @param sendSocket
	 *            socket used to send packets
	 * @param myLogger
	 *            logger to be used
	 */
	public UDPSender(DatagramSocket sendSocket, Logger myLogger) {
		this.myLogger = myLogger;
		this.sendSocket = sendSocket;
	}

	/**
	 * Sets given byte array as the buffer of datagram and sends a packet to the
	 * given InetAddress at the given port via the socket output stream.
	 * 
	 * @param host
	 *            Destination InetADdress
	 * @param port
	 *            Destination port no
	 * @param data
	 *            data to be send
	 * @throws IOException
	 *             if any I/O exception while sending message
	 */
	public final void sendPacket(final InetAddress host, final int port,
			final byte[] data) throws IOException {
		// The whole array is sent as one datagram. Data must be non-null, and a payload too large
		// for one datagram makes send() fail.
		final DatagramPacket out = new DatagramPacket(data, data.length, host,
				port);
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Sending packet to destination : "
					+ host.getHostAddress() + ':' + port);
		}
		sendSocket.send(out);
	}

	@Override
	public String toString() {

		// Reports the local address only once bound. A null socket gives the not-initialized text.
		if (sendSocket != null) {
			if (sendSocket.isBound() && !sendSocket.isClosed()) {
				return "UDPSender bound to : "
						+ sendSocket.getLocalAddress().getHostAddress() + ":"
						+ sendSocket.getLocalPort();
			}
			return getClass().getName() + " unbound socket.";
		}

		return "Not fully initialized.";
	}

}
