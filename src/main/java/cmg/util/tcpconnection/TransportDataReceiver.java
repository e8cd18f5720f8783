package cmg.util.tcpconnection;

import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;

import java.net.InetAddress;

/**
 * Receiver of data arriving over a transport.
 */
public interface TransportDataReceiver {
	
	/**
	 * Message recieved.
	 * 
	 * @param inMessage
	 *            the in message
	 * @param Host
	 *            the host
	 * @param port
	 *            the port
	 */
	public void messageRecieved(byte[] inMessage, InetAddress Host, int port);

	/**
	 * Process request.
	 * 
	 * @param message
	 *            the message
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return the byte[]
	 */
	public byte[] processRequest(byte[] message, InetAddress host, int port);

	/**
	 * Unlike the other callbacks, this takes no address or port, only the protocol and a string
	 * identifier.
	 */
	public void handleException(ProtocolType protocol, String idemtifier);
}
