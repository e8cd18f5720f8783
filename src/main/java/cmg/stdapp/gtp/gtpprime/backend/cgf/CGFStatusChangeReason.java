package cmg.stdapp.gtp.gtpprime.backend.cgf;

/**
 * Why the status of a CGF changed; the value goes into alarms and logs.
 */
public enum CGFStatusChangeReason {
	NODE_ALIVE("Node Alive request received"),
	ECHO_REQUEST("Echo request"),
	DRTR_SENDING_FAILED("Data Record Transfer Request sending failed"),
	REDIRECTION_REQUEST("Redirection request received"),
	TCP_CONNECTION_SUCCESSFUL("TCP connection successful"),
	TCP_CONNECTION_LOST("TCP connection lost");

	private final String value;

	CGFStatusChangeReason(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
