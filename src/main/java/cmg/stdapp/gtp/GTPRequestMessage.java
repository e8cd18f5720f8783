package cmg.stdapp.gtp;

import cmg.protocols.gtp.requests.GTPRequest;

import java.net.InetAddress;

/**
 * One received datagram: its bytes, the address and port it came from, and the request parsed
 * from it once the front end sets it.
 */
public class GTPRequestMessage {

	private final byte[] data;

	private final InetAddress packetAddress;

	private final int packetPort;

	private GTPRequest request;

	public GTPRequestMessage(byte[] data, InetAddress packetAddress, int packetPort) {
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

	public GTPRequest getRequest() {
		return request;
	}

	public void setRequest(GTPRequest request) {
		this.request = request;
	}
}
