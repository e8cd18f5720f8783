/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.net.URISyntaxException;
import java.net.UnknownServiceException;

/**
 * A DiameterURI as RFC 6733 section 4.3.1 writes it: "aaa://" or "aaas://", the FQDN (an IPv6
 * address in brackets), an optional port (3868 by default) and an optional ";transport=tcp|sctp".
 */
public class DiameterUri {
	private final String scheme;
	private final String host;
	private final int port;
	private final String transport;

	public DiameterUri(String uri) throws UnknownServiceException, URISyntaxException {
		String s = uri.trim();
		int colon = s.indexOf("://");
		if (colon < 0) {
			throw new URISyntaxException(uri, "No aaa:// scheme");
		}
		scheme = s.substring(0, colon).toLowerCase();
		if (!scheme.equals("aaa") && !scheme.equals("aaas")) {
			throw new UnknownServiceException("Unknown scheme " + scheme + " in " + uri);
		}
		s = s.substring(colon + 3);
		String params = "";
		int semi = s.indexOf(';');
		if (semi >= 0) {
			params = s.substring(semi + 1);
			s = s.substring(0, semi);
		}
		int portSep = s.startsWith("[") ? s.indexOf(':', s.indexOf(']')) : s.lastIndexOf(':');
		host = portSep < 0 ? s : s.substring(0, portSep);
		if (host.isEmpty()) {
			throw new URISyntaxException(uri, "No host");
		}
		try {
			port = portSep < 0 ? 3868 : Integer.parseInt(s.substring(portSep + 1));
		} catch (NumberFormatException e) {
			throw new URISyntaxException(uri, "Bad port");
		}
		String t = "tcp";
		for (String param : params.split(";")) {
			if (param.toLowerCase().startsWith("transport=")) {
				t = param.substring(10).toLowerCase();
			}
		}
		if (!t.equals("tcp") && !t.equals("sctp")) {
			throw new UnknownServiceException("Unknown transport " + t + " in " + uri);
		}
		transport = t;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getTransport() {
		return transport;
	}

	public String getUriAsString() {
		return scheme + "://" + host + ":" + port + ";transport=" + transport;
	}

	public String toString() {
		return getUriAsString();
	}
}
