/*
 * Checks that a matrix of peer rows, each holding a realm, a peer URI, an address, a strategy and
 * numeric columns, is folded into one peer group per realm. Groups can be found by realm, by peer
 * host or by position, and a row with an unknown strategy is refused.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PeerGroupsTest {

	@Test
	public void rowsOfOneRealmFormOneGroupFoundByRealmOrPeer() {
		// The all-null last row is expected to add no group, so the two realms give a count of
		// two.
		PeerGroups groups = PeerGroups.fromMatrix(new Object[][] {
				{"ocs.net", "aaa://ocs1.ocs.net:3868", "127.0.0.1", "ROUNDROBIN", "0", "4", "0"},
				{"ocs.net", "aaa://ocs2.ocs.net:3869", "", "FAILOVER", "0", "4", "0"},
				{"acct.net", "aaa://cdf.acct.net:3870;transport=tcp", "", "", "0", "0", "3"},
				{null, null, null, null, null, null, null}});
		assertEquals(2, groups.getGroupCount());
		// Realm lookup is expected to ignore case, since 'OCS.net' finds the 'ocs.net' group. The
		// group's strategy comes from its first row, ROUNDROBIN, and the second row's FAILOVER
		// does not replace it.
		PeerGroup ocs = groups.getGroupByRealm("OCS.net");
		assertEquals(PeerGroup.Strategy.ROUNDROBIN, ocs.getStrategy());
		assertEquals(2, ocs.getPeers().size());
		// The connect address is expected to be only the host of the URI, without the scheme and
		// the port.
		assertEquals("ocs2.ocs.net", ocs.getPeers().get(1).getConnectAddress());
		assertSame(groups.getPeerGroup(1), groups.getGroupByFqdn("cdf.acct.net"));
		// The acct.net row leaves the strategy column empty, and its group is expected to fall
		// back to FAILOVER.
		assertEquals(PeerGroup.Strategy.FAILOVER, groups.getPeerGroup(1).getStrategy());
		assertEquals(3, groups.getPeerGroup(1).getAcctAppId());
		assertNull(groups.getGroupByFqdn("other.net"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownStrategyIsRefused() {
		PeerGroups.fromMatrix(new Object[][] {{"ocs.net", "aaa://ocs1.ocs.net", "", "RANDOM", "0", "4", "0"}});
	}
}
