/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

/**
 * How a route picks among its peers: the first open one (FAILOVER), the first open one going back
 * to the primary as soon as it is open again (FAILOVER_FALLBACK), or the open ones in turn (ROUND_ROBIN).
 */
public enum RoutingStrategy {
	FAILOVER, FAILOVER_FALLBACK, ROUND_ROBIN
}
