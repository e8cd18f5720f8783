package cmg.stdapp.commonpools.databasepool;

import cmg.stdapp.container.DbUnavailableException;
import cmg.stdapp.database.DbUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Database pool object factory.
 */
public class DatabasePoolObjectFactory implements PoolableObjectFactory {
	
	private final String dbConnectionString;
	private final String userName;
	private final String password;
	private final Logger myLogger;
	private static final String DB_HOST = "<host>";
	private static final String DB_PORT = "<port>";
    private static final String DB_NAME = "<name>";
	private String driverClassName = "";
	
	private String validationQuery = "";	

	/**
     * @return the validationQuery
     */
    public String getValidationQuery() {
        return validationQuery;
    }

    /**
     * @param validationQuery the validationQuery to set
     */
    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }


    /**
     * Constructor.
     * @param dbHost database host.
     * @param dbPort database port.
     * @param dbName database name on above host and port
     * @param username database user name.
     * @param password user's password.
     * @param driverClassName a name of the class that represents the driver.
     */
	public DatabasePoolObjectFactory(String driverClassName, String username,
			String password, String dbHost,  String dbPort,
			String dbURL, String dbName, Logger myLogger) { 
		
		this.userName = username;
		this.password = password;	
		this.myLogger = myLogger;
		// Must be set before createConnectionString runs, which reads it to decide on the MySQL
		// autoReconnect option.
		this.driverClassName = driverClassName;
		
		dbConnectionString = createConnectionString(dbURL, dbHost, dbPort, dbName);
        try {
            // Loading the class lets older drivers register with DriverManager. A missing driver
            // is only logged; the failure then shows up when makeObject asks DriverManager for a
            // connection.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException e) {
        	myLogger.log(Level.SEVERE, "Cannot load JDBC driver: "+driverClassName+". Check classpath.", e);
        }
				
	}

	public void activateObject(Object obj) {
		// Nothing to be done over here
	}

    /**
     * Closes the wrapped connection and its statements.
     */
	public void destroyObject(Object obj) {
        if (myLogger.isLoggable(Level.FINER)) {
            this.myLogger.fine("Destroying objects...");
        }
        // Objects other than ConnectionWrapper are left untouched.
        if ( obj instanceof ConnectionWrapper) {
            ((ConnectionWrapper) obj).close();
        }
		
	}

	/** Returns the ConnectionWrapper that contains the Connection and Statements. */
	public Object makeObject() throws Exception{

        if (this.myLogger.isLoggable(Level.FINER)) {
        this.myLogger.fine("Making objects in DatabasePoolObjectFactory");
        }
       
        try {
            return new ConnectionWrapper(DriverManager.getConnection(this.dbConnectionString, this.userName, this.password),this.myLogger);
        }
        catch (SQLException e) {
        	// The message names the connection string and user but not the password. The
        	// SQLException is rethrown as DbUnavailableException.
        	String msg = "Failed to create connection to '" + dbConnectionString + "' as user '" + userName + "'\n" + DbUtils.sqlError(e);
        	this.myLogger.log(Level.SEVERE, msg, e);
        	throw new DbUnavailableException(msg, e);
        }
	
	}
	
	public void passivateObject(Object obj) {		
		//Nothing to be done over here
	}

    /**
     * Creates the connection url.
     * @param url connection template URL
     * @param dbHost database host name
     * @param dbPort database port
     * @param dbName name of the database
     * @return connection string for SQL driver.
     */
	private String createConnectionString(String url, String dbHost, String dbPort, String dbName ) {
         
		String connectionString=url;        
		
	    int index = connectionString.indexOf(DB_HOST);
	    if(index>-1){
	       connectionString = connectionString.substring(0, index) + dbHost
                + connectionString.substring(index + DB_HOST.length());
	            }    	
	       
		index = connectionString.indexOf(DB_PORT);
		if(index>-1){
			connectionString = connectionString.substring(0, index) + dbPort
					+ connectionString.substring(index + DB_PORT.length());
		}
		
		 index = connectionString.indexOf(DB_NAME);
         if(index>-1){
            connectionString = connectionString.substring(0, index) + dbName
                    + connectionString.substring(index + DB_NAME.length());
         }
		
		if(this.driverClassName.equals("com.mysql.jdbc.Driver") && !connectionString.contains("autoReconnect=true")) {
        	char separator = '?';
        	// When the URL already has a query part, the option is joined with '&' instead of '?'.
        	if( connectionString.indexOf(separator) != -1) {
        		separator = '&';
        	}
        	final StringBuilder builder = new StringBuilder(connectionString);
        	builder.append(separator).append("autoReconnect=true");
        	connectionString = builder.toString();
        }
		
		return connectionString;
	}
	
	/**
	 * The "validateObject" behaviour requires that the connection be open and valid.
	 * Uses the validationQuery to determine connection validity.
	 */
	public boolean validateObject(Object obj) {
    	
    	if (this.myLogger.isLoggable(Level.FINER)) {
            this.myLogger.fine("Validating  objects...");
        }
    	
		// Valid only if the connection is open and the validation query runs and returns at least
		// one row. A null query, any SQLException or an object that is not a ConnectionWrapper
		// counts as invalid.
		if (obj instanceof ConnectionWrapper) {
			final Connection conn = ((ConnectionWrapper)obj).getConnection();
            Statement stmt = null;
            ResultSet rset = null;
		    final String query = validationQuery;
		    try {
		    	if(conn.isClosed()) {
		    		return false;
		    	}
                if(null != query) {
                    stmt = conn.createStatement();
                    rset = stmt.executeQuery(query);
                    if (!rset.next()) {
                        return false;
                    }
                }else {
                    return false;
                }
		    }catch(SQLException e) {
		       return false;
            }finally {
                // Result set and statement are closed on every path, and close failures are
                // ignored so they cannot change the result.
                if (rset != null) {
                    try { rset.close(); } catch ( Exception t ) { }
                }
                if (stmt != null) {
                    try { stmt.close(); } catch ( Exception t ) { }
                }
            }
		    return true;
        }
        return false;
    }
}
