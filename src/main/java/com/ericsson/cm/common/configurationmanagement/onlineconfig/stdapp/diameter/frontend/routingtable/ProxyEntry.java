package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;

/**
 * A row of the proxy application table of the Diameter front end: a routing entry whose action is
 * PROXY, with the protocol definition of the proxied messages.
 */
public class ProxyEntry extends RoutingEntry {

	private final String protocolDef;

	public ProxyEntry(String realm, String serverIdentifier, int vendorId, int authAppId, int acctAppId,
			RoutingStrategy routeStrategy, String protocolDef) {
		super(realm, 2, serverIdentifier, vendorId, authAppId, acctAppId, routeStrategy);
		this.protocolDef = protocolDef;
	}

	/**
	 * @return The XML protocol definition.
	 */
	public String getProtocolDef() {
		return protocolDef;
	}
}
