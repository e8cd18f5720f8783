package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles;

/**
 * One row of the SPBP connection table: the address and port of a peer node and the number of
 * connections to open to it.
 */
public class SpbpConnectionDetails {
	private final String smscIpAddress;
	private final String smscPort;
	private final int smscNumOfConnections;

	public SpbpConnectionDetails(String smscIpAddress, String smscPort, int smscNumOfConnections) {
		this.smscIpAddress = smscIpAddress;
		this.smscPort = smscPort;
		this.smscNumOfConnections = smscNumOfConnections;
	}

	public String getSmscIpAddress() {
		return smscIpAddress;
	}

	public String getSmscPort() {
		return smscPort;
	}

	public int getSmscNumOfConnections() {
		return smscNumOfConnections;
	}
}
