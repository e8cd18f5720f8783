package cmg.services.tracer.dbmigrate.v7_0;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Adds the new field NthTransaction in the filterSettings table.
 */
public class TracerCaptureFrequencyFilterMigrator extends AbstractDbMigration 
{

	public TracerCaptureFrequencyFilterMigrator()
	{
	    super("CXC_172_8170_R4G",5000);
	}
	     
	public boolean migrateDb(ConnectionWrapper connection) 
	{
	    boolean isMigrateDb = false;
		try (Statement stmt = connection.getConnection().createStatement())
		{
			// A successful select means the column exists, so success is reported with no alter.
			ResultSet rs = stmt.executeQuery("select NthTransaction from FilterSettings");
			if(isColumnPresent(rs)) 
			    isMigrateDb = true;
		}
		catch (SQLException s)
		{
			// Only this exact message, ignoring case, leads to the alter. Any other SQL error
			// returns false without logging.
			if (s.getMessage().equalsIgnoreCase("Unknown column 'NthTransaction' in 'field list'"))
			{
				try (Statement stmt = connection.getConnection().createStatement())
				{
					// Existing rows get an NthTransaction of 1.
					stmt.executeUpdate("alter table FilterSettings add column NthTransaction "+TraceServerImpl.tracerDbType.INTEGER+" default 1");
					isMigrateDb = true;
				} 
				catch (SQLException ex) 
				{
				    myLogger.log(Level.FINER, "Error occured while migrating data for tracer:", ex);
					isMigrateDb = false;
				}
			}
		}
		return isMigrateDb;
	}

	/**
	 * checks if column is present in DB
	 * @param rs the result set of a query on the column
	 * @return true if the result set has a first column
	 * @throws SQLException
	 */
	public static boolean isColumnPresent(ResultSet rs) throws SQLException
	{
	    boolean isPresent = false;
	    if(rs == null)
	    	return isPresent;

	    String columnName = null;
	    ResultSetMetaData rsMetaData = rs.getMetaData();
	    columnName = rsMetaData.getColumnName(1);
	    if(columnName != null) isPresent = true;
	    
	    return isPresent;
	}  

}
