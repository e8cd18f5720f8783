package cmg.stdapp.abm50;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Request and reply over one socket: deliverMessage sends and waits on mutex, while a channel
 * reader feeds bytes to handleResponse, which rebuilds the length-prefixed reply and notifies the
 * waiter.
 */
public class AbmConnectionImpl implements AbmConnection {
    private SocketChannel socket;
    private final String myHostname;
    private final int myPort;
    private long myTimeout;
    private String myName;
    private Logger myLogger;
    private ConnectionPool myOwner;
    private final Object mutex = new Object();
    private StringBuilder myMessage = new StringBuilder();
    /**
     * Taken from the two-byte header of the first chunk and compared against the bytes gathered in
     * myMessage, held there one char per byte; 0 while no header has been read.
     */
    private int myWantedMessageLength = 0;
    private boolean waitingForResponse = false;
    private String myResponse;
    private int ownerListId;
    private AbmConnection.CONNECTION_STATUS connectionStatus;

    public AbmConnectionImpl(ConnectionPool owner, String name, String hostname, int port, long timeout, Logger parentLogger) {
        myLogger = parentLogger;
        myHostname = hostname;
        myPort = port;
        myOwner = owner;
        this.myTimeout = timeout;
        this.myName = name;
        // -1 until the pool assigns an id through setOwnerListId.
        ownerListId = -1;
        connectionStatus = AbmConnection.CONNECTION_STATUS.UNKNOWN;
    }

    @Override
    public void connect() throws java.io.IOException {
        socket = SocketChannel.open();
        InetSocketAddress isa = new InetSocketAddress(myHostname, myPort);
        // open a connection to the ABM server
        socket.connect(isa);
        // The connect blocks until established; after the switch to non-blocking, writes may be
        // partial and reads go through the channel reader.
        socket.configureBlocking(false);

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(myName + " Connected to " + myHostname + ':' + myPort);
        }

        // ceasing the alarm about no connection
        Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_LOST_CEASE"),
                "Communication restored to :" + myHostname, "");
        // Setting an alarm to tell we have an connection.
        Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_ESTAB_SUCC"),
                "Communication restored to :" + myHostname, "");

        // tell all that we are ok.
        connectionStatus = AbmConnection.CONNECTION_STATUS.OK;
    }

    private boolean sendMessage(AbmMessage abmMessage) {
        String msg = abmMessage.getMessage();
        byte[] msgBytes = msg.getBytes();
        short length = (short) msgBytes.length;
        byte[] result = new byte[msgBytes.length + 2];

        // Set the message length on an unsigned 2 byte number
        // The abm application requires that the size is sent first before the actual MAP message.
        // Start with the most significant.
        result[0] = (byte) ((length & 0xFF00) >>> 8);
        result[1] = (byte) (length & 0x00FF);

        // Now put the actual map message in the byte array
        System.arraycopy(msgBytes, 0, result, 2, length);
        try {
            ByteBuffer bytebuf = ByteBuffer.wrap(result);
            int nBytes = 0;
            while (bytebuf.hasRemaining()) {
                nBytes += socket.write(bytebuf);
            }
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Sending message: " + msg);
            }
            // A non-blocking write may take fewer bytes, so it is repeated until the whole frame
            // has been sent.
            if (nBytes != bytebuf.limit()) {
                myLogger.severe("Sent " + nBytes + " should been " + bytebuf.limit());
                return false;
            }
        } catch (IOException e) {
            myLogger.severe("IOException:  " + e);
            return false;
        }

        // A full write marks the connection OK again.
        connectionStatus = AbmConnection.CONNECTION_STATUS.OK;
        return true;
    }

    private void disconnect() {
        try {
            if (socket != null && socket.isConnected())
                socket.close();
        } catch (IOException e) {
        } finally {
            // The partial reply is dropped so the next chunk is read as a new header.
            myMessage.delete(0, myMessage.length());
            myWantedMessageLength = 0;
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(myName + "> Disconnected.");
            }
        }
    }

    // Reconnect this connection
    @Override
    public void reconnect() {
        // Reconnection is left to the owning pool. A failure is only logged at FINER and the
        // status is not changed here.
        disconnect();
        try {
            myOwner.connect(this);
        } catch (IOException e) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(myName + "> Failed to connect to " + myHostname + ':' + myPort);
            }
        }
    }

    @Override
    public Channel channel() {
        return socket;
    }

    @Override
    public String getConnectionName() {
        return myName;
    }

    @Override
    public String deliverMessage(AbmMessage message) {
        try {
            synchronized (mutex) {
                // Cleared before sending so a flag left from an earlier call is never read.
                waitingForResponse = false;

                if (sendMessage(message)) {
                    // Set while holding mutex; handleResponse needs mutex to clear it and notify,
                    // so a reply cannot slip in between send and wait.
                    waitingForResponse = true;
                    mutex.wait(myTimeout);
                    // Still true after the wait means nothing cleared it: reported as Timeout, and
                    // responseTimeout reconnects, dropping any partial reply.
                    if (waitingForResponse) {
                        // If we arrive here it is because the wait is over
                        // and no response has been received.
                        responseTimeout(message);
                        return Abm.TIMEOUT_RESPONSE;
                    } else {
                        return myResponse;
                    }
                } else {
                    // sendMessage failed
                    fail(message);
                }
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        // sendmessage failed or we got an interrupt, tell Abm.
        return Abm.WRITING_ERROR_RESPONSE;
    }

    /*
     * This method is called from the channel reader with bytes received from ABM.
     */
    @Override
    public void handleResponse(byte[] messageContent) {
        // Set the byte message received from ABM to the content of myMessage.
        // The incoming message contains the message header
        if (myMessage.length() == 0 && myWantedMessageLength == 0) { // This is the first bytes of this message,
            // so we have to find out how long it is.
            myWantedMessageLength = ((0xFF & messageContent[0]) << 8) + (0xFF & messageContent[1]);

            // First chunk: bytes 0 and 1 give the length, e.g. 0x01, 0x2C gives 300; the chunk
            // must hold at least these two bytes.
            myMessage.append(new String(messageContent, 2, messageContent.length - 2, StandardCharsets.ISO_8859_1));

            if (myLogger.isLoggable(Level.FINER)) {
                StringBuilder buf = new StringBuilder("Received ").append(messageContent.length);
                buf.append(" bytes starting with [").append(String.valueOf(messageContent[0]));
                buf.append(",").append(String.valueOf(messageContent[1])).append("] computed length ");
                buf.append(myWantedMessageLength);
                myLogger.finer(buf.toString());
            }

        } else { // We already had read some bytes
            myMessage.append(new String(messageContent, StandardCharsets.ISO_8859_1));
        }

        // Complete when the gathered length equals the header length; the buffer is cleared before
        // notify so the next chunk starts a new message.
        if (myMessage.length() == myWantedMessageLength) {
            // The whole message is received
            myResponse = new String(myMessage.toString().getBytes(StandardCharsets.ISO_8859_1));
            myMessage.delete(0, myMessage.length());
            myWantedMessageLength = 0;

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Received: " + myResponse);
            }

            // Notify our thread that we received a response from ABM
            synchronized (mutex) {
                waitingForResponse = false;
                mutex.notify();
            }
        } else {
            // Overflow drops the buffer and hands ReadingError to the waiting sender.
            if (myMessage.length() > myWantedMessageLength) {
                // The message is bigger than we expected, abort
                String message = myMessage.toString();
                myMessage.delete(0, myMessage.length()); // Clear the received message
                myWantedMessageLength = 0;
                failureResponse(Abm.READING_ERROR_RESPONSE);

                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Received: " + message);
                }
                myLogger.severe("Corrupt message. Message longer than messageheader indicates.");

            } else {
                if (myLogger.isLoggable(Level.FINER)) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("Received incomplete message. Waiting for ");
                    buf.append(myWantedMessageLength - myMessage.length());
                    buf.append(" more bytes. Received message: ").append(myMessage);
                    myLogger.finer(buf.toString());
                }
            }
        }
    }

    // This is called when we fail to send a message
    private void fail(AbmMessage message) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("AbmConnection failed to send message " + message.getId());
        }

        connectionStatus = AbmConnection.CONNECTION_STATUS.BROKEN;
    }

    // When there is an exception during reading
    @Override
    public void channelReadingError(IOException ioe) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("AbmConnection channel reading error, got exception " + ioe.getMessage());
        }

        // Notify this exception
        Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_LOST"), myHostname, "");

        // Tell our activity that we got an fail response
        failureResponse(Abm.READING_ERROR_RESPONSE);

        // Try to reconnect
        reconnect();
    }

    private void responseTimeout(AbmMessage message) {
        if (myMessage.length() > 0) {
            myLogger.severe(myName + " message timeout. Sent message " + message.getMessage() + ". Partially received response " + myMessage.toString());
        } else {
            myLogger.severe(myName + " message timeout. Sent message " + message.getMessage() + ". No response received.");
        }

        reconnect();
    }

    // This is called when the connection is to be stopped
    @Override
    public void terminate() {
        disconnect();

        // This will force the pending thread (if any) to stop waiting for a
        // response.
        synchronized (mutex) {
            // Wakes any thread waiting in deliverMessage.
            mutex.notify();
        }
    }

    /**
     * Hands the given error string to the waiting sender as its reply and wakes it.
     */
    private void failureResponse(String message) {
        waitingForResponse = false;
        myResponse = message;
        synchronized (mutex) {
            mutex.notify();
        }
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void setOwnerListId(int id) {
        ownerListId = id;
    }

    @Override
    public int getOwnerListId() {
        return ownerListId;
    }

    @Override
    public void setConnectionStatus(AbmConnection.CONNECTION_STATUS status) {
        connectionStatus = status;
    }

    @Override
    public AbmConnection.CONNECTION_STATUS getConnectionStats() {
        return connectionStatus;
    }

    @Override
    public void reportDisconnected() {
        Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_LOST"), myHostname, "");
    }

    @Override
    public long getMyTimeout() {
        return myTimeout;
    }

    @Override
    public String deliverMessage(AbmMessage abmMessage, long timeOut) {
        // The override lasts only for this call; getMyTimeout reports the configured value again
        // afterwards.
        long origTimeOut = myTimeout;

        myTimeout = timeOut;
        String toReturn = deliverMessage(abmMessage);
        myTimeout = origTimeOut;

        return toReturn;
    }
}
