/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

/** A route of the realm routing table: realm, application and the peers it goes to. */
public interface RouteInformation {
	String getRealm();

	long getApplicationId();

	PeerInformation[] getIncludedPeers();
}
