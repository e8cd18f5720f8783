package cmg.stdapp.gtp;

import java.net.InetAddress;

/**
 * Bytes to send back, with the address and port of the request they answer.
 */
public class GTPResponseMessage {

	private final byte[] data;

	private final InetAddress packetAddress;

	private final int packetPort;

	public GTPResponseMessage(byte[] data, InetAddress packetAddress, int packetPort) {
		this.data = data;
		this.packetAddress = packetAddress;
		this.packetPort = packetPort;
	}

	public byte[] getData() {
		return data;
	}

	public InetAddress getPacketAddress() {
		return packetAddress;
	}

	public int getPacketPort() {
		return packetPort;
	}
}
