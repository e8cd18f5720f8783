/*
 * Holds the settings of the CGF manager and its CGFs as final fields, set once by the constructor
 * and only read afterwards. The version is kept as a plain number. getHighestSupportedVersion
 * turns it into a header byte through GTPPGatewayProperty.toFirstHeaderByte, so the manager and
 * the gateway map versions the same way. The node list is the only part that can change after
 * construction.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPGatewayProperty;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;

import java.util.ArrayList;

/**
 * Settings of the CGF manager and its CGFs: the nodes, the transport and the echo timers.
 */
public class GTPPCGFManagerProperty {

	private final String activityName;
	private final int version;
	private final boolean isEchoEnabled;
	private final boolean isNodeAliveEnabled;
	private final int echoInterval;
	private final int receiverPort;
	private final int resendFactor;
	private final int n3Requests;
	private final int t3Time;
	/**
	 * Kept and returned as the caller passed it, not copied, so a change made to that list through
	 * the constructor argument or getCgfNodes is seen by every holder of this object.
	 */
	private final ArrayList<CGFProperty> cgfNodes;
	private final ProtocolType transportProtocol;
	private final int socketTimeout;
	private final int tcpRetryTime;

	public GTPPCGFManagerProperty(String activityName, int version, boolean isEchoEnabled,
			boolean isNodeAliveEnabled, int echoInterval, int receiverPort, int resendFactor, int n3Requests,
			int t3Time, ArrayList<CGFProperty> cgfNodes, ProtocolType transportProtocol, int socketTimeout,
			int tcpRetryTime) {
		this.activityName = activityName;
		this.version = version;
		this.isEchoEnabled = isEchoEnabled;
		this.isNodeAliveEnabled = isNodeAliveEnabled;
		this.echoInterval = echoInterval;
		this.receiverPort = receiverPort;
		this.resendFactor = resendFactor;
		this.n3Requests = n3Requests;
		this.t3Time = t3Time;
		this.cgfNodes = cgfNodes;
		this.transportProtocol = transportProtocol;
		this.socketTimeout = socketTimeout;
		this.tcpRetryTime = tcpRetryTime;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * A version that matches neither the V1 nor the V2 constant yields the version 0 header byte,
	 * because toFirstHeaderByte falls back to it.
	 */
	public byte getHighestSupportedVersion() {
		return GTPPGatewayProperty.toFirstHeaderByte(version);
	}

	public boolean isEchoEnabled() {
		return isEchoEnabled;
	}

	public boolean isNodeAliveEnabled() {
		return isNodeAliveEnabled;
	}

	public int getEchoInterval() {
		return echoInterval;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public int getResendFactor() {
		return resendFactor;
	}

	public int getN3Requests() {
		return n3Requests;
	}

	public int getT3Time() {
		return t3Time;
	}

	public ArrayList<CGFProperty> getCgfNodes() {
		return cgfNodes;
	}

	public ProtocolType getTransportProtocol() {
		return transportProtocol;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getTcpRetryTime() {
		return tcpRetryTime;
	}
}
