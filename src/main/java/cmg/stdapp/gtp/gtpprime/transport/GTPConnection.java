package cmg.stdapp.gtp.gtpprime.transport;

import cmg.protocols.gtpp.GTPUtil;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TcpConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to support a GTP connection to the network
 */
public class GTPConnection extends TcpConnection {

    /**
     * Constructor for creating new GTPConnection.
     * 
     * @param remoteAddr address of remote server for the created GTPConnecion
     * @param port port number of remote server for the created GTPConnecion
     * @param myLogger Logger instance to be used for this object    
     * @throws IOException if unable to connect to the server socket
     */
    public GTPConnection(InetAddress remoteAddr, int port, Logger myLogger)
            throws IOException {
        super(remoteAddr, port, myLogger);

    }

    /**
     * 
     * Constructor for creating new GTPConnection.
     * 
     * @param remoteAddr address of remote server for the created GTPConnecion 
     * @param port port number of remote server for the created GTPConnecion
     * @param localInterface local address on which connection should be bounded
     * @param localPort local port number to which connection should be bounded
     * @param myLogger Logger instance to be used for this object 
     * @throws IOException if unable to connect to the server socket
     */
    public GTPConnection(InetAddress remoteAddr, int port, InetAddress localInterface,
            int localPort, Logger myLogger) throws IOException {
        super(remoteAddr, port, localInterface, localPort, myLogger);
    }

    /**
     * Constructor for creating new GTPConnection
     * 
     * @param socket socket object to use
     * @param myLogger Logger instance to be used for this object
     * @throws IOException if unable to connect to the server socket
     */
    public GTPConnection(Socket socket, Logger myLogger) throws IOException {
        super(socket, myLogger);
    }

    /**
     * Read a sequence of bytes to create a GTP message. This method is synchronous
     * 
     * @return byte array representation of GTP message read
     * @throws MessageReceiverException
     *             if Connection if lost with CGF
     */
    @Override
    public byte[] readMessage() throws MessageReceiverException {
        // Header length in bytes. Bytes 2 and 3 of the header carry the payload length.
        int headerlen = 6; // GTP message header length

        // Step 1: Read header info
        byte headerbuff[] = new byte[headerlen];
        try {
            // Returns fewer than 6 when the read times out, and 0 when nothing arrived before the
            // timeout.
            headerlen = readMessage(headerbuff, 0, headerbuff.length);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Connection lost with CGF.", e);
            throw new MessageReceiverException("Connection lost with CGF.", e);
        }

        // The partial header is returned as is. An empty array means nothing was read and is not
        // logged.
        if (headerlen != 6) // Invalid message, return with whatever has been read
        {
            byte tmpBuffer[] = new byte[headerlen]; // Create buffer to return invalid message
            GTPUtil.moveBytestoArray(headerbuff, tmpBuffer, 0, 0, headerlen);
            if (headerlen != 0) {
                logger.severe("Header length less than 6 bytes. Message Discarded.");
            }
            return tmpBuffer;
        }

        // Step 2: Identify the payload length
        byte[] b_payloadlen = new byte[2]; // 2 bytes to store the length field
        // Only index 2 and 3 are taken; the header bytes before and after them are not part of the
        // length.
        System.arraycopy(headerbuff, 2, b_payloadlen, 0, 2); // Payload length is the third and
                                                             // fourth byte in the GTP message
        int payloadlen = GTPUtil.convertToInt(b_payloadlen);

        // Step 3: Read payload/remaining part of GTP message
        byte tmpbuff[] = new byte[payloadlen + headerlen];
        // Move the header bytes to the new message buffer array
        GTPUtil.moveBytestoArray(headerbuff, tmpbuff, 0, 0, headerlen);
        // Get the length of payload
        try {
            // Reassigned to the bytes actually received. After a timeout the message is cut short:
            // a declared payload of 100 with 40 bytes read gives a 46-byte result.
            payloadlen = readMessage(tmpbuff, headerlen, payloadlen);
        } catch (IOException e) { 
            logger.log(Level.SEVERE, "Connection lost with CGF.", e);
            throw new MessageReceiverException("Connection lost with CGF.", e);
        }

        // 6 equals headerlen here, because a complete header was read.
        byte gtpmessagebuff[] = new byte[payloadlen + 6]; // Create GTPmessage Buffer to return the GTP Message

        // Copy all bytes received upto this point to the GTPmessage Buffer
        GTPUtil.moveBytestoArray(tmpbuff, gtpmessagebuff, 0, 0, headerlen + payloadlen);

        return gtpmessagebuff;
    }

    /**
     * This method reads in the data from the socket into the buffer.
     * 
     * @param buf
     *            buffer to receive the data
     * @param off
     *            offset in byte array to start reading
     * @param len
     *            length of the data to be read from the socket
     * @return int value specifying the number of bytes read
     * @throws IOException
     *             in case of network errors
     */
    private int readMessage(byte buf[], int off, int len) throws IOException {
        int recvd = 0;
        // Any non-zero start lets the first read run. A later read of 0 bytes ends the loop.
        int countRead = 42;

        while (recvd < len) {
            if (countRead == 0) // zero length
                break;

            try {
                // Continues at the first unfilled position and asks only for the bytes still
                // missing.
                countRead = in.read(buf, off + recvd, len - recvd);

            } catch (SocketTimeoutException e) { // read timed out
                // A timeout is not an error: the count so far, possibly 0, is returned and bytes
                // already in buf are kept.
                return (recvd);
            }

            // End of stream marks the connection broken before throwing, so readMessage reports it
            // as a lost connection.
            if (countRead == -1) {
                logger.info("Socket closed by other side: " + socket);
                brokenPipe();
                throw new IOException("Connection closed");
            }

            recvd += countRead;
        }
        return (recvd);
    }

    /**
     * Receive and dispatch messages. Each of the messages is then resolved and corresponding
     * correlated objects are notified asynchronously.
     */
    @Override
    public void run() {
        byte[] message = null;
        // Runs until a read or write failure clears isConnected, which ends the reader thread.
        while (isConnected) {
            try {
                message = readMessage();

                if (message.length >= 2) {
                    // Index 1 holds the message type. For example {a, 4, x, y, s1, s2} is answered
                    // with {a, 5, 0, 0, s1, s2}. These requests never reach waiting threads.
                    if (message[1] == 4 && message.length >= 6) {   //request of type 4 is answered directly with type 5
                        writeMessage(new byte[]{message[0], 5,
                            0, 0, message[4], message[5]});
                        continue;
                    }
                    if (message[1] == -15) { //message type 241 as a signed byte
                        // Set before notify so the woken thread sees the message. Waiters must
                        // wait on this connection's monitor. Other message types are dropped.
                        this.response = message; //set the received message for further processing
                        synchronized (this) {
                            notify();   //notify waiting threads
                        }
                    }
                }

            } catch (MessageReceiverException e) {
                isConnected = false;
            } catch (IOException e) {
                isConnected = false;
            }
        }
    }

}
