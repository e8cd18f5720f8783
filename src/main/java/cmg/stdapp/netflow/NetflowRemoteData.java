package cmg.stdapp.netflow;

import java.net.InetAddress;

/**
 * A received datagram: the receive buffer, the sender's address and the datagram's length in the
 * buffer.
 */
public class NetflowRemoteData {
	private final byte[] msg;
	private final InetAddress address;
	private final int length;

	public NetflowRemoteData(byte[] msg, InetAddress address, int length) {
		this.msg = msg;
		this.address = address;
		this.length = length;
	}

	public byte[] getMsg() {
		return msg;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getLength() {
		return length;
	}
}
