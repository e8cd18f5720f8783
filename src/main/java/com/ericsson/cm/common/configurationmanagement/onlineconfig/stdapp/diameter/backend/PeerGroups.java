package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The peer groups of the Diameter back end, read from the realm routing table of its
 * DiameterProfile. Each row holds one peer: Realm, Peer URI, Connect Address, Strategy
 * (FAILOVER, FALLBACK or ROUNDROBIN), Vendor-Id, Auth-Application-Id and Acct-Application-Id.
 * Rows of the same realm form one group, whose strategy and application come from its first row.
 */
public class PeerGroups {

	public enum Column {
		REALM, PEER_URI, CONNECT_ADDRESS, STRATEGY, VENDOR_ID, AUTH_APP_ID, ACCT_APP_ID
	}

	private final List<PeerGroup> groups = new ArrayList<PeerGroup>();

	public static PeerGroups fromMatrix(Object[][] matrix) {
		PeerGroups result = new PeerGroups();
		for (int i = 0; matrix != null && i < matrix.length; i++) {
			Object[] row = matrix[i];
			String realm = cell(row, Column.REALM);
			if (realm.length() == 0) {
				continue;
			}
			PeerGroup group = result.getGroupByRealm(realm);
			if (group == null) {
				String strategy = cell(row, Column.STRATEGY);
				group = new PeerGroup(realm, PeerGroup.Strategy.valueOf(strategy.length() == 0 ? "FAILOVER" : strategy.toUpperCase()),
						number(row, Column.VENDOR_ID), number(row, Column.AUTH_APP_ID), number(row, Column.ACCT_APP_ID));
				result.groups.add(group);
			}
			String uri = cell(row, Column.PEER_URI);
			if (uri.length() > 0) {
				String address = cell(row, Column.CONNECT_ADDRESS);
				Peer peer = new Peer(uri, null);
				group.addPeer(new Peer(uri, address.length() == 0 ? peer.getFqdn() : address));
			}
		}
		if (result.groups.isEmpty()) {
			throw new IllegalArgumentException("No peer group is defined");
		}
		return result;
	}

	private static String cell(Object[] row, Column column) {
		Object value = column.ordinal() < row.length ? row[column.ordinal()] : null;
		return value == null ? "" : String.valueOf(value).trim();
	}

	private static int number(Object[] row, Column column) {
		String value = cell(row, column);
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public List<PeerGroup> getPeerGroups() {
		return groups;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public PeerGroup getPeerGroup(int index) {
		return groups.get(index);
	}

	/**
	 * @return The group of the given realm, or null.
	 */
	public PeerGroup getGroupByRealm(String realm) {
		for (PeerGroup group : groups) {
			if (group.getRealm().equalsIgnoreCase(realm)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @return The first group holding a peer of the given Diameter identity, or null.
	 */
	public PeerGroup getGroupByFqdn(String fqdn) {
		for (PeerGroup group : groups) {
			for (Peer peer : group.getPeers()) {
				if (peer.getFqdn().equalsIgnoreCase(fqdn)) {
					return group;
				}
			}
		}
		return null;
	}
}
