/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** The application already has a request listener. */
public class ApplicationAlreadyInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApplicationAlreadyInUseException(String message) {
		super(message);
	}
}
