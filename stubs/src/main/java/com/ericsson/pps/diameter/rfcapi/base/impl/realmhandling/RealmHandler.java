/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.RouteInformation;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The route of one realm and application (-1: any application): what is done with requests for it
 * (0 local, 1 relay, 2 proxy, 3 redirect), its peers in order, how one is picked, and its user handler.
 */
public class RealmHandler implements RouteInformation {
	public static final int LOCAL = 0, RELAY = 1, PROXY = 2, REDIRECT = 3;

	private final String realm;
	private final long applicationId;
	private volatile int action;
	private volatile RoutingStrategy strategy = RoutingStrategy.FAILOVER;
	private volatile RealmMessageListener userHandler;
	private final List<PeerInfo> peers = new CopyOnWriteArrayList<PeerInfo>();
	private int next;

	RealmHandler(String realm, long applicationId, int action) {
		this.realm = realm;
		this.applicationId = applicationId;
		this.action = action;
	}

	public String getRealm() {
		return realm;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setStrategy(RoutingStrategy strategy) {
		this.strategy = strategy;
	}

	public RealmMessageListener getUserHandler() {
		return userHandler;
	}

	public void setUserHandler(RealmMessageListener handler) {
		userHandler = handler;
	}

	public List<PeerInfo> getPeers() {
		return peers;
	}

	public PeerInformation[] getIncludedPeers() {
		return peers.toArray(new PeerInformation[0]);
	}

	/** A peer of the route with an open connection, picked by the strategy; null when none is open. */
	public synchronized PeerInfo selectPeer() {
		int n = peers.size();
		int start = strategy == RoutingStrategy.ROUND_ROBIN && n > 0 ? next++ % n : 0;
		for (int i = 0; i < n; i++) {
			PeerInfo info = peers.get((start + i) % n);
			if (info.getPeer() != null) {
				return info;
			}
		}
		return null;
	}

	public String toString() {
		return "route " + realm + "/" + applicationId + " action " + action + " " + strategy + " " + peers;
	}
}
