package cmg.stdapp.container.replication;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A connection to the peer of a replicating container, over which commands are sent and
 * answered.
 */
public interface Connection {

	/**
	 * Sends the command and waits for the reply.
	 * @return the reply, valid until the next call
	 */
	ByteBuffer callRemote(ByteBuffer command) throws IOException;

	/**
	 * @return the buffer to write the next command into
	 */
	ByteBuffer getMessageBuffer();

	/**
	 * @return the buffer that the last reply was read into
	 */
	ByteBuffer getReplyBuffer();

	int getNextCommandId();

	void close();

	boolean isClosed();
}
