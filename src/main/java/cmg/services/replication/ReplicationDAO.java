/*
 * Reads replication data from the TimesTen tables through a pooled connection.
 * getReplicationStatus turns the first matching peer row for one replication into a
 * ReplicationStatus, or returns null when no row matches. getReplications lists the replication
 * stores as Replication objects. Both methods borrow a ConnectionWrapper from the pool, run one
 * plain Statement, and hand the wrapper back in their finally block through returnWrapper. Status
 * lookups log and rethrow failures, while the listing logs them and returns whatever it has
 * collected.
 */
package cmg.services.replication;

import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.TimesTenConnectionPool;
import cmg.stdapp.database.DbUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access Object layer for replication
 */
public class ReplicationDAO {

    /**
     * Source of every connection used here; each borrowed wrapper goes back through returnWrapper.
     */
    private final TimesTenConnectionPool connectionPool;
    private final Logger logger;

    public ReplicationDAO(TimesTenConnectionPool connectionPool, Logger logger) {
        this.connectionPool = connectionPool;
        this.logger = logger;
    }

    /**
     * Used only by getReplications, which borrows into it when it is null and clears it in
     * finally. getReplicationStatus declares a local of the same name, so the two methods never
     * share a wrapper.
     */
    private ConnectionWrapper wrapper;

    /**
     * Checks if there is replication available (or set up) on the database
     * served by the connection pool.
     */
    public ReplicationStatus getReplicationStatus(Replication repl) throws IllegalStateException, SQLException {
        Connection myDBConnection;

        // Returned only when a row is found. The no-row path returns null instead, which
        // ReplicationCheckRunnable treats as replication not being configured.
        ReplicationStatus theStatus = new ReplicationStatus();

        Statement theStatement = null;
        ResultSet theResult = null;

        ConnectionWrapper wrapper = null;

        try {
            wrapper = (ConnectionWrapper) connectionPool.borrowObject();
            myDBConnection = wrapper.getConnection();
            theStatement = myDBConnection.createStatement();

            // Name and owner go into the SQL text after escapeLiteral. Only peers with state 0 or
            // 1 are selected, the codes setRepState maps to start and pause. logFiles counts
            // inclusively, e.g. last_log_file 12 and sendlsnhigh 10 give 12 - 10 + 1 = 3.
            theResult = theStatement.executeQuery(
                    "SELECT"
                    + "  t2.host_name as fromHost, "
                    + " t1.host_name as toHost , "
                    + "  p.state, p.timesend, "
                    + " m.last_log_file - p.sendlsnhigh + 1 as logFiles "
                    + "       FROM ttrep.reppeers p, ttrep.ttstores t1, ttrep.ttstores t2, "
                    + "       sys.monitor m "
                    + "      WHERE p.tt_store_id = t2.tt_store_id "
                    + "     AND t2.is_local_store = 0X01 "
                    + "    AND p.subscriber_id = t1.tt_store_id"
                    + "    AND p.replication_name = '" + escapeLiteral(repl.getName()) + "' "
                    + "   AND p.replication_owner = '" + escapeLiteral(repl.getOwner()) + "' "
                    + "   AND (p.state = 0 OR p.state = 1) "
            );

            // Only the first matching row is read; any further peers are ignored.
            if (theResult.next()) {
                // get data from database
                theStatus.setFromHost(theResult.getString("fromHost"));
                theStatus.setToHost(theResult.getString("toHost"));
                theStatus.setRepState(theResult.getInt("state"));
                theStatus.setTimesend(theResult.getInt("timesend"));
                theStatus.setNoRetainLogFiles(theResult.getInt("logFiles"));
            } else {
                logger.finer("no replication info found");
                return null;
            }
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Replication monitor error when checking '" + repl + "' " + DbUtils.sqlError(sqle), sqle);
            throw sqle;
        } catch (IllegalStateException ise) {
            logger.log(Level.SEVERE, "Replication monitor error when checking '" + repl + "'", ise);
            throw ise;
        } catch (Exception e) {
            // Any other exception is logged and wrapped, so the query part passes on only
            // SQLException or IllegalStateException.
            String msg = "Replication monitor error when checking '" + repl + "'";
            logger.log(Level.SEVERE, msg, e);
            throw new IllegalStateException(msg, e);
        } finally {
            // Runs on every path, including the null return and the rethrows. The wrapper goes
            // back before the result set and statement are closed, and close failures are ignored.
            returnWrapper(wrapper);
            if (theResult != null) {
                try {
                    theResult.close();
                } catch (SQLException e) {
                }
            }

            if (theStatement != null) {
                try {
                    theStatement.close();
                } catch (SQLException e) {
                }
            }
        }

        logger.info(theStatus.toString());
        return theStatus;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeLiteral(String value) {
        // Doubling turns it's into it''s, so the literal ends only at its closing quote. A null
        // value stays null, and string concatenation then writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    public Set<Replication> getReplications()  {

        Set<Replication> repl = new HashSet<>();


        Statement statement = null;
        ResultSet resultSet = null;

        Connection connection = null;
        try {

            // Borrows only when the field is empty, which the finally block below restores after
            // every call.
            if (wrapper ==null){
            wrapper = (ConnectionWrapper) connectionPool.borrowObject();}
            connection = wrapper.getConnection();

            statement = connection.createStatement();
            String sql = "select r.REPLICATION_NAME,"
                    + "       r.REPLICATION_OWNER,"
                    + "       t.TT_STORE_NAME,"
                    + "       t.HOST_NAME,"
                    + "        t.is_local_store "
                    + "  from TTREP.REPSTORES r, "
                    + "       TTREP.TTSTORES  t "
                    + "  where t.TT_STORE_ID = r.TT_STORE_ID";

            logger.info("Fetching replication info with '" + sql + "'");
            resultSet = statement.executeQuery(sql);

            // add a replication for every entry
            while (resultSet.next()) {
                int local = 0;
                
                // the local flag is taken from the first byte of is_local_store
                byte[] bytes = resultSet.getBytes(5);
                if (bytes != null && bytes.length > 0) {
                    // The first byte's value is kept as is, so 0x01 gives local 1, while a null or
                    // empty column leaves 0.
                    local = bytes[0];
                }
                
                Replication r = new Replication(resultSet.getString(1),
                        resultSet.getString(2),
                        resultSet.getString(3),
                        resultSet.getString(4),
                        local);
                repl.add(r);
                logger.info("Found replication '" + r 
                        + "' " + (r.isLocal() ? "" : "not ") + "local, owned by '" + r.getOwner() + "'");
            }

            if (repl.size() == 0) {
                logger.finer("no replication info found");
            }

        } catch (SQLException sqle) {
            // Failures are logged and not thrown, so the caller gets the entries collected before
            // the error, or an empty set.
            String msg = "Replication monitor error when checking replications in '" + connectionPool.getMyPoolName() + "' : \n" + DbUtils.sqlError(sqle);
            logger.log(Level.SEVERE, msg, sqle);
        } catch (Exception e) {
            String msg = "Replication monitor error when checking replications in '" + connectionPool.getMyPoolName() + "' : \n" + e.getMessage();
            logger.log(Level.SEVERE, msg, e);
        } finally {
            returnWrapper(wrapper);
            // the wrapper is back in the pool and must not be reused
            wrapper = null;
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                }
            }
        }



        return repl;


    }
    
    /**
     * Return failures are swallowed so the callers' cleanup continues. A null wrapper, as left by
     * a failed borrow, is skipped.
     */
    private void returnWrapper(ConnectionWrapper wrapper) {
            if (wrapper != null) {
                try {
                    connectionPool.returnObject(wrapper);
                } catch (Exception ex) {
                }

                wrapper = null;
            }    

            
        
    }
}
