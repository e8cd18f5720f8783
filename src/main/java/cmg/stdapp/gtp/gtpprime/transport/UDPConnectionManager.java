package cmg.stdapp.gtp.gtpprime.transport;

import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.DestinationKey;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TransportDataReceiver;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is reponsible for initiating a UDP connection specified by the parameters
 * passed by the user, receiving message from an UDP datagram socket and delegate the 
 * transport of the sent and receieved data to configured transport receiver.
 * 
 * Modes: 0 - Transmitter mode, 1 - Receiver mode, 2 - Transceiver mode
 */
public class UDPConnectionManager {

	/**
	 * 0 only sends, 1 only receives, 2 does both. The send methods refuse only mode 1, and stop
	 * and abort refuse only mode 0.
	 */
	private int udpMode;
	private int recieverPort;

	private TransportDataReceiver udpDataReciever;
	private int socketTimeout;
	private int bufferSize;
	private int maxQueueSize;
	private UDPReceiver udpReceiver;
	private Logger communicationLogger;
	private Logger messageProcessingLogger;

	private AtomicInteger connectio = new AtomicInteger();

	/**
	 * 65535 maximum IPv4 packet length minus 20 bytes of IPv4 header and 8 bytes of UDP header.
	 */
	private static final int MAX_SUPPORTED_PACKET_SIZE = 65507;

	/**
	 * Constructor for UDP Communication Manager
	 * 
	 * @param udpDataReciever
	 *            The UDP receiver instance
	 * @param mode
	 *            mode in which this manager instance should be activated 0 -
	 *            Transmitter mode 1 - Receiver mode 2 - Transceiver mode
	 * @param requestRecieverPort
	 *            Port number to start the UDP receiver
	 * @param bufferSize
	 *            Receiver buffer size for the UDP receiver
	 * @param responseSocketTimeout
	 *            Receiver socket time out in the case of sending a request
	 *            message
	 * @param maxQueueSize
	 *            Maximum queue size for incoming UDP messages
	 * @param communicationLogger
	 *            Logging for communication messages
	 * @param messageProcessingLogger
	 *            Logging for message processing
	 * @throws UDPConnectionManagerException 
	 */
	public UDPConnectionManager(TransportDataReceiver udpDataReciever, int mode,
			int requestRecieverPort, int bufferSize, int responseSocketTimeout, int maxQueueSize,
			Logger communicationLogger, Logger messageProcessingLogger)
			throws UDPConnectionManagerException {
		this.udpMode = mode;
		this.udpDataReciever = udpDataReciever;
		this.bufferSize = bufferSize;
		this.socketTimeout = responseSocketTimeout;
		this.maxQueueSize = maxQueueSize;
		this.communicationLogger = communicationLogger;
		this.messageProcessingLogger = messageProcessingLogger;

		// receiver or transceiver mode
		if (udpMode == 1 || udpMode == 2) {
			this.recieverPort = requestRecieverPort;
			// The receiver gets 0 as its timeout. responseSocketTimeout is kept for reading
			// replies to requests. sendResponseMessage sends through this receiver's socket and
			// refuses mode 1, so only mode 2 can both receive and reply.
			startReciever(recieverPort, 0);
		}
	}

	/**
	 * Constructor for UDP Communication Manager
	 * 
	 * @param udpDataReciever
	 *            The UDP receiver instance
	 * @param mode
	 *            mode in which this manager should be activated 0 - Transmitter mode
	 * @param bufferSize
	 *            Receiver buffer size for the UDP receiver
	 * @param responseSocketTimeout
	 *            Receiver socket time out in the case of sending a request
	 *            message
	 * @param maxQueueSize
	 *            Maximum queue size for incoming UDP messages
	 * @param communicationLogger
	 *            Logging for communication messages
	 * @throws UDPConnectionManagerException 
	 */
	public UDPConnectionManager(TransportDataReceiver udpDataReciever, int mode, int bufferSize, 
			int responseSocketTimeout, int maxQueueSize, Logger communicationLogger) throws UDPConnectionManagerException {
		this.udpMode = mode;
		// Any mode other than 0 is rejected before other fields are set. messageProcessingLogger
		// stays null in this constructor.
		if(this.udpMode != 0){
			throw new UDPConnectionManagerException("UDPConnectionManager is not started in Transmitter mode." +
					"Please start in Transmitter mode.");
		}
		
		this.udpDataReciever = udpDataReciever;
		this.bufferSize = bufferSize;
		this.socketTimeout = responseSocketTimeout;
		this.maxQueueSize = maxQueueSize;
		this.communicationLogger = communicationLogger;
		
	}
	
	/**
	 * Constructor for UDP Communication Manager
	 * 
	 * @param mode
	 *            mode in which this manager should be activated 
	 * @param bufferSize
	 *            Receiver buffer size for the UDP receiver
	 * @param responseSocketTimeout
	 *            Receiver socket time out in the case of sending a request
	 *            message
	 * @param maxQueueSize
	 *            Maximum queue size for incoming UDP messages
	 * @param communicationLogger
	 *            Logging for communication messages
	 * @param messageProcessingLogger
	 *            Logging for message processing
	 */
	public UDPConnectionManager(int mode, int bufferSize, int responseSocketTimeout, int maxQueueSize, 
			Logger communicationLogger, Logger messageProcessingLogger) {
		// Accepts any mode but starts no receiver and leaves udpDataReciever unset.
		this.udpMode = mode;
		this.bufferSize = bufferSize;
		this.socketTimeout = responseSocketTimeout;
		this.maxQueueSize = maxQueueSize;
		this.communicationLogger = communicationLogger;
		this.messageProcessingLogger = messageProcessingLogger;
	}
	
	/**
	 * Constructor for UDP Communication Manager.
	 * UDPConnection Manager will be started in Transmitter mode.
	 * 
	 * @param communicationLogger
	 *            Logging for communication messages
	 */
	public UDPConnectionManager(Logger communicationLogger) {
		// Buffer size, queue size and timeout stay 0. A timeout of 0 makes a request wait for its
		// reply without limit.
		this.communicationLogger = communicationLogger;
		this.udpMode = 0;	//transmitter mode will be the default mode
	}

	/**
	 * Starts the receiver
	 * 
	 * @param recieverPort
	 *            Port at which the datagram socket should be bounded
	 * @param socketTimeout
	 *            Receive socket time out for the receiver socket
	 */
	private void startReciever(int recieverPort, int socketTimeout)
			throws UDPConnectionManagerException {
		/*update the internal reference of UDP Reciever*/
		udpReceiver = new UDPReceiver(recieverPort, socketTimeout, bufferSize, maxQueueSize,
				udpDataReciever, communicationLogger, true);

		try {
			// The receiver must be initialised before it is started. A SocketException, such as a
			// port already in use, is rethrown with only its message.
			udpReceiver.initialise();
			udpReceiver.start();
		} catch (SocketException e) {

			communicationLogger.log(Level.SEVERE, "Exception occured while starting UDP receiver. "
					, e.getMessage());
			throw new UDPConnectionManagerException(e.getMessage());
		}
	}

	/**
	 * This method will receive response to the request message from the UDP receiver and notifies the 
	 * the request sender.
	 * 
	 * @param recieverPort
	 *            Port at which the datagram socket should be bounded
	 * @param socketTimeout
	 *            Receive socket time out for the receiver socket
	 * @param dataSocket
	 * 			  Socket used for the data transfer
	 * @throws MessageReceiverException  		
	 */
	private byte[] getDataFromReciever(int recieverPort, int socketTimeout,
			DatagramSocket dataSocket) throws MessageReceiverException {

		// A one-shot receiver of this request's own socket; the one created by startReciever stays.
		UDPReceiver udpReceiver = new UDPReceiver(recieverPort, socketTimeout, bufferSize, maxQueueSize,
				udpDataReciever, communicationLogger, false);
		udpReceiver.setdataSocket(dataSocket);

		try {
			// The reply is read from the same socket the request left on, so it must come back to
			// that socket's local port.
			return udpReceiver.readGTPMessage();
		} catch (SocketTimeoutException e) {
			throw new MessageReceiverException(e.getMessage());
		} catch (IOException e) {
			throw new MessageReceiverException(e.getMessage());
		}

	}

	/**
	 * This method initiates a shut down operation on the receiver.
	 * 
	 */
	public void stopReciever() throws UDPConnectionManagerException {
		// Modes other than 0 pass this check. A manager with no receiver does nothing.
		if(udpMode == 0){
			communicationLogger.log(Level.INFO, "Cannot stop UDP Receiver. UDPConnectionManager" +
					" is in Transmitter mode. ");
			throw new UDPConnectionManagerException("UDPConnectionManager is not in" +
					" Reciever/Transciver mode, cannot stop UDP Receiver");
		}
		if(udpReceiver!=null){
			udpReceiver.stop();
		}
	}

	/**
	 * This method forces a shut down operation on the receiver to stop without 
	 * processing the queued messages.
	 * 
	 */
	public void abortReciever() throws UDPConnectionManagerException {
		// Same checks as stopReciever. Queued messages are dropped instead of processed.
		if(udpMode == 0){
			communicationLogger.log(Level.INFO, "Cannot abort UDP Receiver. UDPConnectionManager" +
					" is in Transmitter mode. ");
			throw new UDPConnectionManagerException("UDPConnectionManager is not in" +
					" Reciever/Transciver mode, cannot abort UDP Receiver");
		}
		if(udpReceiver!=null){
			udpReceiver.abort();
		}
	}

	/**
	 * This method initiates a UDP datagram socket for sending a request packet
	 * to the specified address and port and waits for the response messages
	 * till the configured time specified by SO_TIMEOUT.
	 * 
	 * @param destinationKey
	 *            Key object specifying the destination
	 * @param messageByte
	 *            Message to be sent on the datagram socket as a byte array
	 * @return Response received as a byte array
	 * @throws UDPConnectionManagerException 
	 * @throws ConnectException 
	 * @throws MessageReceiverException 
	 * @throws MessageTooLongException 
	 */
	public byte[] sendRequestMessage(DestinationKey destinationKey, byte[] messageByte)
			throws UDPConnectionManagerException, ConnectException, MessageReceiverException, 
			MessageTooLongException {
		// Only receive-only mode is refused; modes 0 and 2 may send.
		if(udpMode == 1){
			communicationLogger.log(Level.INFO, "Message sender failure: UDPConnectionManager is" +
					" configured as receiver only. ");
			throw new UDPConnectionManagerException("UDPConnection Manager is in Reciever mode," +
					" cannot send message.");
		}
		byte[] response = null;
		DatagramSocket sendSocket = null;
		
		try {
			// Checked before any socket is opened. For example, 65508 bytes is rejected. This
			// exception is not caught below, and finally finds no socket to close.
			if (messageByte.length > MAX_SUPPORTED_PACKET_SIZE) {
				throw new MessageTooLongException("Message size greater than " +
						MAX_SUPPORTED_PACKET_SIZE + " bytes. Hence, couldn't transmit this packet over UDP");
			}

			// Each request uses a new socket bound to a free local port. The socket is closed in
			// finally whatever the outcome.
			sendSocket = new DatagramSocket();
			sendSocket.setSoTimeout(socketTimeout);
			connectio.incrementAndGet();

			//To send the packet on wire.
			UDPSender udpSender = new UDPSender(sendSocket, communicationLogger);
			udpSender.sendPacket(InetAddress.getByName(destinationKey.getIpAddress()), destinationKey
					.getPort(), messageByte);

			
			//To read the reponse.
			response = getDataFromReciever(sendSocket.getLocalPort(), sendSocket.getSoTimeout(),
					sendSocket);
		} catch (SocketException e) {
			// SocketException and UnknownHostException must be caught before IOException because
			// they are its subclasses. All three become ConnectException carrying only the
			// message.
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e);
			throw new ConnectException(e.getMessage());
		} catch (UnknownHostException e) {
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e);
			throw new ConnectException(e.getMessage());
		} catch (IOException e) {
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e);
			throw new ConnectException(e.getMessage());
		} catch (MessageReceiverException me) {
			// the transmitter-only constructors leave this logger unset
			if (messageProcessingLogger != null) {
				messageProcessingLogger
						.log(Level.SEVERE, "Exception occured while reading the response message. ", me
								.getMessage());
			}
			// A new exception is thrown with only the message; the original cause is dropped.
			throw new MessageReceiverException(me.getMessage());
		} finally {
			if (sendSocket != null) {
				sendSocket.close();
			}
		}
		return response;

	}


	/**
	 * This method sends the response messages to a
	 * specified address and port specified by the destination key.
	 * 
	 * @param destinationKey
	 *            Key object specifying the destination
	 * @param messageByte
	 *            Message to be sent on the datagram socket as a byte array
	 * @throws UDPConnectionManagerException 
	 * @throws ConnectException 
	 */
	public void sendResponseMessage(DestinationKey destinationKey, byte[] messageByte)
			throws UDPConnectionManagerException, ConnectException {
		if(udpMode == 1){
			communicationLogger.log(Level.INFO, "Message sender failure: UDPConnectionManager is" +
					" configured as receiver only. ");
			throw new UDPConnectionManagerException("UDPConnection Manager is in Reciever mode," +
					" cannot send message.");
		}
		try {
			// The reply leaves from the receiver's bound port. If no receiver exists, the
			// resulting NullPointerException is caught below as a UDPConnectionManagerException.
			DatagramSocket sendSocket = udpReceiver.getSocket();
			
			//send the message
			UDPSender udpSender = new UDPSender(sendSocket, communicationLogger);
			udpSender.sendPacket(InetAddress.getByName(destinationKey.getIpAddress()), destinationKey
					.getPort(), messageByte);

		} catch (SocketException e) {
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e.getMessage());
			throw new ConnectException(e.getMessage());
		} catch (UnknownHostException e) {
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e.getMessage());
			throw new ConnectException(e.getMessage());
		}catch(IOException e){
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e.getMessage());
			throw new ConnectException(e.getMessage());
		} catch (Exception e) {
			communicationLogger.log(Level.SEVERE, "Exception occured while sending message. ", e.getMessage());
			throw new UDPConnectionManagerException(e.getMessage());
		}
	}

	
	/**
	 * This method initiates a request message over a datagram socket.
	 * 
	 * @param destinationKey
	 *            Key object specifying the destination
	 * @param message
	 *            Message to be sent on the datagram socket as a String
	 * @throws MessageReceiverException 
	 * @throws MessageTooLongException 
	 * @throws ConnectException 
	 * @throws UDPConnectionManagerException 
	 */
	public void sendRequestMessage(DestinationKey destinationKey, String message)
			throws UDPConnectionManagerException, ConnectException, MessageReceiverException, 
			MessageTooLongException {

		// Uses the platform default charset. Any response received is discarded.
		sendRequestMessage(destinationKey, message.getBytes());
	}

}
