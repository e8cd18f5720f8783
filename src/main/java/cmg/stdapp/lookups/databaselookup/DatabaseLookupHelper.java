package cmg.stdapp.lookups.databaselookup;

import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.lookups.databaselookup.exceptions.ConnectionError;
import cmg.stdapp.lookups.databaselookup.exceptions.LookupError;
import cmg.stdapp.lookups.databaselookup.exceptions.ParameterError;
import cmg.stdapp.lookups.databaselookup.exceptions.SqlError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.postgresql.util.PSQLException;

/**
 * 
 * This class contains the helper methods to SQL-lookup.
 * 
 */
public class DatabaseLookupHelper {

    /**
     * result = {@value #OK}
     */
    public static final int OK = 0;


    public static final String RESULT_KEY = "DbLookUpResultCode";

    public static final String RESULT_DESC_KEY = "DbLookUpResultDesc";

    public static final String MAPEVENT_STRING_START = "${";

    public static final String MAPEVENT_STRING_END = "}";

    public static final String DB_HOST = "<host>";

    public static final String DB_PORT = "<port>";

    public static final String DB_NAME = "<name>";


    public static final int DB_LOOKUP_SQL_ERROR = NotificationId.getNotificationId("DB_LOOKUP_SQL_ERROR");

    public static final int DB_LOOKUP_SQL_ERROR_CEASE = NotificationId.getNotificationId("DB_LOOKUP_SQL_ERROR_CEASE");

    public static final int DB_LOOKUP_CONN_ERROR = NotificationId.getNotificationId("DB_LOOKUP_CONN_ERROR");

    public static final int DB_LOOKUP_CONN_ERROR_CEASE = NotificationId.getNotificationId("DB_LOOKUP_CONN_ERROR_CEASE");

    public static final int DB_LOOKUP_LOOKUP_ERROR = NotificationId.getNotificationId("DB_LOOKUP_LOOKUP_ERROR");

    public static final int DB_LOOKUP_LOOKUP_ERROR_CEASE = NotificationId.getNotificationId("DB_LOOKUP_LOOKUP_ERROR_CEASE");

    public static final String DESC_OK = "OK";

    /**
     * result = {@value #INTERNAL_ERROR}
     */
    public static final int INTERNAL_ERROR = 1;

    /**
     * result = {@value #DATABASE_ERROR}
     */
    public static final int DATABASE_ERROR = 2;

    /**
     * A map in which the column name is used as key and the
     * corresponding cell value is used as value. When multiple rows are
     * returned for a query, the list of values for each column is added as the
     * value to the map. This map is used to keep track of cell values when two
     * or more rows are returned for the lookup query. Each thread has its own
     * map, as a lookup runs on one thread and lookups run at the same time.
     */
    private final ThreadLocal<HashMap<String, List<Object>>> dataListMap = ThreadLocal.withInitial(HashMap::new);

    /**
     * A flag that indicates whether to use multiple row query or not
     */
    private boolean isMultipleRowEnabled = false;

    /**
     * Maximum number of rows to fetch when multiple rows are enabled
     */
    private int MAX_ROWS = 0;


    /**
     * Static-lookup for SQL statement.
     * 
     * @param myConnection
     *            Database connection
     * @param myMapEvent
     *            Mapevent
     * @throws LookupError
     *             Lookup-errors
     */
    public void lookupStatement(final Connection myConnection, final MapEvent myMapEvent, final SubComponentLogger myLogger, String query) throws SqlError,
            ConnectionError, LookupError {
        int res = 0;
        Statement stm = null;
        try {
            checkConnection(myConnection);
            stm = myConnection.createStatement();

            res = executeQuery(stm, query, myMapEvent, myLogger);

        }
        catch (final PSQLException pex) {
            throw new ConnectionError("The PSQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final CommunicationsException e) {
            throw new ConnectionError("The SQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final SqlError e) {
            throw e;
        }
        catch (final SQLException e) {
            throw new SqlError(query,
                    "The SQL query can't be executed. Possible reason is [Malformed SQL Query]. Query is [" + query + "].", e.getErrorCode(), e);
        }
        catch (final Exception e) {
            throw new ConnectionError(
                    "The SQL query can't be executed. Possible reason is [Connection failure with database].", e);
        }
        finally {
            try {
                if (null != stm) {
                    stm.close();
                }
            }
            catch (final Exception e) {
                myLogger.getLogger(SubComponent.MessageProcessing).warning("Failed to close statement " + e.getMessage());
            }
        }
        validateResult(res, query, myLogger);
    }


    public void validateResult(int res, String query, SubComponentLogger myLogger) throws LookupError {
        String desc = null;
        if (res == 0) {
            // no row returned
            desc = "The SQL query did not return any row. SQL query = " + query;
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer(desc);
            }

            throw new LookupError(desc, query);
        }
        else if (res > 1 && !isMultipleRowEnabled) {
            // too many rows returned
            desc = "The SQL query returned two or more rows SQL query = " + query;
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer(desc);
            }

            throw new LookupError(desc, query);
        }
    }


    /**
     * Returns the SQL query with values replacing the variables
     * 
     * @param myMapEvent
     *            MapEvent
     * @param sqlQueryPart
     *            Array with parts of the SQL query
     * @param sqlDataModifier
     *            SQL data modifiers array
     * @throws ParameterError
     *             If parameter cannot be found
     * @return SQL query with the possible modification
     */
    public static String getModifiedSqlQuery(final MapEvent myMapEvent, final String[] sqlQueryPart,
            final SqlDataModifier[] sqlDataModifier) throws ParameterError {
        final StringBuilder strBufferQuery = new StringBuilder();

        strBufferQuery.append(sqlQueryPart[0]);

        for (int i = 0; i < sqlDataModifier.length; i++) {
            final String parameterName = sqlDataModifier[i].getIndexName();
            final String parameterValue = String.valueOf(myMapEvent.getParameter(parameterName));

            if (parameterValue.equals("null")) {
                throw new ParameterError(
                        "Unable to find the Map Event Parameter " + parameterName + '.',
                        parameterName);
            }

            strBufferQuery.append(parameterValue);
            strBufferQuery.append(sqlQueryPart[i + 1]);
        }

        return strBufferQuery.toString();
    }


    /**
     * Executes the query
     * 
     * @param stm
     *            {@link Statement}
     * @param query
     *            Executed query
     * @param myMapEvent
     *            {@link MapEvent}
     * @param myLogger
     * @return The number of rows read from the result
     * @throws SqlError
     *             If the query could not be executed or read
     * @throws ConnectionError
     *             If the connection to the database failed
     */
    private int executeQuery(final Statement stm, final String query, final MapEvent myMapEvent,
            final SubComponentLogger myLogger) throws SqlError, ConnectionError {
        ResultSet rs = null;
        int res = 0;
        try {
            if(isMultipleRowEnabled) {
                stm.setFetchSize(MAX_ROWS);
                stm.setMaxRows(MAX_ROWS);
            }
            rs = stm.executeQuery(query);
            res = saveResultSet(rs, myMapEvent, myLogger);

        }
        catch (final PSQLException pex) {
            throw new ConnectionError("The PSQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final CommunicationsException e) {
            throw new ConnectionError("The SQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final SQLException ex) {
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer("Unable to read data from Database. " + ex.getMessage());
            }
            final String resultDesc = "Unable to read data from Database. " + ex.getMessage();
            throw new SqlError(query, resultDesc, ex.getErrorCode(), ex);
        }
        catch (final Exception ex) {
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer("Unable to read data from Database. " + ex.getMessage());
            }
            final String resultDesc = "Unable to read data from Database. " + ex.getMessage();
            throw new ConnectionError(resultDesc, ex);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (final SQLException e) {
                myLogger.getLogger(SubComponent.Workflow).warning("Failed to close resultset " + e.getMessage());
            }
        }
        return res;
    }


    /**
     * Adds the the value to the MapEvent based on the column type
     * 
     * @param myMapEvent
     *            {@link MapEvent}
     * @param rs
     *            {@link ResultSet}
     * @param index
     *            Column index
     * @throws SQLException
     *             Error when trying get values
     */
    private void decode(final MapEvent myMapEvent, final ResultSet rs, final int index,
            final SubComponentLogger myLogger) throws SQLException {
        final String parameterName = rs.getMetaData().getColumnLabel(index);
        Object parameterValue;

        switch (rs.getMetaData().getColumnType(index)) {
        case Types.DECIMAL:
            parameterValue = rs.getDouble(parameterName);
            break;
        case Types.FLOAT:
            parameterValue = rs.getFloat(parameterName);
            break;
        case Types.REAL:
        case Types.DOUBLE:
            parameterValue = rs.getDouble(parameterName);
            break;
        case Types.TINYINT:
            parameterValue = rs.getShort(parameterName);
            break;
        case Types.SMALLINT:
            parameterValue = rs.getShort(parameterName);
            break;
        case Types.INTEGER:
            parameterValue = rs.getInt(parameterName);
            break;
        case Types.BIGINT:
            parameterValue = rs.getLong(parameterName);
            break;
        case Types.LONGVARBINARY:
            parameterValue = rs.getBytes(parameterName);
            break;
        case Types.NUMERIC:
            parameterValue = rs.getBigDecimal(parameterName);
            break;
        case Types.BOOLEAN:
            parameterValue = rs.getBoolean(parameterName);
            break;
        case Types.DATE:
            parameterValue = rs.getDate(parameterName);
            break;
        case Types.TIMESTAMP:
            parameterValue = rs.getTimestamp(parameterName);
            break;
        case Types.TIME:
            parameterValue = rs.getTime(parameterName);
            break;
        case Types.JAVA_OBJECT:
            parameterValue = rs.getObject(parameterName);
            break;
        default:
            parameterValue = rs.getString(parameterName);
        }

        if (!isMultipleRowEnabled) {
            myMapEvent.addParameter(parameterName, parameterValue);
        }
        else {

            if (dataListMap.get().containsKey(parameterName)) {
                dataListMap.get().get(parameterName).add(parameterValue);
                myMapEvent.addParameter(parameterName, dataListMap.get().get(parameterName));
            }
            else {
                final List<Object> dataList = new ArrayList<Object>();
                dataList.add(parameterValue);
                dataListMap.get().put(parameterName, dataList);
                myMapEvent.addParameter(parameterName, dataList);
            }
        }

        if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
            myLogger.getLogger(SubComponent.MessageProcessing).finer(
                    String.format("Added to MAPEVENT [%s]= %s", parameterName, parameterValue));
        }
    }


    /**
     * Gets the SQL query that will be put through a java.sql.PreparedStatement
     * 
     * @param queryParts
     *            The parts of the original SQL query
     * @return The SQL query to be used in a PreparedStatement
     */
    public static String getPreparedStatementSqlQuery(final String[] queryParts) {

        if (queryParts == null) {
            return null;
        }

        if (queryParts.length == 0) {
            return null;
        }

        if (queryParts.length == 1) {
            return queryParts[0];
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(queryParts[0]);
        for (int i = 1; i < queryParts.length; i++) {
            builder.append("?");
            builder.append(queryParts[i]);
        }

        return builder.toString();

    }

    /**
     * Given a PreparedStatement and the necessary data for the variable bindings, it will return the PreparedStatement
     * completely ready to execute
     * 
     * @param preparedStatement
     *            The PreparedStatement
     * @param sqlDataModifiers
     *            The sqlDataModifiers, which indicates the name of the variables
     * @param preparedStatementTypes
     *            The types of each variable
     * @param mapEvent
     *            The MapEvent we will use to get the parameters
     * @return The prepared statement, completely ready for execution
     * @throws SQLException
     *             If an error occurs when calling the methods to set the variables in the PreparedStatement
     */
    public static PreparedStatement setVariablesOnPreparedStatement(final PreparedStatement preparedStatement,
            final SqlDataModifier[] sqlDataModifiers, final DatabaseLookup.PreparedStatementTypes[] preparedStatementTypes,
            final MapEvent mapEvent) throws SQLException {
        for (int i = 0; i < preparedStatementTypes.length; i++) {
            switch (preparedStatementTypes[i]) {
            case BIGDECIMAL:
                preparedStatement.setBigDecimal(i + 1, (BigDecimal) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case BOOLEAN:
                preparedStatement.setBoolean(i + 1, (Boolean) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case BYTE:
                preparedStatement.setByte(i + 1, (Byte) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case BYTES:
                preparedStatement.setBytes(i + 1, (byte[]) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case DATE:
                preparedStatement.setDate(i + 1, (Date) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case DOUBLE:
                preparedStatement.setDouble(i + 1, (Double) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case FLOAT:
                preparedStatement.setFloat(i + 1, (Float) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case INTEGER:
                preparedStatement.setInt(i + 1, (Integer) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case LONG:
                preparedStatement.setLong(i + 1, (Long) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case OBJECT:
                preparedStatement.setObject(i + 1, mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case SHORT:
                preparedStatement.setShort(i + 1, (Short) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case STRING:
                preparedStatement.setString(i + 1, (String) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case TIME:
                preparedStatement.setTime(i + 1, (Time) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            case TIMESTAMP:
                preparedStatement.setTimestamp(i + 1, (Timestamp) mapEvent.getParameter(sqlDataModifiers[i].getIndexName()));
                break;
            }
        }
        return preparedStatement;
    }

    /**
     * Performs the lookup either through a prepared statement or a plain statement.
     * 
     * @return {@link #DATABASE_ERROR} when a prepared statement was used, {@link #INTERNAL_ERROR} otherwise
     */
    public int lookup(final ConnectionWrapper connection,
            final MapEvent myMapEvent, final SubComponentLogger myLogger, final boolean isPreparedStatement, final DatabaseLookup.PreparedStatementTypes[] preparedStatementTypes,
            final SqlDataModifier[] sqlDataModifier, final String[] sqlQueryPart) throws SqlError, ConnectionError,
            LookupError, ParameterError {

        int returnValue = OK;

        if (isPreparedStatement) {

            returnValue = DATABASE_ERROR;

            final String query = DatabaseLookupHelper.getPreparedStatementSqlQuery(sqlQueryPart);
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer(
                        "SQL query: " + query);
            }


            // Lookup for indexed prepared statement !

            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = connection.getStatement(query);
                preparedStatement = setVariablesOnPreparedStatement(preparedStatement,
                    sqlDataModifier, preparedStatementTypes, myMapEvent);
                } catch (SQLException e) {
                throw new ConnectionError("An error ocurred with the prepared statement, it is most likely a connection error or a faulty query.", e);
            }

            lookupPreparedStatement(connection.getConnection(), myMapEvent, myLogger, preparedStatement, query);

        }
        else {

            returnValue = INTERNAL_ERROR;


            final String query = DatabaseLookupHelper.getModifiedSqlQuery(myMapEvent, sqlQueryPart,
                    sqlDataModifier);
            if (myLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                myLogger.getLogger(SubComponent.MessageProcessing).finer(
                        "SQL query: " + query);
            }
            // Lookup for indexed statement !
            lookupStatement(connection.getConnection(), myMapEvent, myLogger, query);

        }

        return returnValue;
    }


    /**
     * This method checks the connection to a database is established, and if
     * not, it throws a {@link ConnectionError}
     * 
     * @param myConnection
     *            Connection to a database
     * @throws ConnectionError
     */
    public static void checkConnection(final Connection myConnection) throws ConnectionError, SQLException {
        try {
            if (myConnection.isClosed()) {
                throw new ConnectionError("Unable to perform lookup. Got a closed connection to database from the pool.");
            }
        }
        catch (final SQLException ex) {
            throw new ConnectionError("Unable to perform lookup. Got a closed connection to database from the pool.");
        }
    }
    
    /**
     * Saves the values from the given result set to the mapevent.
     * 
     * @param rs the result set
     * @param myMapEvent the mapevent 
     * @param myLogger the logger
     * @return 0 if no records were found.
     * 1 if the record exists and no multiple rows lookup is used.
     * 2 if more than one record exists and no multiple rows lookup is used.
     * or number of rows if multiple rows lookup is used.
     * @throws SQLException
     */
    public int saveResultSet(final ResultSet rs, final MapEvent myMapEvent, final SubComponentLogger myLogger) throws SQLException{
        int res = 0;
        if (!isMultipleRowEnabled) {
            for (; rs.next(); res = 1) {
                if (res != 0) {
                    // more than one row returned
                    res = 2;
                    return res;
                }
                // store column values in the mapevent
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    decode(myMapEvent, rs, i, myLogger);
                }
            }
            
        }
        else {
            // multiple rows are allowed
            while (rs.next()) {
                res++;
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    decode(myMapEvent, rs, i, myLogger);
                }
            }
        }
        
        return res;
    }


    /**
     * Lookup for SQL prepared statement.
     * 
     * @param myConnection
     *            Database connection
     * @param myMapEvent
     *            Mapevent
     * @throws ConnectionError
     * @throws LookupError
     */
    public void lookupPreparedStatement(final Connection myConnection, final MapEvent myMapEvent,
            final SubComponentLogger myLogger, final PreparedStatement preparedStatement, String query) throws ConnectionError, SqlError,
            LookupError {
        ResultSet rs = null;
        int res = 0;
        try {
            checkConnection(myConnection);

            if (isMultipleRowEnabled) {
                preparedStatement.setFetchSize(MAX_ROWS);
                preparedStatement.setMaxRows(MAX_ROWS);
            }

            rs = preparedStatement.executeQuery();
            res = saveResultSet(rs, myMapEvent, myLogger);
        }
        catch (final PSQLException pex) {
            throw new ConnectionError("The PSQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final CommunicationsException e) {
            throw new ConnectionError("The SQL query can't be executed. Possible reason is [Connection failure with database].");
        }
        catch (final SQLException e) {
            throw new SqlError(query,
                    "The SQL query can't be executed. Possible reason is [Malformed SQL Query]. Query is [" + query + "].", e.getErrorCode(), e);
        }
        catch (final Exception e) {
            throw new ConnectionError(
                    "The SQL query can't be executed. Possible reason is [Connection failure with database].", e);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (final SQLException e) {
                myLogger.getLogger(SubComponent.Workflow).warning("Failed to close resultset " + e.getMessage());
            }
        }
        validateResult(res, query, myLogger);
    }
    
    /**
     * Multiple rows lookup flag setter.
     */
    public void setMultipleRowsEnabled(final boolean isMultipleRowsEnabled) {
        isMultipleRowEnabled = isMultipleRowsEnabled;
    }

    /**
     * Max rows to be fetched set by user.
     * 
     * @param noOfRows
     */
    public void setMaxRows(final int noOfRows) {
        MAX_ROWS = noOfRows;
    }

    /**
     * Clears the map of collected column values
     */
    public void clearMap() {
        dataListMap.get().clear();
    }
}
