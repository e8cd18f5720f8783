/*
 * Drops the TraceColId and MasterTransId indexes on the Map table. The method always returns true,
 * whether or not the drops succeed.
 */
package cmg.services.tracer.dbmigrate.v7_0;

import cmg.services.db.AbstractDbMigration;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
	This class is responsible for removing the TraceColId and MasterTransId indices on the Map table.
 */
public class TracerOptimizationMigrator extends AbstractDbMigration
{
    public TracerOptimizationMigrator()
    {
        super("CXC_172_8170_R2G11",3233);
    }
	
    public boolean migrateDb(ConnectionWrapper connection)
    {
        
        try (Statement stmt = connection.getConnection().createStatement())
        {
			stmt.executeUpdate("alter table Map drop index TraceColId" );
			stmt.executeUpdate("alter table Map drop index MasterTransId" );
			
		}
        catch (SQLException s)
		{
			// Any SQLException is logged at FINER and treated as if the indexes were already gone;
			// if the first drop fails, the second drop is never tried.
			myLogger.log(Level.FINER,"Indices already dropped. Ignoring.");
		}
        return true;
    }
}
