/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** No route to the destination of a request. */
public class NoRouteException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoRouteException(String message) {
		super(message);
	}
}
