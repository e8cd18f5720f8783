package cmg.stdapp.abm50;

import java.util.List;

/**
 * One ABM 5.0 server of the pool's server table: its address, how many connections to open to it,
 * their answer time-out, its index in the table and, once the pool has started, its connections.
 */
public class ServerInfo {
	private final String hostName;
	private final int port;
	private final int clientsAmount;
	private final long timeout;
	private final int serverInfoID;
	private final String myName;
	private List<AbmConnection> clientList;

	public ServerInfo(final String hostName, final int port, final int clientsAmount, final long timeout,
			final int serverInfoID) {
		this.hostName = hostName;
		this.port = port;
		this.clientsAmount = clientsAmount;
		this.timeout = timeout;
		this.serverInfoID = serverInfoID;

		myName = hostName.concat(":").concat(Integer.toString(port)).concat("_ID#").concat(Integer.toString(serverInfoID));
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public int getClientsAmount() {
		return clientsAmount;
	}

	public long getTimeout() {
		return timeout;
	}

	public int getServerInfoID() {
		return serverInfoID;
	}

	public String getName() {
		return myName;
	}

	public void setClientList(final List<AbmConnection> aClientList) {
		clientList = aClientList;
	}

	public List<AbmConnection> getClientList() {
		return clientList;
	}

	/** The connection at that index, or null when the server has fewer */
	public AbmConnection getClientAtIndex(final int index) {
		return index < clientList.size() ? clientList.get(index) : null;
	}
}
