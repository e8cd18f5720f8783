/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** A Diameter URI that does not parse. */
public class URISyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public URISyntaxException(String message) {
		super(message);
	}
}
