/*
 * Adds a 100-character ConfigName column to the MapEvent table when a probe query shows it is
 * missing, and reports the outcome as a boolean.
 */
package cmg.services.tracer.dbmigrate.v7_0;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;

/**
	Class to add the ConfigName column in the MapEvent table.
 */
public class HN78353Migrator extends AbstractDbMigration
{
	public HN78353Migrator()
	{
	    super("CXC_172_8170_R3F01",1000);
	}
	
	public boolean migrateDb(ConnectionWrapper connection)
	{
	    boolean isMigrateDb = false;
		try (Statement stmt = connection.getConnection().createStatement())
		{
			// If this probe query runs, the column already exists and the step counts as done with
			// no change.
			stmt.executeQuery("select ConfigName from MapEvent");
			isMigrateDb = true;
		}
		catch (SQLException s)
		{
			// Only this exact error text, compared ignoring case, leads to the alter; any other
			// SQLException leaves the result false.
			if (s.getMessage().equalsIgnoreCase("Unknown column 'ConfigName' in 'field list'"))
			{
				try (Statement stmt = connection.getConnection().createStatement())
				{
					stmt.executeUpdate("alter table MapEvent add(ConfigName "+TraceServerImpl.tracerDbType.VARCHAR + "(100)) " );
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

}
