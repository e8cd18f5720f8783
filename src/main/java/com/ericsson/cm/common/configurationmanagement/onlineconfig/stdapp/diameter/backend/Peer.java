package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend;

import java.net.URI;

/**
 * A destination peer of the Diameter back end: its Diameter URI and the address it is reached
 * at.
 */
public class Peer {

	private final String uri;

	private final String connectAddress;

	public Peer(final String uri, final String connectAddress) {
		this.uri = uri;
		this.connectAddress = connectAddress;
	}

	/**
	 * @return The Diameter URI, such as "aaa://host.realm:3868".
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return The address to connect to; the host of the URI when none is set.
	 */
	public String getConnectAddress() {
		return connectAddress;
	}

	/**
	 * @return The Diameter identity (FQDN) of the peer, the host of its URI.
	 */
	public String getFqdn() {
		String host = URI.create(uri.replaceFirst("^aaas?://", "aaa://").split(";")[0]).getHost();
		return host == null ? uri : host;
	}

	@Override
	public String toString() {
		return uri;
	}
}
