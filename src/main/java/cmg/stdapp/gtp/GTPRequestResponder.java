/*
 * Sends each GTPResponseMessage as one UDP datagram, to the address and port it carries, through a
 * UDPSender built from the socket given at construction. terminate does nothing, so the socket's
 * lifetime belongs to whoever created it.
 */
package cmg.stdapp.gtp;

import cmg.protocols.udp.UDPSender;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * GTPRequestResponder used for sending responses back to the origin of a request.
 *
 */


public class GTPRequestResponder {

	private final UDPSender responder;
	
	public void send(GTPResponseMessage message) throws IOException {
		
		InetAddress nasAddr;

		int nasPort;

		nasAddr = message.getPacketAddress();		

		nasPort = message.getPacketPort();	
		
		try {
			responder.sendPacket(nasAddr, nasPort, message.getData());
		} catch (IOException e) {
            throw e;
		}		
	}

    public GTPRequestResponder(DatagramSocket sendSocket) {
		
		responder = new UDPSender(sendSocket);
	}

	public void terminate() {
	}

}
