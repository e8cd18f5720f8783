/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** A Diameter URI with an unknown scheme or transport. */
public class UnknownServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownServiceException(String message) {
		super(message);
	}
}
