package cmg.stdapp.abm50;

import cmg.protocols.abm.messages.AbmMessage;

import java.io.IOException;
import java.nio.channels.Channel;

/**
 * One TCP connection to an ABM 5.0 server, one of the client list of its server. A request is sent
 * and its answer awaited on the same connection, within the connection's time-out.
 */
public interface AbmConnection {

	/** Whether the connection is known to work */
	enum CONNECTION_STATUS {
		UNKNOWN, OK, BROKEN
	}

	void connect() throws IOException;

	void reconnect();

	Channel channel();

	String getConnectionName();

	/** Sends the message and returns the answer, or Abm.TIMEOUT_RESPONSE or Abm.WRITING_ERROR_RESPONSE */
	String deliverMessage(AbmMessage message);

	/** As deliverMessage, waiting timeOut milliseconds for the answer */
	String deliverMessage(AbmMessage message, long timeOut);

	/** Takes an answer that the Receiver read from the channel */
	void handleResponse(byte[] messageContent);

	void channelReadingError(IOException ioe);

	void terminate();

	boolean isConnected();

	/** The index of the connection's server in the server list of its pool */
	void setOwnerListId(int id);

	int getOwnerListId();

	void setConnectionStatus(CONNECTION_STATUS status);

	CONNECTION_STATUS getConnectionStats();

	void reportDisconnected();

	long getMyTimeout();
}
