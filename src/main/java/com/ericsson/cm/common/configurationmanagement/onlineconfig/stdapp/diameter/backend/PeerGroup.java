package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The peers of one destination realm and application, and how requests are spread among them.
 */
public class PeerGroup {

	/**
	 * FAILOVER sends to the first working peer, FALLBACK does the same and returns to the first
	 * peer when it comes back, ROUNDROBIN takes the peers in turn.
	 */
	public enum Strategy {
		FAILOVER, FALLBACK, ROUNDROBIN
	}

	private final String realm;

	private final Strategy strategy;

	private final int vendorId;

	private final int authAppId;

	private final int acctAppId;

	private final List<Peer> peers = new ArrayList<Peer>();

	public PeerGroup(String realm, Strategy strategy, int vendorId, int authAppId, int acctAppId) {
		this.realm = realm;
		this.strategy = strategy;
		this.vendorId = vendorId;
		this.authAppId = authAppId;
		this.acctAppId = acctAppId;
	}

	public String getRealm() {
		return realm;
	}

	public Strategy getStrategy() {
		return strategy;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getAuthAppId() {
		return authAppId;
	}

	public int getAcctAppId() {
		return acctAppId;
	}

	public List<Peer> getPeers() {
		return peers;
	}

	void addPeer(Peer peer) {
		peers.add(peer);
	}

	@Override
	public String toString() {
		return realm + " " + strategy + " " + peers;
	}
}
