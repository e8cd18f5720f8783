/*
 * Keeps a single process-wide manager that creates named database pools and, only when a pool id
 * is new, initializes the pool and borrows one connection to read the server's connection limit.
 * It then caps the pool's maximum at that limit. If this first setup fails, the pool is removed
 * again, so a later call for the same id starts over. Calls for an existing id return the pool
 * without initializing it again.
 */
package cmg.stdapp.commonpools.databasepool;

import cmg.commonpool.CommonPool;
import cmg.commonpool.CommonPoolManager;
import cmg.runtime.engine.activity.ActivitySetupException;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Manager class to koordinate pool classes for this provider.
 */
public class DatabasePoolManager extends CommonPoolManager {

    private static DatabasePoolManager myInstance = null;

    /**
     * Constructor.
     */
    private DatabasePoolManager() {
    }

    /**
     * Singleton instance of this class.
     *
     * @return dbpoolmanager This
     */
    public static synchronized DatabasePoolManager getInstance() {
        if (myInstance == null) {
            myInstance = new DatabasePoolManager();
        }
        return myInstance;
    }

    public synchronized <T extends CommonPool> T getNewPool(String poolId,
        int maxActive, int dbTimeOut, PoolableObjectFactory objFac, Class<T> poolclass)
            throws ActivitySetupException {
        
        // Checked before the base call so that a pool already registered under this id skips the
        // setup below.
        final boolean exist = this.exists(poolId);
        final T p = super.getNewPool(poolId, objFac, poolclass);

        if (!exist) {
            ConnectionWrapper connection = null;
            try {
                p.initialize(poolId, maxActive, dbTimeOut);
                int maxActiveConInPool = p.getMaxActive();
                
                connection = (ConnectionWrapper) p.borrowObject();
                if (connection == null) {
                    throw new ActivitySetupException("Connection to the Database Server cannot be established.");
                }
                
                int maxConnectionsInDbServer = connection.getConnection().getMetaData().getMaxConnections();
                
                // JDBC reports 0 when the server has no known limit, so no cap is applied then;
                // with maxActive 50 and a server limit of 30, the pool is set to 30.
                if (maxConnectionsInDbServer != 0
                    && maxActiveConInPool > maxConnectionsInDbServer) {
                    p.setMaxActive(maxConnectionsInDbServer);
                    
                    this.getLogger().warning("Database server does not support more than "
                    + maxConnectionsInDbServer + ".\nSo setting the maximum active connections in pool="
                    + maxConnectionsInDbServer);
                }
            } catch (ActivitySetupException e) {
                // Unregisters the half-built pool so the next request retries the setup.
                super.remove(poolId);
                throw e;
            } catch (Exception e) {
                super.remove(poolId);
                throw new ActivitySetupException("Failed to initialize connection pool '" + p.getMyPoolName(), e);
            } finally {
                try {
                    // The probe connection goes back to the pool only while it is still open.
                    if (connection != null && !connection.getConnection().isClosed()) {
                        p.returnObject(connection);
                    }
                } catch (Exception e) {
                }
            }
        }

        return p;
    }

}
