package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;

/**
 * A row of the realm routing table of the Diameter front end: requests for a realm and an
 * application go to the server identifiers (comma separated Diameter URIs) as the realm action
 * code says, 0 LOCAL, 1 RELAY, 2 PROXY, 3 REDIRECT (RFC 6733 section 2.7).
 */
public class RoutingEntry {

	private final String realm;

	private final int realmActionCode;

	private final String serverIdentifier;

	private final int vendorId;

	private final int authAppId;

	private final int acctAppId;

	private final RoutingStrategy routeStrategy;

	public RoutingEntry(String realm, int realmActionCode, String serverIdentifier, int vendorId, int authAppId, int acctAppId,
			RoutingStrategy routeStrategy) {
		this.realm = realm;
		this.realmActionCode = realmActionCode;
		this.serverIdentifier = serverIdentifier;
		this.vendorId = vendorId;
		this.authAppId = authAppId;
		this.acctAppId = acctAppId;
		this.routeStrategy = routeStrategy;
	}

	public String getRealm() {
		return realm;
	}

	public int getRealmActionCode() {
		return realmActionCode;
	}

	public String getServerIdentifier() {
		return serverIdentifier;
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

	/**
	 * @return How requests are spread over the server identifiers, or null to use the first only.
	 */
	public RoutingStrategy getRouteStrategy() {
		return routeStrategy;
	}
}
