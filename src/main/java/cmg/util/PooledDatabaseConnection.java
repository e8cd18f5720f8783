package cmg.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Wraps one Apache DBCP pool; a null dataSource means connect() must build or rebuild the pool
 * before the next borrow.
 */
public class PooledDatabaseConnection {
	/**
	 * Placeholders in the configured URL; createConnectionString replaces only the first
	 * occurrence of each one.
	 */
	private static final String DB_HOST = "<host>";
	private static final String DB_PORT = "<port>";
	private static final String DB_NAME = "<name>";

	private final String dbUser;
	private final String dbPwd;
	private final String dbHost;
	private final int dbPort;
	private final String dbName; 
	private final String dbURL;
	private final int dbConnections;
	private final int reconnectionInterval;
	
	private DataSource dataSource;
	private ObjectPool connectionPool;
	
	/**
	 * To create an instance to work with the database.
	 * 
	 * @param newHost - The host name of the Database server.
	 * @param newPort - The port number where the Database server communicates.
	 * @param newName - The name of the Database.
	 * @param newUser - The user name to access the Database.
	 * @param newPwd - The password to access the Database.
	 * @param newConnections - The number of Database connections preferred. 
	 * @param newDriver - The driver for the Database.<br>
	 * Example: oracle.jdbc.OracleDriver, net.sourceforge.jtds.jdbc.Driver<br>
	 * Note:If you are using other drivers, verify that the Driver class is included in your classpath.
	 * @param newURL - The Database URL.<br>
	 * Note: The placeholders DB_HOST, DB_PORT and DB_NAME ({@literal <host>, <port>, <name>}) are replaced by the<br>
	 * real host name, port number, and database name, if present.<br>
	 * 
	 * Example: {@literal jdbc:jtds:sqlserver://<host>:<port>;SelectMethod=cursor;DatabaseName=<name>}<br>
	 * {@literal jdbc:oracle:thin:@<host>:<port>:<name>}<br>
	 * 
	 * @param reconnectInterval the value used to derive the timeout for getting a database connection from the pool.  
	 * @throws Exception
	 */
	public PooledDatabaseConnection(String newHost, int newPort, String newName, String newUser, String newPwd, int newConnections, String newDriver, String newURL, int reconnectInterval)throws Exception{
		dbHost = newHost;
		dbPort = newPort;
		dbName = newName;
		dbUser = newUser;
		dbPwd = newPwd;
		dbConnections = newConnections;
		dbURL = newURL;
		this.reconnectionInterval=reconnectInterval;
		try {
			// Load the JDBC driver class for this class loader.
			Class.forName(newDriver);
		} catch (ClassNotFoundException e) {
			throw new Exception("Unable to load the specified database driver, " + newDriver + ". Please check the property setting and make sure the Database Driver class is included in the classpath.");
		}
		
	}
	
	/**
	 * This method sets up JDBC connections to Database using Apache Commons DBCP.
	 * 
	 * @return DataSource Instance of javax.sql.DataSource.
	 * @throws Exception
	 */
	private DataSource setupDataSource() throws Exception {

		String connectURI = createConnectionString();

		try{
			// Closing the old pool first lets connect() run again without leaking its idle
			// connections; if closing fails, setup stops and the old pool stays referenced.
			if(this.connectionPool!=null){
				this.connectionPool.close();
			}
		}catch (Exception e) {
			throw new Exception("Connection Pool was not Null. Therefore before initializing it again FAILED to close and release resources.");
		}
		// Created without a factory because the PoolableConnectionFactory below installs itself
		// into this pool, so it must exist before addObject is called.
		this.connectionPool = new GenericObjectPool(null);

		((GenericObjectPool)connectionPool).setMaxActive(this.dbConnections);
		((GenericObjectPool)connectionPool).setMaxIdle(this.dbConnections);
		((GenericObjectPool)connectionPool).setMaxWait(500L*this.reconnectionInterval);//max time to wait for a new JDBC connection from the pool before timing out, in ms
		
		// Relies on the driver class loaded in the constructor being registered with
		// DriverManager.
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectURI,this.dbUser,this.dbPwd);
		// Registers itself as the pool's object factory
		@SuppressWarnings("unused")
        PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory,this.connectionPool,null,null,false,true);

		PoolingDataSource dataSource = new PoolingDataSource(this.connectionPool);
		try{
			// Pre-creates a fixed five connections, independent of dbConnections.
			for(int i=0; i < 5; i++ /*connections in pool*/){
				connectionPool.addObject();
			}
		}
		catch (SQLException se){
			throw se;
		}
		catch (Exception ex){
			// Long messages are cut to 264 characters and their newlines flattened; shorter ones
			// pass unchanged.
			String cause = null;
			if (ex.getMessage() != null && ex.getMessage().length() >264){
				cause = ex.getMessage().substring(0,264).replaceAll("\n"," ");
			}else{
				cause = ex.getMessage();
			}
			throw new Exception("Failed while adding a new connection to connection pool to Database."+"Reason :"+ cause);
		}

		return dataSource;
	}

	/**
	 * Initialize the connection pool to the database. This has to be called once per database before using this object.
	 * @throws Exception
	 */
	public synchronized void connect()throws Exception{
		try{
			// On failure dataSource is reset so getConnection() retries the whole setup on its
			// next call.
			this.dataSource = setupDataSource();
			
		} catch(Exception ex){
			this.dataSource = null;
			throw ex;
		}
	}

	/**
	 * For selection operation of database.
	 * 
	 * @param sqlQuery - The select Query in String format.
	 * @param connection - The currently active inbuilt java.sql.Connection object.
	 * @param dbStatement - The currently used java.sql.PreparedStatement object from inbuilt java.sql.Connection object.
	 * @return java.sql.ResultSet - The ResultSet of all Rows of the Query.
	 * @throws Exception
	 */
	public ResultSet select(String sqlQuery, Connection connection, PreparedStatement dbStatement) throws Exception{

		// Caller owns connection, statement and the returned ResultSet. On an SQLException the
		// pool is cleared and rebuilt, the query is prepared again on a connection of the new pool
		// and run once more, and its rows are returned copied, as that connection goes back to the
		// pool here; a second failure propagates.
		ResultSet resultSet = null;
		try {
			resultSet = dbStatement.executeQuery();								
		} catch (SQLException e) {
			//IF the connection is not valid anymore, then this occurs.Therefore clear the connection pool 
			
			connectionPool.clear();
			connect(); //Create new pool
            
			try (Connection newConnection = getConnection()) {
	            //Regenerate the dbStatement
				dbStatement = newConnection.prepareStatement(sqlQuery);

	            //Redo the execution
				CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
				rows.populate(dbStatement.executeQuery());
				resultSet = rows;
			}
		}
		return resultSet;
	}

	/**
	 * For closing database connection.
	 * 
	 * @param connection - The currently used java.sql.Connection object.
	 */
	public void closeConnection(Connection connection){
		// Accepts null and never throws; close errors are ignored.
		try {
			if(connection != null){
				if(!connection.isClosed()){
					connection.close();
				}
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * This method gets a connection from the currently initialized pool. If the 
	 * pool generates an exception while getting a connection, the data source is set to null,
	 * so the next call initializes the pool again.
	 * 
	 * @return Connection - A java.sql.Connection from the pool.
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException{
		// Lazy setup, so connect() need not be called explicitly.
		DataSource ds;
		synchronized(this){
			if(this.dataSource == null){
				try {
					//The dataSource is not yet initialized for some reason. Do it now.
					connect();
				} catch (Exception e) {
					throw new SQLException(e);
				}
			}
			ds = this.dataSource;
		}
		
		Connection con = null;
		
		try{
			con = ds.getConnection();
		} catch (Exception ex){
			// Forces a full pool rebuild on the next call.
			synchronized(this){
				if(this.dataSource == ds){
					this.dataSource = null;
				}
			}
			throw new SQLException(ex);
		}

		return con;
	}
	
	/**
	 * For Insert, update and delete operations of database.
	 * 
	 * @param sqlQuery -The Query in String format.
	 * @return int - The total number of Rows affected.
	 * @throws Exception
	 */
	public int executeQuery(String sqlQuery)throws Exception, SQLException{
		int result = -1;
		Connection connection = null;
		PreparedStatement dbStatement = null;

		try{
			
			try {
				connection = getConnection();
				
			} catch (SQLException ex) {
				//This exception will be thrown if the database connection is down or unavailable!!
				throw new Exception("Failed to get a new connection to Database."+ " SQL Error Code:"+ ex.getErrorCode() + ". Reason:"+ ex.getMessage());
			}

			dbStatement = connection.prepareStatement(sqlQuery);
			result = dbStatement.executeUpdate();
			
		}catch (Exception ex){
			// Any failure, including a failed borrow, drops the pool's idle connections so later
			// calls get fresh ones.
			connectionPool.clear();
			throw ex;
			
		} finally {
			// Statement is closed before the connection; closing a pooled connection returns it to
			// the pool.
			try{
				if(dbStatement != null){
					dbStatement.close();
				}
			} finally {
				if (connection != null){
					if(!connection.isClosed()){
						connection.close();
					}
				}
			}
		}
		return result;
	}

	/**
	 * For Data Definition Language operations of database like Create, Alter, Drop.
	 * 
	 * @param sqlQuery - The Query in String format.
	 * @return boolean - The result of PreparedStatement.execute():<br>
	 * true - The first result is a ResultSet.<br>
	 * false - The first result is an update count or there is no result.<br>
	 * @throws Exception 
	 */
	public boolean executeDDL(String sqlQuery) throws Exception{

		// Unlike executeQuery, a failure here leaves the pool untouched.
		Connection connection = null;
		PreparedStatement dbStatement = null;
		boolean status = false;
		
		try {
			connection = getConnection();
		} catch (SQLException ex) {
			throw new Exception("Failed to get a new connection to Database."+ " SQL Error Code:"+ ex.getErrorCode() + ". Reason:"+ ex.getMessage());
		}

		try{
			dbStatement = connection.prepareStatement(sqlQuery);
			status = dbStatement.execute();			
		} catch(SQLException s){
			throw s;
		} finally {
			if(dbStatement != null){
				dbStatement.close();
			}
			if (connection != null){
				if(!connection.isClosed()){
					connection.close();
				}
			}
		}
		return status;
	}

	/**
	 * Creates the full database connection string also replacing host, port, dbname.
	 * 
	 * @return Connection string.
	 */
	private String createConnectionString(){
		String connectionString = this.dbURL;

		int index = connectionString.indexOf(DB_HOST);
		if(index > -1){
			connectionString = connectionString.substring(0, index) + this.dbHost + connectionString.substring(index + DB_HOST.length());
		}
		index = connectionString.indexOf(DB_PORT);
		if(index > -1){
			connectionString = connectionString.substring(0, index) + this.dbPort + connectionString.substring(index + DB_PORT.length());
		}
		index = connectionString.indexOf(DB_NAME);
		if(index > -1){
			connectionString = connectionString.substring(0, index) + this.dbName + connectionString.substring(index + DB_NAME.length());
		}

		return connectionString;
	}
	
	/**
	 * This method closes the connection pool. The pool object has to be re-created  to be used again.
	 */
	public void shutdown(){
		//Shutdown JDBC connection pool
		try{
			// If connect() was never called, the null pool throws inside the try and is ignored as
			// well.
			this.connectionPool.close();
		}catch(Exception ex){}
	}

}
