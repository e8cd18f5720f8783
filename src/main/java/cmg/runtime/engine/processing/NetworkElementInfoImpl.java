/*
 * Wraps one string naming a network element and compares by that string, so elements with equal
 * strings act as equal keys.
 */
package cmg.runtime.engine.processing;

import java.io.Serializable;

/**
 * Network element identified by a string, e.g. a host or host#system id.
 */
public class NetworkElementInfoImpl implements NetworkElementInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String info;

	public NetworkElementInfoImpl(String info) {
		this.info = info;
	}

	public String getNetworkElementInfo() {
		return info;
	}

	@Override
	public boolean equals(Object obj) {
		// Any NetworkElementInfo with the same string is equal; String.valueOf turns a null info
		// into "null", so it equals another null.
		return obj instanceof NetworkElementInfo
				&& String.valueOf(info).equals(String.valueOf(((NetworkElementInfo) obj).getNetworkElementInfo()));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so equal elements give equal hashes.
		return String.valueOf(info).hashCode();
	}

	@Override
	public String toString() {
		return info;
	}
}
