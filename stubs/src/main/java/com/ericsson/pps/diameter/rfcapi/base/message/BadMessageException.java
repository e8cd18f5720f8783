/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/** A message that does not have the form its command needs. */
public class BadMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public BadMessageException(DiameterMessage msg) {
		this(msg, "Bad message " + msg);
	}

	public BadMessageException(DiameterMessage msg, String message) {
		super(message);
	}
}
