/*
 * Holds the GTPPRequestHandler settings as final fields set once by the constructor; it has no
 * setters, so a change of settings needs a new object.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;

/**
 * Settings of the GTPPRequestHandler: the transport and port it receives CGF requests on.
 */
public class GTPPRequestHandlerProperty {

	private final String activityName;
	private final ProtocolType transportProtocol;
	private final int receiverPort;
	private final int versionChosen;
	private final int socketTimeout;

	public GTPPRequestHandlerProperty(String activityName, ProtocolType transportProtocol, int receiverPort,
			int versionChosen, int socketTimeout) {
		this.activityName = activityName;
		this.transportProtocol = transportProtocol;
		this.receiverPort = receiverPort;
		this.versionChosen = versionChosen;
		this.socketTimeout = socketTimeout;
	}

	public String getActivityName() {
		return activityName;
	}

	public ProtocolType getTransportProtocol() {
		return transportProtocol;
	}

	public int getRecieverPort() {
		return receiverPort;
	}

	/**
	 * The plain version number, not a header byte; GTPPGatewayProperty.toFirstHeaderByte turns it
	 * into one.
	 */
	public int getVersionChosen() {
		return versionChosen;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}
}
