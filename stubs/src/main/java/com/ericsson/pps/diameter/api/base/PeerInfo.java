/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;

/** The connection that a message came in on, so that its answer can go back on it. */
public class PeerInfo {
	final Peer peer;

	PeerInfo(Peer peer) {
		this.peer = peer;
	}

	public String toString() {
		return peer == null || peer.getPeerInfo() == null ? "unknown peer" : peer.getPeerInfo().toString();
	}
}
