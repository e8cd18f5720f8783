/*
 * Holds one ABM master's host, port, timeout and numeric id, plus the AbmConnection and Receiver
 * attached to it later.
 */
package cmg.stdapp.abm;

/**
 * An Abm master server we want to connect to.
 * 
 */
public class ServerInfo {
	// user
	private final String hostName;
	private final int port;
	private final long timeout;
	// internal
	private final int serverInfoID;
	private final String myName;
	/**
	 * Null until setConnection is called. Neither this nor the receiver field is synchronized.
	 */
	private AbmConnection myConnection;
	private Receiver myReciever;

	public ServerInfo(final String hostName, final int port, final long timeout, final int serverInfoID) {
		this.hostName = hostName;
		this.port = port;
		this.timeout = timeout;
		this.serverInfoID = serverInfoID;

		// Host h, port 7000 and id 3 give the name "h:7000_ID#3". hostName must be non-null.
		myName = hostName.concat(":").concat(Integer.toString(port)).concat("_ID#").concat(Integer.toString(serverInfoID));
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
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
	
	public void setConnection(final AbmConnection aConnection) {
		myConnection = aConnection;
	}
	
	public AbmConnection getConnection() {
		return myConnection;
	}
	
	public void setReceiver(final Receiver aReceiver) {
		myReciever = aReceiver;
		
	}
	
	public Receiver getReceiver() {
		return myReciever;
	}
}
