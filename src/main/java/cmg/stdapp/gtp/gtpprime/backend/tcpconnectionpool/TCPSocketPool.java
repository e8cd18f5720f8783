package cmg.stdapp.gtp.gtpprime.backend.tcpconnectionpool;

import cmg.util.tcpconnection.TCPPoolInitializationException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolUtils;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Object pool for TCPSocket objects.
 */
public class TCPSocketPool extends GenericObjectPool {

	/** Indicates if the Idle connections should be tested or not. */
	private static final boolean TEST_WHILE_IDLE = true;

	/**
	 * Specifies the number of objects to examine during each run of the idle object evictor.
	 */
	private static final int NUMBER_OF_TESTS_PER_EVICTION_RUN = 1;

	/** Test connections when they are returned to the pool. */
	private static final boolean TEST_ON_RETURN = true;

	/** Test connections when they are borrowed from the pool. */
	private static final boolean TEST_ON_BORROW = true;

	/**
	 * Specifies the max number of idle objects in the pool
	 * 
	 * NOTE: A negative value indicates that there is no limit.
	 */
	private static final int MAX_IDLE = -1;

	/**
	 * Specifies the max wait time in milliseconds for borrowing the object in the pool
	 * 
	 * NOTE: A negative value indicates that there is no limit.
	 */
	private static final int MAX_WAIT = -1;

	/**
	 * Delay in milliseconds for when the evictor thread is scheduled first time after
	 * starting.(delay in 1 hour)
	 */
	private static final long delay = 3600000;

	/** Minimum number of idle connections kept in the pool */
	private static final int minIdle = 1;

	/** The interval in milliseconds between successive executions of the eviction */
	private static final long timeBetweenEvictionRunsMillis = 1800000;	//30 minutes

	/**
	 * The minimum time in milliseconds an object needs to be stayed inside the pool to qualify
	 * for eviction
	 */
	private static final long minEvictableIdleTimeMillis = 1800000;	//30 minutes

	/** Base number of connections used to compute the prefill limit */
	private final int DEFAULT_NO_OF_CONNECTIONS = 1;

	/** Number of connections to be primed during object creation */
	private int prefillLimit;

	/**
	 * Constructor for TCPSocketPool
	 * 
	 * @param objectFactory
	 *            Factory to be used to create the connections
	 * @param maxConnections
	 *            Maximum number of connections to be created for the pool
	 * @param myLogger
	 *            Instance of Logger object to be used for logging
	 * 
	 * @throws TCPPoolInitializationException
	 *             if there is an exception in starting the pool
	 */
	public TCPSocketPool(PoolableObjectFactory objectFactory, int maxConnections,
			Logger myLogger) throws TCPPoolInitializationException {

		// Borrowers block with no time limit when all connections are in use, and idle connections
		// are not capped. Connections are validated on borrow, on return and by the evictor, which
		// checks one idle connection per run and evicts it after 30 minutes idle.
		super(objectFactory, maxConnections, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, MAX_WAIT,
				MAX_IDLE, TEST_ON_BORROW, TEST_ON_RETURN, timeBetweenEvictionRunsMillis,
				NUMBER_OF_TESTS_PER_EVICTION_RUN, minEvictableIdleTimeMillis, TEST_WHILE_IDLE);

		// The evictor tops the pool back up so at least one idle connection remains.
		super.setMinIdle(minIdle);

		// Reschedules the evictor so its first run is one hour after construction and later runs
		// follow every 30 minutes.
		super.startEvictor(delay);

		// Set the connections to be established at startup
		prefillLimit = DEFAULT_NO_OF_CONNECTIONS;
		// For example, 12 max connections primes 4, 7 primes 2 and 3 primes 1.
		if (maxConnections >= 10) {
			prefillLimit = DEFAULT_NO_OF_CONNECTIONS * 4;
		} else if (maxConnections >= 5) {
			prefillLimit = DEFAULT_NO_OF_CONNECTIONS * 2;
		}

		if (prefillLimit > 0) {
			try {
				// Each primed connection is created through the factory, so a CGF that cannot be
				// reached makes construction fail.
				PoolUtils.prefill(this, prefillLimit);
			} catch (Exception e) {
				myLogger.log(Level.FINER,
						"Connection Pool cannot be created as connection to CGF cannot be established.",
						e);
				// The cause is kept so the caller can see why the connection could not be opened.
				throw new TCPPoolInitializationException(
						"Connection Pool cannot be created as connection to CGF cannot be established.",
						e);
			}
		}
	}
}
