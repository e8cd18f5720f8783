/*
 * Stores container entities as rows of one relational table reached through a pooled JDBC
 * connection, with each entity's map data serialized into a blob column. The constructor first
 * checks or creates that table and the shared CONFIGURATIONID table, detecting the database
 * dialect on the way, and then resolves a small numeric id for this node that is written into
 * every inserted row. Most data operations borrow a connection, retry up to the pool's maximum
 * active count when a MySQL CommunicationsException is raised, invalidating the broken connection
 * each time, and return the connection in a finally block. Every outcome feeds two shared pieces
 * of alarm state, one for connectivity and one for SQL errors, so that each problem raises one
 * notification and one cease notification. SQL texts that do not change are built on first use and
 * cached in fields.
 */
package cmg.stdapp.container;

import cmg.services.Services;
import cmg.services.mapevent.MapSerializer;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.database.DbType;
import cmg.stdapp.database.DbUtils;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.I18nUtil;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to provide persistent store support for {@link Container}s
 *
 */
@SuppressWarnings({"PMD.TooManyMethods", "PMD.CouplingBetweenObjects", "PMD.GodClass",
    "PMD.AvoidDuplicateLiterals", "PMD.AvoidRethrowingException",
    "PMD.ExcessivePublicCount", "PMD.SignatureDeclareThrowsException",
    "PMD.SystemPrintln", "PMD.AvoidLiteralsInIfCondition"})
public class PersistentContainer implements ContainerIntf {

    private DbType dbType = DbType.UNKNOWN; /* detected from the database product name when the tables are verified */
    /**
     * <b>EntityKey</b> : is an alphanumerical key that uniquely identifies an
     * Entity.
     */
    public static final String COLUMN_IDKEY         = "idkey";
    public static final String COLUMN_ORIGINHOST    = "originHost";
    public static final String COLUMN_NODEID        = "nodeId";
    public static final String COLUMN_CONFIGURATIONID = "configId";    // mapping between nodeIds and configIds
    public static final String COLUMN_CONTAINERDATA = "containerData";
    public static final String COLUMN_EXPTIME_MS    = "exptime_ms";

    // Rows whose PARENTID is "*" act as containers, and their child rows hold the container's key
    // in this column; getMainThenSubEntities, delete with sub entities and the index built in
    // createTable all rely on this link.
    private static final String COLUMN_PARENT_ID    = "PARENTID";
    public static final String TABLE_CONFIGURATIONID = "CONFIGURATIONID";
    
    /**
     * Defines Container common entity parameters.
     */
    public enum ColumnDefs {

        /**
         * The six columns a usable table must have. createTable compares an existing table's
         * column count, names and types against these entries, and each TYPE is a neutral name
         * that DbType.specificTypeName turns into the dialect's own type name.
         */
        ID       (COLUMN_IDKEY, "VARCHAR", String.class),
        ORGHOST  (COLUMN_ORIGINHOST, "VARCHAR", String.class),
        PARENTID (COLUMN_PARENT_ID, "VARCHAR", String.class),
        CONFIGID (COLUMN_CONFIGURATIONID, "TINYINT", Byte.class),
        DATA     (COLUMN_CONTAINERDATA, "BLOB", byte[].class),
        EXPIRY   (COLUMN_EXPTIME_MS, "BIGINT", Long.class);
        
        public final String NAME;   // name of the column in the db
        public final String TYPE;   // neutral type designations.
        public final Class<?> CLASS;
        
        ColumnDefs(String n, String type, Class<?> clazz) {
            NAME = n;
            TYPE = type;
            CLASS = clazz;
        }
        
        /**
         * Matches NAME without regard to case, so "IDKEY" and "idkey" both give ID. An unknown
         * name gives null, and typeOf and classOf then pass that null on.
         */
        public static ColumnDefs enumOf(String name) {
            for(ColumnDefs d : values()) {
                if(d.NAME.equalsIgnoreCase(name)) {
                    return d;
                }
            }
            return null;
        }
        
        public static String typeOf(String name) {
            ColumnDefs d = enumOf(name);
            return d != null ? d.TYPE : null;
        }        

        public static Class<?> classOf(String name) {
            ColumnDefs d = enumOf(name);
            return d != null ? d.CLASS : null;
        }        
    }
    // variables to signal and indicate the current database status
    private boolean connectionErrorSent = false;
    // Starts false, so the first successful query after construction already sends a cease
    // notification even if nothing has failed. notifySqlFailure sets it back to false.
    private boolean lastSqlSuccessful = false;
    private final String name;
    private final String tableName;
    // Passed into the Entity constructors in entityFromResultSet and readAhead; both then
    // overwrite the expiry with the stored exptime_ms value.
    private final int lifeTime;
    private final DatabaseConnectionPool connectionPool;
    private final EventFactory eventFactory;
    private final Logger initializationLogger;
    private final Logger communicationLogger;
    private final Logger workflowLogger;
    
    // Built on first use and then reused. The two get statements are always assigned together in
    // getMainThenSubEntities, so they are either both null or both set.
    private String putEntitySqlStatement = null;
    private String deleteSqlStatement = null;
    private String updateEntitySqlStatement = null;
    private String getSubEntitySqlStatement = null;
    private String getMainEntitySqlStatement = null;
    
    // This node's id from CONFIGURATIONID. It is written into the configId column of every row
    // putEntity inserts, and readAhead compares it with each row's stored id.
    private final byte nodeConfigId;
    // SQL states meaning that the table does not exist
    private static final List<String> noSuchTableCodes =
        Arrays.asList("42S02"   // MySQL
                    , "S0002"); // HSQL, TimesTen

    // Used only to add a hint to the error message when creating the index fails on TimesTen.
    private static final int TT_MAX_TABLE_NAME_LEN = 27;
    // SQL texts that have raised a PERS_CONT_SQL_ERROR notification and have not yet succeeded
    // again. This keeps one alarm per distinct query.
    private final Set<String> failedSqlQueries = new HashSet<String>();

    // The order of the two calls matters: createTable detects dbType and creates CONFIGURATIONID,
    // and getNodeConfigId then reads and writes that table. A failure in either call stops
    // construction.
    PersistentContainer(String nodeConfigId
                      , String containerName
                      , String table
                      , DatabaseConnectionPool connectionPool
                      , int lifeTime
                      , EventFactory eventFactory
                      , Logger initializationLogger
                      , Logger communicationLogger
                    , Logger workflowLogger
                    ) throws ContainerException {

        this.name = containerName;
        this.tableName = table;
        this.connectionPool = connectionPool;
        this.lifeTime = lifeTime;
        this.eventFactory = eventFactory;
        this.initializationLogger = initializationLogger;
        this.communicationLogger = communicationLogger;
        this.workflowLogger = workflowLogger;
        
        createTable();
        this.nodeConfigId = getNodeConfigId(nodeConfigId);
    }

    @Override
    public Byte getOwnerId() {
        return nodeConfigId;
    }

    // Maps the node string to a byte id and allocates one the first time a node is seen. If no row
    // matches, id stays 0, the highest stored id is read, and id + 1 is inserted and committed.
    // Example: if ids 1 and 2 exist, a new node gets 3. On an empty table max() yields SQL NULL,
    // getByte reads that as 0, and the first node gets 1.
    protected final byte getNodeConfigId(String nodeConfigId) throws ContainerException {
        byte id = 0;
        final String select = "select " + COLUMN_CONFIGURATIONID + " from " + TABLE_CONFIGURATIONID
                + " where " + COLUMN_NODEID + " = ?";
        final String insert = "insert into " + TABLE_CONFIGURATIONID + " ( " + COLUMN_CONFIGURATIONID + ", " + COLUMN_NODEID
                + ") values ( ?, ? )";

        ResultSet rs = null;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            connection = borrowConnection();
            stmnt = connection.getStatement("select "+COLUMN_CONFIGURATIONID
                    + " from " + TABLE_CONFIGURATIONID
                    + " where " + COLUMN_NODEID + " = ?");
            stmnt.setString(1, nodeConfigId);
            rs = stmnt.executeQuery();
            // If several rows carry the same node id, the last one read wins.
            while (rs.next()) {
                id = rs.getByte(1);
            }
            if (id == 0) {
                // unknown node: allocate the next free config id
                closeResultSet(rs);
                // These statements are created directly on the JDBC connection rather than through
                // getStatement, so they are closed here instead of just cleared.
                final Statement maxStmnt = connection.getConnection().createStatement();
                try {
                    rs = maxStmnt.executeQuery("select max("+COLUMN_CONFIGURATIONID+") from "+TABLE_CONFIGURATIONID);
                    if (rs.next()) {
                        id = rs.getByte(1);
                    }
                } finally {
                    try {
                        maxStmnt.close();
                    } catch (SQLException x) {
                    }
                }
                final PreparedStatement insertStmnt = connection.getConnection().prepareStatement(insert);
                try {
                    // The pre-increment makes the returned id equal the inserted one. Because id
                    // is a byte, a maximum of 127 wraps to -128.
                    insertStmnt.setInt(1, ++id);
                    insertStmnt.setString(2, nodeConfigId);
                    insertStmnt.executeUpdate();
                } finally {
                    closeStatement(insertStmnt);
                }
                connection.commit();
            }
        } catch(SQLException sq) {
            // Rollback undoes a partial allocation. The message always quotes the select text,
            // even when the max() query or the insert was the step that failed.
            rollback(connection);
            throw new ContainerException("Failed to fetch node config id. SQL query: " + select + ".\n" + DbUtils.sqlError(sq), 0, sq);
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return id;
    }

    /**
     * Removes the contents of the table.
     * @param onlyExpired if false, all entries are removed.
     * @return the number of rows affected
     */
    public int clear(boolean onlyExpired) {
        int rowsAffected = 0;
        String sqlQuery = "DELETE FROM " + tableName + (onlyExpired? " where " + COLUMN_EXPTIME_MS + " < ?":"");
        if(initializationLogger.isLoggable(Level.FINER)) {
            initializationLogger.finer("Empty database table. SQL query: " + sqlQuery);
        }
        ConnectionWrapper connection = null;
        PreparedStatement stmt = null;
        try {
            // This is the retry pattern shared by the data methods. Each attempt borrows a
            // connection. A CommunicationsException invalidates that connection and starts the
            // next attempt, up to getMaxActive() attempts. Any other SQLException leaves the loop
            // for the outer catch. If getMaxActive() is zero or every attempt fails to
            // communicate, the loop ends and the initial default is returned.
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmt = connection.getStatement(sqlQuery);
                    if (onlyExpired) {
                        stmt.setLong(1, System.currentTimeMillis());
                    }
                    rowsAffected = stmt.executeUpdate();
                    connection.commit();
                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return rowsAffected;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    // Nulled so that the finally block does not hand the invalidated connection
                    // back to the pool.
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            notifySqlFailure("SQL error when trying to empty table. "+ sqlQuery +"."+ DbUtils.sqlError(e), sqlQuery);
        } catch (Exception e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed during emptying table. Reason : " + e.getMessage());
        } finally {
            // This method closes its statement, while the other methods only clear the parameters
            // of theirs.
            returnConnection(connection);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception x) {
                }
            }
        }
        return rowsAffected;
    }

    @Override
    public void clear() {
        clear(false);
    }

    // Counts the rows with this key and returns true only when the count is exactly 1. An SQL
    // error raises the SQL alarm and becomes DbUnavailableException, and a borrow failure is
    // rethrown after the connection alarm. If every attempt hits a communications failure, the
    // result is false.
    public boolean containsKey(String key) throws DbUnavailableException {
        String sqlQuery = null;
        ResultSet rs = null;
        boolean entityPresent = false;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    sqlQuery = "select count("
                            + COLUMN_IDKEY + ") from " + tableName
                            + " where "
                            + COLUMN_IDKEY + " = ? ";
                    stmnt = connection.getStatement(sqlQuery);
                    // String.valueOf turns a null key into the text "null", so a null key looks
                    // for a row keyed "null".
                    stmnt.setString(1, String.valueOf(key));
                    rs = stmnt.executeQuery();
                    while (rs.next()) {
                        entityPresent = (rs.getInt(1)==1);
                    }

                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return entityPresent;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to fetch entities from the database. SQL query: " + sqlQuery + "." + DbUtils.sqlError(e), sqlQuery);
            throw new DbUnavailableException(e);
        } catch(DbUnavailableException e) {
            notifyDbConnectionFailure(e.getMessage());
            throw e;
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return entityPresent;
    }

    @Override
    public boolean delete(String key) throws EntityException {
        String deleteQuery = "delete from " + tableName + " where "+COLUMN_IDKEY+" = ? ";
        int deletedRows = 0;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(deleteQuery);
                    stmnt.setString(1, key);
                    deletedRows = stmnt.executeUpdate();
                    connection.commit();
                    notifySqlSuccess(deleteQuery);
                    notifyDbConnectionEstablished();
                    break;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to delete entity ["+key+"] from the database. SQL Exception:" + DbUtils.sqlError(e), deleteQuery);
            throw new DbUnavailableException(e);
        }catch(DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute DELETE SQL.Reason:" + e.getMessage());
            throw e;
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return deletedRows > 0;
    }

    @Override
    public boolean delete(String key, boolean includeSubEntities) throws EntityException {
        if (!includeSubEntities) {
            return delete(key);
        }
        String deleteQuery = "delete from " + tableName + " where "+COLUMN_IDKEY+" = ? or " + COLUMN_PARENT_ID + " = ?";
        int deletedRows = 0;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(deleteQuery);
                    stmnt.setString(1, key);
                    stmnt.setString(2, key);
                    deletedRows = stmnt.executeUpdate();
                    connection.commit();
                    notifySqlSuccess(deleteQuery);
                    notifyDbConnectionEstablished();
                    break;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to delete entity ["+key+"] from the database. SQL Exception:" + DbUtils.sqlError(e), deleteQuery);
            throw new DbUnavailableException(e);
        }catch(DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute DELETE SQL.Reason:" + e.getMessage());
            throw e;
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return deletedRows > 0;
    }

    // Any failure, including the pool handing back null, is reported through
    // notifyDbConnectionFailure and rethrown as DbUnavailableException. On TimesTen, autocommit is
    // switched off for every borrowed connection, so there the explicit commit calls in the
    // callers are what make writes persist.
    private ConnectionWrapper borrowConnection() throws DbUnavailableException {
        ConnectionWrapper c = null;
        try {
            c = (ConnectionWrapper)connectionPool.borrowObject();
            if(c != null) {
                if(dbType == DbType.TIMESTEN) {
                    c.getConnection().setAutoCommit(false);
                }
            } else {
                throw new Exception("Pool returned null");
            }
        } catch (Exception e) {
            notifyDbConnectionFailure("Failed to get connection from pool: " + (e instanceof SQLException ? DbUtils.sqlError((SQLException)e) : e.getMessage()));
            throw new DbUnavailableException(e);
        }
        return c;
    }
    
    // A closed connection is invalidated instead of being returned. Null is ignored and every
    // exception is swallowed, so the finally blocks that call this never throw from it.
    private void returnConnection(ConnectionWrapper connection) {
        try {
            if(connection != null) {
                if(connection.getConnection().isClosed()) {
                    connectionPool.invalidateObject(connection);
                } else {
                    connectionPool.returnObject(connection);
                }
            }
        } catch(Exception x) {                        
        }        
    }
        
    /**
     * Builds an {@link Entity} from the current row of the result set.
     * @param rs the results from which to get the entity.
     * @return the entity of the current row.
     * @throws SQLException if anything goes wrong, such as if the 
     * ColumnDefs have changed and the column isn't present. 
     * It may also thrown on other instances related to the resultset.
     */
    protected final Entity entityFromResultSet(ResultSet rs) throws SQLException {
        // The column positions must match the select lists that feed this method: 1 idkey, 2
        // PARENTID, 3 exptime_ms, 4 containerData, 5 originHost. The expiry of now + lifeTime
        // given to the constructor is replaced at once by the stored value.
        Entity entity = new Entity(rs.getString(1), System.currentTimeMillis() + lifeTime);
        entity.setParentKey(rs.getString(2));
        entity.setExpireTime(rs.getLong(3));
        // blob2map yields null when the blob does not decode to a Map, so the entity's data can be
        // null.
        MapEvent containerEvent = blob2map(rs.getBytes(4));
        entity.setOriginHost(rs.getString(5));
        entity.setData(containerEvent);
        return entity;
    }
    
    /**
     * Looks for the entity. If the entity has the wildcard as parent the entity is a container of entities.
     * In that case, the sub entities are retrieved and attached to the main entity.
     * @param key the key of the entity
     * @return the entity or null if it wasn't found
     * @throws EntityException 
     */
    @Override
    public Entity getEntity(String key) throws EntityException {
        return getMainThenSubEntities(key);
    }

    /**
     * Implementation of {@link #getEntity(java.lang.String) }. 
     * Looks for the main entity first.
     * If it's one of multiple entities, the other entities are retrieved and assigned as children.
     * <p>As a side effect, the entity statements are initialized if it hasn't already.</p>
     * @param key the key of the main entity.
     * @return the main entity or null if it wasn't found.
     * @throws EntityException in the event of an unrecoverable error. 
     */
    private Entity getMainThenSubEntities(String key) throws EntityException {
        Entity main = null;
        String sql = "";
        ResultSet rs = null;
        if(getMainEntitySqlStatement == null) {
            getMainEntitySqlStatement = "select "
                    + COLUMN_IDKEY + ", "
                    + COLUMN_PARENT_ID + ", "
                    + COLUMN_EXPTIME_MS + ", "
                    + COLUMN_CONTAINERDATA + ", "
                    + COLUMN_ORIGINHOST + " from "
                    + tableName + " where " + COLUMN_IDKEY + " = ? ";
            getSubEntitySqlStatement = "select "
                    + COLUMN_IDKEY + ", "
                    + COLUMN_PARENT_ID + ", "
                    + COLUMN_EXPTIME_MS + ", "
                    + COLUMN_CONTAINERDATA + ", "
                    + COLUMN_ORIGINHOST + " from "
                    + tableName + " where " + COLUMN_PARENT_ID + " = ?";
        }
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(sql = getMainEntitySqlStatement);
                    stmnt.setString(1, key);
                    rs = stmnt.executeQuery();
                    Entity entity = null;
                    // A row becomes main only if its key equals the requested key exactly under
                    // Java's case-sensitive comparison. A row the database matched in some other
                    // way is read but not kept.
                    while (rs.next()) {
                        entity = entityFromResultSet(rs);
                        if (key.equals(entity.getKey())) {
                            main = entity;
                        }
                    }
                    notifySqlSuccess(sql);
                    // The test uses the last row read. A parent of "*" marks a container, so rows
                    // whose PARENTID equals the key are fetched and attached with addChild, but
                    // only when main was found.
                    if (entity != null && "*".equals(entity.getParentId())) {
                        stmnt = connection.getStatement(sql = getSubEntitySqlStatement);
                        stmnt.setString(1, key);
                        rs = stmnt.executeQuery();
                        while (rs.next()) {
                            entity = entityFromResultSet(rs);
                            if (null != main) {
                                main.addChild(entity);
                            }
                        }
                    }
                    // sql holds the sub-entity query if that query ran, otherwise the main query
                    // again. notifySqlSuccess only raises a notification when state changes, so
                    // the second call costs nothing in the common case.
                    notifySqlSuccess(sql);

                    notifyDbConnectionEstablished();
                    return main;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            String msg = "Failed to fetch entities from the database. SQL query: '" + sql + "'." + DbUtils.sqlError(e);

            notifySqlFailure(msg, sql);
            throw new DbUnavailableException(msg, e);
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return main;
    }

    @Override
    public void getEntities(EntityListener consumer) throws EntityException {
        String sqlQuery = null;
        ResultSet rs = null;
        PreparedStatement stmnt = null;
        ConnectionWrapper connection = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    sqlQuery = "select "
                            + COLUMN_IDKEY + ", "
                            + COLUMN_PARENT_ID + ", "
                            + COLUMN_EXPTIME_MS + ", "
                            + COLUMN_CONTAINERDATA + ", "
                            + COLUMN_ORIGINHOST
                            + " from " + tableName;
                    stmnt = connection.getStatement(sqlQuery);
                    rs = stmnt.executeQuery();
                    while (rs.next()) {
                        consumer.consume(entityFromResultSet(rs));
                    }
                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        } catch (SQLException e) {
            rollback(connection);
            String msg="Failed to fetch entities from the database. SQL query: '" + sqlQuery + "'." + DbUtils.sqlError(e);
            notifySqlFailure(msg, sqlQuery);
            throw new EntityException(msg, 3, e);
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
    }

    @Override
    public void putEntity(Entity entity) throws EntityException {
        int retVal = 1;
        if(putEntitySqlStatement == null) {
            putEntitySqlStatement = "INSERT "
                    + " INTO " + tableName + " ("
                    + COLUMN_IDKEY + ", "
                    + COLUMN_PARENT_ID + ", "
                    + COLUMN_EXPTIME_MS + ", "
                    + COLUMN_CONTAINERDATA + ", "
                    + COLUMN_CONFIGURATIONID + ", "
                    + COLUMN_ORIGINHOST
                    + ") VALUES(?,?,?,?,?,?)";
        }
        int attemptedInserts = 1;
        int [] inserts = null;
        PreparedStatement stmnt = null;
        ConnectionWrapper connection = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(putEntitySqlStatement);
                    boolean isChild = false;
                    stmnt.setString(1, entity.getKey());
                    // A null parent is stored as SQL NULL. Any parent other than "*" marks the
                    // entity as a child, and a child's own children are not batched.
                    if (entity.getParentId() == null) {
                        stmnt.setNull(2, java.sql.Types.VARCHAR);
                    } else {
                        stmnt.setString(2, entity.getParentId());
                        isChild = !"*".equals(entity.getParentId());
                    }
                    stmnt.setLong(3,entity.getExpireTime());
                    stmnt.setBytes(4, map2blob(entity));
                    stmnt.setByte(5,nodeConfigId);
                    stmnt.setString(6, entity.getOriginHost());
                    final Entity[] children = entity.getChildren();
                    if (!isChild && children.length > 0) {
                        // addBatch records the main row's parameters before the loop overwrites
                        // them with each child's values.
                        stmnt.addBatch();
                        for (Entity child : children) {
                            stmnt.setString(1, child.getKey());
                            stmnt.setString(2, child.getParentId());
                            stmnt.setLong(3,child.getExpireTime());
                            stmnt.setBytes(4, map2blob(child));
                            stmnt.setByte(5, nodeConfigId);
                            // Child rows are stored with the parent entity's origin host, not the
                            // child's own, so removeFromHost on that host also removes them.
                            stmnt.setString(6, entity.getOriginHost());
                            stmnt.addBatch();
                            // Counts the main row plus the children, so two children give 3.
                            // checkResults compares this count with the per-row batch counts.
                            attemptedInserts++;
                        }
                        inserts = stmnt.executeBatch();
                    } else {
                        stmnt.executeUpdate();
                    }
                    connection.commit();
                    if(workflowLogger.isLoggable(Level.FINER)) {
                        workflowLogger.finer(new StringBuilder().append("Inserted Entity in DB using '")
                                .append(putEntitySqlStatement).append("' with data ('")
                                .append(entity.getKey()).append("', ").append(entity.getExpireTime())
                                .append("").append(", blob, '").append(nodeConfigId).append("' )")
                                .toString());
                    }
                    notifyDbConnectionEstablished();
                    return;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                    // Unlike the other methods, putEntity does not end quietly when retries run
                    // out. The last attempt's communications failure becomes
                    // DbUnavailableException, which the catch below turns into a connection alarm
                    // and rethrows.
                    if (i == connectionPool.getMaxActive() - 1) throw new DbUnavailableException(communicationsException);
                }
            }
        }catch (SQLException sq) {
            rollback(connection);
            String msg = DbUtils.sqlError(sq);
            // inserts is set only after executeBatch returns, so this check runs when the batch
            // completed but a later step, such as the commit, failed. It may throw EntityException
            // with code 2 before the duplicate test below.
            if (inserts != null) {
                checkResults(attemptedInserts, inserts, entity,msg);
            }

            // SQLSTATE class "23" is the standard integrity-constraint class. Since idkey is the
            // primary key of tables created here, this is reported as a duplicate, EntityException
            // with code 4, and no connection alarm is raised. Any other SQL error raises the
            // connection alarm and becomes DbUnavailableException.
            if (sq.getSQLState().startsWith("23")) {
                retVal = 4;
                msg = "Entity Already Exist";
                if(workflowLogger.isLoggable(Level.FINER)) {
                    workflowLogger.log(Level.FINER, "Entity Already Exist : Query = [" + putEntitySqlStatement + "] failed.", sq);
                }
                workflowLogger.log(Level.WARNING, "Entity Already Exist : Query = [" + putEntitySqlStatement + "] failed for Entitiy key "+entity.getKey());
                throw new EntityException(msg, retVal, sq);
            }
            notifyDbConnectionFailure("DB Connection Failure. Failed to insert :" + msg);
            throw new DbUnavailableException(sq);
        } catch (DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute Insert SQL.Reason:" + e.getMessage());
            throw e;
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
    }
    
    // Swallows every Throwable, including the NullPointerException when no connection was
    // borrowed, so every catch block can call it without checking first.
    private void rollback(ConnectionWrapper connection) {
        try {
            connection.getConnection().rollback();
        } catch (Throwable t) {            
        }
    }
    
    // Decodes the blob with a MapSerializer built for the default charset name. The result is
    // wrapped in a new MapEvent from eventFactory only when the decoded object is a Map; any other
    // value gives null.
    private MapEvent blob2map(byte[] bytes) {
        MapSerializer ms = null;
        try {
            ms = new MapSerializer(I18nUtil.getDefaultCharsetName());
        } catch (UnsupportedEncodingException e) {

        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        Object o = ms.decodeValue(buf);
        if (o instanceof Map) {
            MapEvent mapEvent = eventFactory.createEvent();
            mapEvent.setParameterContainer((Map)o);
            return mapEvent;
        }
        return null;
    }

    // Encodes the entity's data into a buffer of 102400 bytes. flip sets the limit to the encoded
    // length and copyOf trims to it, so 350 encoded bytes give a 350-byte array. Data that encodes
    // to more than the buffer's capacity does not fit in it.
    private byte[] map2blob(Entity entity) {
        MapSerializer ms = null;
        try {
            ms = new MapSerializer(I18nUtil.getDefaultCharsetName());
        } catch (UnsupportedEncodingException e) {
        }
        ByteBuffer buf = ByteBuffer.allocate(102400);
        ms.encodeValue(entity.getData(), buf);
        buf.flip();
        byte[] arr = Arrays.copyOf(buf.array(), buf.limit());
        return arr;
    }
    
    @Override
    public Set<String> getKeySet() throws EntityException {
        String sqlQuery = null;
        ResultSet rs = null;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        Set<String> keys = new HashSet<String>();
        try {
            for(int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    sqlQuery = "select " + COLUMN_IDKEY + " from " + tableName;
                    stmnt = connection.getStatement(sqlQuery);
                    rs = stmnt.executeQuery();
                    while(rs.next()) {
                        keys.add(rs.getString(1));
                    }
                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return keys;
                } catch(CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch(Exception e1) {
                        communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
                    }
                    connection = null;
                }
            }
        } catch(SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to fetch entities from the database. SQL query: " + sqlQuery + " " + DbUtils.sqlError(e), sqlQuery);
            throw new DbUnavailableException(e);
        } catch(DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: " + e.getMessage());
            throw e;
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return keys;
    }
    
    @Override
    public int getNumberOfEntities() throws EntityException {
        String sqlQuery = null;
        ResultSet rs = null;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        int retVal = 0;
        try {
            for(int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    sqlQuery = "select count(*) from " + tableName;
                    stmnt = connection.getStatement(sqlQuery);
                    rs = stmnt.executeQuery();
                    while(rs.next()) {
                        retVal = rs.getInt(1);
                    }
                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return retVal;
                } catch(CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch(Exception e1) {
                        communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
                    }
                    connection = null;
                }
            }
        } catch(SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to fetch entities from the database. SQL query: " + sqlQuery + " " + DbUtils.sqlError(e), sqlQuery);
            throw new DbUnavailableException(e);
        } catch(DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: " + e.getMessage());
            throw e;
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return retVal;
    }
    
    @Override
    public int getSize() {
        int retVal = 0;
        try {
            retVal = getNumberOfEntities();
        } catch (Exception e){
        }
        return retVal;
    }
    
    @Override
    public boolean isEmpty() {
        return getSize() == 0;
    }
    

    @Override
    public List<Entity> readAhead(int period) {

        List<Entity> lst = new LinkedList<Entity>();
        String sqlQuery = null;
        ResultSet rs = null;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for(int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    sqlQuery = "select "+COLUMN_IDKEY + ", " + COLUMN_EXPTIME_MS+ ", "
                            + COLUMN_CONFIGURATIONID + " from " + tableName + " where " + COLUMN_EXPTIME_MS + " < ?";
                    stmnt = connection.getStatement(sqlQuery);
                    stmnt.setLong(1, System.currentTimeMillis()+period);
                    rs = stmnt.executeQuery();
                    while(rs.next()) {
                        // The lifeTime argument is only a placeholder expiry; setExpireTime below
                        // replaces it.
                        final Entity entity = new Entity(rs.getString(1), lifeTime);
                        final byte nodeId = rs.getByte(3);
                        long expTime = rs.getLong(2);
                        // Entities saved by another node expire one second later.
                        expTime += (nodeConfigId != nodeId) ? 1000 : 0;
                        // Example: this node's id is 1. A row with configId 2 and exptime 10000
                        // gets 11000, while a row with configId 1 keeps 10000.
                        entity.setExpireTime(expTime);
                        lst.add(entity);
                    }
                    notifySqlSuccess(sqlQuery);
                    notifyDbConnectionEstablished();
                    return lst;
                } catch(CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch(Exception e1) {
                        communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
                    }
                    connection = null;
                }
            }
        } catch(SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to fetch entities from the database. SQL query: " + sqlQuery + ". " + DbUtils.sqlError(e), sqlQuery);
        } catch (Exception ex) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: " + ex.getMessage());
        } finally {
            closeResultSet(rs);
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return lst;
    }

    @Override
    public int removeOldEntity() {
        return clear(true);
    }

    // Sends PERS_CONT_SQL_ERROR_CEASE when the previous SQL outcome was a failure or this query
    // has an open alarm. Example: query A fails, leaving the set as {A}. Query B then succeeds and
    // sends a cease because lastSqlSuccessful was false, but A stays in the set until A itself
    // succeeds and sends another cease.
    private void notifySqlSuccess(String sqlQuery) {
        if(!lastSqlSuccessful || failedSqlQueries.contains(sqlQuery)) {
            Services.notify(name,
                    NotificationId.getNotificationId("PERS_CONT_SQL_ERROR_CEASE"),
                    "Query executed :" + sqlQuery,
                    "");
            lastSqlSuccessful = true;
            failedSqlQueries.remove(sqlQuery);
        }
    }

    // Always logs a warning and marks the last SQL outcome as failed. The notification is sent
    // only the first time a given query text fails, so repeated failures of the same query raise
    // one alarm.
    private void notifySqlFailure(String cause, String sqlQuery) {
        workflowLogger.warning(cause);
        if(!failedSqlQueries.contains(sqlQuery)) {
            failedSqlQueries.add(sqlQuery);
            Services.notify(name,
                            NotificationId.getNotificationId("PERS_CONT_SQL_ERROR"),
                            cause,
                            "");
        }
        lastSqlSuccessful = false;
    }

    // The cease is sent only if a connection alarm is open, and the flag is then reset so the next
    // failure alarms again.
    private void notifyDbConnectionEstablished() {
        if(connectionErrorSent) {
            if(communicationLogger.isLoggable(Level.FINER)) {
                communicationLogger.finer("Database is up again. Connection error ceased");
            }
            Services.notify(name,
                    NotificationId.getNotificationId("PERS_CONT_CONN_CEASE"),
                    "Communication to database restored",
                    "");
            connectionErrorSent = false;
        }
    }

    // The first failure since the last restore is logged as severe and notified, with the reason
    // cut to 200 characters and newlines replaced by spaces. Later failures are only logged as
    // warnings until notifyDbConnectionEstablished resets the flag.
    private void notifyDbConnectionFailure(String reason) {
        if(!connectionErrorSent) {
            communicationLogger.severe(reason);
            Services.notify(name,
                            NotificationId.getNotificationId("PERS_CONT_COM_ERROR"),
                            reason.substring(0, Math.min(reason.length(), 200)).replaceAll("\n", " "),
                            "");
            connectionErrorSent = true;
        } else {
            communicationLogger.warning(reason);
        }
    }

    /**
     * Updates the main entity plus children.
     * @param entity the main entity plus any child entities which context is up to date.
     * @throws EntityException in the event of unrecoverable errors.
     */
    @Override
    public void updateEntity(Entity entity) throws EntityException {

        if(updateEntitySqlStatement == null) {
            // Updates only the expiry and the blob, matched by key. The parent, config id and
            // origin host already stored are left as they are.
            updateEntitySqlStatement = "UPDATE " + tableName + " set "
                    + COLUMN_EXPTIME_MS + " = ? ,"
                    + "containerdata = ? "
                    + "where " + COLUMN_IDKEY + " = ?";
        }
        int attemptedUpdates = 1;
        PreparedStatement stmnt = null;
        ConnectionWrapper connection = null;        
        try {
            for(int i = 0; i < connectionPool.getMaxActive(); i++) {                
                try {
                    connection = borrowConnection();                   
                    stmnt = connection.getStatement(updateEntitySqlStatement);
                    stmnt.setLong(1, entity.getExpireTime());
                    stmnt.setBytes(2, map2blob(entity));
                    stmnt.setString(3, entity.getKey());

                    final Entity [] children = entity.getChildren();
                    // With children, the main row and each child are updated in one batch, and the
                    // counts are checked through checkResults before the commit. The executeUpdate
                    // branch below does not examine the count it returns.
                    if (children.length > 0) {
                        stmnt.addBatch();
                        for (Entity child : children) {
                            stmnt.setLong(1, child.getExpireTime());
                            stmnt.setBytes(2, map2blob(child));
                            // String.valueOf turns a null child key into the text "null".
                            stmnt.setString(3,String.valueOf(child.getKey()));
                            stmnt.addBatch();
                            attemptedUpdates++;
                        }
                        int [] updates = stmnt.executeBatch();
                        checkResults(attemptedUpdates, updates, entity,"Executed sql '"+updateEntitySqlStatement+"'");
                    }
                    else {
                        stmnt.executeUpdate();
                    }
                    connection.commit();
                    if(workflowLogger.isLoggable(Level.FINER)) {
                        workflowLogger.finer("Updated Entity in DB using [" + updateEntitySqlStatement + "] "+ entity);
                    }
                    notifyDbConnectionEstablished();
                    return;
                } catch(CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch(Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }            
        } catch (BatchUpdateException e) {
            rollback(connection);
            int [] updates = e.getUpdateCounts();
            checkResults(attemptedUpdates, updates, entity,DbUtils.sqlError(e));
        } catch (SQLException sq) {
            rollback(connection);
            // Vendor error code 0 is treated as a connectivity failure and becomes
            // DbUnavailableException. Any other code is reported as a missing entity,
            // EntityException with code 2.
            if (sq.getErrorCode() == 0) {
                notifyDbConnectionFailure("DB Connection Failure. Failed to execute UPDATE SQL.Reason:" + sq.getMessage());
                if (communicationLogger.isLoggable(Level.FINER)) {
                    communicationLogger.log(Level.FINER, "Connection error", sq);
                }
                throw new DbUnavailableException(sq);
            }
            if(workflowLogger.isLoggable(Level.FINER)) {
                workflowLogger.finer("Entity does not Exist : Query = [" + updateEntitySqlStatement + "]");
            }
            throw new EntityException("Entity does not Exist.", 2);
        }catch (EntityException e) {
            rollback(connection);
            workflowLogger.log(Level.WARNING,e.getMessage());
            throw e;
        }catch(Exception e){
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute UPDATE SQL.Reason:"+e.getMessage());
            throw new DbUnavailableException(e);
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
    }

    @Override
    public boolean delete(String... keys) throws EntityException {
        final boolean log = workflowLogger.isLoggable(Level.FINER);

        if(this.deleteSqlStatement == null) {
            this.deleteSqlStatement = "delete from " + tableName + " where " + COLUMN_IDKEY + " = ?";
        }
        int attemptedUpdates = 1;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        int [] updates = null;
        try {
            for(int j = 0; j < connectionPool.getMaxActive(); j++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(this.deleteSqlStatement);
                    // With an empty keys array, this index throws ArrayIndexOutOfBoundsException,
                    // which the last catch turns into DbUnavailableException after a connection
                    // alarm.
                    stmnt.setString(1, keys[0]);
                    stmnt.addBatch();
                    for(int i = 1; i < keys.length; i++) {
                        stmnt.setString(1, keys[i]);
                        stmnt.addBatch();
                        attemptedUpdates++;
                    }
                    updates = stmnt.executeBatch();
                    connection.commit();
                    checkResults(attemptedUpdates, updates, keys, "");
                    if(log) {
                        workflowLogger.finer("Updated Entity in DB using '" + this.deleteSqlStatement
                                + "' with keys " + Arrays.toString(keys));
                    }
                    notifyDbConnectionEstablished();
                    return true;
                } catch(CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch(Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }            
        } catch (BatchUpdateException e) {
            rollback(connection);
            int [] ups = e.getUpdateCounts();
            checkResults(attemptedUpdates, ups, keys,DbUtils.sqlError(e));
        } catch (SQLException sq) {
            rollback(connection);
            if (sq.getErrorCode() == 0) {
                notifyDbConnectionFailure("DB Connection Failure. Failed to execute '"+ this.deleteSqlStatement +"' with keys '"+ Arrays.toString(keys) +"': " +DbUtils.sqlError(sq));
                if (communicationLogger.isLoggable(Level.FINER)) {
                    communicationLogger.log(Level.FINER, "Connection error", sq);
                }
                throw new DbUnavailableException(sq);
            }
            if(workflowLogger.isLoggable(Level.FINER)) {
                workflowLogger.finer("Entity does not Exist : Query = [" + this.deleteSqlStatement + "]");
            }
            throw new EntityException("Entity does not Exist.", 2);
        }catch (EntityException e) {
            workflowLogger.log(Level.WARNING,e.getMessage());
            throw e;
        }catch(Exception e){
            notifyDbConnectionFailure("Failed to execute '" + this.deleteSqlStatement + "' with keys '"+ Arrays.toString(keys) +"': "+e.getMessage());
            throw new DbUnavailableException(e);
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
        // Reached when every attempt hit a communications failure, or when a
        // BatchUpdateException's counts passed the check, and the method still returns true in
        // both cases.
        return true;
    }
    
    // Position 0 of the counts is the main entity and position i is children[i - 1]. Any count of
    // 0 or below counts as a failure, which includes the JDBC markers SUCCESS_NO_INFO and
    // EXECUTE_FAILED. Example: two children with counts [1, 0, 1] give 2 rows affected, fewer than
    // the 3 attempted, so EntityException with code 2 names the first child. A counts array
    // shorter than the attempted count also throws.
    private void checkResults(int attemptedUpdates, int [] updates, Entity entity, String err) throws EntityException {
        final Entity [] children = entity.getChildren();
        int rowsAffected = 0;
        StringBuilder msg = new StringBuilder();
        for(int i = 0; i < updates.length; i++) {
            if(updates[i] < 0 || updates[i] == 0) {
                Entity failEntity = null;
                if(i==0) {
                    failEntity = entity;
                } else {
                    failEntity = children[i-1];
                }
                final String parentId = failEntity.getParentId();
                msg.append("\nEntity '").append(failEntity.getKey()).append("' with parentId '");
                if(null != parentId) {
                    msg.append(parentId);
                }
                msg.append("' was not updated.");
            } else {
                rowsAffected++;
            }
        }
        msg.append(err);
        if (rowsAffected < attemptedUpdates) {
            throw new EntityException(msg.toString(), 2);
        }
    }
    // Applies the same rule with keys[i] matching counts[i]; err is appended in every case, but an
    // exception is thrown only when fewer rows succeeded than were attempted.
    private void checkResults(int attemptedUpdates, int [] updates, String[] keys, String err) throws EntityException {
        int rowsAffected = 0;
        StringBuilder msg = new StringBuilder();
        for(int i = 0; i < updates.length; i++) {
            if(updates[i] < 0 || updates[i] == 0) {
                msg.append("\nEntity '").append(keys[i]).append("' was not updated. No such entity in the container.");
            } else {
                rowsAffected++;
            }
        }
        msg.append(err);
        if (rowsAffected < attemptedUpdates) {
            throw new EntityException(msg.toString(), 2);
        }
    }
    
    /**
     * Get complete create table statement.
     * 
     * @param tableName the name of the table to be created
     * @return the generated query.
     */
    private String createPrimaryTableQuery(String tableName) {
        // The system properties persistent.container.create.table.prefix and
        // persistent.container.create.table.suffix, both empty by default, are placed verbatim
        // between CREATE and TABLE and after the closing parenthesis. The config id, blob and
        // expiry types come from the detected dbType, and idkey is the primary key, which is why a
        // duplicate insert fails with SQLSTATE class 23.
        String prefix = System.getProperty("persistent.container.create.table.prefix", "");
        String suffix = System.getProperty("persistent.container.create.table.suffix", "");
        String q = "CREATE "+prefix+" TABLE "+tableName+"( " 
                + COLUMN_IDKEY + " varchar(100) NOT NULL primary key"
                + ", " + COLUMN_PARENT_ID + " varchar(100) DEFAULT NULL"
                + ", " + COLUMN_CONFIGURATIONID + " "+dbType.TINYINT+" NOT NULL"
                + ", " + COLUMN_CONTAINERDATA + " "+dbType.BLOB+" DEFAULT NULL"
                + ", " + COLUMN_EXPTIME_MS + " "+dbType.BIGINT+" NOT NULL"
                + ", " + COLUMN_ORIGINHOST + " varchar(100) DEFAULT NULL "
                + ") " + suffix;
        return q;
    }
    private String createConfigIdTable() {
        // Maps node id strings to config ids. The config id is the primary key with default 0, and
        // the node id is a non-null varchar(100).
        String q = "CREATE TABLE " + TABLE_CONFIGURATIONID + "(" 
                + COLUMN_CONFIGURATIONID
                + " "
                + dbType.TINYINT
                + " default 0 PRIMARY KEY"
                + ", "
                + COLUMN_NODEID
                + " varchar(100) NOT NULL "
                + ")";
        return q;
    }
    /**
     * Creates the table and initial index if necessary
     * @throws ContainerException
     */
    private void createTable() throws ContainerException {
        String sqlQuery="";
        ResultSet probe = null;
        PreparedStatement selectStmnt = null;
        ConnectionWrapper connection = null;
        try {
            
            // createTable is called only from the constructor, and dbType starts as UNKNOWN, so
            // this branch always runs and borrows the connection used by every later step. The
            // product name is upper-cased, with null becoming "NULL", and matched by prefix
            // (suffix for SOLIDDB). An unmatched name leaves dbType as UNKNOWN.
            if(dbType == DbType.UNKNOWN) {
                if (connection == null) {
                    connection = borrowConnection();
                }
                
                final String dbProductName = ("" + connection.getConnection().getMetaData().getDatabaseProductName()).toUpperCase();
                if(dbProductName.startsWith("MYSQL")) {
                    dbType = DbType.MYSQL;
                } else if(dbProductName.startsWith("HSQL")) {
                    dbType = DbType.HSQLDB;
                } else if(dbProductName.endsWith("SOLIDDB")) {
                    dbType = DbType.SOLIDDB;
                } else if(dbProductName.startsWith("TIMESTEN")) {
                    dbType = DbType.TIMESTEN;
                } else if(dbProductName.startsWith("POSTGRESQL")) {
                    dbType = DbType.POSTGRESQL;
                }
            }
            
            boolean mainTableExist = false;
            boolean nodeConfigIdTableExist = false;
            try {
                // Probes the table by fetching at most one row. Any SQLException from the probe is
                // handled as an absent table, and creation is attempted further down.
                selectStmnt = connection.getStatement("select * from " + tableName);
                selectStmnt.setMaxRows(1);
                selectStmnt.setFetchSize(1);
                probe = selectStmnt.executeQuery();
                connection.commit();
                mainTableExist = probe != null;
                if(mainTableExist) {                    
                    boolean isOk = true;
                    StringBuilder info = new StringBuilder(tableName).append(" exist ");
                    // Having fewer columns than the six in ColumnDefs is fatal on its own,
                    // whatever the names turn out to be.
                    if(probe.getMetaData().getColumnCount() < ColumnDefs.values().length) {
                        isOk = false;
                        info.append("but have too few columns ").append(probe.getMetaData().getColumnCount()).append("/").append(ColumnDefs.values().length);
                    }
                    info.append("\n");
                    // Verify all columns and types
                    List<String> cols = new LinkedList<String>();
                    for(ColumnDefs d : ColumnDefs.values()) {
                        cols.add(d.NAME.toUpperCase());
                    }
                    for(int col = 1; col <= probe.getMetaData().getColumnCount(); col++) {
                        final String name = probe.getMetaData().getColumnName(col).toUpperCase();
                        final String type = probe.getMetaData().getColumnTypeName(col).toUpperCase();
                        final String expectedType = dbType.specificTypeName(ColumnDefs.typeOf(name)).toUpperCase();
                        if(!cols.contains(name)) {
                            info.append("non-standard column ").append(name).append(" with type ").append(type).append(" found.\n");
                        } else if(!expectedType.startsWith(type) && !type.startsWith(expectedType)) {
                            info.append("column '").append(name).append("' have the wrong type '").append(type);
                            info.append("' should have been '").append(expectedType).append("'.\n");
                            cols.remove(name);
                        } else {
                            cols.remove(name);
                        }
                    }
                    // missing standard columns
                    for(String d : cols) {
                        isOk = false;
                        info.append("missing column ").append(d).append(" type ").append(ColumnDefs.typeOf(d)).append("\n");
                    }
                    
                    if(initializationLogger.isLoggable(Level.WARNING)) {
                        initializationLogger.warning("Verifying table '"+tableName+"' : "+info.toString());
                    }
                    
                    if(!isOk) {
                        // ContainerException is not an SQLException, so it skips the catch below.
                        // The outer catch (Exception) then wraps it again with code 3.
                        throw new ContainerException(info.toString(), 0);
                    }
                    
                }
            } catch (SQLException e) {
                rollback(connection);
                // MySQL: "42S02" Table doesn't, exist
                // HSQL : "S0002" unknown table name
                // TimesTen: "S0002" Table or view does not exist.
                // DB2: "42704"
                // PostgreSQL: "42P01"
                // Oracle: "42000"
                String msg = "";
                // An unrecognized SQL state still leads to a creation attempt; it only adds a
                // prefix to the logged message.
                if(!noSuchTableCodes.contains(e.getSQLState())) {
                    msg = "Unrecognized SQL State : " + DbUtils.sqlError(e) + "\n";
                }
                msg = msg +  "Can't find table " + tableName + " will attempt to create it.";
                initializationLogger.warning(msg);
            } finally {
                closeResultSet(probe);
                closeStatement (selectStmnt);
                }

            
            PreparedStatement stmnt = null;
            ResultSet res = null;
            try {
                stmnt = connection.getStatement("select * from " + TABLE_CONFIGURATIONID);
                stmnt.setFetchSize(1);
                res = stmnt.executeQuery();
                connection.commit();
                nodeConfigIdTableExist = res != null;
            } catch (SQLException e) {
                rollback(connection);
                String msg = "";
                if(!noSuchTableCodes.contains(e.getSQLState())) {
                    msg = "Unrecognized SQL State : " + DbUtils.sqlError(e) + "\n";
                }
                msg = msg + "Can't find table " + TABLE_CONFIGURATIONID + " will attempt to create it.";
                initializationLogger.warning(msg);              
            } finally {
                closeResultSet(res);
                closeStatement(stmnt);
            }

            boolean replicationDisabled = false;
            // Replication is disabled before any CREATE runs. enableReplication in the finally
            // block runs on every path, even when replication was never disabled.
            if(!nodeConfigIdTableExist) {
                // Replication is disabled while tables are being created
                connectionPool.disableReplication();
                replicationDisabled = true;
                sqlQuery = createConfigIdTable();
                // Autocommit is switched off so the creation is committed explicitly; the finally
                // block switches it back on.
                connection.getConnection().setAutoCommit(false);
                final PreparedStatement createConfigTableStmnt = connection.getStatement(sqlQuery);
                createConfigTableStmnt.execute();
                connection.commit();
                connectionPool.addTableToReplicationScheme(TABLE_CONFIGURATIONID);
                if(initializationLogger.isLoggable(Level.FINER)) {
                    initializationLogger.finer("Table '" + TABLE_CONFIGURATIONID
                                            + "' was created in the database using query: '"+sqlQuery+"'");
                }
                notifySqlSuccess(sqlQuery);
            }
            if(!mainTableExist) {
                if(!replicationDisabled) {
                    connectionPool.disableReplication();
                    replicationDisabled = true;
                }
                sqlQuery = createPrimaryTableQuery(tableName);
                if(isFiner())
                    finer("Creating table "+tableName + " '"+sqlQuery+"'");
                connection.getConnection().setAutoCommit(false);
                final PreparedStatement createTableStmnt = connection.getStatement(sqlQuery);
                createTableStmnt.execute();
                // The index on PARENTID serves the sub-entity lookup and the delete with sub
                // entities. The table is added to the replication scheme only after the index has
                // been committed.
                try {
                // create index
                    sqlQuery = "create index ix_" + tableName + " on " + tableName + "( "+ COLUMN_PARENT_ID + " )";
                    if(isFiner())
                        finer("Creating index '"+sqlQuery+"'");
                    final PreparedStatement createIndexStmnt = connection.getStatement(sqlQuery);
                    createIndexStmnt.execute();
                    connection.commit();
                    if(isFiner())
                        finer("Adding table "+tableName+" to replication schema");
                    connectionPool.addTableToReplicationScheme(tableName);
                } catch (SQLException e) {
                    // if creating the index fails, drop the table and notify the error
                    String msg = "Command failed '"+sqlQuery+"' dropping table.\n";
                    
                    // Adds a TimesTen hint about table name length when the error code is 803, the
                    // state is 37000 and the name is longer than 27 characters.
                    if (e.getErrorCode() == 803 && "37000".equals(e.getSQLState()) && tableName.length() > TT_MAX_TABLE_NAME_LEN) {
                        msg += "\nTable name must not exceed "+TT_MAX_TABLE_NAME_LEN+" characters.\n";
                    }
                    msg += DbUtils.sqlError(e);
                    
                    initializationLogger.log(Level.SEVERE, msg, e);
                    // The table is dropped so that a later construction finds it absent and
                    // creates both the table and its index again, since the verification above
                    // does not look at indexes.
                    try {
                        final PreparedStatement dropTableStmnt = connection.getStatement("drop table " + tableName);
                        dropTableStmnt.execute();
                        connection.commit();
                    } catch (SQLException f) {
                        String nsg = ("\nFailed to drop table "+tableName+":\n" + DbUtils.sqlError(f));
                        initializationLogger.log(Level.SEVERE, nsg, f);
                        msg += nsg;
                    }
                    // Thrown inside the outer try, so it too is wrapped again by the catch
                    // (Exception) below with code 3.
                    throw new ContainerException(msg, 0, e);
                }
                if (initializationLogger.isLoggable(Level.FINER)) {
                    initializationLogger.finer("Table '" + tableName
                                            + "' was created in the database using query: '"+sqlQuery+"'");
                }
                notifySqlSuccess(sqlQuery);
            }
        } catch (Exception e) {
            String msg = "Failure initializing db components: '" + sqlQuery + "'\n" +
                    (e instanceof SQLException ? DbUtils.sqlError((SQLException) e) : e.getMessage());
            initializationLogger.log(Level.SEVERE, msg, e);
            lastSqlSuccessful = false;
            notifyDbConnectionFailure(msg);
            throw new ContainerException(msg, 3, e);
        } finally {
            try {
                // Autocommit is set back to true before the connection goes back to the pool for
                // other callers.
                connection.getConnection().setAutoCommit(true);
            } catch (Exception e) {

            }
            closeResultSet (probe);
            closeStatement (selectStmnt);
            connectionPool.enableReplication();
            returnConnection(connection);
        }
    }

    private boolean isFiner() {
        return initializationLogger.isLoggable(Level.FINER);
    }    
    private void finer(String msg) {
        initializationLogger.finer(msg);
    }
    
    @Override
    public void removeFromConfig(String config) {
    }

    @Override
    public int removeFromHost(String host) throws DbUnavailableException {
        String deleteQuery = "delete from "+tableName+" where " + COLUMN_ORIGINHOST + " = ?";
        int deletedRows = 0;
        ConnectionWrapper connection = null;
        PreparedStatement stmnt = null;
        try {
            for (int i = 0; i < connectionPool.getMaxActive(); i++) {
                try {
                    connection = borrowConnection();
                    stmnt = connection.getStatement(deleteQuery);
                    stmnt.setString(1, host);
                    deletedRows = stmnt.executeUpdate();
                    connection.commit();
                    if(workflowLogger.isLoggable(Level.FINEST))
                        workflowLogger.finest("Removed "+deletedRows+" entries from '"+tableName+"' where host was '"+host+"'.");
                    notifySqlSuccess(deleteQuery);
                    notifyDbConnectionEstablished();
                    break;
                } catch (CommunicationsException communicationsException) {
                    notifyDbConnectionFailure(communicationsException.getMessage());
                    try {
                        connectionPool.invalidateObject(connection);
                    } catch (Exception e1) {
                        communicationLogger.log(Level.WARNING,"Caught exception while invalidating connection",e1);
                    }
                    connection = null;
                }
            }
        }catch (SQLException e) {
            rollback(connection);
            notifySqlFailure("Failed to delete entities with origin host '"+host+"' from '"+tableName+"'. SQL Exception:" + DbUtils.sqlError(e), deleteQuery);
            throw new DbUnavailableException(e);
        }catch(DbUnavailableException e) {
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute DELETE SQL. Reason:" + e.getMessage());
            throw e;
        } finally {
            clearStatement(stmnt);
            returnConnection(connection);
        }
        return deletedRows;
    }
    // Only clears the parameters and leaves the statement from connection.getStatement open, while
    // closeStatement closes it. SQL errors are swallowed.
    private void clearStatement(PreparedStatement stmnt) {
        if (stmnt != null) { try {
             stmnt.clearParameters();
         } catch (SQLException e) {
         }
        }
    }
    private void closeStatement(PreparedStatement stmnt) {
        if (stmnt != null) { try {
             stmnt.close();
         } catch (SQLException e) {
         }
        }
    }
    @Override
    public void shutdown() {
    }

    // Accepts null and swallows any error on close, so the finally blocks can call it on a result
    // set that may never have been opened.
    private void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try { rs.close();} catch (SQLException ex) {}
        }
    }
}
