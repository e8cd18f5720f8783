/*
 * Reads length-prefixed messages from a client socket. readMessage reads the first four bytes as
 * decimal text giving a total length that includes those four bytes, then reads the rest and
 * returns both parts joined. An unparsable length or other non-I/O error returns null, so the
 * message is dropped. A lost or timed-out connection becomes a MessageReceiverException.
 */
package cmg.stdapp.chargingproxy;

import cmg.services.Services;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TcpConnection;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Logger;

public class ChargingProxyTCPConnection extends TcpConnection {
		
		public ChargingProxyTCPConnection(final Socket socket, final Logger logger) throws IOException {
			super(socket, logger);
		}

		

		public void run() {
			
		}
		
		
		public byte [] readMessage() throws MessageReceiverException {
			
			try {
				byte [] header = new byte [4];
				int headerLength = 0;
				headerLength = readMessage(header, 0, 4);	
				
				final String msgLengthString = new String(header);
				int msgLength = 0;
				
				msgLength = Integer.parseInt(msgLengthString);
				// For example, a prefix of "0100" gives 100 bytes in total, so 96 body bytes are
				// read next.
				byte [] body = new byte[msgLength - headerLength];
				readMessage(body, 0, body.length);
				byte[] fullMessage = new byte[msgLength];
				System.arraycopy(header, 0, fullMessage, 0, headerLength);
				System.arraycopy(body, 0, fullMessage, headerLength, body.length);
				
				return fullMessage;
			}
			catch (IOException e) {
			    throw new MessageReceiverException("Connection lost with client.", e);
			}
			catch (NumberFormatException nfe){
				logger.severe("Invalid Length field in message. Hence, discarding the message");
				return null;
			}
			catch(Exception e) { 
				logger.severe("Error reading the message. Hence, discarding the message");
				return null;
			}
		}
		
		/**
		 * Big-endian: the first four bytes form the int, so {0, 0, 1, 2} gives 256 + 2 = 258.
		 */
		public static int byteArrayToInt(byte[] b) 
		{
		    int value = 0;
		    for (int i = 0; i < 4; i++) {
		        int shift = (4 - 1 - i) * 8;
		        value += (b[i] & 0x000000FF) << shift;
		    }
		    return value;
		}
		

		/**
		 * Keeps reading until length bytes arrive, so a message split over several TCP reads is
		 * put back together. A timeout sends a notification, closes the socket and throws. End of
		 * stream or a socket error marks the pipe broken and throws.
		 */
		private int readMessage(byte[] array, int offset, int length) throws IOException {
		    // Any non-zero start lets the first read happen; a read that returns 0 ends the loop
		    // with a short total.
		    int total = 0, b = 42; // Non-EOF
		    while (total < length && b != 0) {
			try {
			    b = in.read(array, offset + total, length - total);
			} catch (SocketTimeoutException e) {
				logger.severe("Closing client socket. Socket timed out: " + socket);
				Services.notify(NotificationId.getNotificationId("CHARGING_PROXY_CONN_CLOSE"), "Charging Proxy F-E closing connection with client " + getRemoteAddress().getHostAddress() + " port:" + getRemotePort() + " due to socket timeout");
				
				close();
				throw new IOException("Socket timed out");
			} catch (SocketException se) {
			    logger.info("Socket closed by other side: " + socket);
			    brokenPipe();
			    throw new IOException("Connection closed");
			}
			if(b == -1) {
			    logger.info("Socket closed by other side: " + socket);
			    brokenPipe();
			    throw new IOException("Connection closed");
			}
			total += b;
		    }

		    return total;
		    
		}

}
