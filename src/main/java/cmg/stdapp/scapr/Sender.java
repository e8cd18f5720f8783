/*
 * Sends a session's response packet as a UDP datagram to the session's host and port. The session
 * moves to RESPONDED only when the send succeeds. A failed send is logged with a packet dump, and
 * the session keeps its state.
 */
package cmg.stdapp.scapr;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sender {

	DatagramSocket sendSocket;
	private Logger myLogger;
	
	public Sender() throws Exception
	{
		// The socket is bound to any free local port, and the logger is named after this class.
		sendSocket = new DatagramSocket();
		myLogger = Logger.getLogger(Sender.class.getName());
	}
	
	public Sender(DatagramSocket sendSocket, Logger parentLogger)
	{
		myLogger = parentLogger;
		this.sendSocket = sendSocket;
	}

	public void sendPacket(Session session)
	{
		byte data[] = null;
		try
		{
			data = session.responsePacket.getData();
			DatagramPacket out = new DatagramPacket(data, data.length, 
					session.host, session.port);
			// The packet dump is built only when FINER logging is enabled.
			if(myLogger.isLoggable(Level.FINER))
				myLogger.finer("Sending packet to destination : " + session.host.getHostAddress() + ":" + session.port +
						" with following content:\n" + HelpFunctions.getRadiusPacketAsString(session.responsePacket));
			
			sendSocket.send(out);
			session.setState(Session.State.RESPONDED);
		}
		catch(Exception e)
		{
			myLogger.severe("Failed to send the SCAP-R packet: " + HelpFunctions.getRadiusPacketAsString(session.responsePacket) + " to destination " +
					session.host.getHostAddress() + ":" + session.port);
		}
	}
}
