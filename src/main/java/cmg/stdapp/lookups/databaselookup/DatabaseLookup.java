package cmg.stdapp.lookups.databaselookup;

import cmg.commonpool.CommonPoolActivity;
import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.lookups.databaselookup.exceptions.ConnectionError;
import cmg.stdapp.lookups.databaselookup.exceptions.LookupError;
import cmg.stdapp.lookups.databaselookup.exceptions.ParameterError;
import cmg.stdapp.lookups.databaselookup.exceptions.PoolError;
import cmg.stdapp.lookups.databaselookup.exceptions.SqlError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.databaselookup.profiles.DatabaseLookupEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.databaselookup.profiles.DatabaseLookupProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

/**
 * Connects to a previously defined database and 
 * runs a SQL query, the result is stored on the Map.
 *
 *
 * The profiles required for this class are:
 * 1. DatabaseLookupProfile, which must contain;
 *    a. PoolId for the database connections
 * 2. DatabaseLookupEditorProfile, which must contain;
 *    a. DatabaseLookupEditor word, which must contain the SQL query 
 *       that will be run. 
 *       In addition, Map event values can be used by including them 
 *       with ${ and }. For example, if we want to run the following 
 *       query:
 *       SELECT colA, colB FROM table WHERE id=7;
 *       using the Map event value test1, we need to write in the query:
 *       SELECT colA, colB FROM table WHERE id=${test1};
 * 
 * This subcomponent always returns success.  The results of the data lookup will be:
 *   Success - Lookup succeeded.
 *
 */
public class DatabaseLookup extends AbstractSynchronousActivity implements MapInput, MapOutput,
        CommonPoolActivity {  
	
	/** List of DataModifiers, these contain the information related to where MapEvent values 
	 * should be included in the SQL query
	 */
	private SqlDataModifier[] sqlDataModifier;
	
	/** List of query parts, these parts wrap the MapEvent values */
	private String[] sqlQueryPart;
	
	/**
	 * A list of all the Prepared Statement parameter types.
	 * This is used only if {@link #usePreparedStatement} is true.
	 */
	private PreparedStatementTypes[] sqlPreparedStatementTypes;

	/**
	 * A flag indicating if a PREPARED STATEMENT is to be used to execute the query
	 * in this database lookup.
	 */
	private Boolean usePreparedStatement = false;
	
	/** Flag, indicates if a Notification is thrown when a connection 
	 * with the database fails 
	 */
	private boolean connectionErrorSent;
		
	/** Flag, indicates if a Notification is thrown when SQL query fails */
	private boolean sqlErrorSent;

	private SubComponentLogger subComponentLogger;

	/** Runs the lookups of this activity with its own multiple row settings. */
	private final DatabaseLookupHelper lookupHelper = new DatabaseLookupHelper();

	//Subcomponent for storing the common-pool of database connections.
	private DatabaseConnectionPool myCommonPool = null;
	
	private String strPoolId;

	/**
	 * PoolId-subscribed pools mapping:
	 * key:		Connection-PoolID
	 * value:	 Database Connection Pool subscribed against the Pool ID.
	 * This map holds the default pool and every pool subscribed through a connection ID in the map-event.
	 */
	private final Map<String, DatabaseConnectionPool> subscribedPools = new Hashtable<String, DatabaseConnectionPool>();
    
	/**
	 * BasicSignature used in this subcomponent.
	 * It is the request signature tag "Query" for the received request.
	 */
	public static final SignatureMetaData SIGNATURE = 
            new BasicRequestSignature("Query", "Lookup Query.", Integer.valueOf(0), "Query");

	/**
	 * The separator to be used to separate out the Prepared Statement 
	 * parameter type and the Map Event parameter.
	 */
	private static final String PREPARED_STATEMENT_TYPE_SEPARATOR = ":";

	/**
	 * The list of all the Prepared Statement parameter types that can be used.
	 */
	public enum PreparedStatementTypes {
		/**
		 * The Prepared Statement parameter type is of type : java.math.BigDecimal.
		 */
		BIGDECIMAL, 
		/**
		 * The Prepared Statement parameter type is of type : Boolean.
		 */
		BOOLEAN, 
		/**
		 * The Prepared Statement parameter type is of type : Byte.
		 */
		BYTE, 
		/**
		 * The Prepared Statement parameter type is of type : byte[].
		 */
		BYTES, 
		/**
		 * The Prepared Statement parameter type is of type : Date.
		 */
		DATE, 
		/**
		 * The Prepared Statement parameter type is of type : Double.
		 */
		DOUBLE, 
		/**
		 * The Prepared Statement parameter type is of type : Float.
		 */
		FLOAT, 
		/**
		 * The Prepared Statement parameter type is of type : Integer.
		 */
		INTEGER, 
		/**
		 * The Prepared Statement parameter type is of type : Long.
		 */
		LONG, 
		/**
		 * The Prepared Statement parameter type is of type : Object.
		 */
		OBJECT, 
		/**
		 * The Prepared Statement parameter type is of type : Short.
		 */
		SHORT, 
		/**
		 * The Prepared Statement parameter type is of type : String.
		 */
		STRING, 
		/**
		 * The Prepared Statement parameter type is of type : Time.
		 */
		TIME, 
		/**
		 * The Prepared Statement parameter type is of type : Timestamp.
		 */
		TIMESTAMP,
		/**
		 * The Prepared Statement parameter type not available.
		 */
		NA;

		/**
		 * Returns the proper enumeration corresponding to the input type.
		 * @param type The type for which the enumeration needs to be looked up
		 * @return The type corresponding to the input string, or {@link #NA} if it is unknown.
		 */
		public static PreparedStatementTypes getType(String type) {
			if ("Bigdecimal".equals(type))
				return BIGDECIMAL;
			else if ("Boolean".equals(type))
				return BOOLEAN;
			else if ("Byte".equals(type))
				return BYTE;
			else if ("Bytes".equals(type))
				return BYTES;
			else if ("Date".equals(type))
				return DATE;
			else if ("Double".equals(type))
				return DOUBLE;
			else if ("Float".equals(type))
				return FLOAT;
			else if ("Integer".equals(type))
				return INTEGER;
			else if ("Long".equals(type))
				return LONG;
			else if ("Object".equals(type))
				return OBJECT;
			else if ("Short".equals(type))
				return SHORT;
			else if ("String".equals(type))
				return STRING;
			else if ("Time".equals(type))
				return TIME;
			else if ("Timestamp".equals(type))
				return TIMESTAMP;
			else
				return NA;
		}
	}
	
	/**
	 * Called before the activity is used.
	 *
	 * @throws ActivitySetupException
	 */
	@Override
	protected void localInitialize()
		throws ActivitySetupException {
		try {
			subComponentLogger = getSubComponentLogger();
 			DatabaseLookupProfile databaseLookUpProfile = getSystem().getProfile(DatabaseLookupProfile.class);
			String sqlQuery = getSqlQuery();

			// Setup the sql variables.
			validateAndSetupSqlRelatedVariables(sqlQuery);

            strPoolId = databaseLookUpProfile.poolId.getValueAsString().trim();
            myCommonPool = DatabaseConnectionPool.getPool(strPoolId, getName());
    		super.initialize(myCommonPool.getMaxActive());
    		
    		/**
    		 *  As this database activity will always use default pool, add default pool in the list.
    		 */
            subscribedPools.clear();
		    subscribedPools.put(strPoolId, myCommonPool);

		    if (databaseLookUpProfile.enableMultipleRows != null
					&& databaseLookUpProfile.maxRowsAllowed != null) {
				lookupHelper.setMultipleRowsEnabled(databaseLookUpProfile.enableMultipleRows
						.getBooleanValue());
				lookupHelper.setMaxRows(databaseLookUpProfile.maxRowsAllowed.getIntValue());
			}
		} catch(Exception e) {
			Services.notify(getName(), NotificationId.getNotificationId("DB_LOOKUP_SQL_ERROR"), "SQL Query Error = " + e.getMessage(), "");
			sqlErrorSent = true;
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).severe("Activity - " + getName()
					+ " could not be started. Reason-"+e.getMessage());
			
			//release any common-pool that were borrowed till this point.
			if(myCommonPool != null){
				myCommonPool.unsubscribe(getName());
			}
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * Validates and sets up variables related to the SQL Query. If the SQL Query contains
	 * Prepared Statement parameters, the Prepared Statement related parameters are also setup.
	 * 
	 * @param sqlQuery The SQL query to be checked.
	 * @throws ActivitySetupException If the SQL Query is not valid. Throws an exception with a message
	 * 		describing why the query is not valid.
	 */
	protected void validateAndSetupSqlRelatedVariables(String sqlQuery)
			throws ActivitySetupException {
		// We need to check if the SQL query is correct, only the basic and most important things.
		checkSqlQuery(sqlQuery);
		SqlDataModifier[] dataModifiers = null;
        String[] queryParts = null;
		dataModifiers = getSqlDataModifiers(sqlQuery);
		queryParts = getSqlQueryPart(sqlQuery, dataModifiers	);
		// Get the type of the SQL query.
		setUsePreparedStatement(isPreparedStatement(queryParts));
		
		if (usePreparedStatement) {
			// Separate the types of the single parameters swapped by a PREPARED STATEMENT.
			setSqlPreparedStatementTypes(getSqlPreparedStatementTypes(queryParts));
			// Now in the queryParts remove the Prepared Statement parameter types.
			queryParts = removePreparedStatementTypes(queryParts);
			// Now check if all the found Prepared Statement types are valid... if 
			// one is invalid, use a normal statement to run it.
			if (!validatePreparedStatementTypes(sqlPreparedStatementTypes)) {
				setUsePreparedStatement(false);
				setSqlPreparedStatementTypes(null);
			}
		} else {
			// A plain built SQL statement... but let us do a cleanup and 
			// remove anything which is not needed.
			queryParts = removePreparedStatementTypes(queryParts);
		}
		// Now persist all these valid variables.
		setSqlDataModifiers(dataModifiers);
		setSqlQueryParts(queryParts);
		// Note, in case of initialization, the pool Id is setup in the localInitialize method.
	}
	
	/**
	 * Determines if the array of {@link PreparedStatementTypes}s is valid or not.
	 * 
	 * @param preparedStatementTypes The {@link PreparedStatementTypes} array that determines the 
	 * 		validity of the array of parameter types of the prepared statement values.
	 * @return <code>true</code> if none of the types is {@link PreparedStatementTypes#NA}. 
	 *		Otherwise returns <code>false</code>
	 */
	public static Boolean validatePreparedStatementTypes(PreparedStatementTypes[] preparedStatementTypes) {
		if (preparedStatementTypes == null)
			return true;
		
		if (preparedStatementTypes.length == 0)
			return true;
		
		for (PreparedStatementTypes type : preparedStatementTypes) {
			if (type.equals(PreparedStatementTypes.NA)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Determines if the query to be run is a Prepared Statement query or not.
	 * If all the parameter swappings in the query contain the respective 
	 * Prepared Statement types, then this is a Prepared Statement query.
	 * 
	 * @param queryParts The array of string representing the query to be run.
	 * @return <code>true</code> if all the parameter swappings contain
	 * 		Prepared Statement parameter type. Otherwise returns <code>false</code>
	 */
	public static Boolean isPreparedStatement(String[] queryParts) {

		// If the queryParts contains only one part, the query has no parameters and
		// is treated as a Prepared Statement.
		if (queryParts.length == 1)
			return true;
		// Otherwise, check if all the parameters have types. A PREPARED STATEMENT
		// needs all its parameter swappings with a declared type.
		Boolean allHaveTypes = true;
		for (int i = 1; i < queryParts.length; i++) {
			if (!queryParts[i].startsWith(PREPARED_STATEMENT_TYPE_SEPARATOR)) {
				allHaveTypes = false;
				break;
			}
		}
		
		return allHaveTypes;
	}

	/**
	 * Remove all the Prepared Statement parameter types from the individual parts
	 * of the query string. The array is modified in place.
	 * 
	 * @param queryParts The parts of the query string.
	 * @return The query parts with all the prepared statement types removed from 
	 * 		the individual parts. The first part is left unchanged.
	 */
	public static String[] removePreparedStatementTypes(String[] queryParts) {
		String[] cleanedQueryParts = queryParts;
		
		for (int i = 1; i < cleanedQueryParts.length; i++) {
			if (cleanedQueryParts[i].startsWith(PREPARED_STATEMENT_TYPE_SEPARATOR)) {
				cleanedQueryParts[i] = cleanedQueryParts[i].substring(cleanedQueryParts[i].indexOf(PREPARED_STATEMENT_TYPE_SEPARATOR
						, 1) + 1, cleanedQueryParts[i].length());
			}
		}
		
		return cleanedQueryParts;
	}
	
	/**
	 * Method to set the member {@link #sqlDataModifier} with the value passed.
	 * 
	 * @param dataModifiers Value to assign to the {@link #sqlDataModifier} member.
	 */
	protected void setSqlDataModifiers(SqlDataModifier[] dataModifiers) {
		sqlDataModifier = dataModifiers;
	}

	/**
	 * Method to set member {@link #sqlQueryPart} with the value passed. 
	 * 
	 * @param queryParts Value to assign to the {@link #sqlQueryPart} member.
	 */
	protected void setSqlQueryParts(String[] queryParts) {
		sqlQueryPart = queryParts;
	}
	
	/**
	 * Method to set the {@link #sqlPreparedStatementTypes} member with the input array.
	 * 
	 * @param preparedStatementTypes The array to set to the member.
	 */
	protected void setSqlPreparedStatementTypes(
			PreparedStatementTypes[] preparedStatementTypes) {
				sqlPreparedStatementTypes = preparedStatementTypes;
	}

	/**
	 * Method to get the array of parameter types for the values of 
	 * a PREPARED STATEMENT from the query parts.
	 * 
	 * @param queryParts The query parts from which to read the Prepared Statement
	 * 		parameter types.
	 * @return The array of {@link PreparedStatementTypes} that represents the parameter
	 * 		values of the PREPARED STATEMENT.
	 */
	public static PreparedStatementTypes[] getSqlPreparedStatementTypes(String[] queryParts) {
		if (queryParts == null || queryParts.length == 0)
			return new PreparedStatementTypes[0];
		
		PreparedStatementTypes[] statementTypes = new PreparedStatementTypes[queryParts.length - 1];
		// The type of each part is the text between its leading separator and the next separator.
		for (int i = 1; i < queryParts.length; i++) {
			statementTypes[i - 1] = PreparedStatementTypes.getType(
					queryParts[i].substring(1, queryParts[i].indexOf(PREPARED_STATEMENT_TYPE_SEPARATOR, 1)));
		}
		
		return statementTypes;
	}

	/**
	 * Method to set value of the member {@link #usePreparedStatement}. 
	 * 
	 * @param bool Value to assign to the {@link #usePreparedStatement} member.
	 */
	protected void setUsePreparedStatement(Boolean bool) {
		usePreparedStatement = bool;
	}
	
	/**
	 * Called during activity clean-up. Releases the subscribed pools and
	 * resets the SQL related state.
	 */	
	@Override
	protected void localCleanup(){
		try{
			//release all the common-pool which were borrowed so far
			for (DatabaseConnectionPool pool:subscribedPools.values()) {
				pool.unsubscribe(getName());
			}
			
			subscribedPools.clear();
			sqlDataModifier = null;
			sqlQueryPart = null;
			sqlPreparedStatementTypes = null;
			usePreparedStatement = false;
		}catch(Exception e){
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).warning("Exception closing Database Lookup: "+e);
		}
	}

	/**
	 * Called to process the request. If everything is successful,
	 * the data is populated into the result MAP event.
	 *
	 * If the MapEvent contains a connection ID, the pool with that ID is used
	 * instead of the default pool.
	 * 
	 * The ProcessingResults are always SUCCESS. The parameter DbLookUpResultCode
	 * is used to store 0 if all went well, otherwise 1 or 2. 
	 * The parameter DbLookUpResultDesc is used to store "OK" if all went well, otherwise
	 * the error message is stored in this parameter.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {		
		String resultDesc = "OK";
		int resultcode = 0;
		MapEvent transactionMapEvent = transaction.getEvent();
		//In case of connection failure - connection error is raised due to connection failure to last connected DB.
		//In case of connection failure - notification for connection failure will be raised with this exception.
		ConnectionError connectionError = null;
		//get default pool first.
		DatabaseConnectionPool specificpool = myCommonPool; 
		ConnectionWrapper connection = null;

		//Get connection ID
		if(transactionMapEvent.containsKey("DbConnectionId")){
			String connectionID = (String) transactionMapEvent.getParameter("DbConnectionId");
			try{
				if(!connectionID.equals(strPoolId)) {
					if(subscribedPools.containsKey(connectionID)){
						specificpool = subscribedPools.get(connectionID);
					}else{
						//specified connection Id not found in subscribedPools list. Try finding it in the system.
						specificpool = DatabaseConnectionPool.getPool(connectionID, getName());
						subscribedPools.put(connectionID, specificpool);
					}
				}
			}catch (ActivitySetupException e) {
				if(specificpool != null && specificpool != myCommonPool){
					//Release the borrowed commonpool and remove it from the list if present.
					specificpool.unsubscribe(getName());
					if(subscribedPools.containsKey(connectionID))subscribedPools.remove(connectionID);
				}
				specificpool = null;
				subComponentLogger.getLogger(SubComponent.Workflow).warning("Could not find the pool corresponding to the key defined in map-event. So using the default pool.");
			}
		}

		if(specificpool==null){
			resultcode = 2;
			resultDesc = "Connection cannot be established using the connection ID from the map-event.";
			notifyConnectionFailure(new ConnectionError(resultDesc));
		} else{				
			try {
				/** 
				 * max number of retries for getting connection should be equal to max-active DB connection in pool.
				 */
				for(int i=0; i<=specificpool.getMaxActive(); i++){
					connection = getConnection(specificpool); 
					if(null == connection) {
						throw new PoolError("Could not get the instance of connection from pool.", new Exception());
					}
					if(connection.getConnection()==null) {
						throw new PoolError("Could not get the instance of connection from pool.", new Exception());
					}
					try {
						lookupHelper.lookup(connection, transactionMapEvent, subComponentLogger, usePreparedStatement
								, sqlPreparedStatementTypes, sqlDataModifier, sqlQueryPart);
						//if exception doesn't come, it means database lookup is successful, so return the valid database connection to the pool. break out of loop too.
						specificpool.returnObject(connection);
						notifySqlSuccess();
						notifyConnectionSuccess();
						resultcode = 0;
						resultDesc = "OK";
						break;
					}catch(ConnectionError e) {
						//Only due to a ConnectionError, this connection instance must be returned to 
						//pool using invalidateObject.
						try{ 
							specificpool.invalidateObject(connection);
						}catch(Exception e2){
							subComponentLogger.getLogger(SubComponent.Communication).log(Level.WARNING, 
									"Caught exception while invalidating connection", e2);
						}
						connectionError = e;
						resultcode = 2;
						resultDesc = e.getMessage();
						continue; //this would take the Program Execution to next iteration where
								  //the new connection would be retrieved 
					}catch(Exception e) {
						//this connection should be returned to the DatabaseConnectionPool for reuse.
						specificpool.returnObject(connection);
						//Throw the same exception if its not a connection failure exception.
						throw e;
					}
				}/*
				  *We will check for the following exceptions, which can be thrown only from this inner try block. 
				  */
			}catch(ParameterError e) {
				resultDesc = "The SQL query was not executed. " + e.getMessage();
				resultcode = 2;
			}catch(PoolError e) {
				notifyConnectionFailure(e);
				resultcode = 2; 
				resultDesc = "The SQL query can't be executed. Possible reason is [Connection failure with database].";
			}catch(SqlError e) {
				notifySqlFailure(e);
				resultcode = 2; 
				resultDesc = e.getMessage();
			}catch(LookupError e) { 
				notifyLookupFailure(e);
				resultcode = 1;
				resultDesc = e.getMessage();
				subComponentLogger.getLogger(SubComponent.MessageProcessing).severe("Lookup error "+e.getMessage());
			}catch (Exception e) { 
				resultcode = 1;
				resultDesc = "Error while establishing connection.";
				subComponentLogger.getLogger(SubComponent.Communication).severe(resultDesc + e.getMessage());
			} 
		} 
		/*
		 * The logging is done in the catch block for all the exceptions above, 
		 * the pending connection failure notification is sent below. 
		 */
		if(resultcode!=0){
			/**
			 * Due to exception thrown by connection failure, send notification.
			 */
			if(connectionError!=null) notifyConnectionFailure(connectionError);
			subComponentLogger.getLogger(SubComponent.MessageProcessing).severe("Database Lookup result-code="+resultcode+". Result Description="+resultDesc);
		}
		lookupHelper.clearMap();

		//finished now set the information in the MAP_EVENT
		transactionMapEvent.addParameter("DbLookUpResultCode", Integer.valueOf(resultcode));
		transactionMapEvent.addParameter("DbLookUpResultDesc", resultDesc);

		return ProcessingResults.SUCCESS;
	}

	/**
	 * Notify SQL error
	 * 
	 * @param e
	 */
	private void notifySqlFailure(SqlError e){
		if (sqlErrorSent == false) {
			String msg = "SQL error when trying to execute the query " + e.getQuery() + ". SQL Error Code = " + e.getErrorCode() + ". SQL Error Message = " + e.getMessage();
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_SQL_ERROR, msg, "");
			sqlErrorSent = true;
			subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, msg, e);
		}
	}

	/**
	 * On a LookupError, ceases a pending connection error notification
	 * @param e
	 */
	private void notifyLookupFailure(LookupError e){
		if(connectionErrorSent) { 
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_CONN_ERROR_CEASE, "Communication to database restored", "");
			connectionErrorSent=false;
		}
	}

	/**
	 * Notify Connection failure error
	 * @param e - exception to be used to retrieve the message printed along with logs
	 */
	private void notifyConnectionFailure(Exception e){
		if (connectionErrorSent == false) {
			String msg = "Communication error when trying to reconnect to the database. " + e.getMessage();
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_CONN_ERROR, msg, "");
			connectionErrorSent = true;
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, msg, e);
		}
	}

	/**
	 * Notify connection success
	 */
	private void notifyConnectionSuccess(){
		if(connectionErrorSent) { 
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_CONN_ERROR_CEASE, "Communication to database restored", "");
			connectionErrorSent=false;
		}
	}

	/**
	 * Notify SQL success
	 */
	private void notifySqlSuccess(){
		if(sqlErrorSent) {
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_SQL_ERROR_CEASE, "SQL query correctly executed", "");
			sqlErrorSent=false;
		}
		if(connectionErrorSent) {
			Services.notify(getName(), DatabaseLookupHelper.DB_LOOKUP_CONN_ERROR_CEASE, "Communication to database restored", "");
			connectionErrorSent=false;
		}

	}

	/**
	 * Reads the SQL query from the editor profile.
	 *
	 * Line breaks are replaced with spaces.
	 *
	 * @return String containing the SQL Query.
	 */
	private String getSqlQuery() {
		DatabaseLookupEditorProfile editorProfile = getSystem().getProfile(DatabaseLookupEditorProfile.class);
		String newSqlQuery = editorProfile.textEditorString.getValueAsString();
		int index = newSqlQuery.indexOf("\n");
		
		while (index > -1) {
			newSqlQuery = newSqlQuery.substring(0, index) + ' ' + newSqlQuery.substring(index + 1);				
			index = newSqlQuery.indexOf("\n");
		}
		
		newSqlQuery = newSqlQuery.trim();
		
		return newSqlQuery;
	}
	
	/**
	 * Checks the SQL query syntax. Only some very basic things are checked. 
	 * In particular, it is assumed that the SQL Query has SELECT as the 
	 * first word. Also, FROM and WHERE have to be present, in that order,
	 * and every ${ must be closed by }.
	 * @param sqlQuery
	 * @throws ActivitySetupException
	 */
	public static void checkSqlQuery(String sqlQuery) throws ActivitySetupException {
		int selectIndex = sqlQuery.toUpperCase().indexOf("SELECT");
		int fromIndex = sqlQuery.toUpperCase().indexOf("FROM");
		int whereIndex = sqlQuery.toUpperCase().indexOf("WHERE");

		//First check that the query begins with "SELECT"
		if (selectIndex != 0) {
			throw new ActivitySetupException("Failed to setup Database Lookup. " +
				"The SQL query does not have the correct syntax. " +
				"The SQL query must begin with SELECT");
		}
		
		//Check that FROM is used correctly
		if ((fromIndex < 0) || (fromIndex < selectIndex)) {
			throw new ActivitySetupException("Failed to setup Database Lookup. " +
				"The SQL query does not have the correct syntax. " +
				"The SQL query must contain FROM and it must be after SELECT");
		}
		
		//Check that the WHERE is used correctly
		if ((whereIndex < 0) || (whereIndex < fromIndex)) {
			throw new ActivitySetupException("Failed to setup Database Lookup. " +
				"The SQL query does not have the correct syntax. " +
				"The SQL query must contain WHERE and it must be after FROM");
		}

		//Check map event variables
		int beginIndex = sqlQuery.indexOf("${");
		int endIndex   = sqlQuery.indexOf("}");
		while (beginIndex > -1) {
			if (endIndex > beginIndex) {
				beginIndex = sqlQuery.indexOf("${",endIndex);
				if (beginIndex > -1) {
					endIndex = sqlQuery.indexOf("}",beginIndex);
				} 
			} else {
				throw new ActivitySetupException("Failed to setup Database " +
					"Lookup. The SQL query does not have the correct syntax. " +
					"Every mapEvent varaible must begin with ${ and end with }.");
			}
		}
	}
		
	/**
	 * Returns an array of objects storing all the information about 
	 * the MAP EVENT variables included in the SQL query.
	 * If the SQL Query is not as expected, an ActivitySetupException is thrown.
	 * 
	 * @param sqlQuery SQL query, to get the DataModifiers from.
	 * @return SqlDataModifier[]: An array of SqlDataModifiers
	 * @throws ActivitySetupException if the query does not use correct syntax.
	 */
	public static SqlDataModifier[] getSqlDataModifiers(String sqlQuery) 
		throws ActivitySetupException {

		int numberOfParameters = 0;
		int beginIndex= sqlQuery.indexOf("${");
		int endIndex = 0;

		while (beginIndex>-1) {
			numberOfParameters++;

			beginIndex=sqlQuery.indexOf("${",beginIndex+2);
		}

		SqlDataModifier[] sqlDataModifier = 
			new SqlDataModifier[numberOfParameters];

		beginIndex= sqlQuery.indexOf("${");
		endIndex=sqlQuery.indexOf("}");

		for (int i = 0; i < numberOfParameters; i++) {
			if (endIndex>beginIndex) {
				sqlDataModifier[i] = 
					new SqlDataModifier(beginIndex, endIndex+1, 
							sqlQuery.substring(beginIndex+2,endIndex));
				beginIndex=sqlQuery.indexOf("${",endIndex);
				endIndex=sqlQuery.indexOf("}",beginIndex);
			} else  
				// Normally this situation is checked in checkSqlQuery.
			{   			
				throw new ActivitySetupException("Failed to setup Database " +
					"Lookup. The SQL query does not have the correct syntax. " +
					"Every mapEvent variable must begin with ${ and end with }.");
			}
		}

		return sqlDataModifier;
	}

	/**
	 *
	 * @param sqlQuery
	 * @param sqlDataModifier
	 * @return an array of strings, such that these strings plus the names included 
	 * between ${ and } forms the sql query. 
	 *
	 */
	public static String[] getSqlQueryPart(String sqlQuery, 
			SqlDataModifier[] sqlDataModifier) {		
		String[] sqlQueryPart;
		sqlQueryPart = new String[sqlDataModifier.length + 1];

		if (sqlDataModifier.length == 0) {
			sqlQueryPart[0] = sqlQuery;
		} else {
			sqlQueryPart[0] = sqlQuery.substring(0,sqlDataModifier[0].getBeginIndex());
			for (int index = 1; index < sqlDataModifier.length;index++) {
				sqlQueryPart[index] = 
					sqlQuery.substring(sqlDataModifier[index - 1].getEndIndex(), 
						sqlDataModifier[index].getBeginIndex());
			}
			sqlQueryPart[sqlDataModifier.length] = 
				sqlQuery.substring(sqlDataModifier[sqlDataModifier.length -1].getEndIndex());
		}

		return sqlQueryPart;
	}

	/**
	 * @param request request object to be compared for interest.
	 * @return always false.
	 */
	@Override
	public boolean isInterested(String request) {
		return false;
	}

	/**
	 * Borrows the next available ConnectionWrapper from the given pool.
	 * 
	 * @param pool - DatabaseConnection pool from which the next available connection needs to be fetched.   
	 * @return the connectionWrapper to be used in the lookup queries.
	 * @throws PoolError Exception thrown when no connection instance can be obtained from the pool.
	 */
	private ConnectionWrapper getConnection(DatabaseConnectionPool pool) throws PoolError {
		try{
			ConnectionWrapper connection =(ConnectionWrapper)pool.borrowObject();
			if(connection==null){
				throw new PoolError("Could not get the instance of connection from pool.", new Exception());
			}
			
			return connection;
		}catch(PoolError e){
			throw e; //we can't do more than this. 
		}catch(Exception e) {
			throw new PoolError(e.getMessage(), e);
		}
	}

	/**
	 * Get the BasicRequestSignature response from the request object.
	 *
	 *@param request the event to get signature of.
	 *@return SIGNATURE for every request.
	 */
	@Override
	public SignatureMetaData getSignature(Transaction request) {
		return SIGNATURE;
	}
	
	/**
	 *@return collection containing this signature.
	 */
	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList(new SignatureMetaData[] {SIGNATURE});
	}
	
	/**
	 * Retrieves component's logger with sub-components. The <code>SubComponentLogger</code> has list of following sub-components:
	 * <ol>
	 * <li>SubComponent.InitializationAndCleanup</li>
	 * <li>SubComponent.Communication</li>
	 * <li>SubComponent.MessageProcessing</li>
	 * <li>SubComponent.Workflow</li>
	 * </ol>
	 * The system qualified name is used as the logger name.  
	 * @return subcomponentlogger with sub-components.
	 */
	private SubComponentLogger getSubComponentLogger() {
		return new SubComponentLogger(getSystem().getConfig().getConfigRevId().getSystemQualifiedName(), getSystem().getName(), 
				SubComponent.InitializationAndCleanup, 				
				SubComponent.Communication, 
				SubComponent.MessageProcessing,
				SubComponent.Workflow);
	}
	
}
