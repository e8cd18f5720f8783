/*
 * Writes each incoming map event to a database table through a pooled JDBC connection, running one
 * configured action (Delete, Insert, Update or Insert/Update) and recording the outcome back on
 * the event. localInitialize reads the profile, builds the three SQL strings once through
 * QueryBuilders, checks the license and subscribes to the default pool. localProcess picks a pool,
 * fills the bind values, borrows connections and runs the statement through DbDistributorHelper.
 * localCleanup unsubscribes every pool collected in subscribedPools. Alarm flags are shared across
 * calls, so each error notification is raised once and ceased on the next success.
 */
package cmg.stdapp.database;

import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.lookups.databaselookup.exceptions.ConnectionError;
import cmg.stdapp.lookups.databaselookup.exceptions.ParameterError;
import cmg.stdapp.lookups.databaselookup.exceptions.PoolError;
import cmg.stdapp.lookups.databaselookup.exceptions.SqlError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.database.profiles.DatabaseDistributorProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

/**
 * Class implementing the Database Distributor
 */

public class DatabaseDistributor extends AbstractSynchronousActivity implements MapInput, MapOutput 
{
	// variables
	private DatabaseConnectionPool	myCommonPool			= null;
	
	/** Logger component */
    private SubComponentLogger subComponentLogger;
    
	/**
	 * Pool id from the profile, trimmed; an event whose DbConnectionId equals it uses myCommonPool
	 * directly.
	 */
	private String strPoolId;
	/**
	 * Column configuration from the profile; its length sets the width of every bind-value array
	 * built per event.
	 */
	private Object[][] parameters;

	/**
	 * Result codes written under RESULT_KEY on the event.
	 */
	private static final int	OK					= 0;
	private static final int	INTERNAL_ERROR		= 1;
	
	/**
	 * Parameter names added to each processed event: result code, description and rows affected,
	 * which is -1 when no statement ran.
	 */
	private static final String RESULT_KEY		= "DbDistrResultCode";
	private static final String RESULT_DESC_KEY	= "DbDistrResultDesc";
	private static final String RESULT_ROWS_AFFECTED_KEY	= "DbDistrRowsAffected";

	/**
	 * Compared with equals against the profile command, so the configured text must match exactly,
	 * including case and the slash in Insert/Update.
	 */
	private static final String ACTION_DELETE			= "Delete";
	private static final String ACTION_INSERT			= "Insert";
	private static final String ACTION_UPDATE			= "Update";
	private static final String ACTION_INSERT_UPDATE	= "Insert/Update";
	
	/**
	 * Latch for the connection alarm: set when DB_DISTR_COM_ERROR is sent and reset when the cease
	 * is sent.
	 */
	private boolean connectionErrorSent;
	/**
	 * Set only when localInitialize fails; the next successful localInitialize sees it and sends
	 * the parameter cease.
	 */
	private boolean sqlErrorSent;
	private String dbTable;
	private String actionToPerform;
	private SimpleDateFormat dateFormat;
	/**
	 * Latch for the SQL failure alarm raised from localProcess; notifySqlSuccess clears it.
	 */
	private boolean parameterErrorSent;
	
	/**
	 * Every pool this activity has subscribed to, keyed by pool id: the default pool plus any pool
	 * named by an event's DbConnectionId. Each is fetched once and then reused, and all are
	 * unsubscribed in localCleanup.
	 */
	private final Map<String, DatabaseConnectionPool> subscribedPools = new Hashtable<String, DatabaseConnectionPool>();
	/**
	 * Statements built once at initialize; Insert/Update runs updateString first and falls back to
	 * insertString.
	 */
	private String deleteString;
	private String insertString;
	private String updateString;
	
	// Traps and ceases
	private static final int DB_DISTR_PARAMETER_ERROR = NotificationId.getNotificationId("DB_DISTR_PARAMETER_ERROR");
	private static final int DB_DISTR_PARAMETER_CEASE = NotificationId.getNotificationId("DB_DISTR_PARAMETER_CEASE");
	private static final int DB_DISTR_COM_ERROR =  NotificationId.getNotificationId("DB_DISTR_COM_ERROR"); 
	private static final int DB_DISTR_CONN_CEASE =  NotificationId.getNotificationId("DB_DISTR_CONN_CEASE"); 
	
	/**
	 * The only signature this activity reports, both per transaction and in
	 * listSupportedSignatures.
	 */
	private static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Query", "Database Query. ", 0, "Query");
	
	// Parameters for license
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

	/**
	 * Order matters: the query strings are built before the pool is fetched, and the pool's max
	 * active count is handed to super.initialize only after the license check passes.
	 */
	protected void localInitialize() throws cmg.runtime.engine.activity.ActivitySetupException 
	{
		try 
		{
            // cache the logger component object
            subComponentLogger = getSubComponentLogger();
    		
			// Get profile
			DatabaseDistributorProfile databaseDistributorProfile = getSystem().getProfile(DatabaseDistributorProfile.class);

			// Set internal variables from profile
			parameters = databaseDistributorProfile.parameterList.getMatrixValue();
			actionToPerform = databaseDistributorProfile.commandList.getValueAsString();
			// Handed to every QueryBuilders populate call made from localProcess and
			// getQueryToExecute.
			dateFormat = new SimpleDateFormat(databaseDistributorProfile.dateFormat.getValueAsString());
		
			// Pre-calculated query strings
			dbTable = databaseDistributorProfile.tableName.getValueAsString();
			deleteString = QueryBuilders.createDeleteQueryString(parameters, dbTable);
			insertString = QueryBuilders.createInsertQueryString(parameters, dbTable);
			updateString = QueryBuilders.createUpdateQueryString(parameters, dbTable);
						
			// Get the pool
			strPoolId = databaseDistributorProfile.poolId.getValueAsString().trim();
			
			// get the supported system type by Activity
			supportSystemType = SupportSystemType.checkSupportSystemType(databaseDistributorProfile.supportSystem.getValueAsString());
			
			// check for the license
			if (!SupportSystemType.checkSupportSystemLicense(supportSystemType,false) && !getSystem().getConfig().isProtected())
			{
				// Reached only when the license check fails and the configuration is not
				// protected; the ActivitySetupException catch below raises the parameter alarm and
				// rethrows it unchanged.
				throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
			}
            
            //Assume correct configuration
            isBackEndPresent = true;
            counterName = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");
			
			// Subscribes this activity, under its name, to the default pool; the catches below
			// undo this subscription if a later step fails.
			myCommonPool = DatabaseConnectionPool.getPool(strPoolId, getName());
			super.initialize(myCommonPool.getMaxActive());
			// Clearing first means a repeated initialize leaves only the default pool in the map.
			subscribedPools.clear();
			subscribedPools.put(strPoolId, myCommonPool);
		} 
		catch (ActivitySetupException e) 
		{
			// Any setup failure raises the parameter alarm and marks sqlErrorSent, so a later
			// successful initialize sends the cease.
			Services.notify(getName(), NotificationId.getNotificationId("DB_DISTR_PARAMETER_ERROR"), e.getMessage(), "");
			sqlErrorSent = true;
			if (myCommonPool != null)
			{
				myCommonPool.unsubscribe(getName());
			}
			throw e;
		}
		catch (Exception e) 
		{
			Services.notify(getName(), NotificationId.getNotificationId("DB_DISTR_PARAMETER_ERROR"), e.getMessage(), "");
			sqlErrorSent = true;
			if (myCommonPool != null)
			{
				myCommonPool.unsubscribe(getName());
			}
			// Other exceptions are wrapped with the cause kept, so callers only ever see
			// ActivitySetupException.
			throw new ActivitySetupException("Failed to initialize '" + getName() + "': " + e.getMessage(), e);
		}
		// Reached only on success; clears the alarm left by an earlier failed initialize.
		if (sqlErrorSent) 
		{
			sqlErrorSent = false;
			Services.notify(getName(), NotificationId.getNotificationId("DB_DISTR_PARAMETER_CEASE"), "SQL Query Error ceased.", "");
		}
	}

	protected void localCleanup() 
	{
		try 
		{
			// Unsubscribes from every pool, including ones added per event in localProcess; an
			// exception stops the loop and is only logged.
			for (DatabaseConnectionPool pool : subscribedPools.values()) 
			{
				pool.unsubscribe(getName());
			}
			subscribedPools.clear();
			
			deleteString = null;
			insertString = null;
			updateString = null;
			actionToPerform = null;
			parameters = null;
			dbTable = null;
		}
		catch (Exception e) 
		{
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.WARNING, "Exception closing Database Distributor: " + e, e);
		}
	}

	/**
	 * The result code and description start as OK and are overwritten by each failure path;
	 * rowsAffected stays -1 unless a statement ran.
	 */
	protected ProcessingResults localProcess(Transaction transaction) 
	{
		Integer resultCode = OK; //OK
		String resultDesc = "OK";	// need not to be localised
		MapEvent myMapEvent = transaction.getEvent();
		
		ConnectionWrapper connection = null;
		int rowsAffected = -1;
		DatabaseConnectionPool specificpool = myCommonPool;

		
		//Check if the connection specifed in map-event parameters.
		if (myMapEvent.containsKey("DbConnectionId"))
		{
			// The event may name another pool. The default id keeps myCommonPool, a known id
			// reuses the cached pool, and a new id subscribes to that pool and caches it for later
			// events and for cleanup.
			String connectionID = (String)myMapEvent.getParameter("DbConnectionId");
			try
			{
				if (!connectionID.equals(strPoolId))
				{
					if(subscribedPools.containsKey(connectionID))
					{
						specificpool = subscribedPools.get(connectionID);
					}
					else
					{
						specificpool = DatabaseConnectionPool.getPool(connectionID, getName());
						subscribedPools.put(connectionID, specificpool);
					}
				}
			}
			catch(ActivitySetupException e)
			{
				if(specificpool!=null && specificpool!=myCommonPool)
				{
					specificpool.unsubscribe(getName());	//unsubscribe the previously subscribed pool.
				}
				// A missing pool leaves specificpool null, which the check below turns into a
				// ConnectionError, so the event gets INTERNAL_ERROR.
				specificpool = null;
				subComponentLogger.getLogger(SubComponent.Workflow).log(Level.WARNING, "Could not find the pool corresponding to the key defined" +
						" in map-event. So using the default pool.");
			}
		}
		
		// Row 0 holds each parameter's type name and row 1 its value, one column per configured
		// parameter; DbDistributorHelper.fillSqlData reads both rows.
		Object[][] sqlData = new Object[2][parameters.length];
		try 
		{
			if (specificpool == null) 
			{
				throw new ConnectionError("Cannot establish connection with the database server.");
			}

			// Fills sqlData as a side effect; an unknown action throws ParameterError before any
			// connection is borrowed.
			String sqlQuery = getQueryToExecute(actionToPerform, myMapEvent, sqlData);
			
            /**
              * PERF:. generate snapshot
              */
            transaction.setSnapshotTime(System.currentTimeMillis());
            
            // Try to get the connection maxActive times. Used in case one or more connections do not work.
			for (int i=0; i<specificpool.getMaxActive(); i++)
			{
				// Each pass borrows a fresh connection, and the loop runs at most the pool's max
				// active count, so a ConnectionError on one connection moves on to the next. With
				// a max of 0 no query runs, and the event reports OK with -1 rows.
				connection = getConnection(specificpool);

				if (null == connection) 
				{
					throw new PoolError("Could not get the instance of connection from pool.", new Exception());
				}
				
				// A wrapper with no underlying connection is invalidated rather than returned, and
				// the PoolError then ends all retries.
				if ( ( null != connection) && (connection.getConnection() == null)) 
				{
					try 
					{
						specificpool.invalidateObject(connection);
					} 
					catch (Exception e2) 
					{
						subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, "Caught exception while invalidating connection", e2);
					}
					throw new PoolError("Could not get the instance of connection from pool.", new Exception());
				}
				
				try 
				{
					rowsAffected = DbDistributorHelper.query(connection, this.subComponentLogger, sqlQuery, sqlData);
					// Insert/Update example: an update on a key that is not yet in the table
					// affects 0 rows, so a separate insert is run on the same connection with
					// freshly filled data, and its count replaces rowsAffected.
					if (rowsAffected == 0 && actionToPerform.equals(ACTION_INSERT_UPDATE)) 
					{
						try 
						{
							Object[][] insertData = new Object[2][parameters.length];
							QueryBuilders.populateSqlData(myMapEvent, parameters, insertData, dateFormat);
							rowsAffected = DbDistributorHelper.query(connection, this.subComponentLogger, insertString, insertData);
						} 
						catch (ParameterError e) 
						{
							// A failure to build the insert data is logged and rethrown, so the
							// result is INTERNAL_ERROR.
							subComponentLogger.getLogger(SubComponent.MessageProcessing).severe("Could not form the insert query. " + e.getMessage());
							throw e;
						}
					}
					
					// The connection goes back to the pool before the success ceases are sent and
					// the loop exits.
					specificpool.returnObject(connection);
					if (rowsAffected == 0) 
					{
						subComponentLogger.getLogger(SubComponent.MessageProcessing).warning("The SQL query did not affect any row. SQL query = " + sqlQuery);
					}
					notifyConnectionSuccess();
					notifySqlSuccess();
					resultDesc = "OK";
					resultCode = OK;
					break;
				} 
				catch (ConnectionError e) 
				{
					try 
					{
						// A connection that failed at the communication level is dropped from the
						// pool. The loop then tries another, and if every attempt fails, the last
						// error description stays on the event.
						specificpool.invalidateObject(connection);	// Not sure if we like to close here.
					} 
					catch (Exception e2) 
					{
						subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, "Caught exception while invalidating connection", e2);
					}

					resultDesc = e.getMessage();
					notifyConnectionFailure(resultDesc);
					resultCode = INTERNAL_ERROR;
					
				} 
				catch (Exception e) 
				{
					// Other errors, such as SqlError or ParameterError, return the connection to
					// the pool before being rethrown to the outer catches.
					specificpool.returnObject(connection);
					throw e;
				}
			}
		} 
		catch (ParameterError e) 
		{
			// Covers an unknown action and failures to build bind data; these raise no alarm, only
			// a log entry.
			resultCode = INTERNAL_ERROR;
			resultDesc = "The SQL query was not executed. " + e.getMessage();
			
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, resultDesc, e);
		} 
		catch (SqlError e) 
		{
			resultCode = INTERNAL_ERROR;
			resultDesc = e.getMessage();
			
			// Notify only one time, until ceased counter
			notifySqlFailure(resultDesc);
			subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, "SQL Error " + resultDesc, e);
		} 
		
		catch (PoolError e) 
		{
			// Borrow failures raise the connection alarm through the same latch as per-connection
			// ConnectionErrors.
			resultCode = INTERNAL_ERROR;
			resultDesc = "Connection to the database cannot be established.";
			notifyConnectionFailure(resultDesc);
			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, resultDesc + e.getMessage(), e);
		} 
		catch (Exception e) 
		{
			// Catch-all for any other failure; it is logged without raising an alarm.
			resultCode = INTERNAL_ERROR;
			resultDesc = "Error while establishing connection.";
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Communication problem. Reason : " + e.getMessage(), e);
		}

		// Add the result to the event
		myMapEvent.addParameter(RESULT_KEY, resultCode);
		myMapEvent.addParameter(RESULT_DESC_KEY, resultDesc);
		myMapEvent.addParameter(RESULT_ROWS_AFFECTED_KEY, Integer.valueOf(rowsAffected));
		
		// The transaction always continues as SUCCESS; the outcome is only in the three event
		// parameters.
		return ProcessingResults.SUCCESS;
	}
	
	/**
	 * Method to get the connection from specified pool.
	 * 
	 * @param specificpool	pool from which the connection is to be retrieved. 
	 * @return	connection to the database.
	 * @throws PoolError	in case the connection cannot be established.
	 */
	private ConnectionWrapper getConnection (DatabaseConnectionPool specificpool) throws PoolError
	{
		// A PoolError is passed on as is, and any other borrow failure is wrapped in a PoolError
		// with the same message, so localProcess sees one exception type for all borrow problems.
		ConnectionWrapper connection = null;
		try 
		{
			connection = (ConnectionWrapper) specificpool.borrowObject();
			if (null == connection) 
			{
				throw new PoolError("Could not get the instance of connection from pool.", new Exception());
			}
		}
		//If the pool error thrown is accurate then it should be thrown as it is. 
		catch (PoolError e) 
		{
			throw e;	
		}
		catch (Exception e)
		{
			throw new PoolError(e.getMessage(), e);
		}
		
		return connection;
	}
	
	/**
	 * Method the get the query that we need to execute.
	 * 
	 * @param actionToPerform	Action to perform. DELETE, INSERT, UPDATE or INSERT_UPDATE
	 * @param event	MapEvent containing parameters
	 * @param sqlData	The parameter values for the query
	 * @return	The query that we need to execute
	 * @throws ParameterError	In case that the action configured is not known or if the create query method throws this exception.
	 */
	private String getQueryToExecute(String actionToPerform, MapEvent event, Object[][] sqlData) throws ParameterError
	{
		// Delete and Insert bind with populateSqlData, while Update and Insert/Update both run
		// updateString and therefore use populateUpdateSqlData.
		String sqlQuery = null;
		if (actionToPerform.equals(ACTION_DELETE)) 
		{
			sqlQuery = deleteString;
			QueryBuilders.populateSqlData(event, parameters, sqlData, dateFormat);
		} 
		else if (actionToPerform.equals(ACTION_INSERT)) 
		{
			sqlQuery = insertString;
			QueryBuilders.populateSqlData(event, parameters, sqlData, dateFormat);
		} 
		else if (actionToPerform.equals(ACTION_UPDATE)) 
		{
			sqlQuery = updateString;
			QueryBuilders.populateUpdateSqlData(event, parameters, sqlData, dateFormat);
		} 
		else if (actionToPerform.equals(ACTION_INSERT_UPDATE)) 
		{
			sqlQuery = updateString;
			QueryBuilders.populateUpdateSqlData(event, parameters, sqlData, dateFormat);
		} 
		else 
		{
			throw new ParameterError("Unknown action chosen in the Database Distributor. Action = " + actionToPerform, actionToPerform);
		}
		
		return sqlQuery;
	}

	/**
	 * Sends DB_DISTR_COM_ERROR only on the first failure after startup or after a cease;
	 * notifyConnectionSuccess sends the cease and re-arms it.
	 */
	private void notifyConnectionFailure(String resultDesc) 
	{
		if (!connectionErrorSent) 
		{
			connectionErrorSent = true;
			Services.notify(getName(), DB_DISTR_COM_ERROR, resultDesc, getTriggerIdentifer());
		}
	}

	private void notifyConnectionSuccess() 
	{
		if (connectionErrorSent) 
		{
			Services.notify(getName(), DB_DISTR_CONN_CEASE, "Communication to database restored", getTriggerIdentifer());
			connectionErrorSent = false;
		}
	}

	/**
	 * Same once-until-ceased pattern for SQL errors, using DB_DISTR_PARAMETER_ERROR and its cease.
	 */
	private void notifySqlFailure(String resultDesc) 
	{
		if (!parameterErrorSent) 
		{
			Services.notify(getName(), DB_DISTR_PARAMETER_ERROR, "SQL error when trying to execute the query. SQL Error Message = " + resultDesc, "");
			parameterErrorSent = true;
		}
	}

	private void notifySqlSuccess() 
	{
		if (parameterErrorSent) 
		{
			Services.notify(getName(), DB_DISTR_PARAMETER_CEASE, "SQL query correctly executed", "");
			parameterErrorSent = false;
		}
	}

	public SignatureMetaData getSignature(Transaction request)
	{
		return SIGNATURE;
	}

	public Collection<SignatureMetaData> listSupportedSignatures()
	{
		return Arrays.asList(new SignatureMetaData[] { SIGNATURE });
	}


	/**
	 * @return Returns the supportSystemType.
	 */
	public SupportSystemType getSupportSystemType() 
	{
		return supportSystemType;
	}

	/**
	 * @param supportSystemType The supportSystemType to set.
	 */
	public void setSupportSystemType(SupportSystemType supportSystemType) 
	{
		this.supportSystemType = supportSystemType;
	}
    
    /**
     * Get the logger objects that will be used during the life of this AbstractService.
     * 
     * @return The subcomponent logger object that is used to log diagnostic information.
     */
    private SubComponentLogger getSubComponentLogger() 
    {
        // The logger covers the four subcomponents this class logs to.
        return new SubComponentLogger(getSystem().getConfig().getConfigRevId().getSystemQualifiedName(), getSystem().getName(),
                SubComponent.InitializationAndCleanup, SubComponent.Communication, SubComponent.MessageProcessing, SubComponent.Workflow);
    }
}
