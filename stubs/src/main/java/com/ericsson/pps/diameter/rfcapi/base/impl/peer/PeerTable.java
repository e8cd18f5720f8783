/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The peers that the stack knows, by host. */
public class PeerTable {
	private final Map<String, PeerInfo> peers = new ConcurrentHashMap<String, PeerInfo>();
	private final PeerManager manager;

	PeerTable(PeerManager manager) {
		this.manager = manager;
	}

	/** Adds the peer unless its host is known; returns the entry of the host. */
	public PeerInfo addPeer(DiameterUri uri, boolean isStatic) {
		PeerInfo info = new PeerInfo(uri, isStatic);
		PeerInfo old = peers.putIfAbsent(uri.getHost().toLowerCase(), info);
		if (old != null) {
			return old;
		}
		manager.peerAdded(info);
		return info;
	}

	public PeerInfo getPeerInfo(String host) {
		return host == null ? null : peers.get(host.toLowerCase());
	}

	public PeerInfo getPeerInfoFromURI(DiameterUri uri) {
		PeerInfo info = getPeerInfo(uri.getHost());
		return info != null && info.getDiameterUri().getPort() == uri.getPort() ? info : null;
	}

	public Iterator<PeerInfo> getAllPeerInfo() {
		return peerList().iterator();
	}

	public List<PeerInfo> peerList() {
		return new ArrayList<PeerInfo>(peers.values());
	}

	public void removePeer(String host) {
		PeerInfo info = getPeerInfo(host);
		if (info != null) {
			removePeer(info);
		}
	}

	/** Removes the peer from the table; an open connection stays until it is closed. */
	public void removePeer(PeerInfo info) {
		if (peers.remove(info.getHost().toLowerCase(), info)) {
			manager.peerRemoved(info);
		}
	}
}
