package cmg.util.tcpconnection;

import java.io.InputStream;

/**
 * Interface that should be implemented in order to make use of TcpConnection
 * 
 */
public interface MessageReader {
    /**
     * Method used to read the messages from the stream.
     * @param stream
     *            the stream to read from
     * @return the byte array containing the data
     * @throws MessageReceiverException
     *             in case handling of the stream fails
     */
    public byte[] readMessage(InputStream stream)
            throws MessageReceiverException;
}
