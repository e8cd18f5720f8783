package cmg.stdapp.gtp.gtpprime.backend.tcpconnectionpool;

import cmg.stdapp.gtp.gtpprime.transport.GTPConnection;
import cmg.util.tcpconnection.TCPConnectionManagerException;
import cmg.util.tcpconnection.TcpConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Class for managing the Lifecyle of TCPSocket objects.
 */
public class TCPSocketPoolObjectFactory implements PoolableObjectFactory {
	/** IP address of CGF */
	private final String hostUrl;

	/** Port number of CGF */
	private final int hostPort;

	/** Instance of Logger object to be used for logging */
	private final Logger myLogger;

	/** Socket time out value for response message */
	private final int socketTimeout;

	/** Thread Group to be used for the threads to be created */
	private ThreadGroup tcpReaderGroup = new ThreadGroup("GTPP-TCP-Reader Group");

	/**
	 * Constructor for TCPSocketPoolObjectFactory
	 * 
	 * @param hostUrl
	 *            IP Address of CGF to connect to
	 * @param hostPort
	 *            Port Number of CGF to connect to
	 * @param socketTimeout
	 *            Response Timeout value
	 * @param myLogger
	 *            Instance of Logger object to be used for logging
	 */
	public TCPSocketPoolObjectFactory(final String hostUrl, int hostPort, int socketTimeout,
			final Logger myLogger) {
		this.hostUrl = hostUrl;
		this.hostPort = hostPort;
		this.myLogger = myLogger;
		this.socketTimeout = socketTimeout;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.PoolableObjectFactory#activateObject(java.lang.Object)
	 */
	@Override
	public void activateObject(Object obj) throws Exception {

	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.PoolableObjectFactory#destroyObject(java.lang.Object)
	 */
	@Override
	public void destroyObject(Object obj) throws Exception {
		// Objects of any other type are ignored. Only connections still connected are closed. A
		// failure while closing is logged and swallowed, so destroying never throws to the pool.
		if (obj instanceof TcpConnection) {
			try {
				TcpConnection tcpConnection = (TcpConnection) obj;
				if (tcpConnection != null) {
					if (tcpConnection.isConnected()) {
						myLogger.log(Level.FINER, "Connection Closed with " + hostUrl + ".");
						tcpConnection.close();
					}
				}
			} catch (Exception e) {
				myLogger.warning("Destroying object in TCPSocketPoolObjectFactory failed!!"
						+ e.getMessage());
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.PoolableObjectFactory#makeObject()
	 */
	@Override
	public Object makeObject() throws Exception {
		TcpConnection connection;

		try {
			// The host name is resolved again for every new connection. Both failures are rethrown
			// with only their message, without the original cause.
			connection = new GTPConnection(InetAddress.getByName(hostUrl), hostPort, myLogger);
			connection.setSocketTimeout(socketTimeout);

			myLogger.log(Level.FINER, "Connection Created with " + hostUrl + ".");

		} catch (UnknownHostException e) {
			throw new TCPConnectionManagerException(e.getMessage());
		} catch (IOException e) {
			throw new TCPConnectionManagerException(e.getMessage());
		}

		// Every connection gets its own reader thread in the shared group. The thread is started
		// only after connect and timeout setup succeed, so a failed creation leaves no thread
		// behind.
		Thread listenerThread = new Thread(tcpReaderGroup, connection);

		listenerThread.start();

		return connection;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.PoolableObjectFactory#passivateObject(java.lang.Object)
	 */
	@Override
	public void passivateObject(Object obj) throws Exception {

	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.PoolableObjectFactory#validateObject(java.lang.Object)
	 */
	@Override
	public boolean validateObject(Object obj) {
		// A non-TcpConnection argument throws ClassCastException here. Null or a failed check
		// returns false, which makes the pool discard the object.
		TcpConnection tcpConnection = (TcpConnection) obj;
		if (tcpConnection != null) {
			if (tcpConnection.validateConnection()) {
				return true;
			}
		}
		return false;
	}
}
