/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

/** The stack settings do not allow it to start. */
public class DiameterConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public DiameterConfigException(String message) {
		super(message);
	}
}
