package cmg.stdapp.container.replication;

import cmg.runtime.engine.activity.NamedThreadFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ConnectionWorkerImpl is a utility class that can handle connections of type
 * Connection. It creates connections using the ConnectionFactory, and manages
 * the pool of connections to the peer of that factory.
 * 
 * 
 */
public class ConnectionWorkerImpl implements Runnable, ConnectionWorker {

	private AtomicInteger connectionCount = new AtomicInteger();
	private LinkedBlockingQueue<Connection> connections = new LinkedBlockingQueue<Connection>();
	private boolean working = false;
	/**
	 * Starts true, so start() and getConnection() throw until startup() has been called.
	 */
	private volatile boolean shutdown = true;

	private ExecutorService executor;
	private Object reconnectNeeded = new Object();
	private final ConnectionFactory factory;
	private final int replicationConnections;
	private final Logger logger;
	private List<Connection> allConnections = new CopyOnWriteArrayList<Connection>();
	private final List<ConnectionWorkerListener> listeners;

	private final ConnectionChecker checker;

	/**
	 * 
	 * General constructor
	 * 
	 * @param factory
	 *            Factory to create connection with
	 * @param maxConnections
	 *            Maximum number of connection to establish
	 * @param listener
	 *            The connection listener to add. Can be null.
	 * @param checker
	 *            The connection checker to use.
	 * @param logger
	 *            Logger to write to
	 */
	public ConnectionWorkerImpl(final ConnectionFactory factory,
			final int maxConnections, final ConnectionWorkerListener listener,
			final ConnectionChecker checker, final Logger logger) {

		this.factory = factory;
		this.replicationConnections = maxConnections;
		this.logger = logger;
		listeners = new LinkedList<ConnectionWorkerListener>();
		this.checker = checker;
		executor = Executors
				.newSingleThreadExecutor(new NamedThreadFactory(
						"Replication Connection Manager " + factory.getId()));
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Shutdown this thread/worker
	 */
	protected final void interrupt() {
		// Holding the lock the run loop waits on means the loop wakes, sees working false and
		// stops before it can wait again.
		synchronized (reconnectNeeded) {
			working = false;
			reconnectNeeded.notifyAll();
			executor.shutdownNow();
		}
	}

	/**
	 * @return true if {@link #shutdown()} has been called, and
	 *         {@link #startup()} hasn't been called again.
	 */
	protected final boolean isShutdown() {
		return shutdown;
	}

	/**
	 * @see cmg.stdapp.container.replication.ConnectionWorker#shutdown()
	 */
	public void shutdown() {

		shutdown = true;
		interrupt();

		// Waits up to 5 x 100 ms = 500 ms for borrowed connections to come back to the pool before
		// everything is closed.
		for (int tries = 5; tries > 0
				&& allConnections.size() > connections.size(); tries--) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		this.connections.clear();
		for (Connection c : allConnections) {
			c.close();
		}
		allConnections.clear();
		connectionCount.set(0);

	}

	/**
	 * @see cmg.stdapp.container.replication.ConnectionWorker#startup()
	 */
	public void startup() {
		shutdown = false;
		start();
	}

	/**
	 * Start working on this ConnectionWorker. This will establish and check
	 * connections for failure according to the connection checker initialized
	 * in the constructor.
	 * 
	 * @see cmg.stdapp.container.replication.ConnectionWorker#start()
	 */
	public void start() {

		// startup() must be called before start(); after shutdown() this throws.
		if (shutdown) {
			throw new IllegalStateException("Connection worker is shutdown");
		}

		synchronized (reconnectNeeded) {
			// Only one run loop is submitted; if it is already running it is just woken to recheck
			// connections.
			if (!working) {
				if (executor.isShutdown()) {
					executor = Executors
							.newSingleThreadExecutor(new NamedThreadFactory(
									"Replication Connection Manager " + factory.getId()));
				}
				executor.execute(this);
			} else {
				reconnectNeeded.notifyAll();
			}
		}
	}

	/**
	 * Run method for the worker thread. This method will establish connections
	 * according to replicationConnections number. Then it will check the
	 * connections and reestablish any broken connection. This is done with a
	 * ConnectionChecker
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		working = true;
		boolean someConnectionsOk = false;
		try {
			while (working) {
				try {

					// Keeps opening connections until the target count is reached; one failure
					// drops into the catch and the rest are tried on the next pass.
					if (connectionCount.get() < replicationConnections) {
						while (!shutdown && connectionCount.get() < replicationConnections) {
							addConnection();
						}
					} else {
						checkConnection();
					}
					someConnectionsOk = true;
				} catch (final Exception e) {

					// Decides whether every connection is gone (report replication broken) or only
					// some attempt failed (report connection failed).
					boolean totallyDead = true;
					// Check the available connections until one passes
					while (totallyDead && connections.size() > 0) {
						try {
							checkConnection();
							// We were able to check a connection
							totallyDead = false;
						} catch (IOException ioex) {
							// This is ok.
						}

					}

					for (Connection c : allConnections) {
						if (!c.isClosed()) {
							// At least one connection is still open
							totallyDead = false;
							break;
						}
					}

					for (final Iterator<Connection> itr = connections
							.iterator(); itr.hasNext();) {
						final Connection c = itr.next();
						if (!c.isClosed() || !totallyDead) {
							// At least one connection is still open
							totallyDead = false;
							break;
						}
					}

					// Broken replication is reported only once per loss: someConnectionsOk is
					// cleared here and set again only after a pass that succeeds.
					if (totallyDead && someConnectionsOk) {
						// We couldn't keep those connections alive
						someConnectionsOk = false;
						final String msg = "All replication connections to peer '"
								+ factory.getId() + "' broken";
						logger.log(Level.SEVERE, msg);
						notifyReplicationBroken();
					} else if (!totallyDead) {
						final String msg = "Failed to connect to peer '"
								+ factory.getId() + "'";
						logger.log(Level.SEVERE, msg);
						notifyConnectionFailed();
					}

				}
				// Wait for connect to put in, or check connection
				synchronized (reconnectNeeded) {
					// When the pool is full the checks are every 2 s; when short, a reconnect is
					// tried every 500 ms. start() and returnConnection() can wake the wait early.
					if (connectionCount.get() == replicationConnections) {
						reconnectNeeded.wait(2000);
					} else if (connectionCount.get() < replicationConnections) {
						reconnectNeeded.wait(500);
					}
				}

			}
		} catch (final InterruptedException e) {
			// This is ok, go to finally -> return
		} finally {
			working = false;
		}

	}

	/**
	 * Check a connection with the checker
	 * 
	 * @return the result of the check
	 * @throws IOException
	 *             On failure
	 */
	protected final boolean checkConnection() throws IOException {
		Connection c = null;
		try {
			// Throws ConnectException, an IOException, when no connection is free within the poll
			// timeout.
			c = this.getConnection();
			return checker.performCheck(c);
		} finally {
			// Always given back, even when the check throws; a null from a failed borrow is
			// ignored there.
			returnConnection(c);
		}

	}

	/**
	 * @see cmg.stdapp.container.replication.ConnectionWorker#addListener(cmg.stdapp.container.replication.ConnectionWorkerListener)
	 */
	public void addListener(final ConnectionWorkerListener lsnr) {
		listeners.add(lsnr);
	}

	/**
	 * @see cmg.stdapp.container.replication.ConnectionWorker#removeListener(cmg.stdapp.container.replication.ConnectionWorkerListener)
	 */
	public void removeListener(final ConnectionWorkerListener lsnr) {
		listeners.remove(lsnr);
	}

	/**
	 * Notify listeners that a connection has failed
	 */
	private void notifyConnectionFailed() {
		for (final ConnectionWorkerListener lsnr : listeners) {
			try {
				// A failing listener is logged and skipped so the others are still notified.
				lsnr.notifyConnectionFailed(this);
			} catch (Throwable t) {
				logger.log(Level.SEVERE,
						"Failure in a connection worker listener: "
								+ t.getMessage(), t);
			}
		}
	}

	/**
	 * Notify listeners that replication has broken down
	 */
	private void notifyReplicationBroken() {
		for (final ConnectionWorkerListener lsnr : listeners) {
			try {
				lsnr.notifyReplicationBroken(this);
			} catch (Throwable t) {
				logger.log(Level.SEVERE,
						"Failure in a connection worker listener: "
								+ t.getMessage(), t);
			}
		}
	}

	/**
	 * Notify listeners that a connection has succeeded
	 */
	private void notifyConnectionSucceeded(Connection successfulConnection) {
		for (final ConnectionWorkerListener lsnr : listeners) {
			try {
				lsnr.notifyConnectionSucceeded(this, successfulConnection);
			} catch (Throwable t) {
				logger.log(Level.SEVERE,
						"Failure in a connection worker listener: "
								+ t.getMessage(), t);
			}
		}
	}

	/**
	 * Notify listeners that a connection is being set up
	 */
	private void notifyReplicationInitialization(Connection firstConnection) {
		for (final ConnectionWorkerListener lsnr : listeners) {
			try {
				lsnr.notifyReplicationInitialization(this, firstConnection);
			} catch (Throwable t) {
				logger.log(Level.SEVERE,
						"Failure in a connection worker listener: "
								+ t.getMessage(), t);
			}
		}
	}

	/**
	 * Add a TCP connection to the connection manager. This automatically
	 * increments counters, but if the connection checks fail, then the counter
	 * will be corrected to reflect current number of connections.
	 * 
	 */
	private void addConnection() throws IOException {
		if (shutdown) {
			return; // Don't do anything if we are shutting down
		}
		final Connection connection = factory.createConnection();

		// Count zero means this is the first connection, so listeners get the initialization call
		// before the success call.
		if (connectionCount.get() == 0) {
			notifyReplicationInitialization(connection);
		}

		notifyConnectionSucceeded(connection);

		allConnections.add(connection);

		connectionCount.incrementAndGet();

		// Putting it into the pool makes it available to getConnection().
		returnConnection(connection);
	}

	/**
	 * Removes the specified connection from the worker. The connection will be
	 * closed and the connection count will be decremented.
	 * 
	 * @param connection
	 *            the connection to remove.
	 */
	protected final void removeConnection(Connection connection) {
		if (connection != null) {
			// Closed before leaving the lists so that a borrower still holding it sees it as
			// closed.
			connection.close();
			connections.remove(connection);
			allConnections.remove(connection);
			connectionCount.decrementAndGet();
		}

	}

	/**
	 * Returns a connection to the worker.
	 * 
	 * @param connection
	 *            The connection to return
	 */
	public void returnConnection(final Connection connection) {
		if (connection == null)
			return;

		// An open connection goes back into the pool for reuse.
		if (!connection.isClosed()) {

			this.connections.add(connection);
		} else {
			// A closed connection is dropped for good, and start() wakes the run loop to replace
			// it.
			if (allConnections.remove(connection)) {
				connectionCount.decrementAndGet();
			}
			start();
		}
	}

	/**
	 * Returns a connection from the pool of connections. If no connection is
	 * available, this method will time out and a ConnectException will be
	 * thrown.
	 * 
	 * This method will not block for a very long time.
	 * 
	 * The caller must restore this connection with
	 * {@link #returnConnection(Connection)}
	 * 
	 * @return a connection
	 * @throws ConnectException
	 *             if no connection is available
	 * @throws IllegalStateException
	 *             if the worker is shut down
	 */
	public Connection getConnection() throws ConnectException,
			IllegalStateException {
		if (shutdown) {
			throw new IllegalStateException("Connection worker is shutdown");
		}
		Connection connection = null;
		// Waits at most 200 ms for a free connection, so callers never block long.
		if (connectionCount.get() > 0) {
			try {
				connection = this.connections.poll(200, TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();

			}
		} else {
			// With no connections at all, start the worker to open some; this call still ends with
			// ConnectException.
			start();
		}
		// No connection was free
		if (connection == null) {
			// Also reached after an interrupt or a 200 ms timeout while every connection is
			// borrowed.
			throw new ConnectException("No connection");
		}

		return connection;
	}

}
