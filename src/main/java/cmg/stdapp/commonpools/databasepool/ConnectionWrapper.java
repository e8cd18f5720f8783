package cmg.stdapp.commonpools.databasepool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Stores the Connection and its PreparedStatements
 */
public class ConnectionWrapper {

    private Connection connection;

    private final Hashtable<String, PreparedStatement> statements = new Hashtable<String, PreparedStatement>();

    private final Logger myLogger;

    public ConnectionWrapper(Connection connection, Logger logger) {
        this.connection = connection;
        this.myLogger = logger;
    }

    /**
     * @return The interface 'Connection' used for database connectivity
     */
    public Connection getConnection() {
        // Null once close() has dropped the connection. A connection that the database closed is
        // handed out as it is: callers check isClosed themselves.
        return connection;
    }

    /**
     * Invokes connection.commit() if auto commit is off
     */
    public void commit() throws SQLException {
        // JDBC rejects commit and rollback on an auto-commit connection with an SQLException, so
        // both are skipped there; in that mode every statement is already committed.
        if (!this.connection.getAutoCommit()) {
            this.connection.commit();
        }
    }

    /**
     * Invokes connection.rollback() if auto commit is off
     */
    public void rollback() throws SQLException {
        if (!this.connection.getAutoCommit()) {
            this.connection.rollback();
        }
    }

    /**
     * Fetches a PreparedStatement for the given query. If it does not exist, then it is created before it is
     * returned. Note this PreparedStatement should NOT be closed by the caller, since it is stored internally
     * with the ConnectionWrapper and reused.
     * Note that because of the caching it's generally better to use '?' parameters when creating a prepared
     * statement instead of using string concatenation. This works since the SQL plan can be reused when
     * using '?' parameters but if the statement is re-created for each sql parameter then an SQL plan
     * also has to be created each time.
     * @param queryString
     * @throws SQLException
     */
    public PreparedStatement getStatement(String queryString) throws SQLException {
        // Statements are cached by their exact SQL text, so queries that differ only in literal
        // values or whitespace each get their own statement.
        PreparedStatement s = statements.get(queryString);
        if (null == s) {
            s = connection.prepareStatement(queryString);
            statements.put(queryString, s);
        }
        return s;
    }

    /**
     * Close and destroy all PreparedStatements associated with this ConnectionWrapper, and then close
     * and destroy the Connection itself.
     */
    public void close() {
    	// Statements are closed before their connection, and a failure on one is ignored so the
    	// rest still get closed.
    	for(PreparedStatement pstmt:statements.values()){
        	try{
        		pstmt.close();
        		pstmt = null;
        	}catch(SQLException e){        		
        	}
        }
        // Clearing the cache and nulling the connection make a second close a no-op.
        statements.clear();
    	        
        try {
	       if (connection != null) {
	    	   connection.close();
	    	   connection = null;
	        }	       
        } catch (SQLException e) {
        	myLogger.severe("Unable to close connection in database : "+ e.getMessage());
        }
    }
}
