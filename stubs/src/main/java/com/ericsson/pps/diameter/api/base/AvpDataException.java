/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** The data of an AVP is missing or does not have the form asked for. */
public class AvpDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public AvpDataException(String message) {
		super(message);
	}
}
