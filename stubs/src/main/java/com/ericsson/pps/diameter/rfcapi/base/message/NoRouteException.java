/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/** No peer and no route for the destination of a request. */
public class NoRouteException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoRouteException(String message) {
		super(message);
	}
}
