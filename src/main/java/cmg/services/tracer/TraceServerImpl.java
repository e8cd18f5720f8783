/*
 * Keeps a tracing database behind a pooled JDBC connection and exposes reads, writes, copies,
 * deletes and XML export of trace collections, master transactions, transactions, map events, maps
 * and filter settings. Startup builds the pool, borrows one connection to size the pool against
 * the server, creates the tables and adds one column. Each public operation then borrows a
 * connection through getDbConnection, runs statements built by the SQL* helper classes, maps
 * result columns into domain objects or XML text, and returns the connection in a finally block.
 * Failures go to getException, which always throws, either ConnectionException when the connection
 * fails a probe query or SQLException otherwise. The static tracerDbType is set while tables are
 * created and is read when the migration column is added.
 */
package cmg.services.tracer;

import cmg.commonpool.CommonPool;
import cmg.services.db.DbMigrator;
import cmg.services.db.MigrationFailedException;
import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.trace.TraceItem;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.services.tracer.sqltables.SQLFilterParams;
import cmg.services.tracer.sqltables.SQLFilterSettings;
import cmg.services.tracer.sqltables.SQLMap;
import cmg.services.tracer.sqltables.SQLMapEvent;
import cmg.services.tracer.sqltables.SQLMasterTransaction;
import cmg.services.tracer.sqltables.SQLTraceCollection;
import cmg.services.tracer.sqltables.SQLTransaction;
import cmg.services.tracer.sqltables.TracerDbType;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.constant.ConfigType;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class TraceServerImpl {
    /**
     * Serves both as the pool key given to DatabaseConnectionPool.getPool and as the subscriber
     * name that stopDatabase later unsubscribes.
     */
    private final String traceDbId = "TraceDB";

    /**
     * Stays null until startDatabase builds the pool, and is set back to null when pool creation
     * or the first borrow fails, so getDbConnection can report a missing pool instead of failing
     * on null.
     */
    private transient CommonPool myCommonPool;

    /**
     * Type code passed to getMaxOfAll and getMinOfAll; copyTC uses it for both calls, and
     * saveMasterTransIdsToTC uses it for the minimum lookup only.
     */
    private static final String TRACECOLLECTION_COPY_RECORD = "C";
    /**
     * Type code that saveMasterTransIdsToTC passes to getMaxOfAll when computing the next free ids
     * for a saved subset.
     */
    private static final String TRACECOLLECTION_SAVE_RECORD = "S";
    private Logger myLogger;
    /**
     * Filled lazily by getDb_full; getMaxLimit reads it and triggers getDb_full first while
     * maxLimitSet is still false.
     */
    private int maxAllowedLimit;
    /**
     * Becomes true only after the system property has been read and parsed without an exception; a
     * bad property value leaves it false, so each getMaxLimit call tries again.
     */
    private boolean maxLimitSet = false;

    /**
     * Static, so it is shared by every instance in the JVM. createTables overwrites it from the
     * database product name, and when the product is not recognised initialiseDbType returns the
     * current value, leaving it at UNKNOWN on a first start.
     */
    public static TracerDbType tracerDbType = TracerDbType.UNKNOWN;

    /**
     * All startup work happens in startDatabase, and its exceptions propagate, so a constructed
     * instance always has a pool, has reached the database once and has run table creation.
     */
    public TraceServerImpl(String dbDriver, String dbName, String dbIPAddress, String dbPort, String dbUrl, String dbUser, String dbPwd, int maxActive, Logger myLogger) throws ConnectionException, SQLException, MigrationFailedException {
        startDatabase(dbDriver, dbName, dbIPAddress, dbPort, dbUrl, dbUser, dbPwd, maxActive, myLogger);
    }

    /**
     * Order matters: the URL is normalised before the pool is built, a connection is borrowed to
     * check reachability and read the server's connection limit, and tables are created on that
     * same connection, which the finally block returns.
     */
    public void startDatabase(String dbDriver, String dbName, String dbIPAddress, String dbPort, String dbUrl, String dbUser, String dbPwd, int maxActive, Logger logger) throws ConnectionException, SQLException, MigrationFailedException {
        myLogger = logger;

        // auto-reconnect is specific to mysql, so it is only added for mysql urls
        dbUrl = dbUrl.trim();

        if (dbUrl.indexOf("jdbc:mysql") >= 0) {
            dbUrl = dbUrl + (dbUrl.indexOf("?") > 0 ? "&" : "?") + "autoReconnect=true";
        }
        ConnectionWrapper connection = null;
        try {
            // Any exception from building the pool or from the first borrow lands in the catch
            // below, so a half-built pool is never kept.
            myCommonPool = DatabaseConnectionPool.getPool(traceDbId, dbDriver, dbIPAddress, dbPort, dbName, dbUser, dbPwd, dbUrl, maxActive, traceDbId, false, logger);
            connection = getDbConnection();

        } catch (Exception e) {
            myCommonPool = null;
            throw new ConnectionException("Could not connect to the Database ", e);
        }

        if (connection == null) {
            throw new ConnectionException("Connection to the Database Server cannot be established.", new Exception());
        }

        int maxConnectionsInDbServer;
        try {
            // Per JDBC, getMaxConnections returns 0 when there is no limit or it is unknown. If
            // the metadata call fails, the connection is handed back before the exception is
            // rethrown so the pool does not lose it.
            maxConnectionsInDbServer = connection.getConnection().getMetaData().getMaxConnections();
        } catch (SQLException e) {
            returnDbConnection(connection);
            throw e;
        }
        // Caps the pool only when the server reports a real limit below the requested size, e.g.
        // maxActive 50 with a server limit of 20 sets the pool to 20, while a reported 0 leaves
        // the pool at 50.
        if (maxConnectionsInDbServer != 0 && maxActive > maxConnectionsInDbServer) {
            //set the max connections in pool equal to the max connections allowed by db server.
            myCommonPool.setMaxActive(maxConnectionsInDbServer);
            logger.warning("Database server does not support more than " + maxConnectionsInDbServer + ".\nSo setting the maximum active connections in pool=" + maxConnectionsInDbServer);
        }

        // A MigrationFailedException is rewrapped and rethrown; any other exception goes to
        // getException, which throws in every path. Whatever happens, the finally block returns
        // the startup connection to the pool.
        try {
            createTables(connection);
        } catch (MigrationFailedException e) {
            throw new MigrationFailedException(e);
        } catch (Exception e) {
            getException(connection, e);
            return;
        } finally {
            // return the connection to pool
            returnDbConnection(connection);
        }
    }

    /**
     * Does nothing when no pool was ever built. Clearing happens before unsubscribe and close, and
     * a failure in either of those is only logged as a warning, so shutdown never throws from
     * here.
     */
    public void stopDatabase() {
        if (myCommonPool == null) {
            return;
        }
        myCommonPool.clear();
        // release pool resources
        try {
            myCommonPool.unsubscribe(traceDbId);
            myCommonPool.close();
        } catch (Exception e) {
            myLogger.warning("Common pool can not be closed. Reason:" + e.getMessage());
        }
    }

    /**
     * A null wrapper is ignored, and a failed return is logged as severe rather than thrown, which
     * lets every finally block in this class call it without extra guards.
     */
    public void returnDbConnection(ConnectionWrapper connection) {
        try {
            if (connection != null) {
                myCommonPool.returnObject(connection);
            }
        } catch (Exception e) {
            myLogger.severe("Connection cannot be returned to the common pool.");
        }
    }

    /**
     * Borrows a wrapper and returns it at once if its JDBC connection is open. A closed or null
     * connection is invalidated and up to four more borrows are tried, each discarding wrappers
     * whose connection is null or closed. Example: closed, closed, closed, open means four borrows
     * in total and the fourth wrapper is returned; five unusable wrappers end in an exception.
     * Every failure, including those thrown inside the try, leaves as ConnectionException through
     * the catch at the end.
     */
    public ConnectionWrapper getDbConnection() throws ConnectionException {
        ConnectionWrapper connection = null;
        // Without a pool there is nothing to borrow from, which is the state after a failed
        // startDatabase.
        if (myCommonPool == null) {
            throw new ConnectionException("Could not get an instance of pool.");
        }
        try {
            connection = (ConnectionWrapper) myCommonPool.borrowObject();
            if (connection == null) {
                throw new ConnectionException("Could not get an instance of connection from pool.");
            }


            if (connection.getConnection() != null) {
                if (!connection.getConnection().isClosed()) {

                    return connection;
                } else {

                    // Invalidating removes the stale wrapper from the pool so it is not handed out
                    // again on the next borrow.
                    myCommonPool.invalidateObject(connection);
                    for (int i = 0; i < 4; i++) {
                        connection = (ConnectionWrapper) myCommonPool.borrowObject();
                        if (connection == null) {
                            throw new Exception("Could not get an instance of connection from pool.");

                        } else {
                            // A wrapper with no JDBC connection is first returned and then
                            // invalidated, so the pool both gets it back and drops it.
                            if (connection.getConnection() == null) {
                                returnDbConnection(connection);
                                myCommonPool.invalidateObject(connection);
                            } else if (!connection.getConnection().isClosed()) {
                                return connection;
                            } else {
                                myCommonPool.invalidateObject(connection);
                            }
                        }
                    }
                }
            } else {
                // Same retry path as above, taken when the very first wrapper carries no JDBC
                // connection at all.
                returnDbConnection(connection);
                myCommonPool.invalidateObject(connection);
                for (int i = 0; i < 4; i++) {
                    connection = (ConnectionWrapper) myCommonPool.borrowObject();
                    if (connection == null) {
                        throw new Exception("Could not get an instance of connection from pool.");
                    }
                    if (connection.getConnection() == null) {
                        returnDbConnection(connection);
                        myCommonPool.invalidateObject(connection);
                    } else if (!connection.getConnection().isClosed()) {
                        return connection;
                    } else {
                        myCommonPool.invalidateObject(connection);
                    }
                }
            }
            // Reached only after all four retries produced unusable wrappers; the catch below
            // wraps this message again with its own prefix.
            throw new ConnectionException("Could not get the instance of connection from pool.", new Exception());
        } catch (Exception e) {
            throw new ConnectionException("Could not get the instance of connection from pool." + e.getMessage(), e);
        }
    }

    /**
     * The database type is detected first so that migrateDb, called later on the same connection,
     * uses the matching VARCHAR spelling. Each create statement runs in its own try block whose
     * exception is ignored, so one failing create does not stop the rest; isTableCreated ends true
     * if any create returned normally.
     */
    public void createTables(ConnectionWrapper connection) throws SQLException, ConnectionException, MigrationFailedException {
    	tracerDbType = initialiseDbType(connection);
        PreparedStatement statement = null;
        boolean isTableCreated = false;

        try {
            // Each helper receives the previous statement variable and the connection and hands
            // back the statement to run; the finally block closes it before the next table is
            // handled.
            statement = SQLTraceCollection.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }
        try {
            statement = SQLFilterSettings.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }
        try {
            statement = SQLMasterTransaction.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }


        try {
            // The transaction table is created after the master transaction table, and map events
            // and maps follow, keeping the same parent-to-child order that the copy operations
            // use.
            statement = SQLTransaction.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }


        try {
            statement = SQLMapEvent.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }
        try {
            statement = SQLMap.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }
        try {
            statement = SQLFilterParams.getCreateTableStmt(statement, connection);
            statement.executeUpdate();
            isTableCreated = true;
        } catch (Exception e) {
        } finally {
            statement.close();
        }


        // wait_timeout is a MySQL session variable; if the server rejects the statement, the
        // failure is only logged and table creation continues.
        try {
            // set the session wait timeout
            statement = connection.getStatement("set session wait_timeout=2600000");
            statement.executeUpdate();
        } catch (Exception e) {
            // Unable to set the connection time out
            myLogger.severe("Wait time for the connection could not be set. It should be set manually");
        } finally {
            statement.close();
        }

        // migrateDb already logs its own failures, so this outer catch only logs at finer level
        // and never stops startup.
        try {
            migrateDb(connection);
        } catch (Exception e) {
            myLogger.finer("Wait time for the connection could not be set. It should be set manually");
        }

        // When no create succeeded, a borrow-and-return round trip checks that the pool still
        // works and turns a failure into MigrationFailedException. Otherwise the build number and
        // product code are recorded with DbMigrator under the tracer id; a build number that is
        // not an integer makes parseInt throw NumberFormatException, which startDatabase routes to
        // getException.
        DbMigrator dbMigrator = DbMigrator.getInstance();
        if (!isTableCreated) {
            try {
                ConnectionWrapper conn = (ConnectionWrapper) myCommonPool.borrowObject();
                myCommonPool.returnObject(conn);
            } catch (Exception e) {
                throw new MigrationFailedException(e);
            }
        } else {
            dbMigrator.updateDBParamters(Integer.parseInt(Version.getInstance().getBuildNumber()), Version.getInstance().getProductCode(), DbMigrator.RegisteredDbId.TRACER);
        }
    }
    
    /**
     * Prefixing with "" turns a null product name into the text "NULL" instead of failing.
     * Matching is by prefix after upper-casing, e.g. "PostgreSQL" becomes "POSTGRESQL" and maps to
     * POSTGRESQL. Any other product, or a metadata failure whose stack trace is printed, returns
     * the current static value.
     */
    public static TracerDbType initialiseDbType(ConnectionWrapper connection) {
        String dbProductName;
        try {
            dbProductName = ("" + connection.getConnection().getMetaData().getDatabaseProductName()).toUpperCase();
        	if (dbProductName.startsWith("POSTGRESQL"))
        		return TracerDbType.POSTGRESQL;
        	else if (dbProductName.startsWith("MYSQL"))
        		return TracerDbType.MYSQL;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    	return tracerDbType;
    }

    /**
     * Adds the filter settings column at index 9 as a 100-character VARCHAR using the spelling of
     * the detected database type. Because any failure, such as the column already being present,
     * is only logged as a warning, this can run on every start.
     */
    public void migrateDb(ConnectionWrapper connection) throws SQLException {
        Statement statement = null;
        try {
            statement = connection.getConnection().createStatement();

            statement.executeUpdate("ALTER TABLE " + SQLFilterSettings.tableName + " ADD " + SQLFilterSettings.columnNames[9] + " " + tracerDbType.VARCHAR + "(100)");
        } catch (Exception e) {
            myLogger.warning("Table can not be altered. Reason:" + e.getMessage());
        } finally {
            statement.close();
        }
    }

    /**
     * Works in three dependent queries on one connection: it checks that a trace collection row
     * exists for the master id, then reads the transaction rows for that master id and type, and
     * only if one exists loads the map events, tagging every item with column 3 of the first
     * transaction row as its state. Items are appended to the caller's vector, which is returned
     * unchanged when either lookup finds nothing.
     */
    private Vector<TraceItem> getMapEventsForMTransactionId(Vector<TraceItem> mapEvents, int masterId, String type) throws java.sql.SQLException, ConnectionException {
        ConnectionWrapper connection = null;

        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        try {
            connection = getDbConnection();

            statement1 = SQLTraceCollection.getSelectStmtForMasterId(statement1, connection, masterId);
            ResultSet result = statement1.executeQuery();
            if (result.next()) {
                statement2 = SQLTransaction.getSelectStmtFromTableForMTransID(statement2, connection, masterId, type);
                result = statement2.executeQuery();
                if (result.next()) {
                    statement3 = SQLMapEvent.getSelectStmtFromTableForMTransID(statement3, connection, masterId, type);
                    mapEvents = fillMapEventsInTraceItem(mapEvents, statement3, type, result.getString(3));
                }
            }
        } catch (Exception e) {
            // getException always throws, so on any failure the method leaves through it after the
            // finally block has returned the connection and closed the statements.
            getException(connection, e);
        } finally {
            // return the connection to pool
            returnDbConnection(connection);
            if (statement1 != null) {
                statement1.close();
            }
            if (statement2 != null) {
                statement2.close();
            }
            if (statement3 != null) {
                statement3.close();
            }
        }
        return mapEvents;
    }

    /**
     * Builds one TraceItem per row with an empty attribute map and the given state and type.
     * firstRowInTransaction is true when the transaction id differs from the previous row, which
     * relies on the query returning rows grouped by transaction id: ids 7, 7, 9 give true, false,
     * true. Any failure is logged and rethrown as SQLException.
     */
    private Vector<TraceItem> fillMapEventsInTraceItem(Vector<TraceItem> mapEvents, PreparedStatement statement, String type, String state) throws java.sql.SQLException, ConnectionException {
        boolean firstRowInTransaction;
        try {
            ResultSet result = statement.executeQuery();
            int mapId;
            int transactionId;
            String sender;
            String receiver;
            int lastTransactionId;
            int count;
            long timeStamp;
            String configName;

            lastTransactionId = -1;
            firstRowInTransaction = false;
            while (result.next()) {
                // Columns 1, 2 and 4 to 8 are read; column 3 of the map event row is not used
                // here.
                mapId = result.getInt(1);
                transactionId = result.getInt(2);
                sender = result.getString(4);
                receiver = result.getString(5);
                timeStamp = result.getLong(6);
                count = result.getInt(7);
                configName = result.getString(8);

                if (transactionId != lastTransactionId) {
                    lastTransactionId = transactionId;
                    firstRowInTransaction = true;
                } else {
                    firstRowInTransaction = false;
                }
                TraceItem row = new TraceItem(mapId, timeStamp, sender, receiver, new HashMap<String, Object>(), state, firstRowInTransaction, type, count, configName);

                lastTransactionId = transactionId;
                mapEvents.add(row);
            }
            return mapEvents;
        } catch (Exception e) {
            myLogger.severe("Error while filling map events " + e.getMessage());
            throw new SQLException(e);
        }
    }

    /**
     * Turns each map row into a key and a typed value using the type name in column 3. Matching
     * uses contains, so "java.lang.Integer" matches "Integer". The String test comes first, and
     * unknown type names keep the raw text. Example: ("timeout", "30", "java.lang.Integer") stores
     * Integer 30. A value that does not parse throws NumberFormatException, which getException
     * turns into SQLException.
     */
    public HashMap<String, Object> getMap(int mapEventId, String type) throws SQLException, ConnectionException {

        HashMap<String, Object> map = new HashMap<String, Object>();
        ConnectionWrapper connection = null;

        PreparedStatement statement1 = null;

        try {

            connection = getDbConnection();
            statement1 = SQLMap.getSelectStmtFromTableForMapEventID(statement1, connection, mapEventId, type);
            ResultSet mapSet = statement1.executeQuery();
            while (mapSet.next()) {

                if (mapSet.getString(3).contains("String")) {
                    map.put(mapSet.getString(1), mapSet.getString(2));
                } else if (mapSet.getString(3).contains("Integer")) {
                    map.put(mapSet.getString(1), Integer.valueOf(mapSet.getString(2)));
                } else if (mapSet.getString(3).contains("Float")) {
                    map.put(mapSet.getString(1), Float.valueOf(mapSet.getString(2)));
                } else if (mapSet.getString(3).contains("Double")) {
                    map.put(mapSet.getString(1), Double.valueOf(mapSet.getString(2)));
                } else if (mapSet.getString(3).contains("Long")) {
                    map.put(mapSet.getString(1), Long.valueOf(mapSet.getString(2)));
                } else {
                    map.put(mapSet.getString(1), mapSet.getString(2));
                }
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement1 != null) {
                    statement1.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }

            // return the connection to pool
            returnDbConnection(connection);
        }
        return map;

    }

    /**
     * An SQLException from the lookup is logged as a warning and the vector is returned as it
     * stood; a ConnectionException still propagates to the caller.
     */
    public Vector<TraceItem> internalGetMapInformation(Vector<TraceItem> mapEvents, int id, String type) throws SQLException, ConnectionException {
        try {
            mapEvents = getMapEventsForMTransactionId(mapEvents, id, type);
        } catch (java.sql.SQLException e) {
            myLogger.warning("TraceManagerImpl::getMapInformation::\n" + e.getMessage());
        }
        return mapEvents;
    }

    /**
     * @param none
     * @return Vector with TraceCollection objects
     * @throws SQLException
     */
    public Vector<TraceCollection> getAllTC() throws SQLException, ConnectionException {
        // Maps every trace collection row the same way getTCForName and getTraceCollection do. An
        // empty table gives an empty vector; on failure getException throws before the return is
        // reached.
        ConnectionWrapper connection = null;
        Vector<TraceCollection> tc = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLTraceCollection.selectAllTraceCollections(statement, connection);
            ResultSet result = statement.executeQuery();
            tc = new Vector<TraceCollection>();
            while (result.next()) {
                // ConfigRevId takes the config name (column 3), config id (2), config collection
                // id (6), a fixed 0, ONLINE, and the config collection name (7); the
                // TraceCollection takes id (0), name (1), config id (2), filter name (5) and
                // creation time (4).
                ConfigRevId revid = new ConfigRevId(result.getString(SQLTraceCollection.columnNames[3]), result.getInt(SQLTraceCollection.columnNames[2]), result.getInt(SQLTraceCollection.columnNames[6]), 0, ConfigType.ONLINE, result.getString(SQLTraceCollection.columnNames[7]));
                tc.add(new TraceCollection(result.getInt(SQLTraceCollection.columnNames[0]),
                        result.getString(SQLTraceCollection.columnNames[1]),
                        result.getInt(SQLTraceCollection.columnNames[2]),
                        revid,
                        result.getString(SQLTraceCollection.columnNames[5]),
                        Long.valueOf(result.getLong(SQLTraceCollection.columnNames[4]))));
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return tc;
    }

    /**
     * @param Trace Collection Name
     * @return Vector with the Trace Collection Objects of same name
     * @throws SQLException
     */
    public Vector<TraceCollection> getTCForName(String traceColName) throws SQLException, ConnectionException {
        // Runs the same row mapping as getAllTC but restricted by name, so the result can hold
        // several collections, one or none.
        ConnectionWrapper connection = null;
        Vector<TraceCollection> tc = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLTraceCollection.getSelectStmtForTraceCollection(statement, connection, traceColName);
            ResultSet result = statement.executeQuery();
            tc = new Vector<TraceCollection>();
            while (result.next()) {
                ConfigRevId revid = new ConfigRevId(result.getString(SQLTraceCollection.columnNames[3]), result.getInt(SQLTraceCollection.columnNames[2]), result.getInt(SQLTraceCollection.columnNames[6]), 0, ConfigType.ONLINE, result.getString(SQLTraceCollection.columnNames[7]));
                tc.add(new TraceCollection(result.getInt(SQLTraceCollection.columnNames[0]),
                        result.getString(SQLTraceCollection.columnNames[1]),
                        result.getInt(SQLTraceCollection.columnNames[2]),
                        revid,
                        result.getString(SQLTraceCollection.columnNames[5]),
                        Long.valueOf(result.getLong(SQLTraceCollection.columnNames[4]))));
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return tc;
    }

    /**
     * @param tcId
     * @return Trace Master Transaction Ids for the given Trace
     */
    public Vector<MasterTransRecord> getMasterTransactionIds(int tcId) throws SQLException, ConnectionException {
        // Returning from inside the try is fine because the finally block still closes the
        // statement and returns the connection before the value reaches the caller.
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLMasterTransaction.getSelectMTransIdStmtFromTableForTCID(connection, tcId);
            return getMasterTransaction(statement);
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * @param masterId
     * @param type
     * @return Transaction Ids for the given Master Transaction
     * @throws SQLException
     * @throws ConnectionException
     */
    public int[] getTransactionIds(int masterId, String type) throws SQLException, ConnectionException {
        // Yields the ids from the first column of the transaction rows for the master id and type;
        // no matching rows give an empty array.
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLTransaction.getSelectStmtFromTableForMTransID(statement, connection, masterId, type);
            return getDbEntityIds(statement);
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * @param statement
     *            to be executed for getting the master transaction
     * @return The Vector of MasterTransRecord Objects
     * @throws SQLException
     * @throws ConnectionException
     */
    private Vector<MasterTransRecord> getMasterTransaction(PreparedStatement statement) throws SQLException, ConnectionException {
        // Constructor arguments follow result columns 1, 3, 5, 2, 6, 4, 7, so the order differs
        // from the column order. The result set is not closed here; under JDBC, closing the
        // statement in the caller's finally block also closes it.
        ResultSet result = statement.executeQuery();
        Vector<MasterTransRecord> mTrans = new Vector<MasterTransRecord>();
        while (result.next()) {
            mTrans.add(new MasterTransRecord(result.getInt(1), result.getString(3), result.getLong(5), result.getString(2), result.getString(6), result.getLong(4), result.getString(7)));
        }
        return mTrans;
    }

    /**
     * @param statement
     *            to be executed for getting the ids for transactions/mapeveot
     * @return The integer array with ids of db entities
     * @throws SQLException
     * @throws ConnectionException
     */
    private int[] getDbEntityIds(PreparedStatement statement) throws SQLException, ConnectionException {
        // Collects first-column ints and copies them into a plain array, e.g. rows 4, 8, 15 give
        // {4, 8, 15}; an empty result gives a zero-length array.
        ResultSet result = statement.executeQuery();
        List<Integer> idVector = new Vector<Integer>();

        while (result.next()) {
            idVector.add(Integer.valueOf(result.getInt(1)));
        }
        int[] ids = new int[idVector.size()];

        for (int i = 0; i < idVector.size(); i++) {
            ids[i] = idVector.get(i).intValue();
        }
        return ids;
    }

    /**
     * @param Name
     *            of the unique filter
     * @return FilterSettings with the required Settings of the filter
     * @throws SQLException
     * @throws ConnectionException
     */
    public FilterSettings getFilterSettings(String filterName) throws SQLException, ConnectionException {

        // Returns null when no filter row has the given name. The numeric fields start with
        // defaults that are kept only when reading a column raises SQLException; a null or
        // non-numeric text makes parseInt throw NumberFormatException, which skips the inner catch
        // and reaches getException. Fields parsed before the failing one keep their new values.
        ConnectionWrapper connection = null;

        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        try {
            connection = getDbConnection();
            statement1 = SQLFilterSettings.getSelectStmtFilterFromFilters(statement1, connection, filterName);
            ResultSet result = statement1.executeQuery();
            if (!result.next()) {
                return null;
            }
            String request = result.getString(SQLFilterSettings.columnNames[1]);
            HashSet<String> requestsList = getList(request);
            String activities = result.getString(SQLFilterSettings.columnNames[2]);
            HashSet<String> activitiesList = getList(activities);
            // The config id, config collection id and the fourth ConfigRevId value come from text
            // columns 12, 13 and 15 and are parsed with parseInt, so non-numeric text there fails
            // the whole lookup.
            ConfigRevId configName = new ConfigRevId(result.getString(SQLFilterSettings.columnNames[7]), Integer.parseInt(result.getString(SQLFilterSettings.columnNames[12])), Integer.parseInt(result.getString(SQLFilterSettings.columnNames[13])), Integer.parseInt(result.getString(SQLFilterSettings.columnNames[15])), ConfigType.ONLINE, result.getString(SQLFilterSettings.columnNames[14]));
            String serverName = result.getString(SQLFilterSettings.columnNames[8]);
            int timeGreaterThan = 10;
            int timeLessThan = 1000;
            int maxNumberOfTransactions = 1000;
            int traceColRefreshRate = 0;
            int nthTransactionValue = 1;
            String traceLevel = "Interfaces";
            try {
                maxNumberOfTransactions = Integer.parseInt(result.getString(SQLFilterSettings.columnNames[4]));
                traceColRefreshRate = Integer.parseInt(result.getString(SQLFilterSettings.columnNames[10]));
                timeGreaterThan = Integer.parseInt(result.getString(SQLFilterSettings.columnNames[6]));
                timeLessThan = Integer.parseInt(result.getString(SQLFilterSettings.columnNames[5]));
                nthTransactionValue = Integer.parseInt(result.getString(SQLFilterSettings.columnNames[11]));
                traceLevel = result.getString(SQLFilterSettings.columnNames[16]);
            } catch (SQLException e) {

            }

            // Parameter rows map a first column of "Y" to "Source Equals" and any other value to
            // "Destination Equals"; the next four columns are copied unchanged into slots 1 to 4.
            statement2 = SQLFilterParams.getSelectStmtFilterFromFilters(statement2, connection, filterName);
            result = statement2.executeQuery();
            Vector<String[]> parameterTable = new Vector<String[]>();
            while (result.next()) {
                String[] temp = new String[5];
                temp[0] = result.getString(1).equals("Y") ? "Source Equals" : "Destination Equals";
                temp[1] = result.getString(2);
                temp[2] = result.getString(3);
                temp[3] = result.getString(4);
                temp[4] = result.getString(5);
                parameterTable.add(temp);
            }
            FilterSettings filterSettings = new FilterSettings(
                    filterName, serverName, configName, maxNumberOfTransactions, traceColRefreshRate, activitiesList, requestsList,
                    parameterTable, timeGreaterThan, timeLessThan, nthTransactionValue, traceLevel);

            return filterSettings;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * Returns HashSet which is formed by splitting input string.
     * The actual string contains ";:#" as separator, so this is utility
     * function to get that done
     * 
     * @param text
     */
    private HashSet<String> getList(String text) {
        // String.split takes a regular expression, but ";:#" contains no special characters, so it
        // splits on the literal sequence. Example: "A;:#B;:#A" gives {A, B}, because the set drops
        // duplicates. Trailing empty pieces are dropped by split, and an empty input gives a set
        // holding one empty string.
        HashSet<String> list = new HashSet<String>();
        String[] split = text.split(";:#");
        for (int i = 0; i < split.length; i++) {
            list.add(split[i]);
        }
        return list;
    }

    /**
     * @param none
     * @return a String Vector containing names of all the filters present.
     * @throws SQLException
     * @throws ConnectionException
     */
    public Vector<String> getAllFiltersList() throws SQLException, ConnectionException {
        // Names that are empty or only whitespace are skipped, so the list holds only names with
        // visible text.
        Vector<String> filterList = new Vector<String>();
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLFilterSettings.getSelectListOfFiltersStmt(statement, connection);
            ResultSet result = statement.executeQuery();
            String str;
            while (result.next()) {
                str = result.getString(1);
                if (str.trim().length() != 0) {
                    filterList.add(str);
                }
            }
            return filterList;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * @param traceColName
     *            name of the trace collection to be copied
     * @param copyPrefix
     *            prefix for the name of the copy
     * @return The name for the copy
     */
    public String getDefaultCopyName(String traceColName, String copyPrefix) throws SQLException, ConnectionException {
        // Rewrites the name with an increasing index until a count query finds no trace collection
        // with that name. Example with prefix "Copy" and name "Run": the first try is
        // "Copy(1)_of_Run"; if it is taken, index becomes 2 and the text between "Copy(" and the
        // first ")" is replaced, giving "Copy(2)_of_Run". An input already shaped like
        // "Copy(3)_of_Run" restarts at "Copy(1)_of_Run".
        ConnectionWrapper connection = null;
        int index, lastIndex;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            int count = 1;
            index = 1;
            while (count > 0) {
                if (traceColName.startsWith(copyPrefix + "(") && (lastIndex = traceColName.indexOf(")")) > 0) {
                    traceColName = traceColName.substring(0, copyPrefix.length() + 1) + (index) + traceColName.substring(lastIndex);
                } else {
                    traceColName = copyPrefix + "(1)_of_" + traceColName;
                }
                statement = SQLTraceCollection.getCountTraceCollectionStmtForTraceColName(statement, connection, traceColName);
                ResultSet result = statement.executeQuery();
                if (result.next()) {
                    if (result.getInt(1) < 1) {
                        return traceColName;
                    } else {
                        index += 1;
                    }
                }
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            if (connection != null) {
                returnDbConnection(connection);
            }
        }
        return traceColName;
    }

    /**
     * @param A
     *            new TC name for insertion
     * @requires The name should not be present in the Database.
     * @effects Insertion of the given name and other relevant information in
     *          the Database
     * @return true if insertion was successful
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean insertNewTc(int traceCollId, String traceCollName, ConfigRevId configName, long creationTime, String filter_name, int configCollectionId, String configcollectionName) throws SQLException, ConnectionException {
        // Returns false without inserting when a trace collection with the same name already
        // exists; otherwise inserts one row from the given values and returns true.
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        PreparedStatement statement1 = null;
        try {
            connection = getDbConnection();
            statement1 = SQLTraceCollection.getSelectStmtForTraceCollection(statement1, connection, traceCollName);
            ResultSet result = statement1.executeQuery();
            if (result.next()) {
                return false;
            }
            statement = SQLTraceCollection.getInsertIntoTableStmt(statement, connection, traceCollId, traceCollName, configName, creationTime, filter_name, configCollectionId, configcollectionName);
            statement.executeUpdate();
            return true;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (statement1 != null) {
                    statement1.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            if (connection != null) {
                returnDbConnection(connection);
            }
        }
        return false;
    }

    /**
     * @param filter
     *            settings to be saved
     * @return If saving was successful
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean saveFilter(FilterSettings filter) throws SQLException, ConnectionException {
        // Inserts only when the count query reports zero filters with that name, so an existing
        // name returns false. Parameter rows are inserted after the settings row, and only when
        // the parameter table is non-null and non-empty.
        ConnectionWrapper connection = null;

        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        try {
            connection = getDbConnection();
            // Check if the name is already existing
            statement1 = SQLFilterSettings.getCountFiltersStmtForFilterName(statement1, connection, filter.getFilter_name());
            ResultSet result = statement1.executeQuery();
            if (!result.next()) {
                return false;
            }
            if (result.getInt(1) == 0) {
                statement2 = SQLFilterSettings.getInsertIntoTableStmt(statement2, connection, filter);
                statement2.executeUpdate();
                if (filter.getParamsTable() != null && filter.getParamsTable().size() > 0) {
                    statement3 = SQLFilterParams.getInsertIntoTableStmt(statement3, connection, filter.getParamsTable(), filter.getFilter_name());
                    statement3.executeUpdate();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
                if (statement3 != null) {
                    statement3.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return false;
    }

    /**
     * @param filter
     *            settings to be updated
     * @throws SQLException
     * @throws ConnectionException
     */
    public void updateFilter(FilterSettings filter) throws SQLException, ConnectionException {
        // Updates the settings row, deletes all parameter rows for the filter, then inserts the
        // current ones, so parameters are replaced as a whole; an empty or null parameter table
        // leaves the filter with none.
        ConnectionWrapper connection = null;

        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        try {
            connection = getDbConnection();
            statement1 = SQLFilterSettings.getUpdateTableStmt(statement1, connection, filter);
            statement1.executeUpdate();
            statement2 = SQLFilterParams.getDeleteStmtFilterFromFilters(statement2, connection, filter.getFilter_name());
            statement2.executeUpdate();
            if (filter.getParamsTable() != null && filter.getParamsTable().size() > 0) {
                statement3 = SQLFilterParams.getInsertIntoTableStmt(statement3, connection, filter.getParamsTable(), filter.getFilter_name());
                statement3.executeUpdate();
            }
            return;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
                if (statement3 != null) {
                    statement3.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
    }

    /**
     * @param TraceCollection
     *            Name
     * @return The trace collection and its records as XML
     * @throws IOException
     * @throws SQLException
     * @throws ConnectionException
     */
    public String getDataToExport(String traceCollectionName) throws SQLException, ConnectionException, IOException {
        // Builds one XML string on a single connection: the declaration, the opening Trace tag,
        // the trace collection element, then every master transaction, transaction and map event
        // of that collection, each read by its own query. A name with no row throws SQLException
        // inside the try, which getException rethrows.
        StringBuffer sb = new StringBuffer();
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        try {
            connection = getDbConnection();
            statement = SQLTraceCollection.getSelectStmtForTraceCollection(statement, connection, traceCollectionName);
            ResultSet result = statement.executeQuery();

            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            sb.append("<Trace>");

            int traceCollectionId = -1;

            /** Creating XML for Trace collection */
            if (result.next()) {
                sb.append(TraceXMLConverter.TraceCollection.getOpeningTag());


                traceCollectionId = result.getInt(SQLTraceCollection.columnNames[0]);
                // The parameter is overwritten with the name as stored, so the exported name is
                // the database's value.
                traceCollectionName = result.getString(SQLTraceCollection.columnNames[1]);
                long configId = result.getLong(SQLTraceCollection.columnNames[2]);
                String configName = result.getString(SQLTraceCollection.columnNames[3]);
                long creationTime = result.getLong(SQLTraceCollection.columnNames[4]);
                String filterName = result.getString(SQLTraceCollection.columnNames[5]);
                int configCollectionId = result.getInt(SQLTraceCollection.columnNames[6]);
                String configCollectionName = result.getString(SQLTraceCollection.columnNames[7]);
                sb.append(TraceXMLConverter.TraceCollection.getXML(traceCollectionName, configId, configName, configCollectionId, configCollectionName, filterName, creationTime));
                sb.append(TraceXMLConverter.TraceCollection.getClosingTag());
            } else {
                throw new SQLException("Trace Collection removed from Database");
            }
            result.close();
            statement.close();

            /** Creating XML for Mast Transactions */
            statement1 = SQLMasterTransaction.getSelectStmtFromTableForTraceColId(statement3, connection, traceCollectionId);
            ResultSet result1 = statement1.executeQuery();
            while (result1.next()) {
                sb.append(TraceXMLConverter.MasterTransaction.getOpeningTag());

                // Master transaction columns 1 to 10 are read in order and passed straight to the
                // XML converter.
                int id = result1.getInt(1);
                String desc = result1.getString(2);
                String state = result1.getString(3);
                String intiator = result1.getString(4);
                long logTime = result1.getLong(5);
                String sessionId = result1.getString(6);
                String request = result1.getString(7);
                long startTime = result1.getLong(8);
                long endTime = result1.getLong(9);
                int sequenceNo = result1.getInt(10);

                sb.append(TraceXMLConverter.MasterTransaction.getXML(id, desc, state, intiator, logTime, sessionId, request, startTime, endTime, sequenceNo));
                sb.append(TraceXMLConverter.MasterTransaction.getClosingTag());
            }
            result1.close();
            statement1.close();

            /** Creating XML for Transactions */
            statement2 = SQLTransaction.getSelectStmtFromTableForTraceColId(statement3, connection, traceCollectionId);
            ResultSet result2 = statement2.executeQuery();
            while (result2.next()) {
                sb.append(TraceXMLConverter.Transaction.getOpeningTag());

                int transactionId = result2.getInt(1);
                String description = result2.getString(2);
                String state = result2.getString(3);
                long deltaTime = result2.getLong(4);
                long totalTime = result2.getLong(5);
                int sequenceNumber = result2.getInt(6);
                int masterTransId = result2.getInt(7);

                sb.append(TraceXMLConverter.Transaction.getXML(transactionId, description, state, deltaTime, totalTime, sequenceNumber, masterTransId));
                sb.append(TraceXMLConverter.Transaction.getClosingTag());
            }
            result2.close();
            statement2.close();

            /** Creating XML for Map Event */
            statement3 = SQLMapEvent.getSelectStmtFromTableForTraceColId(statement3, connection, traceCollectionId);
            ResultSet result3 = statement3.executeQuery();
            while (result3.next()) {
                sb.append(TraceXMLConverter.TraceMapEvent.getOpeningTag());

                // Map event columns 1 to 9 are read, but they reach the converter in a different
                // order, with source and destination ahead of the sequence number.
                int mapEventId = result3.getInt(1);
                int transactionId = result3.getInt(2);
                int sequenceNumber = result3.getInt(3);
                String source = result3.getString(4);
                String destination = result3.getString(5);
                long timestamp = result3.getLong(6);
                int masterId = result3.getInt(7);
                int count = result3.getInt(8);
                String configName = result3.getString(9);

                sb.append(TraceXMLConverter.TraceMapEvent.getXML(mapEventId, source, destination, sequenceNumber, transactionId, timestamp, masterId, count, configName));
                sb.append(TraceXMLConverter.TraceMapEvent.getClosingTag());
            }
            result3.close();
            statement3.close();
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
                if (statement3 != null) {
                    statement3.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return sb.toString();
    }

    /**
     * @param stmts
     *            values to be inserted
     * @param selectStmt
     *            table to insert into
     * @throws SQLException
     * @throws ConnectionException
     */
    public void importTC(String stmts, int selectStmt) throws SQLException, ConnectionException {
        // The selector picks the target table: 0 trace collection, 1 master transaction, 2
        // transaction, 3 map event, 4 map; any other value runs nothing. The caller's text is
        // appended as given to the table's default INSERT prefix and executed directly. Selectors
        // 1 to 4 skip null or blank text, while selector 0 always executes.
        ConnectionWrapper connectionWrapper = null;
        Statement statement = null;
        try {
            connectionWrapper = getDbConnection();
            Connection connection = connectionWrapper.getConnection();
            statement = connection.createStatement();
            switch (selectStmt) {

                /** Trace Collection Table */
            case 0:
                stmts = SQLTraceCollection.getInsertIntoTableDefaultStmt() + stmts;
                statement.executeUpdate(stmts);
                break;
                /** Master Transactions Table */
            case 1:
                if (stmts == null || stmts.trim().length() <= 0) {
                    break;
                }
                stmts = SQLMasterTransaction.getInsertIntoTableDefaultStmt() + stmts;
                statement.executeUpdate(stmts);
                break;
                /** Transactions Table */
            case 2:
                if (stmts == null || stmts.trim().length() <= 0) {
                    break;
                }
                stmts = SQLTransaction.getInsertIntoTableDefaultStmt() + stmts;
                statement.executeUpdate(stmts);
                break;
                /** Map Events Table */
            case 3:
                if (stmts == null || stmts.trim().length() <= 0) {
                    break;
                }
                stmts = SQLMapEvent.getInsertIntoTableDefaultStmt() + stmts;
                statement.executeUpdate(stmts);
                break;
                /** Map Table */
            case 4:
                if (stmts == null || stmts.trim().length() <= 0) {
                    break;
                }
                stmts = SQLMap.getInsertIntoTableDefaultStmt() + stmts;
                statement.executeUpdate(stmts);
                break;
            }
            statement.close();
        } catch (Exception e) {
            getException(connectionWrapper, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception exception) {
                // do nothing
            }
            try {
                if (connectionWrapper != null) {
                    returnDbConnection(connectionWrapper);
                }
            } catch (Exception exception) {
                // do nothing
            }
        }
    }

    /**
     * @param Type
     *            of copyTC/saveTC
     * @return Maximum offset present in the trace collection table
     * @throws SQLException
     * @throws ConnectionException
     */
    public int[] getMaxOfAll(String type) throws SQLException, ConnectionException {
        // Returns next-free values as max plus 1: [0] trace collection id, [1] master transaction
        // id, [2] master sequence number, [3] transaction id, [4] map event id. Example: a highest
        // master id of 50 gives max[1] = 51. A query returning no row leaves the slot at 0, and
        // JDBC getInt maps SQL NULL to 0, so a NULL maximum yields 1.
        int[] max = new int[5];

        PreparedStatement statement0 = null;
        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        ConnectionWrapper connection = null;
        try {

            connection = getDbConnection();

            // get the max TraceCollectionID from TraceCollection Table
            statement0 = SQLTraceCollection.getSelectMaxTraceCollectionIdFromTable(statement0, connection);
            ResultSet result = statement0.executeQuery();
            if (result.next()) {
                max[0] = result.getInt(1) + 1;
            }
            // get the max MasterTransactionID and the max SequenceNo from
            // MasterTransaction Table, for the given TraceCollectionID
            statement1 = SQLMasterTransaction.getMaxSeqNoAndId(statement1, connection, type);
            result = statement1.executeQuery();
            if (result.next()) {
                max[1] = result.getInt(1) + 1;
                max[2] = result.getInt(2) + 1;
            }
            // get the max TransactionID from Transaction Table
            statement2 = SQLTransaction.getSelectStmtForMaxTransNo(statement2, connection, type);
            result = statement2.executeQuery();
            if (result.next()) {
                max[3] = result.getInt(1) + 1;
            }
            // get the max MapEventID from MapEvent Table
            statement3 = SQLMapEvent.getMaxId(statement3, connection, type);
            result = statement3.executeQuery();
            if (result.next()) {
                max[4] = result.getInt(1) + 1;
            }
            return max;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement0 != null) {
                    statement0.close();
                }
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
                if (statement3 != null) {
                    statement3.close();
                }
            } catch (Exception exception) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * Returns the lowest master transaction id, transaction id and map event id of one trace
     * collection, each plus 1, in slots 0 to 2; the name max is reused even though these are
     * minimums. Only the first column of the master transaction result is read.
     */
    public int[] getMinOfAll(int traceId, String type) throws SQLException, ConnectionException {
        int[] max = new int[3];

        PreparedStatement statement1 = null;
        PreparedStatement statement2 = null;
        PreparedStatement statement3 = null;
        ConnectionWrapper connection = null;
        try {
            connection = getDbConnection();
            // get the min MasterTransactionID and the min SequenceNo from
            // MasterTransaction Table, for the given TraceCollectionID
            statement1 = SQLMasterTransaction.getMinSeqNo(statement1, connection, type, traceId);
            ResultSet result = statement1.executeQuery();
            if (result.next()) {
                max[0] = result.getInt(1) + 1;
            }
            // get the min TransactionID from Transaction Table
            statement2 = SQLTransaction.getMinTransId(statement2, connection, type, traceId);
            result = statement2.executeQuery();
            if (result.next()) {
                max[1] = result.getInt(1) + 1;
            }
            // get the min MapEventID from MapEvent Table
            statement3 = SQLMapEvent.getMinMapEventId(statement3, connection, type, traceId);
            result = statement3.executeQuery();
            if (result.next()) {
                max[2] = result.getInt(1) + 1;
            }
            return max;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement1 != null) {
                    statement1.close();
                }
                if (statement2 != null) {
                    statement2.close();
                }
                if (statement3 != null) {
                    statement3.close();
                }
            } catch (Exception exception) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * @param FilterName
     * @return true if deleted successfuly
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean deleteFilter(String filterName) throws SQLException, ConnectionException {

        // Deletes the parameter rows before the settings row, and reports true only when a
        // settings row was actually removed.
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        PreparedStatement statement1 = null;
        try {
            connection = getDbConnection();
            statement = SQLFilterParams.getDeleteStmtFilterFromFilters(statement, connection, filterName);
            statement.executeUpdate();
            statement1 = SQLFilterSettings.getDeleteStmtFilterFromFilters(statement1, connection, filterName);
            return statement1.executeUpdate() > 0;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                statement.close();
                statement1.close();
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return false;
    }

    /**
     * @param Original
     *            Trace Collection Name
     * @param Name
     *            of the copied trace collection
     * @return If copying was successfully executed
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean copyTC(String oldTraceName, String newTraceName) throws SQLException, ConnectionException {

        // Refuses an existing target name, looks up the source id, computes id offsets, then
        // copies rows from parent to child: trace collection, master transactions, transactions,
        // map events, maps. getMaxOfAll and getMinOfAll each borrow their own connection while
        // this one is held, so two pooled connections are in use at once.
        ConnectionWrapper connection = null;
        PreparedStatement[] statement = new PreparedStatement[7];

        try {
            connection = getDbConnection();

            // must be unique name
            statement[0] = SQLTraceCollection.getSelectStmtForTraceCollection(statement[0], connection, newTraceName);
            ResultSet result = statement[0].executeQuery();
            if (result.next()) {
                return false;
            }

            statement[1] = SQLTraceCollection.getSelectStmtForTraceCollection(statement[1], connection, oldTraceName);
            result = statement[1].executeQuery();
            int traceColId = -100;
            if (result.next()) {
                traceColId = result.getInt(1);
            } else {
                throw new SQLException("Trace Collection does not exist.");
            }

            int[] max = getMaxOfAll(TRACECOLLECTION_COPY_RECORD);
            int[] min = getMinOfAll(traceColId, TRACECOLLECTION_COPY_RECORD);
            // Turns next-free ids into offsets. Example: highest master id 50 gives max[1] = 51,
            // and a source minimum of 10 gives min[0] = 11, so max[1] = 51 - 11 + 1 = 41, the gap
            // between the source's lowest id 10 and the first free id 51. max[0] and max[2] stay
            // as next-free values.
            max[1] = max[1] - min[0] + 1;
            max[3] = max[3] - min[1] + 1;
            max[4] = max[4] - min[2] + 1;

            // TraceCollection Table records copy with new TC ID
            // new Name and copy of the COnfigRevId and ConfigCollectionID and
            // filtername

            statement[2] = SQLTraceCollection.getCopyStmtForTraceCollection(statement[2], connection, oldTraceName, newTraceName, max[0]);
            statement[2].executeUpdate();

            // insert from MasterTransaction Table records with old TC ID and
            // new
            // TCID with all new Master trans ID

            statement[3] = SQLMasterTransaction.getCopyStmtForTraceCollectionID(statement[3], connection, traceColId, max);
            statement[3].execute();

            // insert from Transaction Table records with old Master trans Id
            // to new
            // master trans ID

            statement[4] = SQLTransaction.getCopyStmtForTraceCollectionID(statement[4], connection, traceColId, max);
            statement[4].execute();

            // insert from MapEvent with new TC ID against the TraceColID
            // Table records with old Master trans ID against it to new
            // master trans ID

            statement[5] = SQLMapEvent.getCopyStmtForTraceCollectionID(statement[5], connection, traceColId, max);
            statement[5].execute();

            // insert from Map with new TraceColID
            statement[6] = SQLMap.getCopyStmtForTraceCollectionID(statement[6], connection, traceColId, max);
            statement[6].execute();
            return true;

        } catch (Exception e) {
            getException(connection, e);
        } finally {
            for (int index = 0; index < statement.length; index++) {
                try {
                    if (statement[index] != null) {
                        statement[index].close();
                    }
                } catch (Exception exception) {
                    // do nothing
                }
            }
            returnDbConnection(connection);
        }
        return false;
    }

    /**
     * @param traceName
     *            name of the trace collection to be deleted
     * @return If the deletion was successful
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean deleteTraceCollection(String traceName) throws SQLException, ConnectionException {
        // Deletes from the most dependent table upward, maps, map events, transactions, master
        // transactions, then the collection row, which is the reverse of the copy order. Returns
        // true only when the collection row itself was deleted.
        PreparedStatement[] statement = new PreparedStatement[6];

        ConnectionWrapper connection = null;
        try {
            connection = getDbConnection();
            // get the trace collection ID
            statement[0] = SQLTraceCollection.getSelectStmtForTraceCollection(statement[0], connection, traceName);
            ResultSet result = statement[0].executeQuery();
            int traceColId = -100;
            if (result.next()) {
                traceColId = result.getInt(1);
            } else {
                throw new SQLException("Trace Collection does not exist.");
            }

            statement[1] = SQLMap.getDeleteStmtForTraceColID(statement[1], connection, traceColId);
            statement[1].executeUpdate();
            statement[2] = SQLMapEvent.getDeleteStmtForTraceColID(statement[2], connection, traceColId);
            statement[2].executeUpdate();
            statement[3] = SQLTransaction.getDeleteStmtForTraceColID(statement[3], connection, traceColId);
            statement[3].executeUpdate();
            statement[4] = SQLMasterTransaction.getDeleteStmtForTraceColID(statement[4], connection, traceColId);
            statement[4].executeUpdate();
            statement[5] = SQLTraceCollection.getDeleteStmtForTraceCollectionId(statement[5], connection, traceColId);
            return statement[5].executeUpdate() > 0;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            for (int index = 0; index < statement.length; index++) {
                try {
                    if (statement[index] != null) {
                        statement[index].close();
                    }
                } catch (Exception exception) {
                    // do nothing
                }
            }
            returnDbConnection(connection);
        }
        return false;
    }

    /**
     * Method used to generate the custom exim to get the proper exceptions
     * thorwn forward
     * 
     * @param connection
     * @param e
     * @throws SQLException
     * @throws ConnectionException
     */
    public void getException(ConnectionWrapper connection, Exception e) throws SQLException, ConnectionException {
        // Always throws. A null connection means nothing was borrowed, which gives
        // ConnectionException. Otherwise a SELECT 1 probe tells a lost link apart from a bad
        // query: a failing probe gives ConnectionException, a working one logs the original error
        // and wraps it in SQLException. Code after a call to this method is therefore not reached.
        if (connection == null) { // DB is not initialized Yet
            throw new ConnectionException("Connection to the database server is not formed.", e);
        }
        // if connection not null, check for validity of the connection.
        try {
            PreparedStatement stmt = connection.getStatement("SELECT 1 ");
            stmt.executeQuery();
        } catch (SQLException e1) {
            throw new ConnectionException("Connection between Database and Trace Server lost." + e1 + ". ", e1);
        }
        myLogger.severe("Exception occured while executing the Database Query. Reason:" + e.getMessage());

        throw new SQLException(e);
    }

    /**
     * Returns the first row for the name, mapped like getAllTC, or null when none exists. When the
     * statement was never built, its close throws inside the guarded block and is ignored.
     */
    public TraceCollection getTraceCollection(String traceColName) throws SQLException, ConnectionException {
        ConnectionWrapper connection = null;
        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLTraceCollection.getSelectStmtForTraceCollection(statement, connection, traceColName);
            ResultSet result = statement.executeQuery();

            if (result.next()) {
                ConfigRevId revid = new ConfigRevId(result.getString(SQLTraceCollection.columnNames[3]), result.getInt(SQLTraceCollection.columnNames[2]), result.getInt(SQLTraceCollection.columnNames[6]), 0, ConfigType.ONLINE, result.getString(SQLTraceCollection.columnNames[7]));
                return (new TraceCollection(
                        result.getInt(SQLTraceCollection.columnNames[0]),
                        result.getString(SQLTraceCollection.columnNames[1]),
                        result.getInt(SQLTraceCollection.columnNames[2]),
                        revid,
                        result.getString(SQLTraceCollection.columnNames[5]),
                        result.getLong(SQLTraceCollection.columnNames[4])));
            } else {
                return null;
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
                // do nothing
            }
            returnDbConnection(connection);
        }
        return null;
    }

    // deletes the given master transaction ids from the trace collection
    public boolean deleteMasterTransIdsFromTC(Vector<Integer> ids, String type) throws ConnectionException, SQLException {
        // An empty list returns false without borrowing a connection.
        ConnectionWrapper connection = null;
        if (ids.size() == 0) {
            return false;
        }
        try {
            connection = getDbConnection();
            StringBuffer sb = new StringBuffer("( ");
            // Builds an SQL IN list. Example: ids [4, 9] give "( 4,9,", the trailing comma is
            // removed, and ")" is added, producing "( 4,9)".
            for (int i = 0; i < ids.size(); i++) {                 // making the string for List of master trans Ids
                sb.append(ids.get(i) + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            String clause = new String(sb);



            //delete from table map
            String query = null;
            // Deletes run from maps through map events and transactions to master transactions, so
            // dependent rows go before the master transactions they refer to.
            query = SQLMap.getDeleteStmtForSomeMasterIds(connection, clause, type);

            Statement statement = connection.getConnection().createStatement();
            statement.executeUpdate(query);
            statement.close();
            statement = null;


            //delete from map_event	
            query = SQLMapEvent.getDeleteStmtForSomeMasterIds(connection, clause, type);

            statement = connection.getConnection().createStatement();
            statement.executeUpdate(query);
            statement.close();
            statement = null;


            //delete from transaction table
            query = SQLTransaction.getDeleteStmtForSomeMasterIds(connection, clause, type);

            statement = connection.getConnection().createStatement();
            statement.executeUpdate(query);
            statement.close();
            statement = null;

            //delete from master transactions
            query = SQLMasterTransaction.getDeleteStmtForSomeMasterIds(connection, clause, type);

            statement = connection.getConnection().createStatement();
            statement.executeUpdate(query);
            statement.close();
            statement = null;

            return true;
        } catch (Exception e) {
            getException(connection, e);
            return false;
        } finally {
            returnDbConnection(connection);
        }
    }

    /**
     * @param ids
     *            of the selected master transactions to be saved to trace Collection
     * @return If the copy was successful
     * @throws RemoteException
     * @throws SQLException
     * @throws ConnectionException
     */
    public boolean saveMasterTransIdsToTC(Vector<Integer> ids, String traceColName, String type) throws ConnectionException, RemoteException, SQLException {

        // Creates a new trace collection named traceColName and copies the chosen master
        // transactions and their transactions, map events and maps into it. The source collection
        // is taken from the first id only. New ids come from the "S" maximums offset by the source
        // collection's minimums, as in copyTC. An empty list or a missing source returns false,
        // after a connection has already been borrowed and is returned in the finally block.
        ConnectionWrapper connection = null;

        PreparedStatement[] statement = new PreparedStatement[7];


        try {
            connection = getDbConnection();
            if (ids.size() <= 0) {
                return false;
            }

            // get the trace colleciton name for the ids;
            int tracecollectionId = -1;
            statement[0] = SQLMasterTransaction.getSelectTraceColId(statement[0], connection, ids.get(0).intValue(), type);
            ResultSet result = statement[0].executeQuery();

            // No master transaction row for the first id means there is no source collection to
            // copy from, so nothing is written.
            if (result.next()) {
                tracecollectionId = result.getInt(1);
            } else {
                return false;
            }
            // got the tracecollection id

            // getting the ids for the following tables
            int[] maxIds = getMaxOfAll(TRACECOLLECTION_SAVE_RECORD);
            int[] min = getMinOfAll(tracecollectionId, TRACECOLLECTION_COPY_RECORD);
            // Same offset arithmetic as copyTC: next-free id minus lowest source id, plus 1, so
            // the lowest copied id lands on the first free id.
            maxIds[1] = maxIds[1] - min[0] + 1;
            maxIds[3] = maxIds[3] - min[1] + 1;
            maxIds[4] = maxIds[4] - min[2] + 1;
            // got the ids for all the stable

            statement[1] = SQLTraceCollection.getSelectStmtForTraceCollection(statement[1], connection, tracecollectionId);
            result = statement[1].executeQuery();
            if (result.next()) {

                // The new row reuses the source's config name, id, collection id and collection
                // name, takes its filter name from the fifth result column, and is stamped with
                // the current time.
                statement[2] = SQLTraceCollection.getInsertIntoTableStmt(statement[2], connection, maxIds[0], traceColName, new ConfigRevId(result.getString(SQLTraceCollection.columnNames[3]), result.getInt(SQLTraceCollection.columnNames[2]), result.getInt(SQLTraceCollection.columnNames[6]), 0, ConfigType.ONLINE, result.getString(SQLTraceCollection.columnNames[7])), System.currentTimeMillis(), result.getString(5), result.getInt(SQLTraceCollection.columnNames[6]), result.getString(SQLTraceCollection.columnNames[7]));

                statement[2].executeUpdate();
            } else {
                return false;
            }

            // making the string for List of ids
            StringBuffer sb = new StringBuffer("( ");
            for (int index = 0; index < ids.size(); index++) {
                sb.append(ids.get(index) + ",");
            }

            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            String clause = new String(sb);

            statement[3] = SQLMasterTransaction.getCopyStmtForMasterTransactionId(statement[3], connection, clause, type, maxIds);

            statement[3].execute();


            statement[4] = SQLTransaction.getCopyStmtForMasterTransactionId(statement[4], connection, clause, type, maxIds);
            statement[4].execute();

            statement[5] = SQLMapEvent.getCopyStmtForMasterTransactionId(statement[5], connection, clause, type, maxIds);
            statement[5].execute();

            statement[6] = SQLMap.getCopyStmtForMasterTransactionId(statement[6], connection, clause, type, maxIds);
            statement[6].execute();
            return true;

        } catch (Exception e) {
            getException(connection, e);
        } finally {
            for (int index = 0; index < statement.length; index++) {
                try {
                    if (statement[index] != null) {
                        statement[index].close();
                    }
                } catch (Exception exception) {
                    // do nothing
                }
            }
            returnDbConnection(connection);
        }
        return false;
    }

    /**
     * Only clears the pool; unlike stopDatabase, it neither unsubscribes nor closes it, and a
     * missing pool is ignored.
     */
    public void close() {
        if (myCommonPool != null) {
            myCommonPool.clear();
        }
    }

    /**
     * @param none
     * @return Master Transaction Count
     * @throws ConnectionException
     * @throws SQLException
     */
    public int getMasterTransactionCount() throws ConnectionException, SQLException {

        // Returns the count from the first row, or -1 when the query gives no row.
        ConnectionWrapper connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            connection = getDbConnection();
            statement = SQLMasterTransaction.getSelectCountStmt(statement, connection);
            result = statement.executeQuery();
            if (result.next()) {
                return result.getInt(1);
            } else {
                return -1;
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                result.close();
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception exception) {
                // do nothing
            }
            returnDbConnection(connection);
        }
        return -1;
    }

    /**
     * @param tracename
     *            name of the trace collection
     * @param query
     *            filter for the master transactions
     * @return The filtered master transaction records
     * @throws RemoteException
     * @throws SQLException
     * @throws ConnectionException
     */
    public Vector<MasterTransRecord> getFilteredMasterTransactionIds(String tracename, String query) throws ConnectionException, RemoteException, SQLException {

        // Passes the trace name and the query text to the helper that builds the statement, then
        // maps rows exactly as getMasterTransactionIds does.
        ConnectionWrapper connection = null;
        PreparedStatement statement = null;

        try {
            connection = getDbConnection();

            statement = SQLMasterTransaction.getFilteredMasterTransactionIdsStmt(statement, connection, tracename, query);
            return getMasterTransaction(statement);
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception exception) {
                // do nothing
            }
            returnDbConnection(connection);
        }
        return null;
    }

    /**
     * Returns the count of master transactions for the collection, or 0 when the query yields no
     * row.
     */
    public int getCountForTraceCollection(int traceColId) throws SQLException, ConnectionException {
        ConnectionWrapper connection = null;

        PreparedStatement statement = null;
        try {
            connection = getDbConnection();
            statement = SQLMasterTransaction.getCountStmtForTraceCollection(statement, connection, traceColId);
            ResultSet result = statement.executeQuery();
            if (result.next()) {
                return result.getInt(1);
            }
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            // return the connection to pool
            returnDbConnection(connection);
        }
        return 0;
    }

    /**
     * Empties the trace tables in dependent-first order and returns true only when at least one
     * trace collection row was removed; filter tables are not touched.
     */
    public boolean deleteAllTraceCollections() throws SQLException, ConnectionException {
        PreparedStatement[] statement = new PreparedStatement[5];

        ConnectionWrapper connection = null;
        try {
            connection = getDbConnection();

            statement[0] = SQLMap.getDeleteStmtForMaps(statement[0], connection);
            statement[0].executeUpdate();
            statement[1] = SQLMapEvent.getDeleteStmtForMapEvents(statement[1], connection);
            statement[1].executeUpdate();
            statement[2] = SQLTransaction.getDeleteStmtForTransactions(statement[2], connection);
            statement[2].executeUpdate();
            statement[3] = SQLMasterTransaction.getDeleteStmtForMasterTransactions(statement[3], connection);
            statement[3].executeUpdate();
            statement[4] = SQLTraceCollection.getDeleteStmtForTraceCollections(statement[4], connection);
            return statement[4].executeUpdate() > 0;
        } catch (Exception e) {
            getException(connection, e);
        } finally {
            for (int index = 0; index < statement.length; index++) {
                try {
                    if (statement[index] != null) {
                        statement[index].close();
                    }
                } catch (Exception exception) {
                    // do nothing
                }
            }
            returnDbConnection(connection);
        }
        return false;
    }

    public boolean getDb_full() throws SQLException, ConnectionException {
        // Example: no property keeps 10000; "80000" is capped to 50000; "abc" fails to parse,
        // keeps 10000 and leaves maxLimitSet false. The property is read again on every call.
        final int MAX_DEFAULT_ALLOWED = 10000;
        final int MAX_ALLOWED = 50000;
        maxAllowedLimit = MAX_DEFAULT_ALLOWED;
        try {
            if (System.getProperty("online.trace.maxLimit") != null) {
                maxAllowedLimit = Integer.parseInt(System.getProperty("online.trace.maxLimit"));
            }
            if (maxAllowedLimit > MAX_ALLOWED) {
                maxAllowedLimit = MAX_ALLOWED;
            }
            maxLimitSet = true;
        } catch (Exception e) {
            // invalid limit property, the default limit is kept
        }
        // Checked after the limit is read, so a missing pool fails here rather than in the count
        // query.
        if (myCommonPool == null) {
            throw new ConnectionException("Could not connect to the database server.");
        }
        // The database counts as full once the master transaction count reaches the limit; a count
        // of -1, meaning no row came back, is never full.
        return getMasterTransactionCount() >= maxAllowedLimit;
    }

    /**
     * Reads the limit, running getDb_full once first, which also queries the count, until a
     * property read has succeeded.
     */
    public int getMaxLimit() throws SQLException, ConnectionException {
        if (!maxLimitSet) {
            getDb_full();
        }
        return maxAllowedLimit;
    }

    /**
     * Maps the first column to the second for each active filter row; a later row with the same
     * key replaces the earlier one. Hashtable rejects null keys and values, so a null column
     * throws NullPointerException, which goes through getException.
     */
    public Hashtable<String, String> getActiveFiltersTraceColList() throws SQLException, ConnectionException {

        ConnectionWrapper connection = null;
        PreparedStatement statement = null;
        Hashtable<String, String> table = new Hashtable<String, String>();

        try {

            connection = getDbConnection();
            statement = SQLFilterSettings.getActiveFilterList(statement, connection);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                table.put(result.getString(1), result.getString(2));
            }
            return table;
        } catch (Exception e) {
			getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
        return table;
    }

    /**
     * Runs one update that stores the trace name on the named filter; a filter that does not exist
     * updates no row and raises nothing.
     */
    public void setTraceNameForFilter(String filterName, String traceName)
			throws SQLException, ConnectionException {

        ConnectionWrapper connection = null;
        PreparedStatement statement = null;
        try {
            connection = getDbConnection();

            statement = SQLFilterSettings.updateTraceName(statement, connection, filterName, traceName);
            statement.executeUpdate();
        } catch (Exception e) {
			getException(connection, e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                // Nothing to do
            }
            returnDbConnection(connection);
        }
    }

    /**
     * Issues one query for the names, then one getFilterSettings call per name, each borrowing its
     * own connection. A filter deleted between the two steps appears as a null entry, because
     * getFilterSettings returns null when no row matches.
     */
    public Vector<FilterSettings> getAllFilters() throws SQLException, ConnectionException {
        Vector<FilterSettings> filters = new Vector<FilterSettings>();
        Vector<String> allFilterNameList = getAllFiltersList();
        for (int i = 0; i < allFilterNameList.size(); i++) {
            String filterName = allFilterNameList.elementAt(i);
            FilterSettings filter = getFilterSettings(filterName);
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Returns one page of map rows of the named collection as XML, starting at startIndex with at
     * most batchSize rows. A name with no row leaves the id at -1, which is still passed to the
     * map query. The returned TraceData carries the batch size, the XML and whether another call
     * is needed.
     */
    public TraceData getMapEventData(String traceCollectionName, int startIndex, int batchSize) throws SQLException, ConnectionException, IOException {
        TraceData traceData = new TraceData();
        PreparedStatement statement = null;
        StringBuffer sb = new StringBuffer();
        ConnectionWrapper connection = null;

        PreparedStatement statement4 = null;
        boolean iterationRequired = true;
        try {
            connection = getDbConnection();
            int traceCollectionId = -1;
            statement = SQLTraceCollection.getSelectStmtForTraceCollectionID(statement, connection, traceCollectionName);
            ResultSet result = statement.executeQuery();

            if (result.next()) {
                traceCollectionId = result.getInt(1);
            }
            result.close();
            statement.close();


            /** Creating XML for Map Event */
            statement4 = SQLMap.getSelectStmtFromTableForTraceColId(statement4, connection, traceCollectionId, startIndex, batchSize);
            ResultSet result4 = statement4.executeQuery();
            int size = 0;
            while (result4.next()) {
                size++;

                sb.append(TraceXMLConverter.Map.getOpeningTag());
                int mapEventId = result4.getInt(1);
                String key = result4.getString(2);
                String value = result4.getString(3);
                String opType = result4.getString(4);
                int massterId = result4.getInt(5);
                int transId = result4.getInt(6);

                sb.append(TraceXMLConverter.Map.getXML(mapEventId, key, value, opType, massterId, transId));
                sb.append(TraceXMLConverter.Map.getClosingTag());
            }
            // A short page ends paging. Example: batchSize 500 returning 120 rows sets it false;
            // exactly 500 rows keep it true, so on an exact multiple the last call returns 0 rows
            // and then stops.
            if (size < batchSize) {
                iterationRequired = false;
            }
            result4.close();
            statement4.close();


        } catch (Exception e) {
			getException(connection, e);
        } finally {
            returnDbConnection(connection);
        }

        // Reached only without an exception, because getException always throws; the connection
        // has been returned by then.
        traceData.setBatchSize(batchSize);
        traceData.setData(sb.toString());
        traceData.setIterationRequired(iterationRequired);
        return traceData;
    }
}
