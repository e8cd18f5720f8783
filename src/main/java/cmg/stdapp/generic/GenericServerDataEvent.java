package cmg.stdapp.generic;

import java.nio.channels.SocketChannel;

/**
 * Bytes read from a client's channel, queued for the activity together with the channel that the
 * answer goes back on.
 */
public class GenericServerDataEvent {
	private final SocketChannel socketChannel;
	private final byte[] data;

	public GenericServerDataEvent(SocketChannel socketChannel, byte[] data) {
		this.socketChannel = socketChannel;
		this.data = data;
	}

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}

	public byte[] getData() {
		return data;
	}
}
