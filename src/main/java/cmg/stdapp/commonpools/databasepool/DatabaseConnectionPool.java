package cmg.stdapp.commonpools.databasepool;

import cmg.commonpool.CommonPool;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile;

import java.util.logging.Logger;

/**
 * Extends CommonPool and gives access to connection to database.
 */
public class DatabaseConnectionPool extends CommonPool {

    public static final String DB_POOL_CONNECTION_ID = "DbConnectionId";

    /**
     * Finds this pool's row in the DatabasePool profile. Column 0 holds the pool id, compared
     * trimmed and case-insensitively, and the first matching row wins. Throws when there is no
     * profile or no matching row.
     */
    public static Object[] readProfile(String strPoolId) throws ActivitySetupException {
        final ConfigurableNodeImpl cni = (ConfigurableNodeImpl) Services.getLocalNode();
        final NodeConfiguration nc = cni.getSystemSettings();
        final DatabasePoolProfile myConfig = 
            nc.getConnectionPoolProfile(DatabasePoolProfile.class);
        if (myConfig != null) {
            Object poolInfo[][] = myConfig.parameterList.getMatrixValue();
            for (int row = 0; row < poolInfo.length; row++) {
                Object rowId = poolInfo[row][0];
                if (rowId != null
                        && rowId.toString().trim().equalsIgnoreCase(strPoolId)) {
                    return poolInfo[row];
                }
            }
        }
        throw new ActivitySetupException("Connection ID does not exist in the DatabasePool Profile.");
    }

    /**
     * Returns the pool of the database connection with the specified parameters.
     *
     * @param strPoolId The name of the pool.
     * @param activityName A unique name for the activity using the pool
     *
     * @throws ActivitySetupException Thrown if the specified string not exist in the DatabasePool Profile.
     *
     * @return  Database connection pool.
     */
    public static DatabaseConnectionPool getPool(String strPoolId, String activityName) throws ActivitySetupException {
        // Profile row layout: 1 driver, 2 host, 3 port, 4 database name, 5 user, 6 password, 7 URL
        // template, 8 max active, 9 timeout, 10 validation query. Every one of these cells must
        // hold a String, or the cast fails.
        final Object poolInfo[] = readProfile(strPoolId);

        String dbDriver = (String) poolInfo[1];
        String dbIPaddress = (String) poolInfo[2];
        String dbPort = (String) poolInfo[3];
        String dbName = (String) poolInfo[4];        
        String dbUser = (String) poolInfo[5];
        String dbPassword = (String) poolInfo[6];
        String dbUrl = (String) poolInfo[7];
        // A non-numeric max-active or timeout cell makes parseInt throw NumberFormatException,
        // which is not wrapped in ActivitySetupException.
        int dbMaxActive = Integer.parseInt((String) poolInfo[8]);
        int dbTimeout = Integer.parseInt((String)poolInfo[9]);
        String dbValidationQuery = (String) poolInfo[10];

        return getPool(strPoolId, dbDriver, dbIPaddress, dbPort, dbName,
         dbUser, dbPassword, dbUrl, dbMaxActive, dbTimeout, dbValidationQuery, 
         activityName, true, DatabasePoolManager.getInstance().getLogger());
    }



    /**
     * Returns the pool of the database connection with the specified parameters.
     * @param strPoolId         unique name for the database pool
     * @param dbDriver          name of the DB driver
     * @param dbIPaddress       IP address of machine where the DB is running
     * @param dbPort            port from which the DB is reachable
     * @param dbName            name of the DB
     * @param dbUser            username to access the DB
     * @param dbPassword        password to access the DB
     * @param dbUrl             URL to access the DB
     * @param dbMaxActive       maximum number of active connetions in the pool
     * @param activityName      a unique name for the activity using the pool
     *
     * @throws ActivitySetupException    Thrown if the database connection pool
     *                                   cannot be created.
     * @return                           Database connection pool.
     */
    public static DatabaseConnectionPool getPool(String strPoolId, 
             String dbDriver, String dbIPaddress, String dbPort, String dbName,             
			 String dbUser,
			 String dbPassword,
			 String dbUrl,
			 int dbMaxActive,
			 String activityName,
			 boolean notificationReq,
			 Logger myLogger) 
			throws ActivitySetupException {

       DatabasePoolObjectFactory dbPoolFac =
       new DatabasePoolObjectFactory(dbDriver, dbUser, dbPassword, 
        dbIPaddress, dbPort, dbUrl, dbName, myLogger);
        DatabaseConnectionPool pool;
        // Either TimesTen driver class name selects the TimesTenConnectionPool subclass; any other
        // driver gets this base class.
        Class< ? extends DatabaseConnectionPool> poolClass = DatabaseConnectionPool.class;
        //check for timesten driver
        if("com.timesten.jdbc.TimesTenDriver".equals(dbDriver)
            || "com.timesten.jdbc.TimesTenClientDriver".equals(dbDriver)){
            poolClass = TimesTenConnectionPool.class;
        }
        // This overload sets no validation query and passes -1 as the wait timeout, since it takes
        // none.
        pool = DatabasePoolManager.getInstance().getNewPool(strPoolId, dbMaxActive, -1, dbPoolFac, poolClass);
        // The activity is subscribed on every call, including when the manager hands back a pool
        // that already existed.
        pool.subscribe(activityName);
        return pool;
    }
    
    /**
     * Returns the pool of the database connection with the specified parameters.
     * @param strPoolId         unique name for the database pool
     * @param dbDriver          name of the DB driver
     * @param dbIPaddress       IP address of machine where the DB is running
     * @param dbPort            port from which the DB is reachable
     * @param dbName            name of the DB
     * @param dbUser            username to access the DB
     * @param dbPassword        password to access the DB
     * @param dbUrl             URL to access the DB
     * @param dbMaxActive       maximum number of active connetions in the pool
     * @param dbTimeOut         timeout period for waiting for an available connection.
     * @param activityName      a unique name for the activity using the pool
     *
     * @throws ActivitySetupException    Thrown if the database connection pool
     *                                   cannot be created.
     * @return                           Database connection pool.
     */
    public static DatabaseConnectionPool getPool(String strPoolId, 
				 String dbDriver,
				 String dbIPaddress,
				 String dbPort,
				 String dbName,					 
				 String dbUser,
				 String dbPassword,
				 String dbUrl,
				 int dbMaxActive,
				 int dbTimeOut,
				 String dbValidationQuery,
				 String activityName,
				 boolean notificationReq,
				 Logger myLogger)
   throws ActivitySetupException {
        DatabasePoolObjectFactory dbPoolFac =
                new DatabasePoolObjectFactory(dbDriver, dbUser, dbPassword,
                dbIPaddress, dbPort, dbUrl, dbName, myLogger);
        // Must be set before the pool is built, because the factory reads it in validateObject to
        // decide whether a connection is still usable.
        dbPoolFac.setValidationQuery(dbValidationQuery);
        DatabaseConnectionPool pool;
        Class< ? extends DatabaseConnectionPool> poolClass = DatabaseConnectionPool.class;
        //check for timesten driver
        if("com.timesten.jdbc.TimesTenDriver".equals(dbDriver)
            || "com.timesten.jdbc.TimesTenClientDriver".equals(dbDriver)){
            poolClass = TimesTenConnectionPool.class;
        }
        pool = DatabasePoolManager.getInstance().getNewPool(strPoolId, dbMaxActive, dbTimeOut, dbPoolFac,
            poolClass);
        pool.subscribe(activityName);
        return pool;
    }

    public void enableReplication() throws IllegalStateException {
        
    }
    
    public void disableReplication()  throws IllegalStateException {
        
    }
    
    public void addTableToReplicationScheme(String tableConfigurationid) {
        
    }
    

}
