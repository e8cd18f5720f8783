/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.nio.charset.StandardCharsets;

/** The content of a Proxy-Info AVP: Proxy-Host and Proxy-State. */
public class ProxyInfo {
	private final String hostId;
	private final byte[] state;

	public ProxyInfo(String hostId, byte[] state) {
		this.hostId = hostId;
		this.state = state == null ? new byte[0] : state;
	}

	public String getHostId() {
		return hostId;
	}

	public String getState() {
		return new String(state, StandardCharsets.UTF_8);
	}

	public byte[] getStateAsBytes() {
		return state;
	}
}
