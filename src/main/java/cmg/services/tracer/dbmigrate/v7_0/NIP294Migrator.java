package cmg.services.tracer.dbmigrate.v7_0;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
	NIP294: Adds the new field refreshInterval in the filterSettings table.
 */
public class NIP294Migrator extends AbstractDbMigration
{           
	
	public NIP294Migrator()
	{
	    super("CXC_172_8170_R2G11",3235);
	}
		
	public boolean migrateDb(ConnectionWrapper connection) 
	{
	    boolean isMigrateDb = false;
		try (Statement stmt = connection.getConnection().createStatement())
		{
			// If the column exists the select succeeds, and the migration reports success without
			// altering.
			ResultSet rs = stmt.executeQuery("select refreshinterval from FilterSettings");
			if(isColumnPresent(rs)) 
			    isMigrateDb = true;
		}
		catch (SQLException s)
		{
			// Only this exact message, ignoring case, leads to the alter. Other SQL errors return
			// false.
			if (s.getMessage().equalsIgnoreCase("Unknown column 'refreshinterval' in 'field list'"))
			{
				try (Statement stmt = connection.getConnection().createStatement())
				{
					// Existing rows get a refresh interval of 30.
					stmt.executeUpdate("alter table FilterSettings add column RefreshInterval "+TraceServerImpl.tracerDbType.INTEGER+" default 30");
					isMigrateDb = true;
				} 
				catch (SQLException ex) 
				{
					ex.printStackTrace();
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
