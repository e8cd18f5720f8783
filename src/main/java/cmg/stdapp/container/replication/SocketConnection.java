package cmg.stdapp.container.replication;

import cmg.util.socket.TcpConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * {@link Connection} implementation that uses binary socket connections.
 * This is a wrapper for cmg.util.socket.TcpConnection.
 * 
 * 
 */
public class SocketConnection implements Connection {

	private final TcpConnection connection;
	private ByteBuffer messageBuffer = null;
	private ByteBuffer replyBuffer = null;
	private int commandId = 1;

	/**
	 * @param uri URI of the remote host to connect to.
	 * @param logger Logger to log to.
	 * @throws IOException On failure to create a connection.
	 */
	public SocketConnection(final URI uri, final Logger logger)
			throws IOException {
		this.connection = new TcpConnection(InetAddress.getByName(uri
				.getHost()), uri.getPort(), logger);
	}

	/* (non-Javadoc)
	 * @see cmg.stdapp.container.replication.Connection#callRemote(java.nio.ByteBuffer, java.nio.ByteBuffer)
	 */
	public byte callRemote(ByteBuffer command, ByteBuffer reply) throws IOException {
		connection.writeMessage(command);
		// The whole reply is copied into the caller's buffer, so it must have enough room or put
		// throws BufferOverflowException.
		byte[] array = connection.readMessage();
		reply.put(array);
		// Always returns 0; the reply content is in the buffer.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see cmg.stdapp.container.replication.Connection#callRemote(java.nio.ByteBuffer)
	 */
	public ByteBuffer callRemote(final ByteBuffer command) throws IOException {
		connection.writeMessage(command);
		ByteBuffer reply = this.getReplyBuffer();
		reply.clear();
		// re-assign replyBuffer in case there is a new ByteBuffer returned.
		reply = connection.readMessage(reply);
		// The same reply buffer is reused on every call, so a returned reply must be read before
		// the next callRemote.
		this.replyBuffer = reply;
		return this.replyBuffer;
	}

	/* (non-Javadoc)
	 * @see cmg.stdapp.container.replication.Connection#callRemote(java.nio.ByteBuffer[])
	 */
	public ByteBuffer callRemote(final ByteBuffer[] commands) throws IOException {
		connection.writeMessage(commands);
		ByteBuffer reply = this.getReplyBuffer();
		reply.clear();
		// re-assign replyBuffer in case there is a new ByteBuffer returned.
		reply = connection.readMessage(reply);
		this.replyBuffer = reply;
		return this.replyBuffer;
	}

	/* (non-Javadoc)
	 * @see cmg.stdapp.container.replication.Connection#close()
	 */
	public void close() {
		connection.close();
	}

	/* (non-Javadoc)
	 * @see cmg.stdapp.container.replication.Connection#isClosed()
	 */
	public boolean isClosed() {
		// Closed means the underlying TCP connection is no longer connected.
		return !connection.isConnected();
	}

	/**
	 * @return The message buffer allocated for callRemote
	 */
	public ByteBuffer getMessageBuffer() {
		if (messageBuffer == null) {
			messageBuffer = ByteBuffer.allocate(4096);

		}
		return messageBuffer;
	}

	/**
	 * @return The reply buffer, allocated on first use.
	 */
	public ByteBuffer getReplyBuffer() {
		if (replyBuffer == null) {
			replyBuffer = ByteBuffer.allocate(4096);
		}
		return replyBuffer;
	}

	/**
	 * 
	 * @return The next available command id
	 */
	public int getNextCommandId() {
		// Pre-increment from an initial 1, so the first id handed out is 2.
		return ++commandId;
	}


}
