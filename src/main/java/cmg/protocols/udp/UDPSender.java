package cmg.protocols.udp;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The UDP client.
 * 
 */
public class UDPSender {

	/**
	 * The caller supplies this socket, and this class never closes it.
	 */
	private final DatagramSocket sendSocket;
	private static final String LOGGER_NAMESPACE = "module.Communication.UDP";
	private final Logger myLogger= LoggerFactory.createLogger(LOGGER_NAMESPACE);
	/**
	 * Constructor.
	 * 
	 * @param sendSocket
	 *             - Socket used to send packets.
	 */
	public UDPSender(final DatagramSocket sendSocket) {
		this.sendSocket = sendSocket;
	}

	/**
	 * Sends the given packet to the host in a request.
	 * 
	 * @param host
	 *             - IP address of the host to send the packet to.
	 * @param port
	 *             - Port number.
	 * @param data
	 *             - Packet to send.
	 * @throws IOException
	 */
	public final void sendPacket(final InetAddress host, final int port, final byte[] data) throws IOException {
		// The whole array is sent because no offset or length is taken, so the caller must size it
		// to the payload.
		final DatagramPacket out = new DatagramPacket(data, data.length, host, port);
		if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Sending packet to destination : " + host.getHostAddress() + ':' + port);
		}
		sendSocket.send(out);
	}

	@Override
	public String toString() {
		// Reports one of three cases: no socket, an unbound socket, or the bound local address and
		// port.
		if (sendSocket != null) {
			if (sendSocket.isBound() && !sendSocket.isClosed()) {
				return "UDPSender bound to : "
						+ sendSocket.getLocalAddress().getHostAddress() + ":" + sendSocket.getLocalPort();
                        }
			return getClass().getName() + " unbound socket.";
                }
		return "Not fully initialized.";

	}
}
