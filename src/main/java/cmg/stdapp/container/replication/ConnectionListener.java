package cmg.stdapp.container.replication;

import cmg.runtime.engine.activity.NamedThreadFactory;
import cmg.util.socket.ConnectionConsumer;
import cmg.util.socket.TcpConnection;
import cmg.util.socket.TcpListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ConnectionListener encapsulates the listener for TCP connections to the host
 * and port given to the constructor. Accepted connections get wrapped in
 * ReplicationWorker objects.
 * 
 * 
 */
public class ConnectionListener implements ConnectionConsumer, Runnable {
	/**
	 * Executor to allocate workers/threads from. Note that the constructor adds
	 * 1 to the maxConnections to account for the connection listener itself.
	 */
	private final ThreadPoolExecutor executor;
	/**
	 * The port to bind to
	 */
	private final int port;
	/**
	 * Logger for logging
	 */
	private final Logger logger;
	/**
	 * The IP-address to listen to
	 */
	private final String bindAdr;
	/**
	 * Maximum number of concurrent connections
	 */
	private final int executorMax;
	/**
	 * Counter for the number of executing jobs.
	 */
	private final AtomicInteger executing;
	/**
	 * Backing connection listener
	 */
	private volatile TcpListener lsnr;
	/**
	 * Target for sending received messages to
	 */
	private final MessageHandler target;

	/**
	 * Instantiates a new replication connection listener to the given port and
	 * bindAdr, with the given number of connections. Note that the constructor
	 * adds 1 to the maxConnections to account for the connection listener
	 * itself.
	 * 
	 * @param port
	 *            The port to listen to
	 * @param bindAdr
	 *            The IP-address to bind to
	 * @param maxConnections
	 *            Maximum number of concurrent replication connections
	 * @param target
	 *            The MessageHandler to send received messages to
	 * @param logger
	 *            Logger to log to
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public ConnectionListener(final int port, final String bindAdr,
			final int maxConnections, final MessageHandler target,
			final Logger logger) throws UnknownHostException, IOException {
		this.port = port;
		this.logger = logger;
		this.bindAdr = bindAdr;
		executorMax = maxConnections;

		// The pool has one thread more than maxConnections because the TCP listener itself runs on
		// it. The queue below never accepts a task, so execute only succeeds by starting a new
		// pool thread; when none can be added, the default policy throws
		// RejectedExecutionException, which accepted() catches.
		executor = new ThreadPoolExecutor(0, executorMax + 1, 0L,
				TimeUnit.MILLISECONDS, new BlockingQueue<Runnable>() { // Don't
																		// queue!

					public boolean add(Runnable e) {
						return false;

					}

					public boolean contains(Object o) {
						return false;
					}

					public int drainTo(Collection<? super Runnable> c) {
						return 0;
					}

					public int drainTo(Collection<? super Runnable> c,
							int maxElements) {
						return 0;
					}

					public boolean offer(Runnable e) {
						return false;
					}

					public boolean offer(Runnable e, long timeout, TimeUnit unit)
							throws InterruptedException {
						return false;
					}

					public Runnable poll(long timeout, TimeUnit unit)
							throws InterruptedException {
						return null;
					}

					public void put(Runnable e) throws InterruptedException {
					}

					public int remainingCapacity() {
						return 0;
					}

					public boolean remove(Object o) {
						return false;
					}

					public Runnable take() throws InterruptedException {
						return null;
					}

					public Runnable element() {
						return null;
					}

					public Runnable peek() {
						return null;
					}

					public Runnable poll() {
						return null;
					}

					public Runnable remove() {
						return null;
					}

					public boolean addAll(Collection<? extends Runnable> c) {
						return false;
					}

					public void clear() {
					}

					public boolean containsAll(Collection<?> c) {
						return false;
					}

					public boolean isEmpty() {
						return true;
					}

					public Iterator<Runnable> iterator() {
						return null;
					}

					public boolean removeAll(Collection<?> c) {
						return false;
					}

					public boolean retainAll(Collection<?> c) {
						return false;
					}

					public int size() {
						return 0;
					}

					public Object[] toArray() {
						return null;
					}

					public <T> T[] toArray(T[] a) {
						return null;
					}

				}, new NamedThreadFactory("Replication Connection Listener "
						+ bindAdr + ":" + port));

		this.target = target;
		executing = new AtomicInteger(0);

		// Field initializers run before this body, so shutdown starts true and is cleared here,
		// before the listener can call accepted().
		shutdown = false;
		lsnr = new TcpListener(port, InetAddress.getByName(bindAdr), this,
				logger);
		// Uses one of the maxConnections + 1 pool threads for the rest of the listener's life.
		executor.execute(lsnr);
	}

	/**
	 * If true, we are in the process of shutting down.
	 */
	private volatile boolean shutdown = true;
	/**
	 * Active workers/threads
	 */
	private ConcurrentLinkedQueue<ReplicationWorker> workers = new ConcurrentLinkedQueue<ReplicationWorker>();

	/**
	 * ReplicationWorker is a runnable/thread that reads in replication messages
	 * and hands over the messages to the message target. It then writes the
	 * reply to the connection.
	 * 
	 * 
	 */
	protected class ReplicationWorker implements Runnable {

		private final TcpConnection connection;

		ReplicationWorker(final TcpConnection connection) {
			if (connection == null) {
				throw new IllegalArgumentException(
						"Connection must not be null");
			}
			this.connection = connection;
		}

		public void close() {
			connection.close();
		}

		public void run() {

			try {
				// The first read goes into a 4096-byte buffer; readMessage may return a different
				// buffer, which is kept and reused for the next message.
				ByteBuffer msg = ByteBuffer.allocate(4096);
				// The loop ends on shutdown or when the peer disconnects; the finally block runs
				// in both cases.
				while (!ConnectionListener.this.shutdown
						&& connection.isConnected()) {
					msg.clear();

					// Read in the message
					msg = connection.readMessage(msg);
					// Send to target handler for processing
					// Write reply to connection
					// Switch the buffer from being written by the read to being read by the
					// handler.
					msg.flip();

					msg = target.handleMessage(msg);
					connection.writeMessage(msg);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING,
						"Error handling replication message:\n"
								+ e.getMessage(), e);

			} finally { // We are done, release this thread.
				connection.close();
				workers.remove(this);
				// Passes the count left after this worker ends as the number of open connections.
				target.notifyDisconnect(executing.decrementAndGet());
			}
		}
	}

	/**
	 * This interface describes a MessageHandler for replication messages.
	 * Instances of this interfaces will be called to handle replication
	 * messages received on the TCP connection port.
	 * 
	 * 
	 */
	public interface MessageHandler {

		/**
		 * This method is called whenever a replication message is received on
		 * the replication port.
		 * 
		 * Don't modify the contents of the input buffer!
		 * 
		 * 
		 * @param input
		 *            The replication command
		 * @return The reply to the command
		 */
		public ByteBuffer handleMessage(ByteBuffer input);

		/**
		 * This method is called whenever a connection to a replication peer is
		 * closed.
		 * 
		 * @param openConnections
		 *            The number of connections remaining.
		 */
		public void notifyDisconnect(int openConnections);

		/**
		 * This method is called whenever a new replication connection is
		 * established.
		 * 
		 * @param openConnections
		 *            The total number of connections open (including the
		 *            established connection).
		 * @param establishedConnection
		 *            The connection that was established.
		 */
		public void notifyConnection(int openConnections,
				TcpConnection establishedConnection);

	}

	/**
	 * Accepts accepted connections from the connection listener and schedules
	 * them for execution.
	 * 
	 * @see cmg.util.socket.ConnectionConsumer#accepted(cmg.util.socket.TcpConnection)
	 */
	public void accepted(final TcpConnection connection) {
		// Set first by shutdown(), so connections that arrive during shutdown are closed at once
		// instead of getting a worker.
		if (shutdown) {
			logger.log(Level.INFO,
					"Shutdown in progress, denying incomming connections.");
			connection.close();
			return;
		}
		try {
			logger.log(Level.INFO, "Starting replication worker " + connection);
			ReplicationWorker worker = new ReplicationWorker(connection);
			// This may throw RejectedExecutionException when the pool has no thread left; the
			// count and list entry added here are then undone and the connection is closed in the catch.
			executing.incrementAndGet();
			workers.add(worker);
			try {
				executor.execute(worker);
			} catch (RuntimeException re) {
				workers.remove(worker);
				executing.decrementAndGet();
				throw re;
			}
			// The count reported here includes the connection just added.
			target.notifyConnection(workers.size(), connection);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Unexpected error when initializing replication connection "
							+ connection + ". Closing connection.", e);
			if (connection != null && connection.isConnected()) {
				workers.remove(connection);
				connection.close();
			}
			// Remove any lingering closed or broken connections
			// From here we cannot know what connection threw the exception
			for (final ReplicationWorker w : workers) {
				if (!w.connection.isConnected()) {
					workers.remove(w);
				}
			}
		}

	}

	/**
	 * Notifies that backing connection listener has stopped listening (for what
	 * ever reason). This method attempts to restart the connection listener.
	 * 
	 * @see cmg.util.socket.ConnectionConsumer#notifyClose()
	 */
	public void notifyClose() {
		// Restarting runs on a pool thread, so the listener callback thread is not blocked by the
		// retry loop.
		if (!shutdown)
			executor.execute(this);
	}

	/**
	 * Keeps trying to start a new TCP listener until one is started or
	 * shutdown is requested.
	 */
	public void run() {
		TcpListener lsnr = null;
		// Any failure is ignored and retried until a listener starts or shutdown is set.
		while (lsnr == null && !shutdown) {
			try {

				lsnr = new TcpListener(port, InetAddress.getByName(bindAdr),
						this, logger);
				this.lsnr = lsnr;
				executor.execute(lsnr);
			} catch (Exception e) {
				if (lsnr != null) {
					try {
						lsnr.close();
					} catch (Exception ce) {
					}
					lsnr = null;
				}
			}

		}

	}

	/**
	 * Signals the listener to shut down. This method closes the backing TCP
	 * listener, shuts down the executor that runs the connection listener
	 * thread and all ReplicationWorkers, and then closes all active
	 * replication connections. This method returns immediately, before
	 * everything is completely shut down.
	 */
	public void shutdown() {
		// Set before anything is closed so that accepted(), notifyClose() and the worker loops all
		// see it and stop.
		shutdown = true;
		try {
			lsnr.close();
		} catch (Exception e) {
		}
		// Interrupts the pool threads; the workers' connections are then closed below so blocked
		// reads end too.
		executor.shutdownNow();

		// Close all active connections
		for (ReplicationWorker r : workers) {
			r.close();
		}

	}

}
