package cmg.stdapp.radius;

import cmg.protocols.radius.RadiusPacket;
import cmg.util.timeouthandler.TimeStamp;

import java.net.InetAddress;

/**
 * A received RADIUS request with its response, the client's address and port, the processing state
 * (1 while the request is ongoing, 2 when the response is sent) and the time stamp of its duplicate
 * detection period.
 */
public class RRPair {

	private RadiusPacket requestPacket;
	private RadiusPacket responsePacket;
	private InetAddress host;
	private int port;
	private int state = 1;
	private TimeStamp duplicateTimeout;

	public RadiusPacket getRequestPacket() {
		return requestPacket;
	}

	public void setRequestPacket(RadiusPacket requestPacket) {
		this.requestPacket = requestPacket;
	}

	public RadiusPacket getResponsePacket() {
		return responsePacket;
	}

	public void setResponsePacket(RadiusPacket responsePacket) {
		this.responsePacket = responsePacket;
	}

	public InetAddress getHost() {
		return host;
	}

	public void setHost(InetAddress host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public TimeStamp getDuplicateTimeout() {
		return duplicateTimeout;
	}

	public void setDuplicateTimeout(TimeStamp duplicateTimeout) {
		this.duplicateTimeout = duplicateTimeout;
	}
}
