package cmg.stdapp.abm;

import cmg.protocols.abm.messages.AbmMessage;

import java.io.IOException;
import java.nio.channels.Channel;

/**
 * One TCP connection to an ABM server. Its answers are read by the Receiver that its channel is
 * registered with; a reading error makes it report the loss and connect again.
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

	/** Sends the message; false when it could not be sent whole */
	boolean deliverMessage(AbmMessage message);

	void channelReadingError(IOException ioe);

	void terminate();

	boolean isConnected();

	void setConnectionStatus(CONNECTION_STATUS status);

	CONNECTION_STATUS getConnectionStats();

	/** Raises the connection lost notification once per loss */
	void reportDisconnected();
}
