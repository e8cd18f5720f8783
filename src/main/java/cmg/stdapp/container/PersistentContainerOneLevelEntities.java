/*
 * Stores entities as rows of one database table keyed by idkey, holding each entity's map data
 * serialised into a BLOB and its expiry time in milliseconds. Construction builds the SQL text and
 * detects the database product. It then checks or creates both the entity table and the
 * CONFIGURATIONID table it references, and looks up or allocates this node's one-byte config id,
 * which each entity insert writes. Every data method borrows a pooled connection, retries on MySQL
 * communications failures up to the pool's maximum active count, and returns the connection in a
 * finally block. Errors and recoveries go out through Services.notify, deduplicated by shared
 * flags.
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
 *
 * Implementation of the ContainerIntf storing entities in a database table.
 */
public class PersistentContainerOneLevelEntities implements ContainerIntf {

   /**
    * Starts as UNKNOWN, so createTable, run from the constructor, always detects the product from
    * the connection metadata. The detected value then supplies the column type text used when
    * creating tables and when checking existing ones.
    */
   private DbType dbType = DbType.UNKNOWN;

   public final static String COLUMN_IDKEY = "idkey";

   public final static String COLUMN_ORIGINHOST = "originHost";

   public final static String COLUMN_NODEID = "nodeId";

   public final static String COLUMN_CONFIGURATIONID = "configId";

   public final static String COLUMN_CONTAINERDATA = "containerData";

   public final static String COLUMN_EXPTIME_MS = "exptime_ms";

   public final static String TABLE_CONFIGURATIONID = "CONFIGURATIONID";

   /**
    * The four columns that createTable requires in an existing entity table, each with its generic
    * SQL type name and the Java type stored in it.
    */
   public static enum ColumnDefs {
      ID(COLUMN_IDKEY, "VARCHAR", String.class), CONFIGID(COLUMN_CONFIGURATIONID, "TINYINT", Byte.class), DATA(
            COLUMN_CONTAINERDATA, "BLOB", byte[].class), EXPIRY(COLUMN_EXPTIME_MS, "BIGINT", Long.class);

      public final String NAME;

      public final String TYPE;

      public final Class<?> CLASS;

      private ColumnDefs(String n, String type, Class<?> clazz) {
         NAME = n;
         TYPE = type;
         CLASS = clazz;
      }

      /**
       * Names are compared without regard to case, e.g. enumOf("CONTAINERDATA") gives DATA. A name
       * matching no column returns null, so typeOf and classOf also return null for it.
       */
      public static ColumnDefs enumOf(String name) {
         for (ColumnDefs d : ColumnDefs.values()) if (d.NAME.equalsIgnoreCase(name)) return d;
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

   /**
    * Set once a PERS_CONT_COM_ERROR notification has been sent and cleared when
    * PERS_CONT_CONN_CEASE is sent. Repeated connection failures therefore raise one notification
    * and after that only log warnings.
    */
   private boolean connectionErrorSent = false;

   /**
    * False until an SQL success has been reported. Together with states it decides whether
    * notifySqlSuccess sends the PERS_CONT_SQL_ERROR_CEASE notification.
    */
   private boolean lastSqlSuccessful = false;

   private final String name;

   private final String tableName;

   /**
    * Milliseconds used as the second Entity constructor argument for rows read back.
    * entityFromResultSet adds it to the current time and readAhead passes it alone; in both the
    * stored expiry is then set on the entity.
    */
   private final int lifeTime;

   private final DatabaseConnectionPool connectionPool;

   private final EventFactory eventFactory;

   private final Logger initializationLogger;

   private final Logger communicationLogger;

   private final Logger workflowLogger;

   private String putEntitySqlStatement = "";

   private String getEntitySqlStatement;

   private String updateEntitySqlStatement;

   /**
    * One-byte id from the CONFIGURATIONID table. It fills the configId column of each inserted row
    * and is what getOwnerId returns.
    */
   private final byte nodeConfigId;

   /**
    * SQL states that createTable treats as a missing table when it probes one. Any other state is
    * logged as unrecognised, but table creation is still attempted.
    */
   private List<String> noSuchTableCodes = Arrays.asList("42S02", "S0002");

   /**
    * SQL states already reported by notifySqlFailure. Each state raises PERS_CONT_SQL_ERROR once,
    * until notifySqlSuccess clears the set.
    */
   private final Set<String> states = new HashSet<String>();

   /**
    * Builds the parameterised select, insert and update texts once for the configured table. The
    * select lists idkey, exptime_ms, containerData in the order entityFromResultSet reads them by
    * index. The insert binds key, expiry, data and config id; the update binds expiry, data, then
    * key.
    */
   private void createSql() {
      getEntitySqlStatement = "select " + COLUMN_IDKEY + ", " + COLUMN_EXPTIME_MS + ", " + COLUMN_CONTAINERDATA
            + " from " + tableName + " where " + COLUMN_IDKEY + " = ?";

      putEntitySqlStatement = "INSERT  INTO " + tableName + " (" + COLUMN_IDKEY + ", " + COLUMN_EXPTIME_MS + ", "
            + COLUMN_CONTAINERDATA + ", " + COLUMN_CONFIGURATIONID + ") VALUES(?,?,?,?)";

      updateEntitySqlStatement = "UPDATE " + tableName + " set exptime_ms = ? ," + "containerdata = ? where "
            + COLUMN_IDKEY + " = ?";
   }

   /**
    * Constructor.
    * 
    * @param nodeConfigId
    *           The node id used to look up the config id of this node.
    * @param containerName
    *           The unique name of this instance.
    * @param table
    *           The name of the database table where you want to store entities.
    * @param connectionPool
    *           The connection pool to use.
    * @param writeBehindPeriod
    *           The lifetime in milliseconds given to entities read from the
    *           database.
    * @param eventFactory
    *           The MapEvent factory to use when sending notifications.
    * @param initLog
    *           The logger for initialization info.
    * @param comLog
    *           The logger for communication info.
    * @param workLog
    *           The logger for regular logging info.
    */
   PersistentContainerOneLevelEntities(String nodeConfigId, String containerName, String table,
         DatabaseConnectionPool connectionPool, int writeBehindPeriod, EventFactory eventFactory, Logger initLog,
         Logger comLog, Logger workLog) throws ContainerException {
      // Fields are assigned first because the later steps use the pool, loggers and table name.
      // createTable must run before getNodeConfigId, since it creates the CONFIGURATIONID table
      // that the lookup queries.
      this.name = containerName;
      this.tableName = table;
      this.connectionPool = connectionPool;
      this.lifeTime = writeBehindPeriod;
      this.eventFactory = eventFactory;
      this.initializationLogger = initLog;
      this.communicationLogger = comLog;
      this.workflowLogger = workLog;
      createSql();
      createTable();
      this.nodeConfigId = getNodeConfigId(nodeConfigId);
   }

   /**
    * @return {@inheritDoc}
    */
   @Override
   public Byte getOwnerId() {
      return nodeConfigId;
   }

   /**
    * Fetch the config id from the database for this node.
    * <p>
    * 1. A new config id is created if needed.
    * <p>
    * 2. configId starts from 1.
    *
    * @param nodeConfigId
    *           The node id to look up.
    * @return The node config id.
    */
   protected final byte getNodeConfigId(String nodeConfigId) throws ContainerException {
      // 0 means "not found": if the select by nodeId returns no row, id stays 0 and a new id is
      // allocated below. If several rows match, the last one read wins.
      byte id = 0;
      String select = "select " + COLUMN_CONFIGURATIONID + " from " + TABLE_CONFIGURATIONID + " where "
            + COLUMN_NODEID + " = ?";
      String insert = "insert into " + TABLE_CONFIGURATIONID + " ( " + COLUMN_CONFIGURATIONID + ", " + COLUMN_NODEID
            + ") values ( ?, ? )";
      ConnectionWrapper connection = null;
      try {
         connection = borrowConnection();
         PreparedStatement stmnt = connection.getStatement(select);
         stmnt.setString(1, nodeConfigId);
         ResultSet rs = stmnt.executeQuery();
         while (rs.next()) id = rs.getByte(1);
         // A new id is one more than the largest existing configId. On an empty table max() yields
         // SQL NULL, which getByte reads as 0, so the first node gets 1. If the largest is 3, this
         // node is stored with 4.
         if (id == 0) // not found - SELECT max(configId) and add one to the
                      // value
         {
            Statement maxStmnt = connection.getConnection().createStatement();
            try {
               rs = maxStmnt.executeQuery("select max(" + COLUMN_CONFIGURATIONID
                     + ") from " + TABLE_CONFIGURATIONID);
               if (rs.next()) id = rs.getByte(1);
            } finally {
               maxStmnt.close();
            }
            stmnt = connection.getConnection().prepareStatement(insert);
            try {
               id++;
               stmnt.setInt(1, id);
               stmnt.setString(2, nodeConfigId);
               stmnt.executeUpdate();
            } finally {
               stmnt.close();
            }
         }
         return id;
      } catch (SQLException sq) {
         throw new ContainerException("Failed to fetch node config id. SQL query: " + select + ".\n"
               + DbUtils.sqlError(sq), 0, sq);
      } finally {
         returnConnection(connection);
      }
   }

   /**
    * Deletes entities from the table.
    * 
    * @return The number of removed/expired entrys. Only expired in case of
    *         onlyExpired = true.
    * 
    */
   public int clear(boolean onlyExpired) {
      int rowsAffected = 0;
      // With onlyExpired, the current time is written into the statement text and a row counts as
      // expired when its exptime_ms is below it. At time 1000 the statement ends with "where
      // exptime_ms < 1000". Without onlyExpired every row is deleted.
      String sqlQuery = "DELETE FROM " + tableName + (onlyExpired ? " where " + COLUMN_EXPTIME_MS + " < "
            + System.currentTimeMillis() : "");
      if (workflowLogger.isLoggable(Level.FINER)) workflowLogger.finer("Empty database table. SQL query: " + sqlQuery);
      ConnectionWrapper connection = null;
      Statement stmt = null;

      try {
         // Retry pattern shared by the data methods. Each attempt borrows a fresh connection and
         // breaks out on success. A CommunicationsException from the MySQL driver invalidates that
         // connection so the pool drops it, and the next attempt borrows another, up to
         // getMaxActive attempts. Other SQLExceptions leave the loop and reach the outer handler.
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               stmt = connection.getConnection().createStatement();
               rowsAffected = stmt.executeUpdate(sqlQuery);
               // Only this method and createTable call notifySqlSuccess. A successful delete here
               // can therefore send the SQL-error cease notification, whereas the other data
               // methods report the connection cease instead.
               notifySqlSuccess(sqlQuery);
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               // Cleared so the finally block does not hand an invalidated connection back to the
               // pool. After a success the loop exits still holding the live connection, which the
               // finally block returns.
               connection = null;
            }
         }
      } catch (SQLException e) {
         // Both handlers only notify, so this method never throws and returns 0 when the delete
         // did not run.
         notifySqlFailure("SQL error when trying to empty table. " + sqlQuery + ".\n" + DbUtils.sqlError(e), e);
      } catch (Exception e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed during emptying table. Reason : " + e.getMessage());
      } finally {
         // The connection goes back to the pool before the statement is closed, and errors from
         // close are ignored.
         returnConnection(connection);
         if (stmt != null) try {
            stmt.close();
         } catch (Exception x) {
         }
      }
      return rowsAffected;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void clear() {
      // Deletes every row regardless of expiry and discards the count that clear(false) returns.
      clear(false);
   }

   /**
    * @return True if entity present in the table.
    */
   public boolean containsKey(String key) throws DbUnavailableException {
      String sqlQuery = null;
      ResultSet rs = null;
      boolean entityPresent = false;
      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               sqlQuery = "select count(" + COLUMN_IDKEY + ") from " + tableName + " where " + COLUMN_IDKEY + " = ? ";
               PreparedStatement stmnt = connection.getStatement(sqlQuery);
               // String.valueOf turns a null key into the text "null", which is then looked up
               // like any other key.
               stmnt.setString(1, String.valueOf(key));
               rs = stmnt.executeQuery();
               while (rs.next()) entityPresent = rs.getInt(1) == 1 ? true : false;
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         notifySqlFailure("Failed to fetch entities from the database. SQL query: " + sqlQuery + ".\n"
               + DbUtils.sqlError(e), e);
         // SQL errors are reported and rethrown as DbUnavailableException. If every attempt hits a
         // communications failure, no exception follows and false is returned.
         throw new DbUnavailableException(e);
      } catch (DbUnavailableException e) {
         // borrowConnection has already notified pool failures and set the connection error flag.
         // This second call is therefore only logged as a warning.
         notifyDbConnectionFailure(e.getMessage());
         throw e;
      } finally {
         returnConnection(connection);
      }
      return entityPresent;
   }

   @Override
   public boolean delete(String key, boolean hasWriteBehind) throws EntityException {
      // The write-behind flag makes no difference here: the row is deleted at once in both cases.
      return delete(key);
   }

   /**
    * @param key
    *           The key of the entity to be deleted.
    */
   @Override
   public boolean delete(String key) throws EntityException {
      // Returns true when at least one row was removed. A missing key gives false, not an
      // exception.
      String deleteQuery = "delete from " + tableName + " where " + COLUMN_IDKEY + " = ?";
      int deletedRows = 0;
      ConnectionWrapper connection = null;

      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               PreparedStatement stmnt = connection.getStatement(deleteQuery);
               stmnt.setString(1, key);
               deletedRows = stmnt.executeUpdate();
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         notifySqlFailure("Failed to delete entity [" + key + "] from the database. SQL Exception:"
               + DbUtils.sqlError(e), e);
         throw new DbUnavailableException(e);
      } catch (DbUnavailableException e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to execute DELETE SQL." + "Reason:" + e.getMessage());
         throw e;
      } finally {
         returnConnection(connection);
      }
      return deletedRows > 0;
   }

   /**
    * Try to borrow connections from the pool.
    */
   private ConnectionWrapper borrowConnection() throws DbUnavailableException {
      // Any pool failure, including a null result, is reported and turned into
      // DbUnavailableException. Callers therefore get either a usable connection or that
      // exception. The message uses DbUtils.sqlError when the cause is an SQLException.
      ConnectionWrapper c = null;
      try {
         c = (ConnectionWrapper) connectionPool.borrowObject();
         if (c == null) {
            throw new Exception("Pool returned null");
         }
         return c;
      } catch (Exception e) {
         notifyDbConnectionFailure("Failed to get connection from pool:\n"
               + (e instanceof SQLException ? DbUtils.sqlError((SQLException) e) : e.getMessage()));
         throw new DbUnavailableException(e);
      }
   }

   /**
    * Try to return a connection to the pool.
    */
   private void returnConnection(ConnectionWrapper connection) {
      // A closed connection is invalidated so the pool will not lend it again; an open one is
      // returned for reuse. Null is ignored, which lets finally blocks call this after a failed
      // borrow. Any exception is swallowed, so cleanup cannot replace the caller's own result or
      // exception.
      try {
         if (connection != null) {
            if (connection.getConnection().isClosed()) connectionPool.invalidateObject(connection);
            else connectionPool.returnObject(connection);
         }
      } catch (Exception x) {
      }
   }

   /**
    * Reads by position, so the result set must list idkey, exptime_ms and containerData in that
    * order, as the queries in getEntity and getEntities do. The stored expiry is set on the new
    * entity. Its data is the MapEvent decoded from the BLOB, or null when the decoded value is not
    * a map.
    */
   protected final Entity entityFromResultSet(ResultSet rs) throws SQLException {
      Entity entity = new Entity(rs.getString(1), System.currentTimeMillis() + lifeTime);
      entity.setExpireTime(rs.getLong(2));
      MapEvent containerEvent = blob2map(rs.getBytes(3));
      entity.setData(containerEvent);
      return entity;
   }

   /**
    * @param key
    *           The key of the entity to be fetched.
    * @return The entity or null if not found.
    */
   @Override
   public Entity getEntity(String key) throws EntityException {
      // Null is returned when no row has the key, and also when every attempt fails with a
      // communications error.
      Entity entity = null;
      String sqlQuery = null;
      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               PreparedStatement stmnt = connection.getStatement(getEntitySqlStatement);
               stmnt.setString(1, String.valueOf(key));
               ResultSet rs = stmnt.executeQuery();
               while (rs.next()) entity = entityFromResultSet(rs);
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         String msg = "Failed to fetch entities from the database. SQL query: " + sqlQuery + ".\n"
               + DbUtils.sqlError(e);
         notifySqlFailure(msg, e);
         throw new DbUnavailableException(msg, e);
      } finally {
         returnConnection(connection);
      }
      return entity;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getEntities(EntityListener consumer) throws EntityException {
      // Each row is passed to the consumer as it is read, so the consumer runs while the
      // connection is borrowed. If a communications failure interrupts the rows and a later
      // attempt succeeds, that attempt delivers the rows again from the start.
      String sqlQuery = null;
      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               sqlQuery = "select " + COLUMN_IDKEY + ", " + COLUMN_EXPTIME_MS + ", " + COLUMN_CONTAINERDATA + " from "
                     + tableName;
               PreparedStatement stmnt = connection.getStatement(sqlQuery);
               ResultSet rs = stmnt.executeQuery();
               while (rs.next()) {
                  consumer.consume(entityFromResultSet(rs));
               }
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         String msg = "Failed to fetch entities from the database. SQL query: " + sqlQuery + ".\n"
               + DbUtils.sqlError(e);
         notifySqlFailure(msg, e);
         // SQL errors become EntityException with code 3, carrying the message built above.
         throw new EntityException(msg, 3, e);
      } finally {
         returnConnection(connection);
      }
   }

   /**
    * @param entity
    *           The entity that should be stored.
    */
   @Override
   public void putEntity(Entity entity) throws EntityException {

      // Changes to 4 only when the insert fails with SQL state 23000.
      int retVal = 1; // default error

      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               // Always an insert. An existing key is not overwritten but fails with a constraint
               // violation; updateEntity is the path for changing stored rows.
               PreparedStatement stmnt = connection.getStatement(putEntitySqlStatement);
               stmnt.setString(1, String.valueOf(entity.getKey()));
               stmnt.setLong(2, entity.getExpireTime());
               stmnt.setBytes(3, map2blob(entity));
               stmnt.setByte(4, nodeConfigId);
               stmnt.executeUpdate();
               if (workflowLogger.isLoggable(Level.FINER)) workflowLogger.finer("Inserted Entity in DB using '"
                     + putEntitySqlStatement + "' with data ('" + String.valueOf(entity.getKey()) + "', "
                     + entity.getExpireTime() + "" + ", blob, '" + nodeConfigId + "' )");
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
               // Unlike the other methods, running out of attempts raises an error here. With
               // getMaxActive of 3, a failure at attempt index 2 throws DbUnavailableException,
               // which the outer handler below reports and rethrows.
               if (i == connectionPool.getMaxActive() - 1) throw new DbUnavailableException(communicationsException);
            }
         }
      } catch (SQLException sq) {
         String msg = DbUtils.sqlError(sq);
         // SQL state 23000 is the standard integrity-constraint class, such as a duplicate idkey.
         // It gives EntityException code 4 with no notification. Every other SQL error is treated
         // as the database being unavailable.
         if ("23000".equals(sq.getSQLState())) {
            retVal = 4;
            msg = "Entity Already Exist";
            if (workflowLogger.isLoggable(Level.FINER)) workflowLogger.log(Level.FINER, "Entity Already Exist : Query = ["
                  + putEntitySqlStatement + "] failed.", sq);
            throw new EntityException(msg, retVal, sq);
         } else {
            notifyDbConnectionFailure("DB Connection Failure. Failed to insert :" + msg);
            throw new DbUnavailableException(sq);
         }
      } catch (DbUnavailableException e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to execute Insert SQL." + "Reason:" + e.getMessage());
         throw e;
      } finally {
         returnConnection(connection);
      }
   }

   /**
    * Decodes with a MapSerializer using the default charset from I18nUtil and wraps a decoded Map
    * in a new MapEvent from the event factory. Any other decoded value yields null.
    */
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
         mapEvent.setParameterContainer((Map) o);
         return mapEvent;
      }
      return null;
   }

   /**
    * Serialises only the entity's data; the key and expiry are stored in their own columns.
    */
   private byte[] map2blob(Entity entity) {
      MapSerializer ms = null;
      try {
         ms = new MapSerializer(I18nUtil.getDefaultCharsetName());
      } catch (UnsupportedEncodingException e) {
      }
      // The encoded data must fit in 102400 bytes (100 KiB), as in PersistentContainer. After flip
      // the limit equals the bytes written, so 300 encoded bytes give a 300-byte array.
      ByteBuffer buf = ByteBuffer.allocate(102400);
      ms.encodeValue(entity.getData(), buf);
      buf.flip();
      byte[] arr = Arrays.copyOf(buf.array(), buf.limit());

      return arr;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<String> getKeySet() throws EntityException {
      String sqlQuery = null;
      ResultSet rs = null;
      ConnectionWrapper connection = null;
      // A new set is filled on each call. It comes back empty for an empty table and also when
      // every attempt fails with a communications error.
      Set<String> keys = new HashSet<String>();
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               sqlQuery = "select " + COLUMN_IDKEY + " from " + tableName;
               PreparedStatement stmnt = connection.getStatement(sqlQuery);
               rs = stmnt.executeQuery();
               while (rs.next()) keys.add(rs.getString(1));
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         notifySqlFailure(
               "Failed to fetch entities from the database. SQL query: " + sqlQuery + "\n" + DbUtils.sqlError(e), e);
         throw new DbUnavailableException(e);
      } catch (DbUnavailableException e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: "
               + e.getMessage());
         throw e;
      } finally {
         returnConnection(connection);
      }
      return keys;
   }

   /**
    * @return The number of entities.
    */
   @Override
   public int getNumberOfEntities() throws EntityException {
      String sqlQuery = null;
      ResultSet rs = null;
      ConnectionWrapper connection = null;
      // Receives count(*). It stays 0 if no attempt completes the query.
      int retVal = 0;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               sqlQuery = "select count(*) from " + tableName;
               PreparedStatement stmnt = connection.getStatement(sqlQuery);
               rs = stmnt.executeQuery();
               while (rs.next()) retVal = rs.getInt(1);
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         notifySqlFailure(
               "Failed to fetch entities from the database. SQL query: " + sqlQuery + "\n" + DbUtils.sqlError(e), e);
         throw new DbUnavailableException(e);
      } catch (DbUnavailableException e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: "
               + e.getMessage());
         throw e;
      } finally {
         returnConnection(connection);
      }
      return retVal;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getSize() {
      // Never throws, even if there is an error with the database.
      int retVal = 0;
      // Any failure, including DbUnavailableException, leaves 0 here, so isEmpty reports true
      // while the database cannot be reached.
      try {
         retVal = getNumberOfEntities();
      } catch (Exception e) {
         // Really do nothing here since there is simple error handling in
         // getNumberOfEntities.
      }
      return retVal;
   }

   /**
    * @return True if no entities stored.
    */
   @Override
   public boolean isEmpty() {
      return getSize() == 0;
   }

   /**
    * @param period
    *           The time in milliseconds to read ahead.
    * @return All entities that are about to expire with data not set.
    */
   @Override
   public List<Entity> readAhead(int period) {
      // Returns keys and expiry times only. The BLOB column is not selected, so these entities
      // carry no data.
      List<Entity> lst = new LinkedList<Entity>();
      String sqlQuery = null;
      ResultSet rs = null;
      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               sqlQuery = "select " + COLUMN_IDKEY + ", " + COLUMN_EXPTIME_MS + " from " + tableName + " where "
                     + COLUMN_EXPTIME_MS + " < ?";
               PreparedStatement stmnt = connection.getStatement(sqlQuery);
               // The cutoff is the current time plus period, so rows that have already expired are
               // included. At time 10000 with period 500, every row expiring before 10500 is
               // listed.
               stmnt.setLong(1, System.currentTimeMillis() + period);
               rs = stmnt.executeQuery();
               while (rs.next()) {
                  Entity entity = new Entity(rs.getString(1), lifeTime);
                  entity.setExpireTime(rs.getLong(2));
                  lst.add(entity);
               }
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException e) {
         // Errors are only notified and never thrown, so a failure yields an empty or partial
         // list.
         notifySqlFailure(
               "Failed to fetch entities from the database. SQL query: " + sqlQuery + "\n" + DbUtils.sqlError(e), e);
      } catch (Exception ex) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to fetch entities from the database. Reason: "
               + ex.getMessage());
      } finally {
         returnConnection(connection);
      }
      return lst;
   }

   /**
    * Delete all expired entries from the database.
    *
    * @return The number of removed entries.
    */
   @Override
   public int removeOldEntity() {
      return this.clear(true);
   }

   /**
    * @param sqlQuery
    *           The SQL query that was sent.
    */
   private void notifySqlSuccess(String sqlQuery) {
      // Sends the cease notification only while an error is outstanding, then resets both
      // lastSqlSuccessful and the reported states. lastSqlSuccessful starts false, so the first
      // success after construction also sends it.
      if (!lastSqlSuccessful || !states.isEmpty()) {
         Services.notify(name, NotificationId.getNotificationId("PERS_CONT_SQL_ERROR_CEASE"), "Query executed :"
               + sqlQuery, "");
         lastSqlSuccessful = true;
         states.clear();
      }
   }

   /**
    * @param cause
    *           The description of the failure.
    * @param e
    *           The SQL exception that was caught.
    */
   private void notifySqlFailure(String cause, SQLException e) {
      // Every failure is logged, but a notification goes out only for an SQL state not yet in
      // states. A cause longer than 200 characters is cut to its first 200, with line breaks
      // turned into spaces.
      workflowLogger.warning(cause);
      if (!states.contains(e.getSQLState())) {
         states.add(e.getSQLState());
         Services.notify(name, NotificationId.getNotificationId("PERS_CONT_SQL_ERROR"),
               cause.length() > 200 ? cause.substring(0, 200).replaceAll("\n", " ") : cause, "");
      }
      lastSqlSuccessful = false;
   }

   /**
    * Sends PERS_CONT_CONN_CEASE only after a failure was notified, so while the connection is
    * healthy each success costs just a flag check.
    */
   private void notifyDbConnectionEstablished() {
      if (connectionErrorSent) {
         if (communicationLogger.isLoggable(Level.FINER)) communicationLogger
               .finer("Database is up again. Connection error ceased");
         Services.notify(name, NotificationId.getNotificationId("PERS_CONT_CONN_CEASE"),
               "Communication to database restored", "");
         connectionErrorSent = false;
      }
   }

   private void notifyDbConnectionFailure(String reason) {
      if (!connectionErrorSent) // only one notification until the error ceases.
      {
         communicationLogger.severe(reason);
         // The notification text is at most 200 characters, with line breaks replaced by spaces; a
         // 350-character reason is cut to its first 200.
         Services.notify(name, NotificationId.getNotificationId("PERS_CONT_COM_ERROR"),
               reason.substring(0, Math.min(reason.length(), 200)).replaceAll("\n", " "), "");
         connectionErrorSent = true;
      } else {
         communicationLogger.warning(reason);
      }
   }

   /**
    * @param entity
    *           The entity that should be updated.
    */
   @Override
   public void updateEntity(Entity entity) throws EntityException {
      // Writes a new expiry and new data for an existing key. Zero affected rows means no such key
      // and throws EntityException code 2. That exception is caught by the EntityException clause
      // below and rethrown unchanged, so it does not pass through the retry handler.
      ConnectionWrapper connection = null;
      try {
         for (int i = 0; i < connectionPool.getMaxActive(); i++) {
            try {
               connection = borrowConnection();
               PreparedStatement stmnt = connection.getStatement(updateEntitySqlStatement);
               stmnt.setLong(1, entity.getExpireTime());
               stmnt.setBytes(2, map2blob(entity));
               stmnt.setString(3, String.valueOf(entity.getKey()));
               int rewsAffected = stmnt.executeUpdate();
               if (rewsAffected == 0) {
                  throw new EntityException("Failed to update entity + '" + entity.getKey() + "'. No entity found.",
                        2);
               }
               if (workflowLogger.isLoggable(Level.FINER)) workflowLogger.finer("Updated Entity in DB using ["
                     + updateEntitySqlStatement + "]");
               notifyDbConnectionEstablished();
               break;
            } catch (CommunicationsException communicationsException) {
               notifyDbConnectionFailure(communicationsException.getMessage());
               try {
                  connectionPool.invalidateObject(connection);
               } catch (Exception e1) {
                  communicationLogger.log(Level.WARNING, "Caught exception while invalidating connection", e1);
               }
               connection = null;
            }
         }
      } catch (SQLException sq) {
         // An error code of 0 is taken as the database being down and reported as a connection
         // failure. Any other vendor code is read as the row being absent and gives
         // EntityException code 2.
         if (sq.getErrorCode() == 0) { // DB down
            notifyDbConnectionFailure("DB Connection Failure. Failed to execute UPDATE SQL." + "Reason:"
                  + sq.getMessage());
            if (communicationLogger.isLoggable(Level.FINER)) communicationLogger
                  .log(Level.FINER, "Connection error", sq);
            throw new DbUnavailableException(sq);
         } else {
            if (workflowLogger.isLoggable(Level.FINER)) workflowLogger.finer("Entity does not Exist : Query = ["
                  + updateEntitySqlStatement + "]");
            throw new EntityException("Entity does not Exist.", 2);
         }
      } catch (EntityException e) {
         throw e;
      } catch (Exception e) {
         notifyDbConnectionFailure("DB Connection Failure. Failed to execute UPDATE SQL." + "Reason:" + e.getMessage());
         throw new DbUnavailableException(e);
      } finally {
         returnConnection(connection);
      }
   }

   /**
    * Builds the entity table DDL from the detected dbType's type text and two optional system
    * properties. With empty properties and table T it reads "CREATE  TABLE T(idkey varchar(100)
    * NOT NULL primary key,configId ... not null, containerData ... DEFAULT NULL,exptime_ms ... NOT
    * NULL, constraint FK_TConfId foreign key (configId) references CONFIGURATIONID(configId)) ".
    */
   private String createPrimaryTableQuery(String tableName) {
      StringBuilder query = new StringBuilder();
      // Optional prefix and suffix for the CREATE TABLE statement, taken from
      // system properties.
      String prefix = System.getProperty("persistent.container.create.table.prefix", "");
      // The prefix goes between CREATE and TABLE, so CACHED gives "CREATE CACHED TABLE". The
      // suffix is appended after the closing parenthesis.
      Object suffix = System.getProperty("persistent.container.create.table.suffix", "");

      query.append("CREATE " + prefix + " TABLE ").append(tableName);
      query.append('(');

      query.append(COLUMN_IDKEY).append(" varchar(100) NOT NULL primary key,");
      query.append(COLUMN_CONFIGURATIONID).append(" ").append(dbType.TINYINT).append(" not null, ");
      query.append(COLUMN_CONTAINERDATA).append(" ").append(dbType.BLOB).append(" DEFAULT NULL,");
      query.append(COLUMN_EXPTIME_MS).append(" ").append(dbType.BIGINT).append(" NOT NULL");
      query.append(configIdConstraint(tableName));
      query.append(") ").append(suffix);
      return query.toString();
   }

   /**
    * configId is the primary key here, so every node id stored maps to a distinct one-byte id. The
    * entity tables' foreign keys refer to this column.
    */
   private String createConfigIdTable() {
      return "CREATE TABLE " + TABLE_CONFIGURATIONID + "(" + COLUMN_CONFIGURATIONID + " " + dbType.TINYINT
            + " default 0 PRIMARY KEY, " + COLUMN_NODEID + " varchar(100) NOT NULL )";
   }

   /**
    * The constraint name is built from the table name, e.g. FK_ENTITIESConfId for table ENTITIES,
    * so each entity table gets its own constraint.
    */
   private String configIdConstraint(String tableName) {
      String constr = ", constraint FK_" + tableName + "ConfId foreign key (" + COLUMN_CONFIGURATIONID
            + ") references " + TABLE_CONFIGURATIONID + "(" + COLUMN_CONFIGURATIONID + ")";
      return constr;
   }

   /**
    * If the container table does not exist in this connection pool, thentable
    * will be created.
    *
    * Otherwise, the existing table is used.
    */
   // ALWAYS THROW SOMETHING IF NOT BEING ABLE TO CREATE/CHECK STRUCTURE
   private void createTable() throws ContainerException {
      String sqlQuery = "";
      ConnectionWrapper connection = null;

      try {
         // dbType is UNKNOWN when this runs from the constructor, so detection always runs and the
         // connection is borrowed here. The upper-cased product name is matched by prefix, except
         // SolidDB, which is matched by suffix. An unmatched name leaves dbType UNKNOWN.
         if (dbType == DbType.UNKNOWN) {
            if (connection == null) {
               connection = borrowConnection();
            }
            String dbProductName = ("" + connection.getConnection().getMetaData().getDatabaseProductName())
                  .toUpperCase();

            if (dbProductName.startsWith("MYSQL")) {
               dbType = DbType.MYSQL;
            } else if (dbProductName.startsWith("HSQL")) {
               dbType = DbType.HSQLDB;
            } else if (dbProductName.endsWith("SOLIDDB")) {
               dbType = DbType.SOLIDDB;
            } else if (dbProductName.startsWith("TIMESTEN")) {
               dbType = DbType.TIMESTEN;
            } else if (dbProductName.startsWith("POSTGRESQL")) {
               dbType = DbType.POSTGRESQL;
            }
         }
         ResultSet probe = null;
         boolean mainTableExist = false;
         boolean nodeConfigIdTableExist = false;

         try {
            // Existence is probed by selecting from the table. A missing table shows up as an
            // SQLException, whose state only affects the log text. setFetchSize(1) hints that the
            // probe needs at most one row at a time.
            PreparedStatement stmnt = connection.getStatement("select * from " + tableName);
            stmnt.setFetchSize(1);
            probe = stmnt.executeQuery();
            mainTableExist = probe != null;
            if (mainTableExist) {

               boolean isOk = true;

               String info = tableName + " exist ";

               // Initialisation fails if there are fewer columns than ColumnDefs or if any
               // ColumnDefs column is absent. Extra columns and type mismatches are only written
               // into the report.
               if (probe.getMetaData().getColumnCount() < ColumnDefs.values().length) {
                  isOk = false;
                  info += "but have too few columns " + probe.getMetaData().getColumnCount() + "/"
                        + ColumnDefs.values().length + "\n";
               } else {
                  info += "\n";
               }

               List<String> cols = new LinkedList<String>();
               for (ColumnDefs d : ColumnDefs.values()) {
                  cols.add(d.NAME.toUpperCase());
               }

               for (int col = 1; col <= probe.getMetaData().getColumnCount(); col++) {
                  String name = probe.getMetaData().getColumnName(col).toUpperCase();
                  String type = probe.getMetaData().getColumnTypeName(col).toUpperCase();
                  String expectedType = dbType.specificTypeName(ColumnDefs.typeOf(name)).toUpperCase();
                  if (!cols.contains(name)) {
                     info += "non-standard column " + name + " with type " + type + " found.\n";
                  } else if (!expectedType.startsWith(type) && !type.startsWith(expectedType)) {
                     info += "column '" + name + "' have the wrong type '" + type + "' should have been '"
                           + expectedType + "'.\n";
                     // Removing each matched name leaves in cols only the required columns that
                     // were not found.
                     cols.remove(name);
                  } else {
                     cols.remove(name);
                  }
               }
               for (String d : cols) {
                  isOk = false;
                  info += "missing column " + d + " type " + ColumnDefs.typeOf(d) + "\n";
               }
               if (!isOk) {
                  // The report collected above becomes the exception message, listing every
                  // problem at once.
                  throw new ContainerException(info, 0);
               }
            }
         } catch (SQLException e) {
            String msg = "";
            if (!(noSuchTableCodes.contains(e.getSQLState()))) {
               msg = "Unrecognised SQL State : " + DbUtils.sqlError(e) + "\n";
            }
            msg += "Can't find table " + tableName + " will attempt to create it.";
            initializationLogger.warning(msg); // table does not exist.
         }
         try {
            PreparedStatement stmnt = connection.getStatement("select * from " + TABLE_CONFIGURATIONID);
            stmnt.setFetchSize(1);
            probe = stmnt.executeQuery();
            nodeConfigIdTableExist = probe != null;
         } catch (SQLException e) {
            String msg = "";
            if (!(noSuchTableCodes.contains(e.getSQLState()))) {
               msg = "Unrecognised SQL State : " + DbUtils.sqlError(e) + "\n";
            }
            msg += "Can't find table " + TABLE_CONFIGURATIONID + " will attempt to create it.";
            initializationLogger.warning(msg);
         }

         // The CONFIGURATIONID table is created first because the entity table's foreign key
         // refers to it. Each CREATE runs with autocommit off and an explicit commit.
         if (!nodeConfigIdTableExist) {
            sqlQuery = createConfigIdTable();
            connection.getConnection().setAutoCommit(false);
            PreparedStatement stmnt = connection.getStatement(sqlQuery);
            stmnt.execute();
            connection.getConnection().commit();
            if (initializationLogger.isLoggable(Level.FINER)) {
               initializationLogger.finer("New table was created/already exist in the database using Query:" + sqlQuery);
            }
            notifySqlSuccess(sqlQuery);
         }
         if (!mainTableExist) {
            sqlQuery = createPrimaryTableQuery(tableName);
            connection.getConnection().setAutoCommit(false);
            PreparedStatement stmnt = connection.getStatement(sqlQuery);
            stmnt.execute();
            connection.getConnection().commit();
            if (initializationLogger.isLoggable(Level.FINER)) {
               initializationLogger.finer("New table was created/already exist in the database using Query:" + sqlQuery);
            }
            notifySqlSuccess(sqlQuery);
         }

      } catch (Exception e) {
         // A failure here is logged as SEVERE, marks the last SQL as failed, raises a connection
         // failure notification and is rethrown as ContainerException code 3.
         String msg = "Failure initializing db components: '" + sqlQuery + "'\n"
               + (e instanceof SQLException ? DbUtils.sqlError((SQLException) e) : e.getMessage());
         initializationLogger.log(Level.SEVERE, msg, e);
         lastSqlSuccessful = false;
         notifyDbConnectionFailure(msg);
         throw new ContainerException(msg, 3, e);
      } finally {
         try {
            // Autocommit is switched back on before the connection returns to the pool, so the
            // next borrower does not inherit the manual-commit mode used for table creation.
            // Errors here are ignored.
            connection.getConnection().setAutoCommit(true);
         } catch (Exception e) {
            // Do nothing
         }
         returnConnection(connection);
      }
   }

   /**
    * Each method returns its borrowed connection before finishing, so shutdown has nothing of its
    * own to release.
    */
   @Override
   public void shutdown() {
      // No-op
   }

   @Override
   public void removeFromConfig(String config) {
      // No-op
   }

   @Override
   public int removeFromHost(String host) {
      // No-op
      return 0;
   }

   /**
    * Not implemeted
    */
   @Override
   public boolean delete(String... objectIds) throws EntityException {
      // Not implemented
      return false;
   }

}
