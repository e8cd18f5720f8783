/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

/** What the stack tells about a peer. */
public class PeerInformation {
	private final DiameterUri diameterUri;

	protected PeerInformation(DiameterUri diameterUri) {
		this.diameterUri = diameterUri;
	}

	public DiameterUri getDiameterUri() {
		return diameterUri;
	}

	public String toString() {
		return diameterUri.toString();
	}
}
