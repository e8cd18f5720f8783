/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

/**
 * Told of peers and their connections. Disconnect reasons: -1 no connection available, 0 DPR
 * sent, 1 DPR received, 2 connecting failed; dprCause is the Disconnect-Cause of the DPR.
 */
public interface PeerConnectionListener {
	void peerAdded(String diameterUri, boolean isStatic);

	void peerConnected(String diameterUri);

	void peerDisconnected(String diameterUri, int reason, int dprCause);

	void peerRemoved(String diameterUri);
}
