/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

/** A request listener is already registered for the application and realm. */
public class ApplicationAlreadyInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApplicationAlreadyInUseException(String message) {
		super(message);
	}
}
