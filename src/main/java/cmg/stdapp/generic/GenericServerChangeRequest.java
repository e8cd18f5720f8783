package cmg.stdapp.generic;

import java.nio.channels.SocketChannel;

/**
 * A change of the interest set of a channel, queued for the server's selector thread to make: of
 * type 2, set the channel's interest to ops.
 */
class GenericServerChangeRequest {
	final SocketChannel socketChannel;
	final int type;
	final int ops;

	GenericServerChangeRequest(SocketChannel socketChannel, int type, int ops) {
		this.socketChannel = socketChannel;
		this.type = type;
		this.ops = ops;
	}
}
