/*
 * Checks that routing, local and proxy rows of the routing table become entries. The realm action
 * may be given by name or by number and the strategy by a lowercase name, while the protocol
 * definition is looked up by name in a two-column table. An unknown action or an undefined
 * definition makes the row invalid.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;

import org.junit.Test;

public class EntryFactoryTest {

	/**
	 * Pairs of definition name and protocol XML. Local and proxy rows name a definition by its
	 * first column and get the XML of the second.
	 */
	private static final Object[][] DEFINITIONS = {{"ccr", "<Protocol/>"}, {"acr", "<Protocol name='acr'/>"}};

	@Test
	public void rowsGiveTheirRealmActionStrategyAndProtocolDefinition() throws InvalidRow {
		RoutingEntry relay = EntryFactory.getRoutingEntry(new Object[] {"far.net", "relay", "aaa://a.far.net,aaa://b.far.net", "", "4", "", "round_robin"});
		// The action name 'relay' is expected to give realm action code 1.
		assertEquals(1, relay.getRealmActionCode());
		assertEquals(RoutingStrategy.ROUND_ROBIN, relay.getRouteStrategy());
		assertEquals(4, relay.getAuthAppId());
		// Here the action is written as its number, 3. The empty strategy column gives a null
		// route strategy.
		RoutingEntry redirect = EntryFactory.getRoutingEntry(new Object[] {"far.net", "3", "aaa://r.far.net", "0", "0", "3", ""});
		assertEquals(3, redirect.getRealmActionCode());
		assertNull(redirect.getRouteStrategy());
		LocalEntry local = EntryFactory.getLocalEntry(new Object[] {"own.net", "0", "0", "3", "acr"}, DEFINITIONS);
		assertEquals("<Protocol name='acr'/>", local.getProtocolDef());
		assertEquals(3, local.getAcctAppId());
		ProxyEntry proxy = EntryFactory.getProxyEntry(new Object[] {"p.net", "aaa://p.p.net", "0", "4", "0", "", "ccr"}, DEFINITIONS);
		// The proxy row has no action column, yet its entry gets action code 2.
		assertEquals(2, proxy.getRealmActionCode());
		assertEquals("<Protocol/>", proxy.getProtocolDef());
	}

	@Test(expected = InvalidRow.class)
	public void anUnknownRealmActionIsAnInvalidRow() throws InvalidRow {
		// 'FORWARD' is neither a known action name nor a number, so the row must be refused.
		EntryFactory.getRoutingEntry(new Object[] {"far.net", "FORWARD", "aaa://a.far.net", "0", "4", "0", ""});
	}

	@Test(expected = InvalidRow.class)
	public void anUndefinedProtocolDefinitionIsAnInvalidRow() throws InvalidRow {
		EntryFactory.getLocalEntry(new Object[] {"own.net", "0", "4", "0", "missing"}, DEFINITIONS);
	}
}
