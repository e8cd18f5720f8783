/*
 * Builds a pool over a caller-given object factory with fixed settings, validating objects on
 * borrow, on return and while idle. It then fills the pool with a few objects up front, so a
 * failure to create one surfaces as an exception from the constructor.
 */
package cmg.util.socket;

import cmg.util.tcpconnection.TCPPoolInitializationException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolUtils;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class TCPSocketPool extends GenericObjectPool
{

	private static final boolean TEST_WHILE_IDLE = true;
	private static final int NUMBER_OF_TESTS_PER_EVICTION_RUN = 1;
	private static final boolean TEST_ON_RETURN = true;
	private static final boolean TEST_ON_BORROW = true;
	private static final int MAX_IDLE = -1;
	private static final int MAX_WAIT = -1;
	private static final long delay = 1000l * 60 * 60;
	private static final int minIdle = 1;
	private static final long timeBetweenEvictionRunsMillis = 30 * 60 * 1000;
	private static final long minEvictableIdleTimeMillis = 30 * 60 * 1000;

	private final int DEFAULT_NO_OF_CONNECTIONS = 1;
	private int prefillLimit;

	public TCPSocketPool(PoolableObjectFactory objectFactory,
			int maxConnections, Logger logger)
			throws TCPPoolInitializationException
	{
		// Action 1 with MAX_WAIT -1 makes borrowers block without limit when maxConnections
		// objects are out, and MAX_IDLE -1 leaves idle objects uncapped.
		super(objectFactory, maxConnections, (byte) 1, MAX_WAIT, MAX_IDLE,
				TEST_ON_BORROW, TEST_ON_RETURN, timeBetweenEvictionRunsMillis,
				NUMBER_OF_TESTS_PER_EVICTION_RUN, minEvictableIdleTimeMillis,
				TEST_WHILE_IDLE);

		super.setMinIdle(minIdle);

		// Restarts the evictor with an hour between runs, replacing the 30-minute interval given
		// above.
		super.startEvictor(delay);

		this.prefillLimit = DEFAULT_NO_OF_CONNECTIONS;
		// Prefill size by pool cap: 10 or more gives 4, 5 to 9 gives 2, anything smaller keeps 1;
		// e.g. maxConnections 7 prefills 2.
		if (maxConnections >= 10)
		{
			this.prefillLimit = 4;
		} else if (maxConnections >= 5)
		{
			this.prefillLimit = 2;
		}

		// Open the first connections up front so that a connection failure
		// is reported when the pool is created
		if (this.prefillLimit > 0)
		{
			try
			{
				// Any failure while creating these objects is logged at FINER and rethrown
				// wrapped.
				PoolUtils.prefill(this, this.prefillLimit);
			} catch (Exception e)
			{
				logger
						.log(
								Level.FINER,
								"Connection Pool cannot be created as connection cannot be established.",
								e);
				throw new TCPPoolInitializationException(
						"Connection Pool cannot be created as connection cannot be established.",
						e);
			}
		}
	}

}
