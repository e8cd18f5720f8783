package cmg.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * DatabaseConnection provides serveral methods to access a database and
 * execute SQL queries.
 */
public class DatabaseConnection {

		// Connection
	private Connection dbConnection;

		// Credentials
	private final String dbUser;
	private final String dbPwd;

		// Connection String
	private final String connectionString;

		// String used as wildcard for input parameters
	private static final String DB_HOST = "<host>";
	private static final String DB_PORT = "<port>";
	private static final String DB_NAME = "<name>";

		// Statement for quieries
	private final List<Statement> statements = new Vector< Statement >();

	/**
	 * Creates a connection to the database.
	 * @param host The database hostname or server IP.
	 * @param port The port to use for connecting.
	 * @param name The database name.
	 * @param newUser The user to use when authenticating.
	 * @param newPwd The Password to use when authenticating.
	 * @param driver The database driver class to load.
	 * @param url The connection URL, possibly containing host, port and name wildcards.
	 * @throws ClassNotFoundException Thrown if the driver cannot be loaded.
	 */
	public DatabaseConnection(String host,
							  int port,
							  String name,
							  String newUser,
							  String newPwd,
							  String driver,
							  String url) throws ClassNotFoundException {
			// Set user and password
		dbUser = newUser;
		dbPwd = newPwd;
			// Replace wildcards in connect string with values from input parameters
		connectionString = createConnectionString(host, port, name, url);
			// Load Database Driver
		try {
			// Loading the class by name lets the driver register itself with DriverManager. The
			// original exception is replaced by one carrying a configuration hint.
			Class.forName(driver);
		} catch(ClassNotFoundException e) {
			throw new ClassNotFoundException("Unable to load the specified database driver, " + driver +
											 ". Please check the property setting and make sure the Database Driver" +
											 " class is included in the classpath.");
		}
	}

	/**
	 * Connect to the database.
	 * @throws SQLException If unable to connect.
	 */
	public void connect() throws SQLException {
		try {
			dbConnection = DriverManager.getConnection(connectionString, dbUser, dbPwd);
			// Auto-commit is switched on explicitly for connections opened here, unlike
			// connectForSelectOnly, which keeps the driver default.
			dbConnection.setAutoCommit(true);
		} catch (SQLException e) {
			throw new SQLException("Unable to connect to the database. Connection String (URL) = " + connectionString + ". SQL Error = " + e.getMessage());
		}
	}

	/**
	 * Connect for select queries and push a new statement.
	 * @throws SQLException If unable to connect.
	 */
	public void connectForSelectOnly() throws SQLException {
		try {
			dbConnection = DriverManager.getConnection(connectionString, dbUser, dbPwd);
			// Replaces the connection and pushes a new statement on top. Statements already on the
			// stack still belong to the previous connection.
			statements.add(dbConnection.createStatement());
		} catch (SQLException e) {
			throw new SQLException("Unable to connect to the database. Connection String (URL) = " + connectionString + ". SQL Error = " + e.getMessage());
		}
	}
	/**
	 * Push new statement.
	 * @throws SQLException If unable to create the statement.
	 */
	public void pushNewStatement() throws SQLException {
		// Requires that connect or connectForSelectOnly has already set dbConnection.
		statements.add(dbConnection.createStatement());
	}

	/**
	 * Pop last statement.
	 * @throws SQLException If unable to close the statement.
	 */
	public void popLastStatement() throws SQLException {
		// Statements are used last in, first out. Popping from an empty stack throws
		// ArrayIndexOutOfBoundsException rather than SQLException.
		statements.remove(statements.size()-1).close();
	}

	/**
	 * Executes the given select-query.
	 * If no exceptions arrives the function returns the result.
	 * @param sqlQuery The select query to execute.
	 * @throws SQLException If any errors occur.
	 * @return The result of the query.
	 */
	public ResultSet select(String sqlQuery) throws SQLException {

		ResultSet resultSet = null;
		try {
			// Always runs on the topmost statement. On SQLException that statement and the
			// connection are closed, the code reconnects once and retries on a new statement in
			// its place; a second failure propagates. An empty stack throws
			// ArrayIndexOutOfBoundsException, and no retry follows.
			resultSet = statements.get(statements.size() - 1).executeQuery(sqlQuery);
		} catch (SQLException e) {
			closeAfterFailure(statements.remove(statements.size() - 1));
			connectForSelectOnly();
			resultSet = statements.get(statements.size() - 1).executeQuery(sqlQuery);
		}
		return resultSet;
	}

	/**
	 * Executes the given (update/delete) SQL-query.
	 * @param sqlQuery The SQL query (update/delete) to execute.
	 * @return The number of affected rows.
	 * @throws SQLException If any errors occur.
	 */
	public int executeQuery(String sqlQuery) throws SQLException {
		int result = -1;
		PreparedStatement dbStatement = null;
		try {
			// On SQLException the connection is reopened once with connect() and the statement is
			// prepared and run again; a second failure propagates to the caller.
			dbStatement = dbConnection.prepareStatement(sqlQuery);
			result = dbStatement.executeUpdate();
			dbStatement.close();
		}  catch (SQLException e) {
			closeAfterFailure(dbStatement);
			connect();
			dbStatement = dbConnection.prepareStatement(sqlQuery);
			result = dbStatement.executeUpdate();
			dbStatement.close();
		}
		return result;
	}

	/**
	 * Executes the given (update/delete) SQL-query.
	 * @param sqlQuery The SQL query (update/delete) to execute.
	 * @param data Parameter types in the first row and parameter values in the second row, or null.
	 * @return The number of affected rows.
	 * @throws SQLException If any errors occur.
	 */
	public int executeQuery(String sqlQuery, Object[][] data) throws SQLException {
		int result = -1;
		PreparedStatement dbStatement = null;
		try {
			dbStatement = dbConnection.prepareStatement(sqlQuery);
			if (data != null) {
				// data[0] holds type names and data[1] holds the values, and both rows must be the
				// same length. JDBC parameters are 1-based, so entry i binds to ?(i+1). Example:
				// {{"Date","Name"},{d,"x"}} binds ?1 with setDate and ?2 with setString.
				for(int i=0; i < data[0].length; i++) {
					String dataType = (String)data[0][i];
					if (dataType.equals("Date")) {
						dbStatement.setDate(i+1, (Date)data[1][i]);
					}
					else if (dataType.equals("Time")) {
						dbStatement.setTime(i+1, (Time)data[1][i]);
					}
					else if (dataType.equals("Timestamp")) {
						dbStatement.setTimestamp(i+1, (Timestamp)data[1][i]);
					}
					else {
						// Any type name other than Date, Time or Timestamp is bound as a String,
						// so its value must be a String or the cast fails.
						dbStatement.setString(i+1, (String)data[1][i]);
					}
				}
			}
			result = dbStatement.executeUpdate();
			dbStatement.close();
		}  catch (SQLException e) {
			// The retry repeats the same binding on a fresh connection.
			closeAfterFailure(dbStatement);
			connect();
			dbStatement = dbConnection.prepareStatement(sqlQuery);
			if (data != null) {
				for(int i=0; i < data[0].length; i++) {
					String dataType = (String)data[0][i];
					if (dataType.equals("Date")) {
						dbStatement.setDate(i+1, (Date)data[1][i]);
					}
					else if (dataType.equals("Time")) {
						dbStatement.setTime(i+1, (Time)data[1][i]);
					}
					else if (dataType.equals("Timestamp")) {
						dbStatement.setTimestamp(i+1, (Timestamp)data[1][i]);
					}
					else {
						dbStatement.setString(i+1, (String)data[1][i]);
					}
				}
			}
			result = dbStatement.executeUpdate();
			dbStatement.close();
		}
		return result;
	}

	/**
	 * Creates and returns the connecting string for the database.
	 * @param host The database hostname or server IP.
	 * @param port The port to use for connecting.
	 * @param name The database name.
	 * @param connectionString The connection URL containing the wildcards.
	 * @return The connecting string to the database.
	 */
	private String createConnectionString(String host, int port, String name,
										 String connectionString) {
				// Add host to connect string
			int index = connectionString.indexOf(DB_HOST);
			if (index > -1) {
				connectionString = connectionString.substring(0, index) + host +
								   connectionString.substring(index + DB_HOST.length());
			}
				// Add port to connect string
			index = connectionString.indexOf(DB_PORT);
			if (index > -1) {
				connectionString = connectionString.substring(0, index) + port +
								   connectionString.substring(index + DB_PORT.length());
			}
				// Add name to connect string
			index = connectionString.indexOf(DB_NAME);
			if (index > -1) {
				connectionString = connectionString.substring(0, index) + name +
								   connectionString.substring(index + DB_NAME.length());
			}
			return connectionString;
	}

	/**
	 * Closes the given statement and the current connection, ignoring errors.
	 * @param statement The statement to close, or null.
	 */
	private void closeAfterFailure(Statement statement) {
		try { if (statement != null) statement.close(); } catch (SQLException ignored) { }
		try { if (dbConnection != null) dbConnection.close(); } catch (SQLException ignored) { }
	}

	/**
	 * Closes the connection to the database.
	 */
	public void close() {
		try {
			// SQLExceptions from close are ignored.
			dbConnection.close();
		} catch (SQLException e) {
		}
	}
}
