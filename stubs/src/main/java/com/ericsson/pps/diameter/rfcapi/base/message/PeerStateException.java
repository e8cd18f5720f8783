/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

import java.io.IOException;

/** The route of a request has no open connection. */
public class PeerStateException extends IOException {
	private static final long serialVersionUID = 1L;

	public PeerStateException(String message) {
		super(message);
	}
}
