package cmg.util.tcpconnection;

/**
 * Address and port of a peer; equal keys name the same peer, so a key can look up its
 * connection.
 */
public class DestinationKey {

	private final String ipAddress;

	private final int port;

	public DestinationKey(final String ipAddress, final int port) {
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	@Override
	public int hashCode() {
		return 31 * (ipAddress == null ? 0 : ipAddress.hashCode()) + port;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof DestinationKey)) {
			return false;
		}
		final DestinationKey other = (DestinationKey) obj;
		return port == other.port && (ipAddress == null ? other.ipAddress == null : ipAddress.equals(other.ipAddress));
	}

	@Override
	public String toString() {
		return ipAddress + ":" + port;
	}
}
