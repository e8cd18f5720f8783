/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A Proxy-Info AVP (284): Proxy-Host (280) and Proxy-State (33). */
public class ProxyInfo extends Avp {
	private final String hostId;
	private final byte[] state;

	public ProxyInfo(String hostId, byte[] state) {
		super(284);
		this.hostId = hostId;
		this.state = state == null ? new byte[0] : state;
		Avp host = new Avp(280);
		host.setData(hostId);
		Avp stateAvp = new Avp(33);
		stateAvp.setData(this.state);
		setData(Arrays.asList(host, stateAvp));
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
