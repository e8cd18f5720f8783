package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector;

/**
 * Why an external connector could not forward a map event. The code is set in the
 * ConnectorProfile.RESULT_PARAM parameter of the event.
 */
public enum ProcessingResult {
	REQUEST_FLOW(1),
	UNABLE_TO_DELIVER(2),
	TIMEOUT(3),
	PEER_CONGESTION(4),
	RESPONSE_FLOW(5);

	private final int code;

	private ProcessingResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
