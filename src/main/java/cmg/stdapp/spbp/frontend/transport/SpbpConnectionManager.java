/*
 * Builds and tracks the TCP connections to one host and port. run() first builds the socket pool
 * in initializePool, retrying with a pause after each failure, then borrows maxConnections
 * wrappers and registers each with the request handler. Each live wrapper sits in connectionMap
 * under an id from a counter shared by all instances, and resetSession, closeConnection and
 * restartTcpConnection re-key, remove or replace those entries.
 */
package cmg.stdapp.spbp.frontend.transport;

import cmg.services.Services;
import cmg.stdapp.spbp.RequestHandler;
import cmg.util.socket.TCPSocketPool;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class SpbpConnectionManager extends Thread {

	/**
	 * Volatile so that a setRunning call from another thread is seen by the startup loop without
	 * locking.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Shared by every instance and guarded by the class lock in generateSessionID.
	 */
	private static Long sessionId = new Long(Integer.MIN_VALUE);
	private final Logger communicationLogger;
	private String nodeAddress;
	private int port;
	private GenericObjectPool pool;
	private int maxConnections;
	private long tcpRetryInterval;
	private int tcpConnRetryAttempts;
	private PoolableObjectFactory objectFactory;
	private RequestHandler requestHandler;
	/**
	 * Maps session id to wrapper; getAliveConnections reports its size, not whether the sockets
	 * are alive.
	 */
	private ConcurrentHashMap<Long, SpbpConnectionWrapper> connectionMap = new ConcurrentHashMap();
	public static ConcurrentHashMap<Integer, byte[]> responseMessageMap = new ConcurrentHashMap();

	private SpbpConnectionManager(Logger communicationLogger) {
		this.communicationLogger = communicationLogger;
	}

	public SpbpConnectionManager(String ipAddress, int port, Logger communicationLogger, int maxConnections, int retryInterval, int retryAttempts, PoolableObjectFactory objectFactory,
			RequestHandler requestHandler) {
		this(communicationLogger);
		this.nodeAddress = ipAddress;
		this.port = port;
		this.maxConnections = maxConnections;
		this.tcpRetryInterval = retryInterval;
		this.tcpConnRetryAttempts = retryAttempts;
		this.objectFactory = objectFactory;
		this.requestHandler = requestHandler;
	}

	/**
	 * Returns true as soon as a pool is built. Returns false when attempts run out, when isRunning
	 * turns false or when the sleep is interrupted. Only a counter that reached zero triggers the
	 * exhaustion alarm, so a stop or an interrupt ends quietly. Example: with 3 attempts that all
	 * fail, the counter goes 3, 2, 1, 0 and the loop exits with the alarm.
	 */
	public boolean initializePool() {
		int retryAttempts = tcpConnRetryAttempts;
		String alarmSource = nodeAddress + ":" + port;
		communicationLogger.log(Level.INFO, "Initializing TCP Socket pool  for SMSC with IP Address = " + nodeAddress + " and port = " + port);
		while (retryAttempts > 0 && isRunning) {
			if (retryAttempts != tcpConnRetryAttempts) {
				communicationLogger.log(Level.INFO, "Re-Initializing TCP Socket pool  for SMSC with IP Address = " + nodeAddress + " and port = " + port);
			}
			if (!isRunning) {
				return false;
			}
			try {
				pool = new TCPSocketPool(objectFactory, maxConnections, communicationLogger);
				Services.notify(alarmSource, NotificationId.SPBP_FE_CONN_CEASE, "TCP Connection with SMSC established successfully, IP Address = " + nodeAddress + " , port = "
						+ port);
				return true;
			} catch (Exception e) {
				communicationLogger.log(Level.FINER, "Exception occurred while creating connections with SMSC IP = " + nodeAddress + " and port  = " + port + " ," + e.getMessage());
				Services.notify(alarmSource, NotificationId.SPBP_FE_CONN_ERROR, "TCP Connection failed with SMSC, IP = " + nodeAddress + " and port = " + port);
				retryAttempts--;
				try {
					// Closes whatever pool the field still holds, so a failed try leaves none
					// open.
					if (pool != null) {
						pool.close();
					}
				} catch (Exception e1) {
					communicationLogger.log(Level.FINER, "Error while removing Pool for SMSC with IP = " + nodeAddress + ", port = " + port, e1);
				}
				try {
					// The interval is in milliseconds, and integer division logs 5000 as 5 and
					// 1500 as 1.
					communicationLogger.finer("Will retry creating connection pool with SMSC after " + tcpRetryInterval / 1000 + " seconds, IP Address = " + nodeAddress + " , port = "
							+ port);
					Thread.sleep(tcpRetryInterval);
				} catch (InterruptedException e1) {
					communicationLogger.log(Level.FINER, "Interrupted while initializing pool for SMSC with IP = " + nodeAddress + ", port = " + port, e1);
					break;
				}
			}
		}
		if (retryAttempts == 0) {
			communicationLogger.severe(" TCP Connection pool retry attempts exhausted for SMSC with IP Address = " + nodeAddress + " and port = " + port);
			Services.notify(alarmSource, NotificationId.SPBP_FE_CONN_ERROR, "TCP Connection pool retry attempts exhausted for SMSC with IP Address = " + nodeAddress + " and port = " + port);
		}

		return false;

	}

	/**
	 * A null from getConnection is turned into an exception only to reach the severe log. The loop
	 * then goes on, so some slots may stay unfilled while the rest are registered.
	 */
	private void initializeConnections() {
		for (int j = 0; j < maxConnections; j++) {
			SpbpConnectionWrapper connectionWrapper;
			try {
				connectionWrapper = getConnection();
				if (connectionWrapper != null) {
					this.requestHandler.registerConnection(connectionWrapper);
				} else
					throw new Exception();
			} catch (Exception e) {
				communicationLogger.log(Level.SEVERE, "Failed to initialize connection for SMSC with IP Address = " + nodeAddress + " and port = " + port);
			}
		}
	}

	public void closeConnection() {
		try {
			if (pool != null)
				pool.close();
		} catch (Exception e) {
			communicationLogger.log(Level.FINER, "Exception occurred while stopping TCP Pool for SMSC with IP Address = " + nodeAddress + " and port = " + port, e);
		}
	}

	public void run() {

		if (initializePool() && isRunning) {
			initializeConnections();
		}
	}

	/**
	 * Files the borrowed wrapper under a fresh id and stamps that id on it. Any failure, including
	 * a pool that was never built, is logged and gives null. The id is drawn before the borrow, so
	 * a failed borrow still uses one up.
	 */
	public SpbpConnectionWrapper getConnection() {
		Long sessionId = generateSessionID();
		try {
			this.connectionMap.put(sessionId, (SpbpConnectionWrapper) pool.borrowObject());
			this.connectionMap.get(sessionId).setSessionId(sessionId);
		} catch (Exception e) {
			communicationLogger.log(Level.FINER, "Error Getting TCP connection from Pool ", e);
			return null;
		}
		return this.connectionMap.get(sessionId);
	}

	/**
	 * Returns the counter and then advances it, under the class lock, so callers in any instance
	 * never share a value. After 2147483647 is returned the counter holds 2147483648, so the next
	 * call resets it and returns -2147483648, keeping ids in int range.
	 */
	private Long generateSessionID() {
		Long sessionId;
		synchronized (SpbpConnectionManager.class) {
			if (SpbpConnectionManager.sessionId > 2147483647) {
				SpbpConnectionManager.sessionId = new Long(Integer.MIN_VALUE);
			}
			sessionId = SpbpConnectionManager.sessionId;
			SpbpConnectionManager.sessionId = Long.valueOf(SpbpConnectionManager.sessionId.longValue() + 1L);
		}
		return sessionId;
	}

	/**
	 * Re-keys an existing wrapper: the old entry is removed, the wrapper is stored under a new id,
	 * and resetSessionId restarts its sender with an emptied queue. An unknown old id logs a
	 * warning and gives null.
	 */
	public Long resetSession(final Long oldSessionId) {
		Long sessionId = (long) 0;
		try {
			SpbpConnectionWrapper connectionWrapper = this.connectionMap.remove(oldSessionId);
			if (connectionWrapper == null) {
				throw new IllegalArgumentException("Cannot reset Invalid Session :- " + oldSessionId);
			}
			sessionId = generateSessionID();
			this.connectionMap.put(sessionId, connectionWrapper);
			connectionWrapper.resetSessionId(sessionId);
		} catch (IllegalArgumentException e) {
			communicationLogger.log(Level.WARNING, "Error Getting TCP connection from Pool ", e);
			return null;
		} catch (Exception e) {
			communicationLogger.log(Level.FINER, "Error Getting TCP connection from Pool ", e);
			return null;
		}
		return sessionId;
	}

	/**
	 * Closes the socket and the sender, then interrupts and waits for the reader thread. A null or
	 * unknown id throws before anything is touched.
	 */
	public void closeConnection(final Long sessionId) throws Exception {
		if (sessionId == null || !this.connectionMap.containsKey(sessionId)) {
			throw new Exception("Invalid session id");
		}
		final SpbpConnectionWrapper connWrapper = this.connectionMap.remove(sessionId);
		connWrapper.closeConnection();
		connWrapper.interrupt();
		try {
			connWrapper.join();
		} catch (InterruptedException e) {
			communicationLogger.log(Level.FINER, "Interrupted while stopping connection wrapper for SMSC with IP Address =  " + connWrapper.getHostUrl() + " and port = "
					+ connWrapper.getHostPort(), e);
		}
	}

	public int getAliveConnections() {
		return connectionMap.size();
	}

	public String getNodeAddress() {
		return nodeAddress;
	}

	public int getPort() {
		return port;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Builds a fresh wrapper outside the pool and retries its connection, stopping early once rh
	 * asks for all sessions to end. On success the old entry is dropped, and the wrapper is filed
	 * under a new id and returned with its reader thread not started. Only an IOException uses up
	 * an attempt, so a socket that opens but reports not connected is retried without counting.
	 */
	public SpbpConnectionWrapper restartTcpConnection(final Long oldSessionId, String hostUrl, int hostPort, RequestHandler rh) throws InterruptedException {
		SpbpConnectionWrapper connWrapper = null;
		int retryAttempts = tcpConnRetryAttempts;
		String alarmSource = hostUrl + ":" + hostPort;
		try {
			communicationLogger.log(Level.INFO, "Creating new Connection Wrapper for SMSC " + hostUrl + " on Port :" + hostPort);
			connWrapper = new SpbpConnectionWrapper(hostUrl, hostPort, communicationLogger, tcpConnRetryAttempts, tcpRetryInterval);
		} catch (UnknownHostException e1) {
			communicationLogger.severe("Unable to establish connection to smsc with ip = " + hostUrl + " and port  = " + hostPort + e1);
		} catch (SecurityException e1) {
			communicationLogger.severe("Unable to establish connection to smsc with ip = " + hostUrl + " and port  = " + hostPort + e1);
		}
		// An unresolved host leaves connWrapper null, so the loop is skipped and null is returned
		// without the exhaustion alarm.
		while (connWrapper != null && retryAttempts > 0 && !rh.isTerminateAllSessions()) {
			try {
				connWrapper.createConnection();
				// Uses this manager's handler; rh only decides when retrying stops.
				connWrapper.setHandler(this.requestHandler);
				Services.notify(alarmSource, NotificationId.SPBP_FE_CONN_CEASE, "TCP Connection with SMSC established successfully, IP Address = " + hostUrl + " , port = " + hostPort);
			} catch (IOException e) {
				Services.notify(alarmSource, NotificationId.SPBP_FE_CONN_ERROR, "TCP Connection failed with SMSC, IP = " + hostUrl + " and port = " + hostPort);
				retryAttempts--;
				communicationLogger.severe("Unable to establish connection to smsc with ip = " + hostUrl + " and port  = " + hostPort + e);
			}
			if (connWrapper.getConnectionObject() != null && connWrapper.isConnected()) {
				this.connectionMap.remove(oldSessionId);
				final Long newSessionId = generateSessionID();
				connWrapper.setSessionId(newSessionId);
				this.connectionMap.put(newSessionId, connWrapper);
				return this.connectionMap.get(newSessionId);
			}

			communicationLogger.finer("Will retry connection with SMSC after " + tcpRetryInterval / 1000 + " seconds, IP Address = " + hostUrl + " , port = " + hostPort);
			Thread.sleep(tcpRetryInterval);
		}
		if (retryAttempts == 0) {
			communicationLogger.severe(" TCP Connection pool retry attempts exhausted for SMSC with IP Address = " + hostUrl + " and port = " + hostPort);
			Services.notify(alarmSource, NotificationId.getNotificationId("SPBP_FE_CONN_ERROR"), "TCP Connection retry attempts exhausted for SMSC with IP Address = " + hostUrl
					+ " and port = " + hostPort);
		}
		return null;
	}
}
