package cmg.services.tracer;

import cmg.commonpool.CommonPool;
import cmg.services.Services;
import cmg.services.tracer.common.TraceRecord;
import cmg.services.tracer.common.TraceRecord.MapDetails;
import cmg.services.tracer.common.TraceRecord.MapEventEntry;
import cmg.services.tracer.common.TraceRecord.SingleTransactionRecord;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.services.tracer.sqltables.SQLMap;
import cmg.services.tracer.sqltables.SQLMapEvent;
import cmg.services.tracer.sqltables.SQLMasterTransaction;
import cmg.services.tracer.sqltables.SQLTransaction;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * This class inserts the TraceRecords received by Tracer into the sql tables.
 * Tracer is the listener to a Broker. When a MapEvent occurs, the trace record is received by the broker in the
 * form of JMS message. The Tracer receives this message and gives to this class to insert into
 * SQL tables.
 *
 */
@SuppressWarnings("restriction")
public class TraceHandlerServer implements javax.jms.MessageListener {

    /**
     * The database id to connect to the database.
     */
    private final String traceDbId = "TraceHandlerDB";

    /**
     * The instance of common pool created for the database connection.
     * DatabaseConnectionPool class is used to get the instance of common pool.
     */
    private CommonPool myCommonPool;

    /**
     * The instance of the logger.
     */
    private java.util.logging.Logger myLogger;

    /**
     * Prefix of the server column value: serverId 3 is stored as 'T3'. The other tuple builders
     * write the literal "T" and produce the same value.
     */
    private static final String TRACECOLLECTION_INSERTRECORD = "T";

    /**
     * The statement of the  JMS Service.
     */
    private static final String BROKERURL = "failover://tcp://";

    /**
     * The statement of the  JMS Port Number.
     */
    private static final String JMSPORT = "2071";

    /**
     * The instance of Broker connection
     */
    private javax.jms.Connection connection = null;

    /**
     * The instance of Session associated with Broker connection.
     */
    private javax.jms.Session session;

    /**
     * The broker service to listen to.
     */
    private String traceListenerURL;

    /**
     * Queue the consumer reads trace records from. The session creates it by this name.
     */
    private static final String TRACE_RECORD_QUEUE = "TRACE.RECORDS";

    /**
     * The Constructor used to initialize database connections for storing the trace records.
     * @param dbUser Database User Name.
     * @param dbPwd Database User Password.
     * @param maxActive Maximum active connection that the pool may manage at any time.
     * @param logger Logger which has to be logged with.
     * @throws ConnectionException thrown when there are any problems making connection to the database.
     */
    public TraceHandlerServer(String dbDriver, String dbName, String dbIPAddress, String dbPort, String dbUrl, String dbUser, String dbPwd, int maxActive, java.util.logging.Logger logger)
            throws ConnectionException, SQLException, java.rmi.RemoteException {

        // A database failure is thrown from here, but broker failures are only logged. An instance
        // can therefore exist that never receives messages.
        startDatabaseAndConsumer(dbDriver, dbName, dbIPAddress, dbPort, dbUrl, dbUser, dbPwd, maxActive, logger);

    }

    /**
     * The method used to initialize database connections for storing the trace records.
     * @param dbUrl Database URL to connect to the database
     * @param dbUser Database User Name.
     * @param dbPwd Database User Password.
     * @param maxActive Maximum active connection that the pool may manage at any time.
     * @param logger Logger which has to be logged with.
     * @throws ConnectionException thrown when there are any problems making connection to the database.
     */
    public void startDatabaseAndConsumer(String dbDriver, String dbName, String dbIPAddress, String dbPort, String dbUrl, String dbUser, String dbPwd, int maxActive, java.util.logging.Logger logger)
            throws ConnectionException, SQLException, java.rmi.RemoteException {

        myLogger = logger;
        int maxConnectionsInDbServer = 0;
        //connection URL is set to autoReconnect when connecting to MySQL database, in case the connection is broken

        if (dbUrl.indexOf("jdbc:mysql") >= 0) {
            dbUrl = (dbUrl += ((dbUrl.indexOf("?") > 0) ? ("&") : ("?")) + "autoReconnect=true");
        }

        ConnectionWrapper connection = null;
        try {
            // On any failure the pool stays null, so stopDatabase and close do nothing, and the
            // constructor throws before the consumer is started.
            myCommonPool = DatabaseConnectionPool.getPool(traceDbId, dbDriver, dbIPAddress, dbPort, dbName, dbUser, dbPwd, dbUrl, maxActive, traceDbId, false, logger);
            connection = getDbConnection();
        } catch (Exception e) {
            myCommonPool = null;
            logger.log(Level.SEVERE, "Could not connect to the Database at the URL -" + dbUrl + ".", e);
            throw new ConnectionException(e.getMessage(), e);
        }

        if (connection != null) {

            // JDBC reports 0 when there is no limit or the limit is unknown. The pool is capped
            // only when the server reports a limit below maxActive, e.g. maxActive 50 against a
            // server limit of 30 gives 30.
            try {
                maxConnectionsInDbServer = connection.getConnection().getMetaData().getMaxConnections();
            } catch (SQLException e) {
                returnDbConnection(connection);
                throw e;
            }

            if (maxConnectionsInDbServer != 0) {

                if (maxActive > maxConnectionsInDbServer) {
                    myCommonPool.setMaxActive(maxConnectionsInDbServer);
                    logger.warning("Database server does not support more than " + maxConnectionsInDbServer + ".\n" +
                            "So setting the maximum active connections in pool=" + maxConnectionsInDbServer);
                }

            }

        } else {
            throw new ConnectionException("Connection to the Database Server cannot be established.");
        }
        // The probe connection goes back to the pool before the broker is set up, so it is not
        // held while the consumer runs.
        returnDbConnection(connection);

        try {
            // JMS errors are logged and not thrown, so the caller still gets a working database
            // pool.
            initIPAddress();
            startConsumer();
        } catch (JMSException e) {
            myLogger.severe("Could not start the broker Service at URL:" + traceListenerURL + ". Reason:" + e.getMessage());
        }

    }

    /**
     * Builds the broker URL from the configured or the local IP address.
     */
    private void initIPAddress() {

        String ipAddress = null, brokerUrl = "";
        String port = JMSPORT;
        traceListenerURL = "";

        try {
            if (System.getProperty("java.rmi.server.hostname") != null) {
                //added to bind with the configured IP address.
                ipAddress = System.getProperty("java.rmi.server.hostname");
            } else {
                ipAddress = InetAddress.getLocalHost().toString();
                ipAddress = ipAddress.substring(ipAddress.toString().indexOf("/") + 1);
            }
        } catch (Exception e) {
            myLogger.finer(" Trace Manager can not be initialized. JMS Port can not be read. It is not possible to initialize broker Service on Manager.");
            // traceListenerURL stays empty on this path and on the other early returns.
            return;
        }

        // A blank configured hostname falls back to the local address.
        if (ipAddress == null || ipAddress.trim().length() <= 0) {

            try {
                InetAddress ownIP = InetAddress.getLocalHost();
                brokerUrl = BROKERURL + ownIP.toString().substring(ownIP.toString().indexOf("/") + 1) + ":" + port;
                myLogger.finer("Trace Server is starting its service at url =" + brokerUrl);

            } catch (Exception e) {
                myLogger.warning("Own IP cannot be resolved.");
                return;
            }

        } else {

            try {
                brokerUrl = BROKERURL + ipAddress + ":" + port;
                myLogger.finer("The Trace Server will connect with JMS service at :" + brokerUrl);

            } catch (Exception e) {
                myLogger.severe("The ipaddress is not a valid hostname or IP-Address." + ipAddress);
                return;

            }

        }
        traceListenerURL = brokerUrl;
    }

    /**
     * Begin the work by Listening to a Broker, which
     * contains data that needs to be inserted into the SQL tables.
     */
    private void startConsumer() throws javax.jms.JMSException {

        myLogger.log(Level.FINER, "Establishing the Consumer for Broker Service. URL=" + traceListenerURL);
        // Closes any earlier session and connection first, so calling this again does not leave a
        // second consumer attached.
        closeConnections();
        org.apache.activemq.ActiveMQConnectionFactory connectionFactory = new org.apache.activemq.ActiveMQConnectionFactory(null, null, traceListenerURL);
        // Only the trace record types and the standard types they are built from may be read from object messages.
        connectionFactory.setTrustAllPackages(false);
        // A message whose object uses a class outside these packages fails in getObject. onMessage
        // logs that failure, and the record is not stored.
        connectionFactory.setTrustedPackages(Arrays.asList(
                TraceRecord.class.getPackage().getName(), "cmg", "com.ericsson.cm", "java.lang", "java.util"));
        connection = connectionFactory.createConnection();

        connection.start();

        myLogger.log(Level.FINER, "Active MQ Connection established. Now associating consumer.");

        // Non-transacted with AUTO_ACKNOWLEDGE: a message counts as consumed once onMessage
        // returns. Because onMessage swallows exceptions, a record that failed to store is not
        // redelivered.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

        javax.jms.MessageConsumer traceRecordsConsumer = session.createConsumer(session.createQueue(TRACE_RECORD_QUEUE));

        // Set this class to be the message listener
        traceRecordsConsumer.setMessageListener(this);
        myLogger.log(Level.FINER, "Consumer connected to the Broker service." + this);

    }

    /**
     * Shuts down the common pool database for traceHandlerServer.
     */
    public void stopDatabase() {

        // The pool is null only when database setup failed, so there is nothing to release.
        if (null == myCommonPool) {
            return;
        }

        myCommonPool.clear();

        try {
            myCommonPool.unsubscribe(traceDbId);
            myCommonPool.close();
        } catch (Exception e) {
            myLogger.warning("Common pool can not be closed. Reason:" + e.getMessage());
        }
    }

    /**
     * Inserts the TraceRecord data received by the TraceServer into the Database.
     * @param trace The TraceRecord object which has to be inserted into the database.
     */
    public void insertTraceRecordInDatabase(TraceRecord trace) throws Exception {


        ConnectionWrapper connection = null;
        Statement stmt = null;
        try {

            // A null record is ignored. A record with no single transactions writes nothing, not
            // even the master row, because all database work sits inside the transaction check.
            if (null != trace) {

                //Create the Statement for inserting in all the four tables
                StringBuffer sqlMasterStatement = new StringBuffer(SQLMasterTransaction.getInsertIntoTableDefaultStmt());
                StringBuffer sqlTransactionStatement = new StringBuffer(SQLTransaction.getInsertIntoTableDefaultStmt());
                StringBuffer sqlMapEventStatement = new StringBuffer(SQLMapEvent.getInsertIntoTableDefaultStmt());
                StringBuffer sqlMapStatement = new StringBuffer(SQLMap.getInsertIntoTableDefaultStmt());

                //Append the master transaction strings to Master Transaction table Statement
                sqlMasterStatement.append(getMasterTransactionString(trace));


                // Each flag records whether the first tuple was appended. Later tuples get a
                // leading comma, giving "(..),(..)", and a table whose flag stays false is not
                // written.
                boolean isTransactionEntryAdded = false,
                        isMapEventEntryAdded = false,
                        isMapEntryAdded = false;
                //Get the single transaction from trace and append to Transaction table Statement
                if (trace.singleTransaction != null && trace.singleTransaction.size() > 0) {

                    for (SingleTransactionRecord transaction : trace.singleTransaction) {

                        if (isTransactionEntryAdded) {
                            sqlTransactionStatement.append(",");
                        } else {
                            isTransactionEntryAdded = true;
                        }

                        sqlTransactionStatement.append(getTransactionString(transaction, trace.masterTransactionNo, trace.traceColId, trace.serverId));


                        //Get the MapEvent and append to MapEvent table Statement
                        if (transaction.getMapEventEntry() != null)
                            if (transaction.getMapEventEntry().size() > 0) {

                                for (MapEventEntry mapEvents : transaction.getMapEventEntry()) {
                                    if (isMapEventEntryAdded) {
                                        sqlMapEventStatement.append(",");
                                    } else {
                                        isMapEventEntryAdded = true;
                                    }

                                    // Arguments follow getMapEventString's order: the transaction
                                    // number comes before the trace collection id and the master
                                    // number.
                                    sqlMapEventStatement.append(getMapEventString            (mapEvents, transaction.getTransactionNumber(), trace.traceColId, trace.masterTransactionNo, trace.serverId));

                                    if (mapEvents.getParameters() != null)
                                        if (mapEvents.getParameters().size() > 0) {
                                            //Get the Map and append to the Map table Statement
                                            for (MapDetails mapdetails : mapEvents.getParameters()) {
                                                if (isMapEntryAdded) {
                                                    sqlMapStatement.append(",");
                                                } else {
                                                    isMapEntryAdded = true;
                                                }

                                                sqlMapStatement.append(getMapString(mapdetails, mapEvents.getMapEventNo(), trace.traceColId, trace.masterTransactionNo, transaction.getTransactionNumber(), trace.serverId,myLogger));
                                            }

                                        }

                                }

                            }
                    }
                    // Borrowed only after all SQL is built, so the connection is held just while
                    // the statements run.
                    connection = getDbConnection();
                    stmt = connection.getConnection().createStatement();

                    //insert the MasterTransaction record
                    myLogger.finer("Query to insert data in MasterTransaction table" + sqlMasterStatement.toString());
                    // Statements run from parent to child tables. With auto-commit on, each of the
                    // first three commits on its own, so a failure in a later one leaves the
                    // earlier rows in place.
                    stmt.executeUpdate(sqlMasterStatement.toString());

                    //insert the Single transaction record
                    myLogger.finer("Query to insert data in Transaction table" + sqlTransactionStatement.toString());
                    if (isTransactionEntryAdded) {
                        stmt.executeUpdate(sqlTransactionStatement.toString());
                    }

                    //insert the single MapEvent record.
                    myLogger.finer("Query to insert data in MapEvent table" + sqlMapEventStatement.toString());
                    if (isMapEventEntryAdded) {
                        stmt.executeUpdate(sqlMapEventStatement.toString());
                    }

                    connection.getConnection().setAutoCommit(false);
                    //insert the list of Map  record.
                    myLogger.finer("Query to insert data in Map table" + sqlMapStatement.toString());
                    if (isMapEntryAdded) {
                        stmt.executeUpdate(sqlMapStatement.toString());
                    }
                    // Under JDBC, switching auto-commit back on commits the pending map insert.
                    connection.getConnection().setAutoCommit(true);
                }

            }


        } catch (Exception e) {
            // The failure is logged and a TRACER_DATABASE_ERROR notification is raised. Nothing is
            // rethrown, so the record is dropped and the caller sees no error.
            myLogger.log(Level.SEVERE, "Could not store Master Transaction and Transaction into the Database." + e.getMessage(), e);
            cmg.services.Services.notify(com.ericsson.cm.common.faultmanagement.notification.NotificationId.TRACER_DATABASE_ERROR,
                    " Error occured while entering data into Tracer Database. Please verify TRACER.SYSTEM.x.log for exact issue.");
            return;
        } finally {
            // Errors from closing the statement or returning the connection are not caught here
            // and reach the caller.
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                myCommonPool.returnObject(connection);
            }
        }
    }

    /**
     * Escapes single quotes so that the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(Object value) {
        // String.valueOf stores a null value as the text null. Doubling quotes keeps the literal
        // closed, e.g. it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * returns the string containing values to be inserted into the MasterTransaction table
     * @param trace contains a single MasterTransaction record
     * @return String containing the values to be inserted into the MasterTransaction table
     */
    public static String getMasterTransactionString(TraceRecord trace) {
        // Value order must match the column list of SQLMasterTransaction's default insert
        // statement. Text fields are quoted and numbers are not.
        StringBuffer masterTransStmt = new StringBuffer();

        masterTransStmt.append("(")
                .append(trace.masterTransactionID).append(",'")
                .append(escapeSql(trace.masterTransactionDescription)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionState)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionInitiator)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionLogTime)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionSessionID)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionRequest)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionStart)).append("'").append(",'")
                .append(escapeSql(trace.masterTransactionEnd)).append("'").append(",")
                .append(trace.masterTransactionNo).append(",")
                .append(trace.traceColId).append(",'")
                .append(TRACECOLLECTION_INSERTRECORD + trace.serverId)
                .append("')");
        return masterTransStmt.toString();
    }

    /**
     * returns the string containing values to be inserted into the Transaction table
     * @param transRecord contains a single SingleTransactionRecord record
     * @param masterTransactionNo parent masterTransactionNo to which this transaction belongs to
     * @param traceId traceCollectionId
     * @param serverId servId of the server which generated the trace
     * @return String containing the values to be inserted into the Transaction table
     */

    public static String getTransactionString(SingleTransactionRecord transRecord, int masterTransactionNo,int traceId, int serverId) {
        StringBuffer transactionStmt = new StringBuffer();

        // Value order must match SQLTransaction's default insert column list.
        transactionStmt.append("(")
                .append(transRecord.getTransactionNumber()).append(",'")
                .append(escapeSql(transRecord.getDescription())).append("'").append(",'")
                .append(escapeSql(transRecord.getState())).append("'").append(",")
                .append(transRecord.getStateDeltaTime()).append(",")
                .append(transRecord.getTotalTime()).append(",")
                .append(transRecord.getSeqNo()).append(",")
                .append(masterTransactionNo).append(",")
                .append(traceId).append(",'")
                .append("T" + serverId)
                .append("')");
        return transactionStmt.toString();
    }

    /**
     * returns the string containing values to be inserted into the MapEvent table
     * @param mapEventEntry: the map event to be inserted
     * @param masterTransactionNo: master transaction number
     * @param transactionNo: transaction number
     * @param traceId traceCollectionId
     * @param serverId servId of the server which generated the trace
     * @return String containing the values to be inserted into the MapEvent table
     */
    public static String getMapEventString (MapEventEntry mapEventEntry, int transactionNo, int traceId, int masterTransactionNo, int serverId) {
        StringBuffer mapEventStmt = new StringBuffer();

        // Value order must match SQLMapEvent's default insert column list. The config is stored as
        // "collection/revision" in one column.
        mapEventStmt.append("(")
                .append(mapEventEntry.getMapEventNo()).append(",")
                .append(transactionNo).append(",")
                .append(mapEventEntry.getSeqNo()).append(",'")
                .append(escapeSql(mapEventEntry.getSender())).append("'").append(",'")
                .append(escapeSql(mapEventEntry.getReceiver())).append("'").append(",'")
                .append(escapeSql(mapEventEntry.getTimeStamp())).append("',")
                .append(traceId).append(",")
                .append(masterTransactionNo).append(",'")
                .append("T" + serverId).append("',")
                .append(mapEventEntry.getParamCount()).append(",'")
                .append(escapeSql(mapEventEntry.getConfigName().getConfigCollection() + "/" +
                        mapEventEntry.getConfigName().getConfigRevIDNameAndVersion()))
                .append("')");
        return mapEventStmt.toString();
    }

    /**
     * returns the string containing values to be inserted into the Map table
     * @param mapDetails the map entry to be inserted
     * @param mapEventNo: mapEvent number to which this Map belongs to
     * @param traceId: traceCollectionId
     * @param transactionNo: transaction number the map value is associated with
     * @param masterTransactionNo: master transaction number the map value is associated with
     * @param serverId servId of the server which generated the trace
     * @param myLogger     the logger used to report map values that have to be truncated
     * @return String containing the values to be inserted into the Map table
    */
    public static String getMapString(MapDetails mapDetails, int mapEventNo, int traceId,int masterTransactionNo, int transactionNo, int serverId, Logger myLogger) {
        StringBuffer mapStmt = new StringBuffer();

        // Value order must match SQLMap's default insert column list.
        mapStmt.append("(")
                .append(mapEventNo).append(",'")
                .append(escapeSql(mapDetails.getMapKey())).append("'").append(",'");
        // The value is cut to 2000 characters before escaping, so the quoted literal may be longer
        // than 2000 while the stored value is not. A null map value throws a NullPointerException
        // here, and the insert then drops the whole record.
        if (mapDetails.getMapValue().length() > 2000) {
            myLogger.severe("Map Value is too long for storing in Database. Truncating the value to length =2000. Value is = " + mapDetails.getMapValue());
            mapStmt.append(escapeSql(mapDetails.getMapValue().substring(0, 2000)));
        } else {
            mapStmt.append(escapeSql(mapDetails.getMapValue()));
        }
        mapStmt.append("'").append(",'")
                .append(escapeSql(mapDetails.getOptype())).append("',")
                .append(traceId).append(",")
                .append(masterTransactionNo).append(",")
                .append(transactionNo).append(",'")
                .append("T" + serverId)

                .append("')");
        return mapStmt.toString();
    }

    public CommonPool getPool() {
        return myCommonPool;
    }

    /**
     * Gets the connection from the common pool.
     * @return returns the Connection which can be used to get a query statement for inserting queries.
     * @throws ConnectionException thrown when there are any problems making connection to the database.
     */
    public ConnectionWrapper getDbConnection() throws ConnectionException {
        ConnectionWrapper connection = null;
        // After a first unusable connection, up to 4 more are borrowed, so there are at most 5
        // borrows. Each unusable one is invalidated before the next borrow; one without a
        // connection is returned first.
        int numConn = 4;   //will retry this number of times

        try {
            connection = (ConnectionWrapper) myCommonPool.borrowObject();
            if (connection == null) {
                throw new Exception("Could not get an instance of connection from pool.");
            }
            if (connection.getConnection() != null) {
                //check if the connection is closed
                if (!connection.getConnection().isClosed()) {
                    return connection;
                } else {
                    myCommonPool.invalidateObject(connection);
                    for (int i = 0; i < numConn; i++) {
                        connection = (ConnectionWrapper) myCommonPool.borrowObject();
                        if (connection == null)
                            throw new Exception("Could not get an instance of connection from pool.");
                        if (connection.getConnection() == null) {
                            returnDbConnection(connection);
                            myCommonPool.invalidateObject(connection);
                        } else {
                            if (!connection.getConnection().isClosed()) {
                                return connection;
                            } else {
                                myCommonPool.invalidateObject(connection);
                            }
                        }
                    }

                }
            } else {
                returnDbConnection(connection);
                myCommonPool.invalidateObject(connection);
                for (int i = 0; i < numConn; i++) {
                    connection = (ConnectionWrapper) myCommonPool.borrowObject();
                    if (connection == null)
                        throw new Exception("Could not get an instance of connection from pool.");
                    if (connection.getConnection() == null) {
                        returnDbConnection(connection);
                        myCommonPool.invalidateObject(connection);
                    } else {
                        if (!connection.getConnection().isClosed()) {
                            return connection;
                        } else {
                            myCommonPool.invalidateObject(connection);
                        }
                    }
                }

            }
            // Reached when every retry gave a null or closed connection. The catch below wraps
            // this and every other exception again as a ConnectionException.
            throw new ConnectionException("Could not get the instance of connection from pool.", new Exception());
        } catch (Exception e) {
            throw new ConnectionException("Could not get the instance of connection from pool." + e.getMessage(), e);
        }
    }

    /**
     * Returns the connection back to the common pool.
     * @param connection instance of connection which has to be returned back to the common pool.
     */
    public void returnDbConnection(ConnectionWrapper connection) {

        try {
            if (connection != null) {
                // Failures are logged, not thrown, so callers can always return a connection
                // without extra handling.
                myCommonPool.returnObject(connection);
            }
        } catch (Exception e) {
            myLogger.severe("Connection cannot be returned to the common pool.");
        }
    }

    /**
     * @param aMessage message object associated with the consumer received on this listener.
     */
    private void handleTraceMessage(Message aMessage) throws Exception {
        if (myLogger != null) {
            myLogger.log(Level.FINER, "Message received form Server. Now inserting it into the database. " + aMessage);

        }
        TraceRecord trace = null;

        // Non-object messages are ignored. A payload of another type fails the cast, and a null
        // payload is skipped by the insert.
        if (aMessage instanceof ObjectMessage) {
            trace = (TraceRecord) ((ObjectMessage) aMessage).getObject();
            insertTraceRecordInDatabase(trace);

        }

    }

    /**
     * No exception reaches the JMS provider; every failure ends as a log entry.
     */
    public void onMessage(Message aMessage) {
        try {
            handleTraceMessage(aMessage);
        } catch (Exception e) {
            myLogger.severe("Trace Server cannot store the trace record due to the reason:" + e.getMessage());
        }
    }

    /**
     * Clears the common pool and closes the connection to the Broker Service.
     */
    public void close() {
        // The pool is null only when database setup failed, and that path throws before the
        // consumer starts, so there is no broker connection to close.
        if (null == myCommonPool) {
            return;
        }
        // Only clears the pool; stopDatabase unsubscribes and closes it.
        myCommonPool.clear();
        closeConnections();


    }

    /**
     * The fields are reset only on failure. After a normal close they still refer to the closed
     * objects, and JMS treats a repeated close as a no-op.
     */
    private void closeConnections() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (Exception e) {
            session = null;
        }

        try {
            if (connection != null) {
                // Stopping first halts delivery to the listener before the connection is closed.
                connection.stop();
                connection.close();
            }
        } catch (Exception e) {
            connection = null;
        }

    }


}
