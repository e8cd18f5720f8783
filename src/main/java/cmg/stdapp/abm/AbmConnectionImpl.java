package cmg.stdapp.abm;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbmConnectionImpl implements AbmConnection {

	private SocketChannel socket;

	private final String myHostname;
	private final int myPort;
	private final String myName;
	private final Logger myLogger;
	private final AbstractConnectionManager myOwner;
	private CONNECTION_STATUS connectionStatus;
	/**
	 * Starts as true, so no lost notification is raised before the first successful connect.
	 */
	private boolean isReported = true;

	public AbmConnectionImpl(AbstractConnectionManager owner, String name,
			String hostname, int port, Logger parentLogger) {
		myLogger = parentLogger;
		myHostname = hostname;
		myPort = port;
		myOwner = owner;
		myName = name;
		connectionStatus = CONNECTION_STATUS.UNKNOWN;
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#connect()
	 * @throws IOException
	 */

	@Override
	public void connect() throws IOException {
		socket = SocketChannel.open();
		InetSocketAddress isa = new InetSocketAddress(myHostname, myPort);
		// The connect is done in blocking mode; the channel switches to non-blocking only after it
		// is established.
		socket.connect(isa);
		socket.configureBlocking(false); // We need this for the
		// ChannelListener
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(myName + " Connected to " + myHostname + ':'
					+ myPort);
		}
		Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_LOST_CEASE"),
				"Communication restored to :" + myHostname, myOwner.getTriggerIdentifier());
        // Clearing the flag arms reportDisconnected, so exactly one lost notification follows each
        // successful connect.
        isReported = false;
		Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_ESTAB_SUCC"),
				"Communication restored to :" + myHostname, myOwner.getTriggerIdentifier());

	}

	/**
	 * Sends the message, prefixed with its two byte length.
	 *
	 * @param abmMessage
	 * @throws IOException
	 */
	private boolean sendMessage(AbmMessage abmMessage) throws IOException {
		if (!socket.isConnected()) {
			// The owner may reconnect this connection here. If the socket is still unconnected
			// afterwards, the send returns false instead of throwing.
			myOwner.connect(this, myName);
			/*
			 * This check is added as we are also connecting here, and we should
			 * not throw an exception in case of a failed connection, but return
			 * with false.
			 */
			if (!socket.isConnected()) {
				return false;
			}
		}
		try {
			String msg = abmMessage.getMessage();
			byte[] msgBytes = msg.getBytes();
			short length = (short) msgBytes.length;
			byte[] result = new byte[msgBytes.length + 2];
			// Two-byte big-endian length prefix. For example, a 300-byte message starts with
			// 0x01 0x2C.
			result[0] = (byte) ((length & 0xff00) >>> 8);
			result[1] = (byte) (length & 0xff);
			System.arraycopy(msgBytes, 0, result, 2, msgBytes.length);
			try {
				ByteBuffer bytebuf = ByteBuffer.wrap(result);
				int nBytes = 0;
				while (bytebuf.hasRemaining()) {
					nBytes += socket.write(bytebuf);
				}
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Sending message: " + msg);
				}
				// A non-blocking write may accept fewer bytes than the buffer holds, so the write
				// is repeated until the whole frame has been sent.
				if (nBytes == bytebuf.limit()) {
					return true;
				} else {
					myLogger.severe("Sent " + nBytes + " should been "
							+ bytebuf.limit());
					return false;
				}

			} catch (UnknownHostException e) {
				myLogger.severe("Could not send message. Not connected.");
				return false;
			} catch (IOException e) {
				myLogger.severe("IOException:  " + e);
				return false;
			}

		} catch (Exception e) {
			myLogger.severe("Could not send message. Not connected.");
			return false;
		}
	}

	private void disconnect() {
		try {
			if (socket != null) {
				// Close is attempted only on a connected socket. An IOException is swallowed, and
				// the finally block still logs.
				if (socket.isConnected()) {
					socket.close();
				}
			}
		} catch (IOException e) {
			return;
		} finally {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(myName + " Disconnected from " + myHostname
						+ ':' + myPort);
			}
		}
	}

	/**
	 * Disconnects and lets the owner connect this connection again.
	 */
	@Override
	public void reconnect() {
		disconnect();
		try {
			myOwner.connect(this, myName);
		} catch (IOException e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(myName + "> Failed to connect to " + myHostname
						+ ':' + myPort);
			}
		}
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#channel()
	 * @return A channel to listen on
	 */
	@Override
	public Channel channel() {
		return socket;
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#getConnectionName()
	 * @return The a identifier of this specific connection
	 */
	@Override
	public String getConnectionName() {
		return myName;
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#deliverMessage(cmg.protocols.abm.messages.AbmMessage)
	 * @param message
	 */
	@Override
	public boolean deliverMessage(AbmMessage message) {
		try {
			if (sendMessage(message)) {
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#channelReadingError(IOException)
	 */
	@Override
	public void channelReadingError(IOException ioe) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("AbmConnection channel reading error, got exception " + ioe.getMessage());
		}
		// The lost notification is sent before reconnecting, so a successful reconnect can re-arm
		// it.
		reportDisconnected();
		reconnect();
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#terminate()
	 */
	@Override
	public void terminate() {
		disconnect();
	}

	/**
	 * @see cmg.stdapp.abm.AbmConnection#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	/**
	 *  Set the connection status for the connection
	 */
	@Override
	public void setConnectionStatus(CONNECTION_STATUS status) {
		this.connectionStatus = status;

	}

	/*
	 * (non-Javadoc)
	 * @see cmg.stdapp.abm.AbmConnection#getConnectionStats()
	 */
	@Override
	public CONNECTION_STATUS getConnectionStats() {
		return connectionStatus;
	}

    /*
     * (non-Javadoc)
     * @see cmg.stdapp.abm.AbmConnection#reportDisconnected()
     */
    @Override
    public void reportDisconnected() {
        if (!isReported) {
            Services.notify(myName, NotificationId.getNotificationId("ABM_CONN_LOST"), myHostname, myOwner.getTriggerIdentifier());
            isReported = true;
        }
    }
}
