/*
 * Stores session records in one relational table through pooled JDBC connections, and raises or
 * clears a single persistent-failure notification as operations fail or succeed. The pool must be
 * set first, by initialize or by the package-private constructor, and both then run createTable,
 * which detects the database product, probes the table's columns and creates the table when the
 * probe fails. Callers take a connection as the transaction context from beginTransaction, pass it
 * to insert, update, find or remove, and end with commitTransaction or rollbackTransaction, which
 * give the connection back to the pool. Session fields other than id, origin host and timeout are
 * packed into one binary column by the inner serializer, while expiry callbacks go through an
 * in-memory watcher.
 */
package cmg.runtime.engine.session;

import cmg.runtime.engine.InitializationException;
import cmg.services.Services;
import cmg.services.mapevent.MapSerializer;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.database.DbType;
import cmg.stdapp.database.DbUtils;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExtendedExpiryWatcher;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.I18nUtil;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements SessionsCollection over JDBC; the annotation only silences SQL dialect inspections on
 * the string-built statements below.
 */
@SuppressWarnings({"SqlDialectInspection", "SqlDialectInspectionForFile"})
public class JdbcSessionCollection implements SessionsCollection {

	// Stays UNKNOWN until createTable matches the product name, and supplies the binary column
	// type for the DDL and the FOR_UPDATE clause for old_update.
	private DbType dbType = DbType.UNKNOWN;

	// These names are shared by the DDL, every statement and the column check, so a rename must
	// change the existing table too.
	private final static String COLUMN_IDKEY       = "id";
	private final static String COLUMN_OWNERID       = "OWNERID";
	private final static String COLUMN_ORIGINHOST       = "ORIGINHOST";
	private final static String COLUMN_RELATEDID     = "RELATEDSESSIONID";
	private final static String COLUMN_CONTAINERDATA = "ADDITIONALDATA";
	private final static String COLUMN_EXPTIME_MS    = "TIMEOUTTIME";
	// Holds SessionExpirable entries added by setExpiry and reports to listeners registered
	// through addListener; it works apart from the table.
	private final ExtendedExpiryWatcher<SessionExpirable> myWatcher = new ExtendedExpiryWatcher<SessionExpirable>();

	// Must be set by the constructor or initialize before any database method runs, since each of
	// them borrows from it.
	private DatabaseConnectionPool connectionPool;
	// Identifiers cannot be bound as parameters, so this name is spliced into each statement text.
	private final String tableName;

    // Columns an existing table must have; createTable compares them case-insensitively with the
    // probe's metadata.
    String []columnNames = new String [] {
        COLUMN_IDKEY,
	COLUMN_RELATEDID,
        COLUMN_OWNERID,
        COLUMN_ORIGINHOST,
        COLUMN_CONTAINERDATA,
        COLUMN_EXPTIME_MS
    };

	// True from the first raise until the next cease, so a run of failures sends one failure
	// notification and the next success sends one recovery notification.
	private boolean sentError = false;

    // With empty prefix and suffix properties and table SessionData2 this yields "CREATE  TABLE
    // SessionData2(id varchar(100) NOT NULL primary key, ... TIMEOUTTIME bigint NOT NULL) ", the
    // properties adding text around TABLE and after the closing parenthesis.
    private String createPrimaryTableQuery(String dbTable) {
        StringBuilder query = new StringBuilder();
	    String prefix = System.getProperty("persistent.container.create.table.prefix", "");
	    String suffix = System.getProperty("persistent.container.create.table.suffix", "");
	    query.append("CREATE " + prefix + " TABLE ").append(dbTable);
        query.append('(');
        query.append(COLUMN_IDKEY).append(" varchar(100) NOT NULL primary key,");
	    query.append(COLUMN_RELATEDID).append(" varchar(100) DEFAULT NULL,");
        query.append(COLUMN_OWNERID).append(" varchar(100) DEFAULT NULL,");
        query.append(COLUMN_ORIGINHOST).append(" varchar(100) DEFAULT NULL,");
        // The binary type name comes from dbType, so product detection must run before this query
        // is built.
        query.append(COLUMN_CONTAINERDATA).append(" ").append(dbType.BLOB).append(" DEFAULT NULL,");
        query.append(COLUMN_EXPTIME_MS).append(" bigint NOT NULL");
        query.append(") "+suffix);

        return query.toString();
    }

    // Any failure becomes an InitializationException, and the single borrowed connection goes back
    // to the pool in the finally block.
    private void createTable() throws InitializationException
    {
        String sqlQuery = "";

        ConnectionWrapper connection = null;
        try
        {
            // Detection runs once per instance; MySQL and HSQL are matched by prefix and SOLIDDB
            // by suffix of the upper-cased product name, and no match keeps UNKNOWN.
            if (dbType == DbType.UNKNOWN) {
            if (connection == null) {
                connection = borrowObject();
            }
            // Concatenating with "" turns a null product name into the string "null", so
            // toUpperCase below cannot hit a null.
            String dbProductName = "" + connection.getConnection().getMetaData().getDatabaseProductName();

            dbProductName = dbProductName.toUpperCase();
            if (dbProductName.startsWith("MYSQL"))
                dbType = DbType.MYSQL;
            else if (dbProductName.startsWith("HSQL"))
                dbType = DbType.HSQLDB;
            else if (dbProductName.endsWith("SOLIDDB"))
                dbType = DbType.SOLIDDB;
            }


            // Stays null unless the select succeeds; that null is the signal to create the table.
            ResultSet probe = null;
            try {

	      // Reuses the connection borrowed for detection, so only one connection is held and
	      // returned.
	      if (connection == null) {
		  connection = borrowObject();

	      }
          /*
           * Probe the existing table and check its columns;
           * if the probe fails, the table is created below.
           */
            PreparedStatement stmnt = connection.getStatement("select * from "+tableName);
            /*
            * only the metadata is needed,
            * so fetch at most 1 record on stmnt.executeQuery()
            */
            stmnt.setFetchSize(1);
            probe = stmnt.executeQuery();

            List<String> colNames = new LinkedList<String>();
            // Column names are upper-cased so the check below ignores case.
            for (int col = 1; col <= probe.getMetaData().getColumnCount(); col++) {
                colNames.add(probe.getMetaData().getColumnName(col).toUpperCase());
            }

            // A table that exists but lacks a required column fails initialization instead of
            // being altered or recreated.
            for (String info : columnNames) {
                if (!colNames.contains(info.toUpperCase())) {
                    throw new InitializationException("Table " + tableName + " must contain column " + info + ".");
                }
            }
            }
            catch (SQLException e) {
            	// Any SQLException from the probe ends up here and falls through with probe null,
            	// so the CREATE below runs.
            	if ("DB NOT EXIST".equals(e.getSQLState()) || "DB DOWN".equals(e.getSQLState())) {
            	}
            }

            // A null probe means the select threw, typically because the table does not exist yet.
            if (probe == null)
            {
                // sqlQuery is set here so an error message names the DDL; failures during
                // detection report an empty query text.
                sqlQuery = createPrimaryTableQuery(tableName);
                PreparedStatement stmnt = connection.getStatement(sqlQuery);
                stmnt.execute();
            }
        }
        catch (SQLException e)
        {
            String msg = "SQL error when trying to execute the query " + sqlQuery + ".\n" + DbUtils.sqlError(e);
            throw new InitializationException(msg, e);
        } catch (InitializationException e) {
		// Rethrown as is so the missing-column message is not wrapped again by the generic branch
		// below.
		throw e;
	} catch (Throwable e) {
		// Catches what the SQL branch does not, including the SessionOperationException from
		// borrowObject.
		String msg = "DB Connection Failure. Was trying to create the table. Reason:" + e.getMessage();
		throw new InitializationException(msg, e);
        }
        finally
        {
            // returnConnection ignores null, so this also runs when borrowing failed.
            returnConnection(connection);
        }
    }

    // Takes the pool directly and creates or checks the table at once, so initialize is not
    // needed; no logger is created.
    JdbcSessionCollection(String tableName,DatabaseConnectionPool pool) throws InitializationException {
        this.tableName = tableName;
        this.connectionPool = pool;
        createTable();
    }

    // Sets only the default table name; initialize must follow to obtain the logger, the pool and
    // the table.
    public JdbcSessionCollection() {
	this.tableName = "SessionData2";
    }

    // Turns every pool failure, including a null result, into a SessionOperationException.
    private ConnectionWrapper borrowObject() throws SessionOperationException
    {
        ConnectionWrapper c = null;

        try
        {
            c = (ConnectionWrapper)this.connectionPool.borrowObject();
            if (c == null)
            {
                throw new Exception("Pool returned null");
            }
            return c;
        }
        catch(Exception e)
        {
            throw new SessionOperationException(e);
        }
    }

    // Closed connections are invalidated rather than reused; open ones get auto-commit back to
    // true so the next borrower does not inherit a transaction opened by beginTransaction.
    // Exceptions are dropped so this never replaces the caller's own exception in a finally block.
    private void returnConnection(ConnectionWrapper connection)
    {
        try
        {
            if (connection != null)
            {
                if (connection.getConnection().isClosed())
                {
		    // The connection has been closed. It needs to be invalidated
                    this.connectionPool.invalidateObject(connection);
                }
                else
                {
                    if (!connection.getConnection().getAutoCommit())
                        connection.getConnection().setAutoCommit(true);

                    this.connectionPool.returnObject(connection);
                }
            }
        }
	catch(Exception x)
        {
        }
    }

    // The returned Object is the borrowed ConnectionWrapper with auto-commit off; the caller holds
    // it until commitTransaction or rollbackTransaction. If switching auto-commit fails, the
    // connection is returned before throwing.
    @Override
    public Object beginTransaction() throws SessionOperationException {
        ConnectionWrapper c = borrowObject();
        try {
            c.getConnection().setAutoCommit(false);
            return c;
        } catch (SQLException e) {
            returnConnection(c);
            throw new SessionOperationException(DbUtils.sqlError(e), e);
        }
    }

    @Override
    public void clear() throws SessionOperationException {       }

    // Commits only when auto-commit is off, then returns the connection; a context that is not a
    // ConnectionWrapper is rejected without touching the pool.
    @Override
    public void commitTransaction(Object context) throws SessionOperationException {
        ConnectionWrapper c = null;

        if ((context != null) && (context instanceof ConnectionWrapper))
        {
            c = (ConnectionWrapper)context;

            try
            {
                if (!c.getConnection().getAutoCommit())
                    c.getConnection().commit();
            }
            catch (SQLException e)
            {
                throw new SessionOperationException("Failed to commit transaction: " + DbUtils.sqlError(e), e);
            }

            if (c != null)
                returnConnection(c);
        }
        else
        {
            throw new SessionOperationException("Illegal context type: " +
                    ((context == null)?"null":context.getClass().getName()));
        }
    }

    // The finally block hands the connection back even when the rollback itself fails.
    @Override
    public void rollbackTransaction(Object context) throws SessionOperationException {
        ConnectionWrapper c = null;

        try {
            if ((context == null) || !(context instanceof ConnectionWrapper)) {
                throw new SessionOperationException("Illegal context type: " +
                        ((context == null) ? "null" : context.getClass().getName()));
            }
            c = (ConnectionWrapper) context;

            try {
                if (!c.getConnection().getAutoCommit())
                    c.getConnection().rollback();
            } catch (SQLException e) {
                throw new SessionOperationException("Failed to rollback transaction: " + DbUtils.sqlError(e), e);
            }

        }
        finally {
            if (c!= null)
                returnConnection(c);
        }

    }

    // Encodes six session fields in a fixed order; deserialize must read them in the same order
    // and types, or rows already stored cannot be decoded.
    class SessionDataSerializer {

        MapSerializer ms;
        public  SessionDataSerializer() {
            try {
                ms = new MapSerializer(I18nUtil.getDefaultCharsetName());
            } catch (UnsupportedEncodingException e) {

            }
        }

        /**
         * Order: configuration id, correlation id, interim period, record number, related session
         * id, state.
         */
        void serialize(SessionData data, ByteBuffer buf) {
            ms.encodeValue(data.getConfigurationID(), buf);
            ms.encodeValue(data.getCorrelationID(), buf);
            ms.encodeValue(data.getInterimPeriod(), buf);
            ms.encodeValue(data.getRecordNumber(), buf);
            ms.encodeValue(data.getRelatedSessionID(), buf);
            ms.encodeValue(data.getState(), buf);
        }

        /**
         * The casts expect String, String, Long, Integer, String, Integer in that order, matching
         * serialize.
         */
        void deserialize(SessionData data, ByteBuffer buf){
            data.setConfigurationID((String)ms.decodeValue(buf));
            data.setCorrelationID((String)ms.decodeValue(buf));
            data.setInterimPeriod((Long)ms.decodeValue(buf));
            data.setRecordNumber((Integer)ms.decodeValue(buf));
            data.setRelatedSessionID((String)ms.decodeValue(buf));
            data.setState((Integer)ms.decodeValue(buf));
        }
    }


    // Runs inside the caller's transaction and does not commit; the owner and related-session
    // columns keep their null default, the related id travelling only inside the blob.
    @Override
    public SessionData insert(Object context, SessionData data) throws SessionOperationException {
       SessionDataSerializer sds = new SessionDataSerializer();
       ByteBuffer buf = ByteBuffer.allocate(512);
       ConnectionWrapper connection = contextToConnection(context);

        try
        {
            sds.serialize(data, buf);
            buf.flip();
            // flip sets the limit to the bytes written, and copyOf trims the 512-byte backing
            // array to that length, so 87 encoded bytes store an 87-byte blob.
            byte[] arr = Arrays.copyOf(buf.array(), buf.limit());
            String insert = "insert into " + tableName + " ( " + COLUMN_IDKEY + "," + COLUMN_CONTAINERDATA + "," + COLUMN_ORIGINHOST + "," + COLUMN_EXPTIME_MS + " ) values ( ?,?,?,? )";
            PreparedStatement stmnt = connection.getStatement(insert);
            stmnt.setString(1, data.getId());
            stmnt.setBytes(2, arr);
            stmnt.setString(3, data.getOriginHost());
            stmnt.setLong(4, data.getTimeoutTime());
            // An id already present breaks the primary key and is reported through the SQL branch.
            stmnt.executeUpdate();
	    cease();
            return data;
        } catch (SQLException e) {
		// Logs when a logger exists, sends the failure notification if none is outstanding, then
		// throws.
		String msg = "Failed to update session: " + data.getId() + "\n" + DbUtils.sqlError(e);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
		throw new SessionOperationException(msg, e);
         } catch (Throwable e) {
		String msg =  "Failed to update session:\n" + e.getMessage();
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
		raise(msg);
		throw new SessionOperationException(msg, e);
        }
    }

   // Overwrites timeout and blob for the row with this id within the caller's transaction; the
   // update count is not checked, so an id with no row changes nothing and still returns data.
   @Override
    public SessionData update(Object context, SessionData data) throws SessionOperationException {
	String updateQuery = "UPDATE " + tableName + " set " +
                COLUMN_EXPTIME_MS + " = ? ," +
                COLUMN_CONTAINERDATA + " = ? where " +
                COLUMN_IDKEY + " = ?";

	SessionDataSerializer sds = new SessionDataSerializer();
	ByteBuffer buf = ByteBuffer.allocate(512);
	ConnectionWrapper connection = contextToConnection(context);

        try
        {
            sds.serialize(data, buf);
            buf.flip();
            byte [] arr = Arrays.copyOf(buf.array(), buf.limit());
            PreparedStatement stmnt = connection.getStatement(updateQuery);
            stmnt.setLong(1, data.getTimeoutTime());
            stmnt.setBytes(2, arr);
            stmnt.setString(3, data.getId());
            stmnt.executeUpdate();
            cease();
            return data;
        } catch (SQLException e) {
		String msg = "Failed to update session: " + data.getId() + "\n" + DbUtils.sqlError(e);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
		throw new SessionOperationException(msg, e);
         } catch (Throwable e) {
		String msg =  "Failed to update session:\n" + e.getMessage();
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
		raise(msg);
		throw new SessionOperationException(msg, e);
        }
    }

    // Upserts in the caller's transaction: the SELECT, with dbType.FOR_UPDATE appended, counts
    // rows for the id, then zero rows inserts with the origin host and any other count updates
    // timeout and blob.
    public SessionData old_update(Object context, SessionData data) throws SessionOperationException {
        String select = "select * from " + tableName + " where " + COLUMN_IDKEY + " = ? " + dbType.FOR_UPDATE;
        String updateQuery = "UPDATE " + tableName + " set " +
                COLUMN_EXPTIME_MS + " = ? ," +
                COLUMN_CONTAINERDATA + " = ? where " +
                COLUMN_IDKEY + " = ?";
        SessionDataSerializer sds = new SessionDataSerializer();
        ByteBuffer buf = ByteBuffer.allocate(512);
        ConnectionWrapper connection = contextToConnection(context);

        int rowCount = 0;

        try
        {
            PreparedStatement stmnt = connection.getStatement(select);
            stmnt.setString(1, data.getId());
            ResultSet rs  = stmnt.executeQuery();

            // Since id is the primary key, this count is 0 or 1.
            while (rs.next())
                rowCount++;

            sds.serialize(data, buf);
            buf.flip();
            byte [] arr = Arrays.copyOf(buf.array(), buf.limit());

            if (rowCount == 0)
            {
                String insert = "insert into " + tableName + " ( " +
                        COLUMN_IDKEY + "," + COLUMN_CONTAINERDATA + "," + COLUMN_ORIGINHOST + "," +
                        COLUMN_EXPTIME_MS + " ) values ( ?,?,?,? )";
                stmnt = connection.getStatement(insert);
                stmnt.setString(1, data.getId());
                stmnt.setBytes(2, arr);
                stmnt.setString(3, data.getOriginHost());
                stmnt.setLong(4, data.getTimeoutTime());
                rowCount = stmnt.executeUpdate();

            }
            else
            {
                stmnt = connection.getStatement(updateQuery);
                stmnt.setLong(1, data.getTimeoutTime());
                stmnt.setBytes(2, arr);
                stmnt.setString(3, data.getId());
                rowCount = stmnt.executeUpdate();
            }
	    cease();
        }
        catch (SQLException e)
        {
		String msg = "Failed to update session: " + data.getId() + "\n" + DbUtils.sqlError(e);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
		throw new SessionOperationException(msg, e);
        }
        catch (Throwable e) {
		String msg =  "Failed to update session:\n" + e.getMessage();
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
		raise(msg);
		throw new SessionOperationException(msg, e);
        }

        return data;
    }

    // Runs its own transaction: borrows a connection, deletes, commits when auto-commit is off,
    // and always returns the connection.
    @Override
    public boolean remove(String key) throws SessionOperationException {
        ConnectionWrapper context = null;
	try {
            context = borrowObject();
	    boolean isSessionRemoved = remove(context, key);
            if (!context.getConnection().getAutoCommit())
		context.getConnection().commit();
	    return isSessionRemoved;
        } catch (SQLException e) {
            throw new SessionOperationException("Failed to commit remove operation:" + DbUtils.sqlError(e));
        } finally {
            if (context != null)
                returnConnection(context);
        }
    }

    // Deletes by id on the caller's connection; true when at least one row was removed.
    private boolean remove(Object context, String key) throws SessionOperationException {
        String sqlQuery = "DELETE FROM " + tableName + " where " + COLUMN_IDKEY + " = ?";
        ConnectionWrapper connection = contextToConnection(context);
        try {
            PreparedStatement stmt = connection.getStatement(sqlQuery);
            stmt.setString(1, key);
            int rowsAffected = stmt.executeUpdate();
	    cease();
	    return rowsAffected > 0;
        } catch (SQLException e) {
		String msg = "SQL error when trying to empty table. " + sqlQuery + ".\n" + DbUtils.sqlError(e);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
            throw new SessionOperationException(msg, e);
        } catch (Exception e) {
		String msg = "DB Connection Failure. Failed during emptying table. Reason : " + e.getMessage();
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
		throw new SessionOperationException(msg, e);
        }
    }

    // Removes by the session's id only, ignoring its other fields.
    @Override
    public boolean remove(Object context, SessionData data) throws SessionOperationException {
        return remove(context, data.getId());
    }

    // Borrows a connection for one lookup and returns it in the finally block, even on failure.
    @Override
    public SessionData find(String key) throws SessionOperationException {
    	ConnectionWrapper context = null;
	try {
	        context = borrowObject();
    		return find(context, key);
    	} finally {
        	if (context != null)
            	returnConnection(context);
    	}
    }

    // Only rows whose timeout is still in the future count, so an expired row gives null like a
    // missing one. The result is rebuilt from id, timeout and blob; the owner, host and
    // related-session columns are not read.
    public SessionData find(Object context, String key) throws SessionOperationException {
        ConnectionWrapper connection = contextToConnection(context);
        SessionData data = null;
        String sqlQuery = "select id, " + COLUMN_EXPTIME_MS + ", " + COLUMN_CONTAINERDATA + " from " + tableName + " where " +
                COLUMN_IDKEY + " = ? and " +
                COLUMN_EXPTIME_MS + " > ?";

        try
        {
            PreparedStatement stmnt = connection.getStatement(sqlQuery);
            stmnt.setString(1, key);
            // With now at 1000, a row with TIMEOUTTIME 1000 is skipped and one with 1001 is found.
            stmnt.setLong(2, System.currentTimeMillis());
            ResultSet rs = stmnt.executeQuery();

            SessionDataSerializer sds = new SessionDataSerializer();

            // Keeps the last row read; the primary key allows at most one.
            while (rs.next())
            {
                SessionData entity;
                ByteBuffer buf;

                entity = new SessionData(rs.getString(1));
                entity.setTimeoutTime(rs.getLong(2));
                buf = ByteBuffer.wrap(rs.getBytes(3));
                sds.deserialize(entity, buf);
                data = entity;
            }
        }
        catch (SQLException sq)
        {
            throw new SessionOperationException(DbUtils.sqlError(sq), sq);
        }
        catch (BufferUnderflowException e)
        {
            throw new SessionOperationException("Failed to decode data", e);
        }

        return data;
    }

    // Accepts only the ConnectionWrapper handed out by beginTransaction; null or another type
    // fails with its class name in the message.
    private ConnectionWrapper contextToConnection(Object context) throws SessionOperationException
    {
        ConnectionWrapper connection;

        if ((context != null) && (context instanceof ConnectionWrapper))
        {
            connection = (ConnectionWrapper)context;
        }
        else
        {
            throw new SessionOperationException("Illegal context type: " +
                    ((context == null)?"null":context.getClass().getName()));
        }

        return connection;
    }


    // Counts every row in the table; config is not used in the query. The statement is closed
    // before the connection goes back to the pool.
    @Override
    public Long getSize(String config) throws SessionOperationException {
        ConnectionWrapper c = borrowObject();
        Statement s = null;
        try {
            s = c.getConnection().createStatement();
            ResultSet rs = s.executeQuery("select count(*) from " + tableName);
            if (rs.next()) {
                return rs.getLong(1);
            }
	    cease();
        } catch (SQLException e) {
		String msg = "Failed to count rows:\n" + DbUtils.sqlError(e);
	    	raise(msg);
            throw new SessionOperationException(msg, e);
        }  finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException x) {
                }
            }
            returnConnection(c);
        }
        // Reached only when the count query returns no row.
        return 0L;
    }

    // Sends the failure notification only if none is outstanding, so repeated failures send
    // nothing more until cease.
    @Override
    public void raise(String message) {
		if (sentError == false) {
			Services.notify("SessionHandler", NotificationId.getNotificationId("SESSION_PERSISTENT_OPERATION_FAILURE"), message, "");	
			sentError = true;
		}
   }

    // Every successful database operation calls this; it notifies only when a failure was
    // outstanding.
    @Override
    public void cease() {
	if (sentError == true) {
		Services.notify("SessionHandler", NotificationId.getNotificationId("SESSION_PERSISTENT_OPERATION_OK"), "", "");
		sentError = false;
	}
   }

    // Returns every session whose timeout is before now plus period milliseconds, already expired
    // ones included: with now 10000 and period 500, rows with TIMEOUTTIME below 10500. It uses its
    // own connection and sends no notifications.
    public List<SessionData> readAhead(int period) throws SessionOperationException {
        List<SessionData> lst = new LinkedList<SessionData>();
        String  sqlQuery = null;
        ResultSet rs = null;
        ConnectionWrapper connection = null;
        try
        {
            connection = (ConnectionWrapper)this.connectionPool.borrowObject();
            sqlQuery = "select id, " + COLUMN_EXPTIME_MS + ", " + COLUMN_CONTAINERDATA + " from " + tableName + " where "+COLUMN_EXPTIME_MS +" < ?";
            PreparedStatement stmnt = connection.getStatement(sqlQuery);
            stmnt.setLong(1, System.currentTimeMillis() + period);
            rs  = stmnt.executeQuery();
            SessionDataSerializer sds = new SessionDataSerializer();
            while(rs.next())
            {
                SessionData entity;
                ByteBuffer buf;

                entity = new SessionData(rs.getString(1));

                entity.setTimeoutTime(rs.getLong(2));
                buf = ByteBuffer.wrap(rs.getBytes(3));
                sds.deserialize(entity, buf);
                lst.add(entity);
            }
        }
        catch (SQLException e) {
            throw new SessionOperationException("Failed to fetch entities from the database. SQL query: " + sqlQuery + "\n" + DbUtils.sqlError(e));
        }
        catch (Exception ex) {
		throw new SessionOperationException("DB Connection Failure. Failed to fetch entities from the database. Reason: " + ex.getMessage());
	}
	finally
        {
            returnConnection(connection);
        }
        return lst;
    }

    // Deletes every row whatever config is, commits when auto-commit is off, and returns the
    // deleted count.
    @Override
    public int removeFromConfig(String config) throws SessionOperationException
    {
        int rowsAffected = 0;
        String sqlQuery = "DELETE FROM " + tableName;
        ConnectionWrapper connection = null;
        Statement stmt = null;
        try {
            connection = (ConnectionWrapper)this.connectionPool.borrowObject();
            stmt = connection.getConnection().createStatement();
            // execute returns false for a DELETE, and getUpdateCount then gives the number of rows
            // removed.
            if (!stmt.execute(sqlQuery))
                rowsAffected = stmt.getUpdateCount();
            if (!connection.getConnection().getAutoCommit())
                connection.getConnection().commit();
	    cease();
        } catch (SQLException e) {
		String msg = "SQL error when trying to empty table. " + sqlQuery + ".\n" + DbUtils.sqlError(e);
		raise(msg);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
            	throw new SessionOperationException(e);
        } catch (Exception e) {
		String msg = "DB Connection Failure. Failed during emptying table. Reason : " + e.getMessage();
		raise(msg);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
            	throw new SessionOperationException(e);
        } finally {
            returnConnection(connection);
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception x)
                {
                }
            }
        }

        return rowsAffected;
    }

    // Deletes the rows whose ORIGINHOST equals host, which insert and old_update's insert path
    // fill, and commits in its own transaction.
    @Override
    public int removeFromHost(String host) throws SessionOperationException
    {
        int rowsAffected = 0;
        String sqlQuery = "DELETE FROM " + tableName + " where " + COLUMN_ORIGINHOST + " = ?";
        ConnectionWrapper connection = null;

        try {
            connection = (ConnectionWrapper)this.connectionPool.borrowObject();
            PreparedStatement stmt = connection.getStatement(sqlQuery);
            stmt.setString(1, host);
            rowsAffected = stmt.executeUpdate();
            if (!connection.getConnection().getAutoCommit())
                connection.getConnection().commit();
	    cease();
        } catch (SQLException e) {
		String msg = "SQL error when trying to empty table. " + sqlQuery + ".\n" + DbUtils.sqlError(e);
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
            throw new SessionOperationException(msg, e);
        } catch (Exception e) {
		String msg = "DB Connection Failure. Failed during emptying table. Reason : " + e.getMessage();
		if (myLogger != null)
			myLogger.log(Level.SEVERE, msg, e);
	    	raise(msg);
            throw new SessionOperationException(msg, e);
        } finally {
            returnConnection(connection);
        }

        return rowsAffected;
    }

    @Override
    public void terminate()
    {
        if (myWatcher != null)
            myWatcher.terminate();
    }

    @Override
    public void addListener(ExpiryListener listener)
    {
        myWatcher.addListener(listener);
    }

    // Registers the id with the watcher only; the stored row and its TIMEOUTTIME stay unchanged.
    @Override
    public void setExpiry(String id, long expiryTime)
    {
        myWatcher.add(new SessionExpirable(id, expiryTime));
    }

	// Null until initialize runs, hence the null checks before logging; instances built with the
	// package-private constructor never log.
	private Logger myLogger;

	// Creates the logger, looks up the named pool, then runs createTable; a failed pool lookup
	// stops initialization before any table work.
	public void initialize() throws InitializationException {
		String name = "JdbcSessionCollection";
		myLogger = LoggerFactory.createLogger("module.Runtime Processing." + "Session Handler");
		try {
			connectionPool = DatabaseConnectionPool.getPool("JdbcSessionCollection", "JdbcSessionCollection");
		} catch (Exception e) {
			throw new InitializationException("Failed to get pool 'JdbcSessionCollection'");
		}
		createTable();
	}

}
