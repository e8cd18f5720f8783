/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * The user handler of a route: sees each message that the route relays, proxies or redirects, and
 * returns the message that the stack goes on with (an answer goes back to the sender). Null means
 * the handler took a proxied or redirected request over; on a relay route the message goes on.
 */
public interface RealmMessageListener {
	DiameterMessage processMessage(DiameterMessage msg);
}
