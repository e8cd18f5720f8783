/*
 * Immutable per-peer settings, namely priority, destination and TCP pool size, that the CGF
 * constructor copies into its own fields.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import cmg.util.tcpconnection.DestinationKey;

public class CGFProperty {

	private int priority;

	private DestinationKey destinationKey;

	private int noOfConnection;

	public CGFProperty(int priority, DestinationKey destinationKey,
			int noOfConnection) {
		super();
		this.priority = priority;
		this.destinationKey = destinationKey;
		this.noOfConnection = noOfConnection;
	}

	public int getPriority() {
		return priority;
	}

	public DestinationKey getDestinationKey() {
		return destinationKey;
	}

	public int getNoOfConnection() {
		return noOfConnection;
	}

}
