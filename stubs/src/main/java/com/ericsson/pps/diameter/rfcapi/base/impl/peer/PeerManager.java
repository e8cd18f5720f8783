/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.PeerConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmRoutes;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the peer table and the realm routes, and tells listeners of peers and their states. */
public class PeerManager {
	private final PeerTable peerTable = new PeerTable(this);
	private final RealmRoutes realmRoutes = new RealmRoutes();
	final List<PeerConnectionListener> connectionListeners = new CopyOnWriteArrayList<PeerConnectionListener>();
	private final Map<String, List<StateChangeListener>> stateListeners = new ConcurrentHashMap<String, List<StateChangeListener>>();

	public PeerTable getPeerTable() {
		return peerTable;
	}

	public RealmRoutes getRealmRoutes() {
		return realmRoutes;
	}

	public void addConnectionListener(PeerConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(PeerConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addStateChangeListener(StateChangeListener listener, DiameterUri uri) {
		stateListeners.computeIfAbsent(uri.getHost().toLowerCase(), k -> new CopyOnWriteArrayList<StateChangeListener>())
				.add(listener);
	}

	public void removeStateChangeListener(StateChangeListener listener, DiameterUri uri) {
		List<StateChangeListener> list = stateListeners.get(uri.getHost().toLowerCase());
		if (list != null) {
			list.remove(listener);
		}
	}

	/** Sends a DPR with the cause to the peer of the URI, if it has an open connection. */
	public void disconnect(DiameterUri uri, int cause) {
		PeerInfo info = peerTable.getPeerInfo(uri.getHost());
		Peer peer = info == null ? null : info.getPeer();
		if (peer != null) {
			peer.disconnect(cause);
		}
	}

	public void peerAdded(PeerInfo info) {
		for (PeerConnectionListener l : connectionListeners) {
			l.peerAdded(info.getDiameterUri().toString(), info.isStatic());
		}
	}

	public void peerRemoved(PeerInfo info) {
		for (PeerConnectionListener l : connectionListeners) {
			l.peerRemoved(info.getDiameterUri().toString());
		}
	}

	public void connected(PeerInfo info) {
		for (PeerConnectionListener l : connectionListeners) {
			l.peerConnected(info.getDiameterUri().toString());
		}
	}

	public void disconnected(PeerInfo info, int reason, int dprCause) {
		for (PeerConnectionListener l : connectionListeners) {
			l.peerDisconnected(info.getDiameterUri().toString(), reason, dprCause);
		}
	}

	/** Sets the state of the peer and tells its state listeners when it changed. */
	public void setState(PeerInfo info, int state) {
		int old = info.getState();
		info.setState(state);
		List<StateChangeListener> list = stateListeners.get(info.getHost().toLowerCase());
		if (old != state && list != null) {
			for (StateChangeListener l : list) {
				l.stateChanged(old, state, info.getDiameterUri().toString());
			}
		}
	}
}
