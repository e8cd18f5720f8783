/*
 * Runs one prepared SQL update on a pooled connection for DatabaseDistributor and maps JDBC
 * failures to the two error kinds the distributor handles differently. query gets the statement
 * from the wrapper and binds values by type with fillSqlData, which asks getDbType for the
 * database product. It then logs the bound query at FINER via printDebug and returns the
 * executeUpdate count. A ConnectionError leads the caller to invalidate the connection and retry,
 * while a SqlError is reported as a query fault.
 */
package cmg.stdapp.database;

import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.lookups.databaselookup.exceptions.ConnectionError;
import cmg.stdapp.lookups.databaselookup.exceptions.SqlError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.logging.SubComponent;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * 
 * Helper methods to DatabaseDistributor.
 *
 */

class DbDistributorHelper 
{
	private DbDistributorHelper() 
	{
	}
	
	/**
	 * Failure mapping: a MySQL CommunicationsException always becomes ConnectionError. Another
	 * SQLException becomes ConnectionError only if the connection reports itself closed, and
	 * otherwise SqlError carrying the vendor error code. Any other exception, such as a
	 * ClassCastException while binding, becomes ConnectionError.
	 */
	static int query(ConnectionWrapper connection, SubComponentLogger subComponentLogger, String sqlQuery, Object[][] sqlData) throws SqlError, ConnectionError 
	{
		PreparedStatement dbStatement = null;
		try 
		{
			dbStatement = connection.getStatement(sqlQuery);
			
			fillSqlData(dbStatement, sqlData, connection);
			
			if (subComponentLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) 
			{
				printDebug(sqlQuery, sqlData, subComponentLogger);
			}

			return dbStatement.executeUpdate();
		} 
		catch (CommunicationsException e) 
		{
			// Catch this special sub class of SQL exceptions. Validate the connection only against
			// this one!
			throw new ConnectionError("The SQL query can't be executed. Possible reason is [Connection failure with database].");
		} 
		catch (SQLException e) 
		{
			boolean isClosed = false;
			try 
			{
				isClosed = connection.getConnection().isClosed();	// Does this call check the validity of the connection at the driver level?
			} 
			catch (Exception e1) 
			{
				// Nop catch. ok
			}

			if (isClosed) 
			{
				throw new ConnectionError("SQL error when trying to connect to the database. " + e.getMessage(), e);
			}

			throw new SqlError(sqlQuery, 
					"SQL error when trying to execute the query " + sqlQuery + 
					". SQL Error Code = " + e.getErrorCode()+ 
					". SQL Error Message = " + e.getMessage(), e.getErrorCode(), e);
		}
		catch(Exception e)
		{
			throw new ConnectionError("SQL error when trying to connect to the database. " + e.getMessage(), e);
		}
		finally
		{
			// Runs on success and failure alike, so no bound values remain on the statement; a
			// failure here is only logged.
			try
			{
				if(null != dbStatement)
					dbStatement.clearParameters();
			}
			catch (SQLException e)
			{
				subComponentLogger.getLogger(SubComponent.MessageProcessing).
				warning("Caught exception while trying to close statement " + e.getMessage());
			}
		}
	}

	private static void fillSqlData(PreparedStatement dbStatement, Object[][] sqlData, ConnectionWrapper connection) throws SQLException 
	{
		DbType dbType = getDbType(connection);
		
		// JDBC parameters are 1-based, so column i binds to position i + 1.
		for (int i = 0; i < sqlData[0].length; i++) 
		{
			String dataType = (String) sqlData[0][i];
			// Date, Time and Timestamp values must already be java.sql objects; the cast does not
			// convert them.
			if (dataType.equals("Date")) 
			{
				dbStatement.setDate(i + 1, (Date) sqlData[1][i]);
			} 
			else if (dataType.equals("Time")) 
			{
				dbStatement.setTime(i + 1, (Time) sqlData[1][i]);
			} 
			else if (dataType.equals("Timestamp")) 
			{
				dbStatement.setTimestamp(i + 1, (Timestamp) sqlData[1][i]);
			} 
			else if (dataType.equals("Number")) 
			{
				// Add search for dot and do setFloat or setDouble
				if (dbType.equals(DbType.POSTGRESQL)) 
				{
					// PostgreSQL gets an int when the value fits: "12" binds as 12, while
					// other numbers such as "1.5" bind as a decimal.
					try
					{
						dbStatement.setInt(i + 1, Integer.parseInt((String)sqlData[1][i]));
					}
					catch (NumberFormatException e)
					{
						dbStatement.setBigDecimal(i + 1, new BigDecimal((String)sqlData[1][i]));
					}
				} 
				else 
				{
					// Other database types, including UNKNOWN, bind the number text as a string.
					dbStatement.setString(i + 1, (String) sqlData[1][i]);
				}
			} 
			else 
			{
				// Treat all as Strings also by default instead of throwing an exception!
				dbStatement.setString(i + 1, (String) sqlData[1][i]);
			}
		}
	}

	private static DbType getDbType(ConnectionWrapper connection) 
	{
		try 
		{
			// String concatenation turns a null product name into the text null, which matches no
			// branch and yields UNKNOWN; the metadata is read on every query call.
			String dbProductName = (""+connection.getConnection().getMetaData().getDatabaseProductName()).toUpperCase();
			
			if (dbProductName.startsWith("MYSQL")) 
			{
				return DbType.MYSQL;
			} 
			else if (dbProductName.startsWith("HSQL")) 
			{
				return DbType.HSQLDB;
			} 
			else if (dbProductName.endsWith("SOLIDDB")) 
			{
				return DbType.SOLIDDB;
			} 
			else if (dbProductName.startsWith("TIMESTEN")) 
			{
				return DbType.TIMESTEN;
			} 
			else if (dbProductName.startsWith("POSTGRESQL")) 
			{
				return DbType.POSTGRESQL;
			}
			
			return DbType.UNKNOWN;
		}
		catch( Exception e )
		{
			// Any metadata failure yields UNKNOWN, so Number values then bind as strings.
			return DbType.UNKNOWN;
		}
	}

	private static void printDebug(String sqlQuery, Object[][] sqlData, SubComponentLogger subComponentLogger) 
	{
		// Example: a query with values 5 and abc logs as the query text followed by [5, abc]; an
		// empty value row gives [].
		String logSqlQuery = sqlQuery + " [";
		
		// A null value is logged as "null". This only runs when FINER logging is on.
		if (sqlData[1].length > 0) 
		{
			logSqlQuery = logSqlQuery + String.valueOf(sqlData[1][0]);
		}
		for (int i = 1; i < sqlData[1].length; i++) 
		{
			logSqlQuery = logSqlQuery + ", " + String.valueOf(sqlData[1][i]);
		}
		logSqlQuery = logSqlQuery + "]";
		
		subComponentLogger.getLogger(SubComponent.MessageProcessing).finer("SQL query to execute: " + logSqlQuery);
	}
}
